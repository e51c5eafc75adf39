/*
 * Holds block locks and door names in memory and mirrors them into two JSON files in an
 * eryndorrp_core folder of the world directory. Locks are keyed by dimension id, then by an
 * "x,y,z" string, and map to a lock id. Names are keyed by lock id, so every block and key with
 * that id shares one name. Each lock, unlock or rename rewrites both files, and loadLocks replaces
 * the in-memory state at server start. Pending door names are held only in memory, keyed by
 * dimension and position, until they are consumed.
 */
package fr.belretix.eryndorrpcore.system;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.LevelResource;

public class LockManager {
    /**
     * Outer key is a dimension id such as minecraft:overworld, inner key is "x,y,z", and the value
     * is the lock id.
     */
    private static final Map<String, Map<String, String>> locks = new ConcurrentHashMap<>();
    /**
     * Lock id to door name; an id without an entry reads as Porte.
     */
    private static final Map<String, String> lockNames = new ConcurrentHashMap<>();
    // Noms de porte en attente, indexés par dimension et position.
    private static final Map<String, String> pendingDoorNames = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    /**
     * Each load starts from empty maps, so nothing carries over from a world opened before in the
     * same game; a missing or unreadable file gives no locks or names.
     */
    public static void loadLocks(net.minecraft.server.MinecraftServer server) {
        locks.clear();
        lockNames.clear();
        pendingDoorNames.clear();
        java.nio.file.Path filePath = getFilePath(server, "locks.json");
        if (java.nio.file.Files.exists(filePath)) {
            try {
                String json = java.nio.file.Files.readString(filePath, StandardCharsets.UTF_8);
                Type type = new TypeToken<Map<String, Map<String, String>>>() {}.getType();
                // Gson yields null for an empty file, which leaves the map empty.
                Map<String, Map<String, String>> loaded = GSON.fromJson(json, type);
                if (loaded != null) {
                    locks.putAll(loaded);
                }
            } catch (Exception e) {
                // A read or parse failure leaves this map empty and does not stop the names file
                // from loading.
                e.printStackTrace();
            }
        }
        
        java.nio.file.Path namesPath = getFilePath(server, "lock_names.json");
        if (java.nio.file.Files.exists(namesPath)) {
            try {
                String json = java.nio.file.Files.readString(namesPath, StandardCharsets.UTF_8);
                Type type = new TypeToken<Map<String, String>>() {}.getType();
                Map<String, String> loadedNames = GSON.fromJson(json, type);
                if (loadedNames != null) {
                    lockNames.putAll(loadedNames);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes both files in full from the current maps; if one write fails it is printed and the
     * other is still attempted. A null server writes nothing.
     */
    public static void saveLocks(net.minecraft.server.MinecraftServer server) {
        if (server == null) return;
        java.nio.file.Path filePath = getFilePath(server, "locks.json");
        try {
            // Creates the eryndorrp_core folder on the first save.
            java.nio.file.Files.createDirectories(filePath.getParent());
            String json = GSON.toJson(locks);
            java.nio.file.Files.writeString(filePath, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        java.nio.file.Path namesPath = getFilePath(server, "lock_names.json");
        try {
            java.nio.file.Files.createDirectories(namesPath.getParent());
            String jsonNames = GSON.toJson(lockNames);
            java.nio.file.Files.writeString(namesPath, jsonNames, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static java.nio.file.Path getFilePath(net.minecraft.server.MinecraftServer server, String filename) {
        // For example, <world root>/eryndorrp_core/locks.json.
        return server.getWorldPath(LevelResource.ROOT).resolve("eryndorrp_core").resolve(filename);
    }

    /**
     * Maps any part of a lockable block to the one position its lock is stored under. For a door
     * this is the lower half of the left-hinged leaf, for a double chest the non-RIGHT half, and
     * any other block stays as given. For example, the upper half at (10,65,4) of a right-hinged
     * leaf whose same-facing left-hinged partner is at (11,64,4) gives (11,64,4).
     */
    public static BlockPos getCanonicalPos(net.minecraft.world.level.Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock) {
            BlockPos lowerPos = pos;
            // An upper half steps down, and its lower half's state is used for the hinge check.
            if (state.getValue(DoorBlock.HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.UPPER) {
                lowerPos = pos.below();
                state = level.getBlockState(lowerPos);
            }
            
            // Vérifie s'il s'agit d'une porte à deux battants
            if (state.hasProperty(DoorBlock.HINGE) && state.getValue(DoorBlock.HINGE) == net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT) {
                // A right-hinged leaf defers to a left-hinged door of the same block and facing on
                // either side of it; a right-hinged leaf with no such partner stays its own
                // canonical position.
                net.minecraft.core.Direction facing = state.getValue(DoorBlock.FACING);
                // Vérifie à gauche et à droite
                for (net.minecraft.core.Direction lateral : new net.minecraft.core.Direction[]{facing.getClockWise(), facing.getCounterClockWise()}) {
                    BlockPos partnerPos = lowerPos.relative(lateral);
                    BlockState partnerState = level.getBlockState(partnerPos);
                    if (partnerState.getBlock() == state.getBlock() && partnerState.hasProperty(DoorBlock.HINGE) && partnerState.getValue(DoorBlock.HINGE) == net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT) {
                        if (partnerState.getValue(DoorBlock.FACING) == facing) {
                            return partnerPos;
                        }
                    }
                }
            }
            return lowerPos;
        } else if (state.getBlock() instanceof ChestBlock) {
            ChestType chestType = state.getValue(ChestBlock.TYPE);
            // Only the RIGHT half moves to its connected half; SINGLE and LEFT chests are already
            // canonical.
            if (chestType == ChestType.RIGHT) {
                return pos.relative(ChestBlock.getConnectedDirection(state));
            }
        }
        
        return pos;
    }

    /**
     * True only when the dimension has an entry that holds the exact position string; for example,
     * (-3,70,12) is looked up as "-3,70,12".
     */
    public static boolean isLocked(net.minecraft.world.level.Level level, BlockPos pos) {
        String dim = level.dimension().location().toString();
        String posStr = pos.getX() + "," + pos.getY() + "," + pos.getZ();
        return locks.containsKey(dim) && locks.get(dim).containsKey(posStr);
    }

    public static String getLockId(net.minecraft.world.level.Level level, BlockPos pos) {
        String dim = level.dimension().location().toString();
        String posStr = pos.getX() + "," + pos.getY() + "," + pos.getZ();
        // Null when the dimension or the position has no lock.
        return locks.containsKey(dim) ? locks.get(dim).get(posStr) : null;
    }

    /**
     * Replaces any lock id already at this position and saves at once; it is stored at the exact
     * position given.
     */
    public static void lockBlock(net.minecraft.world.level.Level level, BlockPos pos, String lockId) {
        String dim = level.dimension().location().toString();
        String posStr = pos.getX() + "," + pos.getY() + "," + pos.getZ();
        locks.computeIfAbsent(dim, k -> new ConcurrentHashMap<>()).put(posStr, lockId);
        if (level.getServer() != null) {
            saveLocks(level.getServer());
        }
    }

    public static void unlockBlock(net.minecraft.world.level.Level level, BlockPos pos) {
        String dim = level.dimension().location().toString();
        String posStr = pos.getX() + "," + pos.getY() + "," + pos.getZ();
        // The now-empty inner map is kept; nothing is saved when the dimension never had locks.
        if (locks.containsKey(dim)) {
            locks.get(dim).remove(posStr);
            if (level.getServer() != null) {
                saveLocks(level.getServer());
            }
        }
    }

    /**
     * A null or blank name deletes the entry, so the id falls back to Porte; a name is stored as
     * given, without trimming.
     */
    public static void setDoorName(String lockId, String name, net.minecraft.server.MinecraftServer server) {
        if (name != null && !name.isBlank()) {
            lockNames.put(lockId, name);
        } else {
            lockNames.remove(lockId);
        }
        if (server != null) {
            saveLocks(server);
        }
    }

    public static String getDoorName(String lockId) {
        // The event handler treats Porte as no name and shows no open or close message for it.
        return lockNames.getOrDefault(lockId, "Porte");
    }

    /**
     * Names are trimmed before they are stored, and a blank name clears the entry; these names are
     * never written to disk.
     */
    public static void setPendingDoorName(net.minecraft.world.level.Level level, BlockPos pos, String name) {
        String key = buildPosKey(level, pos);
        if (name != null && !name.isBlank()) {
            pendingDoorNames.put(key, name.trim());
        } else {
            pendingDoorNames.remove(key);
        }
    }

    public static String consumePendingDoorName(net.minecraft.world.level.Level level, BlockPos pos) {
        String key = buildPosKey(level, pos);
        // Removing returns the name and clears it, so each pending name can be taken once; null
        // when none was set.
        return pendingDoorNames.remove(key);
    }

    public static String formatKeyDisplayName(String doorName) {
        // For example, null or "  " gives "Clef | Porte", and " Cellar " gives "Clef | Cellar".
        String normalized = (doorName == null || doorName.isBlank()) ? "Porte" : doorName.trim();
        return "Clef | " + normalized;
    }

    private static String buildPosKey(net.minecraft.world.level.Level level, BlockPos pos) {
        // The dimension and position form one key here, for example "minecraft:overworld|10,64,4".
        return level.dimension().location() + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }
}
