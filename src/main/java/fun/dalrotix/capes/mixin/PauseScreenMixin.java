/*
 * Adds a screenshots button to the pause screen whenever a visible disconnect button exists,
 * fitting it between that button and the widgets above it. The button's label comes from the
 * selected language. Pressing it opens a ScreenshotsScreen with this pause screen as its parent.
 */
package fun.dalrotix.capes.mixin;

import fun.dalrotix.capes.ScreenshotsScreen;
import fun.dalrotix.shots.Shots;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
abstract class PauseScreenMixin extends Screen {
    @Shadow private Button disconnectButton;

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    /**
     * Runs at the end of init, after the pause screen has added its own widgets, so their final
     * positions can be read and shifted.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void dalrotixScreenshots(CallbackInfo callback) {
        if (disconnectButton != null && disconnectButton.visible) {
            var disconnectX = disconnectButton.getX();
            var disconnectWidth = disconnectButton.getWidth();
            var disconnectY = disconnectButton.getY();
            // Move the widgets above the disconnect button up and the disconnect button down
            // to make room for the screenshots button in between.
            for (var child : children()) {
                // Only widgets above the disconnect button and fully inside its horizontal span
                // move. With the disconnect button at x=100 and width 204, a widget covering
                // 100..302 moves up, but one starting at x=50 stays.
                if (child instanceof AbstractWidget widget &&
                        widget != disconnectButton &&
                        widget.getY() < disconnectY &&
                        widget.getX() >= disconnectX &&
                        widget.getRight() <= disconnectX + disconnectWidth) widget.setY(widget.getY() - 12);
            }
            // With the disconnect button at y=120, it moves to 132, and the new 20-high button
            // sits at 108..128 in the freed space.
            disconnectButton.setY(disconnectY + 12);
            addRenderableWidget(Button.builder(
                    Component.literal(new Shots.Text(minecraft.getLanguageManager().getSelected()).button),
                    button -> minecraft.gui.setScreen(new ScreenshotsScreen(this))
                    ).bounds(disconnectX, disconnectY - 12, disconnectWidth, 20)
                    .build());
        }
    }
}
