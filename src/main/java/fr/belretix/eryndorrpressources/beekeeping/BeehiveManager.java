/*
 * Runs a server-side beekeeping layer on top of vanilla beehives. It finds hives near players,
 * ages the bees stored inside them, adds honey over time when flowers are near, and handles the
 * actions sent from a hive screen: open, breed, care, and start and finish a harvest mini-game.
 * Bee data is reached through reflection on the hive's stored list and on each entry's occupant
 * tag, where custom age and lifespan integers are kept. tickServer shares the static maps of
 * tracked positions, passive counters and flower cache with the action handlers. A harvest pays
 * out only after startHarvestMinigame has recorded a per-player session that handleHarvestResult
 * then consumes.
 */
package fr.belretix.eryndorrpressources.beekeeping;

import fr.belretix.eryndorrpressources.network.HiveStartMinigamePayload;
import fr.belretix.eryndorrpressources.network.OpenHivePayload;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Every member is static and shared by all levels and players; the position maps are keyed by
 * block coordinates without a level, so the same coordinates in two dimensions share one entry.
 */
public class BeehiveManager {

    /**
     * Radius in blocks of the cube searched for flower blocks around a hive, used both for passive
     * honey and for the flag sent to the screen.
     */
    public static final int FLOWER_SCAN_RADIUS = 10;
    /**
     * Occupant cap checked before breeding, and also sent to the client as the displayed capacity.
     */
    public static final int MAX_BEES = 8;
    /**
     * Highest honey level that passive production will raise a hive to, matching the top of the
     * vanilla hive's honey property.
     */
    public static final int MAX_HONEY = 5;

    // Production passive : un niveau de miel toutes les 13940 ticks
    private static final int PASSIVE_GEN_INTERVAL_TICKS = 13940;

    /**
     * Reflective handle to the hive's private list of stored bee records. It stays null when the
     * lookup fails, and then every bee-reading method sees an empty list and does nothing.
     */
    private static Field STORED_FIELD = null;
    /**
     * Handle to each bee record's time-in-hive counter, used by calmBeehive; null when the nested
     * class or its field cannot be found.
     */
    private static final Field BEE_DATA_TICKS_FIELD;

    static {
        Field fStored = null;
        try {
            // setAccessible is needed because the field is private; any exception leaves the
            // handle null instead of failing class loading.
            fStored = BeehiveBlockEntity.class.getDeclaredField("stored");
            fStored.setAccessible(true);
        } catch (Exception e) {
            fStored = null;
        }
        STORED_FIELD = fStored;

        Field fTicks = null;
        try {
            // The nested record class is loaded by its binary name, with a dollar sign between
            // outer and inner class.
            Class<?> beeDataClass = Class.forName("net.minecraft.world.level.block.entity.BeehiveBlockEntity$BeeData");
            fTicks = beeDataClass.getDeclaredField("ticksInHive");
            fTicks.setAccessible(true);
        } catch (Exception e) {
            fTicks = null;
        }
        BEE_DATA_TICKS_FIELD = fTicks;
    }

    // Suivi des récoltes actives (Joueur -> Session)
    private static final Map<UUID, HarvestSession> ACTIVE_SESSIONS = new ConcurrentHashMap<>();
    
    // Hives loaded à surveiller
    private static final Map<BlockPos, Long> TRACKED_HIVES = new ConcurrentHashMap<>();
    // Compteurs de production passive par ruche
    private static final Map<BlockPos, Integer> HIVE_PASSIVE_TICKS = new ConcurrentHashMap<>();
    // Cache de détection de fleurs
    private static final Map<BlockPos, Long> FLOWER_CACHE_TIME = new ConcurrentHashMap<>();
    /**
     * Paired with FLOWER_CACHE_TIME, which holds the millisecond time of the last scan; this map
     * holds that scan's result, and the two are always written together.
     */
    private static final Map<BlockPos, Boolean> FLOWER_CACHE_VALUE = new ConcurrentHashMap<>();

