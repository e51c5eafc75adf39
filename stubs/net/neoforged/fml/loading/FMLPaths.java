// Stand-in for FML's FMLPaths: the game directory is run/ under the working directory.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Root of the game directory; the property "standin.gamedir" overrides run/. */
    public static Path gameRoot() {
        return Paths.get(System.getProperty("standin.gamedir", "run")).toAbsolutePath().normalize();
    }

    public Path get() {
        Path p = relative.isEmpty() ? gameRoot() : gameRoot().resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    public Path relative() {
        return Paths.get(relative);
    }
}
