// Stand-in for the Eryndor Core UI library's CustomSlotDefinition (and its builder): what one custom
// inventory slot accepts and how many.
package fr.sunl1nx.eryndorrp.coreui.api.inventory;

import java.util.function.BiPredicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CustomSlotDefinition {
    private final int index;
    private final ResourceLocation id;
    private final Component displayName;
    private final Component description;
    private final BiPredicate<Player, ItemStack> filter;
    private final int maxStackSize;
    private final DropRule dropRule;

    private CustomSlotDefinition(Builder b) {
        this.index = b.index;
        this.id = b.id;
        this.displayName = b.displayName;
        this.description = b.description;
        this.filter = b.filter;
        this.maxStackSize = b.maxStackSize;
        this.dropRule = b.dropRule;
    }

    public static Builder builder(int index) {
        return new Builder(index);
    }

    public int getIndex() { return index; }
    public ResourceLocation getId() { return id; }
    public Component getDisplayName() { return displayName; }
    public Component getDescription() { return description; }
    public BiPredicate<Player, ItemStack> getFilter() { return filter; }
    public int getMaxStackSize() { return maxStackSize; }
    public DropRule getDropRule() { return dropRule; }

    /** Whether the filter takes the stack (no filter takes anything). */
    public boolean accepts(Player player, ItemStack stack) {
        return filter == null || filter.test(player, stack);
    }

    public static final class Builder {
        private final int index;
        private ResourceLocation id;
        private Component displayName = Component.empty();
        private Component description = Component.empty();
        private BiPredicate<Player, ItemStack> filter;
        private int maxStackSize = 64;
        private DropRule dropRule = DropRule.DEFAULT;

        private Builder(int index) {
            this.index = index;
        }

        public Builder id(ResourceLocation id) { this.id = id; return this; }
        public Builder displayName(Component displayName) { this.displayName = displayName; return this; }
        public Builder description(Component description) { this.description = description; return this; }
        public Builder filter(BiPredicate<Player, ItemStack> filter) { this.filter = filter; return this; }
        public Builder maxStackSize(int maxStackSize) { this.maxStackSize = maxStackSize; return this; }
        public Builder dropRule(DropRule dropRule) { this.dropRule = dropRule; return this; }

        public CustomSlotDefinition build() {
            return new CustomSlotDefinition(this);
        }
    }
}
