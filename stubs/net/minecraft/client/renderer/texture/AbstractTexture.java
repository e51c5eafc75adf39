// Stand-in for Minecraft's AbstractTexture: no GPU texture behind it.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean closed;

    public int getId() { return -1; }
    public void releaseId() {}
    @Override public void close() { closed = true; }
    public boolean isClosed() { return closed; }
}
