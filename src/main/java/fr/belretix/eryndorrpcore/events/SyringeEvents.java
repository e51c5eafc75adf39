/*
 * Handles medical interactions with blood syringes, blood bottles and bandage-type items on the
 * server. Right-clicking can move blood between a bottle and a syringe, or inject a blood syringe
 * held on its own into the user. Hitting another player with a medical item cancels the hit and
 * queues a timed application in a shared map keyed by the user's UUID. A per-player tick handler
 * counts that entry down, drops it if the target or item is lost, and on completion calls
 * applyMedicalItem. Drawing and injecting blood each move 25 centiliters through addBlood, which
 * edits the owned balise tag and syncs it to the active profile.
 */
package fr.belretix.eryndorrpcore.events;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.item.AdrenalineBandItem;
import fr.belretix.eryndorrpcore.item.AdrenalineSyringeItem;
import fr.belretix.eryndorrpcore.item.AntibioticBandItem;
import fr.belretix.eryndorrpcore.item.BandageItem;
import fr.belretix.eryndorrpcore.item.HemostaticBandItem;
import fr.belretix.eryndorrpcore.item.KittyBandItem;
import fr.belretix.eryndorrpcore.profile.ProfileService;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber
public class SyringeEvents {

        /**
         * The two hand stacks decide which of four exclusive actions runs, and the first matching
         * branch wins. Each branch that acts cancels the event, so the item's normal right-click
         * use does not also run.
         */
        @SubscribeEvent
        public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
                Player player = event.getEntity();

                // Client calls return at once, so stacks shrink and new items appear only once, on
                // the server.
                if (player.level().isClientSide())
                        return;

                ItemStack mainHand = player.getItemInHand(InteractionHand.MAIN_HAND);
                ItemStack offHand = player.getItemInHand(InteractionHand.OFF_HAND);

                // A bottle in the main hand and a filled syringe in the off hand turn into a blood
                // bottle and an empty syringe. The hand check limits this swap to the main-hand
                // event.
                if (event.getHand() == InteractionHand.MAIN_HAND &&
                                mainHand.getItem() == EryndorrpCoreModItems.EMPTY_BOTTLE.get() &&
                                offHand.getItem() == EryndorrpCoreModItems.BLOOD_SYRINGE.get()) {
                        // Consume
                        mainHand.shrink(1);
                        offHand.shrink(1);

                        // Give
                        ItemStack bloodBottle = new ItemStack(EryndorrpCoreModItems.BLOOD_BOTTLE.get(), 1);
                        ItemStack emptySyringe = new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get(), 1);

                        // Transfert de données NBT si il y a bien un sang dans la seringue
                        CustomData customData = offHand.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
                        // A syringe without a BloodType entry gives a bottle with no type and no
                        // lore.
                        if (customData != null && customData.contains("BloodType")) {
                                String type = customData.copyTag().getString("BloodType");
                                net.minecraft.world.item.component.CustomData.update(
                                                net.minecraft.core.component.DataComponents.CUSTOM_DATA, bloodBottle,
                                                tag -> tag.putString("BloodType", type));

                                // Info visuelle
                                List<Component> lore = List.of(Component.literal("§cGroupe sanguin: " + type));
                                // The lore line is only for display; later reads use the BloodType
                                // entry in the custom data.
                                bloodBottle.set(net.minecraft.core.component.DataComponents.LORE,
                                                new net.minecraft.world.item.component.ItemLore(lore));
                        }

                        // If the inventory has no room, the new stack is dropped at the player
                        // instead of being lost.
                        if (!player.getInventory().add(bloodBottle)) {
                                player.drop(bloodBottle, false);
                        }
                        if (!player.getInventory().add(emptySyringe)) {
                                player.drop(emptySyringe, false);
                        }

