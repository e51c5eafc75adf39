// Stand-in for Minecraft's Chicken (plain in-memory version for running the mod without the game).
// The egg timer counts down in aiStep; the stand-in lays no eggs (the mod's ChickenMixin keeps the timer
// from ever running out in the game, so eggs only come from the mod's own sources either way).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public int eggTime;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        this.eggTime = 6000 + random.nextInt(6000);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Unlike Minecraft, reaching zero lays no egg.
        if (eggTime > 0) eggTime--;
    }
}
