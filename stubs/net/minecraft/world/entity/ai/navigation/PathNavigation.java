// Stand-in for Minecraft's PathNavigation (plain in-memory version for running the mod without the game).
// The stand-in has no path finding: a mob only remembers whether it was told to move.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private boolean moving;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always true; the game's returns false when no path exists.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        moving = true;
        return true;
    }

    public boolean isDone() { return !moving; }
    public boolean isInProgress() { return moving; }
    public void stop() { moving = false; }
    public void tick() { }
}
