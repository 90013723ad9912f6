/*
 * Shows the game's screenshots folder inside one screen, either as a scrolling grid of thumbnails
 * or as a single-image preview, and the viewing index picks the mode (−1 means the grid). Images
 * are requested from a Shots.Loader by string key and collected at the start of each frame by
 * drain(), which registers each one as a dynamic texture under "t:<path>" for thumbnails or
 * "f:<path>@WxH" for the full-size preview. The textures map, the failed set and the loader are
 * shared by drawing, deleting and eviction, and cleanup() releases them all when the screen really
 * closes. Every mode change goes through show(), which calls rebuildWidgets() so that init() lays
 * out the buttons for the new mode.
 */
package fun.dalrotix.capes;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;

import fun.dalrotix.shots.Shots;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Screenshot browser (see {@link fun.dalrotix.shots Shots} for the file-system half): a scrollable grid of
 * thumbnails from the screenshots folder. A right click on a card opens a preview with prev/next arrows and a
 * delete confirmation.
 *
 * <p>Strings come from {@link fun.dalrotix.shots.Shots.Text}, picked by the selected game language.
 */
public final class ScreenshotsScreen extends Screen {
    /**
     * Size requested from the loader for every thumbnail; it is 16:9, the same ratio grid() gives
     * each card (thumbH = cellW * 9 / 16).
     */
    private static final int THUMB_W = 384, THUMB_H = 216;
    /** Number of thumbnails kept resident before the ones off screen are released. */
    private static final int THUMB_CACHE = 120;
    private static final int KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DELETE = 261;
    private static final int KEY_PAGE_UP = 266, KEY_PAGE_DOWN = 267, KEY_HOME = 268, KEY_END = 269;
    /** Text and panel colours. */
    private static final int WHITE = 0xFFFFFFFF, MUTED = 0xFFA0A0A0, FAINT = 0x40FFFFFF, WELL = 0xFF141414;
    /**
     * Static counter that gives each registered texture a fresh "dalrotix:screenshots/N" id, even
     * across screen instances; ids are released when their entry leaves the map and are never
     * reused.
     */
    private static int serial;

    /**
     * width and height are the decoded texture's pixel size, used for UV maths in blit;
     * sourceWidth and sourceHeight are the size the loader reports for the original file, used for
     * the preview's aspect ratio and its info line.
     */
    private record Tex(Identifier id, int width, int height, int sourceWidth, int sourceHeight) {
    }

    /** The grid, centred horizontally. {@code left} is the x of the first cell. */
    private record Grid(int left, int cols, int cellW, int thumbH, int cellH, int gap) {
        /**
         * Total span of the cells and the gaps between them, e.g. 6 columns of 130 with gap 8
         * gives 780 + 40 = 820.
         */
        int width() {
            return this.cols * this.cellW + (this.cols - 1) * this.gap;
        }

        /**
         * Distance from the top of one row to the top of the next, in content space.
         */
        int rowStep() {
            return this.cellH + this.gap;
        }
    }

    private final Screen parent;
    private final Shots.Text text;
    private final Path dir;
    private final Map<String, Tex> textures = new HashMap<>();
    /**
     * Keys whose load came back failed; they are not requested again until cleanup() clears the
     * set, so a broken file is not retried every frame.
     */
    private final Set<String> failed = new HashSet<>();
    /**
     * Created lazily in init() and set to null by cleanup(); every use checks for null because
     * drawing can run after cleanup.
     */
    private Shots.Loader<NativeImage> loader;

    /**
     * Re-read from disk on each init(), so grid positions and the viewing index are only
     * meaningful against the list from the most recent init().
     */
    private List<Shots.Shot> shots = List.of();
    /** Index of the open preview, −1 = grid. */
    private int viewing = -1;
    /**
     * Vertical grid offset in GUI pixels; every writer clamps it to 0..maxScroll().
     */
    private double scroll;
    /** A delete dialog is on screen: opening it fires removed() — must not cleanup(). */
    private boolean confirming;
    /** The one full-size texture allowed to exist (wanted by the current preview), at the current window scale. */
    private String wantedFull;
    /** The file whose last delete failed; its viewer line says so. */
    private Path undeletable;
    /**
     * Only exist in preview mode; init() sets both to null in grid mode.
     */
    private Button prev, next;

