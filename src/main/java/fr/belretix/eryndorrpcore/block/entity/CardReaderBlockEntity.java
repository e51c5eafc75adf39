/*
 * Holds a card reader's state: up to 20 registered cards, each with an access level from 0 to 2,
 * and a rolling log of the last 50 entries. It also holds an auto-close countdown for one door and
 * a temporary add-card mode countdown. Callers register cards and start the timers, and the static
 * tick runs only on the server. Each tick counts both timers down; when the close timer reaches
 * zero it shuts the door and the matching half of a double door. Cards, logs and both timers go to
 * NBT, so a pending countdown resumes after a reload, and the older single-card tag is still read.
 */
package fr.belretix.eryndorrpcore.block.entity;

import fr.belretix.eryndorrpcore.init.EryndorrpCoreModBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CardReaderBlockEntity extends BlockEntity {

    // ── Card record ────────────────────────────────────────────────────────────
    /** Niveau d'accès : de 0 à 2 */
    public record RegisteredCard(UUID uuid, String rpName, int level) {}
    /**
     * addCard silently ignores new cards once the list holds this many.
     */
    private static final int MAX_CARDS = 20;
    /**
     * addLogEntry drops the oldest entries beyond this count.
     */
    private static final int MAX_LOGS = 50;

    /**
     * List order matters: setCardLevel and removeCard address cards by their index here, and the
     * getter hands out this same list.
     */
    private final List<RegisteredCard> registeredCards = new ArrayList<>();
    private final List<String> entryLogs = new ArrayList<>();

    // ── Auto-close timer ───────────────────────────────────────────────────────
    private int closeDoorTimer = -1;
    /**
     * Null when no close is pending; set together with closeDoorTimer.
     */
    private BlockPos doorToClose = null;

    // ── Add-card mode ──────────────────────────────────────────────────────────
    private int addModeTimer = -1;
    public static final int ADD_MODE_DURATION = 200; // 10 secondes à 20 tps

    public CardReaderBlockEntity(BlockPos pos, BlockState state) {
        super(EryndorrpCoreModBlockEntities.CARD_READER.get(), pos, state);
    }

    // ── Cards API ──────────────────────────────────────────────────────────────

    public List<RegisteredCard> getRegisteredCards() { return registeredCards; }

    public boolean hasAnyCard() { return !registeredCards.isEmpty(); }

    /**
     * Linear search by UUID only; the name and the level play no part.
     */
    public boolean isAuthorized(UUID uuid) {
        for (RegisteredCard c : registeredCards) if (c.uuid().equals(uuid)) return true;
        return false;
    }

    /** Ajoute une carte avec un niveau d'accès (0, 1 ou 2). */
    public void addCard(UUID uuid, String rpName, int level) {
        // A full list is a no-op, and so is an already registered UUID; the level is clamped, so 5
        // becomes 2 and -3 becomes 0.
        if (registeredCards.size() >= MAX_CARDS) return;
        if (!isAuthorized(uuid)) {
            registeredCards.add(new RegisteredCard(uuid, rpName, Math.max(0, Math.min(2, level))));
            setChanged();
        }
    }

    /** Récupère le niveau d'accès d'une carte (-1 si absente). */
    public int getCardLevel(UUID uuid) {
        // Returning -1 keeps an unregistered card distinct from a level 0 card.
        for (RegisteredCard c : registeredCards) if (c.uuid().equals(uuid)) return c.level();
        return -1;
    }

    /** Change le niveau d'accès d'une carte à l'index donné. */
    public boolean setCardLevel(int index, int newLevel) {
        // Records are immutable, so the card is replaced at the same index with a clamped level;
        // an out-of-range index returns false and changes nothing.
        if (index >= 0 && index < registeredCards.size()) {
            RegisteredCard old = registeredCards.get(index);
            registeredCards.set(index, new RegisteredCard(old.uuid(), old.rpName(), Math.max(0, Math.min(2, newLevel))));
            setChanged();
            return true;
        }
        return false;
    }

    public boolean removeCard(int index) {
        if (index >= 0 && index < registeredCards.size()) {
            // Removing shifts every later card down one index, so indices held by callers go
            // stale.
            registeredCards.remove(index);
            setChanged();
            return true;
        }
        return false;
    }

    /**
     * Registers the UUID under a fixed name at level 2, with the same no-op rules as addCard.
     */
    @Deprecated
    public void setRegisteredCardUuid(UUID uuid) { addCard(uuid, "Carte #1", 2); }

    // ── Logs ───────────────────────────────────────────────────────────────────

    public List<String> getEntryLogs() { return entryLogs; }

    /**
     * With 50 entries held, adding a 51st removes the oldest, at index 0.
     */
    public void addLogEntry(String log) {
        entryLogs.add(log);
        while (entryLogs.size() > MAX_LOGS) entryLogs.remove(0);
        setChanged();
    }

    // ── Timers ─────────────────────────────────────────────────────────────────

    public void startAutoCloseTimer(BlockPos doorPos, int ticks) {
        // A new call replaces any pending door and countdown; ticks of 0 or less never fire,
        // because tick only counts down positive values.
        this.doorToClose = doorPos;
        this.closeDoorTimer = ticks;
        setChanged();
    }

    /**
     * Each call restarts the window at its full 200 ticks.
     */
    public void startAddMode() { this.addModeTimer = ADD_MODE_DURATION; setChanged(); }

    /**
     * Both -1 and 0 read as off.
     */
    public boolean isInAddMode() { return addModeTimer > 0; }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T entity) {
        // Timers only run on the server; the client copy never counts down.
        if (level.isClientSide) return;
        if (entity instanceof CardReaderBlockEntity reader) {

            // Counts down once per tick; on reaching 0 it is set to -1, so a finished window looks
            // the same as one never started.
            if (reader.addModeTimer > 0) {
                reader.addModeTimer--;
                if (reader.addModeTimer == 0) reader.addModeTimer = -1;
                reader.setChanged();
            }

            // Same countdown scheme: a start value of 60 closes the door on the 60th server tick
            // after the start.
            if (reader.closeDoorTimer > 0) {
                reader.closeDoorTimer--;
                reader.setChanged();
                if (reader.closeDoorTimer == 0) {
                    reader.closeDoorTimer = -1;
                    if (reader.doorToClose != null) {
                        BlockState doorState = level.getBlockState(reader.doorToClose);
                        // If the stored position no longer holds a door, nothing is closed, but
                        // the target is still cleared below.
                        if (doorState.getBlock() instanceof DoorBlock doorBlock) {
                            // Only an open door is acted on, so a door the player already shut
                            // gets no second close and no sound.
                            if (doorState.getValue(DoorBlock.OPEN)) {
                                doorBlock.setOpen(null, level, doorState, reader.doorToClose, false);

                                // Double-door case: only a left-hinged target searches its two
                                // sides for a partner of the same block, with a right hinge and
                                // the same facing. The first such partner is closed too. A
                                // right-hinged target never looks for its partner.
                                if (doorState.hasProperty(net.minecraft.world.level.block.DoorBlock.HINGE) && doorState.getValue(net.minecraft.world.level.block.DoorBlock.HINGE) == net.minecraft.world.level.block.state.properties.DoorHingeSide.LEFT) {
                                    Direction facing = doorState.getValue(net.minecraft.world.level.block.DoorBlock.FACING);
                                    for (Direction lateral : new Direction[]{facing.getClockWise(), facing.getCounterClockWise()}) {
                                        BlockPos partnerPos = reader.doorToClose.relative(lateral);
                                        BlockState partnerState = level.getBlockState(partnerPos);
                                        if (partnerState.getBlock() == doorState.getBlock() 
                                                && partnerState.hasProperty(net.minecraft.world.level.block.DoorBlock.HINGE)
                                                && partnerState.getValue(net.minecraft.world.level.block.DoorBlock.HINGE) == net.minecraft.world.level.block.state.properties.DoorHingeSide.RIGHT
                                                && partnerState.getValue(net.minecraft.world.level.block.DoorBlock.FACING) == facing) {
                                            doorBlock.setOpen(null, level, partnerState, partnerPos, false);
                                            break;
                                        }
                                    }
                                }

                                // The sound plays once, at the target door, and only when it was
                                // open.
                                level.playSound(null, reader.doorToClose,
                                    net.minecraft.sounds.SoundEvents.IRON_DOOR_CLOSE,
                                    net.minecraft.sounds.SoundSource.BLOCKS, 1.0f, 1.0f);
                            }
                        }
                        // Cleared whether or not a door was found, so a stale position is not
                        // kept.
                        reader.doorToClose = null;
                    }
                    reader.setChanged();
                }
            }
        }
    }

    // ── NBT ────────────────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        // Each card is written as a compound with UUID, RpName and Level, in list order.
        ListTag cardList = new ListTag();
        for (RegisteredCard card : registeredCards) {
            CompoundTag ct = new CompoundTag();
            ct.putUUID("UUID",    card.uuid());
            ct.putString("RpName", card.rpName());
            ct.putInt("Level",   card.level());
            cardList.add(ct);
        }
        tag.put("RegisteredCards", cardList);

        ListTag logsList = new ListTag();
        for (String log : entryLogs) logsList.add(StringTag.valueOf(log));
        tag.put("EntryLogs", logsList);

        tag.putInt("CloseDoorTimer", closeDoorTimer);
        // Left out when there is no target; loading reads its absence as null.
        if (doorToClose != null) tag.putLong("DoorToClose", doorToClose.asLong());
        tag.putInt("AddModeTimer", addModeTimer);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // Cards
        registeredCards.clear();
        // Tag type 9 is a list and 10 a compound; a save without the list falls back to the older
        // single-card key.
        if (tag.contains("RegisteredCards", 9)) {
            ListTag cardList = tag.getList("RegisteredCards", 10);
            for (int i = 0; i < cardList.size(); i++) {
                CompoundTag ct = cardList.getCompound(i);
                // Entries without a UUID are skipped, not loaded with empty data.
                if (ct.hasUUID("UUID")) {
                    UUID uuid = ct.getUUID("UUID");
                    String name = ct.getString("RpName");
                    int level = ct.contains("Level") ? ct.getInt("Level") : 2; // niveau 2 par défaut si absent
                    registeredCards.add(new RegisteredCard(uuid, name, level));
                }
            }
        } else if (tag.hasUUID("RegisteredCardUuid")) {
            // Ancien format à carte unique
            registeredCards.add(new RegisteredCard(tag.getUUID("RegisteredCardUuid"), "Carte #1", 2));
        }

        // Logs
        entryLogs.clear();
        if (tag.contains("EntryLogs", 9)) {
            // Tag type 8 reads the entries as strings.
            ListTag logsList = tag.getList("EntryLogs", 8);
            for (int i = 0; i < logsList.size(); i++) entryLogs.add(logsList.getString(i));
        }

        // Missing timer keys load as -1 and null, which leaves both timers inactive.
        closeDoorTimer = tag.contains("CloseDoorTimer") ? tag.getInt("CloseDoorTimer") : -1;
        doorToClose    = tag.contains("DoorToClose") ? BlockPos.of(tag.getLong("DoorToClose")) : null;
        addModeTimer   = tag.contains("AddModeTimer") ? tag.getInt("AddModeTimer") : -1;
    }
}
