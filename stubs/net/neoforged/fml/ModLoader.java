// Stand-in for FML's ModLoader: posting mod-bus events to every loaded mod.
package net.neoforged.fml;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.StandInLoader;

public final class ModLoader {
    private ModLoader() {
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        StandInLoader.postToMods(event);
    }

    public static <T extends Event & IModBusEvent> T postEventWithReturn(T event) {
        StandInLoader.postToMods(event);
        return event;
    }

    public static boolean hasErrors() {
        // Always false, unlike FML, which reports recorded loading errors.
        return false;
    }
}
