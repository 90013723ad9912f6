/*
 * At the return of the static createSkinLookup, the returned skin supplier is wrapped in a new
 * one, so every skin it supplies passes through a CapeLookup for the profile's UUID.
 */
package fun.dalrotix.neo.mixin;

import com.mojang.authlib.GameProfile;

import fun.dalrotix.neo.CapeLookup;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Wraps the player skin lookup so every resolved skin passes through {@link CapeLookup}. */
@Mixin(PlayerInfo.class)
abstract class PlayerInfoMixin {

    @Inject(method = "createSkinLookup", at = @At("RETURN"), cancellable = true)
    private static void dalrotixCape(GameProfile profile, CallbackInfoReturnable<Supplier<PlayerSkin>> cir) {
        Supplier<PlayerSkin> vanilla = cir.getReturnValue();
        CapeLookup cape = new CapeLookup(profile.getId());
        // The CapeLookup is built once per lookup, but apply runs on each get(), after the
        // original supplier, so skin resolution stays lazy.
        cir.setReturnValue(() -> cape.apply(vanilla.get()));
    }
}
