// Stand-in for NeoForge's EntityAttributeCreationEvent (plain in-memory version for running the mod without the game).
// Mod-bus event: each put() becomes the entity type's default attributes (DefaultAttributes).
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    public EntityAttributeCreationEvent() {
        this(new HashMap<>());
    }

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) {
        this.map = map;
    }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        // Only player duplicates throw here; NeoForge throws for any type already given default
        // attributes.
        if (DefaultAttributes.hasSupplier(type) && type == EntityType.PLAYER) {
            throw new IllegalStateException("Duplicate DefaultAttributes entry: " + type);
        }
        map.put(type, supplier);
        DefaultAttributes.put(type, supplier);
    }
}
