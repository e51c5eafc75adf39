/*
 * Runs a weapon enchantment whose state lives in three keys of the item's custom data component:
 * an enabled flag, ammo stored as a percentage from 0 to 100, and a kinetic gauge from 0 to 8. The
 * static getters and setters clamp these values and are shared by the tooltip, interaction and
 * damage handlers below. A shift right-click with an enchanted item opens a recharge menu tied to
 * the selected hotbar slot. Each direct melee hit by a server player fills the gauge by one. Once
 * the gauge is full, the next hit spends 25 ammo, resets the gauge and calls the area blast, which
 * pulls, damages and darkens nearby entities, shakes nearby players' cameras and emits sounds and
 * particles.
 */
package fr.belretix.eryndorrpcore.enchantment;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModEnchantments;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModParticleTypes;
import fr.belretix.eryndorrpcore.menu.BoomBoomRechargeMenu;
import fr.belretix.eryndorrpcore.network.boomboom.BoomBoomShakeMessage;
import fr.belretix.eryndorrpressources.init.ModBlocks;
import fr.belretix.eryndorrpressources.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * ☢️ BOOM-BOOM - Système de détonation cinétique et magnétisme
 *
 * ⚡ MODE STANDARD (Désactivé) :
 * L'arme fonctionne normalement, les charges sont en pause.
 *
 * ⚡ MODE AUTOMATIQUE (Activé) :
 * Chaque coup augmente la jauge cinétique interne (1 à 8).
 * Lorsque la jauge atteint 8, le coup suivant consomme une munition
 * pour déclencher une explosion magnétique, puis réinitialise la jauge à 0.
 */
@EventBusSubscriber(modid = "eryndorrp_core")
public class BoomBoomEnchantmentHandler {

    /**
     * Key under the item's custom data that holds the ammo percentage; 25 points fund one
     * detonation, so a full 100 gives four.
     */
    public static final String AMMO_TAG = "boom_boom_charge";
    public static final String KINETIC_TAG = "boom_boom_kinetic_charge";
    public static final String ENABLED_TAG = "boom_boom_enabled";
    /**
     * The tooltip and action-bar texts hardcode four slots and "/4", which matches only while
     * MAX_AMMO / AMMO_PER_DETONATION equals 4.
     */
    public static final int MAX_AMMO = 100;
    public static final int AMMO_PER_DETONATION = 25;
    public static final int HITS_FOR_FULL_CHARGE = 8;
    /**
     * Upper bound of the kinetic gauge; a hit landing while the gauge sits at this value is the
     * one that detonates.
     */
    public static final int MAX_KINETIC = 8;
    public static final int KINETIC_GAIN_PER_HIT = 1;

    /**
     * Aliases of the ammo key and cap; writing through either name touches the same stored entry.
     */
    public static final String BOOM_TAG = AMMO_TAG;
    public static final int MAX_CHARGE = MAX_AMMO;