    /**
     * Counts calls to tickServer so that its body runs only on every twentieth call.
     */
    private static int tickCounter = 0;

    /**
     * One pending harvest per player: the hive position, the requested harvest type and the
     * wall-clock start time in milliseconds, used for the 30-second expiry.
     */
    public record HarvestSession(BlockPos pos, int harvestType, long timestamp) {}

    public static void trackHive(BlockPos pos) {
        // Stores an immutable copy because callers may pass a MutableBlockPos (tickServer does),
        // and later changes to it would otherwise alter the map key; tracking again only refreshes
        // the time value.
        TRACKED_HIVES.put(pos.immutable(), System.currentTimeMillis());
    }

    /**
     * Clears the passive counter and flower cache along with the tracking entry, so a hive placed
     * at this position later starts fresh.
     */
    public static void untrackHive(BlockPos pos) {
        TRACKED_HIVES.remove(pos);
        HIVE_PASSIVE_TICKS.remove(pos);
        FLOWER_CACHE_TIME.remove(pos);
        FLOWER_CACHE_VALUE.remove(pos);
    }

    @SuppressWarnings("unchecked")
    public static List<Object> getStoredRaw(BeehiveBlockEntity hiveBe) {
        // Returns the hive's own list, not a copy, so removals made through it (as in tickServer)
        // change the hive directly; returns an empty list if the field is missing or unreadable.
        if (STORED_FIELD == null) return Collections.emptyList();
        try {
            return (List<Object>) STORED_FIELD.get(hiveBe);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Resets every stored bee's time-in-hive to zero. Vanilla releases a bee once that counter
     * passes its minimum stay, so resetting it each second keeps the counter from building up to
     * that point.
     */
    public static void calmBeehive(BeehiveBlockEntity hiveBe) {
        List<Object> rawList = getStoredRaw(hiveBe);
        if (rawList.isEmpty()) return;

        for (Object item : rawList) {
            try {
                // Uses the cached field when it exists, otherwise looks the field up on each
                // record's own class; a failure on one item is swallowed so the rest are still
                // reset.
                if (BEE_DATA_TICKS_FIELD != null) {
                    BEE_DATA_TICKS_FIELD.setInt(item, 0);
                } else {
                    Field f = item.getClass().getDeclaredField("ticksInHive");
                    f.setAccessible(true);
                    f.setInt(item, 0);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Builds the display rows for the hive screen, numbering bees from 1 in stored order. As a
     * side effect it writes missing age data into each occupant's tag.
     */
    public static List<BeeEntry> buildBeeEntries(BeehiveBlockEntity hiveBe) {
        List<BeeEntry> list = new ArrayList<>();
        List<Object> rawList = getStoredRaw(hiveBe);
        
        int id = 0;
        for (Object item : rawList) {
            id++;
            try {
                // toOccupant turns the private record into a public Occupant. getUnsafe exposes
                // the underlying tag without copying, so the writes below go straight into the
                // stored bee data.
                Method toOccMethod = item.getClass().getDeclaredMethod("toOccupant");
                toOccMethod.setAccessible(true);
                BeehiveBlockEntity.Occupant occ = (BeehiveBlockEntity.Occupant) toOccMethod.invoke(item);
                CompoundTag tag = occ.entityData().getUnsafe();
                
                // Age de vie de l'abeille (une semaine réelle, soit 12096000 ticks)
                int oneWeekTicks = 12096000;
                // A lifespan that is absent or below 1,000,000 ticks is reset, spread by id: bee 1
                // gets 12,096,000 + 72,000 = 12,168,000 ticks.
                if (!tag.contains("EryndorMaxAge") || tag.getInt("EryndorMaxAge") < 1000000) {
                    tag.putInt("EryndorMaxAge", oneWeekTicks + (id * 72000));
                }
                // A missing age is seeded from the id but kept 72,000 ticks under the lifespan:
                // bee 1 gets min(12,096,000, 144,000) = 144,000 ticks.
                if (!tag.contains("EryndorAge")) {
                    tag.putInt("EryndorAge", Math.min(tag.getInt("EryndorMaxAge") - 72000, id * 144000));
                }

                int ageTicks = tag.getInt("EryndorAge");
                int maxAgeTicks = tag.getInt("EryndorMaxAge");

                // Conversion en minutes pour l'affichage
                int ageMinutes = Math.max(0, ageTicks / 1200);
                // 1,200 ticks make a minute at 20 ticks per second, so bee 1 shows 144,000 / 1,200
                // = 120 of 10,140 minutes; the floor of 1 keeps the lifespan from being zero.
                int maxAgeMinutes = Math.max(1, maxAgeTicks / 1200);
                
                boolean isBaby = false;
                String role;
                // The order of the tests matters: a bee under 60 minutes is a larva even as id 1,
                // and an old bee 1 shows as venerable rather than queen. For bee 1 above, 120 is
                // at least 60 and below 8,619 (85% of 10,140), so it gets the queen role.
                if (ageMinutes < 60) { // moins d'une heure
                    role = "Jeune Larve";
                    isBaby = true;
                } else if (ageMinutes >= (int)(maxAgeMinutes * 0.85f)) {
                    role = "Vénérable";
                } else if (id == 1) {
                    role = "Reine Ouvrière";
                } else {
                    role = "Ouvrière Active";
                }
                
                list.add(new BeeEntry(id, ageMinutes, maxAgeMinutes, role, isBaby));
            } catch (Exception e) {
                // When reflection or the tag read fails, a fixed row is still added so the row
                // count matches the stored bees: 60 minutes of a 10,080-minute (168-hour)
                // lifespan.
                list.add(new BeeEntry(id, 60, 168 * 60, "Ouvrière", false));
            }
        }
        return list;
    }

    @SuppressWarnings("deprecation")
    public static boolean hasFlowersNearby(Level level, BlockPos hivePos, int radius) {
        long now = System.currentTimeMillis();
        // The cache is keyed by position alone, so within those 10 seconds the stored answer is
        // returned whatever level or radius is passed.
        Long cachedTime = FLOWER_CACHE_TIME.get(hivePos);
        if (cachedTime != null && now - cachedTime < 10000) {
            Boolean cachedVal = FLOWER_CACHE_VALUE.get(hivePos);
            if (cachedVal != null) return cachedVal;
        }

        int minX = hivePos.getX() - radius;
        int maxX = hivePos.getX() + radius;
        int minY = Math.max(level.getMinBuildHeight(), hivePos.getY() - radius);
        int maxY = Math.min(level.getMaxBuildHeight(), hivePos.getY() + radius);
        int minZ = hivePos.getZ() - radius;
        int maxZ = hivePos.getZ() + radius;

        // Set at the first flower found, then used to break out of all three loops.
        boolean found = false;
        BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mpos.set(x, y, z);
                    BlockState bs = level.getBlockState(mpos);
                    if (bs.is(BlockTags.FLOWERS)) {
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
            if (found) break;
        }

        // Immutable copies are stored as keys because the caller's position may be mutable.
        FLOWER_CACHE_TIME.put(hivePos.immutable(), now);
        FLOWER_CACHE_VALUE.put(hivePos.immutable(), found);
        return found;
    }

    // Mise à jour chaque seconde pour gérer la vieillesse, la mort, et la création passive de miel
    public static void tickServer(MinecraftServer server) {
        // The body runs once per 20 calls. When called once per server tick at 20 ticks per
        // second, that is once a second, which is why ages and counters below add 20 per pass.
        tickCounter++;
        if (tickCounter % 20 != 0) return; // 1 seconde

        // Scanner automatiquement les blocs de ruche autour des joueurs (pour rattraper les ruches naturelles)
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            BlockPos ppos = player.blockPosition();
            int checkRadius = 24;
            BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
            // Samples only every fourth block: 13 x positions (−24 to +24), up to 5 y positions
            // (−8 to +8) and 13 z positions, so at most 845 reads per player. A hive off that grid
            // is picked up only when a player's position lines a sample up with it.
            for (int x = ppos.getX() - checkRadius; x <= ppos.getX() + checkRadius; x += 4) {
                for (int y = Math.max(level.getMinBuildHeight(), ppos.getY() - 8); y <= Math.min(level.getMaxBuildHeight(), ppos.getY() + 8); y += 4) {
                    for (int z = ppos.getZ() - checkRadius; z <= ppos.getZ() + checkRadius; z += 4) {
                        mpos.set(x, y, z);
                        // Only loaded positions are read, so the scan does not reach into unloaded
                        // chunks.
                        if (level.isLoaded(mpos)) {
                            BlockState bs = level.getBlockState(mpos);
                            if (bs.getBlock() instanceof BeehiveBlock) {
                                trackHive(mpos);
                            }
                        }
                    }
                }
            }
        }

        // Tracked positions carry no level, so each one is handled in the first level where that
        // position is loaded; the break after that level runs whether or not a hive stands there.
        for (Map.Entry<BlockPos, Long> entry : TRACKED_HIVES.entrySet()) {
            BlockPos pos = entry.getKey();
            
            for (ServerLevel level : server.getAllLevels()) {
                if (level.isLoaded(pos)) {
                    BlockState state = level.getBlockState(pos);
                    if (state.getBlock() instanceof BeehiveBlock && level.getBlockEntity(pos) instanceof BeehiveBlockEntity hiveBe) {
                        // The count is read before aging removes any bees, so a hive whose last
                        // bee dies in this pass still counts as occupied for the honey step below.
                        int beeCount = hiveBe.getOccupantCount();
                        
                        // Vieillissement et mort des abeilles
                        List<Object> rawList = getStoredRaw(hiveBe);
                        if (!rawList.isEmpty()) {
                            Iterator<Object> bit = rawList.iterator();
                            boolean died = false;
                            while (bit.hasNext()) {
                                Object item = bit.next();
                                try {
                                    Method toOccMethod = item.getClass().getDeclaredMethod("toOccupant");
                                    toOccMethod.setAccessible(true);
                                    BeehiveBlockEntity.Occupant occ = (BeehiveBlockEntity.Occupant) toOccMethod.invoke(item);
                                    CompoundTag tag = occ.entityData().getUnsafe();
                                    
                                    // Each pass adds 20 ticks of age. A lifespan that is missing
                                    // or under 1,000,000 is replaced by one week (12,096,000
                                    // ticks), and both values are written back into the tag.
                                    int age = tag.getInt("EryndorAge") + 20; // 20 ticks écoulés
                                    int oneWeek = 12096000;
                                    int maxAge = tag.contains("EryndorMaxAge") && tag.getInt("EryndorMaxAge") >= 1000000 ? tag.getInt("EryndorMaxAge") : oneWeek;
                                    
                                    tag.putInt("EryndorAge", age);
                                    tag.putInt("EryndorMaxAge", maxAge);

                                    if (age >= maxAge) {
                                        // Removing through the iterator deletes the record from
                                        // the hive's own list; the setChanged after the loop marks
                                        // the hive so the loss is saved.
                                        bit.remove(); // Mort de l'abeille !
                                        died = true;
                                        level.playSound(null, pos, SoundEvents.BEE_DEATH, SoundSource.BLOCKS, 0.6f, 1.2f);
                                    }
                                } catch (Exception e) {}
                            }
                            if (died) {
                                hiveBe.setChanged();
                            }
                        }
                        
                        // Runs after aging each pass, so every surviving bee's time-in-hive
                        // restarts.
                        calmBeehive(hiveBe);
                        
                        int currentHoney = state.hasProperty(BeehiveBlock.HONEY_LEVEL) ? state.getValue(BeehiveBlock.HONEY_LEVEL) : 0;
                        
                        // Production needs at least one bee, honey below MAX_HONEY and flowers in
                        // range. The counter advances only while all three hold, and it keeps its
                        // value rather than resetting when they stop holding.
                        if (beeCount > 0 && currentHoney < MAX_HONEY) {
                            boolean hasFlowers = hasFlowersNearby(level, pos, FLOWER_SCAN_RADIUS);
                            if (hasFlowers) {
                                // Each pass adds 20, so with the 13,940-tick interval the level
                                // rises after 697 passes, about 11 minutes 37 seconds; the counter
                                // then restarts at 0.
                                int currentTicks = HIVE_PASSIVE_TICKS.getOrDefault(pos, 0) + 20;
                                if (currentTicks >= PASSIVE_GEN_INTERVAL_TICKS) {
                                    currentTicks = 0;
                                    int newHoney = Math.min(MAX_HONEY, currentHoney + 1);
                                    // Flag 3 notifies neighbours and sends the new state to
                                    // clients.
                                    level.setBlock(pos, state.setValue(BeehiveBlock.HONEY_LEVEL, newHoney), 3);
                                    hiveBe.setChanged();
                                    
                                    level.playSound(null, pos, SoundEvents.BEEHIVE_WORK, SoundSource.BLOCKS, 0.7f, 1.0f);
                                }
                                HIVE_PASSIVE_TICKS.put(pos, currentTicks);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Registers the hive for tracking, so a hive opened by a player is aged and produces honey
     * even if the player scan never sampled it. It then sends the hive's current state to that
     * player.
     */
    public static void openHiveGui(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (!(level.getBlockEntity(pos) instanceof BeehiveBlockEntity hiveBe)) return;
        
        trackHive(pos);
        BlockState state = level.getBlockState(pos);
        int honeyLevel = state.hasProperty(BeehiveBlock.HONEY_LEVEL) ? state.getValue(BeehiveBlock.HONEY_LEVEL) : 0;
        boolean hasFlowers = hasFlowersNearby(level, pos, FLOWER_SCAN_RADIUS);
        List<BeeEntry> bees = buildBeeEntries(hiveBe);
        
        PacketDistributor.sendToPlayer(player, new OpenHivePayload(
                pos,
                bees,
                MAX_BEES,
                honeyLevel,
                MAX_HONEY,
                hasFlowers
        ));
    }

    public static void handleBreed(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        // A squared distance of 64 limits the request to 8 blocks from the centre of the hive
        // block; the same check guards every action below.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) return;
        if (!(level.getBlockEntity(pos) instanceof BeehiveBlockEntity hiveBe)) return;

        int beeCount = hiveBe.getOccupantCount();
        // Each failed check returns before the inventory is touched, so a refused breed costs
        // nothing.
        if (beeCount >= MAX_BEES) {
            player.displayClientMessage(Component.literal("§cLa ruche est déjà à sa capacité maximale (8/8 abeilles) !"), true);
            return;
        }

        if (beeCount < 2) {
            player.displayClientMessage(Component.literal("§cIl faut au moins 2 abeilles dans la ruche pour les reproduire !"), true);
            return;
        }

        // Vérifier et consommer 2 fleurs dans l'inventaire
        int flowerCount = 0;
        // Counts flowers across the main inventory item list only, summing whole stacks.
        for (ItemStack is : player.getInventory().items) {
            if (!is.isEmpty() && is.is(ItemTags.FLOWERS)) {
                flowerCount += is.getCount();
            }
        }

        if (flowerCount < 2) {
            player.displayClientMessage(Component.literal("§cVous devez posséder au moins 2 fleurs dans votre inventaire pour reproduire les abeilles !"), true);
            return;
        }

        // Déduire 2 fleurs
        int remainingToConsume = 2;
        // Consumes across stacks in slot order: one flower in one slot and three in a later slot
        // lose 1 and then 1, leaving two.
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack is = player.getInventory().items.get(i);
            if (!is.isEmpty() && is.is(ItemTags.FLOWERS)) {
                int take = Math.min(remainingToConsume, is.getCount());
                is.shrink(take);
                remainingToConsume -= take;
                if (remainingToConsume <= 0) break;
            }
        }

        // Ajouter une nouvelle jeune larve d'abeille dans la ruche !
        Bee babyBee = EntityType.BEE.create(level);
        if (babyBee != null) {
            babyBee.setBaby(true);
            // A negative age makes the bee a baby that grows up after 24,000 ticks.
            babyBee.setAge(-24000);
            
            CompoundTag nbt = new CompoundTag();
            // saveWithoutId writes the bee's state into the tag. The custom age starts at 0, and
            // the lifespan is one week plus a random 0 to 1,727,999 extra ticks.
            babyBee.saveWithoutId(nbt);
            nbt.putInt("EryndorAge", 0);
            int oneWeek = 12096000;
            nbt.putInt("EryndorMaxAge", oneWeek + new Random().nextInt(1728000)); // Durée de vie aléatoire
            
            CustomData cd = CustomData.of(nbt);
            // The occupant starts with 0 ticks in the hive and a 2,400-tick minimum stay, and
            // calmBeehive then resets all counters again.
            hiveBe.storeBee(new BeehiveBlockEntity.Occupant(cd, 0, 2400));
            calmBeehive(hiveBe);
        }

        level.playSound(null, pos, SoundEvents.BEE_POLLINATE, SoundSource.BLOCKS, 1.0f, 1.2f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.8f);
        player.displayClientMessage(Component.literal("§a❤ Une jeune larve d'abeille a rejoint la colonie !"), true);
        
        // Mise à jour optimiste de la GUI
        openHiveGui(player, pos);
    }

    public static void handleCare(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) return;
        if (!(level.getBlockEntity(pos) instanceof BeehiveBlockEntity hiveBe)) return;

        // Consommer 1 fleur ou 1 fiole de miel
        boolean hasItem = false;
        // The first matching stack in slot order is used. A honey bottle gives back an empty glass
        // bottle, a flower is simply consumed, and the break means only one item is spent.
        for (ItemStack is : player.getInventory().items) {
            if (!is.isEmpty() && (is.is(ItemTags.FLOWERS) || is.is(Items.HONEY_BOTTLE))) {
                if (is.is(Items.HONEY_BOTTLE)) {
                    is.shrink(1);
                    player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE));
                } else {
                    is.shrink(1);
                }
                hasItem = true;
                break;
            }
        }

        if (!hasItem) {
            player.displayClientMessage(Component.literal("§cIl vous faut 1 fleur ou 1 fiole de miel pour soigner la colonie !"), true);
            return;
        }

        // Rajeunir les abeilles de 432000 ticks
        List<Object> rawList = getStoredRaw(hiveBe);
        // 432,000 ticks are 21,600 seconds, or 6 hours at 20 ticks per second. Only the age drops,
        // clamped at zero (an age of 300,000 becomes 0), and the lifespan is untouched.
        int careBoostTicks = 360000 + 72000; // 6 heures
        for (Object item : rawList) {
            try {
                Method toOccMethod = item.getClass().getDeclaredMethod("toOccupant");
                toOccMethod.setAccessible(true);
                BeehiveBlockEntity.Occupant occ = (BeehiveBlockEntity.Occupant) toOccMethod.invoke(item);
                CompoundTag tag = occ.entityData().getUnsafe();
                
                int currentAge = tag.getInt("EryndorAge");
                tag.putInt("EryndorAge", Math.max(0, currentAge - careBoostTicks));
            } catch (Exception ignored) {}
        }

        level.playSound(null, pos, SoundEvents.HONEY_DRINK, SoundSource.BLOCKS, 1.0f, 1.0f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.8f);
        player.displayClientMessage(Component.literal("§a❤ La colonie a été soignée (" + "+6 heures d'espérance de vie) !"), true);
        
        openHiveGui(player, pos);
    }

    public static void startHarvestMinigame(ServerPlayer player, BlockPos pos, int harvestType) {
        ServerLevel level = player.serverLevel();
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) return;
        
        BlockState state = level.getBlockState(pos);
        if (!(level.getBlockEntity(pos) instanceof BeehiveBlockEntity hiveBe)) return;

        int honeyLevel = state.hasProperty(BeehiveBlock.HONEY_LEVEL) ? state.getValue(BeehiveBlock.HONEY_LEVEL) : 0;
        // Honey is checked before the tools, so an empty hive is reported first.
        if (honeyLevel < 1) {
            player.displayClientMessage(Component.literal("§cLa ruche ne contient aucun miel (0/5) !"), true);
            return;
        }

        // Verifier les requis (cisailles pour 0, bouteilles vides pour 1)
        if (harvestType == HiveStartMinigamePayload.TYPE_COMB) {
            boolean hasShears = false;
            for (ItemStack is : player.getInventory().items) {
                if (!is.isEmpty() && is.is(Items.SHEARS)) {
                    hasShears = true;
                    break;
                }
            }
            if (!hasShears) {
                player.displayClientMessage(Component.literal("§cVous devez posséder des cisailles dans votre inventaire pour prélever des rayons de miel !"), true);
                return;
            }
        } else if (harvestType == HiveStartMinigamePayload.TYPE_BOTTLE) {
            boolean hasBottle = false;
            for (ItemStack is : player.getInventory().items) {
                if (!is.isEmpty() && is.is(Items.GLASS_BOTTLE)) {
                    hasBottle = true;
                    break;
                }
            }
            if (!hasBottle) {
                player.displayClientMessage(Component.literal("§cVous devez posséder une fiole vide (Glass Bottle) dans votre inventaire pour récolter du miel !"), true);
                return;
            }
        }

        // Sélectionner aléatoirement le type de mini-jeu (0 à 2)
        int gameMode = new java.util.Random().nextInt(3);

        // Initier la session
        ACTIVE_SESSIONS.put(player.getUUID(), new HarvestSession(pos.immutable(), harvestType, System.currentTimeMillis()));

        // A new start replaces any pending session of the same player, because the map holds one
        // per UUID. The random game mode is sent to the client only and is not checked when the
        // result comes back.
        PacketDistributor.sendToPlayer(player, new HiveStartMinigamePayload(pos, harvestType, gameMode));
    }

    public static void handleHarvestResult(ServerPlayer player, BlockPos pos, int harvestType, boolean success, boolean isCritical) {
        // The session is removed before any check, so one result message uses it up whether it is
        // accepted or rejected; a repeated or late result finds nothing.
        HarvestSession session = ACTIVE_SESSIONS.remove(player.getUUID());
        if (session == null || !session.pos().equals(pos)) return;
        if (session.harvestType() != harvestType) return;
        
        // Vérifier que le mini-jeu n'a pas expiré (plus de 30s)
        if (System.currentTimeMillis() - session.timestamp() > 30000) return;

        ServerLevel level = player.serverLevel();
        // The position, type and 30-second window are all checked before reading the world.
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64) return;

        BlockState state = level.getBlockState(pos);
        if (!(level.getBlockEntity(pos) instanceof BeehiveBlockEntity hiveBe)) return;

        // On failure the player takes 2 damage from a mob-attack source with no attacker, and the
        // hive's honey is left as it was.
        if (!success) {
            // Échec : le joueur est piqué et le miel n'est pas récolté !
            player.hurt(player.damageSources().mobAttack(null), 2.0f);
            level.playSound(null, pos, SoundEvents.BEE_LOOP_AGGRESSIVE, SoundSource.BLOCKS, 1.0f, 1.0f);
            player.displayClientMessage(Component.literal("§cLes abeilles se sont agitées et vous ont piqué ! Récolte échouée."), true);
            return;
        }

        // Succès ! Retirer 1 niveau de miel de la ruche
        int currentHoney = state.hasProperty(BeehiveBlock.HONEY_LEVEL) ? state.getValue(BeehiveBlock.HONEY_LEVEL) : 0;
        // Honey is read again because it may have changed since the start, for example through
        // another player's harvest.
        if (currentHoney < 1) return; // Securité anti triche (double récolte simultanée)

        // L'outil requis (cisailles ou fiole vide) doit toujours être présent dans l'inventaire
        boolean hasTool = false;
        for (ItemStack is : player.getInventory().items) {
            // Any type that is not comb is treated as a bottle harvest here and in the payout
            // branch below.
            if (!is.isEmpty() && is.is(harvestType == HiveStartMinigamePayload.TYPE_COMB ? Items.SHEARS : Items.GLASS_BOTTLE)) {
                hasTool = true;
                break;
            }
        }
        if (!hasTool) return;

        int newHoney = Math.max(0, currentHoney - 1);
        // Honey drops by exactly one level per accepted result, whether or not it is critical.
        level.setBlock(pos, state.setValue(BeehiveBlock.HONEY_LEVEL, newHoney), 3);
        hiveBe.setChanged();

        // Déposer les items selon le résultat
        if (harvestType == HiveStartMinigamePayload.TYPE_COMB) {
            // Cisailles -> 1 rayon de miel (ou 2 si critique)
            int amount = isCritical ? 2 : 1;
            // A critical comb harvest doubles the yield to 2 without any extra cost.
            ItemStack combs = new ItemStack(Items.HONEYCOMB, amount);
            giveOrDrop(player, combs);
            
            // Usure des cisailles (1 point de durabilité)
            for (ItemStack is : player.getInventory().items) {
                // The first shears stack in slot order loses one durability point, whether or not
                // it is held.
                if (!is.isEmpty() && is.is(Items.SHEARS)) {
                    is.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
                    break;
                }
            }

            level.playSound(null, pos, SoundEvents.BEEHIVE_SHEAR, SoundSource.BLOCKS, 1.0f, 1.0f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.5f);
            if (isCritical) {
                player.displayClientMessage(Component.literal("§6§lRÉCOLTE PARFAITE ! §aVous obtenez " + amount + " rayons de miel (+1 bonus) !"), true);
            } else {
                player.displayClientMessage(Component.literal("§aRécolte réussie ! Vous obtenez 1 rayon de miel."), true);
            }
        } else {
            // Bouteilles vides -> bouteilles de miel (1 ou 2 si critique)
            // Consommer les bouteilles vides
            for (ItemStack is : player.getInventory().items) {
                // One empty bottle is always consumed for the base honey bottle.
                if (!is.isEmpty() && is.is(Items.GLASS_BOTTLE)) {
                    is.shrink(1);
                    break;
                }
            }

            int amount = 1;
            if (isCritical) {
                // Double bouteille bonus
                boolean second = false;
                // The bonus bottle is given only if another empty bottle remains: with exactly one
                // bottle, a critical result yields one honey bottle and the plain message.
                for (ItemStack is : player.getInventory().items) {
                    if (!is.isEmpty() && is.is(Items.GLASS_BOTTLE)) {
                        is.shrink(1);
                        second = true;
                        break;
                    }
                }
                if (second) amount = 2;
            }

            ItemStack honeyBottles = new ItemStack(Items.HONEY_BOTTLE, amount);
            giveOrDrop(player, honeyBottles);

            level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0f, 1.0f);
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6f, 1.5f);
            if (isCritical && amount > 1) {
                player.displayClientMessage(Component.literal("§6§lRÉCOLTE PARFAITE ! §aVous remplissez " + amount + " bouteilles de miel (+1 bonus) !"), true);
            } else {
                player.displayClientMessage(Component.literal("§aRécolte réussie ! Vous obtenez 1 bouteille de miel."), true);
            }
        }
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Inventory.add places as much as fits and shrinks the stack by that amount. Anything left
        // over, whether add returned false or only part fit, is dropped at the player's feet with
        // the standard pickup delay.
        if (!player.getInventory().add(stack) || !stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(player.serverLevel(), player.getX(), player.getY(), player.getZ(), stack);
            entity.setDefaultPickUpDelay();
            player.serverLevel().addFreshEntity(entity);
        }
    }
}
