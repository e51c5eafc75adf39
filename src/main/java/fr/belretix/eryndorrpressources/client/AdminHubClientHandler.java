/*
 * Routes an admin-hub payload on the client and keeps the latest one. If one of the four admin
 * screens is already open, the new data is pushed into it in place. The resource screen receives
 * only the payload's resource data. With any other screen open, a new hub screen is opened
 * instead.
 */
package fr.belretix.eryndorrpressources.client;

import fr.belretix.eryndorrpressources.client.gui.BaliseManagementScreen;
import fr.belretix.eryndorrpressources.client.gui.EryndorAdminHubScreen;
import fr.belretix.eryndorrpressources.client.gui.GlobalResourceManagementScreen;
import fr.belretix.eryndorrpressources.client.gui.TraumaManagementScreen;
import fr.belretix.eryndorrpressources.network.OpenAdminHubPayload;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class AdminHubClientHandler {

    /**
     * Holds the most recent payload; it is null until the first handleOpen or setLastPayload call.
     */
    private static OpenAdminHubPayload lastPayload;

    public static void handleOpen(OpenAdminHubPayload payload) {
        lastPayload = payload;
        Minecraft mc = Minecraft.getInstance();
        // Refreshing an open admin screen keeps the user on that screen rather than sending them
        // back to the hub.
        if (mc.screen instanceof EryndorAdminHubScreen hubScreen) {
            hubScreen.updateData(payload);
        } else if (mc.screen instanceof GlobalResourceManagementScreen resScreen) {
            resScreen.updateData(payload.resourceData());
        } else if (mc.screen instanceof TraumaManagementScreen traumaScreen) {
            traumaScreen.updateData(payload);
        } else if (mc.screen instanceof BaliseManagementScreen baliseScreen) {
            baliseScreen.updateData(payload);
        } else {
            // This also covers the case where no screen is open.
            mc.setScreen(new EryndorAdminHubScreen(payload));
        }
    }

    public static OpenAdminHubPayload getLastPayload() {
        return lastPayload;
    }

    public static void setLastPayload(OpenAdminHubPayload payload) {
        lastPayload = payload;
    }
}
