// Stand-in for the game (stubs/): the newer form of a player's skin textures; cape and elytra may be null.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

public record PlayerSkin(ClientAsset.Texture body, ClientAsset.Texture cape, ClientAsset.Texture elytra, Model model,
                         boolean secure) {

    public enum Model { WIDE, SLIM }
}
