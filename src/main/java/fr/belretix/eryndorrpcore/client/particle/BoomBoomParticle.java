/*
 * Draws the short flash of a boom boom explosion as a translucent sprite particle. Provider builds
 * one per spawn request and hands it the shared SpriteSet. After each base movement step, the
 * sprite is picked again from the particle's age, so the frames play out over its lifetime.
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
 * The flash of a boom boom explosion: large, still and short-lived.
 */
public class BoomBoomParticle extends TextureSheetParticle {
	private final SpriteSet sprites;

	protected BoomBoomParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
		super(level, x, y, z, xSpeed, ySpeed, zSpeed);
		this.sprites = sprites;
		// Overwrites the velocity set by the base constructor, so the flash moves at exactly the
		// speeds it was spawned with.
		this.xd = xSpeed;
		this.yd = ySpeed;
		this.zd = zSpeed;
		this.friction = 0.8F;
		// Lives 8 to 13 ticks, with a quadSize from 0.6 up to just under 1.0, far larger than the
		// 0.05 spark.
		this.lifetime = 8 + this.random.nextInt(6);
		this.quadSize = 0.6F + this.random.nextFloat() * 0.4F;
		this.setSpriteFromAge(sprites);
	}

	@Override
	public void tick() {
		super.tick();
		// super.tick() removes the particle once its age reaches lifetime, so the sprite is only
		// updated while the particle still lives.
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
			return new BoomBoomParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
		}
	}
}
