/*
 * Makes each skin lookup from the skin manager pass its skin through a DalrotixCape built from the
 * profile's id and the manager's skin texture downloader.
 */
package fun.dalrotix.capes.mixin;

import com.mojang.authlib.GameProfile;

import fun.dalrotix.capes.DalrotixCape;

import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.SkinTextureDownloader;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SkinManager.class)
abstract class SkinMixin {
    @Shadow @Final private SkinTextureDownloader skinTextureDownloader;

    // Wraps the skin lookup so the resulting skin gets the profile's cape applied.
    @Inject(method = "createLookup", at = @At("RETURN"), cancellable = true)
    private void dalrotixCape(GameProfile profile, boolean secure, CallbackInfoReturnable<Supplier<PlayerSkin>> callback) {
        var skinFactory = callback.getReturnValue();
        var cape = new DalrotixCape(profile.id(), skinTextureDownloader);
        // The cape is created once per lookup. The original supplier runs only when the returned
        // one is called, so each get() applies the cape to a freshly produced skin.
        callback.setReturnValue(() -> cape.apply(skinFactory.get()));
    }
}
