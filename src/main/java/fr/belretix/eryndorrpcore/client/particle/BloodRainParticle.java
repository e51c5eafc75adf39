/*
 * Spawns a falling red blood-rain drop on the client; the Provider gives each new drop the shared
 * sprite set, and tick steps through its frames as the drop ages.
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
 * A dark red drop of the blood rain, falling straight down until it lands or its time runs out.
 */
public class BloodRainParticle extends TextureSheetParticle {
	private final SpriteSet sprites;

	protected BloodRainParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
		super(level, x, y, z, xSpeed, ySpeed, zSpeed);
		this.sprites = sprites;
		this.setColor(0.55F, 0.02F, 0.02F);
		// The x, y and z speeds passed in are replaced, so every drop starts falling straight down
		// at 0.6 blocks per tick.
		this.xd = 0.0D;
		this.zd = 0.0D;
		this.yd = -0.6D;
		this.gravity = 0.06F;
		// After 40 ticks the base tick removes the drop, even if it has not landed.
		this.lifetime = 40;
		this.quadSize = 0.08F;
		this.setSpriteFromAge(sprites);
	}

	@Override
	public void tick() {
		super.tick();
		// Once the base tick has removed the drop at the end of its lifetime, its sprite is no
		// longer updated.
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
			return new BloodRainParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
		}
	}
}
