package fr.belretix.eryndorrpcore.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Central registry of item tags so other systems can match items by tag.
 */
public final class EryndorrpCoreTags {
    private EryndorrpCoreTags() {}

    public static final class Items {
        private Items() {}

        // Sacs à clés / porte-clés
        public static final TagKey<Item> KEY_POUCHES = create("key_pouches");

        // Cartes
        public static final TagKey<Item> CARDS = create("cards");

        // Tickets
        public static final TagKey<Item> TICKETS = create("tickets");

        // Cartes médicales / hôpital
        public static final TagKey<Item> MEDICAL_CARDS = create("medical_cards");

        // Sacs à dos / conteneurs volumineux
        public static final TagKey<Item> BACKPACKS = create("backpacks");
        
        /**
         * All tags share the eryndorrp_core namespace, so data packs define them under
         * data/eryndorrp_core/tags/item.
         */
        private static TagKey<Item> create(String name) {
            return TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("eryndorrp_core", name));
        }
    }
}
