// Stand-in for FML's ModConfig: one registered config file of a mod (plain version, night-config file
// under run/config/).
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private final String fileName;
    private CommentedFileConfig loaded;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
        this.container = container;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this(type, spec, container, container.getModId() + "-" + type.extension() + ".toml");
    }

    public Type getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return container.getModId();
    }

    public ModContainer getContainer() {
        return container;
    }

    public Path getFullPath() {
        // Always under the config directory; FML places SERVER configs in each world's
        // serverconfig folder instead.
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    public CommentedConfig getLoadedConfig() {
        return loaded;
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    /** Reads the file (writing defaults when absent or incomplete) and hands it to the spec. */
    public synchronized void load() {
        try {
            Path path = getFullPath();
            Files.createDirectories(path.getParent());
            CommentedFileConfig cfg = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
            if (Files.exists(path)) {
                cfg.load();
            }
            if (spec.correct(cfg) || !Files.exists(path)) {
                cfg.save();
            }
            loaded = cfg;
            spec.acceptConfig(cfg);
        } catch (java.io.IOException e) {
            throw new RuntimeException("Could not load config " + fileName, e);
        }
    }

    public synchronized void save() {
        if (loaded != null) {
            loaded.save();
        }
    }

    public synchronized void unload() {
        if (loaded != null) {
            loaded.close();
        }
        loaded = null;
        spec.acceptConfig(null);
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }
}
