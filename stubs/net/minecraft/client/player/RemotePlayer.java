// Stand-in for Minecraft's RemotePlayer: another player as the client sees it, the client's own entity. The
// client level reads the server player's position, rotation, pose and health into it each client tick.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, GameProfile profile) {
        super(level, profile, BlockPos.ZERO, 0.0F);
    }

    /** Stand-in hook: reads the server player's state into this one, as the game's update packets would. */
    public void syncFrom(Player sp) {
        setId(sp.getId());
        setUUID(sp.getUUID());
        syncStateFrom(sp);
    }
}
