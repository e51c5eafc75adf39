// Stand-in for Minecraft's MenuScreens: menu type -> screen constructor table filled by RegisterMenuScreensEvent.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.jetbrains.annotations.Nullable;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int windowId, Component title) {
        ScreenConstructor<T, ?> ctor = getConstructor(type);
        if (ctor == null) {
            System.err.println("[client] Failed to create screen for menu type: " + type);
            return;
        }
        ctor.fromPacket(title, type, minecraft, windowId);
    }

    public static <T extends AbstractContainerMenu> Optional<ScreenConstructor<T, ?>> getScreenFactory(MenuType<T> type,
            Minecraft minecraft, int windowId, Component title) {
        ScreenConstructor<T, ?> ctor = getConstructor(type);
        if (ctor == null) {
            System.err.println("[client] Failed to create screen for menu type: " + type);
            return Optional.empty();
        }
        return Optional.of(ctor);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends AbstractContainerMenu> ScreenConstructor<T, ?> getConstructor(MenuType<T> type) {
        return (ScreenConstructor<T, ?>) SCREENS.get(type);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    /**
     * The game's selfTest checks every registered menu type for a screen and returns false if any
     * lacks one, but this stub always returns true, so a missing registration goes unreported.
     */
    public static boolean selfTest() { return true; }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        default void fromPacket(Component title, MenuType<T> type, Minecraft minecraft, int windowId) {
            U screen = create(type.create(windowId, minecraft.player.getInventory()), minecraft.player.getInventory(), title);
            minecraft.player.containerMenu = screen.getMenu();
            minecraft.setScreen(screen);
        }

        U create(T menu, Inventory inventory, Component title);
    }
}
