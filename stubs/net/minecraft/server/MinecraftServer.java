// Stand-in for Minecraft's MinecraftServer: a plain in-memory server (overworld, nether and end levels,
// the player list, commands, game rules and tick count) ticked by the stand-in game loop on the game
// thread. Files go under run/ (world data under run/world).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInGame;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final RegistryAccess.Frozen registryAccess;
    private final GameRules gameRules = new GameRules();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private final RecipeManager recipeManager;
    private int tickCount;
    private volatile boolean running = true;
    private String motd = "Stand-in server";

    public MinecraftServer() {
        loadEnchantments();
        this.recipeManager = RecipeManager.load();
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        this.playerList = new PlayerList(this);
    }

    /**
     * Stand-in for the data pack load: every data/NAMESPACE/enchantment/NAME.json on the class path
     * becomes an entry of the enchantment registry (its description and maximum level).
     */
    private static void loadEnchantments() {
        Registry<Enchantment> registry = BuiltInRegistries.getOrCreate(Registries.ENCHANTMENT);
        try {
            java.util.Enumeration<java.net.URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                java.net.URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                Path data = Path.of(root.toURI());
                try (Stream<Path> files = java.nio.file.Files.walk(data)) {
                    for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("enchantment") && f.toString().endsWith(".json")).toList()) {
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(data.relativize(file).getName(0).toString(),
                                file.getFileName().toString().replace(".json", ""));
                        if (registry.containsKey(id)) continue;
                        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(java.nio.file.Files.readString(file)).getAsJsonObject();
                        com.google.gson.JsonElement description = json.get("description");
                        Component name = description.isJsonObject() && description.getAsJsonObject().has("translate")
                                ? Component.translatable(description.getAsJsonObject().get("translate").getAsString())
                                : Component.literal(description.getAsString());
                        Registry.register(registry, id, new Enchantment(name, 1, json.get("max_level").getAsInt()));
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read the enchantment data", e);
        }
    }

    /** Stand-in: creates the three levels (called once by the stand-in game at server start). */
    public void createLevels() {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        // As the game does once each level is made, before the server starts.
        levels.values().forEach(level -> NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Load(level)));
    }

    /** Stand-in: builds the command dispatcher; returns the context for RegisterCommandsEvent. */
    public CommandBuildContext createCommands(Commands.CommandSelection selection) {
        RegistryAccess access = registryAccess;
        CommandBuildContext context = new CommandBuildContext() {
            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistries() {
                return access.listRegistries();
            }

            @Override
            public <T> java.util.Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                return access.lookup(registryKey);
            }
        };
        this.commands = new Commands(selection, context);
        return context;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getServerDirectory() {
        return FMLPaths.GAMEDIR.get();
    }

    public Path getWorldPath(LevelResource resource) {
        return FMLPaths.GAMEDIR.get().resolve("world").resolve(resource.getId()).normalize();
    }

    public boolean isSingleplayer() {
        // This is fixed at false here, as isDedicatedServer below is too; in the game a dedicated
        // server answers true to isDedicatedServer and an integrated one answers true to
        // isSingleplayer.
        return false;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public boolean isPublished() {
        return false;
    }

    public boolean isHardcore() {
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopped() {
        return !running;
    }

    public String getMotd() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public int getMaxPlayers() {
        return playerList.getMaxPlayers();
    }

    public String[] getPlayerNames() {
        return playerList.getPlayerNamesArray();
    }

    public int getOperatorUserPermissionLevel() {
        // This is fixed at 4 here, and the function level below at 2; a dedicated server in the
        // game reads both from its server properties.
        return 4;
    }

    public int getFunctionCompilationLevel() {
        return 2;
    }

    public int getProfilePermissions(GameProfile profile) {
        // Any operator gets level 4 in this stub, while the game uses the level stored in that
        // player's operator entry when there is one.
        return playerList.isOp(profile) ? getOperatorUserPermissionLevel() : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        // The source always sits at Vec3.ZERO in this stub, while the game puts it at the
        // overworld's shared spawn position.
        return new CommandSourceStack(this, Vec3.ZERO, Vec2.ZERO, level, 4, "Server", Component.literal("Server"), this, null);
    }

    // ---- CommandSource: the server console ----
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[server] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    // ---- the game thread ----
    public boolean isSameThread() {
        return StandInGame.isGameThread();
    }

    public Thread getRunningThread() {
        return StandInGame.gameThread();
    }

    /** Runs the task now when on the game thread, else at the next chance the game thread gets. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tell(task);
        }
    }

    public void executeIfPossible(Runnable task) {
        // This stub hands the task to execute in any state, unlike the game, which throws
        // RejectedExecutionException once the server is stopped.
        execute(task);
    }

    public void tell(Runnable task) {
        tasks.add(task);
        StandInGame.wake();
    }

    public CompletableFuture<Void> submit(Runnable task) {
        return StandInGame.submit(task);
    }

    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        return StandInGame.submit(task);
    }

    /** Runs the tasks other threads handed to the server. */
    public void runAllTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) {
            r.run();
        }
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        runAllTasks();
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTimeLeft);
        }
        playerList.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Stand-in: marks the server stopped (the stand-in game posts the stopping events and logs players out). */
    public void halt(boolean wait) {
        // The wait flag is ignored here, while the game's halt also joins the server thread when
        // wait is true.
        running = false;
    }

    public void stopServer() {
        // This only clears the running flag, while the game's stopServer also saves and closes the
        // players and levels.
        running = false;
    }
}
