/*
 * Draws a small spark thrown by a boom boom explosion. Provider creates each spark with the shared
 * SpriteSet, and the constructor gives it a warm tint, drag and gravity. Every tick the base class
 * moves it while the sprite frame follows its age.
 */
package fr.belretix.eryndorrpcore.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A spark thrown out by a boom boom explosion, falling as it slows down.
 */
public class BoomBoomSparkParticle extends TextureSheetParticle {
	private final SpriteSet sprites;

	protected BoomBoomSparkParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
		super(level, x, y, z, xSpeed, ySpeed, zSpeed);
		this.sprites = sprites;
		// Red stays 1, green falls between 0.75 and 1, and blue is 0.2, so each spark is a
		// slightly different orange to yellow.
		this.setColor(1.0F, 0.75F + this.random.nextFloat() * 0.25F, 0.2F);
		this.xd = xSpeed;
		this.yd = ySpeed;
		this.zd = zSpeed;
		// Friction 0.9 slows the spark each tick while gravity 0.5 pulls it down, so it arcs and
		// drops; its lifetime is 12 to 21 ticks.
		this.friction = 0.9F;
		this.gravity = 0.5F;
		this.lifetime = 12 + this.random.nextInt(10);
		this.quadSize = 0.05F;
		this.setSpriteFromAge(sprites);
	}

	@Override
	public void tick() {
		super.tick();
		// Skips the sprite update once the base tick has removed the expired spark.
		if (!this.removed) {
			this.setSpriteFromAge(this.sprites);
		}
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}

	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			return new BoomBoomSparkParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
		}
	}
}
