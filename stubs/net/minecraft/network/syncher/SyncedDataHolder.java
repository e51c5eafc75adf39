// Stand-in for Minecraft's SyncedDataHolder (plain version for running the mod without the game).
package net.minecraft.network.syncher;

import java.util.List;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);

    default void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
    }
}
