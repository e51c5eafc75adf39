// Stand-in for Minecraft's TextureAtlasSprite: a sprite with nothing to draw.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    public TextureAtlasSprite() {}
    /**
     * Always the whole 0..1 range. The game gives the sprite's area within the atlas.
     */
    public float getU0() { return 0F; }
    public float getU1() { return 1F; }
    public float getV0() { return 0F; }
    public float getV1() { return 1F; }
}
