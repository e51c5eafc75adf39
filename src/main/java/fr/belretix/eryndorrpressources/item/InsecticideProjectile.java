package fr.belretix.eryndorrpressources.item;

import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Fiole d'insecticide lancée : à l'impact, traite les cultures dans une zone autour du point
 * touché. Une culture traitée garde toute sa durée de fraîcheur à sa prochaine récolte (voir
 * CropPreemption.markTreated).
 */
public class InsecticideProjectile extends ThrowableItemProjectile {

    /**
     * Registered on the mod bus by EryndorRPRessources; the client renders the type with the
     * thrown-item renderer.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "eryndorrp_ressources");

    /**
     * Same size and tracking values as a vanilla snowball: a small, fast-updated projectile.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<InsecticideProjectile>> TYPE = ENTITY_TYPES.register(
            "insecticide",
            () -> EntityType.Builder.<InsecticideProjectile>of(InsecticideProjectile::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build("insecticide"));

    /**
     * Horizontal radius of the sprayed area: 2 gives a 5 x 5 square around the impact.
     */
    private static final int SPRAY_RADIUS = 2;
    /**
     * Layers checked below and above the impact, so a vial landing on the farmland or on the top
     * of a crop still reaches the plants.
     */
    private static final int SPRAY_HEIGHT = 1;

    /**
     * This is the factory constructor named in TYPE. It is also used when the client builds its
     * copy of a thrown vial.
     */
    public InsecticideProjectile(EntityType<? extends InsecticideProjectile> type, Level level) {
        super(type, level);
    }

    /**
     * The thrower constructor records the shooter as owner, and onHit reads that owner for the
     * action-bar message.
     */
    public InsecticideProjectile(Level level, LivingEntity shooter) {
        super(TYPE.get(), shooter, level);
    }

    @Override
    protected Item getDefaultItem() {
        // Used when no item was set, so the vial texture and the shard particles still have an
        // item.
        return ModItems.INSECTICIDE.get();
    }

    @Override
    protected void onHit(HitResult result) {
        // Vanilla hit handling runs first. The area treatment follows whether a block or an entity
        // was hit.
        super.onHit(result);
        // The area is treated only on the server; the client copy just disappears with the
        // server entity.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 impact = result.getLocation();
        // containing floors each coordinate. An impact on a block's top face at y = 64.0 gives
        // center y 64, the space above the block, and SPRAY_HEIGHT then reaches down to 63.
        BlockPos center = BlockPos.containing(impact);
        int treated = 0;

        // 5 x 5 x 3 = 75 positions are checked per impact, so treated is at most 75.
        for (int dx = -SPRAY_RADIUS; dx <= SPRAY_RADIUS; dx++) {
            for (int dz = -SPRAY_RADIUS; dz <= SPRAY_RADIUS; dz++) {
                for (int dy = -SPRAY_HEIGHT; dy <= SPRAY_HEIGHT; dy++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (!CropPreemption.isCrop(serverLevel.getBlockState(pos))) {
                        continue;
                    }
                    // Marking the same crop twice keeps a single mark, which the next harvest
                    // of that block uses up.
                    CropPreemption.markTreated(serverLevel, pos);
                    // This counts crop positions, so crops that already carried a mark are counted
                    // again.
                    treated++;
                    serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                            pos.getX() + 0.5, pos.getY() + 0.4, pos.getZ() + 0.5,
                            3, 0.2, 0.2, 0.2, 0.01);
                }
            }
        }

        // Spray cloud and glass shards at the impact point, whatever was hit.
        serverLevel.sendParticles(ParticleTypes.CLOUD,
                impact.x, impact.y + 0.2, impact.z,
                14, SPRAY_RADIUS * 0.5, 0.3, SPRAY_RADIUS * 0.5, 0.02);
        // getItem returns the vial set at the throw, or the default item, so the shards always
        // have a texture.
        serverLevel.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, this.getItem()),
                impact.x, impact.y, impact.z,
                8, 0.1, 0.1, 0.1, 0.08);
        // A null player makes both sounds heard by every nearby player, the thrower included.
        serverLevel.playSound(null, impact.x, impact.y, impact.z,
                SoundEvents.GLASS_BREAK, SoundSource.NEUTRAL, 0.7F, 1.3F);
        serverLevel.playSound(null, impact.x, impact.y, impact.z,
                SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 0.5F, 1.5F);

        // The thrower learns on the action bar how many crops were reached.
        if (this.getOwner() instanceof Player owner) {
            // No message is sent when the owner is missing or is not a player.
            if (treated > 0) {
                owner.displayClientMessage(Component.literal("§a🧪 Insecticide appliqué sur §e" + treated + " §aculture(s)."), true);
            } else {
                owner.displayClientMessage(Component.literal("§7🧪 L'insecticide n'a touché aucune culture."), true);
            }
        }

        // Discarded after every hit, block or entity, so a vial never bounces or lands twice.
        this.discard();
    }
}
