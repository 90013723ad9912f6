/*
 * Swaps a remotely chosen cape texture into a player's skin, polling the server at most once a
 * minute. Each `apply` call may start an async chain: fetch a manifest, and if it names a new
 * 64-character hex digest, download that PNG and register it under this player's texture key on
 * the client thread. A 204 reply clears the cape. `digest` and `loading` are written from HTTP and
 * client threads and read by `apply`. Until a digest is set, the skin passes through unchanged.
 */
package fun.dalrotix.neo;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** Resolves a player's Dalrotix cape and the texture to draw while it is worn. */
public final class CapeLookup {

  /**
   * Shared by every instance; it limits only the connect phase, while `request` adds an 8-second
   * limit to each whole request.
   */
  private static final HttpClient HTTP =
      HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

  private final String base;
  private final ResourceLocation key;

  /**
   * Empty means no cape is applied, and `apply` then returns the skin as given.
   */
  private volatile String digest = ""; // applied cape, hex digest
  /**
   * True while a manifest or PNG chain is in flight, so `apply` never starts a second one; cleared
   * in `whenComplete` whatever the outcome.
   */
  private volatile boolean loading;
  /**
   * Earliest time in milliseconds for the next poll; it starts at 0, so the first `apply` polls at
   * once.
   */
  private long nextCheck;

  public CapeLookup(final UUID uuid) {
    // Hyphens are dropped so one id string serves both the URL and the texture path.
    final String id = uuid.toString().replace("-", "");
    // The `dalrotix.api` system property replaces the default host.
    base = System.getProperty("dalrotix.api", "https://mods.example") + "/api/capes/" + id;
    // One key per player; a new cape is registered over the same key.
    key = ResourceLocation.fromNamespaceAndPath("dalrotix", "capes/" + id);
  }

  private static HttpRequest request(final String url) {
    return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(8)).build();
  }

  /** The player's skin, with the Dalrotix cape swapped in while worn. */
  public PlayerSkin apply(final PlayerSkin skin) {
    final long now = System.currentTimeMillis();
    if (!loading && now >= nextCheck) {
      loading = true;
      // Pushed forward before the request is sent, so a slow or failed poll still waits a full
      // minute before the next one.
      nextCheck = now + 60_000;
      final Minecraft mc = Minecraft.getInstance();
      HTTP.sendAsync(request(base), HttpResponse.BodyHandlers.ofString())
          .thenCompose(
              manifest -> {
                final String d = manifest.body().trim();
                // 204 clears the cape; the next `apply` returns the plain skin.
                if (manifest.statusCode() == 204) {
                  digest = "";
                  return CompletableFuture.completedFuture(null);
                }
                // Any other status, a body that is not 64 lowercase hex digits, or the digest
                // already shown ends the chain without downloading.
                if (manifest.statusCode() != 200
                    || !d.matches("[0-9a-f]{64}")
                    || d.equals(digest)) {
                  return CompletableFuture.completedFuture(null);
                }
                return HTTP.sendAsync(
                        request(base + "/" + d + ".png"), HttpResponse.BodyHandlers.ofByteArray())
                    .thenAcceptAsync(
                        png -> {
                          if (png.statusCode() != 200) {
                            return;
                          }
                          try {
                            mc.getTextureManager()
                                .register(
                                    key, new DynamicTexture(NativeImage.read(new ByteArrayInputStream(png.body()))));
                            digest = d; // a failed fetch retries next check
                          } catch (final IOException ignored) {
                          }
                        },
                        mc);
              })
          .whenComplete((v, error) -> loading = false);
    }
    // An empty digest means no cape, or none has loaded yet.
    if (digest.isEmpty()) {
      return skin;
    }
    // Copies every field of the skin except the cape, which becomes this player's registered
    // texture.
    return new PlayerSkin(
        skin.texture(), skin.textureUrl(), key, skin.elytraTexture(), skin.model(), skin.secure());
  }
}
