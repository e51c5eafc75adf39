// Stand-in for Minecraft's Enemy marker interface (plain in-memory version for running the mod without the game).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
