package fr.belretix.eryndorrpcore.mixin.client;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the creative screen's selected tab and search box, and sets its scroll offset, for the
 * creative sub-tabs.
 */
@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeModeInventoryScreenAccessor {

    /**
     * The field is static, so this accessor is static too; Mixin supplies the body and the throw
     * never runs.
     */
    @Accessor("selectedTab")
    static CreativeModeTab getSelectedTab() {
        throw new AssertionError();
    }

    @Accessor("searchBox")
    EditBox getSearchBox();

    @Accessor("scrollOffs")
    void setScrollOffs(float scrollOffs);
}
