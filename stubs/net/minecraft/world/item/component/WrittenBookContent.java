// Stand-in for Minecraft's WrittenBookContent (plain in-memory version for running the mod without the game).
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages, boolean resolved) {
    public static final WrittenBookContent EMPTY = new WrittenBookContent(Filterable.passThrough(""), "", 0, List.of(), true);
    public static final int PAGE_LENGTH = 32767;
    public static final int TITLE_MAX_LENGTH = 32;
    public static final int MAX_GENERATION = 3;

    public WrittenBookContent {
        pages = List.copyOf(pages);
    }

    public List<Component> getPages(boolean filtered) {
        List<Component> out = new ArrayList<>();
        for (Filterable<Component> page : pages) {
            out.add(page.get(filtered));
        }
        return out;
    }

    public WrittenBookContent tryCraftCopy() {
        return generation >= 2 ? null : new WrittenBookContent(title, author, generation + 1, pages, resolved);
    }
}
