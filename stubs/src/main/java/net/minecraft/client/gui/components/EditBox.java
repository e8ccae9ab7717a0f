// Stand-in for Minecraft 1.21.1 (not the real game): a one-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in for a text field: a value cut to a maximum length (32 by default), a hint and an editable flag. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Sets the maximum length, cutting the current value to it. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
    }

    /** Sets the value, cut to the maximum length. */
    public void setValue(String text) {
        String given = text == null ? "" : text;
        value = given.length() > maxLength ? given.substring(0, maxLength) : given;
    }

    public String getValue() {
        return value;
    }

    /** The grey text shown while the value is empty. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Stand-in getter: whether the player may type into the field. */
    public boolean isEditable() {
        return editable;
    }

    /** Draws the value, or the hint while the value is empty, at the field's left edge. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = getX() + 4;
        int textY = getY() + (height - 8) / 2;
        if (!value.isEmpty()) {
            graphics.drawString(font, value, textX, textY, editable ? 0xE0E0E0 : 0x707070);
        } else if (hint != null) {
            graphics.drawString(font, hint, textX, textY, 0x808080);
        }
    }
}
