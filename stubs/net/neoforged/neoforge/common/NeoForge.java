// Stand-in for NeoForge's NeoForge class: the game event bus (real net.neoforged:bus), which refuses
// mod-bus events (IModBusEvent) as NeoForge does.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(eventType -> {
                if (IModBusEvent.class.isAssignableFrom(eventType)) {
                    throw new IllegalArgumentException("IModBusEvent events are not allowed on the common NeoForge bus! Use a mod bus instead.");
                }
            })
            .checkTypesOnDispatch()
            .build();

    public static final String MOD_ID = "neoforge";
}
