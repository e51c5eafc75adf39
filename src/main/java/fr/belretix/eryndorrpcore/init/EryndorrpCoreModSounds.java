/*
 * Registers one sound event, screamer1, in a deferred sound register for the "eryndorrp_core"
 * namespace.
 */
package fr.belretix.eryndorrpcore.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class EryndorrpCoreModSounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(Registries.SOUND_EVENT, "eryndorrp_core");
    /**
     * The event's location matches its registry name; a variable-range event has an audible
     * distance that grows with the volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SCREAMER1 = REGISTRY.register("screamer1",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("eryndorrp_core", "screamer1")
            ));
}
