/*
 * Queues messages per target profile UUID as world saved data, so they survive restarts until
 * cleared. The single instance lives in the overworld's data storage under
 * "eryndorrp_offline_messages". addMessage and clearMessages mark it dirty so the game writes it
 * back through save. load rebuilds the map from the same "Messages" / "TargetId" / "MsgList"
 * layout that save writes.
 */
package fr.belretix.eryndorrpcore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class OfflineMessageData extends SavedData {

    /**
     * Keyed by target profile UUID; each list keeps messages in the order they were added.
     */
    private final Map<UUID, List<OfflineMessage>> offlineMessages = new HashMap<>();

    public static class OfflineMessage {
        public UUID senderProfileId;
        public String senderName;
        public String text;

        public OfflineMessage(UUID senderProfileId, String senderName, String text) {
            this.senderProfileId = senderProfileId;
            this.senderName = senderName;
            this.text = text;
        }

        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("SenderProfileId", senderProfileId);
            tag.putString("SenderName", senderName);
            tag.putString("Text", text);
            return tag;
        }

        public static OfflineMessage fromNbt(CompoundTag tag) {
            return new OfflineMessage(
                    tag.getUUID("SenderProfileId"),
                    tag.getString("SenderName"),
                    tag.getString("Text")
            );
        }
    }

    /**
     * computeIfAbsent returns the cached instance, loads it from disk through load, or creates an
     * empty one. Every caller on the same server therefore shares one map.
     */
    public static OfflineMessageData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        return overworld.getDataStorage().computeIfAbsent(
                new Factory<>(OfflineMessageData::new, OfflineMessageData::load, null),
                "eryndorrp_offline_messages");
    }

    public static OfflineMessageData load(CompoundTag tag, HolderLookup.Provider registries) {
        OfflineMessageData data = new OfflineMessageData();
        // Saved data without a "Messages" entry loads as an empty queue.
        if (tag.contains("Messages")) {
            ListTag list = tag.getList("Messages", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                // When two entries share a TargetId, the later one replaces the earlier one in the
                // map.
                UUID targetProfileId = entry.getUUID("TargetId");
                ListTag msgList = entry.getList("MsgList", 10);
                List<OfflineMessage> msgs = new ArrayList<>();
                for (int j = 0; j < msgList.size(); j++) {
                    msgs.add(OfflineMessage.fromNbt(msgList.getCompound(j)));
                }
                data.offlineMessages.put(targetProfileId, msgs);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes one compound per target holding its UUID and its messages in list order, which is
        // the layout load reads back.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, List<OfflineMessage>> entry : offlineMessages.entrySet()) {
            CompoundTag mapEntry = new CompoundTag();
            mapEntry.putUUID("TargetId", entry.getKey());
            
            ListTag msgs = new ListTag();
            for (OfflineMessage msg : entry.getValue()) {
                msgs.add(msg.toNbt());
            }
            mapEntry.put("MsgList", msgs);
            list.add(mapEntry);
        }
        tag.put("Messages", list);
        return tag;
    }

    /**
     * Creates the target's list on first use and appends to it; setDirty is needed or the change
     * would not be written at the next save.
     */
    public void addMessage(UUID targetProfileId, UUID senderProfileId, String senderName, String text) {
        offlineMessages.computeIfAbsent(targetProfileId, k -> new ArrayList<>())
                .add(new OfflineMessage(senderProfileId, senderName, text));
        this.setDirty();
    }

    /**
     * Returns the stored list itself when present; otherwise it returns a new empty list that is
     * not kept in the map.
     */
    public List<OfflineMessage> getMessages(UUID targetProfileId) {
        return offlineMessages.getOrDefault(targetProfileId, new ArrayList<>());
    }

    /**
     * Drops the whole queue for that target; an unknown UUID changes nothing but still marks the
     * data dirty.
     */
    public void clearMessages(UUID targetProfileId) {
        offlineMessages.remove(targetProfileId);
        this.setDirty();
    }
}
