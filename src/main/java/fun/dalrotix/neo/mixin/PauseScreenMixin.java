/*
 * After the pause menu finishes its init, the Disconnect button is found and, if it is present and
 * visible, a Screenshots button is added directly above it. Widgets above Disconnect in its column
 * move up 12 pixels and Disconnect moves down 12, which frees a 20-pixel row. The new button's
 * label comes from Shots.Text for the selected language, and pressing it opens ScreenshotsScreen
 * with this pause screen as its parent.
 */
package fun.dalrotix.neo.mixin;

import fun.dalrotix.neo.ScreenshotsScreen;
import fun.dalrotix.shots.Shots;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds a Screenshots button to the pause menu. */
@Mixin(PauseScreen.class)
abstract class PauseScreenMixin extends Screen {

    @Shadow private Button disconnectButton;

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void dalrotixScreenshots(CallbackInfo ci) {
        Button disconnect = this.disconnectButton;
        // A missing or hidden Disconnect button leaves the layout unchanged, so no button is
        // added.
        if (disconnect == null || !disconnect.visible) return;

        int x = disconnect.getX(), w = disconnect.getWidth(), y = disconnect.getY();
        // Shift the widgets above Disconnect in its column up and Disconnect itself down, opening
        // a slot for the Screenshots button between them.
        for (var child : this.children()) {
            // A widget counts as in the column only when it lies fully within Disconnect's
            // horizontal span, so half-width buttons under it qualify too.
            if (child instanceof AbstractWidget aw && aw != disconnect
                    && aw.getY() < y && aw.getX() >= x && aw.getRight() <= x + w) {
                aw.setY(aw.getY() - 12);
            }
        }
        disconnect.setY(y + 12);
        // Example: if Disconnect started at y=100, it moves to 112, and the new button fills y 88
        // to 107.
        addRenderableWidget(Button.builder(
                        Component.literal(new Shots.Text(minecraft.getLanguageManager().getSelected()).button),
                        b -> minecraft.setScreen(new ScreenshotsScreen(this)))
                .bounds(x, y - 12, w, 20)
                .build());
    }
}
