// Stand-in for Minecraft's TextureManager: textures by id in a map, nothing uploaded.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public void register(ResourceLocation path, AbstractTexture texture) {
        AbstractTexture old = byPath.put(path, texture);
        if (old != null && old != texture) old.close();
    }

    public DynamicTexture register(String name, DynamicTexture texture) {
        register(ResourceLocation.withDefaultNamespace("dynamic/" + name + "_" + byPath.size()), texture);
        return texture;
    }

    /**
     * An unknown id gives null here; Minecraft instead creates, registers and returns a texture
     * loaded from that id.
     */
    @Nullable public AbstractTexture getTexture(ResourceLocation path) { return byPath.get(path); }

    public AbstractTexture getTexture(ResourceLocation path, AbstractTexture defaultTexture) { return byPath.getOrDefault(path, defaultTexture); }

    public void bindForSetup(ResourceLocation path) {}

    public void release(ResourceLocation path) {
        AbstractTexture t = byPath.remove(path);
        if (t != null) t.close();
    }
}
