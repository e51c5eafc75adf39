// Stand-in for TreeChop's TreeData: the log blocks found for one tree.
package ht.treechop.api;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;

public class TreeData {
    private final Set<BlockPos> logs;

    public TreeData(Set<BlockPos> logs) {
        this.logs = logs == null ? Set.of() : Collections.unmodifiableSet(logs);
    }

    public Set<BlockPos> getLogBlocksOrEmpty() {
        return logs;
    }

    public Optional<Set<BlockPos>> getLogBlocks() {
        return logs.isEmpty() ? Optional.empty() : Optional.of(logs);
    }

    public boolean isAProperTree() {
        return !logs.isEmpty();
    }
}
