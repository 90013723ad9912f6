/*
 * Runs the game through both loader generations against a real cape server that reads a temporary
 * folder on every request. Some tests put a CapeProxy between the two, to count image downloads
 * and to swap a check's answer. The tests then look for the printed cape lines in frames. For
 * fabric, they also check the on-disk cache file named by the PNG's SHA-256.
 */
package fun.dalrotix;

import static fun.dalrotix.Game.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import capeserver.CapeServer;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Players' capes in both generations, from the replacement cape server on a loopback port. */
class CapesTest {

    /**
     * The server routes only 32 lowercase hex digits, so each *_ID constant is its UUID with the
     * dashes removed.
     */
    private static final String CAPED = "01234567-89ab-cdef-0123-456789abcdef";
    private static final String CAPED_ID = "0123456789abcdef0123456789abcdef";
    private static final String OTHER = "11111111-2222-3333-4444-555555555555";
    private static final String OTHER_ID = "11111111222233334444555555555555";
    /**
     * No file is ever written for this player, so the server answers its check with 204.
     */
    private static final String BARE = "99999999-8888-7777-6666-555555555555";

    @TempDir
    Path dir;
    private Path capes;
    private HttpServer server;

    @BeforeEach
    void startServer() throws Exception {
        capes = Files.createDirectories(dir.resolve("capes"));
        // A fresh server on any free port per test, serving the per-test capes folder.
        server = CapeServer.start(capes, 0);
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private String api() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The line for the skin lookup that the generation wraps. */
    private static String cape(String loader, String player, String cape) {
        // For example, cape("fabric", BARE, "none") gives "cape 9999…5555 SkinManager none".
        return "cape " + player + (loader.equals("neoforge") ? " PlayerInfo " : " SkinManager ") + cape;
    }

    private static String sha256(Path file) throws Exception {
        // Lowercase hex, the same form the server returns from a check, so it also names the
        // fabric cache file.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void onlyPlayerWithCapeFileGetsCape(String loader) throws Exception {
        Path file = capes.resolve(CAPED_ID + ".png");
        Game.png(file, 64, 32, 0xC00000);
        try (Game game = new Game(loader, dir.resolve("game"), api())) {
            game.run("player " + CAPED, "player " + BARE);
            // frameWith waits until the caped line appears. The same frame must then show no cape
            // for BARE and exactly one loaded cape texture.
            assertHas(game.frameWith(cape(loader, CAPED, "dalrotix:capes/" + CAPED_ID)), cape(loader, BARE, "none"),
                    "textures [dalrotix:capes/" + CAPED_ID + "]");
        }
        if (loader.equals("fabric")) {
            // Only fabric is expected to store the downloaded PNG under its hash in the game
            // folder.
            assertTrue(Files.isRegularFile(dir.resolve("game/.dalrotix-capes/" + sha256(file) + ".png")));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void checkAnsweredWithoutHashDownloadsNothing(String loader) throws Exception {
        Game.png(capes.resolve(CAPED_ID + ".png"), 64, 32, 0xC00000);
        Game.png(capes.resolve(OTHER_ID + ".png"), 64, 32, 0x00C000);
        // The game talks to the proxy, not to the server. Resources close in reverse order, so the
        // game stops before the proxy.
        try (CapeProxy proxy = new CapeProxy(api()); Game game = new Game(loader, dir.resolve("game"), proxy.url())) {
            // The check for CAPED now gets a body that is not 64 hex digits.
            proxy.manifests.put(CAPED_ID, "not a hash");
            game.run("player " + CAPED, "player " + OTHER);
            // The other cape takes a second request, so the first player's answer is in by then.
            assertHas(game.frameWith(cape(loader, OTHER, "dalrotix:capes/" + OTHER_ID)), cape(loader, CAPED, "none"));
            // The malformed answer must not lead to any image request for that id.
            assertEquals(0, proxy.downloads(CAPED_ID));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void nextCheckFetchesChangedCapeAndNotUnchangedOne(String loader) throws Exception {
        Path changed = capes.resolve(CAPED_ID + ".png");
        Path unchanged = capes.resolve(OTHER_ID + ".png");
        Game.png(changed, 64, 32, 0xC00000);
        Game.png(unchanged, 64, 32, 0x00C000);
        Path gameDir = dir.resolve("game");
        try (CapeProxy proxy = new CapeProxy(api()); Game game = new Game(loader, gameDir, proxy.url())) {
            // Both capes are downloaded once here.
            game.run("player " + CAPED, "player " + OTHER);
            game.frameWith(cape(loader, CAPED, "dalrotix:capes/" + CAPED_ID));
            game.frameWith(cape(loader, OTHER, "dalrotix:capes/" + OTHER_ID));
            // Repainting the file blue changes its bytes, so the server's next check returns a new
            // hash for CAPED only.
            Game.png(changed, 64, 32, 0x0000C0);
            // Without its cache file, a second download of the unchanged cape would reach the server.
            Files.deleteIfExists(gameDir.resolve(".dalrotix-capes/" + sha256(unchanged) + ".png"));
            // Runs a 60000 wait. The loop below then draws frames 100 apart, up to 100 times,
            // until the proxy has seen the second download of the changed cape.
            game.run("wait 60000");
            for (int i = 0; i < 100 && proxy.downloads(CAPED_ID) < 2; i++) game.run("frame", "wait 100");
            assertHas(game.run("wait 500", "frame"), cape(loader, CAPED, "dalrotix:capes/" + CAPED_ID));
            // One initial download plus one after the change.
            assertEquals(2, proxy.downloads(CAPED_ID));
            // Still one, even with the cache file gone, so an unchanged hash leads to no new
            // request.
            assertEquals(1, proxy.downloads(OTHER_ID));
        }
        if (loader.equals("fabric")) {
            // The cache now also holds a file named by the new hash.
            assertTrue(Files.isRegularFile(gameDir.resolve(".dalrotix-capes/" + sha256(changed) + ".png")));
        }
    }
}
