/*
 * Turns a slaughter-knife kill of a passive animal into a client-side minigame, then grants loot
 * based on the result. On damage, a passive animal hit by a server player holding the knife takes
 * lethal damage, and the animal-to-player link is recorded in SLAUGHTERED_ANIMALS. The drops
 * handler consumes that link, cancels the normal loot, stores a ButcherySession keyed by player
 * and sends ButcheryStartPayload. handleMinigameResult then removes the session, ignores it after
 * 35 s, and gives loot, XP and knife wear according to success. Meat stacks are stamped with
 * harvest and expiry times through CropPreemption.
 */
package fr.belretix.eryndorrpressources.butchery;

import fr.belretix.eryndorrpressources.init.ModItems;
import fr.belretix.eryndorrpressources.network.ButcheryStartPayload;
import fr.belretix.eryndorrpressources.preemption.CropPreemption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "eryndorrp_ressources")
public class ButcheryServerHandler {

    /**
     * The timestamp is in wall-clock ms and feeds the 35 s window; previewItem is the item granted
     * on failure.
     */
    public record ButcherySession(UUID playerUuid, EntityType<?> entityType, String animalName, BlockPos pos, ItemStack previewItem, long timestamp) {}

    /**
     * Keyed by player, so a new kill replaces any pending session of the same player.
     */
    private static final Map<UUID, ButcherySession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();
    /**
     * Maps animal UUID to killer UUID; the entry is written at damage time and removed when the
     * drops event fires.
     */
    private static final Map<UUID, UUID> SLAUGHTERED_ANIMALS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public static void init(net.neoforged.bus.api.IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(ButcheryServerHandler.class);
    }

    /**
     * Returns false for null, hostile mobs, players, villagers, wandering traders and golems;
     * after these checks, only Animal subclasses pass.
     */
    public static boolean isPassiveAnimal(net.minecraft.world.entity.LivingEntity entity) {
        if (entity == null) return false;
        if (entity instanceof net.minecraft.world.entity.monster.Enemy || entity instanceof net.minecraft.world.entity.monster.Monster) return false;
        if (entity instanceof net.minecraft.world.entity.player.Player) return false;
        if (entity instanceof net.minecraft.world.entity.npc.Villager || entity instanceof net.minecraft.world.entity.npc.WanderingTrader) return false;
        if (entity instanceof net.minecraft.world.entity.animal.IronGolem || entity instanceof net.minecraft.world.entity.animal.SnowGolem) return false;
        return entity instanceof Animal;
    }

