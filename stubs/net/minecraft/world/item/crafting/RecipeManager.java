// Stand-in for Minecraft's RecipeManager (plain in-memory version for running the mod without the game).
// Stands in for the data pack load of recipes: every data/NAMESPACE/recipe/NAME.json on the class path of type
// minecraft:smelting, plus a small built-in table of the vanilla food smelting recipes (the stand-in ships no
// vanilla data pack). Other recipe types are not read.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogManager.getLogger("RecipeManager");
    private final Map<ResourceLocation, RecipeHolder<?>> byName = new LinkedHashMap<>();

    /** Stand-in: the vanilla food recipes, then the smelting recipes found on the class path. */
    public static RecipeManager load() {
        RecipeManager manager = new RecipeManager();
        Item[][] food = {{Items.BEEF, Items.COOKED_BEEF}, {Items.PORKCHOP, Items.COOKED_PORKCHOP}, {Items.CHICKEN, Items.COOKED_CHICKEN},
                {Items.MUTTON, Items.COOKED_MUTTON}, {Items.RABBIT, Items.COOKED_RABBIT}, {Items.COD, Items.COOKED_COD},
                {Items.SALMON, Items.COOKED_SALMON}, {Items.POTATO, Items.BAKED_POTATO}};
        for (Item[] pair : food) {
            manager.add(BuiltInRegistries.ITEM.getKey(pair[1]), new SmeltingRecipe("", CookingBookCategory.FOOD,
                    Ingredient.of(pair[0]), new ItemStack(pair[1]), 0.35F, 200));
        }
        try {
            Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Roots that are not plain folders, such as data packed inside a jar, are skipped
                // here, unlike Minecraft, which reads recipes from every data pack.
                if (!"file".equals(root.getProtocol())) continue;
                Path data = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(data)) {
                    // Only files whose direct parent folder is named recipe are read, and the id
                    // comes from the file name alone. In Minecraft, data/ns/recipe/food/x.json
                    // loads as ns:food/x, but this stub skips that file.
                    for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("recipe") && f.toString().endsWith(".json")).toList()) {
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(data.relativize(file).getName(0).toString(),
                                file.getFileName().toString().replace(".json", ""));
                        // Malformed JSON or a missing type field throws out of load here and stops
                        // the whole load, unlike Minecraft, which logs that file and goes on.
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        if (!"minecraft:smelting".equals(json.get("type").getAsString())) continue;
                        try {
                            manager.add(id, parseSmelting(json));
                        } catch (RuntimeException e) {
                            LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the recipe data", e);
        }
        return manager;
    }

    private void add(ResourceLocation id, Recipe<?> recipe) {
        byName.put(id, new RecipeHolder<>(id, recipe));
    }

    private static SmeltingRecipe parseSmelting(JsonObject json) {
        JsonObject result = json.getAsJsonObject("result");
        ItemStack stack = new ItemStack(item(result.get("id").getAsString()), result.has("count") ? result.get("count").getAsInt() : 1);
        String category = json.has("category") ? json.get("category").getAsString() : "misc";
        return new SmeltingRecipe(json.has("group") ? json.get("group").getAsString() : "",
                CookingBookCategory.valueOf(category.toUpperCase(Locale.ROOT)), ingredient(json.get("ingredient")), stack,
                json.has("experience") ? json.get("experience").getAsFloat() : 0.0F,
                json.has("cookingtime") ? json.get("cookingtime").getAsInt() : 200);
    }

    private static Ingredient ingredient(JsonElement json) {
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            ItemStack[] stacks = new ItemStack[array.size()];
            for (int i = 0; i < stacks.length; i++) {
                stacks[i] = new ItemStack(item(array.get(i).getAsJsonObject().get("item").getAsString()));
            }
            return Ingredient.of(stacks);
        }
        JsonObject object = json.getAsJsonObject();
        if (object.has("tag")) {
            return Ingredient.of(TagKey.create(Registries.ITEM, ResourceLocation.parse(object.get("tag").getAsString())));
        }
        return Ingredient.of(item(object.get("item").getAsString()));
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return BuiltInRegistries.ITEM.get(key);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) holder);
            }
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> list = new ArrayList<>();
        for (RecipeHolder<?> holder : byName.values()) {
            if (holder.value().getType() == type) list.add((RecipeHolder<T>) holder);
        }
        return list;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }
}
