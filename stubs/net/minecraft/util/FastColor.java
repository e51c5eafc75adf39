// Stand-in for Minecraft's FastColor (plain packed-colour helpers).
package net.minecraft.util;

public class FastColor {
    public static int as8BitChannel(float v) {
        return Mth.floor(v * 255.0F);
    }

    public static class ABGR32 {
        public static int alpha(int c) {
            return c >>> 24;
        }

        public static int red(int c) {
            return c & 0xFF;
        }

        public static int green(int c) {
            return c >> 8 & 0xFF;
        }

        public static int blue(int c) {
            return c >> 16 & 0xFF;
        }

        public static int color(int a, int b, int g, int r) {
            return a << 24 | b << 16 | g << 8 | r;
        }

        public static int fromArgb32(int argb) {
            return argb & 0xFF00FF00 | (argb & 0xFF0000) >> 16 | (argb & 0xFF) << 16;
        }
    }

    public static class ARGB32 {
        public static int alpha(int c) {
            return c >>> 24;
        }

        public static int red(int c) {
            return c >> 16 & 0xFF;
        }

        public static int green(int c) {
            return c >> 8 & 0xFF;
        }

        public static int blue(int c) {
            return c & 0xFF;
        }

        public static int color(int a, int r, int g, int b) {
            return a << 24 | r << 16 | g << 8 | b;
        }

        public static int color(int r, int g, int b) {
            return color(255, r, g, b);
        }

        public static int color(int alpha, int rgb) {
            return alpha << 24 | rgb & 0xFFFFFF;
        }

        public static int colorFromFloat(float a, float r, float g, float b) {
            return color(as8BitChannel(a), as8BitChannel(r), as8BitChannel(g), as8BitChannel(b));
        }

        public static int opaque(int c) {
            return c | 0xFF000000;
        }

        public static int multiply(int a, int b) {
            return color(alpha(a) * alpha(b) / 255, red(a) * red(b) / 255, green(a) * green(b) / 255, blue(a) * blue(b) / 255);
        }

        public static int lerp(float d, int from, int to) {
            return color(Mth.lerpInt(d, alpha(from), alpha(to)), Mth.lerpInt(d, red(from), red(to)),
                    Mth.lerpInt(d, green(from), green(to)), Mth.lerpInt(d, blue(from), blue(to)));
        }
    }
}
