package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.client.gui.boomboom.BoomBoomRechargeScreen;
import fr.belretix.eryndorrpcore.client.gui.keypouch.KeyPouchScreen;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMenus;
import fr.belretix.eryndorrpcore.menu.BoomBoomRechargeMenu;
import fr.belretix.eryndorrpcore.menu.KeyPouchMenu;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class KeyPouchScreenRegistration {
    /**
     * Each menu type is paired with its screen. The cast relies on that menu type always creating
     * the matching menu class.
     */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
                EryndorrpCoreModMenus.KEY_POUCH_MENU.get(),
                (menu, inventory, title) -> new KeyPouchScreen((KeyPouchMenu) menu, inventory, title)
        );

        event.register(
                EryndorrpCoreModMenus.BOOM_BOOM_RECHARGE_MENU.get(),
                (menu, inventory, title) -> new BoomBoomRechargeScreen((BoomBoomRechargeMenu) menu, inventory, title)
        );
    }
}
