// Stand-in for the game (stubs/): the pause menu's column of buttons, 204 wide, one row every 24.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Lays out only four of the game's pause-menu buttons, and only Back to Game does anything: it
 * closes the screen.
 */
public class PauseScreen extends Screen {

    private final boolean showPauseMenu;
    private Button disconnectButton;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (showPauseMenu) {
            int x = width / 2 - 102;
            int y = height / 4 + 8;
            addRenderableWidget(Button.builder(Component.literal("Back to Game"), b -> minecraft.setScreen(null))
                    .bounds(x, y, 204, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Options..."), b -> {})
                    .bounds(x, y + 24, 98, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Open to LAN"), b -> {})
                    .bounds(x + 106, y + 24, 98, 20).build());
            disconnectButton = addRenderableWidget(Button.builder(Component.literal("Save and Quit to Title"), b -> {})
                    .bounds(x, y + 48, 204, 20).build());
        }
    }
}
