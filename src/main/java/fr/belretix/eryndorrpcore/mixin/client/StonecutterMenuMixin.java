/*
 * Adds conversions within a wood family to the stonecutter. For a log or plank input, the registry
 * path is cut down to a family name, and candidate ids in the same namespace are built from it.
 * Each candidate that exists, is wood-like and is not yet offered becomes a generated recipe added
 * to the menu's list. Generated ids sit under eryndorrp_core:dynamic_stonecutter/, which the
 * second injection uses to clear the recipe-used record.
 */
package fr.belretix.eryndorrpcore.mixin.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StonecutterMenu.class)
public abstract class StonecutterMenuMixin {

    /**
     * Suffixes are checked in order and the first match wins, so longer ones come before shorter
     * ones they end with. For example, oak_wall_hanging_sign must lose _wall_hanging_sign, not
     * _sign, to leave oak.
     */
    private static final String[] FAMILY_SUFFIXES = {
            "_wall_hanging_sign",
            "_hanging_sign",
            "_wall_sign",
            "_pressure_plate",
            "_fence_gate",
            "_trapdoor",
            "_mosaic_stairs",
            "_mosaic_slab",
            "_stairs",
            "_planks",
            "_fence",
            "_slab",
            "_door",
            "_button",
            "_sign",
            "_mosaic",
            "_hyphae",
            "_stem",
            "_wood",
            "_log",
            "_block"
    };

    /**
     * Each suffix is joined to the family name with an underscore to form a candidate id. For
     * example, family oak gives oak_planks, oak_stairs and so on. Ids with no registered block are
     * dropped later.
     */
    private static final String[] TARGET_SUFFIXES = {
            "planks",
            "stairs",
            "slab",
            "fence",
            "fence_gate",
            "door",
            "trapdoor",
            "button",
            "pressure_plate",
            "sign",
            "hanging_sign",
            "mosaic",
            "mosaic_stairs",
            "mosaic_slab",
            "block"
    };

    /**
     * Generated recipes are appended to this same list, so the menu shows them next to the vanilla
     * recipes.
     */
    @Shadow private List<RecipeHolder<StonecutterRecipe>> recipes;
    @Shadow @Final private Level level;
    @Shadow @Final private ResultContainer resultContainer;

