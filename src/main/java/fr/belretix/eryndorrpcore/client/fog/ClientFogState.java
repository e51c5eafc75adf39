/*
 * Holds one shared set of client-side fog settings in static fields. apply overwrites every value
 * at once and turns 0–255 colour channels into 0–1 floats, and the getters read the latest values
 * back. The values stay until the next apply call.
 */
package fr.belretix.eryndorrpcore.client.fog;

public final class ClientFogState {
    private static boolean enabled;

    private static float startDistance;

    private static float endDistance;

    private static float red;

    private static float green;

    private static float blue;

    private ClientFogState() {
    }

    public static void apply(
        boolean shouldEnable,
        float start,
        float end,
        int redChannel,
        int greenChannel,
        int blueChannel
    ) {
        enabled = shouldEnable;
        startDistance = start;
        endDistance = end;
        red = normalizeColor(redChannel);
        green = normalizeColor(greenChannel);
        blue = normalizeColor(blueChannel);
    }

    /**
     * Clamps to 0–255 before dividing, so out-of-range input saturates instead of leaving the unit
     * range. For example, 300 gives 255 and then 1.0, -5 gives 0.0, and 128 gives about 0.502.
     */
    private static float normalizeColor(int channel) {
        int clamped = Math.max(0, Math.min(255, channel));
        return clamped / 255.0F;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static float getStartDistance() {
        return startDistance;
    }

    public static float getEndDistance() {
        return endDistance;
    }

    public static float getRed() {
        return red;
    }

    public static float getGreen() {
        return green;
    }

    public static float getBlue() {
        return blue;
    }
}
