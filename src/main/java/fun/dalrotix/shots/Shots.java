package fun.dalrotix.shots;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** Disk-facing half of the Dalrotix screenshot browser: list the files, decode them, and load
 *  thumbnails on a background thread. */
public final class Shots {

    private Shots() {}

    /** A single screenshot file: its path and when it was last modified. */
    public record Shot(Path path, long modified) {
        public String name() { return path.getFileName().toString(); }
    }

    /** Decoded pixels, already scaled so neither side exceeds the request. */
    public record Pixels(int width, int height, int sourceWidth, int sourceHeight, int[] argb) {}

    /** Screenshots in {@code folder}, newest first. Ties keep a stable order by name. */
    public static List<Shot> list(Path folder) {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> s = Files.list(folder)) {
            // Lower-cased with Locale.ROOT so ".PNG" matches whatever the default locale is.
            return s.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .filter(Files::isRegularFile)
                    .map(p -> {
                        try {
                            return new Shot(p, Files.getLastModifiedTime(p).toMillis());
                        } catch (IOException e) {
                            // An unreadable timestamp becomes 0. It sorts last, and Text.date
                            // shows it as empty.
                            return new Shot(p, 0L);
                        }
                    })
                    .sorted(Comparator.comparingLong(Shot::modified).reversed()
                            .thenComparing(Shot::name))
                    .toList();
        } catch (IOException e) {
            // A listing failure yields an empty list instead of an exception.
            return List.of();
        }
    }

    /** Loads an image scaled to fit {@code maxWidth} x {@code maxHeight} without upscaling, one
     *  halving at a time before the final resize. */
    public static Pixels read(Path file, int maxWidth, int maxHeight) throws IOException {
        BufferedImage source = ImageIO.read(file.toFile());
        if (source == null) throw new IOException("not a PNG: " + file);

        int srcW = source.getWidth();
        int srcH = source.getHeight();
        // Fit inside the box while keeping the aspect ratio. For 1920x1080 into 320x240 the scale
        // is min(0.167, 0.222), giving a 320x180 target.
        double scale = Math.min((double) maxWidth / srcW, (double) maxHeight / srcH);
        // Never upscale: images smaller than the box keep their source size.
        if (scale > 1) scale = 1;
        // At least 1 pixel per side, even for extreme aspect ratios.
        int targetW = Math.max(1, (int) Math.round(srcW * scale));
        int targetH = Math.max(1, (int) Math.round(srcH * scale));

        BufferedImage current = source;
        int w = srcW;
        int h = srcH;
        // Step halvings while far from target: a direct one-shot resize averages poorly when the
        // shrink factor is large.
        while (w / 2 >= targetW && h / 2 >= targetH) {
            w /= 2;
            h /= 2;
            current = resize(current, w, h);
        }
        // Also resize when the size already matches but the type differs, so pixels are always
        // read from a TYPE_INT_RGB image.
        if (w != targetW || h != targetH || current.getType() != BufferedImage.TYPE_INT_RGB) {
            current = resize(current, targetW, targetH);
        }

        int[] argb = current.getRGB(0, 0, targetW, targetH, null, 0, targetW);
        // Force every pixel fully opaque.
        for (int i = 0; i < argb.length; i++) argb[i] |= 0xFF000000;
        return new Pixels(targetW, targetH, srcW, srcH, argb);
    }

    private static BufferedImage resize(BufferedImage src, int w, int h) {
        // TYPE_INT_RGB has no alpha. Transparent areas are drawn over the zero-initialised buffer
        // and come out black.
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.drawImage(src, 0, 0, w, h, null);
        } finally {
            g.dispose();
        }
        return out;
    }

    /**
     * Loads and prepares images on a single background thread, one at a time. {@code prepare}
     * runs on the worker; finished results are collected with {@link #drain()}.
     */
    public static final class Loader<T> {

        /** Result of one load: the prepared image, or {@code failed} when the file didn't decode. */
        public record Done<T>(String key, T image, int sourceWidth, int sourceHeight, boolean failed) {}

        /**
         * One daemon thread at minimum priority: loads run in submission order and never keep the
         * JVM alive.
         */
        private final ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "Dalrotix screenshots");
            t.setDaemon(true);
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        });
        /**
         * Keys leave this set only in drain(), so a finished load still counts as pending until
         * its result is drained.
         */
        private final Set<String> pending = ConcurrentHashMap.newKeySet();
        private final Queue<Done<T>> done = new ConcurrentLinkedQueue<>();
        private final Function<Pixels, T> prepare;

        public Loader(Function<Pixels, T> prepare) {
            this.prepare = prepare;
        }

        /** Whether a request for {@code key} is still in flight. */
        public boolean pending(String key) {
            return pending.contains(key);
        }

        /** Queues a load unless one for {@code key} is already running. */
        public void request(String key, Path file, int maxWidth, int maxHeight) {
            // A duplicate key is dropped even when the requested size differs.
            if (!pending.add(key)) return;
            pool.execute(() -> {
                try {
                    Pixels pixels = Shots.read(file, maxWidth, maxHeight);
                    // prepare runs on the worker thread, not the caller's.
                    done.add(new Done<>(key, prepare.apply(pixels),
                            pixels.sourceWidth(), pixels.sourceHeight(), false));
                } catch (Throwable t) {
                    // Report the failure so the key doesn't stay pending forever.
                    done.add(new Done<>(key, null, 0, 0, true));
                }
            });
        }

        /** Everything finished since the last call. */
        public List<Done<T>> drain() {
            List<Done<T>> result = new ArrayList<>();
            Done<T> next;
            while ((next = done.poll()) != null) {
                // Freeing the key here lets a failed or finished key be requested again.
                pending.remove(next.key());
                result.add(next);
            }
            return result;
        }

        public void shutdown() {
            // Interrupts the running load and discards queued ones. Their keys stay pending, since
            // no result is ever added.
            pool.shutdownNow();
        }
    }

    /**
     * User-facing strings, resolved once from the game's language code: Russian for ru, uk, be
     * and kk, English otherwise. Use {@link #date} for the timestamp wording too.
     */
    public static final class Text {

        public final String title, button, empty, emptyHint, openFolder, done;
        public final String back, delete, deleteTitle, deleteBody, deleteYes, cancel, loading, broken;
        public final String deleteFailed;
        /** "Today" / "Yesterday" wording used by {@link #date}. */
        public final String todayWord, yesterdayWord;
        private final java.time.format.DateTimeFormatter date;

        public Text(String code) {
            // A null code is treated as empty and selects English.
            String c = code == null ? "" : code.toLowerCase(Locale.ROOT);
            // Prefix match, so region variants such as ru_ru or uk_ua select Russian.
            boolean ru = c.startsWith("ru") || c.startsWith("uk")
                    || c.startsWith("be") || c.startsWith("kk");
            title = ru ? "Скриншоты" : "Screenshots";
            button = ru ? "Скриншоты" : "Screenshots";
            empty = ru ? "Скриншотов пока нет" : "No screenshots yet";
            emptyHint = ru ? "Нажмите %s в игре, и снимок появится здесь" : "Press %s in game and it will show up here";
            openFolder = ru ? "Открыть папку" : "Open folder";
            done = ru ? "Готово" : "Done";
            back = ru ? "Все снимки" : "All screenshots";
            delete = ru ? "Удалить" : "Delete";
            deleteTitle = ru ? "Удалить скриншот?" : "Delete this screenshot?";
            deleteBody = ru ? "Файл %s будет удалён насовсем, вернуть его не получится."
                    : "%s will be deleted permanently. This can't be undone.";
            deleteYes = ru ? "Удалить" : "Delete";
            cancel = ru ? "Отмена" : "Cancel";
            deleteFailed = ru ? "Не удалось удалить файл" : "Couldn't delete this file";
            loading = ru ? "Загрузка…" : "Loading…";
            broken = ru ? "Не удалось открыть файл" : "Couldn't open this file";
            // Recent shots read as "Today, 14:22" / "Yesterday, 14:22" instead of a full date.
            todayWord = ru ? "Сегодня" : "Today";
            yesterdayWord = ru ? "Вчера" : "Yesterday";
            date = java.time.format.DateTimeFormatter.ofPattern(ru ? "d MMM yyyy, HH:mm" : "MMM d, yyyy, HH:mm",
                    ru ? Locale.forLanguageTag("ru") : Locale.ENGLISH);
        }

        /** A modification time as a short user-facing date; empty when unknown. */
        public String date(long modified) {
            // Zero, from an unreadable timestamp, and negative times give an empty string.
            if (modified <= 0) return "";
            java.time.ZonedDateTime then = java.time.Instant.ofEpochMilli(modified)
                    .atZone(java.time.ZoneId.systemDefault());
            // Today is taken in the same zone, so days compare by local calendar date: a shot at
            // 23:50 reads "Yesterday" at 00:10.
            java.time.LocalDate today = java.time.LocalDate.now(then.getZone());
            // 24-hour, zero-padded: 9:05 becomes "09:05".
            String time = String.format("%02d:%02d", then.getHour(), then.getMinute());
            if (then.toLocalDate().equals(today)) return todayWord + ", " + time;
            if (then.toLocalDate().equals(today.minusDays(1))) return yesterdayWord + ", " + time;
            // Older and future-dated times fall through to the full pattern.
            return date.format(then);
        }
    }
}
