// Stand-in for the game (stubs/): the newer skin lookup, with the default skin and no cape.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.SkinTextureDownloader;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Always gives the default wide skin and ignores the profile; the game fetches the player's own
 * skin.
 */
public class SkinManager {

    private final SkinTextureDownloader skinTextureDownloader;

    public SkinManager(SkinTextureDownloader skinTextureDownloader) {
        this.skinTextureDownloader = skinTextureDownloader;
    }

    public Supplier<PlayerSkin> createLookup(GameProfile profile, boolean secure) {
        PlayerSkin skin = new PlayerSkin(new ClientAsset.Texture(Identifier.fromNamespaceAndPath("minecraft",
                "textures/entity/player/wide/steve.png")), null, null, PlayerSkin.Model.WIDE, secure);
        return () -> skin;
    }
}
