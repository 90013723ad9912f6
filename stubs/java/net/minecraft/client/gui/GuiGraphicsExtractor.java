// Stand-in for the game's renderer (stubs/): each draw call prints one line and draws nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {

    private static void print(String line) {
        System.out.println(line);
    }

    private static String colour(int argb) {
        return String.format("#%08X", argb);
    }

    public void text(Font font, String text, int x, int y, int colour) {
        print("text \"" + text + "\" " + x + "," + y + " " + colour(colour));
    }

    /** Text centred on x. */
    public void centeredText(Font font, String text, int x, int y, int colour) {
        text(font, text, x - font.width(text) / 2, y, colour);
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        print("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + colour(colour));
    }

    public void outline(int x, int y, int width, int height, int colour) {
        print("outline " + x + "," + y + " " + width + "x" + height + " " + colour(colour));
    }

    /** Draws the texels u,v to u+uWidth,v+vHeight of a textureWidth x textureHeight texture into the rectangle. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        print("blit " + texture + " " + x + "," + y + " " + width + "x" + height + " from " + (int) u + "," + (int) v
                + " " + uWidth + "x" + vHeight + " of " + textureWidth + "x" + textureHeight);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        print("scissor " + x1 + "," + y1 + " " + x2 + "," + y2);
    }

    public void disableScissor() {
        print("scissor off");
    }
}
