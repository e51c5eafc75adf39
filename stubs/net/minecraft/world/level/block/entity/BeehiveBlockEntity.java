// Stand-in for Minecraft's BeehiveBlockEntity: the bees stored in a hive, kept as saved entity data; the stand-in
// never lets them fly out (plain in-memory version for running the mod without the game).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The result of BeeData.tick is dropped, so each server tick only raises every stored bee's count.
 * The game sends a bee out once its count passes its minimum. No flower position is saved or
 * loaded, unlike the game's hive.
 */
public class BeehiveBlockEntity extends BlockEntity {
    public static final int MAX_OCCUPANTS = 3;

    // Field and class names are read by reflection by the mod: keep "stored", "BeeData", "ticksInHive", "toOccupant".
    private final List<BeeData> stored = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BEEHIVE, pos, state);
    }

    public boolean isEmpty() {
        return stored.isEmpty();
    }

    public boolean isFull() {
        return stored.size() >= MAX_OCCUPANTS;
    }

    public int getOccupantCount() {
        return stored.size();
    }

    public void storeBee(Occupant occupant) {
        this.stored.add(new BeeData(occupant));
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BeehiveBlockEntity hive) {
        for (BeeData bee : hive.stored) {
            bee.tick();
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.stored.clear();
        ListTag bees = tag.getList("bees", Tag.TAG_COMPOUND);
        for (int i = 0; i < bees.size(); i++) {
            CompoundTag bee = bees.getCompound(i);
            this.stored.add(new BeeData(new Occupant(CustomData.of(bee.getCompound("entity_data")),
                    bee.getInt("ticks_in_hive"), bee.getInt("min_ticks_in_hive"))));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag bees = new ListTag();
        for (BeeData data : this.stored) {
            Occupant occupant = data.toOccupant();
            CompoundTag bee = new CompoundTag();
            bee.put("entity_data", occupant.entityData().copyTag());
            bee.putInt("ticks_in_hive", occupant.ticksInHive());
            bee.putInt("min_ticks_in_hive", occupant.minTicksInHive());
            bees.add(bee);
        }
        tag.put("bees", bees);
    }

    public record Occupant(CustomData entityData, int ticksInHive, int minTicksInHive) {
    }

    static class BeeData {
        private final Occupant occupant;
        private int ticksInHive;

        BeeData(Occupant occupant) {
            this.occupant = occupant;
            this.ticksInHive = occupant.ticksInHive();
        }

        public boolean tick() {
            return this.ticksInHive++ > this.occupant.minTicksInHive();
        }

        public Occupant toOccupant() {
            return new Occupant(this.occupant.entityData(), this.ticksInHive, this.occupant.minTicksInHive());
        }
    }
}
