// Stand-in for Minecraft 1.21.1 (not the real game): the base of GUI screens.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** Stand-in for a GUI screen: a title, a size and the widgets its {@link #init()} adds, one of them focused. */
public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Opens the screen in a client at a size: sets the fields, drops the old widgets and calls {@link #init()}. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    /** Adds the screen's widgets; nothing here. */
    protected void init() {
    }

    /** Adds a widget, drawn and clicked in the order added; returns it. */
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** Drops every widget and the focus. */
    protected void clearWidgets() {
        widgets.clear();
        setFocused(null);
    }

    /** Drops the widgets and adds them again through {@link #init()}. */
    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    /** Draws the widgets, in order. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The background is not drawn in the stand-in. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Called every client tick while open; nothing here. */
    public void tick() {
    }

    /** A key goes to the focused widget; true when handled. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Closes the screen. */
    public void onClose() {
        minecraft.setScreen(null);
    }

    /** Stand-in access: the widgets now on the screen, in the order added. */
    public List<AbstractWidget> children() {
        return List.copyOf(widgets);
    }

    /** Focuses one widget (or none with null), unfocusing the others. */
    public void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }
}
