// Stand-in for the game (stubs/): a player in the 1.21.1 player list, with the default skin and no cape.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.function.Supplier;

import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {

    private final Supplier<PlayerSkin> skinLookup;

    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.skinLookup = createSkinLookup(profile);
    }

    private static Supplier<PlayerSkin> createSkinLookup(GameProfile profile) {
        PlayerSkin skin = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"),
                null, null, null, PlayerSkin.Model.WIDE, false);
        return () -> skin;
    }

    public PlayerSkin getSkin() {
        return skinLookup.get();
    }
}
