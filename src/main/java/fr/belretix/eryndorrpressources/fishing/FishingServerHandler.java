/*
 * Replaces the immediate fishing reward with a minigame round trip. When a server player reels in
 * a catch, onItemFished filters and copies the loot, rolls experience, stores both in
 * ACTIVE_SESSIONS under the player's UUID, cancels the event and sends the client the first item
 * with a difficulty. handleMinigameResult comes afterwards: it removes the session, so each catch
 * settles once, and grants the stored loot only on success. A new catch before a result arrives
 * replaces the pending session.
 */
package fr.belretix.eryndorrpressources.fishing;

import fr.belretix.eryndorrpressources.network.FishingStartPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eryndorrp_core")
public class FishingServerHandler {

    /**
     * One pending catch: the copied drops, the experience to award and the creation time in epoch
     * milliseconds, which is used for expiry.
     */
    public record FishingSession(List<ItemStack> drops, int xp, long timestamp) {}

    /**
     * Keyed by player UUID, so each player has at most one session; the concurrent map lets both
     * handlers read and write it without extra locking.
     */
    private static final Map<UUID, FishingSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onItemFished(ItemFishedEvent event) {
        // Only server players get a session; any other fisher returns early and the event is left
        // uncancelled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NonNullList<ItemStack> drops = event.getDrops();

        if (drops.isEmpty()) return;

        List<ItemStack> validDrops = new ArrayList<>();
        for (ItemStack drop : drops) {
            if (isAllowedDrop(drop)) validDrops.add(drop.copy());
        }

        // If every drop was filtered out, a single cod is used instead so the minigame always has
        // an item, e.g. drops [saddle] become [cod].
        if (validDrops.isEmpty()) validDrops.add(new ItemStack(Items.COD));

        // nextInt(6) yields 0 to 5, so the reward is 1 to 6 points.
        int xp = 1 + player.getRandom().nextInt(6);

        // Only the first valid drop sets the difficulty, e.g. [enchanted book, salmon] filters to
        // [salmon], giving difficulty 2.
        ItemStack mainItem = validDrops.get(0);
        int difficulty = calculateDifficulty(mainItem);

        ACTIVE_SESSIONS.put(player.getUUID(), new FishingSession(validDrops, xp, System.currentTimeMillis()));
        
        // Cancelling keeps the catch from being handed out now; the stored copies are what
        // handleMinigameResult grants later.
        event.setCanceled(true);

        PacketDistributor.sendToPlayer(player, new FishingStartPayload(mainItem, difficulty));
    }

    public static void handleMinigameResult(ServerPlayer player, boolean success) {
        // remove rather than get, so a repeated result for the same catch finds nothing and grants
        // nothing.
        FishingSession session = ACTIVE_SESSIONS.remove(player.getUUID());
        
        if (session == null) return;
        // Sessions older than 60000 ms (60 seconds) end with no reward and no feedback, and the
        // entry is already gone.
        if (System.currentTimeMillis() - session.timestamp() > 60000) return;

        if (success) {
            for (ItemStack drop : session.drops()) {
                ItemStack give = drop.copy();
                // add may take only part of a stack; what remains in give, or the whole stack if
                // add fails, is dropped at the player's position.
                if (!player.getInventory().add(give) || !give.isEmpty()) {
                    player.drop(give, false);
                }
            }
            if (session.xp() > 0) {
                player.giveExperiencePoints(session.xp());
            }
            
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.2f);
            
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL, 0.8f, 1.0f);
            
            player.displayClientMessage(Component.literal("§aPrise réussie !"), true);
        } else {
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), 
                    SoundEvents.FISHING_BOBBER_SPLASH, SoundSource.NEUTRAL, 0.8f, 0.6f);
            
            player.displayClientMessage(Component.literal("§cLa prise s'est échappée..."), true);
        }
    }

    /**
     * Rejects empty stacks and five listed item types; fishing rods are refused only when
     * enchanted.
     */
    private static boolean isAllowedDrop(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(Items.ENCHANTED_BOOK)) return false;
        if (stack.is(Items.NAUTILUS_SHELL)) return false;
        if (stack.is(Items.SADDLE)) return false;
        if (stack.is(Items.NAME_TAG)) return false;
        if (stack.is(Items.BOW)) return false;
        if (stack.is(Items.FISHING_ROD) && stack.isEnchanted()) return false;
        return true;
    }

    /**
     * Maps the item to a level from 1 to 3: pufferfish 3, tropical fish or salmon 2, anything else
     * 1.
     */
    private static int calculateDifficulty(ItemStack stack) {
        if (stack.is(Items.PUFFERFISH)) return 3;
        if (stack.is(Items.TROPICAL_FISH)) return 2;
        if (stack.is(Items.SALMON)) return 2;
        if (stack.is(Items.COD)) return 1;
        return 1; 
    }
}
