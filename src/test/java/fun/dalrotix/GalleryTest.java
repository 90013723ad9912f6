/*
 * Drives the gallery screens of both generations through text commands and checks the printed draw
 * calls. shots() fills the screenshots folder with four PNG-named files: three real images with
 * set ages and one undecodable file, plus a text file that is not listed. Each test builds on the
 * screen reached by the earlier commands in the same game process: pause menu, grid, viewer and
 * delete confirmation.
 */
package fun.dalrotix;

import static fun.dalrotix.Game.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The pause-menu button and the gallery in both generations, started through the stand-in loader. The window is
 * 854x480 at GUI scale 2: the grid has two columns of 193x108 thumbnails, rows 130 apart, from 16,32.
 */
class GalleryTest {

    /**
     * Milliseconds in a day, used to age the files.
     */
    private static final long DAY = 86_400_000L;

    @TempDir
    Path dir;

    /** The viewer opens by left click in the neo generation and by right click in the newer one. */
    private static String openFirst(String loader) {
        // 60,60 falls inside the first thumbnail, which spans 16,32 to 209,140. The last argument
        // is the mouse button.
        return loader.equals("neoforge") ? "click 60 60 0" : "click 60 60 1";
    }

    /** big.png 1920x1080 now, small.PNG 320x240 a day old, tall.png 200x800 five days old, broken.png and a text file. */
    private Path shots() throws IOException {
        Path shots = Files.createDirectories(dir.resolve("screenshots"));
        long now = System.currentTimeMillis();
        Game.png(shots.resolve("big.png"), 1920, 1080, 0xC00000);
        Game.png(shots.resolve("small.PNG"), 320, 240, 0x00C000);
        Game.png(shots.resolve("tall.png"), 200, 800, 0x0000C0);
        // An undecodable file that still ends in .png, so it is listed and counted but gets the
        // failure mark.
        Files.writeString(shots.resolve("broken.png"), "not a png");
        Files.writeString(shots.resolve("notes.txt"), "not a screenshot");
        Files.setLastModifiedTime(shots.resolve("small.PNG"), FileTime.fromMillis(now - DAY));
        Files.setLastModifiedTime(shots.resolve("tall.png"), FileTime.fromMillis(now - 5 * DAY));
        // At fifty days, broken.png is the oldest file, so it sorts last and decodes last.
        Files.setLastModifiedTime(shots.resolve("broken.png"), FileTime.fromMillis(now - 50 * DAY));
        return shots;
    }

