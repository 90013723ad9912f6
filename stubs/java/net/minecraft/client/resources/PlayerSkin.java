// Stand-in for the game (stubs/): the 1.21.1 form of a player's skin textures; cape and elytra may be null.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture,
                         ResourceLocation elytraTexture, Model model, boolean secure) {

    public enum Model { WIDE, SLIM }
}
