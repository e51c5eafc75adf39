// Stand-in for NeoForge's client payload handlers (only the advanced open-screen payload is needed).
package net.neoforged.neoforge.network.handlers;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;

public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    public static void handle(AdvancedOpenScreenPayload msg, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(msg.additionalData()), mc.player.registryAccess());
            open(mc, msg.menuType(), msg.windowId(), msg.name(), buf);
        });
    }

    private static <T extends AbstractContainerMenu> void open(Minecraft mc, MenuType<T> type, int windowId, Component name, RegistryFriendlyByteBuf buf) {
        MenuScreens.getScreenFactory(type, mc, windowId, name).ifPresent(factory -> {
            T menu = type.create(windowId, mc.player.getInventory(), buf);
            Screen screen = factory.create(menu, mc.player.getInventory(), name);
            mc.player.containerMenu = menu;
            mc.setScreen(screen);
        });
    }
}
