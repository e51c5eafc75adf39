// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile, BlockPos pos, float yRot) {
        super(level, pos, yRot, profile);
        this.clientLevel = level;
    }

    public boolean isSpectator() { return false; }

    public boolean isCreative() { return false; }
}
