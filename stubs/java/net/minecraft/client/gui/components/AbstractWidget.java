// Stand-in for the game (stubs/): a labelled rectangle on a screen that takes left clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Takes a left click inside its bounds only while active and visible; unlike the game's widget, x
 * cannot be changed and no click sound plays.
 */
public abstract class AbstractWidget implements GuiEventListener {

    public boolean visible = true;
    public boolean active = true;
    private final Component message;
    private final int x;
    private int y;
    private final int width;
    private final int height;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRight() {
        return x + width;
    }

    protected abstract void onClick();

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || event.button() != 0) return false;
        if (event.x() < x || event.y() < y || event.x() >= getRight() || event.y() >= y + height) return false;
        onClick();
        return true;
    }
}
