// Stand-in for Minecraft's SynchedEntityData (plain version: a typed value table per entity, kept in memory;
// set() marks the item dirty and tells the holder, as in the game).
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.annotation.Nullable;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();

    private final SyncedDataHolder entity;
    private final DataItem<?>[] itemsById;
    private boolean isDirty;

    SynchedEntityData(SyncedDataHolder entity, DataItem<?>[] items) {
        this.entity = entity;
        this.itemsById = items;
    }

    /** Ids count up per class, continuing from the superclasses' ids, as in the game. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz)) {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        } else {
            int parent = 0;
            Class<?> c = clazz;
            while (c != Object.class) {
                c = c.getSuperclass();
                if (ENTITY_ID_POOL.containsKey(c)) {
                    parent = ENTITY_ID_POOL.get(c) + 1;
                    break;
                }
            }
            id = parent;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> getItem(EntityDataAccessor<T> accessor) {
        int id = accessor.id();
        if (id < 0 || id >= itemsById.length || itemsById[id] == null) {
            throw new IllegalArgumentException("Unknown data value " + accessor + " for " + entity);
        }
        return (DataItem<T>) itemsById[id];
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return getItem(accessor).getValue();
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = getItem(accessor);
        if (force || !Objects.equals(value, item.getValue())) {
            item.setValue(value);
            entity.onSyncedDataUpdated(accessor);
            item.setDirty(true);
            isDirty = true;
        }
    }

    public boolean isDirty() {
        return isDirty;
    }

    @Nullable
    public List<DataValue<?>> packDirty() {
        if (!isDirty) return null;
        List<DataValue<?>> out = new ArrayList<>();
        for (DataItem<?> item : itemsById) {
            if (item != null && item.isDirty()) {
                item.setDirty(false);
                out.add(item.value());
            }
        }
        isDirty = false;
        return out;
    }

    @Nullable
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> out = null;
        for (DataItem<?> item : itemsById) {
            if (item != null && !item.isSetToDefault()) {
                if (out == null) out = new ArrayList<>();
                out.add(item.value());
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) {
            // Nothing here checks that the value's serializer matches the item's: this stub stores
            // the value regardless, while the game throws IllegalStateException on such a
            // mismatch.
            DataItem<Object> item = (DataItem<Object>) itemsById[v.id()];
            item.setValue(v.value());
            entity.onSyncedDataUpdated(item.getAccessor());
        }
        entity.onSyncedDataUpdated(values);
    }

    public static class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        private final T initialValue;
        private boolean dirty;

        public DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.initialValue = value;
            this.value = value;
        }

        public EntityDataAccessor<T> getAccessor() {
            return accessor;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public boolean isDirty() {
            return dirty;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        public boolean isSetToDefault() {
            return Objects.equals(initialValue, value);
        }

        public DataValue<T> value() {
            return new DataValue<>(accessor.id(), accessor.serializer(), accessor.serializer().copy(value));
        }
    }

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final DataItem<?>[] itemsById = new DataItem<?>[255];

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            int id = accessor.id();
            if (itemsById[id] != null) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
            itemsById[id] = new DataItem<>(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            // Trims the table to the highest defined id and leaves any lower undefined id null,
            // which getItem later rejects; the game's build throws IllegalStateException as soon
            // as any id in its table is left undefined. Example: with ids 0 and 2 defined, this
            // stub builds a three-slot table with slot 1 null.
            int n = 0;
            for (int i = 0; i < itemsById.length; i++) {
                if (itemsById[i] != null) n = i + 1;
            }
            DataItem<?>[] items = new DataItem<?>[n];
            System.arraycopy(itemsById, 0, items, 0, n);
            return new SynchedEntityData(entity, items);
        }
    }
}
