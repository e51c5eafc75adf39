// Stand-in for the Eryndor Core UI library's inventory side tabs: mods register tabs (title, icon,
// priority, visibility, the screen they open); an EryndorScreen shows them beside its window and a tab
// opens its screen through Minecraft.setScreen.
package fr.sunl1nx.eryndorrp.coreui.api.inventory.tab;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class EryndorInventoryTabs {
    @FunctionalInterface
    public interface TabIconRenderer {
        void render(GuiGraphics graphics, int x, int y, int width, int height, boolean hovered, boolean active);
    }

    public record InventoryTab(ResourceLocation id, Component title, Component description, TabIconRenderer icon,
                               int priority, Predicate<Player> visibleIf, Class<? extends Screen> activeScreen,
                               Supplier<? extends Screen> screen) {
        public boolean isVisible(Player player) {
            return visibleIf == null || visibleIf.test(player);
        }

        public boolean isActiveFor(Screen current) {
            return current != null && activeScreen != null && activeScreen.isInstance(current);
        }

        /** Opens the tab's screen on the client. */
        public void open() {
            if (screen != null) Minecraft.getInstance().setScreen(screen.get());
        }
    }

    public static final class Builder {
        private final ResourceLocation id;
        private final Component title;
        private Component description = Component.empty();
        private TabIconRenderer icon;
        private int priority;
        private Predicate<Player> visibleIf;
        private Class<? extends Screen> activeScreen;
        private Supplier<? extends Screen> screen;

        private Builder(ResourceLocation id, Component title) {
            this.id = id;
            this.title = title;
        }

        public Builder description(Component description) { this.description = description; return this; }
        public Builder icon(TabIconRenderer icon) { this.icon = icon; return this; }
        public Builder priority(int priority) { this.priority = priority; return this; }
        public Builder visibleIf(Predicate<Player> visibleIf) { this.visibleIf = visibleIf; return this; }
        public Builder activeForScreen(Class<? extends Screen> screenClass) { this.activeScreen = screenClass; return this; }
        public Builder screen(Supplier<? extends Screen> screen) { this.screen = screen; return this; }

        InventoryTab build() {
            return new InventoryTab(id, title, description, icon, priority, visibleIf, activeScreen, screen);
        }
    }

    private static final Map<ResourceLocation, InventoryTab> TABS = new LinkedHashMap<>();

    private EryndorInventoryTabs() {}

    /** Registers (or replaces) a tab. */
    public static synchronized InventoryTab registerTab(ResourceLocation id, Component title, Consumer<Builder> configure) {
        Builder builder = new Builder(id, title);
        if (configure != null) configure.accept(builder);
        InventoryTab tab = builder.build();
        TABS.put(id, tab);
        return tab;
    }

    public static synchronized InventoryTab getTab(ResourceLocation id) {
        return TABS.get(id);
    }

    /** All tabs, lowest priority value first. */
    public static synchronized List<InventoryTab> getTabs() {
        List<InventoryTab> list = new ArrayList<>(TABS.values());
        list.sort(Comparator.comparingInt(InventoryTab::priority));
        return list;
    }

    public static List<InventoryTab> getVisibleTabs(Player player) {
        List<InventoryTab> list = new ArrayList<>();
        for (InventoryTab tab : getTabs()) if (tab.isVisible(player)) list.add(tab);
        return list;
    }
}
