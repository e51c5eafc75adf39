// Stand-in for Minecraft's Animal (plain in-memory version for running the mod without the game).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /**
     * Abstract in the game; false for every item here.
     */
    public boolean isFood(ItemStack stack) { return false; }
    public boolean isInLove() { return inLove > 0; }
    public void setInLoveTime(int ticks) { this.inLove = ticks; }
    public void resetLove() { this.inLove = 0; }
}