    public ScreenshotsScreen(Screen parent) {
        // The strings are picked from the language selected when the screen is built, not when it
        // is shown.
        this(parent, new Shots.Text(Minecraft.getInstance().getLanguageManager().getSelected()));
    }

    private ScreenshotsScreen(Screen parent, Shots.Text text) {
        super(Component.literal(text.title));
        this.parent = parent;
        this.text = text;
        this.dir = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
    }

    private static Component lit(String s) {
        return Component.literal(s);
    }

    /**
     * Turns the loader's decoded pixels into a NativeImage by walking the argb array in row-major
     * order, one index per pixel, so it must hold at least width × height entries.
     */
    private static NativeImage image(Shots.Pixels pixels) {
        NativeImage image = new NativeImage(pixels.width(), pixels.height(), false);
        int[] argb = pixels.argb();
        int i = 0;
        for (int y = 0; y < pixels.height(); y++) {
            for (int x = 0; x < pixels.width(); x++) {
                image.setPixel(x, y, argb[i++]);
            }
        }
        return image;
    }

    @Override
    protected void init() {
        // init() runs again on every rebuild, resize and return from the delete dialog, so an
        // existing loader and its outstanding requests are kept rather than replaced.
        if (this.loader == null) {
            this.loader = new Shots.Loader<>(ScreenshotsScreen::image);
        }
        this.shots = Shots.list(this.dir);
        // After a delete the list is one shorter, e.g. viewing 4 with 5 shots becomes 4 shots and
        // viewing 3; if the folder is now empty this gives −1 and the grid is shown.
        if (this.viewing >= this.shots.size()) {
            this.viewing = this.shots.size() - 1; // the open screenshot was just deleted
        }

        int footY = this.height - 28; // 20px buttons, 8px from the bottom
        if (this.viewing < 0) {
            // Two buttons of up to 150 px, each placed 4 px from the centre line, so they sit 8 px
            // apart.
            int width = Math.min(150, (this.width - 40) / 2);
            addRenderableWidget(Button.builder(lit(this.text.openFolder), b -> openFolder())
                    .bounds(this.width / 2 - width - 4, footY, width, 20).build());
            addRenderableWidget(Button.builder(lit(this.text.done), b -> onClose())
                    .bounds(this.width / 2 + 4, footY, width, 20).build());
            // The window or the list may have shrunk since the last layout, which lowers
            // maxScroll().
            this.scroll = Math.min(this.scroll, maxScroll());
            this.prev = this.next = null;
        } else {
            // Three buttons centred around the middle one with 8 px gaps, e.g. width 300 gives
            // button width min(110, 84) = 84 and x = 150 − 42 − 8 − 84 = 16, leaving 16 px on both
            // sides.
            int width = Math.min(110, (this.width - 48) / 3);
            int x = this.width / 2 - width / 2 - 8 - width;
            addRenderableWidget(Button.builder(lit(this.text.back), b -> show(-1))
                    .bounds(x, footY, width, 20).build());
            addRenderableWidget(Button.builder(lit(this.text.openFolder), b -> openFolder())
                    .bounds(x + width + 8, footY, width, 20).build());
            addRenderableWidget(Button.builder(lit(this.text.delete), b -> askDelete())
                    .bounds(x + 2 * (width + 8), footY, width, 20).build());
            // The arrows are vertically centred on the image area between top() and bottom().
            int y = (top() + bottom()) / 2 - 10;
            this.prev = addRenderableWidget(Button.builder(Component.literal("<"), b -> step(-1))
                    .bounds(6, y, 20, 20).build());
            this.next = addRenderableWidget(Button.builder(Component.literal(">"), b -> step(1))
                    .bounds(this.width - 26, y, 20, 20).build());
            // Arrows are disabled at either end of the list, matching the clamp in step().
            this.prev.active = this.viewing > 0;
            this.next.active = this.viewing < this.shots.size() - 1;
        }
    }

