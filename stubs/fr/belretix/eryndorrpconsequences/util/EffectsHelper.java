// Stand-in for the Consequences mod's EffectsHelper. The stand-in consequences carry only their
// role-play texts and roll, no potion effects, so refreshing a player's effects has nothing to add or
// remove; the call is kept so the callers' order (remove, refresh, sync) runs as written.
package fr.belretix.eryndorrpconsequences.util;

import net.minecraft.server.level.ServerPlayer;

public final class EffectsHelper {
    private EffectsHelper() {}

    public static void updatePlayerEffects(ServerPlayer player) {
    }
}
