package fr.belretix.eryndorrpcore.client.events;

import fr.belretix.eryndorrpcore.client.gui.boomboom.BoomBoomRechargeScreen;
import fr.belretix.eryndorrpcore.client.gui.keypouch.KeyPouchScreen;
import fr.belretix.eryndorrpcore.init.EryndorrpCoreModMenus;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class KeyPouchScreenRegistration {
    /**
     * Each menu type is paired with its screen; the constructor references let the compiler infer
     * the screen type, which an untyped lambda does not.
     */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(
                EryndorrpCoreModMenus.KEY_POUCH_MENU.get(),
                KeyPouchScreen::new
        );

        event.register(
                EryndorrpCoreModMenus.BOOM_BOOM_RECHARGE_MENU.get(),
                BoomBoomRechargeScreen::new
        );
    }
}