    /**
     * Switches between grid (index −1) and preview; leaving the preview first scrolls the grid to
     * the card that was open, then rebuildWidgets() re-runs init() for the new mode.
     */
    private void show(int index) {
        boolean returning = this.viewing >= 0 && index < 0;
        int from = this.viewing;
        this.viewing = index;
        if (returning) {
            reveal(from); // scroll the grid so the tile that was open is visible
        }
        rebuildWidgets();
    }

    private void step(int delta) {
        // Clamped to the list, so pressing past either end leaves the index unchanged and skips
        // the rebuild.
        int index = Math.max(0, Math.min(this.shots.size() - 1, this.viewing + delta));
        if (index != this.viewing) {
            show(index);
        }
    }

    @Override
    public void onClose() {
        // Escape in the preview returns to the grid instead of leaving the screen.
        if (this.viewing >= 0) {
            show(-1);
        } else {
            // setScreen will also fire removed(), which calls cleanup() a second time; that second
            // call finds the loader null and the map empty and does nothing.
            cleanup();
            this.minecraft.gui.setScreen(this.parent);
        }
    }

    @Override
    public void removed() {
        // Opening the delete dialog also fires removed(); the textures must survive until we come back.
        if (!this.confirming) {
            cleanup();
        }
    }

    /**
     * Shuts down the loader and releases every registered texture; failed is cleared too, so a
     * later visit retries broken files.
     */
    private void cleanup() {
        if (this.loader != null) {
            this.loader.shutdown();
        }
        this.loader = null;
        for (Tex tex : this.textures.values()) {
            this.minecraft.getTextureManager().release(tex.id());
        }
        this.textures.clear();
        this.failed.clear();
    }

    private void openFolder() {
        try {
            // Creating the folder first lets the open request point at an existing directory even
            // before the first screenshot.
            Files.createDirectories(this.dir); // the folder may not exist yet
        } catch (IOException ignored) {
            // the folder is opened anyway
        }
        Blaze3D.openPath(this.dir);
    }

