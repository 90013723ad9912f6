// Stand-in for the game's renderer (stubs/): the 1.21.1 names of the draw calls.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.ResourceLocation;

/**
 * Forwards each older call to its GuiGraphicsExtractor counterpart, reordering blit's arguments;
 * nothing is drawn.
 */
public class GuiGraphics extends GuiGraphicsExtractor {

    public void drawString(Font font, String text, int x, int y, int colour) {
        text(font, text, x, y, colour);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) {
        centeredText(font, text, x, y, colour);
    }

    public void renderOutline(int x, int y, int width, int height, int colour) {
        outline(x, y, width, height, colour);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, uWidth, vHeight, textureWidth,
                textureHeight);
    }
}
