// Stand-in for Minecraft's FishingHook (plain in-memory version for running the mod without the game).
// Only what ItemFishedEvent needs: the hook and the player who cast it.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    @Nullable
    public Player getPlayerOwner() {
        return getOwner() instanceof Player p ? p : null;
    }
}
