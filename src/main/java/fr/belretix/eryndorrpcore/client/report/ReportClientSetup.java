/*
 * Registers a report inventory tab plus client-side /report and /bug commands, all gated on being
 * connected to a remote server. init registers the tab at once and adds a listener so the commands
 * are registered when RegisterClientCommandsEvent fires; a static flag makes repeat calls no-ops.
 * The tab opens ReportScreen directly, while the commands queue ReportScreen.open on the client
 * thread.
 */
package fr.belretix.eryndorrpcore.client.report;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.sunl1nx.eryndorrp.coreui.api.inventory.tab.EryndorInventoryTabs;
import fr.belretix.eryndorrpcore.client.gui.ReportScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ReportClientSetup {

    public static final ResourceLocation REPORT_ICON =
            ResourceLocation.fromNamespaceAndPath(
                    "eryndorrp_core",
                    "textures/gui/report_icon.png"
            );

    private static boolean initialized = false;

    private ReportClientSetup() {
    }

    /**
     * False with no level loaded, e.g. on the title screen, and in singleplayer or LAN-hosted
     * worlds, where isLocalServer is true.
     */
    public static boolean isConnectedToServer() {
        Minecraft mc = Minecraft.getInstance();

        return mc != null
                && mc.level != null
                && !mc.isLocalServer();
    }

    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;

        EryndorInventoryTabs.registerTab(
                ResourceLocation.fromNamespaceAndPath(
                        "eryndorrp_core",
                        "report_tab"
                ),
                Component.translatable("gui.eryndorrp_core.report.tab_title"),
                builder -> builder
                        .description(
                                Component.translatable("gui.eryndorrp_core.report.tab_desc")
                        )
                        .icon((graphics, x, y, width, height, hovered, active) -> {

                            int iconSize = 16;
                            // Centres the 16-pixel icon in the slot, e.g. a 26x32 slot at x=10,
                            // y=0 puts it at 15, 8.
                            int iconX = x + (width - iconSize) / 2;
                            int iconY = y + (height - iconSize) / 2;

                            // Blending is on only around the blit so the icon's transparency shows
                            // and later drawing is unaffected.
                            RenderSystem.enableBlend();
                            RenderSystem.defaultBlendFunc();

                            // Draws the whole 16x16 texture from u,v 0,0 at 16x16 on screen.
                            graphics.blit(
                                    REPORT_ICON,
                                    iconX,
                                    iconY,
                                    0.0F,
                                    0.0F,
                                    16,
                                    16,
                                    16,
                                    16
                            );

                            RenderSystem.disableBlend();
                        })
                        .priority(20)
                        .visibleIf(player -> isConnectedToServer())
                        .activeForScreen(ReportScreen.class)
                        .screen(ReportScreen::new)
        );

        NeoForge.EVENT_BUS.addListener(ReportClientSetup::onClientCommandRegister);
    }

    /**
     * Both commands share one body: outside a remote server they send a translated failure and
     * return 0, otherwise they schedule ReportScreen.open through tell and return 1.
     */
    private static void onClientCommandRegister(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("report")
                        .executes(context -> {
                            if (!isConnectedToServer()) {
                                context.getSource().sendFailure(
                                        Component.translatable("message.eryndorrp_core.report.only_server")
                                );

                                return 0;
                            }

                            Minecraft.getInstance().tell(ReportScreen::open);
                            return 1;
                        })
        );

        event.getDispatcher().register(
                Commands.literal("bug")
                        .executes(context -> {
                            if (!isConnectedToServer()) {
                                context.getSource().sendFailure(
                                        Component.translatable("message.eryndorrp_core.report.only_server")
                                );

                                return 0;
                            }

                            Minecraft.getInstance().tell(ReportScreen::open);
                            return 1;
                        })
        );
    }
}
