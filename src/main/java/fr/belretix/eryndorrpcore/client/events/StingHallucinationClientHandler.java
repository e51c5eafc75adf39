/*
 * Drives the client-side effects of the sting effect on each tick. While the effect lasts, a
 * randomly scheduled screamer blacks out the screen with an image and a sound, spawns one fake mob
 * right in front of the player and another a few blocks ahead, then 60 ticks later asks the server
 * to clear the sting and removes it locally. Short black fake-out flashes may appear before the
 * screamer. Static maps keyed by entity id record when each client-only mob must be discarded, and
 * the tick handler sets the shared tick fields that the GUI render handler reads.
 */
package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModSounds;
import fr.belretix.eryndorrpcore.network.sting.ClearStingRequestMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eryndorrp_core", value = Dist.CLIENT)
public final class StingHallucinationClientHandler {
	/**
	 * Pool for both the distant hallucinations and the close jumpscare; the spawners skip any type
	 * whose created entity is not a Mob.
	 */
	private static final EntityType<?>[] HALLUCINATION_TYPES = new EntityType<?>[] {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER, EntityType.HUSK, EntityType.STRAY, EntityType.ENDERMAN};
	private static final int HALLUCINATION_LIFETIME_TICKS = 90;
	private static final int MIN_SCREAMER_INTERVAL_TICKS = 140;
	private static final int MAX_SCREAMER_INTERVAL_TICKS = 280;
	private static final int FAKE_OUT_CHECK_INTERVAL_TICKS = 40;
	private static final int FAKE_OUT_CHANCE_PERCENT = 18;
	private static final int FAKE_OUT_DURATION_TICKS = 4;
	/**
	 * Both burst bounds are 1, so the burst formula gives 1 + nextInt(1) = 1 mob per screamer.
	 */
	private static final int MIN_SPAWN_BURST = 1;
	private static final int MAX_SPAWN_BURST = 1;
	private static final int MAX_ACTIVE_HALLUCINATIONS = 14;
	private static final int MIN_SCREAMER_DURATION_TICKS = 10;
	private static final int MAX_SCREAMER_DURATION_TICKS = 18;
	private static final int JUMPSCARE_MOB_DURATION_TICKS = 16;
	private static final int CLEAR_STING_DELAY_TICKS = 60;
	private static final ResourceLocation SCREAMER_TEXTURE = ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "textures/gui/screamer/screamer1.png");
	/**
	 * Maps entity id to the player tick at which that hallucination is discarded;
	 * MAX_ACTIVE_HALLUCINATIONS caps the size of this map.
	 */
	private static final Map<Integer, Integer> HALLUCINATION_EXPIRY = new HashMap<>();
	/**
	 * Same kind of map for the jumpscare mobs, which are also discarded at once when the sting
	 * ends.
	 */
	private static final Map<Integer, Integer> JUMPSCARE_EXPIRY = new HashMap<>();
	/**
	 * -1 means no screamer is scheduled; the tick handler schedules one on the next sting tick.
	 */
	private static int nextScreamerTick = -1;
	private static int fakeOutUntilTick = 0;
	private static int currentScreamerDurationTicks = MIN_SCREAMER_DURATION_TICKS;
	private static int screamerUntilTick = 0;
	/**
	 * -1 means no clear is pending; once triggerScreamer sets it, the tick handler does nothing
	 * else until this tick is reached.
	 */
	private static int pendingClearStingTick = -1;

	private StingHallucinationClientHandler() {
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		ClientLevel level = minecraft.level;
		LocalPlayer player = minecraft.player;

		// With no world or player, the maps are emptied without discarding entities, because there
		// is no level to look them up in, and all timers are reset.
		if (level == null || player == null) {
			HALLUCINATION_EXPIRY.clear();
			JUMPSCARE_EXPIRY.clear();
			nextScreamerTick = -1;
			fakeOutUntilTick = 0;
			screamerUntilTick = 0;
			pendingClearStingTick = -1;
			return;
		}

		// Runs before the sting check so mobs that were already spawned still expire after the
		// effect ends.
		cleanupExpired(level, player.tickCount);

		if (!player.hasEffect(EryndorrpCoreModMobEffects.STING)) {
			nextScreamerTick = -1;
			fakeOutUntilTick = 0;
			screamerUntilTick = 0;
			pendingClearStingTick = -1;
			// Only jumpscares are removed at once; hallucinations keep their own expiry.
			clearJumpscares(level);
			return;
		}

		// After a screamer the handler waits CLEAR_STING_DELAY_TICKS, then asks the server to
		// remove the effect and removes it locally so the client stops at once; returning here
		// means one screamer per sting application.
		if (pendingClearStingTick >= 0) {
			if (player.tickCount >= pendingClearStingTick) {
				PacketDistributor.sendToServer(new ClearStingRequestMessage());
				player.removeEffect(EryndorrpCoreModMobEffects.STING);
				pendingClearStingTick = -1;
			}
			return;
		}

		RandomSource random = player.getRandom();

		if (nextScreamerTick < 0) {
			scheduleNextScreamer(player.tickCount, random);
		}

		// Every 40 ticks, if more than 25 ticks remain before the screamer, an 18 percent roll
		// starts a 4-tick fake-out. Example: with the next screamer at 300, tick 240 qualifies
		// (240 < 275) but tick 280 does not.
		if (player.tickCount % FAKE_OUT_CHECK_INTERVAL_TICKS == 0 && player.tickCount < nextScreamerTick - 25 && random.nextInt(100) < FAKE_OUT_CHANCE_PERCENT) {
			fakeOutUntilTick = player.tickCount + FAKE_OUT_DURATION_TICKS;
		}

		if (player.tickCount >= nextScreamerTick) {
			triggerScreamer(level, player, random);
			// Rescheduling keeps nextScreamerTick ahead, though the pending clear set by
			// triggerScreamer stops any further screamer before that tick is reached.
			scheduleNextScreamer(player.tickCount, random);

			// The screamer still fires when the cap is reached; only the extra hallucination is
			// skipped.
			if (HALLUCINATION_EXPIRY.size() >= MAX_ACTIVE_HALLUCINATIONS)
				return;

			int burst = MIN_SPAWN_BURST + random.nextInt(MAX_SPAWN_BURST - MIN_SPAWN_BURST + 1);
			for (int i = 0; i < burst && HALLUCINATION_EXPIRY.size() < MAX_ACTIVE_HALLUCINATIONS; i++) {
				spawnHallucination(level, player, random);
			}
		}
	}

	@SubscribeEvent
	public static void onRenderScreamer(RenderGuiEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();
		LocalPlayer player = minecraft.player;
		if (player == null || !player.hasEffect(EryndorrpCoreModMobEffects.STING))
			return;

		boolean screamerActive = player.tickCount < screamerUntilTick;
		boolean fakeOutActive = player.tickCount < fakeOutUntilTick;
		if (!screamerActive && !fakeOutActive)
			return;

		int width = minecraft.getWindow().getGuiScaledWidth();
		int height = minecraft.getWindow().getGuiScaledHeight();

		if (fakeOutActive && !screamerActive) {
			event.getGuiGraphics().fill(0, 0, width, height, 0xCC000000);
			return;
		}

		int remaining = screamerUntilTick - player.tickCount;
		// Alpha fades with the remaining time. Example: duration 14 with 7 remaining gives 0.45 +
		// 0.5 = 0.95, raised to 1.0 below; 1 remaining gives about 0.52, drawn at 0.72.
		float alpha = Math.min(1.0f, 0.45f + (float) remaining / Math.max(1, currentScreamerDurationTicks));

		event.getGuiGraphics().fill(0, 0, width, height, 0xFF000000);
		event.getGuiGraphics().setColor(1.0f, 1.0f, 1.0f, Math.min(1.0f, alpha + 0.2f));
		event.getGuiGraphics().blit(SCREAMER_TEXTURE, 0, 0, 0.0f, 0.0f, width, height, width, height);
		// Resets the tint so later GUI drawing is not faded.
		event.getGuiGraphics().setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Places a still, silent, invulnerable mob 4 to 10 blocks from the player along the player's
	 * yaw offset by -60 to +59 degrees, at the player's feet height and rotated 180 degrees from
	 * the player's yaw, and records its expiry 90 ticks later.
	 */
	private static void spawnHallucination(ClientLevel level, LocalPlayer player, RandomSource random) {
		EntityType<?> type = HALLUCINATION_TYPES[random.nextInt(HALLUCINATION_TYPES.length)];
		Entity created = type.create(level);
		if (!(created instanceof Mob mob))
			return;

		double yawRad = Math.toRadians(player.getYRot() + random.nextInt(120) - 60.0f);
		double distance = 4.0D + random.nextDouble() * 6.0D;
		double x = player.getX() + Math.cos(yawRad) * distance;
		double z = player.getZ() + Math.sin(yawRad) * distance;
		double y = player.getY();

		mob.setPos(x, y, z);
		mob.setYRot(player.getYRot() + 180.0f);
		mob.setYBodyRot(mob.getYRot());
		mob.setYHeadRot(mob.getYRot());
		mob.setNoAi(true);
		mob.setInvulnerable(true);
		mob.setSilent(true);
		mob.setPersistenceRequired();

		level.addEntity(mob);
		HALLUCINATION_EXPIRY.put(mob.getId(), player.tickCount + HALLUCINATION_LIFETIME_TICKS);
	}

	/**
	 * Discards and forgets each mob whose expiry tick has been reached, in both maps; an entry is
	 * dropped even when its entity is no longer in the level, and iterator.remove allows deleting
	 * during iteration.
	 */
	private static void cleanupExpired(ClientLevel level, int currentTick) {
		Iterator<Map.Entry<Integer, Integer>> iterator = HALLUCINATION_EXPIRY.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = iterator.next();
			if (currentTick < entry.getValue())
				continue;

			Entity entity = level.getEntity(entry.getKey());
			if (entity != null) {
				entity.discard();
			}
			iterator.remove();
		}

		Iterator<Map.Entry<Integer, Integer>> jumpscareIterator = JUMPSCARE_EXPIRY.entrySet().iterator();
		while (jumpscareIterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = jumpscareIterator.next();
			if (currentTick < entry.getValue())
				continue;

			Entity entity = level.getEntity(entry.getKey());
			if (entity != null) {
				entity.discard();
			}
			jumpscareIterator.remove();
		}
	}

	/**
	 * Picks a 10 to 18 tick duration, cancels any fake-out, spawns the close jumpscare, plays the
	 * sound at volume 1.0 to 1.35 and pitch 0.9 to 1.1, and arms the sting clear 60 ticks later.
	 */
	private static void triggerScreamer(ClientLevel level, LocalPlayer player, RandomSource random) {
		currentScreamerDurationTicks = MIN_SCREAMER_DURATION_TICKS + random.nextInt(MAX_SCREAMER_DURATION_TICKS - MIN_SCREAMER_DURATION_TICKS + 1);
		screamerUntilTick = player.tickCount + currentScreamerDurationTicks;
		fakeOutUntilTick = 0;
		spawnCloseJumpscare(level, player, random);

		SoundEvent soundEvent = EryndorrpCoreModSounds.SCREAMER1.get();
		if (soundEvent != null) {
			player.playSound(soundEvent, 1.0f + random.nextFloat() * 0.35f, 0.9f + random.nextFloat() * 0.2f);
		}

		pendingClearStingTick = player.tickCount + CLEAR_STING_DELAY_TICKS;
	}

	private static void scheduleNextScreamer(int currentTick, RandomSource random) {
		// The next screamer lands 140 to 280 ticks after currentTick, because nextInt(141) gives 0
		// to 140.
		nextScreamerTick = currentTick + MIN_SCREAMER_INTERVAL_TICKS + random.nextInt(MAX_SCREAMER_INTERVAL_TICKS - MIN_SCREAMER_INTERVAL_TICKS + 1);
	}

	/**
	 * Puts a mob 0.9 blocks ahead along the horizontal parts of the look vector and 1.35 below eye
	 * height, turns gravity off so it stays there, and expires it after 16 ticks.
	 */
	private static void spawnCloseJumpscare(ClientLevel level, LocalPlayer player, RandomSource random) {
		EntityType<?> type = HALLUCINATION_TYPES[random.nextInt(HALLUCINATION_TYPES.length)];
		Entity created = type.create(level);
		if (!(created instanceof Mob mob))
			return;

		// Only x and z of the normalized look are used, so looking up or down brings the mob
		// closer horizontally.
		Vec3 look = player.getLookAngle().normalize();
		double x = player.getX() + look.x * 0.9D;
		double y = player.getEyeY() - 1.35D;
		double z = player.getZ() + look.z * 0.9D;

		mob.setPos(x, y, z);
		mob.setYRot(player.getYRot() + 180.0f);
		mob.setYBodyRot(mob.getYRot());
		mob.setYHeadRot(mob.getYRot());
		mob.setNoAi(true);
		mob.setNoGravity(true);
		mob.setInvulnerable(true);
		mob.setSilent(true);
		mob.setPersistenceRequired();

		level.addEntity(mob);
		JUMPSCARE_EXPIRY.put(mob.getId(), player.tickCount + JUMPSCARE_MOB_DURATION_TICKS);
	}

	/**
	 * Discards each jumpscare mob still present and empties the map; called when the sting ends
	 * before their expiry.
	 */
	private static void clearJumpscares(ClientLevel level) {
		for (Integer entityId : JUMPSCARE_EXPIRY.keySet()) {
			Entity entity = level.getEntity(entityId);
			if (entity != null) {
				entity.discard();
			}
		}
		JUMPSCARE_EXPIRY.clear();
	}
}
