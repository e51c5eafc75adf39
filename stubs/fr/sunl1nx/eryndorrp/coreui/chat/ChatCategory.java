// Stand-in for the Eryndor Core UI library's ChatCategory: the chat tabs. The private instance fields
// displayName, accentColor, iconLocation, iconWidth and iconHeight are read and written by reflection
// (the core mod's ChatRPIntegration builds extra categories that way), so their names and types stay.
package fr.sunl1nx.eryndorrp.coreui.chat;

import net.minecraft.resources.ResourceLocation;

public enum ChatCategory {
    GLOBAL("GLOBAL", 0xFF00FF66, "global_icon", 30, 9),
    LOCAL("LOCAL", 0xFF00D2FF, "local_icon", 25, 9),
    PRIVATE("PRIVÉ", 0xFFFF66CC, "private_icon", 25, 9),
    STAFF("STAFF", 0xFFFF4455, "staff_icon", 25, 9),
    SYSTEM("SYSTÈME", 0xFFAAAAAA, "system_icon", 30, 9);

    private String displayName;
    private int accentColor;
    private ResourceLocation iconLocation;
    private int iconWidth;
    private int iconHeight;

    ChatCategory(String displayName, int accentColor, String icon, int iconWidth, int iconHeight) {
        this.displayName = displayName;
        this.accentColor = accentColor;
        this.iconLocation = ResourceLocation.fromNamespaceAndPath("eryndor_core_ui", "textures/chat/" + icon + ".png");
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    public String getDisplayName() { return displayName; }
    public int getAccentColor() { return accentColor; }
    public ResourceLocation getIconLocation() { return iconLocation; }
    public int getIconWidth() { return iconWidth; }
    public int getIconHeight() { return iconHeight; }
}
