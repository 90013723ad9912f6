// Stand-in for the game (stubs/): a texture made from an image in memory; closing it closes the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {

    private final NativeImage pixels;

    /** The 1.21.1 form. */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** The newer form, with a label for debugging. */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this(pixels);
    }

    @Override
    public void close() {
        pixels.close();
    }
}
