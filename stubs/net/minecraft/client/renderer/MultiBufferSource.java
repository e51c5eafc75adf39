// Stand-in for Minecraft's MultiBufferSource: every buffer drops its vertices (nothing is drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate() { return new BufferSource(); }

    class BufferSource implements MultiBufferSource {
        public BufferSource() {}
        @Override public VertexConsumer getBuffer(RenderType renderType) { return VertexConsumer.NOOP; }
        /**
         * Ending a batch draws nothing here, unlike the game's, which flushes the buffered
         * vertices.
         */
        public void endBatch() {}
        public void endBatch(RenderType renderType) {}
        public void endLastBatch() {}
    }
}
