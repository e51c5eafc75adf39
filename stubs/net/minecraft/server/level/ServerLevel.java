// Stand-in for Minecraft's ServerLevel: one dimension of the integrated server. Its tick fires LevelTickEvent Pre/Post
// around time and weather, scheduled and random block ticks, block-entity tickers and entity ticks; its SavedData
// lives in a DimensionDataStorage under the world folder (plain in-memory version for running the mod without the game).
package net.minecraft.server.level;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Runs one dimension's tick in a fixed order: LevelTickEvent.Pre, then weather and time (only when
 * the overworld owns them or the server has no overworld), due scheduled ticks, random ticks,
 * block-entity tickers, entity and passenger ticks, then LevelTickEvent.Post. Levels of one server
 * share a single PrimaryLevelData kept weakly per server, so time and weather set in one are seen
 * by all. Players sit in both the entity list and a player list, each under its own lock, and
 * removed ones leave both after entity ticking.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    public static final IntProvider RAIN_DELAY = UniformInt.of(12000, 180000);
    public static final IntProvider RAIN_DURATION = UniformInt.of(12000, 24000);
    public static final IntProvider THUNDER_DELAY = UniformInt.of(12000, 180000);
    public static final IntProvider THUNDER_DURATION = UniformInt.of(3600, 15600);

    /** The levels of one server share their time and weather, as the game's derived levels do. */
    private static final Map<MinecraftServer, PrimaryLevelData> SHARED_DATA = new WeakHashMap<>();

    private final MinecraftServer server;
    private final ServerLevelData serverLevelData;
    private final List<ServerPlayer> players = new ArrayList<>();
    @Nullable
    private DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this(server, dimension, sharedData(server));
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, PrimaryLevelData levelData) {
        super(dimension, false, server.registryAccess(), levelData);
        this.server = server;
        this.serverLevelData = levelData;
    }

    private static PrimaryLevelData sharedData(MinecraftServer server) {
        synchronized (SHARED_DATA) {
            return SHARED_DATA.computeIfAbsent(server, s -> new PrimaryLevelData("world", s.getGameRules()));
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public long getSeed() {
        // The seed is fixed at zero here, while the game's ServerLevel returns the world's
        // generation seed.
        return 0L;
    }

    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            Path root = server.getWorldPath(LevelResource.ROOT);
            Path dir = dimension() == Level.OVERWORLD ? root
                    : root.resolve("dimensions").resolve(dimension().location().getNamespace()).resolve(dimension().location().getPath());
            dataStorage = new DimensionDataStorage(new File(dir.resolve("data").toString()), server.registryAccess());
        }
        return dataStorage;
    }

    // ---- time and weather ----

    public void setDayTime(long time) {
        serverLevelData.setDayTime(time);
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        serverLevelData.setClearWeatherTime(clearTime);
        serverLevelData.setRainTime(weatherTime);
        serverLevelData.setThunderTime(weatherTime);
        serverLevelData.setRaining(raining);
        serverLevelData.setThundering(thundering);
    }

    /** The overworld owns the shared clock and weather: it alone moves them on. */
    private boolean ownsTime() {
        return dimension() == Level.OVERWORLD || server.overworld() == null;
    }

    private void tickTime() {
        serverLevelData.setGameTime(serverLevelData.getGameTime() + 1L);
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            serverLevelData.setDayTime(serverLevelData.getDayTime() + 1L);
        }
    }

    private void advanceWeatherCycle() {
        if (!getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) return;
        int clear = serverLevelData.getClearWeatherTime();
        int thunderTime = serverLevelData.getThunderTime();
        int rainTime = serverLevelData.getRainTime();
        boolean thundering = serverLevelData.isThundering();
        boolean raining = serverLevelData.isRaining();
        if (clear > 0) {
            clear--;
            thunderTime = thundering ? 0 : 1;
            rainTime = raining ? 0 : 1;
            thundering = false;
            raining = false;
        } else {
            if (thunderTime > 0) {
                if (--thunderTime == 0) thundering = !thundering;
            } else if (thundering) {
                thunderTime = THUNDER_DURATION.sample(random);
            } else {
                thunderTime = THUNDER_DELAY.sample(random);
            }
            if (rainTime > 0) {
                if (--rainTime == 0) raining = !raining;
            } else if (raining) {
                rainTime = RAIN_DURATION.sample(random);
            } else {
                rainTime = RAIN_DELAY.sample(random);
            }
        }
        serverLevelData.setThunderTime(thunderTime);
        serverLevelData.setRainTime(rainTime);
        serverLevelData.setClearWeatherTime(clear);
        serverLevelData.setThundering(thundering);
        serverLevelData.setRaining(raining);
    }

    // ---- the tick ----

    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        if (ownsTime()) {
            advanceWeatherCycle();
            tickTime();
        }
        runScheduledTicks();
        runRandomTicks();
        tickBlockEntities();
        tickEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        synchronized (scheduledTicks) {
            Iterator<ScheduledTick> it = scheduledTicks.iterator();
            while (it.hasNext()) {
                ScheduledTick t = it.next();
                if (t.dueTime() <= getGameTime()) {
                    due.add(t);
                    it.remove();
                }
            }
        }
        for (ScheduledTick t : due) {
            BlockState state = getBlockState(t.pos());
            if (t.block() != null && state.is(t.block())) {
                state.tick(this, t.pos(), random);
            }
        }
    }

    private void runRandomTicks() {
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        for (Map.Entry<BlockPos, BlockState> e : new ArrayList<>(blockStates.entrySet())) {
            BlockState state = e.getValue();
            // Each stored randomly ticking state gets its own speed-in-4096 chance, so a speed of
            // 3 gives 3/4096 per block per tick; the game instead picks speed random positions in
            // each chunk section, which comes to about the same rate.
            if (state.isRandomlyTicking() && random.nextInt(4096) < speed && getBlockState(e.getKey()) == state) {
                state.randomTick(this, e.getKey(), random);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (BlockEntity be : getAllBlockEntities()) {
            if (be.isRemoved() || be.getLevel() != this) continue;
            BlockPos pos = be.getBlockPos();
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock && be.getType().isValid(state)) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, be.getType());
                if (ticker != null) {
                    ticker.tick(this, pos, state, be);
                }
            }
        }
    }

    private void tickEntities() {
        for (Entity entity : getAllEntitiesList()) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            EventHooks.tickEntity(entity);
            for (Entity passenger : entity.getPassengers()) {
                tickPassenger(entity, passenger);
            }
        }
        synchronized (entities) {
            entities.removeIf(Entity::isRemoved);
        }
        synchronized (players) {
            players.removeIf(Entity::isRemoved);
        }
    }

    private void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.isRemoved() || passenger.getVehicle() != vehicle) return;
        passenger.setOldPosAndRot();
        passenger.tickCount++;
        if (!EventHooks.fireEntityTickPre(passenger).isCanceled()) passenger.rideTick();
        EventHooks.fireEntityTickPost(passenger);
        for (Entity p : passenger.getPassengers()) {
            tickPassenger(passenger, p);
        }
    }

    // ---- players and entities ----

    @Override
    public List<ServerPlayer> players() {
        synchronized (players) {
            return new ArrayList<>(players);
        }
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) list.add(p);
        return list;
    }

    @Nullable
    public ServerPlayer getRandomPlayer() {
        List<ServerPlayer> list = getPlayers(ServerPlayer::isAlive);
        return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
    }

    /** Adds a logged-in or respawned player (EntityJoinLevelEvent first, as for any entity). */
    public void addNewPlayer(ServerPlayer player) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this)).isCanceled()) return;
        synchronized (entities) {
            if (!entities.contains(player)) entities.add(player);
        }
        synchronized (players) {
            if (!players.contains(player)) players.add(player);
        }
    }

    public void addRespawnedPlayer(ServerPlayer player) {
        addNewPlayer(player);
    }

    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            addNewPlayer(player);
        } else {
            addFreshEntity(entity);
        }
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        synchronized (entities) {
            entities.remove(player);
        }
        synchronized (players) {
            players.remove(player);
        }
    }

    /** Stand-in hook: takes an entity out of this level's list without marking it removed (changing dimension). */
    public void removeEntityFromList(Entity entity) {
        synchronized (entities) {
            entities.remove(entity);
        }
        if (entity instanceof ServerPlayer player) {
            synchronized (players) {
                players.remove(player);
            }
        }
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntitiesList()) {
            if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return getAllEntitiesList();
    }

    // ---- particles: nothing is sent ----

    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xOffset, double yOffset, double zOffset, double speed) {
        // No packets are sent and zero is returned, whereas the game sends the particles to nearby
        // players and returns how many received them.
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
                                                             int count, double xOffset, double yOffset, double zOffset, double speed) {
        // Always false here; the game returns whether the packet went to that player.
        return false;
    }
}
