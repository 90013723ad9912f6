// Stand-in for the game (stubs/): downloads a texture once into a cache file and registers it on the main thread.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.client.Minecraft;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

public class SkinTextureDownloader {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final Minecraft minecraft;

    public SkinTextureDownloader(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Uses the file at {@code path} (under the game directory when relative) when it is there, else downloads
     * {@code url} into it; then decodes it and registers it under {@code id}. {@code legacy} is for old 64x32 skins.
     */
    public CompletableFuture<ClientAsset.Texture> downloadAndRegisterSkin(Identifier id, Path path, String url,
                                                                         boolean legacy) {
        Path file = minecraft.gameDirectory.toPath().resolve(path);
        return CompletableFuture.supplyAsync(() -> {
            try {
                if (!Files.isRegularFile(file)) {
                    HttpResponse<byte[]> response = HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(),
                            HttpResponse.BodyHandlers.ofByteArray());
                    if (response.statusCode() != 200) throw new IOException(url + " answered " + response.statusCode());
                    Files.createDirectories(file.getParent());
                    Files.write(file, response.body());
                }
                try (InputStream in = Files.newInputStream(file)) {
                    return NativeImage.read(in);
                }
            } catch (IOException | InterruptedException e) {
                throw new CompletionException(e);
            }
        }).thenApplyAsync(image -> {
            minecraft.getTextureManager().register(id, new DynamicTexture(id::toString, image));
            return new ClientAsset.Texture(id);
        }, minecraft);
    }
}
