// Stand-in for FML's mod loading: finds the @Mod and @EventBusSubscriber classes in the compiled
// output on the class path, constructs the mods with their mod bus and container, registers the
// subscribers (bus, modid and Dist as the annotation says; a modid naming no loaded mod is skipped, as
// in FML), then fires the loading events in the game's order. Not part of the real FML API.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLDedicatedServerSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.fml.event.lifecycle.InterModProcessEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handlers.ClientPayloadHandler;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class StandInLoader {
    private static final Logger LOGGER = LogManager.getLogger("StandInLoader");
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUB_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** Vanilla classes whose constants register themselves (the game's bootstrap). */
    private static final List<String> BOOTSTRAP = List.of(
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.CreativeModeTabs",
            "net.minecraft.world.item.alchemy.Potions",
            "net.minecraft.world.damagesource.DamageTypes",
            "net.minecraft.world.item.enchantment.Enchantments");

    /** Order in which the registry events fire (the rest follow in registry order). */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT, Registries.MOB_EFFECT, Registries.PARTICLE_TYPE,
            Registries.ATTRIBUTE, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.BLOCK_ENTITY_TYPE, Registries.ITEM,
            Registries.MENU, Registries.CREATIVE_MODE_TAB, NeoForgeRegistries.Keys.ATTACHMENT_TYPES);

    private static final List<String> CLIENT_REGISTRATION_EVENTS = List.of(
            "net.neoforged.neoforge.client.event.RegisterMenuScreensEvent",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterLayerDefinitions",
            "net.neoforged.neoforge.client.event.EntityRenderersEvent$RegisterRenderers",
            "net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent",
            "net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent",
            "net.neoforged.neoforge.client.event.RegisterGuiLayersEvent",
            "net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent");

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    private StandInLoader() {
    }

    public static List<ModContainer> mods() {
        return MODS;
    }

    /** Runs the whole loading sequence up to (not including) the server start. */
    public static synchronized void loadMods() {
        if (loaded) return;
        loaded = true;
        bootstrap();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        scan(modClasses, subscribers);
        if (modClasses.isEmpty()) {
            throw new IllegalStateException("No @Mod class found on the class path");
        }
        List<String> errors = new ArrayList<>();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (!Arrays.asList(mod.dist()).contains(FMLEnvironment.dist)) continue;
            IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).checkTypesOnDispatch().build();
            ModList.get().addMod(new ModContainer(mod.value(), bus));
            MOD_PACKAGES.put(mod.value(), modClass.getPackageName());
        }
        for (Class<?> modClass : modClasses) {
            String id = modClass.getAnnotation(Mod.class).value();
            ModContainer container = ModList.get().getModContainerById(id).orElse(null);
            if (container == null) continue;
            construct(modClass, container);
            MODS.add(container);
            injectSubscribers(container, subscribers, errors);
        }
        for (Class<?> sub : subscribers) {
            String modid = sub.getAnnotation(EventBusSubscriber.class).modid();
            if (!modid.isEmpty() && !ModList.get().isLoaded(modid)) {
                LOGGER.warn("@EventBusSubscriber {} names mod '{}', which is not loaded: not registered", sub.getName(), modid);
            }
        }
        if (!errors.isEmpty()) {
            String msg = "Mod loading failed:\n  " + String.join("\n  ", errors);
            if (Boolean.getBoolean("standin.lenientLoading")) {
                LOGGER.error(msg);
            } else {
                throw new IllegalStateException(msg);
            }
        }

        fireRegistryEvents();
        postByName("net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent");
        postByName("net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent");
        loadConfigs(t -> t != ModConfig.Type.SERVER);
        dispatchParallel(FMLCommonSetupEvent::new);
        dispatchParallel(FMLEnvironment.dist.isClient() ? FMLClientSetupEvent::new : FMLDedicatedServerSetupEvent::new);
        dispatchParallel(InterModEnqueueEvent::new);
        dispatchParallel(InterModProcessEvent::new);
        dispatchParallel(FMLLoadCompleteEvent::new);

        new PayloadRegistrar("1").playToClient(AdvancedOpenScreenPayload.TYPE, AdvancedOpenScreenPayload.STREAM_CODEC, ClientPayloadHandler::handle);
        postToMods(new RegisterPayloadHandlersEvent());
        NetworkRegistry.closeRegistration();

        if (FMLEnvironment.dist.isClient()) {
            for (String name : CLIENT_REGISTRATION_EVENTS) {
                postByName(name);
            }
        }
    }

    private static void bootstrap() {
        for (String name : BOOTSTRAP) {
            try {
                Class.forName(name, true, StandInLoader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // not part of this stand-in
            } catch (Throwable t) {
                LOGGER.warn("Bootstrap of {} failed", name, t);
            }
        }
    }

    private static void scan(List<Class<?>> modClasses, List<Class<?>> subscribers) {
        Set<Path> roots = new LinkedHashSet<>();
        // Only directories are searched: those on the class path, the loader's own code source and
        // standin.modClassDirs. Jar files are passed over, whereas FML finds mods in the jars of
        // the mods folder.
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path p = Paths.get(entry);
            if (Files.isDirectory(p)) roots.add(p.toAbsolutePath().normalize());
        }
        try {
            // Under a launcher with its own class loader (mvn exec:java) the game's classes are not on java.class.path.
            Path own = Paths.get(StandInLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(own)) roots.add(own.toAbsolutePath().normalize());
        } catch (Exception e) {
            LOGGER.debug("No code source for the loader", e);
        }
        String extra = System.getProperty("standin.modClassDirs");
        if (extra != null) {
            for (String entry : extra.split(java.io.File.pathSeparator)) roots.add(Paths.get(entry).toAbsolutePath().normalize());
        }
        ClassLoader cl = StandInLoader.class.getClassLoader();
        Map<String, Class<?>> seen = new LinkedHashMap<>();
        for (Path root : roots) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(f -> f.toString().endsWith(".class")).sorted().toList();
            } catch (IOException e) {
                continue;
            }
            for (Path f : files) {
                boolean isMod;
                boolean isSub;
                try {
                    // Candidates are found by looking for the annotation's descriptor text in the
                    // raw class bytes, read as ISO-8859-1 so that each byte maps to one char. A
                    // match is then loaded without being initialised and its annotations are
                    // checked, whereas FML reads annotations from scan data without loading the
                    // class.
                    String bytes = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                    isMod = bytes.contains(MOD_DESC);
                    isSub = bytes.contains(SUB_DESC);
                } catch (IOException e) {
                    continue;
                }
                if (!isMod && !isSub) continue;
                String rel = root.relativize(f).toString().replace(java.io.File.separatorChar, '.');
                String name = rel.substring(0, rel.length() - ".class".length());
                if (seen.containsKey(name)) continue;
                try {
                    Class<?> c = Class.forName(name, false, cl);
                    seen.put(name, c);
                    if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
                    if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
                } catch (Throwable t) {
                    LOGGER.warn("Could not load candidate class {}: {}", name, t.toString());
                }
            }
        }
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        try {
            Constructor<?>[] ctors = modClass.getConstructors();
            if (ctors.length != 1) {
                throw new IllegalStateException(modClass.getName() + " must have exactly one public constructor, found " + ctors.length);
            }
            Constructor<?> ctor = ctors[0];
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) args[i] = container.getEventBus();
                else if (types[i] == ModContainer.class) args[i] = container;
                else if (types[i] == Dist.class) args[i] = FMLEnvironment.dist;
                else throw new IllegalStateException("Unsupported constructor argument " + types[i].getName() + " in " + modClass.getName());
            }
            ctor.newInstance(args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("Failed to create mod instance of " + modClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Failed to create mod instance of " + modClass.getName(), e);
        }
    }

    private static void injectSubscribers(ModContainer container, List<Class<?>> subscribers, List<String> errors) {
        for (Class<?> sub : subscribers) {
            EventBusSubscriber ann = sub.getAnnotation(EventBusSubscriber.class);
            String modid = ann.modid().isEmpty() ? owningMod(sub) : ann.modid();
            if (!container.getModId().equals(modid)) continue;
            if (!Arrays.asList(ann.value()).contains(FMLEnvironment.dist)) continue;
            IEventBus bus = ann.bus() == EventBusSubscriber.Bus.MOD ? container.getEventBus() : NeoForge.EVENT_BUS;
            try {
                bus.register(sub);
            } catch (Throwable t) {
                errors.add(sub.getName() + " (" + ann.bus() + " bus): " + t);
            }
        }
    }

    private static final Map<String, String> MOD_PACKAGES = new LinkedHashMap<>();

    /**
     * For a subscriber without modid: the mod whose @Mod class shares the longest package prefix; outside
     * every @Mod package, as in FML, the mod of the mod file it ships in (first modId of neoforge.mods.toml).
     */
    private static String owningMod(Class<?> sub) {
        String best = modFileModId();
        int bestLen = -1;
        for (Map.Entry<String, String> e : MOD_PACKAGES.entrySet()) {
            String pkg = e.getValue();
            if ((sub.getName().startsWith(pkg + ".")) && pkg.length() > bestLen) {
                best = e.getKey();
                bestLen = pkg.length();
            }
        }
        return best;
    }

    private static String modFileModId() {
        try (java.io.InputStream in = StandInLoader.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) return "";
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void postToMods(Event event) {
        for (ModContainer c : MODS) {
            c.getEventBus().post(event);
        }
    }

    private static void fireRegistryEvents() {
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(REGISTRY_ORDER);
        BuiltInRegistries.REGISTRY.stream().map(r -> (ResourceKey<? extends Registry<?>>) r.key()).forEach(k -> {
            if (!order.contains(k)) order.add(k);
        });
        for (ResourceKey<? extends Registry<?>> key : order) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            MappedRegistry<?> registry = BuiltInRegistries.getOrCreate((ResourceKey) key);
            postToMods(new RegisterEvent(key, registry));
        }
    }

    /** Loads the configs of the given types (run/config/FILE, defaults written when absent) and posts Loading. */
    public static void loadConfigs(java.util.function.Predicate<ModConfig.Type> types) {
        for (ModContainer c : MODS) {
            for (ModConfig config : c.getConfigs()) {
                if (!types.test(config.getType())) continue;
                config.load();
                c.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
    }

    /** Stand-in of a config file change: re-reads the file and posts Reloading. */
    public static void reloadConfig(ModConfig config) {
        config.load();
        config.getContainer().getEventBus().post(new ModConfigEvent.Reloading(config));
    }

    public static void unloadConfigs(java.util.function.Predicate<ModConfig.Type> types) {
        for (ModContainer c : MODS) {
            for (ModConfig config : c.getConfigs()) {
                if (types.test(config.getType()) && config.isLoaded()) {
                    c.getEventBus().post(new ModConfigEvent.Unloading(config));
                    config.unload();
                }
            }
        }
    }

    /**
     * Each mod gets its event on this thread, one mod after another, and the work each event
     * enqueued runs only after all mods have had theirs. FML hands these events to the mods in
     * parallel on worker threads.
     */
    private static void dispatchParallel(Function<ModContainer, ? extends ParallelDispatchEvent> factory) {
        List<ParallelDispatchEvent> events = new ArrayList<>();
        for (ModContainer c : MODS) {
            ParallelDispatchEvent e = factory.apply(c);
            c.getEventBus().post(e);
            events.add(e);
        }
        events.forEach(ParallelDispatchEvent::runEnqueuedWork);
    }

    /** Posts an event owned by another part of the stand-in, made with its public no-arg constructor. */
    private static void postByName(String className) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        Event event;
        try {
            event = (Event) cls.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            LOGGER.warn("{} has no public no-arg constructor: not fired", className);
            return;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + className, e);
        }
        postToMods(event);
    }
}
