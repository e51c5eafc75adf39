/*
 * Creates a written-book item describing the fifteen mutations, with the text built in code and
 * attached as every stack's default written-book-content component. Right-clicking opens the
 * vanilla book screen on the client only, while the server just reports success. buildBookContent
 * assembles nine pages: an intro page, seven pages with two mutations each, and a final page for
 * the fifteenth mutation. The lit, sep, nl and mutPage helpers do the formatting. Each rarity line
 * takes its symbol, name and colour from the mutation's rarity, so the book follows any change to
 * those values. The tooltip adds fixed translatable lines ahead of the base-class lines.
 */
package fr.belretix.eryndorrpcore.item;

import fr.belretix.eryndorrpcore.mutation.CharonXMutation;
import fr.belretix.eryndorrpcore.mutation.MutationRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

public class CharonXModificationsBookItem extends Item {

    @SuppressWarnings("this-escape")
    public CharonXModificationsBookItem(Properties properties) {
        // The book content is built here and set as the default component, so every new stack
        // carries the same pages; stacksTo(1) overrides any stack size already in the given
        // properties.
        super(properties.stacksTo(1).component(DataComponents.WRITTEN_BOOK_CONTENT, buildBookContent()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // The screen opens only on the client; the call sits in a separate client-only method, so
        // the server never touches the client classes used there.
        if (level.isClientSide) openBookScreen(held);
        return InteractionResultHolder.success(held);
    }

    @OnlyIn(Dist.CLIENT)
    private static void openBookScreen(ItemStack stack) {
        BookViewScreen.BookAccess access = BookViewScreen.BookAccess.fromItem(stack);
        // fromItem returns null when the stack has no readable book content, and then no screen
        // opens.
        if (access != null) Minecraft.getInstance().setScreen(new BookViewScreen(access));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // These keys are resolved from the language files; adding them before super puts them
        // above any lines the base class adds.
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mod_book.header").withStyle(ChatFormatting.GOLD));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mod_book.open_hint").withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mod_book.line1").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mod_book.line2").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mod_book.line3").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mod_book.line4").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.eryndorrp_core.mod_book.line5").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltipComponents, tooltipFlag);
    }

    // ── Book content ──────────────────────────────────────────────────────────

    public static net.minecraft.world.item.component.WrittenBookContent buildBookContent() {
        // Filterable.passThrough uses the same text for the raw and filtered views, so filtered
        // players see identical pages.
        List<Filterable<net.minecraft.network.chat.Component>> pages = new ArrayList<>();

        // The intro page states the mutation count of 15 as plain text, separate from the number
        // of entries added below.
        pages.add(Filterable.passThrough(Component.empty()
                .append(nl()).append(lit("   CharonX\n", ChatFormatting.BOLD, ChatFormatting.DARK_PURPLE))
                .append(lit("   Mutations\n", ChatFormatting.BOLD, ChatFormatting.GOLD))
                .append(sep())
                .append(lit("15 mutations\npermanentes.\n", ChatFormatting.DARK_GRAY))
                .append(lit("Chacune modifie\nvotre physique.\nAmeliorable\njusqu'au niveau 5.\n\n", ChatFormatting.DARK_GRAY))
                .append(lit("> Clic droit\n  pour activer.", ChatFormatting.ITALIC, ChatFormatting.DARK_GREEN))));

        // Each mutPage call fills one page with two mutations in the order given; the name colour
        // is chosen here, while the rarity colour comes from the enum.
        pages.add(mutPage(
                "\u2665 Coeur Renforce", ChatFormatting.DARK_RED, CharonXMutation.COEUR_RENFORCE.getRarity(),
                "+1 coeur (+2 PV).\nMax de vie augmente\nde facon permanente.",
                "\u25ce Metabolisme Opt.", ChatFormatting.GOLD, CharonXMutation.METABOLISME_OPTIMISE.getRarity(),
                "La faim baisse 20%\nmoins vite. Manger\nmoins souvent."));

        pages.add(mutPage(
                "\u25c9 Vision Adaptee", ChatFormatting.DARK_AQUA, CharonXMutation.VISION_ADAPTEE.getRarity(),
                "Vision nocturne\nappliquee en\npermanence. Voir\nparfaitement la nuit.",
                "\u25c8 Resonance Vestib.", ChatFormatting.DARK_AQUA, CharonXMutation.RESONANCE_VESTIBULAIRE.getRarity(),
                "Stabilise le corps:\nresiste aux effets\nqui ralentissent\net desorientent."));

        pages.add(mutPage(
                "\u25a0 Peau Epaissie", ChatFormatting.DARK_BLUE, CharonXMutation.PEAU_EPAISSIE.getRarity(),
                "Reduit tous les\ndegats recus de 10%\nvia un modificateur\npassif permanent.",
                "\u25b2 Squelette Densifie", ChatFormatting.GRAY, CharonXMutation.SQUELETTE_DENSIFIE.getRarity(),
                "Reduit les degats\nde chute de 50%.\nGrandes chutes\nmoins mortelles."));

        pages.add(mutPage(
                "\u2191 Legerete Osseuse", ChatFormatting.LIGHT_PURPLE, CharonXMutation.LEGERETE_OSSEUSE.getRarity(),
                "Augmente la hauteur\nde saut. Franchir\ndes obstacles plus\naisement.",
                "\u273a Hemostase Rapide", ChatFormatting.RED, CharonXMutation.HEMOSTASE_RAPIDE.getRarity(),
                "Declenche une\nreduction de degats\nponctuelle apres\nimpact important."));

        pages.add(mutPage(
                "\u26e8 Carapace Kerat.", ChatFormatting.GRAY, CharonXMutation.CARAPACE_KERATINISEE.getRarity(),
                "Renforce la defense\nface aux gros coups\ngrace a une peau\nplus dense.",
                "\u271a Regen. Cellulaire", ChatFormatting.GREEN, CharonXMutation.REGENERATION_CELLULAIRE.getRarity(),
                "Regeneration I\nappliquee en\npermanence. La vie\nse regenere seule."));

        pages.add(mutPage(
                "\u25ba Reflexes Amplifies", ChatFormatting.AQUA, CharonXMutation.REFLEXES_AMPLIFIES.getRarity(),
                "Vitesse I appliquee\nen permanence.\nDeplacement plus\nrapide.",
                "\u2726 Immunite Toxique", ChatFormatting.DARK_GREEN, CharonXMutation.IMMUNITE_TOXIQUE.getRarity(),
                "Immunite complete\nau poison et au\nvenin. Les effets\nnuisibles n'affectent plus."));

        pages.add(mutPage(
                "\u26a1 Nerfs Isoles", ChatFormatting.BLUE, CharonXMutation.NERFS_ISOLES.getRarity(),
                "Reduit fortement\nle recul subi.\nMeilleur controle\nen combat.",
                "\u2605 Resist. Thermique", ChatFormatting.RED, CharonXMutation.RESISTANCE_THERMIQUE.getRarity(),
                "Resistance au feu\nappliquee en\npermanence. Immunite\ntotale aux flammes."));

        // The fifteenth mutation gets a page of its own, built by hand with the same name and
        // rarity layout as mutPage plus an extra closing line.
        pages.add(Filterable.passThrough(Component.empty()
                .append(lit("\u2726 Glandes Adr.\n", ChatFormatting.BOLD, ChatFormatting.GOLD))
                .append(lit(CharonXMutation.GLANDES_ADRENALES.getRarity().getSymbol() + " "
                        + CharonXMutation.GLANDES_ADRENALES.getRarity().getDisplayName() + " \u00b7 \u00b7 \u00b7 \u00b7\n",
                        CharonXMutation.GLANDES_ADRENALES.getRarity().getColor()))
                .append(lit("Quand la vie baisse\nfortement, active\nun etat d'urgence\ntemporaire: vitesse,\nresistance et force.\n\n", ChatFormatting.DARK_GRAY))
                .append(lit("Mutation tardive\nconcue pour les\nphases de combat\ncritique.", ChatFormatting.DARK_GREEN))));

        // The arguments are the title, the author, generation 0 for an original copy, the pages,
        // and true to mark the page components as already resolved.
        return new net.minecraft.world.item.component.WrittenBookContent(
                Filterable.passThrough("CharonX Mutations"),
                "CharonX",
                0,
                pages,
                true
        );
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static net.minecraft.network.chat.MutableComponent lit(String text, ChatFormatting... fmts) {
        // withStyle applies every given format to the literal, for example bold plus a colour for
        // names.
        return net.minecraft.network.chat.Component.literal(text).withStyle(fmts);
    }

    /** Inline separator line. */
    private static net.minecraft.network.chat.MutableComponent sep() {
        // The trailing blank line separates the dotted rule from the text below it.
        return lit(". . . . . . . .\n\n", ChatFormatting.GRAY);
    }

    /** Simple newline. */
    private static net.minecraft.network.chat.MutableComponent nl() {
        return net.minecraft.network.chat.Component.literal("\n");
    }

    /** Two mutations stacked on one page. */
    private static Filterable<net.minecraft.network.chat.Component> mutPage(
            String name1, ChatFormatting color1, MutationRarity rarity1, String desc1,
            String name2, ChatFormatting color2, MutationRarity rarity2, String desc2) {

        // Each entry is laid out as a bold coloured name, a rarity line in the rarity's colour,
        // then a grey description; a blank line separates the two entries, and the second
        // description has no trailing newline.
        return Filterable.passThrough(Component.empty()
                .append(lit(name1 + "\n", ChatFormatting.BOLD, color1))
                .append(lit(rarity1.getSymbol() + " " + rarity1.getDisplayName() + " \u00b7 \u00b7 \u00b7 \u00b7\n", rarity1.getColor()))
                .append(lit(desc1 + "\n\n", ChatFormatting.DARK_GRAY))
                .append(lit(name2 + "\n", ChatFormatting.BOLD, color2))
                .append(lit(rarity2.getSymbol() + " " + rarity2.getDisplayName() + " \u00b7 \u00b7 \u00b7 \u00b7\n", rarity2.getColor()))
                .append(lit(desc2, ChatFormatting.DARK_GRAY)));
    }
}
