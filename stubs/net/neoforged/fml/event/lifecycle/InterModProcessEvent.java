// Stand-in for FML's InterModProcessEvent (mod-bus lifecycle event).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.fml.ModContainer;

public class InterModProcessEvent extends ParallelDispatchEvent {
    public InterModProcessEvent(ModContainer container) {
        super(container);
    }
}