    @Inject(method = "setupRecipeList", at = @At("TAIL"))
    private void eryndorrp_core$injectWoodStonecutting(Container inputContainer, ItemStack inputStack, CallbackInfo ci) {
        // Only block items have a block registry path that can be matched against families.
        if (inputStack.isEmpty() || !(inputStack.getItem() instanceof BlockItem inputBlockItem)) {
            return;
        }

        Block inputBlock = inputBlockItem.getBlock();
        // Only blocks tagged as logs or planks are accepted as input. Stairs, slabs and similar
        // items get no extra conversions.
        if (!isValidStonecutterInput(inputBlock)) {
            return;
        }

        ResourceLocation inputId = BuiltInRegistries.BLOCK.getKey(inputBlock);
        if (inputId == null) {
            return;
        }

        // For example, stripped_spruce_log gives spruce. Paths with no known suffix return null
        // and add nothing.
        String family = extractFamilyName(inputId.getPath());
        if (family == null || family.isBlank()) {
            return;
        }

        String inputPath = inputId.getPath();
        // A planks input later skips every log-like target, so planks cannot be cut back into
        // logs, wood, stems or hyphae.
        boolean inputIsPlanks = inputPath.endsWith("_planks");

        // Each vanilla recipe is assembled with the real input to read its output item, so
        // generated recipes never duplicate one.
        Set<Item> existingOutputs = new HashSet<>();
        for (RecipeHolder<StonecutterRecipe> holder : this.recipes) {
            ItemStack result = holder.value().assemble(new SingleRecipeInput(inputStack), this.level.registryAccess());
            if (!result.isEmpty()) {
                existingOutputs.add(result.getItem());
            }
        }

        List<RecipeHolder<StonecutterRecipe>> additionalRecipes = new ArrayList<>();
        Set<ResourceLocation> seenTargetBlocks = new HashSet<>();

        for (ResourceLocation targetId : buildCandidateTargetIds(inputId.getNamespace(), family)) {
            // The add call returns false for an id already handled, and that id is skipped.
            if (!seenTargetBlocks.add(targetId)) {
                continue;
            }

            if (targetId.equals(inputId)) {
                continue;
            }

            // Candidate ids are only name guesses, so any id with no registered block is skipped.
            Block targetBlock = BuiltInRegistries.BLOCK.getOptional(targetId).orElse(null);
            if (targetBlock == null) {
                continue;
            }

            // A candidate passes either by a wooden block tag or by a word such as wood, log or
            // stem in its path.
            if (!isWoodLikeBlock(targetBlock)) {
                continue;
            }

            if (inputIsPlanks && isLogOrWoodLikePath(targetId.getPath())) {
                continue;
            }

            Item targetItem = targetBlock.asItem();
            // This skips the input item itself and anything already offered. That includes recipes
            // generated earlier in this loop, because each output is added to the set below.
            if (targetItem == null || targetItem == inputStack.getItem() || existingOutputs.contains(targetItem)) {
                continue;
            }

            // Any planks output gives 4 items and every other output gives 1. For example, oak_log
            // to oak_planks yields 4, and oak_log to oak_stairs yields 1.
            int outputCount = targetId.getPath().endsWith("_planks") ? 4 : 1;
            ItemStack outputStack = new ItemStack(targetItem, outputCount);
            StonecutterRecipe dynamicRecipe = new StonecutterRecipe(
                    "",
                    Ingredient.of(new ItemLike[]{inputStack.getItem()}),
                    outputStack
            );

            // For example, minecraft:oak_log to oak_stairs gets
            // eryndorrp_core:dynamic_stonecutter/minecraft/oak_log_to_oak_stairs. The prefix is
            // what isDynamicStonecutterRecipe matches.
            ResourceLocation recipeId = ResourceLocation.fromNamespaceAndPath(
                    "eryndorrp_core",
                    "dynamic_stonecutter/" + inputId.getNamespace() + "/" + inputId.getPath() + "_to_" + targetId.getPath()
            );

            additionalRecipes.add(new RecipeHolder<>(recipeId, dynamicRecipe));
            existingOutputs.add(targetItem);
        }

        if (!additionalRecipes.isEmpty()) {
            // Appending keeps the vanilla recipes at their existing indices.
            this.recipes.addAll(additionalRecipes);
        }
    }

    @Inject(method = "setupResultSlot", at = @At("TAIL"))
    private void eryndorrp_core$clearDynamicRecipeBookEntry(CallbackInfo ci) {
        int selectedRecipeIndex = ((StonecutterMenu) (Object) this).getSelectedRecipeIndex();

        // The bounds check also covers a negative index when nothing is selected.
        if (selectedRecipeIndex < 0 || selectedRecipeIndex >= this.recipes.size()) {
            return;
        }

        RecipeHolder<StonecutterRecipe> selectedRecipe = this.recipes.get(selectedRecipeIndex);

        // Generated recipes exist only in this menu's list, so the result container is set to
        // record no used recipe for them.
        if (isDynamicStonecutterRecipe(selectedRecipe)) {
            this.resultContainer.setRecipeUsed(null);
        }
    }

    /**
     * Drops a leading stripped_, then removes the first matching family suffix. For example,
     * stripped_birch_wood gives birch and dark_oak_planks gives dark_oak. Returns null when no
     * suffix matches or when nothing would be left before it.
     */
    private static String extractFamilyName(String path) {
        String normalized = path;
        if (path.startsWith("stripped_")) {
            normalized = path.substring("stripped_".length());
        }

        for (String suffix : FAMILY_SUFFIXES) {
            if (normalized.endsWith(suffix) && normalized.length() > suffix.length()) {
                return normalized.substring(0, normalized.length() - suffix.length());
            }
        }

        return null;
    }

