/*
 * Handles a client-to-server message that finishes a first aid kit use, running the healing on the
 * server for the sending player. The handler first finds a kit in the player's hands and checks a
 * completion flag in the player's persistent data, then clears that flag. Only after both checks
 * does it play a sound, show a message, swap the hemostatic debuff for a timed buff, strip harmful
 * effects, wear the kit, heal and clear head trauma.
 */
package fr.belretix.eryndorrpcore.network;

import fr.belretix.eryndorrpcore.idcard.HeadTraumaTracker;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModItems;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMobEffects;
import fr.belretix.eryndorrpcore.item.FirstAidKitItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The record has no components, so the message carries no data and the handler relies only on the
 * server-side state of the sending player.
 */
public record FirstAidKitCompleteMessage() implements CustomPacketPayload {

    public static final Type<FirstAidKitCompleteMessage> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "first_aid_kit_complete")
    );

    /**
     * A unit codec writes no bytes and always decodes to this same empty instance.
     */
    public static final StreamCodec<FriendlyByteBuf, FirstAidKitCompleteMessage> STREAM_CODEC = StreamCodec.unit(
            new FirstAidKitCompleteMessage()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleData(final FirstAidKitCompleteMessage message, final IPayloadContext context) {
        // Queued onto the main server thread, because the player and level must not be changed
        // from the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // If the context player is not a server player, nothing happens.
            if (contextPlayer instanceof ServerPlayer player) {
                // Trouver quelle main contient la trousse
                ItemStack kitStack = ItemStack.EMPTY;
                InteractionHand usedHand = null;

                // The main hand is checked first, so when both hands hold a kit, the main-hand kit
                // is the one worn down.
                if (player.getItemInHand(InteractionHand.MAIN_HAND).is(EryndorrpCoreModItems.FIRST_AID_KIT.get())) {
                    kitStack = player.getItemInHand(InteractionHand.MAIN_HAND);
                    usedHand = InteractionHand.MAIN_HAND;
                } else if (player.getItemInHand(InteractionHand.OFF_HAND).is(EryndorrpCoreModItems.FIRST_AID_KIT.get())) {
                    kitStack = player.getItemInHand(InteractionHand.OFF_HAND);
                    usedHand = InteractionHand.OFF_HAND;
                }

                // Vérifier qu'on a bien une trousse, utilisée jusqu'au bout
                if (kitStack.isEmpty() || !player.getPersistentData().getBoolean(FirstAidKitItem.USE_FINISHED_TAG)) {
                    return;
                }
                // Removing the flag before applying any effect means a repeated message hits the
                // check above and does nothing.
                player.getPersistentData().remove(FirstAidKitItem.USE_FINISHED_TAG);

                // Jouer le son de pickup
                player.level().playSound(null,
                    player.getX(), player.getY(), player.getZ(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.NEUTRAL,
                    1.0f, 1.0f);

                // Message de confirmation
                player.displayClientMessage(
                    Component.translatable("message.eryndorrp_core.first_aid_kit.using"),
                    true
                );

                // === EFFETS ===

                // 1. Annuler le saignement (timer + effet hématique)
                player.getPersistentData().remove("HemostaticDebuffTimer");

                // Retirer l'effet hématique si le joueur le possède (malus de saignement actif)
                player.removeEffect(EryndorrpCoreModMobEffects.HEMOSTATIC_DEBUFF);

                // Ajouter l'effet hématique (buff pendant 60 secondes, niveau 1)
                player.addEffect(new MobEffectInstance(
                    EryndorrpCoreModMobEffects.HEMOSTATIC_BUFF,
                    1200,  // 60 secondes (20 ticks/seconde × 60 = 1200 ticks)
                    0      // Niveau 1 (amplifier = 0)
                ));

                // 2. Retirer tous les effets négatifs
                List<Holder<MobEffect>> toRemove = new ArrayList<>();
                // Harmful effects are collected first and removed in a second loop, because
                // removing them while iterating over the active effects would change the
                // collection being iterated.
                for (MobEffectInstance instance : player.getActiveEffects()) {
                    if (instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                        toRemove.add(instance.getEffect());
                    }
                }

                // Retirer les effets négatifs séparément
                for (var effect : toRemove) {
                    player.removeEffect(effect);
                }

                // Consommer la trousse (1 utilisation)
                if (!player.getAbilities().instabuild) {
                    kitStack.setDamageValue(kitStack.getDamageValue() + 1);
                    if (kitStack.getDamageValue() >= kitStack.getMaxDamage()) {
                        kitStack.shrink(1);
                    }
                }

                // Soin léger (2 cœurs = 4 HP)
                player.heal(4f);

                // Soigner le traumatisme crânien (récupération complète)
                HeadTraumaTracker.healTraumaPercent(player, 100);
            }
        });
    }
}
