// Stand-in for Minecraft's ServerLevelData (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameType;

public interface ServerLevelData extends WritableLevelData {
    String getLevelName();

    void setThundering(boolean thundering);

    int getRainTime();

    void setRainTime(int time);

    int getThunderTime();

    void setThunderTime(int time);

    int getClearWeatherTime();

    void setClearWeatherTime(int time);

    void setGameTime(long time);

    void setDayTime(long time);

    GameType getGameType();

    void setGameType(GameType type);

    boolean isAllowCommands();
}
