// Stand-in for the game (stubs/): assets the client draws with.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public final class ClientAsset {

    private ClientAsset() {}

    /** A texture, by the id it is registered under. */
    public record Texture(Identifier id) {}
}
