/*
 * Holds one forge recipe as mutable data: an output item id and count, a list of ingredient id and
 * count pairs, a mini-game type, a target temperature, a category, the forge type it runs on, an
 * optional JSON component patch for the output, and a charged-only flag. Some getters fill
 * defaults on read (temperature from the mini-game type, "General" for a missing category) instead
 * of storing them. getOutputStack turns the id and JSON into a real ItemStack, while the static
 * getAdjustedCost and isAvailableOn answer how many materials a craft takes and which forge may
 * run it.
 */
package fr.belretix.eryndorrpressources.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class ForgeRecipe {

    private int id;
    private String outputItem; // Registry name of the output item
    private int outputCount;
    private List<ForgeIngredient> inputs;
    /**
     * Also chooses the default temperature when targetTemperature is not positive: 0 gives 900, 1
     * gives 800, 2 gives 950, and anything else 900.
     */
    private int miniGameType;
    private int targetTemperature;
    private String category;
    private int forgeType; // 0 = Both, 1 = Traditional, 2 = Electrical
    /**
     * JSON text of a data component patch applied to the output; null or blank means the plain
     * item.
     */
    private String outputNbt;
    private boolean chargedOnly;

    /**
     * Leaves every field at its Java default: inputs and outputNbt null, counts 0, and category
     * null, which getCategory reports as "General".
     */
    public ForgeRecipe() {
    }

    /**
     * The shorter constructors all chain to the full one, defaulting temperature to 0 so the
     * getter derives it, category to "General", forgeType to 1, outputNbt to null and chargedOnly
     * to false.
     */
    public ForgeRecipe(int id, String outputItem, int outputCount, List<ForgeIngredient> inputs, int miniGameType) {
        this(id, outputItem, outputCount, inputs, miniGameType, 0, "General", 1);
    }

    public ForgeRecipe(int id, String outputItem, int outputCount, List<ForgeIngredient> inputs, int miniGameType, int targetTemperature) {
        this(id, outputItem, outputCount, inputs, miniGameType, targetTemperature, "General", 1);
    }

    public ForgeRecipe(int id, String outputItem, int outputCount, List<ForgeIngredient> inputs, int miniGameType, int targetTemperature, String category) {
        this(id, outputItem, outputCount, inputs, miniGameType, targetTemperature, category, 1);
    }

    public ForgeRecipe(int id, String outputItem, int outputCount, List<ForgeIngredient> inputs, int miniGameType, int targetTemperature, String category, int forgeType) {
        this(id, outputItem, outputCount, inputs, miniGameType, targetTemperature, category, forgeType, null, false);
    }

    public ForgeRecipe(int id, String outputItem, int outputCount, List<ForgeIngredient> inputs, int miniGameType, int targetTemperature, String category, int forgeType, String outputNbt) {
        this(id, outputItem, outputCount, inputs, miniGameType, targetTemperature, category, forgeType, outputNbt, false);
    }

    public ForgeRecipe(int id, String outputItem, int outputCount, List<ForgeIngredient> inputs, int miniGameType, int targetTemperature, String category, int forgeType, String outputNbt, boolean chargedOnly) {
        this.id = id;
        this.outputItem = outputItem;
        this.outputCount = outputCount;
        this.inputs = inputs;
        this.miniGameType = miniGameType;
        this.targetTemperature = targetTemperature;
        this.category = category;
        this.forgeType = forgeType;
        this.outputNbt = outputNbt;
        this.chargedOnly = chargedOnly;
    }

    public int getTargetTemperature() {
        // A stored value of 0 or below counts as unset; for example, miniGameType 1 with
        // temperature -5 returns 800.
        if (targetTemperature <= 0) {
            // Default based on mini-game type if not specified
            return switch (miniGameType) {
                case 0 -> 900;
                case 1 -> 800;
                case 2 -> 950;
                default -> 900;
            };
        }
        return targetTemperature;
    }

    public void setTargetTemperature(int targetTemperature) {
        this.targetTemperature = targetTemperature;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOutputItem() {
        return outputItem;
    }

    public void setOutputItem(String outputItem) {
        this.outputItem = outputItem;
    }

    public int getOutputCount() {
        return outputCount;
    }

    public void setOutputCount(int outputCount) {
        this.outputCount = outputCount;
    }

    public List<ForgeIngredient> getInputs() {
        return inputs;
    }

    public void setInputs(List<ForgeIngredient> inputs) {
        this.inputs = inputs;
    }

    public int getMiniGameType() {
        return miniGameType;
    }

    public void setMiniGameType(int miniGameType) {
        this.miniGameType = miniGameType;
    }

    public String getCategory() {
        // The stored field stays as is; only the returned value is replaced, so setting "" still
        // reads back as "General".
        return (category != null && !category.isEmpty()) ? category : "General";
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getForgeType() {
        return forgeType;
    }

    public void setForgeType(int forgeType) {
        this.forgeType = forgeType;
    }

    public String getOutputNbt() {
        return outputNbt;
    }

    public void setOutputNbt(String outputNbt) {
        this.outputNbt = outputNbt;
    }

    public boolean isChargedOnly() {
        return chargedOnly;
    }

    public void setChargedOnly(boolean chargedOnly) {
        this.chargedOnly = chargedOnly;
    }

    /**
     * Costs never drop below 1. Uncharged, a base of 0 becomes 1. Charged, the base is scaled by
     * 0.65 and rounded, so 4 gives 2.6, rounded to 3, 3 gives 1.95, rounded to 2, and 1 gives
     * 0.65, raised to 1.
     */
    public static int getAdjustedCost(int baseCount, boolean isCharged) {
        if (!isCharged) {
            return Math.max(1, baseCount);
        }
        // Charged mode uses only 65% of the materials
        return Math.max(1, Math.round(baseCount * 0.65f));
    }

    /**
     * Builds count items of outputItem and, when outputNbt is present, applies the parsed
     * components; on any exception it returns the bare item instead.
     */
    public ItemStack getOutputStack(int count) {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(outputItem));
            // An id absent from the item registry resolves to air, and air yields an empty stack
            // instead of a stack of air.
            if (item == Items.AIR) return ItemStack.EMPTY;
            ItemStack stack = new ItemStack(item, count);
            if (outputNbt != null && !outputNbt.isBlank()) {
                JsonElement json = JsonParser.parseString(outputNbt);
                // Components that refer to registry entries are read with the server's registries,
                // as the editor writes them; without a server (a client of a remote server) they
                // may fail to parse and are then skipped silently.
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                // With no running server, an empty registry access is used.
                RegistryOps<JsonElement> ops = (server != null ? server.registryAccess() : RegistryAccess.EMPTY).createSerializationContext(JsonOps.INSTANCE);
                // A patch that fails to decode gives an empty result, so the stack is returned
                // without components rather than throwing.
                DataComponentPatch.CODEC.parse(ops, json).result().ifPresent(stack::applyComponents);
            }
            return stack;
        } catch (Exception e) {
            // The fallback drops the components and rebuilds the plain stack from the id alone.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(outputItem));
            return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item, count);
        }
    }

    /**
     * forgeType 0 allows both forges, 2 only electrical and 1 only traditional; any other value
     * makes the recipe unavailable on both, e.g. 3 returns false whatever electrical is.
     */
    public boolean isAvailableOn(boolean electrical) {
        if (forgeType == 0) return true; // Both
        return electrical ? (forgeType == 2) : (forgeType == 1);
    }

    /**
     * One required input: an item registry id and how many of it; the no-arg constructor leaves
     * the id null and the count 0.
     */
    public static class ForgeIngredient {
        private String itemId; // e.g., "minecraft:charcoal"
        private int count;

        public ForgeIngredient() {
        }

        public ForgeIngredient(String itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }

        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
