// Stand-in for Minecraft's Particle: position, motion, age and lifetime tick for real; nothing is drawn.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F, gCol = 1.0F, bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll, oRoll;
    protected float friction = 0.98F;
    protected boolean speedUpWhenYMotionIsBlocked;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x; this.yo = y; this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this(level, x, y, z);
        this.xd = xSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.yd = ySpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.zd = zSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
        double len = Math.sqrt(xd * xd + yd * yd + zd * zd);
        double speed = (Math.random() + Math.random() + 1.0) * 0.15F;
        if (len > 0) { xd = xd / len * speed * 0.4F; yd = yd / len * speed * 0.4F + 0.1F; zd = zd / len * speed * 0.4F; }
    }

    public Particle setPower(float multiplier) { xd *= multiplier; yd = (yd - 0.1F) * multiplier + 0.1F; zd *= multiplier; return this; }
    public void setParticleSpeed(double xd, double yd, double zd) { this.xd = xd; this.yd = yd; this.zd = zd; }
    /**
     * Returns this unchanged, while the game's scale resizes the particle's collision box, which
     * this stub lacks.
     */
    public Particle scale(float scale) { return this; }
    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }
    protected void setAlpha(float alpha) { this.alpha = alpha; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public int getLifetime() { return lifetime; }

    public void tick() {
        xo = x; yo = y; zo = z;
        if (age++ >= lifetime) { remove(); return; }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction; yd *= friction; zd *= friction;
        if (onGround) { xd *= 0.7F; zd *= 0.7F; }
    }

    public abstract ParticleRenderType getRenderType();

    public void remove() { removed = true; }
    public boolean isAlive() { return !removed; }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    /**
     * Only adds the offset, while the game's move collides with blocks when hasPhysics is set and
     * updates onGround; neither happens here.
     */
    public void move(double dx, double dy, double dz) { x += dx; y += dy; z += dz; }

    public String toString() { return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), Age " + age; }
}
