// Stand-in for Minecraft's Frustum: everything is visible (no camera).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    public boolean isVisible(AABB box) { return true; }
    public void prepare(double x, double y, double z) {}
}
