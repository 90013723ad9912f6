// Stand-in for the game (stubs/): a texture that the texture manager keeps until it is released.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {

    @Override
    public void close() {}
}
