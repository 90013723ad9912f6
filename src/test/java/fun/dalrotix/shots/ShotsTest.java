/*
 * Checks the screenshot helpers directly, without starting the game. These are listing by age and
 * name, decoding into a box, the background loader's request and drain cycle, and the language and
 * date text. Files come from a local png helper that also sets each file's modified time. The at
 * helper turns a local date and time into epoch milliseconds for the date checks.
 */
package fun.dalrotix.shots;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShotsTest {

    @TempDir
    Path dir;

    /**
     * Writes a one-colour ARGB PNG and sets its modified time to the given milliseconds.
     */
    private Path png(String name, int width, int height, int argb, long modified) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, argb);
        }
        Path file = dir.resolve(name);
        ImageIO.write(image, "png", file.toFile());
        Files.setLastModifiedTime(file, FileTime.fromMillis(modified));
        return file;
    }

    private static long at(LocalDate day, int hour, int minute) {
        // Uses the system zone, so "Today" and "Yesterday" below hold whatever zone the tests run
        // in.
        return day.atTime(LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    void listIsNewestFirstThenByNameAndOnlyPngs() throws IOException {
        png("old.png", 1, 1, 0xFF000000, 1_000_000);
        png("b.PNG", 1, 1, 0xFF000000, 5_000_000);
        // a.Png and b.PNG share a time, so the name breaks the tie. The extension's case does not
        // matter.
        png("a.Png", 1, 1, 0xFF000000, 5_000_000);
        png("new.png", 1, 1, 0xFF000000, 9_000_000);
        Files.writeString(dir.resolve("notes.txt"), "x");
        // A directory whose name ends in .png must not be listed, and neither must the text file.
        Files.createDirectory(dir.resolve("folder.png"));

        List<String> names = Shots.list(dir).stream().map(Shots.Shot::name).toList();

        assertEquals(List.of("new.png", "a.Png", "b.PNG", "old.png"), names);
        // A folder that does not exist gives an empty list rather than an exception.
        assertEquals(List.of(), Shots.list(dir.resolve("missing")));
    }

    @Test
    void readFitsTheBoxKeepingAspectWithoutUpscaling() throws IOException {
        Path wide = png("wide.png", 1920, 1080, 0xFF102030, 1);
        // The scale is min(320/1920, 240/1080) = 1/6, so 1920x1080 becomes 320x180. The source
        // size is kept alongside.
        Shots.Pixels fitted = Shots.read(wide, 320, 240);
        assertEquals(List.of(320, 180, 1920, 1080),
                List.of(fitted.width(), fitted.height(), fitted.sourceWidth(), fitted.sourceHeight()));
        assertEquals(0xFF102030, fitted.argb()[0]);

        // 100x50 already fits inside 320x240, so it is kept as is rather than enlarged.
        Shots.Pixels small = Shots.read(png("small.png", 100, 50, 0xFF102030, 1), 320, 240);
        assertEquals(List.of(100, 50), List.of(small.width(), small.height()));
    }

    @Test
    void readMakesEveryPixelOpaque() throws IOException {
        Shots.Pixels pixels = Shots.read(png("clear.png", 2, 2, 0x00000000, 1), 10, 10);
        // Fully transparent pixels come back with alpha 0xFF.
        assertArrayEquals(new int[] {0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000}, pixels.argb());
    }

    @Test
    void readOfAFileThatIsNoImageFails() throws IOException {
        Path broken = Files.writeString(dir.resolve("broken.png"), "not a png");
        // Bytes that are not an image raise IOException.
        assertThrows(IOException.class, () -> Shots.read(broken, 10, 10));
    }

    @Test
    void loaderKeepsKeyPendingUntilDrainedAndReportsFailures() throws Exception {
        Path good = png("good.png", 40, 20, 0xFF00FF00, 1);
        Path broken = Files.writeString(dir.resolve("broken.png"), "not a png");
        // The loader maps each decoded Pixels to its width.
        Shots.Loader<Integer> loader = new Shots.Loader<>(Shots.Pixels::width);
        loader.request("good", good, 20, 20);
        loader.request("broken", broken, 20, 20);

        // Both decodes have finished well within this sleep.
        Thread.sleep(500);
        // Finished by now, but not drained.
        assertTrue(loader.pending("good"));
        List<Shots.Loader.Done<Integer>> done = new ArrayList<>();
        // Drains every 20 ms, up to 100 times, until both results are in.
        for (int i = 0; i < 100 && done.size() < 2; i++) {
            done.addAll(loader.drain());
            Thread.sleep(20);
        }
        loader.shutdown();

        // Fields are key, mapped value, source width, source height and a failure flag. good.png
        // fits 20x20 at 20 wide.
        assertEquals(new Shots.Loader.Done<>("good", 20, 40, 20, false), done.get(0));
        // A failed decode has a null value, a zero size and the flag set, and it comes after the
        // good one.
        assertEquals(new Shots.Loader.Done<Integer>("broken", null, 0, 0, true), done.get(1));
        // A key stops being pending only once its result has been drained.
        assertFalse(loader.pending("good"));
    }

    @Test
    void textIsRussianForRuUkBeKkAndEnglishOtherwise() {
        // Uppercase "RU", with no region, still gives Russian.
        for (String code : new String[] {"ru_ru", "uk_ua", "be_by", "kk_kz", "RU"}) {
            assertEquals("Скриншоты", new Shots.Text(code).title, code);
        }
        // An empty or null code falls back to English.
        for (String code : new String[] {"en_us", "de_de", "", null}) {
            assertEquals("Screenshots", new Shots.Text(code).title, code);
        }
    }

    @Test
    void dateSaysTodayYesterdayOrTheFullDate() {
        Shots.Text english = new Shots.Text("en_us");
        LocalDate today = LocalDate.now();
        assertEquals("Today, 09:05", english.date(at(today, 9, 5)));
        assertEquals("Yesterday, 23:50", english.date(at(today.minusDays(1), 23, 50)));
        // Older than yesterday gives the month, day, year and time.
        assertEquals("Mar 4, 2020, 14:22", english.date(at(LocalDate.of(2020, 3, 4), 14, 22)));
        assertEquals("Вчера, 23:50", new Shots.Text("ru_ru").date(at(today.minusDays(1), 23, 50)));
        // A time of 0 gives an empty string.
        assertEquals("", english.date(0));
    }
}
