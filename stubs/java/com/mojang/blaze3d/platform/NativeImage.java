// Stand-in for the game (stubs/): an image in memory, kept as ARGB pixels.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {

    private final int width;
    private final int height;
    private int[] argb;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.argb = new int[width * height];
    }

    /** Decodes a PNG. */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage source = ImageIO.read(in);
        if (source == null) throw new IOException("not a PNG");
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), false);
        source.getRGB(0, 0, image.width, image.height, image.argb, 0, image.width);
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The 1.21.1 form: the colour is ABGR. */
    public void setPixelRGBA(int x, int y, int abgr) {
        setPixel(x, y, (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF));
    }

    /** The newer form: the colour is ARGB. */
    public void setPixel(int x, int y, int argb) {
        this.argb[y * width + x] = argb;
    }

    @Override
    public void close() {
        argb = null;
    }
}