    @SubscribeEvent
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the attacker's main-hand item is checked.
        if (event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity attacker) {
            net.minecraft.world.item.ItemStack weapon = attacker.getMainHandItem();
            if (weapon.is(ModItems.SLAUGHTER_KNIFE.get())) {
                net.minecraft.world.entity.LivingEntity target = event.getEntity();
                // A non-passive target hit with the knife takes no damage because the event is
                // cancelled; a passive target gets the one-shot only when a server player holds
                // the knife, so any other attacker deals normal damage.
                if (isPassiveAnimal(target)) {
                    if (!target.level().isClientSide() && attacker instanceof net.minecraft.server.level.ServerPlayer player) {
                        if (target instanceof net.minecraft.world.entity.animal.Animal animal) {
                            event.setAmount(10000.0f); // one-shot kill
                            // Recorded before the death so that onAnimalDrops can find the killer.
                            SLAUGHTERED_ANIMALS.put(animal.getUUID(), player.getUUID());
                        }
                    }
                } else {
                    event.setCanceled(true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onAnimalDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof net.minecraft.world.entity.animal.Animal animal && !event.getEntity().level().isClientSide()) {
            // remove makes each record single-use; animals killed without a record keep their
            // normal loot.
            UUID playerUuid = SLAUGHTERED_ANIMALS.remove(animal.getUUID());
            if (playerUuid != null) {
                // The normal loot is cancelled even when the player has gone offline, in which
                // case nothing is given.
                event.setCanceled(true); // cancel default raw loot
                net.minecraft.world.level.Level serverLevel = event.getEntity().level();
                if (serverLevel instanceof net.minecraft.server.level.ServerLevel sl) {
                    net.minecraft.server.level.ServerPlayer player = sl.getServer().getPlayerList().getPlayer(playerUuid);
                    if (player != null) {
                        ItemStack previewItem = getPrimaryDrop(animal);
                        String animalName = animal.getDisplayName().getString();

                        ButcherySession session = new ButcherySession(
                                playerUuid,
                                animal.getType(),
                                animalName,
                                animal.blockPosition(),
                                previewItem,
                                System.currentTimeMillis()
                        );
                        // Saved before sending so the session exists by the time the client
                        // answers.
                        ACTIVE_SESSIONS.put(playerUuid, session);

                        // The entity type is sent as its registry id string, e.g. "minecraft:cow".
                        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                                new ButcheryStartPayload(
                                        net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(animal.getType()).toString(),
                                        animalName,
                                        previewItem,
                                        1
                                )
                        );
                    }
                }
            }
        }
    }

    /**
     * Receives the minigame outcome for the player. The session is removed first, so only one
     * result is accepted per session; a result arriving after 35,000 ms gives nothing, because the
     * session is already gone.
     */
    public static void handleMinigameResult(net.minecraft.server.level.ServerPlayer player, boolean success, boolean isCritical, int score, int perfectCuts) {
        UUID playerUuid = player.getUUID();
        ButcherySession session = ACTIVE_SESSIONS.remove(playerUuid);
        if (session == null) return;

        // Validate session is recent (within 35 seconds)
        if (System.currentTimeMillis() - session.timestamp() > 35000) {
            return;
        }

        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        List<ItemStack> dropsToGive = new ArrayList<>();

        if (success) {
            // A result is perfect when critical or when it has at least 2 perfect cuts with a
            // score of at least 80; 2 cuts with a score of 79 is not perfect.
            boolean isPerfect = isCritical || (perfectCuts >= 2 && score >= 80);
            dropsToGive.addAll(generateButcheryLoot(session.entityType(), isPerfect, score, level));

            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 0.8f, 1.1f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.5f);

            if (isPerfect) {
                level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ANVIL_USE, SoundSource.PLAYERS, 0.4f, 1.8f);
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§aAbattage parfait réussi ! (+150% de ressources de boucherie)"), true);
            } else {
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§aDécoupe d'abattage réussie ! (+100% de ressources)"), true);
            }

            // nextInt(n) returns 0..n-1, so a perfect cut gives 6–11 XP and a normal success gives
            // 3–6.
            int xp = isPerfect ? 6 + RANDOM.nextInt(6) : 3 + RANDOM.nextInt(4);
            player.giveExperiencePoints(xp);

            // Wears whatever item is in the main hand when the result arrives: 1 point on success,
            // 3 on failure.
            player.getMainHandItem().hurtAndBreak(1, player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);

        } else {
            // Failure: only a single preview item is given
            ItemStack minimal = session.previewItem().copyWithCount(1);
            tagFreshness(minimal, level);
            dropsToGive.add(minimal);

            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.6f, 0.8f);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("§cDécoupe imparfaite : viande abîmée et perte de ressources."), true);

            player.getMainHandItem().hurtAndBreak(3, player, net.minecraft.world.entity.EquipmentSlot.MAINHAND);
        }

        for (ItemStack drop : dropsToGive) {
            ItemStack give = drop.copy();
            // Inventory.add shrinks the copy by the amount that fits, and any leftover is dropped
            // at the player's feet.
            if (!player.getInventory().add(give) || !give.isEmpty()) {
                player.drop(give, false);
            }
        }
    }

    private static List<ItemStack> generateButcheryLoot(EntityType<?> type, boolean isPerfect, int score, Level level) {
        List<ItemStack> list = new ArrayList<>();

        // Meat is 4–5 on a perfect cut and 2–3 otherwise; byproducts are 3–4 on a perfect cut and
        // 1–2 otherwise.
        int meatMultiplier = isPerfect ? 4 + RANDOM.nextInt(2) : 2 + RANDOM.nextInt(2);
        int byproductMultiplier = isPerfect ? 3 + RANDOM.nextInt(2) : 1 + RANDOM.nextInt(2);

        if (type == EntityType.COW || type == EntityType.MOOSHROOM) {
            list.add(createTaggedStack(Items.BEEF, meatMultiplier, level));
            list.add(new ItemStack(Items.LEATHER, byproductMultiplier));
            // Cow and pig bones range 1–3 on a perfect cut and 1–2 otherwise; sheep bones are 1–2
            // on a perfect cut and always 1 otherwise, since nextInt(1) is 0.
            list.add(new ItemStack(Items.BONE, 1 + RANDOM.nextInt(isPerfect ? 3 : 2)));
        } else if (type == EntityType.PIG) {
            list.add(createTaggedStack(Items.PORKCHOP, meatMultiplier, level));
            list.add(new ItemStack(Items.BONE, 1 + RANDOM.nextInt(isPerfect ? 3 : 2)));
            if (isPerfect) {
                list.add(new ItemStack(Items.LEATHER, 1));
            }
        } else if (type == EntityType.SHEEP) {
            list.add(createTaggedStack(Items.MUTTON, meatMultiplier, level));
            list.add(new ItemStack(Items.WHITE_WOOL, byproductMultiplier));
            list.add(new ItemStack(Items.BONE, 1 + RANDOM.nextInt(isPerfect ? 2 : 1)));
        } else if (type == EntityType.CHICKEN) {
            list.add(createTaggedStack(Items.CHICKEN, meatMultiplier, level));
            // Feathers are one more than the byproduct count, e.g. 2–3 on a normal success.
            list.add(new ItemStack(Items.FEATHER, byproductMultiplier + 1));
            list.add(new ItemStack(Items.BONE, 1));
            if (isPerfect) {
                list.add(new ItemStack(Items.EGG, 1 + RANDOM.nextInt(2)));
            }
        } else if (type == EntityType.RABBIT) {
            list.add(createTaggedStack(Items.RABBIT, meatMultiplier, level));
            list.add(new ItemStack(Items.RABBIT_HIDE, byproductMultiplier));
            // A perfect cut always gives the foot; otherwise the chance is 40%.
            if (isPerfect || RANDOM.nextFloat() < 0.4f) {
                list.add(new ItemStack(Items.RABBIT_FOOT, 1));
            }
        } else {
            // Any other Animal type, e.g. a horse, falls back to beef plus one bone.
            ItemStack meat = getPrimaryDropByType(type);
            list.add(createTaggedStack(meat.getItem(), meatMultiplier, level));
            list.add(new ItemStack(Items.BONE, 1));
        }

        return list;
    }

    private static ItemStack createTaggedStack(net.minecraft.world.item.Item item, int count, Level level) {
        // Clamped so the stack holds at least one item.
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        tagFreshness(stack, level);
        return stack;
    }

    /**
     * HARVEST_TIME is set to now and EXPIRY_TIME to now plus the item's lifetime, both normalised
     * by CropPreemption; empty stacks are left untouched.
     */
    private static void tagFreshness(ItemStack stack, Level level) {
        if (!stack.isEmpty()) {
            long now = CropPreemption.getPreemptionTimeNow(level, stack);
            stack.set(CropPreemption.HARVEST_TIME.get(), CropPreemption.normalizeExpiryTime(now));
            stack.set(CropPreemption.EXPIRY_TIME.get(), CropPreemption.normalizeExpiryTime(now + CropPreemption.lifetimeMs(stack)));
        }
    }

    /**
     * Chosen by instanceof on the live entity and used for the payload preview and the failure
     * reward; unmatched animals give beef.
     */
    private static ItemStack getPrimaryDrop(Animal animal) {
        if (animal instanceof Cow || animal instanceof MushroomCow) return new ItemStack(Items.BEEF);
        if (animal instanceof Pig) return new ItemStack(Items.PORKCHOP);
        if (animal instanceof Sheep) return new ItemStack(Items.MUTTON);
        if (animal instanceof Chicken) return new ItemStack(Items.CHICKEN);
        if (animal instanceof Rabbit) return new ItemStack(Items.RABBIT);
        return new ItemStack(Items.BEEF);
    }

    /**
     * Same mapping keyed by entity type, because the session stores only the type once the entity
     * is gone.
     */
    private static ItemStack getPrimaryDropByType(EntityType<?> type) {
        if (type == EntityType.COW || type == EntityType.MOOSHROOM) return new ItemStack(Items.BEEF);
        if (type == EntityType.PIG) return new ItemStack(Items.PORKCHOP);
        if (type == EntityType.SHEEP) return new ItemStack(Items.MUTTON);
        if (type == EntityType.CHICKEN) return new ItemStack(Items.CHICKEN);
        if (type == EntityType.RABBIT) return new ItemStack(Items.RABBIT);
        return new ItemStack(Items.BEEF);
    }
}
