/*
 * Keeps the forge recipes in one static list, backed by a pretty-printed JSON file in the config
 * directory, and pushes that list to clients. init chooses the file and must run before
 * loadRecipes or saveRecipes, since both use configFile. loadRecipes fills the list from disk or
 * seeds defaults. addOrEditRecipe and deleteRecipe change the list in place, then save it and send
 * the whole list to every player. syncToPlayer sends the list to a single player.
 */
package fr.belretix.eryndorrpressources.recipe;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fr.belretix.eryndorrpressources.EryndorRPRessources;
import fr.belretix.eryndorrpressources.network.SyncRecipesMessage;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

public class ForgeRecipeManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<ForgeRecipe> RECIPES = new ArrayList<>();
    /**
     * Null until init runs; after init it points at the new file name, even when the old file was
     * the one read.
     */
    private static File configFile;

    public static void init() {
        // The new file wins if it exists; otherwise an existing old file is read. loadRecipes
        // writes only in its defaults branch, so after reading the old file the new one appears on
        // the first later edit or delete. If neither file exists, defaults are written to the new
        // path.
        Path newConfigPath = FMLPaths.CONFIGDIR.get().resolve("eryndorrp_ressources_recipes.json");
        Path oldConfigPath = FMLPaths.CONFIGDIR.get().resolve("eryndorrp_forge_recipes.json");
        
        configFile = newConfigPath.toFile();
        if (!configFile.exists() && oldConfigPath.toFile().exists()) {
            configFile = oldConfigPath.toFile();
        }
        
        loadRecipes();
        // Toujours sauvegarder désormais dans le nouveau fichier
        configFile = newConfigPath.toFile();
    }

    /**
     * Returns the shared list itself, so callers see later reloads and edits, and any change they
     * make is what gets saved and synced.
     */
    public static List<ForgeRecipe> getRecipes() {
        return RECIPES;
    }

    public static List<ForgeRecipe> getRecipesForForge(boolean isElectrical) {
        List<ForgeRecipe> filtered = new ArrayList<>();
        for (ForgeRecipe recipe : RECIPES) {
            if (recipe.isAvailableOn(isElectrical)) {
                filtered.add(recipe);
            }
        }
        return filtered;
    }

    public static void setRecipes(List<ForgeRecipe> newRecipes) {
        RECIPES.clear();
        RECIPES.addAll(newRecipes);
    }

    public static void loadRecipes() {
        RECIPES.clear();
        // A missing file seeds three recipes with ids 0, 1 and 2 and writes them out, so the next
        // start reads them from disk.
        if (!configFile.exists()) {
            // Ajouter des recettes par défaut
            List<ForgeRecipe.ForgeIngredient> ironSwordInputs = List.of(
                new ForgeRecipe.ForgeIngredient("minecraft:iron_ingot", 2),
                new ForgeRecipe.ForgeIngredient("minecraft:stick", 1)
            );
            RECIPES.add(new ForgeRecipe(0, "minecraft:iron_sword", 1, ironSwordInputs, 1, 800, "Weapons", 1));

            List<ForgeRecipe.ForgeIngredient> shieldInputs = List.of(
                new ForgeRecipe.ForgeIngredient("minecraft:oak_planks", 6),
                new ForgeRecipe.ForgeIngredient("minecraft:iron_ingot", 1)
            );
            RECIPES.add(new ForgeRecipe(1, "minecraft:shield", 1, shieldInputs, 0, 900, "Defense", 1));

            List<ForgeRecipe.ForgeIngredient> netheriteAxeInputs = List.of(
                new ForgeRecipe.ForgeIngredient("minecraft:netherite_ingot", 1),
                new ForgeRecipe.ForgeIngredient("minecraft:diamond_axe", 1)
            );
            RECIPES.add(new ForgeRecipe(2, "minecraft:netherite_axe", 1, netheriteAxeInputs, 2, 950, "Tools", 2));

            saveRecipes();
            return;
        }

        try (FileReader reader = new FileReader(configFile)) {
            Type listType = new TypeToken<ArrayList<ForgeRecipe>>(){}.getType();
            List<ForgeRecipe> loaded = GSON.fromJson(reader, listType);
            // Gson yields null for an empty file, which leaves the list empty instead of adding
            // nothing-valued entries.
            if (loaded != null) {
                RECIPES.addAll(loaded);
            }
            EryndorRPRessources.LOGGER.info("Loaded " + RECIPES.size() + " forge recipes from config.");
        } catch (IOException e) {
            EryndorRPRessources.LOGGER.error("Failed to load forge recipes", e);
        }
    }

    public static void saveRecipes() {
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(RECIPES, writer);
        } catch (IOException e) {
            EryndorRPRessources.LOGGER.error("Failed to save forge recipes", e);
        }
    }

    public static void addOrEditRecipe(int id, String outputItem, int count, List<ForgeRecipe.ForgeIngredient> inputs, int miniGameType, int targetTemperature, String category, int forgeType, String outputNbt, boolean chargedOnly) {
        // Null or whitespace-only NBT text is stored as null; for example, "  " becomes null.
        String finalOutputNbt = outputNbt != null && !outputNbt.isBlank() ? outputNbt : null;
        // An id of -1 means create. Any other id edits the first matching recipe in place, and an
        // unknown id changes nothing but still saves and syncs.
        if (id != -1) {
            // Editing : update fields directly
            for (ForgeRecipe existing : RECIPES) {
                if (existing.getId() == id) {
                    existing.setOutputItem(outputItem);
                    existing.setOutputCount(count);
                    existing.setInputs(inputs);
                    existing.setMiniGameType(miniGameType);
                    existing.setTargetTemperature(targetTemperature);
                    existing.setCategory(category);
                    existing.setForgeType(forgeType);
                    existing.setOutputNbt(finalOutputNbt);
                    existing.setChargedOnly(chargedOnly);
                    break;
                }
            }
        } else {
            // Creation
            int newId = 0;
            // The new id is one past the highest existing id: ids 0, 1 and 5 give 6, and an empty
            // list gives 0. Gaps left by deletions are not reused.
            for (ForgeRecipe r : RECIPES) {
                if (r.getId() >= newId) newId = r.getId() + 1;
            }
            RECIPES.add(new ForgeRecipe(newId, outputItem, count, inputs, miniGameType, targetTemperature, category, forgeType, finalOutputNbt, chargedOnly));
        }

        saveRecipes();
        syncToAll();
    }

    public static void deleteRecipe(int id) {
        // Removes every recipe with that id; a missing id leaves the list unchanged, but it is
        // still saved and synced.
        RECIPES.removeIf(r -> r.getId() == id);
        saveRecipes();
        syncToAll();
    }

    public static void syncToAll() {
        EryndorRPRessources.LOGGER.info("Syncing " + RECIPES.size() + " recipes to all players.");
        PacketDistributor.sendToAllPlayers(new SyncRecipesMessage(RECIPES));
    }

    public static void syncToPlayer(ServerPlayer player) {
        EryndorRPRessources.LOGGER.info("Syncing recipes to player: " + player.getName().getString());
        PacketDistributor.sendToPlayer(player, new SyncRecipesMessage(RECIPES));
    }
}
