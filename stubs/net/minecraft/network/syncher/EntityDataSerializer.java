// Stand-in for Minecraft's EntityDataSerializer (plain version: values are kept in memory, not sent).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    static <T> EntityDataSerializer<T> simple() {
        return new EntityDataSerializer<T>() {
        };
    }

    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    default T copy(T value) {
        return value;
    }
}
