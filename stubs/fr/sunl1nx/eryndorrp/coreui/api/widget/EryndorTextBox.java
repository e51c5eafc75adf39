// Stand-in for the Eryndor Core UI library's EryndorTextBox: an EditBox with the UI kit's look. Value,
// max length, hint, responder, editable, visibility, focus and typing are EditBox's own behaviour.
package fr.sunl1nx.eryndorrp.coreui.api.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class EryndorTextBox extends EditBox {
    public EryndorTextBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }
}
