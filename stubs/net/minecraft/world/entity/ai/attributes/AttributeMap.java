// Stand-in for Minecraft's AttributeMap (plain in-memory version for running the mod without the game).
// Instances are made on first use from the entity type's supplier; an attribute the supplier lacks
// still gets an instance at its default value (the stand-in is lenient there).
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        if (attribute == null) return null;
        for (Map.Entry<Holder<Attribute>, AttributeInstance> e : attributes.entrySet()) {
            if (same(e.getKey(), attribute)) return e.getValue();
        }
        // The change callback does nothing in this stub, whereas Minecraft's map records each
        // changed instance so that it can be updated and synced.
        AttributeInstance instance = new AttributeInstance(attribute, i -> { });
        for (Map.Entry<Holder<Attribute>, Double> e : supplier.values().entrySet()) {
            if (same(e.getKey(), attribute)) instance.setBaseValue(e.getValue());
        }
        attributes.put(attribute, instance);
        return instance;
    }

    private static boolean same(Holder<Attribute> a, Holder<Attribute> b) {
        return a == b || a.value() == b.value();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return supplier.values().keySet().stream().anyMatch(h -> same(h, attribute));
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance i = getInstance(attribute);
        return i != null && i.getModifier(id) != null;
    }

    public double getValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        return getInstance(attribute).getBaseValue();
    }

    /**
     * This stub returns every instance created so far and ignores isClientSyncable, while
     * Minecraft returns only the instances whose attribute is client-syncable.
     */
    public Collection<AttributeInstance> getSyncableAttributes() {
        return attributes.values();
    }

    public void assignAllValues(AttributeMap other) {
        for (AttributeInstance i : other.attributes.values()) {
            AttributeInstance mine = getInstance(i.getAttribute());
            if (mine != null) mine.replaceFrom(i);
        }
    }
}
