// Stand-in for Minecraft's PlayerInfo (a tab-list entry), read from the server's player.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import org.jetbrains.annotations.Nullable;

public class PlayerInfo {
    private final GameProfile profile;
    private final GameType gameMode;
    private final int latency;
    @Nullable private final Component tabListDisplayName;

    public PlayerInfo(ServerPlayer player) {
        this.profile = player.getGameProfile();
        this.gameMode = player.gameMode.getGameModeForPlayer();
        // Fixed at 0, while the game's entry holds the latency the server reports.
        this.latency = 0;
        this.tabListDisplayName = player.getTabListDisplayName();
    }

    public GameProfile getProfile() { return profile; }
    public GameType getGameMode() { return gameMode; }
    public int getLatency() { return latency; }
    @Nullable public Component getTabListDisplayName() { return tabListDisplayName; }
}
