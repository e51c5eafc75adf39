package fr.belretix.eryndorrpcore.mutation;

import net.minecraft.ChatFormatting;

/**
 * Définit les différentes raretés possibles pour une mutation
 * Chaque rareté a sa propre couleur et affiche du texte formaté pour l'UI
 */
public enum MutationRarity {
    /**
     * Display name, chat colour and symbol used when showing a mutation's rarity.
     */
    COMMUNE("Commune", ChatFormatting.WHITE, "○"),
    INHABITUELLE("Inhabituelle", ChatFormatting.GREEN, "◆"),
    RARE("Rare", ChatFormatting.AQUA, "★"),
    LEGENDAIRE("Légendaire", ChatFormatting.GOLD, "✦");

    private final String displayName;
    private final ChatFormatting color;
    private final String symbol;

    MutationRarity(String displayName, ChatFormatting color, String symbol) {
        this.displayName = displayName;
        this.color = color;
        this.symbol = symbol;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public String getSymbol() {
        return symbol;
    }
}