    @ParameterizedTest
    @CsvSource({"neoforge,en_us,Screenshots", "fabric,ru_ru,Скриншоты"})
    void pauseMenuOpensSlotForScreenshotsButton(String loader, String lang, String label) throws Exception {
        // A null api adds no cape API property. The extra arguments set the game language, which
        // picks the button label.
        try (Game game = new Game(loader, dir, null, "--lang", lang)) {
            // The label widget sits between the full-width Open to LAN row and Save and Quit, and
            // it must be active.
            assertHas(game.run("frame"), "widget \"Back to Game\" 111,56 204x20", "widget \"Options...\" 111,80 98x20",
                    "widget \"Open to LAN\" 217,80 98x20", "widget \"" + label + "\" 111,104 204x20 active",
                    "widget \"Save and Quit to Title\" 111,128 204x20");
            // Pressing the label opens a screen titled by the same label.
            assertHas(game.run("press " + label, "frame"), "screen \"" + label + "\"");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void galleryListsNewestFirstWithThumbnails(String loader) throws Exception {
        shots();
        try (Game game = new Game(loader, dir, null)) {
            game.run("press Screenshots");
            // The broken file is the last to decode, so its mark comes once every thumbnail has landed.
            assertHas(game.frameWith("text \"×\""), "text \"Screenshots\"", "text \"  4\"",
                    " 16,32 193x108 from 0,0 384x215 of 384x216", "text \"Today, ",
                    " 217,32 193x108 from 0,27 288x161 of 288x216",
                    " 16,162 193x108 from 0,93 54x30 of 54x216", "text \"×\" 310,212");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void galleryScrollsByWheelAndKeys(String loader) throws Exception {
        shots();
        try (Game game = new Game(loader, dir, null)) {
            game.run("press Screenshots");
            // Two rows of 122 in a 172 high view: 80 to scroll, 30 a notch, 152 a page.
            assertHas(game.run("scroll -1", "frame"), "fill 16,2 209,110");
            // Key 267 scrolls by the page of 152, clamped to the full 80, so y = 32 - 80 = -48.
            assertHas(game.run("key 267", "frame"), "fill 16,-48 209,60");
            // Key 266 goes back to the top, clamped at 0.
            assertHas(game.run("key 266", "frame"), "fill 16,32 209,140");
            // Keys 269 and 268 jump straight to the bottom and the top.
            assertHas(game.run("key 269", "frame"), "fill 16,-48 209,60");
            assertHas(game.run("key 268", "frame"), "fill 16,32 209,140");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void emptyGalleryNamesScreenshotKey(String loader) throws Exception {
        // No screenshots folder is created, so the gallery shows its empty-state text.
        try (Game game = new Game(loader, dir, null)) {
            assertHas(game.run("press Screenshots", "frame"), "text \"No screenshots yet\"",
                    "text \"Press F2 in game and it will show up here\"");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void doneAndEscapeReleaseEveryTexture(String loader) throws Exception {
        shots();
        try (Game game = new Game(loader, dir, null)) {
            game.run("press Screenshots");
            // Waiting for the failure mark means every decode has finished before the screen
            // closes.
            game.frameWith("text \"×\"");
            // Leaving with Done returns to the pause menu with no texture left loaded.
            assertHas(game.run("press Done", "frame"), "screen \"Game Menu\"", "textures []");
            game.run("press Screenshots");
            game.frameWith("text \"×\"");
            // Key 256 must leave the same way and free every texture too.
            assertHas(game.run("key 256", "frame"), "screen \"Game Menu\"", "textures []");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void viewerStepsThroughShotsWithinTheList(String loader) throws Exception {
        shots();
        try (Game game = new Game(loader, dir, null)) {
            // The extra frame draws the grid so the click lands on a laid-out thumbnail.
            game.run("press Screenshots", "frame", openFirst(loader));
            // Drawn at 305x172 GUI units, so decoded at 610x343 pixels.
            assertHas(game.frameWith("of 610x343"), "text \"1 / 4  ·  1920×1080  ·  Today, ",
                    "blit dalrotix:screenshots/", " 61,32 305x172 from 0,0 610x343 of 610x343",
                    "widget \"<\" 6,108 20x20 inactive");
            // Going back from the first shot stays there; the list does not wrap.
            assertHas(game.run("key 263", "frame"), "\"1 / 4");
            // The button, the key and the wheel each advance one shot.
            assertHas(game.run("press >", "frame"), "\"2 / 4");
            assertHas(game.run("key 262", "frame"), "\"3 / 4");
            assertHas(game.run("scroll -1", "frame"), "\"4 / 4");
            // Going forward from the last shot stays there, and the forward arrow turns inactive.
            assertHas(game.run("key 267", "frame"), "\"4 / 4", "widget \">\" 401,108 20x20 inactive");
            assertHas(game.run("key 266", "frame"), "\"3 / 4");
            assertHas(game.run("scroll 1", "frame"), "\"2 / 4");
            assertHas(game.run("press <", "frame"), "\"1 / 4");
            // Key 269 jumps to the last shot and key 268 to the first.
            assertHas(game.run("key 269", "frame"), "\"4 / 4");
            assertHas(game.run("key 268", "frame"), "\"1 / 4");
            assertHas(game.run("press All screenshots", "frame"), "text \"  4\"");
            // Leaving the viewer by key returns to the grid, not to the pause menu.
            assertHas(game.run(openFirst(loader), "key 256", "frame"), "screen \"Screenshots\"", "text \"  4\"");
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void deleteAsksThenRemovesTheShownShot(String loader) throws Exception {
        Path big = shots().resolve("big.png");
        try (Game game = new Game(loader, dir, null)) {
            // In the grid the delete key does nothing.
            assertHas(game.run("press Screenshots", "key 261", "frame"), "screen \"Screenshots\"");
            game.run(openFirst(loader));
            // The confirmation names the shown file.
            assertHas(game.run("key 261", "frame"), "screen \"Delete this screenshot?\"",
                    "big.png will be deleted permanently");
            // Cancel returns to the same shot and leaves the file on disk.
            assertHas(game.run("press Cancel", "frame"), "\"1 / 4", "big.png");
            assertTrue(Files.exists(big));
            // The viewer's Delete button opens the confirmation again, and the second Delete below
            // confirms it.
            assertHas(game.run("press Delete", "frame"), "screen \"Delete this screenshot?\"");
            // The list shrinks to three and shows the next newest file, small.PNG.
            assertHas(game.run("press Delete", "frame"), "\"1 / 3", "small.PNG");
            assertFalse(Files.exists(big));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "fabric"})
    void openFolderCreatesItFirst(String loader) throws Exception {
        try (Game game = new Game(loader, dir, null)) {
            assertHas(game.run("press Screenshots", "press Open folder"), "open " + dir.resolve("screenshots"));
            assertTrue(Files.isDirectory(dir.resolve("screenshots")));
        }
    }
}
