// Stand-in for FML's IModBusEvent marker (events that belong on a mod's own event bus).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