    /**
     * Builds 20 ids in the input's namespace: one for each TARGET_SUFFIXES entry plus five
     * stripped_ forms. None is checked for existence here.
     */
    private static List<ResourceLocation> buildCandidateTargetIds(String namespace, String family) {
        List<ResourceLocation> ids = new ArrayList<>();

        for (String suffix : TARGET_SUFFIXES) {
            ids.add(ResourceLocation.fromNamespaceAndPath(namespace, family + "_" + suffix));
        }

        ids.add(ResourceLocation.fromNamespaceAndPath(namespace, "stripped_" + family + "_log"));
        ids.add(ResourceLocation.fromNamespaceAndPath(namespace, "stripped_" + family + "_wood"));
        ids.add(ResourceLocation.fromNamespaceAndPath(namespace, "stripped_" + family + "_stem"));
        ids.add(ResourceLocation.fromNamespaceAndPath(namespace, "stripped_" + family + "_hyphae"));
        ids.add(ResourceLocation.fromNamespaceAndPath(namespace, "stripped_" + family + "_block"));

        return ids;
    }

    /**
     * True for any path ending in _log, _block, _wood, _stem or _hyphae, stripped or not. For
     * example, oak_block counts and oak_planks does not.
     */
    private static boolean isLogOrWoodLikePath(String path) {
        return path.endsWith("_log")
                || path.endsWith("_block")
                || path.endsWith("_wood")
                || path.endsWith("_stem")
                || path.endsWith("_hyphae")
                || path.endsWith("stripped_log")
                || path.endsWith("stripped_wood")
                || path.endsWith("stripped_stem")
                || path.endsWith("stripped_hyphae")
                || (path.startsWith("stripped_") && (
                path.endsWith("_log")
                        || path.endsWith("_wood")
                        || path.endsWith("_stem")
                        || path.endsWith("_hyphae")
        ));
    }

    /**
     * Matches the namespace and path prefix that the recipe id builder in the setupRecipeList
     * injection uses.
     */
    private static boolean isDynamicStonecutterRecipe(RecipeHolder<StonecutterRecipe> recipeHolder) {
        ResourceLocation recipeId = recipeHolder.id();
        return "eryndorrp_core".equals(recipeId.getNamespace())
                && recipeId.getPath().startsWith("dynamic_stonecutter/");
    }

    /**
     * Tags are checked on the default block state.
     */
    private static boolean isValidStonecutterInput(Block block) {
        BlockState state = block.defaultBlockState();
        return state.is(BlockTags.LOGS) || state.is(BlockTags.PLANKS);
    }

    /**
     * Accepts common wooden block tags or a word match anywhere in the registry path. The word
     * test is broad: any path containing stem, log or bamboo passes.
     */
    private static boolean isWoodLikeBlock(Block block) {
        BlockState state = block.defaultBlockState();
        String path = BuiltInRegistries.BLOCK.getKey(block).getPath();

        return state.is(BlockTags.LOGS)
                || state.is(BlockTags.PLANKS)
                || state.is(BlockTags.WOODEN_STAIRS)
                || state.is(BlockTags.WOODEN_SLABS)
                || state.is(BlockTags.WOODEN_FENCES)
                || state.is(BlockTags.FENCE_GATES)
                || state.is(BlockTags.WOODEN_DOORS)
                || state.is(BlockTags.WOODEN_TRAPDOORS)
                || state.is(BlockTags.WOODEN_BUTTONS)
                || state.is(BlockTags.WOODEN_PRESSURE_PLATES)
                || state.is(BlockTags.SIGNS)
                || state.is(BlockTags.ALL_HANGING_SIGNS)
                || state.is(BlockTags.BAMBOO_BLOCKS)
                || path.contains("wood")
                || path.contains("log")
                || path.contains("planks")
                || path.contains("hyphae")
                || path.contains("stem")
                || path.contains("bamboo");
    }
}
