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

    /** Stand-in hook: reads a server player's position, rotation, movement, pose, health and tick count into this one, as the game's update packets would. */
    protected void syncStateFrom(Player sp) {
        xo = sp.xo; yo = sp.yo; zo = sp.zo;
        setPos(sp.getX(), sp.getY(), sp.getZ());
        yRotO = sp.yRotO; xRotO = sp.xRotO;
        setYRot(sp.getYRot());
        setXRot(sp.getXRot());
        setYHeadRot(sp.getYHeadRot());
        setDeltaMovement(sp.getDeltaMovement());
        setOnGround(sp.onGround());
        setShiftKeyDown(sp.isShiftKeyDown());
        setSprinting(sp.isSprinting());
        if (getPose() != sp.getPose()) setPose(sp.getPose());
        setHealth(sp.getHealth());
        tickCount = sp.tickCount;
    }

    /**
     * Both are always false here; the game reads the mode from the player's tab-list entry.
     */
    public boolean isSpectator() { return false; }

    public boolean isCreative() { return false; }
}