    private void askDelete() {
        if (this.viewing < 0) {
            return;
        }
        // The shot is captured now because the callback runs later, after the list may have been
        // re-read.
        Shots.Shot shot = this.shots.get(this.viewing);
        // Must be set before setScreen, because leaving this screen for the dialog fires removed()
        // and the textures and loader have to survive until the dialog returns here.
        this.confirming = true;
        this.minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            this.confirming = false;
            if (yes) {
                delete(shot);
            }
            // Coming back runs init() again, which re-lists the folder and clamps the viewing
            // index if the file is gone.
            this.minecraft.gui.setScreen(this);
        }, lit(this.text.deleteTitle), lit(String.format(this.text.deleteBody, shot.name())),
                lit(this.text.deleteYes), lit(this.text.cancel)));
    }

    private void delete(Shots.Shot shot) {
        try {
            Files.deleteIfExists(shot.path());
        } catch (IOException e) {
            // Remembered so drawViewer can add the failure notice to this file's info line.
            this.undeletable = shot.path();
            // the cached textures are dropped regardless
        }
        String thumbnail = "t:" + shot.path();
        // The trailing "@" limits the match to this exact path at any scale, e.g.
        // "f:<path>@1464x824", and not to another file whose name merely starts with the same
        // text.
        String big = "f:" + shot.path() + "@";
        this.textures.entrySet().removeIf(entry -> {
            if (entry.getKey().equals(thumbnail) || entry.getKey().startsWith(big)) {
                this.minecraft.getTextureManager().release(entry.getValue().id());
                return true;
            }
            return false;
        });
    }

    /** Upload whatever the loader finished since the last frame (always on the render thread). */
    private void drain() {
        if (this.loader == null) {
            return;
        }
        for (Shots.Loader.Done<NativeImage> done : this.loader.drain()) {
            // Recording the key stops thumb() and drawViewer from asking for it again.
            if (done.failed()) {
                this.failed.add(done.key());
                continue;
            }
            NativeImage image = done.image();
            // Only the full-size image the preview currently wants is kept. The scale is in the key,
            // so every other full-size result is simply dropped.
            if (done.key().startsWith("f:") && !done.key().equals(this.wantedFull)) {
                image.close();
                continue;
            }
            if (done.key().startsWith("f:")) {
                // Removing any older full-size texture first keeps at most one full-size entry in
                // the map.
                dropFull();
            }
            Identifier id = Identifier.fromNamespaceAndPath("dalrotix", "screenshots/" + serial++);
            this.minecraft.getTextureManager().register(id,
                    new DynamicTexture(() -> "Dalrotix screenshot", image));
            // put returns an earlier entry for the same key, if one was loaded twice; its texture
            // is released so it does not stay registered unused.
            Tex tex = this.textures.put(done.key(), new Tex(id, image.getWidth(), image.getHeight(),
                    done.sourceWidth(), done.sourceHeight()));
            if (tex != null) {
                this.minecraft.getTextureManager().release(tex.id());
            }
        }
    }

    /**
     * Releases and removes every full-size entry, whatever file or scale it was for.
     */
    private void dropFull() {
        this.textures.entrySet().removeIf(entry -> {
            if (entry.getKey().startsWith("f:")) {
                this.minecraft.getTextureManager().release(entry.getValue().id());
                return true;
            }
            return false;
        });
    }

    /**
     * Returns the loaded thumbnail or null; with request set it asks the loader for a missing,
     * not-failed thumbnail, and it is called every frame for each visible card until the texture
     * arrives.
     */
    private Tex thumb(int index, boolean request) {
        String key = "t:" + this.shots.get(index).path();
        Tex tex = this.textures.get(key);
        if (tex == null && request && this.loader != null && !this.failed.contains(key)) {
            this.loader.request(key, this.shots.get(index).path(), THUMB_W, THUMB_H);
        }
        return tex;
    }

    /** Once more than {@link #THUMB_CACHE} thumbnails are resident, releases those outside {@code from..to}. */
    private void evictThumbs(int from, int to) {
        // Nothing is evicted until more than THUMB_CACHE thumbnails are resident.
        if (this.textures.keySet().stream().filter(key -> key.startsWith("t:")).count() <= THUMB_CACHE) {
            return;
        }
        Set<String> window = new HashSet<>();
        // The window is clamped to valid indices, e.g. from −18, to 65 with 40 shots keeps
        // thumbnails 0..39.
        for (int i = Math.max(0, from); i <= Math.min(this.shots.size() - 1, to); i++) {
            window.add("t:" + this.shots.get(i).path());
        }
        this.textures.entrySet().removeIf(entry -> {
            if (entry.getKey().startsWith("t:") && !window.contains(entry.getKey())) {
                this.minecraft.getTextureManager().release(entry.getValue().id());
                return true;
            }
            return false;
        });
    }

    // --- layout --------------------------------------------------------------------------------------

    /** Below the title, above the footer. */
    private int top() {
        return 32;
    }

    private int bottom() {
        return this.height - 36;
    }

    private Grid grid() {
        int gap = 8;
        // Width is clamped to 120..980 px, columns fit as many 128 px minimum cells with 8 px gaps
        // as possible, e.g. width 854 gives avail 822, cols 830 / 136 = 6, cellW (822 − 40) / 6 =
        // 130, thumbH 73 and left (854 − 820) / 2 = 17.
        int avail = Math.max(120, Math.min(this.width - 32, 980));
        int cols = Math.max(1, (avail + gap) / (128 + gap));
        int cellW = (avail - (cols - 1) * gap) / cols;
        int thumbH = cellW * 9 / 16;
        // Each cell's height adds 5 px and one text line under the picture for the date.
        return new Grid((this.width - (cols * cellW + (cols - 1) * gap)) / 2, cols, cellW, thumbH,
                thumbH + 5 + this.font.lineHeight, gap);
    }

    private double maxScroll() {
        Grid grid = grid();
        // Rows are rounded up, e.g. 20 shots in 6 columns make 4 rows; the last row's trailing gap
        // is not part of the content height.
        int rows = (this.shots.size() + grid.cols() - 1) / grid.cols();
        int content = rows * grid.rowStep() - grid.gap();
        return Math.max(0, content - (bottom() - top()));
    }

    /** Scroll just enough to bring the card into view (so coming back from the viewer doesn't jump). */
    private void reveal(int index) {
        // Called with −1 when nothing was open, which leaves the scroll untouched.
        if (index < 0) {
            return;
        }
        Grid grid = grid();
        int row = index / grid.cols();
        int topEdge = row * grid.rowStep();
        // Scrolls up to the card's top if it is above the view, or down until its bottom edge fits
        // if it is below, then clamps.
        if (topEdge < this.scroll) {
            this.scroll = topEdge;
        } else if (topEdge + grid.cellH() > this.scroll + (bottom() - top())) {
            this.scroll = topEdge + grid.cellH() - (bottom() - top());
        }
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll()));
    }

    /** The card under the cursor (screen space), or −1. */
    private int hitThumb(double mouseX, double mouseY) {
        if (mouseY < top() || mouseY >= bottom()) {
            return -1;
        }
        Grid grid = grid();
        double lx = mouseX - grid.left();
        double ly = mouseY - top() + this.scroll;
        if (lx < 0 || ly < 0) {
            return -1;
        }
        int col = (int) (lx / (grid.cellW() + grid.gap()));
        int row = (int) (ly / grid.rowStep());
        if (col >= grid.cols() || lx - col * (grid.cellW() + grid.gap()) >= grid.cellW()) {
            return -1; // between cells
        }
        if (ly - row * grid.rowStep() >= grid.cellH()) {
            return -1; // in the gap between rows
        }
        int index = row * grid.cols() + col;
        return index < this.shots.size() ? index : -1;
    }

    // --- rendering -----------------------------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Uploading finished images before drawing lets a texture completed since the last frame
        // appear in this one.
        drain();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        if (this.viewing < 0) {
            drawGrid(graphics, mouseX, mouseY);
        } else {
            drawViewer(graphics);
        }
    }

    private void drawGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Title followed by the muted count.
        String count = this.shots.isEmpty() ? "" : "  " + this.shots.size();
        int total = this.font.width(this.text.title) + this.font.width(count);
        int titleX = (this.width - total) / 2;
        graphics.text(this.font, this.text.title, titleX, 13, WHITE);
        graphics.text(this.font, count, titleX + this.font.width(this.text.title), 13, MUTED);

        if (this.shots.isEmpty()) {
            int y = (top() + bottom()) / 2;
            graphics.centeredText(this.font, this.text.empty, this.width / 2, y - 10, WHITE);
            // Named after the real binding — F2 is only the default and the Controls screen lets it move.
            String key = this.minecraft.options.keyScreenshot.getTranslatedKeyMessage().getString();
            graphics.centeredText(this.font, String.format(this.text.emptyHint, key), this.width / 2, y + 4, MUTED);
            return;
        }

        Grid grid = grid();
        // Rows partly visible at either edge are included; last is clamped because the final row
        // may be partial.
        int firstRow = (int) (this.scroll / grid.rowStep());
        int lastRow = (int) ((this.scroll + (bottom() - top())) / grid.rowStep());
        int first = firstRow * grid.cols();
        int last = Math.min(this.shots.size() - 1, (lastRow + 1) * grid.cols() - 1);
        int hovered = hitThumb(mouseX, mouseY);

        // Clips cards scrolled partly under the title or the footer.
        graphics.enableScissor(0, top(), this.width, bottom());
        for (int i = first; i <= last; i++) {
            int x = grid.left() + (i % grid.cols()) * (grid.cellW() + grid.gap());
            int y = top() + (i / grid.cols()) * grid.rowStep() - (int) this.scroll;
            boolean hover = i == hovered;

            graphics.fill(x, y, x + grid.cellW(), y + grid.thumbH(), WELL);
            Tex tex = thumb(i, true);
            if (tex != null) {
                drawCover(graphics, tex, x, y, grid.cellW(), grid.thumbH());
            } else if (this.failed.contains("t:" + this.shots.get(i).path())) {
                // A failed thumbnail shows a muted mark instead of an empty well.
                graphics.centeredText(this.font, "×", x + grid.cellW() / 2, y + grid.thumbH() / 2 - 4, MUTED);
            }
            // Hover outline: white vs faint white.
            graphics.outline(x - 1, y - 1, grid.cellW() + 2, grid.thumbH() + 2, hover ? WHITE : FAINT);
            // Trimmed to the card width so long dates do not spill into the next card.
            String date = this.font.plainSubstrByWidth(this.text.date(this.shots.get(i).modified()), grid.cellW());
            graphics.text(this.font, date, x, y + grid.thumbH() + 4, hover ? WHITE : MUTED);
        }
        graphics.disableScissor();

        // Read ahead one row in each direction so scrolling one row never reveals an unloaded thumbnail,
        // then cap the cache around what is on screen.
        for (int i = Math.max(0, first - grid.cols()); i < first; i++) {
            thumb(i, true);
        }
        for (int i = last + 1; i <= Math.min(this.shots.size() - 1, last + grid.cols()); i++) {
            thumb(i, true);
        }
        // Keeps three rows above and below the visible range when the cache is over its limit.
        evictThumbs(first - 3 * grid.cols(), last + 3 * grid.cols());

        double max = maxScroll();
        if (max > 0) { // only draw the affordance when there's something to scroll
            int track = bottom() - top();
            // The bar length shrinks as the scrollable range grows, e.g. track 200 and max 200
            // give 200 × 200 / 400 = 100 px, never less than 16; its position follows scroll /
            // max.
            int thumb = Math.max(16, (int) (track * track / (track + max)));
            int thumbY = top() + (int) ((track - thumb) * this.scroll / max);
            graphics.fill(grid.left() + grid.width() + 5, top(), grid.left() + grid.width() + 7, bottom(), FAINT);
            graphics.fill(grid.left() + grid.width() + 5, thumbY, grid.left() + grid.width() + 7,
                    thumbY + thumb, 0xFFC0C0C0);
        }
    }

    /**
     * Draws one shot fitted into the area between the arrows, first with its thumbnail and then
     * with a full-size texture decoded at the exact on-screen pixel size.
     */
    private void drawViewer(GuiGraphicsExtractor graphics) {
        Shots.Shot shot = this.shots.get(this.viewing);
        graphics.centeredText(this.font, this.font.plainSubstrByWidth(shot.name(), this.width - 16),
                this.width / 2, 7, WHITE);

        Tex tex = thumb(this.viewing, true);
        // Until the thumbnail has loaded a 16:9 placeholder ratio sizes the frame, so it does not
        // jump once the real size is known.
        int sourceW = tex != null ? tex.sourceWidth() : 16, sourceH = tex != null ? tex.sourceHeight() : 9;
        int maxW = this.width - 32 - 32, maxH = bottom() - top();
        // Fits the source inside the area keeping its ratio, e.g. 1920×1080 into 790×412 uses
        // min(0.411, 0.381) = 0.381 and draws 732×412.
        double scale = Math.min((double) maxW / sourceW, (double) maxH / sourceH);
        int drawW = Math.max(1, (int) (sourceW * scale)), drawH = Math.max(1, (int) (sourceH * scale));
        int x = (this.width - drawW) / 2;
        int y = top() + (maxH - drawH) / 2;

        // "2 / 140", plus the source size once the thumbnail is here, plus the capture date.
        String info = (this.viewing + 1) + " / " + this.shots.size();
        if (tex != null) {
            info += "  ·  " + sourceW + "×" + sourceH;
        }
        String date = this.text.date(shot.modified());
        if (!date.isEmpty()) {
            info += "  ·  " + date;
        }
        if (shot.path().equals(this.undeletable)) {
            info += "  ·  " + this.text.deleteFailed;
        }
        graphics.centeredText(this.font, info, this.width / 2, 19, MUTED);
        graphics.fill(x, y, x + drawW, y + drawH, WELL); // shows through instead of popping in blank

        // Full resolution at the current window scale once it has loaded; the thumbnail until then.
        String key = null;
        if (tex != null) {
            // drawW is GUI-scaled, the texture is in device pixels.
            double scaleUp = (double) this.minecraft.getWindow().getWidth() / this.width;
            int wantW = (int) Math.round(drawW * scaleUp), wantH = (int) Math.round(drawH * scaleUp);
            key = "f:" + shot.path() + "@" + wantW + "x" + wantH;
            // Set every frame so drain() keeps only the result for the size currently needed.
            this.wantedFull = key;
            // Skips a new request while this key is loaded, pending or failed, so each size is
            // asked for once.
            if (!this.textures.containsKey(key) && this.loader != null
                    && !this.loader.pending(key) && !this.failed.contains(key)) {
                this.loader.request(key, shot.path(), wantW, wantH);
            }
        }
        Tex full = key != null ? this.textures.get(key) : null;
        // Falls back to the thumbnail while the full-size texture is still on its way.
        Tex shown = full != null ? full : tex;
        if (shown != null) {
            blit(graphics, shown, x, y, drawW, drawH, 0, 0, shown.width(), shown.height());
        } else if (this.failed.contains("t:" + shot.path())) {
            graphics.centeredText(this.font, this.text.broken, this.width / 2, y + drawH / 2 - 4, MUTED);
        } else {
            graphics.centeredText(this.font, this.text.loading, this.width / 2, y + drawH / 2 - 4, MUTED);
        }
        graphics.outline(x - 1, y - 1, drawW + 2, drawH + 2, FAINT);

        // Warm the neighbours so prev/next appears without a decode flash.
        if (this.viewing > 0) {
            // Thumbnails only; the neighbours' full-size textures are not requested until they are
            // opened.
            thumb(this.viewing - 1, true);
        }
        if (this.viewing < this.shots.size() - 1) {
            thumb(this.viewing + 1, true);
        }
    }

    /** Center-crop so the card never stretches: image window + blit's own u/v keep the source's ratio exactly. */
    private void drawCover(GuiGraphicsExtractor graphics, Tex tex, int x, int y, int w, int h) {
        double target = (double) w / h;
        double source = (double) tex.width() / tex.height();
        int uw = tex.width(), vh = tex.height(), u = 0, v = 0;
        if (source > target) {
            uw = (int) Math.round(tex.height() * target);
            u = (tex.width() - uw) / 2;
        } else {
            vh = (int) Math.round(tex.width() / target);
            v = (tex.height() - vh) / 2;
        }
        blit(graphics, tex, x, y, w, h, u, v, uw, vh);
    }

    private static void blit(GuiGraphicsExtractor graphics, Tex tex, int x, int y, int w, int h,
                             int u, int v, int uw, int vh) {
        // Passes the texture's own size so u, v, uw and vh are read in texture pixels.
        graphics.blit(RenderPipelines.GUI_TEXTURED, tex.id(), x, y, u, v, w, h, uw, vh, tex.width(), tex.height());
    }

    // --- input ---------------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons handle the click first, so a click on a footer button never opens a card.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        if (this.viewing < 0 && event.button() == 1) { // right-click opens the preview
            int index = hitThumb(event.x(), event.y());
            if (index >= 0) {
                show(index);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.viewing >= 0) {
            if (scrollY != 0) {
                // In the preview the wheel pages through shots, scrolling up going to the previous
                // one.
                step(scrollY > 0 ? -1 : 1);
            }
            return true;
        }
        // Each wheel unit moves the grid 30 px, clamped to the scroll range.
        this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - scrollY * 30));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (this.viewing >= 0) {
            if (key == KEY_LEFT || key == KEY_PAGE_UP) {
                step(-1);
                return true;
            }
            if (key == KEY_RIGHT || key == KEY_PAGE_DOWN) {
                step(1);
                return true;
            }
            if (key == KEY_DELETE) {
                askDelete();
                return true;
            }
            if (key == KEY_HOME) {
                show(0);
                return true;
            }
            if (key == KEY_END) {
                show(this.shots.size() - 1);
                return true;
            }
            return super.keyPressed(event);
        }
        // One page is the visible height less 20 px, so a strip of the previous view stays on
        // screen.
        double page = bottom() - top() - 20;
        if (key == KEY_PAGE_UP) {
            this.scroll = Math.max(0, this.scroll - page);
            return true;
        }
        if (key == KEY_PAGE_DOWN) {
            this.scroll = Math.min(maxScroll(), this.scroll + page);
            return true;
        }
        if (key == KEY_HOME) {
            this.scroll = 0;
            return true;
        }
        if (key == KEY_END) {
            this.scroll = maxScroll();
            return true;
        }
        return super.keyPressed(event);
    }
}
