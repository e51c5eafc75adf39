// Stand-in for Minecraft's RenderType: named render kinds (with their texture when they have one); nothing is drawn.
package net.minecraft.client.renderer;

import java.util.Objects;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike the game's, a type here holds only a name and an optional texture, with no shader, blend
 * or vertex format state.
 */
public class RenderType {
    private static final RenderType SOLID = new RenderType("solid", null);
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped", null);
    private static final RenderType CUTOUT = new RenderType("cutout", null);
    private static final RenderType TRANSLUCENT = new RenderType("translucent", null);
    private static final RenderType TRIPWIRE = new RenderType("tripwire", null);
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background", null);
    private static final RenderType TEXT_BACKGROUND_SEE_THROUGH = new RenderType("text_background_see_through", null);
    private static final RenderType LINES = new RenderType("lines", null);
    private static final RenderType GUI = new RenderType("gui", null);
    private static final RenderType GUI_OVERLAY = new RenderType("gui_overlay", null);

    private final String name;
    @Nullable private final ResourceLocation texture;

    protected RenderType(String name, @Nullable ResourceLocation texture) { this.name = name; this.texture = texture; }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutoutMipped() { return CUTOUT_MIPPED; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType translucent() { return TRANSLUCENT; }
    public static RenderType tripwire() { return TRIPWIRE; }
    public static RenderType textBackground() { return TEXT_BACKGROUND; }
    public static RenderType textBackgroundSeeThrough() { return TEXT_BACKGROUND_SEE_THROUGH; }
    public static RenderType lines() { return LINES; }
    public static RenderType gui() { return GUI; }
    public static RenderType guiOverlay() { return GUI_OVERLAY; }
    /**
     * Each call builds a new object, while the game returns a cached type per texture.
     */
    public static RenderType entitySolid(ResourceLocation t) { return new RenderType("entity_solid", t); }
    public static RenderType entityCutout(ResourceLocation t) { return new RenderType("entity_cutout", t); }
    public static RenderType entityCutoutNoCull(ResourceLocation t) { return new RenderType("entity_cutout_no_cull", t); }
    public static RenderType entityTranslucent(ResourceLocation t) { return new RenderType("entity_translucent", t); }
    public static RenderType entityTranslucentCull(ResourceLocation t) { return new RenderType("entity_translucent_cull", t); }
    public static RenderType itemEntityTranslucentCull(ResourceLocation t) { return new RenderType("item_entity_translucent_cull", t); }
    public static RenderType eyes(ResourceLocation t) { return new RenderType("eyes", t); }
    public static RenderType text(ResourceLocation t) { return new RenderType("text", t); }
    public static RenderType textSeeThrough(ResourceLocation t) { return new RenderType("text_see_through", t); }
    public static RenderType textPolygonOffset(ResourceLocation t) { return new RenderType("text_polygon_offset", t); }

    @Nullable public ResourceLocation texture() { return texture; }

    /**
     * Value equality lets separately built types with the same name and texture act as one map
     * key.
     */
    @Override public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture);
    }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return name + (texture != null ? "[" + texture + "]" : ""); }
}
