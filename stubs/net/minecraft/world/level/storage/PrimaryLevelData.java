// Stand-in for Minecraft's PrimaryLevelData: the world's time, weather, spawn and rules, kept in memory
// (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;

public class PrimaryLevelData implements ServerLevelData {
    private final GameRules gameRules;
    private final String levelName;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private int rainTime;
    private boolean thundering;
    private int thunderTime;
    private int clearWeatherTime;
    private GameType gameType = GameType.SURVIVAL;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean difficultyLocked;

    public PrimaryLevelData(String levelName, GameRules gameRules) {
        this.levelName = levelName;
        this.gameRules = gameRules;
    }

    public PrimaryLevelData() {
        this("world", new GameRules());
    }

    @Override public BlockPos getSpawnPos() { return spawnPos; }

    @Override public float getSpawnAngle() { return spawnAngle; }

    @Override public void setSpawn(BlockPos pos, float angle) { this.spawnPos = pos.immutable(); this.spawnAngle = angle; }

    @Override public long getGameTime() { return gameTime; }

    @Override public void setGameTime(long time) { this.gameTime = time; }

    @Override public long getDayTime() { return dayTime; }

    @Override public void setDayTime(long time) { this.dayTime = time; }

    @Override public boolean isThundering() { return thundering; }

    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }

    @Override public boolean isRaining() { return raining; }

    @Override public void setRaining(boolean raining) { this.raining = raining; }

    @Override public int getRainTime() { return rainTime; }

    @Override public void setRainTime(int time) { this.rainTime = time; }

    @Override public int getThunderTime() { return thunderTime; }

    @Override public void setThunderTime(int time) { this.thunderTime = time; }

    @Override public int getClearWeatherTime() { return clearWeatherTime; }

    @Override public void setClearWeatherTime(int time) { this.clearWeatherTime = time; }

    /**
     * Always false here, whereas the game takes hardcore from the world's settings.
     */
    @Override public boolean isHardcore() { return false; }

    @Override public GameRules getGameRules() { return gameRules; }

    @Override public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    @Override public boolean isDifficultyLocked() { return difficultyLocked; }

    public void setDifficultyLocked(boolean locked) { this.difficultyLocked = locked; }

    @Override public String getLevelName() { return levelName; }

    @Override public GameType getGameType() { return gameType; }

    @Override public void setGameType(GameType type) { this.gameType = type; }

    /**
     * Always true here, whereas the game takes whether commands are allowed from the world's
     * settings.
     */
    @Override public boolean isAllowCommands() { return true; }
}