    /**
     * A stack with no stored flag reads as enabled, so a newly enchanted weapon is armed at once;
     * an empty stack is always disabled.
     */
    public static boolean isEnabled(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null && customData.contains(ENABLED_TAG)) {
            return customData.copyTag().getBoolean(ENABLED_TAG);
        }
        return true; // Activé par défaut
    }

    /**
     * CustomData.update edits a copy of the tag and stores it back, so other keys such as ammo and
     * gauge stay in place.
     */
    public static void setEnabled(ItemStack stack, boolean enabled) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(ENABLED_TAG, enabled));
    }

    /**
     * Reads the effective state, including the default of true, and stores its inverse; the first
     * toggle on a fresh weapon therefore disables it.
     */
    public static boolean toggleEnabled(ItemStack stack) {
        boolean newState = !isEnabled(stack);
        setEnabled(stack, newState);
        return newState;
    }

    /**
     * Looks up the enchantment holder through the player's level registry and returns 0 when the
     * stack is empty, the player is null, the registry or holder is absent, or the stack lacks the
     * enchantment; callers treat 0 as not enchanted.
     */
    public static int getBoomBoomLevel(ItemStack stack, Player player) {
        if (stack.isEmpty() || player == null) return 0;
        return player.level().registryAccess().registry(Registries.ENCHANTMENT)
                .flatMap(reg -> reg.getHolder(EryndorrpCoreModEnchantments.BOOM_BOOM))
                .map(stack::getEnchantmentLevel)
                .orElse(0);
    }

    /**
     * Clamps on read as well as on write, so a stored value outside 0 to 100 still reads in range;
     * a missing key reads as 0.
     */
    public static int getAmmo(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null && customData.contains(AMMO_TAG)) {
            return Math.min(MAX_AMMO, Math.max(0, customData.copyTag().getInt(AMMO_TAG)));
        }
        return 0;
    }

    /**
     * For example setAmmo(stack, 130) stores 100 and setAmmo(stack, -5) stores 0.
     */
    public static void setAmmo(ItemStack stack, int ammo) {
        int clamped = Math.max(0, Math.min(MAX_AMMO, ammo));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(AMMO_TAG, clamped));
    }

    /**
     * Charge is only another name for ammo; both of these pass straight through to the ammo
     * accessors.
     */
    public static int getCharge(ItemStack stack) {
        return getAmmo(stack);
    }

    public static void setCharge(ItemStack stack, int charge) {
        setAmmo(stack, charge);
    }

    /**
     * Reads the gauge clamped to 0 to 8, and returns 0 when the key is missing.
     */
    public static int getKineticCharge(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData != null && customData.contains(KINETIC_TAG)) {
            return Math.min(MAX_KINETIC, Math.max(0, customData.copyTag().getInt(KINETIC_TAG)));
        }
        return 0;
    }

    public static void setKineticCharge(ItemStack stack, int kinetic) {
        int clamped = Math.max(0, Math.min(MAX_KINETIC, kinetic));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(KINETIC_TAG, clamped));
    }

    /**
     * Uses float division then rounding: 3 hits gives 3/8 = 0.375, so 37.5 rounds to 38; 8 hits
     * gives 100.
     */
    public static int getKineticPercent(ItemStack stack) {
        int hits = getKineticCharge(stack);
        return Math.min(100, Math.round((hits / (float) MAX_KINETIC) * 100));
    }

    /**
     * The entity of a tooltip event can be null, and the level lookup needs a player's registry
     * access, so no lines are added without one.
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        Player player = event.getEntity();
        if (player == null) return;

        int level = getBoomBoomLevel(stack, player);
        if (level > 0) {
            boolean enabled = isEnabled(stack);
            if (enabled) {
                event.getToolTip().add(Component.literal("§a● État : §a§lACTIVÉ §7(Armement prêt)"));
            } else {
                event.getToolTip().add(Component.literal("§c○ État : §c§lDÉSACTIVÉ §7(Arme standard, charges en pause)"));
            }

            // Munitions restantes
            int ammo = getAmmo(stack);
            // Integer division counts whole detonations: 60 ammo gives 2 shots, and 24 gives 0.
            int ammoShots = ammo / AMMO_PER_DETONATION;
            StringBuilder ammoBar = new StringBuilder("§8[");
            // Fills one slot per funded shot out of a fixed four.
            for (int i = 0; i < 4; i++) {
                ammoBar.append(i < ammoShots ? "§6■" : "§7□");
            }
            ammoBar.append("§8]");
            event.getToolTip().add(Component.literal("§6🧪 Munition Atelier : §f" + ammo + "% §8" + ammoBar + " §7(" + ammoShots + "/4 tirs)"));

            // Jauge de précharge
            int kineticHits = getKineticCharge(stack);
            // Uses the same rounding as getKineticPercent.
            int kineticPct = Math.min(100, Math.round((kineticHits / (float) MAX_KINETIC) * 100));
            StringBuilder kineticBar = new StringBuilder("§8[");
            // Filled segments turn red once the gauge is full and stay yellow while it fills.
            for (int i = 0; i < MAX_KINETIC; i++) {
                if (i < kineticHits) {
                    kineticBar.append(kineticHits >= MAX_KINETIC ? "§c|" : "§e|");
                } else {
                    kineticBar.append("§7|");
                }
            }
            kineticBar.append("§8]");
            // A full gauge swaps the percentage for a fixed 100% and a ready label.
            if (kineticHits >= MAX_KINETIC) {
                event.getToolTip().add(Component.literal("§c⚡ Charge Cinétique : §a100% §f" + kineticBar + " §e§l(" + kineticHits + "/8 - PRÊT !)"));
            } else {
                event.getToolTip().add(Component.literal("§c⚡ Charge Cinétique : §f" + kineticPct + "% §8" + kineticBar + " §7(" + kineticHits + "/8 coups)"));
            }
            event.getToolTip().add(Component.literal("§8§o[Shift + Clic Droit : Atelier & Activer/Désactiver]"));
        }
    }

    /**
     * Only an enchanted stack makes openRechargeMenu return true; the event is then canceled with
     * SUCCESS so the item's own use does not run.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.isShiftKeyDown()) {
            if (openRechargeMenu(player, event.getItemStack())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    /**
     * Same shortcut when aiming at a block, so shift-clicking with the weapon opens the menu
     * instead of interacting with the block.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.isShiftKeyDown()) {
            if (openRechargeMenu(player, event.getItemStack())) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    /**
     * Returns true on both sides for an enchanted stack, so the client cancels the interaction as
     * well, while only the server opens the menu. The selected hotbar index goes both to the
     * server menu and into the open buffer, from which the client side can build its own copy of
     * the menu.
     */
    private static boolean openRechargeMenu(Player player, ItemStack stack) {
        int level = getBoomBoomLevel(stack, player);
        if (level > 0) {
            if (player instanceof ServerPlayer serverPlayer) {
                int selectedSlot = player.getInventory().selected;
                serverPlayer.openMenu(new SimpleMenuProvider(
                        (id, inv, p) -> new BoomBoomRechargeMenu(id, inv, selectedSlot),
                        Component.translatable("gui.eryndorrp_core.boom_boom_recharge.title")
                ), buf -> buf.writeInt(selectedSlot));
            }
            // Reached on the client too, with no menu opened there.
            return true;
        }
        return false;
    }

    /**
     * Runs after damage has been applied. The source entity must be a server player who is also
     * the direct entity, which excludes hits by projectiles. The blast's own damage uses an
     * explosion source, so the explosion-tag test keeps that damage from filling the gauge or
     * detonating again.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            if (event.getSource().getDirectEntity() != player || event.getSource().is(DamageTypeTags.IS_EXPLOSION)) return;

            // Always reads the main hand, the same slot that the ammo and gauge writes below go
            // to.
            ItemStack weapon = player.getMainHandItem();
            int level = getBoomBoomLevel(weapon, player);
            if (level <= 0) return;

            boolean enabled = isEnabled(weapon);
            if (!enabled) return;

            LivingEntity target = event.getEntity();
            // After this damage a killed target is no longer alive, so a killing blow neither
            // fills the gauge nor detonates.
            if (target == null || !target.isAlive()) return;

            int currentKinetic = getKineticCharge(weapon);
            int currentAmmo = getAmmo(weapon);
            int ammoShots = currentAmmo / AMMO_PER_DETONATION;

            // Because reads are clamped, the gauge is either still filling or exactly 8; the else
            // branch handles the full case.
            if (currentKinetic < MAX_KINETIC) {
                // Précharge en cours : incrémentation de la jauge
                int newKinetic = Math.min(MAX_KINETIC, currentKinetic + KINETIC_GAIN_PER_HIT);
                setKineticCharge(weapon, newKinetic);
                int pct = Math.min(100, Math.round((newKinetic / (float) MAX_KINETIC) * 100));

                // Reaching 8 here only announces readiness; the detonation needs one more hit.
                // From 7, this hit sets 8, and the next hit at 8 takes the other branch.
                if (newKinetic >= MAX_KINETIC) {
                    // ammoShots above 0 means at least 25 ammo, the same test the detonation
                    // branch makes on currentAmmo.
                    if (ammoShots > 0) {
                        player.displayClientMessage(Component.literal("§c💥 BOOM-BOOM : §a§l[" + generateActionBarBar(MAX_KINETIC, MAX_KINETIC) + "] 8/8 COUPS (100%) PRÊT ! §7(Munition : §6" + ammoShots + "/4 tirs§7)"), true);
                        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 0.7f, 1.5f);
                        player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(), 10, 0.4, 0.5, 0.4, 0.05);
                        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 12, 0.4, 0.4, 0.4, 0.2);
                    } else {
                        player.displayClientMessage(Component.literal("§c💥 BOOM-BOOM : §e§l[" + generateActionBarBar(MAX_KINETIC, MAX_KINETIC) + "] 8/8 COUPS (100%) §c⚠ MUNITION VIDE (Recharger à l'Atelier)"), true);
                        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.8f, 1.2f);
                    }
                } else {
                    // Barre de progression et retour sonore
                    player.displayClientMessage(Component.literal("§c💥 BOOM-BOOM : §e[" + generateActionBarBar(newKinetic, MAX_KINETIC) + "] " + newKinetic + "/" + MAX_KINETIC + " coups (" + pct + "%) §7| Munition : §6" + ammoShots + "/4"), true);

                    // Feedback grows with the gauge: 6 to 7 gets the blast sound with flames and
                    // sparks, 3 to 5 a louder flint sound with sparks and crits, and 1 to 2 a
                    // quieter one.
                    if (newKinetic >= 6) {
                        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 0.5f, 1.4f);
                        player.serverLevel().sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY() + 1.0, target.getZ(), 8, 0.3, 0.3, 0.3, 0.08);
                        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.3, 0.3, 0.3, 0.15);
                    } else if (newKinetic >= 3) {
                        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FLINTANDSTEEL_USE, SoundSource.PLAYERS, 0.6f, 1.5f);
                        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 6, 0.25, 0.25, 0.25, 0.1);
                        player.serverLevel().sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 6, 0.2, 0.2, 0.2, 0.1);
                    } else {
                        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.FLINTANDSTEEL_USE, SoundSource.PLAYERS, 0.5f, 1.2f);
                        player.serverLevel().sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 4, 0.2, 0.2, 0.2, 0.08);
                    }
                }
            } else {
                // Jauge cinétique à 8/8 : Déclenchement de l'explosion si munitions disponibles
                if (currentAmmo >= AMMO_PER_DETONATION) {
                    // For example 60 ammo becomes 35, which leaves 35 / 25 = 1 remaining shot.
                    int newAmmo = Math.max(0, currentAmmo - AMMO_PER_DETONATION);
                    setAmmo(weapon, newAmmo);
                    // Ammo and gauge are stored before the blast runs, and the blast itself
                    // changes neither.
                    setKineticCharge(weapon, 0);

                    int remainingShots = newAmmo / AMMO_PER_DETONATION;
                    player.displayClientMessage(Component.literal("§4💥 DÉTONATION DÉCLENCHÉE ! §7(Munition restante : §6" + remainingShots + "/4 tirs§7)"), true);

                    // Déclenchement effets de distorsion et explosion
                    triggerBoomBoomExplosion(player, weapon, target, level);
                } else {
                    // Pas assez de munitions pour une détonation
                    player.displayClientMessage(Component.literal("§c⚠ Munition d'Artifice vide ! Recharger à l'Atelier (Shift + Clic Droit)"), true);
                    player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 1.0f, 0.7f);
                }
            }
        }
    }

    /**
     * Builds a fixed-width bar of pipes and spaces: current 3 with max 8 gives three pipes
     * followed by five spaces.
     */
    private static String generateActionBarBar(int current, int max) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < max; i++) {
            sb.append(i < current ? "|" : " ");
        }
        return sb.toString();
    }

    /**
     * Radius and damage scale with enchantment level: level 1 gives radius 5.5 and base damage 17,
     * and level 3 gives radius 7.5 and base damage 27.
     */
    private static void triggerBoomBoomExplosion(ServerPlayer player, ItemStack weapon, LivingEntity target, int level) {
        ServerLevel levelObj = player.serverLevel();

        double radius = 4.5 + level * 1.0;
        float baseDamage = 12.0f + level * 5.0f;

        // --- 1. TRAITEMENT PHYSIQUE (Effet Magnétique & Dégâts) ---
        Vec3 epicenter = target.position().add(0, 0.5, 0);
        // Inflating the box by the radius on every axis makes a box, not a sphere, so entities in
        // its corners can sit farther than the radius; the target itself is inside it.
        AABB area = target.getBoundingBox().inflate(radius);
        List<LivingEntity> targets = levelObj.getEntitiesOfClass(LivingEntity.class, area);

        for (LivingEntity nearby : targets) {
            // Only the attacker is skipped; the struck target is pulled and damaged like any other
            // entity in the box.
            if (nearby == player) continue;

            // Appliquer un effet magnétique puissant vers le point d'impact central
            Vec3 pullVec = epicenter.subtract(nearby.position());
            double dist = pullVec.length();
            // Entities within 0.4 of the epicenter get no pull, which also keeps a near-zero
            // vector from being normalized. The pull acts only horizontally, with a fixed 0.28
            // lift. The target sits 0.5 below the epicenter, so its normalized pull has zero x and
            // z and it is only lifted.
            if (dist > 0.4) {
                Vec3 normalizedPull = pullVec.normalize();
                double strength = 0.55; // Puissance du magnétisme
                nearby.setDeltaMovement(nearby.getDeltaMovement().add(normalizedPull.x * strength, 0.28, normalizedPull.z * strength));
                // Marks the entity so the server sends its new velocity to clients.
                nearby.hurtMarked = true; // Force la synchronisation de vitesse avec le client
            }

            // Dégâts prodigieux atténués par la distance au centre
            float damage = (float) Math.max(3.0, baseDamage * (1.0 - (dist / (radius * 1.25))));
            nearby.hurt(player.damageSources().explosion(player, player), damage);

            // Cécité contextuelle due à la poussière
            nearby.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 25, 0, false, false));
        }

        // Secousse de caméra pour les joueurs à moins de 25 blocs de la cible
        for (ServerPlayer nearbyPlayer : levelObj.players()) {
            // 625 is 25 squared, so every player in this level within 25 blocks of the target gets
            // the shake packet, including the attacker.
            if (nearbyPlayer.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= 625) {
                PacketDistributor.sendToPlayer(nearbyPlayer, new BoomBoomShakeMessage(target.getX(), target.getY(), target.getZ(), 1.0f));
            }
        }

        // --- 2. AUDIO HYPER-DISTORDU ---
        // Fracas explosif du SDK
        levelObj.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.8f, 0.55f);
        // Foudre pyroclastique du SDK synchronisée
        levelObj.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 2.2f, 1.25f);

        // Boom sonique du Warden
        levelObj.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 2.0f, 0.85f);

        // Bris de verre et fracas d'enclume en complément
        levelObj.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 2.4f, 1.2f);
        levelObj.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.2f, 1.6f);

        // --- 3. EXPLOSIONS & ONDE DE DISTORSION SPATIO-TEMPORELLE HAUTEMENT GRANDIOSE ---

        // Particules d’aspiration spatio-temporelle initiale particulièrement denses
        levelObj.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY() + 1.0, target.getZ(), 50, 2.0, 2.0, 2.0, -0.45);
        levelObj.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + 1.0, target.getZ(), 40, 2.2, 2.2, 2.2, -0.55);

        // Débris du bloc au sol (pierre si la cible est en l'air)
        BlockPos groundPos = BlockPos.containing(target.getX(), target.getY() - 0.2, target.getZ());
        BlockState groundState = levelObj.getBlockState(groundPos);
        net.minecraft.core.particles.ParticleOptions blockDebris = groundState.isAir()
                ? new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState())
                : new BlockParticleOption(ParticleTypes.BLOCK, groundState);

        // Anneau tourbillonnant de balayages, débris et rafales
        for (int i = 0; i < 48; i++) {
            double angle = (Math.PI * 2 / 48) * i;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            double px = target.getX() + cos * 1.5;
            double pz = target.getZ() + sin * 1.5;
            double py = target.getY() + 0.15;

            levelObj.sendParticles(ParticleTypes.SWEEP_ATTACK, px, py, pz, 1, cos * 0.55, 0.05, sin * 0.55, 0.28);
            levelObj.sendParticles(blockDebris, px, py, pz, 2, cos * 0.4, 0.25, sin * 0.4, 0.18);

            if (i % 3 == 0) {
                levelObj.sendParticles(ParticleTypes.GUST, px, py, pz, 1, cos * 0.6, 0.02, sin * 0.6, 0.30);
            }
        }

        // Booms soniques en étoile autour de la cible
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2 / 8 * i;
            levelObj.sendParticles(ParticleTypes.SONIC_BOOM, target.getX() + Math.cos(angle) * 0.8, target.getY() + 0.6, target.getZ() + Math.sin(angle) * 0.8, 1, Math.cos(angle) * 0.3, 0.0, Math.sin(angle) * 0.3, 0.1);
        }

        // --- 4. FRAGMENTS DE VERRE ET DE COBALT ROUGE ---
        net.minecraft.world.item.ItemStack glassShardItem = new net.minecraft.world.item.ItemStack(EryndorrpCoreModItems.GLASS_SHARD.get());
        net.minecraft.core.particles.ParticleOptions glassItemParticle = new ItemParticleOption(ParticleTypes.ITEM, glassShardItem);
        net.minecraft.core.particles.ParticleOptions glassBlockParticle = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.CYAN_STAINED_GLASS.defaultBlockState());

        // Particules d'items et de blocs de cobalt rouge
        net.minecraft.world.item.ItemStack redCobaltItem = new net.minecraft.world.item.ItemStack(ModItems.RED_COBALT_INGOT.get());
        net.minecraft.core.particles.ParticleOptions redCobaltItemParticle = new ItemParticleOption(ParticleTypes.ITEM, redCobaltItem);
        net.minecraft.core.particles.ParticleOptions redCobaltBlockParticle = new BlockParticleOption(ParticleTypes.BLOCK, ModBlocks.RED_COBALT_STONE.get().defaultBlockState());

        // With a count of 0, sendParticles takes the offset arguments as a motion vector scaled by
        // the speed. Each of the 40 shards therefore flies along its own random direction:
        // horizontal parts within ±0.65 and vertical between 0.25 and 1.15, so shards always rise.
        for (int i = 0; i < 40; i++) {
            double vx = (levelObj.random.nextDouble() - 0.5) * 1.30;
            double vy = levelObj.random.nextDouble() * 0.90 + 0.25;
            double vz = (levelObj.random.nextDouble() - 0.5) * 1.30;

            // Éclats de verre projetés
            levelObj.sendParticles(glassItemParticle, target.getX(), target.getY() + 0.8, target.getZ(), 0, vx, vy, vz, 1.0);

            // Verre cyan et lingots de cobalt rouge, un tour sur deux
            if (i % 2 == 0) {
                levelObj.sendParticles(glassBlockParticle, target.getX(), target.getY() + 0.8, target.getZ(), 0, vx * 0.9, vy * 0.8, vz * 0.9, 1.0);
                levelObj.sendParticles(redCobaltItemParticle, target.getX(), target.getY() + 0.8, target.getZ(), 0, vx * 1.1, vy * 1.1, vz * 1.1, 1.0);
            }
        }

        // Éclats de pierre de cobalt rouge
        levelObj.sendParticles(redCobaltBlockParticle, target.getX(), target.getY() + 0.8, target.getZ(), 20, 0.5, 0.6, 0.5, 0.35);

        // Piliers explosifs et flash
        levelObj.sendParticles(ParticleTypes.EXPLOSION_EMITTER, target.getX(), target.getY() + 1.0, target.getZ(), 2, 0.0, 0.0, 0.0, 0.0);
        levelObj.sendParticles(ParticleTypes.FLASH, target.getX(), target.getY() + 1.2, target.getZ(), 2, 0.0, 0.0, 0.0, 0.0);

        // Nuées d'étoiles personnalisées et explosions de distorsion spatiale
        levelObj.sendParticles(EryndorrpCoreModParticleTypes.BOOM_BOOM_EXPLOSION.get(), target.getX(), target.getY() + 1.0, target.getZ(), 12, 0.6, 0.6, 0.6, 0.12);
        levelObj.sendParticles(EryndorrpCoreModParticleTypes.BOOM_BOOM_SPARK.get(), target.getX(), target.getY() + 1.0, target.getZ(), 60, 1.0, 1.0, 1.0, 0.45);

        // Fumées pyrocaustiques et anneau de fumée
        levelObj.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, target.getX(), target.getY() + 0.5, target.getZ(), 30, 0.5, 0.8, 0.5, 0.25);
        // Sixteen smoke puffs, 22.5 degrees apart, on a ring of radius 1.4, each drifting slightly
        // outward and upward.
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2 / 16 * i;
            double fx = target.getX() + Math.cos(angle) * 1.4;
            double fz = target.getZ() + Math.sin(angle) * 1.4;
            levelObj.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, fx, target.getY() + 0.3, fz, 1, 0.03 * Math.cos(angle), 0.08, 0.03 * Math.sin(angle), 0.03);
        }

        // Ajouts radiants, enflammés et paillettes.
        levelObj.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(), target.getY() + 0.8, target.getZ(), 25, 0.6, 0.6, 0.6, 0.18);
        levelObj.sendParticles(ParticleTypes.LAVA, target.getX(), target.getY() + 0.8, target.getZ(), 18, 0.6, 0.6, 0.6, 0.25);
        levelObj.sendParticles(ParticleTypes.GLOW, target.getX(), target.getY() + 1.2, target.getZ(), 30, 1.2, 1.2, 1.2, 0.05);
        levelObj.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 35, 1.0, 1.0, 1.0, 0.30);

        // Explosions secondaires aléatoires autour de la cible
        for (int b = 0; b < 6; b++) {
            double offsetX = (levelObj.random.nextDouble() - 0.5) * 4.0;
            double offsetY = levelObj.random.nextDouble() * 1.8;
            double offsetZ = (levelObj.random.nextDouble() - 0.5) * 4.0;
            levelObj.sendParticles(ParticleTypes.EXPLOSION, target.getX() + offsetX, target.getY() + offsetY, target.getZ() + offsetZ, 1, 0.0, 0.0, 0.0, 0.0);
            levelObj.sendParticles(ParticleTypes.SMALL_FLAME, target.getX() + offsetX, target.getY() + offsetY, target.getZ() + offsetZ, 8, 0.2, 0.2, 0.2, 0.06);
            levelObj.sendParticles(glassItemParticle, target.getX() + offsetX, target.getY() + offsetY, target.getZ() + offsetZ, 6, 0.15, 0.15, 0.15, 0.1);
        }
    }

}
