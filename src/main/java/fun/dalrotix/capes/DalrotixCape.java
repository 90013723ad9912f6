package fun.dalrotix.capes;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.renderer.texture.SkinTextureDownloader;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Cape of one player: {@code GET /api/capes/<uuid>} answers with the hash of the current cape, and the PNG under
 * that hash is downloaded and registered as a texture. The UUID is asked again every {@link #CHECK_MS}.
 */
public final class DalrotixCape {

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5)).build();

    private static final long CHECK_MS = 60_000L;

    private final String id;
    private final SkinTextureDownloader downloader;
    /** Hash of the cape currently registered; a different hash from the backend triggers a download. */
    private volatile String hash = "";
    /** Registered cape texture, or null (no cape / still loading / error). */
    private volatile ClientAsset.Texture cape;
    private volatile boolean loading;
    private long nextCheck;

    public DalrotixCape(UUID uuid, SkinTextureDownloader downloader) {
        // The dashless form goes into both the request URL and the texture path.
        this.id = uuid.toString().replace("-", "");
        this.downloader = downloader;
    }

    /** Returns the skin with the cape applied (if there is one). Triggers a refetch every {@link #CHECK_MS}. */
    public PlayerSkin apply(PlayerSkin skin) {
        long now = System.currentTimeMillis();
        // Only one request is in flight at a time. nextCheck is set before sending, so the next
        // check is counted from when this request starts, not from its reply.
        if (!this.loading && now >= this.nextCheck) {
            this.nextCheck = now + CHECK_MS;
            this.loading = true;
            String url = System.getProperty("dalrotix.api", "https://capes.example") + "/api/capes/" + this.id;
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(8)).build();
            HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                    .thenCompose(response -> {
                        String h = response.body().trim();
                        if (response.statusCode() == 204) {
                            // No cape: clear the texture and the hash; we re-ask after CHECK_MS
                            this.cape = null;
                            this.hash = "";
                            return CompletableFuture.completedFuture(null);
                        }
                        // Only a 64-character lowercase hex body is accepted, because it becomes
                        // part of the cache file name and the PNG URL. A hash equal to the current
                        // one downloads nothing.
                        if (response.statusCode() == 200 && h.matches("[0-9a-f]{64}") && !h.equals(this.hash)) {
                            // The downloaded file is cached under its hash.
                            Identifier textureId = Identifier.fromNamespaceAndPath("dalrotix", "capes/" + this.id);
                            return this.downloader.downloadAndRegisterSkin(textureId,
                                    Path.of(".dalrotix-capes", h + ".png"),
                                    url + "/" + h + ".png", false)
                                    .thenAccept(registered -> {
                                        // Texture and hash change together only after the download
                                        // succeeds. Until then the previous cape stays visible.
                                        this.cape = registered;
                                        this.hash = h;
                                    });
                        }
                        // Either unchanged (hash matches) or unexpected status: keep what we have
                        return CompletableFuture.completedFuture(null);
                    })
                    .whenComplete((ignored, error) -> this.loading = false);
        }
        // Reads the volatile field once, so the null check and the new skin use the same texture.
        ClientAsset.Texture cape = this.cape;
        return cape == null ? skin : new PlayerSkin(skin.body(), cape, skin.elytra(), skin.model(), skin.secure());
    }
}