                        player.level().playSound(null, player.blockPosition(), SoundEvents.BOTTLE_FILL,
                                        SoundSource.PLAYERS, 1.0F, 1.0F);
                        event.setCanceled(true);
                } else if (event.getHand() == InteractionHand.MAIN_HAND &&
                                mainHand.getItem() == EryndorrpCoreModItems.BLOOD_BOTTLE.get() &&
                                offHand.getItem() == EryndorrpCoreModItems.EMPTY_SYRINGE.get()) {
                        // Consume
                        mainHand.shrink(1);
                        // This branch is the reverse of the first: a blood bottle in the main hand
                        // and an empty syringe in the off hand become an empty bottle and a filled
                        // syringe.
                        offHand.shrink(1);

                        // Give
                        ItemStack emptyBottle = new ItemStack(EryndorrpCoreModItems.EMPTY_BOTTLE.get(), 1);
                        ItemStack bloodSyringe = new ItemStack(EryndorrpCoreModItems.BLOOD_SYRINGE.get(), 1);

                        // Transfert de données NBT
                        CustomData customData = mainHand.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
                        // Here the type comes from the bottle in the main hand; an untyped bottle
                        // gives an untyped syringe.
                        if (customData != null && customData.contains("BloodType")) {
                                String type = customData.copyTag().getString("BloodType");
                                net.minecraft.world.item.component.CustomData.update(
                                                net.minecraft.core.component.DataComponents.CUSTOM_DATA, bloodSyringe,
                                                tag -> tag.putString("BloodType", type));

                                // Info visuelle
                                List<Component> lore = List.of(Component.literal("§cGroupe sanguin: " + type));
                                bloodSyringe.set(net.minecraft.core.component.DataComponents.LORE,
                                                new net.minecraft.world.item.component.ItemLore(lore));
                        }

                        if (!player.getInventory().add(emptyBottle)) {
                                player.drop(emptyBottle, false);
                        }
                        if (!player.getInventory().add(bloodSyringe)) {
                                player.drop(bloodSyringe, false);
                        }

                        player.level().playSound(null, player.blockPosition(), SoundEvents.BOTTLE_FILL,
                                        SoundSource.PLAYERS, 1.0F, 1.0F);
                        event.setCanceled(true);
                } else if (mainHand.getItem() == EryndorrpCoreModItems.BLOOD_SYRINGE.get() && offHand.isEmpty()) {
                        // A blood syringe held with the other hand empty is injected into the
                        // user. These two branches do not depend on which hand fired the event,
                        // because the other hand must be empty.
                        if (player instanceof ServerPlayer sPlayer) {
                                // The user is passed twice: once as the injector who gets the
                                // empty syringe back, and once as the target whose blood and
                                // effects change.
                                injectBlood(player, sPlayer, mainHand);
                                event.setCanceled(true);
                        }
                } else if (offHand.getItem() == EryndorrpCoreModItems.BLOOD_SYRINGE.get() && mainHand.isEmpty()) {
                        if (player instanceof ServerPlayer sPlayer) {
                                injectBlood(player, sPlayer, offHand);
                                event.setCanceled(true);
                        }
                }
        }

        /**
         * Turns an attack on another player into a delayed application when the main hand holds a
         * medical item. The hit is cancelled and an entry is queued for onPlayerTick to count
         * down.
         */
        @SubscribeEvent
        public static void onAttackEntity(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
                if (event.getEntity().level().isClientSide()) return;

                if (event.getTarget() instanceof ServerPlayer serverTarget) {
                        Player player = event.getEntity();
                        ItemStack itemInHand = player.getMainHandItem();

                        // An empty main hand leaves the attack as an ordinary hit.
                        if (itemInHand.isEmpty()) return;

                        Item item = itemInHand.getItem();
                        // The two syringes are matched by registry entry and the other items by
                        // class, so any item of those classes counts as medical.
                        boolean isMedicalItem = item == EryndorrpCoreModItems.EMPTY_SYRINGE.get() ||
                                                 item == EryndorrpCoreModItems.BLOOD_SYRINGE.get() ||
                                                 item instanceof BandageItem ||
                                                 item instanceof AdrenalineBandItem ||
                                                 item instanceof AntibioticBandItem ||
                                                 item instanceof HemostaticBandItem ||
                                                 item instanceof KittyBandItem ||
                                                 item instanceof AdrenalineSyringeItem;

                        if (isMedicalItem) {
                                // The hit is cancelled before the checks below, so it deals no
                                // damage even when no application gets queued.
                                event.setCanceled(true);

                                if (player instanceof ServerPlayer sPlayer) {
                                        // Each user can have only one application at a time. A
                                        // second hit while one is pending is refused with a
                                        // message and does not replace the first.
                                        if (pendingApplications.containsKey(sPlayer.getUUID())) {
                                                sPlayer.displayClientMessage(Component.literal("§cVous êtes déjà en train d'appliquer un objet médical."), true);
                                                return;
                                        }

                                        // The wait is the item's use duration in ticks. Items
                                        // reporting zero or less wait 20 ticks, which is one
                                        // second at the standard 20 ticks per second.
                                        int duration = item.getUseDuration(itemInHand, sPlayer);
                                        if (duration <= 0) duration = 20; // fallback

                                        // The entry stores the target and the item type. The tick
                                        // handler compares that type with the main hand on every
                                        // tick.
                                        pendingApplications.put(sPlayer.getUUID(), new PendingApplication(serverTarget, itemInHand, duration));
                                        sPlayer.displayClientMessage(Component.literal("§eApplication de l'objet médical en cours..."), true);
                                }
                        }
                }
        }

        /**
         * Record of one queued application for one user; after construction only ticksRemaining
         * changes.
         */
        private static class PendingApplication {
                public final ServerPlayer target;
                public final ItemStack itemStack;
                public int ticksRemaining;
                public final Item itemType;

                public PendingApplication(ServerPlayer target, ItemStack itemStack, int totalTicks) {
                        this.target = target;
                        this.itemStack = itemStack.copy();
                        this.ticksRemaining = totalTicks;
                        this.itemType = itemStack.getItem();
                }
        }

        /**
         * Keyed by the applying player's UUID, so each player has at most one pending entry. The
         * map is static and shared by all players on the server.
         */
        private static final java.util.Map<java.util.UUID, PendingApplication> pendingApplications = new java.util.concurrent.ConcurrentHashMap<>();

        /**
         * Runs after each player tick and advances that player's pending application by one tick,
         * cancelling it or applying it when done.
         */
        @SubscribeEvent
        public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
                if (event.getEntity() instanceof ServerPlayer player) {
                        if (player.level().isClientSide()) return;

                        PendingApplication app = pendingApplications.get(player.getUUID());
                        if (app != null) {
                                // The main hand is read fresh each tick, so switching to a
                                // different item cancels the application but another stack of the
                                // same item does not. The 16.0 limit is a squared distance, so the
                                // target must stay within 4 blocks.
                                ItemStack mainHand = player.getMainHandItem();

                                // Vérifier les conditions d'annulation
                                if (app.target.isRemoved() ||
                                    !app.target.isAlive() ||
                                    !player.isAlive() ||
                                    player.distanceToSqr(app.target) > 16.0 ||
                                    mainHand.getItem() != app.itemType) {

                                        player.displayClientMessage(Component.literal("§cApplication médicale annulée."), true);
                                        // Removing the entry lets the player start a new
                                        // application with the next hit.
                                        pendingApplications.remove(player.getUUID());
                                        return;
                                }

                                // With a duration of 20, the item is applied on the 20th tick
                                // after queuing: the counter goes from 20 down to 0, and 0
                                // triggers.
                                app.ticksRemaining--;

                                if (app.ticksRemaining <= 0) {
                                        // The entry is removed before applying, so no later tick
                                        // can apply the same entry again.
                                        pendingApplications.remove(player.getUUID());
                                        // The live main-hand stack, already checked to be the same
                                        // item type, is the one passed on and consumed.
                                        applyMedicalItem(player, app.target, mainHand);
                                }
                        }
                }
        }

        /**
         * Applies the held item to the target. Syringes are handled here, and each other medical
         * class is passed to its own applyToOther.
         */
        private static void applyMedicalItem(Player player, ServerPlayer serverTarget, ItemStack itemInHand) {
                Item item = itemInHand.getItem();

                // An empty syringe draws blood: the target loses 25 cl and takes 1.0 damage, and
                // the user gets a filled syringe.
                if (item == EryndorrpCoreModItems.EMPTY_SYRINGE.get()) {
                        itemInHand.shrink(1);
                        if (itemInHand.isEmpty()) {
                                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                        }

                        // Give Blood Syringe with type
                        ItemStack bloodSyringe = new ItemStack(EryndorrpCoreModItems.BLOOD_SYRINGE.get(), 1);

                        addBlood(serverTarget, -25);

                        // Set NBT based on active profile
                        String bloodType = ProfileService.getActiveProfileBloodType(serverTarget);
                        // A profile type that is null, empty or starts with "Non " gives a syringe
                        // with no BloodType, which injectBlood then treats as incompatible.
                        if (bloodType != null && !bloodType.isEmpty() && !bloodType.startsWith("Non ")) {
                                net.minecraft.world.item.component.CustomData.update(
                                                net.minecraft.core.component.DataComponents.CUSTOM_DATA, bloodSyringe,
                                                tag -> tag.putString("BloodType", bloodType));

                                List<Component> lore = List.of(Component.literal("§cGroupe sanguin: " + bloodType));
                                bloodSyringe.set(net.minecraft.core.component.DataComponents.LORE,
                                                new net.minecraft.world.item.component.ItemLore(lore));
                        }

                        if (!player.getInventory().add(bloodSyringe)) {
                                player.drop(bloodSyringe, false);
                        }

                        player.level().playSound(null, player.blockPosition(), SoundEvents.HONEY_BLOCK_PLACE,
                                        SoundSource.PLAYERS, 1.0F, 1.0F);
                        serverTarget.hurt(player.damageSources().generic(), 1.0F);
                } else if (item == EryndorrpCoreModItems.BLOOD_SYRINGE.get()) {
                        // On another player, a blood syringe runs the same injection as self-use,
                        // and the target gains 25 cl.
                        injectBlood(player, serverTarget, itemInHand);
                        // The hand is read again: the empty syringe given back may already fill it.
                        if (player.getMainHandItem().isEmpty()) {
                                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                        }
                } else if (item instanceof BandageItem bi) {
                        // Each bandage-type item receives the live main-hand stack together with
                        // both players.
                        bi.applyToOther(itemInHand, player, serverTarget);
                } else if (item instanceof AdrenalineBandItem ab) {
                        ab.applyToOther(itemInHand, player, serverTarget);
                } else if (item instanceof AntibioticBandItem ab) {
                        ab.applyToOther(itemInHand, player, serverTarget);
                } else if (item instanceof HemostaticBandItem hb) {
                        hb.applyToOther(itemInHand, player, serverTarget);
                } else if (item instanceof KittyBandItem kb) {
                        kb.applyToOther(itemInHand, player, serverTarget);
                } else if (item instanceof AdrenalineSyringeItem as) {
                        as.applyToOther(itemInHand, player, serverTarget);
                }
        }

        /**
         * Every injection, compatible or not, raises the target's trauma by 10 percent and sets a
         * 600-tick persistent timer before the effects are chosen.
         */
        private static void injectBlood(Player user, ServerPlayer target, ItemStack syringe) {
                // Ajoute le sang sur la balise de la cible et synchronise son profil actif.
                addBlood(target, 25);

                CustomData customData = syringe.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
                // A syringe with no type falls back to a "Non " string. isBloodCompatible rejects
                // that string, so untyped blood always takes the incompatible path.
                String donorBlood = "Non renseigné";
                if (customData != null && customData.contains("BloodType")) {
                        donorBlood = customData.copyTag().getString("BloodType");
                }

                // The receiver's type comes from the target's active profile and goes through the
                // same checks as the donor type.
                String receiverBlood = ProfileService.getActiveProfileBloodType(target);

                HeadTraumaTracker.increaseTraumaPercent(target, 10);

                target.getPersistentData().putInt("BloodSyringeDebuffTimer", 600); // 30 secondes

                // Durations are in ticks and amplifiers start at 0, so POISON with 600 and 2 means
                // level III for 30 seconds.
                if (isBloodCompatible(donorBlood, receiverBlood)) {
                        // Compatible
                        target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1)); // 10s
                        target.addEffect(new MobEffectInstance(MobEffects.SATURATION, 20, 0)); // 1s
                        target.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 0)); // 30s
                } else {
                        // Incompatible
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, 600, 2)); // 30s
                        target.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1)); // 5s
                        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 600, 0)); // 30s
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600, 2)); // 30s
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200, 1)); // 1min
                        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0)); // 10s
                }

                // The injected syringe is consumed, and an empty one goes to the user, who may be
                // someone other than the target.
                syringe.shrink(1);

                ItemStack emptySyringe = new ItemStack(EryndorrpCoreModItems.EMPTY_SYRINGE.get(), 1);
                if (!user.getInventory().add(emptySyringe)) {
                        user.drop(emptySyringe, false);
                }

                target.level().playSound(null, target.blockPosition(), SoundEvents.HONEY_BLOCK_PLACE, SoundSource.PLAYERS,
                                1.0F, 1.0F);
        }

        /**
         * Checks donor-to-receiver compatibility for types written as a group followed by a sign
         * character. Examples: "O-" into "A+" passes the sign check and group O gives true; "A+"
         * into "B-" is false because of the sign; "B-" into "AB-" is true because the receiver is
         * AB; "B+" into "A+" is false.
         */
        public static boolean isBloodCompatible(String donor, String receiver) {
                // A type that is missing, empty, starts with "Non " or equals "Unknown" on either
                // side is never compatible.
                if (donor == null || receiver == null || donor.isEmpty() || receiver.isEmpty()
                                || donor.startsWith("Non ") || receiver.startsWith("Non ")
                                || donor.equals("Unknown") || receiver.equals("Unknown"))
                        return false;

                // Only a trailing "+" counts as positive; any other last character is treated as
                // negative.
                boolean donorPositive = donor.endsWith("+");
                boolean receiverPositive = receiver.endsWith("+");

                // Positive blood into a negative receiver is refused; negative donors can give to
                // either sign.
                if (donorPositive && !receiverPositive)
                        return false;

                // Drops the last character, assumed to be the sign. A one-character or empty
                // string would give "" here; empty strings are rejected above.
                String dType = donor.substring(0, donor.length() - 1);
                String rType = receiver.substring(0, receiver.length() - 1);

                // Once the sign check has passed, group O gives to every group and group AB
                // receives from every group.
                if (dType.equals("O"))
                        return true;
                if (rType.equals("AB"))
                        return true;

                if (dType.equals(rType))
                        return true;

                return false;
        }

        /**
         * Changes the blood on the player's owned balise by amountCl centiliters. The amount is
         * kept as whole liters plus a centiliter part up to 100, so full is 7 liters and 100 cl.
         */
        private static void addBlood(ServerPlayer player, int amountCl) {
                ItemStack balise = HeadTraumaTracker.findOwnedBalise(player);
                // A player with no balise is left unchanged, and the profile is not synced.
                if (!balise.isEmpty()) {
                        CompoundTag tag = HeadTraumaTracker.getCustomTagCopy(balise);
                        // Missing entries default to 7 liters and 100 cl, the same values the
                        // upper clamp sets.
                        int liters = tag.contains("BloodLiters") ? tag.getInt("BloodLiters") : 7;
                        int cl = tag.contains("BloodCentiliters") ? tag.getInt("BloodCentiliters") : 100;

                        cl += amountCl;
                        // The test is strictly greater than 100, so exactly 100 cl stays as it is.
                        // For example, 7 L 100 cl plus 25 gives 125, which becomes 8 L 25 cl and
                        // is then clamped back to 7 L 100 cl.
                        while (cl > 100) {
                                cl -= 100;
                                liters++;
                        }
                        // A liter is borrowed while cl is zero or below. For example, 1 L 10 cl
                        // minus 25 gives -15, which becomes 0 L 85 cl.
                        while (cl <= 0 && liters > 0) {
                                liters--;
                                cl += 100;
                        }
                        // With zero liters no liter can be borrowed. For example, 0 L 10 cl minus
                        // 25 leaves -15, which this clamp raises to 0 L 0 cl.
                        if (liters > 7) {
                                liters = 7;
                                cl = 100;
                        } else if (liters <= 0) {
                                liters = 0;
                                cl = Math.max(0, cl);
                        }
                        tag.putInt("BloodLiters", liters);
                        tag.putInt("BloodCentiliters", cl);

                        net.minecraft.world.item.component.CustomData customData = net.minecraft.world.item.component.CustomData
                                        .of(tag);
                        balise.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, customData);
                        // The edited tag is written back to the balise first and then passed on to
                        // the active profile.
                        ProfileService.syncActiveProfileMedicalData(player, tag);
                }
        }
}
