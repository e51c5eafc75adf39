// Stand-in for Minecraft's Util (plain helpers for running the mod without the game).
package net.minecraft;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);
    /**
     * An unbounded cached pool of daemon threads that all share one name; the game's worker pool
     * has a fixed size set by the processor count.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    /**
     * Returns the same pool as backgroundExecutor; the game keeps a separate pool for I/O work.
     */
    public static ExecutorService ioPool() {
        return BACKGROUND;
    }

    public static <T> T make(Supplier<T> supplier) {
        return supplier.get();
    }

    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }

    public static String makeDescriptionId(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public static <T> T getRandom(List<T> list, RandomSource random) {
        return list.get(random.nextInt(list.size()));
    }

    public static <T> T getRandom(T[] array, RandomSource random) {
        return array[random.nextInt(array.length)];
    }

    public static <T> T lastOf(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * SOLARIS is never returned here, so a Solaris or SunOS name gives UNKNOWN; the game maps both
     * to SOLARIS.
     */
    public static OS getPlatform() {
        String name = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX,
        SOLARIS,
        WINDOWS,
        OSX,
        UNKNOWN;

        /** The stand-in opens nothing: it only logs what would be opened. */
        public void openUri(String uri) {
            System.out.println("[open] " + uri);
        }

        public void openUri(java.net.URI uri) {
            openUri(uri.toString());
        }

        public void openFile(java.io.File file) {
            openUri(file.toURI().toString());
        }
    }
}
