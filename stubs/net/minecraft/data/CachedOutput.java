// Stand-in for Minecraft's CachedOutput (plain version: writes files directly; the hash argument of the game
// is left out because the stand-in has no Guava).
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface CachedOutput {
    CachedOutput NO_CACHE = (path, data) -> {
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
