// Stand-in for Minecraft 1.21.1 (not the real game): the base of GUI widgets.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Stand-in for a GUI widget: a box with a message, active/visible flags and focus. Rendering draws its text. */
public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    /** An inactive widget cannot be pressed. */
    public boolean active = true;
    /** An invisible widget is neither drawn nor clicked. */
    public boolean visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Whether the point lies on this visible widget. */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** Draws the widget when visible: its text, centred in its box. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws the widget's text; widgets with other text override this. */
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (message != null) {
            int color = active ? 0xFFFFFF : 0xA0A0A0;
            graphics.drawCenteredString(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, color);
        }
    }

    /** A left click (button 0) on this active, visible widget runs {@link #onClick}; true when handled. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && active && isMouseOver(mouseX, mouseY)) {
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** What a click does; nothing by default. */
    public void onClick(double mouseX, double mouseY) {
    }

    /** A key press while focused; not handled by default. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
