/*
 * An in-game screenshot gallery with two modes chosen by `viewing`: a scrolling grid of thumbnails
 * and a single-shot viewer. Images are decoded off-thread by a `Shots.Loader` under string keys,
 * "t:<path>" for thumbnails and "f:<path>@<w>x<h>" for viewer-sized images. Each frame first
 * drains finished decodes into registered dynamic textures and records failures so they are not
 * requested again. `show` switches modes and rebuilds the widgets through `init`. Texture memory
 * is bounded by keeping one full-size image and evicting thumbnails far from the visible rows.
 * `cleanup` shuts the loader and releases every texture, but it is put off while the delete
 * confirmation is showing.
 */
package fun.dalrotix.neo;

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

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** In-game screenshot gallery. */
public final class ScreenshotsScreen extends Screen {

	// Grid thumbnails decode to this size; the viewer asks for its drawn size instead.
	private static final int THUMB_W = 384;
	private static final int THUMB_H = 216;
	private static final int THUMB_CACHE = 120; // evict beyond this many live thumbnails

	// GLFW key codes the page handles itself.
	private static final int KEY_RIGHT = 262;
	private static final int KEY_LEFT = 263;
	private static final int KEY_DELETE = 261;
	private static final int KEY_PAGE_UP = 266;
	private static final int KEY_PAGE_DOWN = 267;
	private static final int KEY_HOME = 268;
	private static final int KEY_END = 269;

	// ARGB colours.
	private static final int WHITE = 0xFFFFFFFF;
	private static final int MUTED = 0xFFA0A0A0;
	private static final int FAINT = 0x40FFFFFF; // hairlines, rest-state outlines
	private static final int WELL = 0xFF141414; // tile backdrop behind covered thumbnails

	/**
	 * `width` and `height` are the uploaded, possibly scaled image; `sourceWidth` and
	 * `sourceHeight` are the file's own size, which the viewer uses for aspect ratio and its size
	 * label.
	 */
	private record Tex(ResourceLocation id, int width, int height,
			int sourceWidth, int sourceHeight) {
	}

	/** The uniform-grid math, precomputed once per measurement. */
	private record Grid(int left, int cols, int cellW, int thumbH, int cellH,
			int gap) {

		/**
		 * For example, 3 columns of 128 with an 8 px gap gives 3*128 + 2*8 = 400.
		 */
		int width() {
			return this.cols * this.cellW + (this.cols - 1) * this.gap;
		}

		int rowStep() {
			return this.cellH + this.gap;
		}
	}

	/** Monotonic across instances, so reopening the page never reuses a texture id. */
	private static int serial;

	private final Screen parent;
	private final Shots.Text text;
	private final Path dir;
	/**
	 * Each entry owns a registered texture, so every removal path must also release its id.
	 */
	private final Map<String, Tex> textures = new HashMap<>();
	/**
	 * Membership also makes the grid draw "×" and the viewer show the broken text.
	 */
	private final Set<String> failed = new HashSet<>(); // keys whose decode failed, not to be retried
	/**
	 * Created in `init` and set to null by `cleanup`; every caller checks for null.
	 */
	private Shots.Loader<NativeImage> loader;
	/**
	 * Replaced by a fresh folder scan on each `init`.
	 */
	private List<Shots.Shot> shots = List.of();
	private int viewing = -1; // -1 = gallery, otherwise the open shot

	/**
	 * Grid offset in pixels, kept within 0 and `maxScroll()`.
	 */
	private double scroll;
	private boolean confirming; // the delete dialog is mid-flight
	private String wantedFull; // the full-res key the viewer currently wants
	private Path undeletable; // the file whose last delete failed; its viewer line says so
	private Button prev;
	private Button next;

	public ScreenshotsScreen(final Screen parent) {
		// Texts follow the currently selected game language.
		this(parent, new Shots.Text(Minecraft.getInstance().getLanguageManager().getSelected()));
	}

	private ScreenshotsScreen(final Screen parent, final Shots.Text text) {
		super(Component.literal(text.title));
		this.parent = parent;
		this.text = text;
		this.dir = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
	}

	private static Component lit(final String value) {
		return Component.literal(value);
	}

	// NativeImage pixels are ABGR: swap the red and blue channels of ARGB.
	private static int abgr(final int argb) {
		// For example, 0xFF112233 becomes 0xFF332211: alpha and green stay, and the low and high
		// colour bytes trade places.
		return (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >> 16) & 0xFF);
	}

	/**
	 * Converter handed to the loader; expects a row-major ARGB array holding width*height entries.
	 */
	private static NativeImage image(final Shots.Pixels pixels) {
		final NativeImage image = new NativeImage(pixels.width(), pixels.height(), false);
		final int[] argb = pixels.argb();
		int i = 0;
		for (int y = 0; y < pixels.height(); y++) {
			for (int x = 0; x < pixels.width(); x++) {
				image.setPixelRGBA(x, y, abgr(argb[i++]));
			}
		}
		return image;
	}

	@Override
	protected void init() {
		// The loader survives resizes and mode switches, which rerun `init`, so in-flight decodes
		// are kept; it is recreated only after `cleanup`.
		if (this.loader == null) {
			this.loader = new Shots.Loader<>(ScreenshotsScreen::image);
		}
		this.shots = Shots.list(this.dir);
		// Clamps when files vanished: viewing index 4 of 5, with the last one deleted, becomes 3;
		// with none left it becomes -1, the gallery.
		if (this.viewing >= this.shots.size()) {
			this.viewing = this.shots.size() - 1;
		}
		final int y = this.height - 28;
		if (this.viewing < 0) {
			// Two buttons, each at most 150 wide, sit 4 px either side of the centre.
			final int w = Math.min(150, (this.width - 40) / 2);
			this.addRenderableWidget(Button.builder(lit(this.text.openFolder), b -> this.openFolder())
					.bounds(this.width / 2 - w - 4, y, w, 20).build());
			this.addRenderableWidget(Button.builder(lit(this.text.done), b -> this.onClose())
					.bounds(this.width / 2 + 4, y, w, 20).build());
			// The window or the shot count may have shrunk since the last layout.
			this.scroll = Math.min(this.scroll, this.maxScroll());
			this.next = null;
			this.prev = null;
		} else {
			final int w = Math.min(110, (this.width - 48) / 3);
			// Centres three buttons 8 px apart: at width 400, w = 110 and left = 200-55-8-110 =
			// 27, so buttons start at 27, 145 and 263, and the middle one spans 145 to 255 around
			// 200.
			final int left = this.width / 2 - w / 2 - 8 - w;
			this.addRenderableWidget(
					Button.builder(lit(this.text.back), b -> this.show(-1)).bounds(left, y, w, 20).build());
			this.addRenderableWidget(Button.builder(lit(this.text.openFolder), b -> this.openFolder())
					.bounds(left + w + 8, y, w, 20).build());
			this.addRenderableWidget(Button.builder(lit(this.text.delete), b -> this.askDelete())
					.bounds(left + 2 * (w + 8), y, w, 20).build());
			final int cy = (this.top() + this.bottom()) / 2 - 10;
			this.prev = this.addRenderableWidget(
					Button.builder(lit("<"), b -> this.step(-1)).bounds(6, cy, 20, 20).build());
			this.next = this.addRenderableWidget(
					Button.builder(lit(">"), b -> this.step(1)).bounds(this.width - 26, cy, 20, 20).build());
			// Arrows are disabled at the first and last shot.
			this.prev.active = this.viewing > 0;
			this.next.active = this.viewing < this.shots.size() - 1;
		}
	}

	private void show(final int index) {
		final boolean backToGallery = this.viewing >= 0 && index < 0;
		final int leaving = this.viewing;
		this.viewing = index;
		// Scroll the grid so the shot just viewed is visible.
		if (backToGallery) {
			this.reveal(leaving);
		}
		// Clears the widgets and reruns `init`, which builds the buttons for the new mode and
		// rescans the folder.
		this.rebuildWidgets();
	}

	private void step(final int direction) {
		// Clamped, so stepping past either end lands on the current index and does nothing.
		final int target = Math.max(0, Math.min(this.shots.size() - 1, this.viewing + direction));
		if (target != this.viewing) {
			this.show(target);
		}
	}

	@Override
	public void onClose() {
		// Escape or Done in the viewer returns to the grid; only from the grid does the screen
		// close.
		if (this.viewing >= 0) {
			this.show(-1);
			return;
		}
		// `setScreen` then calls `removed`, which runs `cleanup` again harmlessly.
		this.cleanup();
		this.minecraft.setScreen(this.parent);
	}

	@Override
	public void removed() {
		// A modal dialog removes us while it is mid-flight to stack itself; cleanup waits.
		if (!this.confirming) {
			this.cleanup();
		}
	}

	// Idempotent: safe to call more than once.
	private void cleanup() {
		if (this.loader != null) {
			this.loader.shutdown();
		}
		this.loader = null;
		for (final Tex tex : this.textures.values()) {
			this.minecraft.getTextureManager().release(tex.id());
		}
		this.textures.clear();
		// A later opening of the page retries decodes that failed here.
		this.failed.clear();
	}

	private void openFolder() {
		try {
			// Creating the folder first lets it open before any screenshot exists; a failure is
			// ignored and opening is still tried.
			Files.createDirectories(this.dir);
		} catch (final IOException ignored) {
		}
		Util.getPlatform().openPath(this.dir);
	}

	private void askDelete() {
		if (this.viewing < 0) {
			return;
		}
		// Captured now so the callback deletes the shot that was confirmed, whatever the list
		// holds by then.
		final Shots.Shot shot = this.shots.get(this.viewing);
		// Must be set before `setScreen`, which calls `removed` on this screen.
		this.confirming = true;
		this.minecraft
				.setScreen(new ConfirmScreen(
						confirmed -> {
							this.confirming = false;
							if (confirmed) {
								this.delete(shot);
							}
							// Coming back reruns `init`, which rescans the folder.
							this.minecraft.setScreen(this);
						},
						lit(this.text.deleteTitle),
						lit(String.format(this.text.deleteBody, shot.name())),
						lit(this.text.deleteYes),
						lit(this.text.cancel)));
	}

	// The next folder scan drops the tile.
	private void delete(final Shots.Shot shot) {
		try {
			// A file that is already gone counts as deleted.
			Files.deleteIfExists(shot.path());
		} catch (final IOException e) {
			// The viewer meta line shows the delete-failed text for this path.
			this.undeletable = shot.path();
		}
		final String thumbKey = "t:" + shot.path();
		final String fullPrefix = "f:" + shot.path() + "@";
		// Drops the thumbnail and every full-size variant of this path, whatever size was decoded.
		this.textures.entrySet().removeIf(e -> {
			final boolean hit = e.getKey().equals(thumbKey) || e.getKey().startsWith(fullPrefix);
			if (hit) {
				this.minecraft.getTextureManager().release(e.getValue().id());
			}
			return hit;
		});
	}

	private void drain() {
		if (this.loader == null) {
			return;
		}
		for (final Shots.Loader.Done<NativeImage> done : this.loader.drain()) {
			if (done.failed()) {
				// No image is delivered for a failure; the key blocks further requests.
				this.failed.add(done.key());
				continue;
			}
			final NativeImage image = done.image();
			// A decode outlived its view (scrolled past, or stepped away): never upload it.
			if (done.key().startsWith("f:") && !done.key().equals(this.wantedFull)) {
				image.close();
				continue;
			}
			if (done.key().startsWith("f:")) {
				this.dropFull(); // one full-res bitmap at a time
			}
			// `serial` rises with every upload, so each registration gets a fresh id, even after
			// older ones are released.
			final ResourceLocation id = ResourceLocation.fromNamespaceAndPath("dalrotix", "screenshots/" + serial++);
			this.minecraft.getTextureManager().register(id, new DynamicTexture(image));
			final Tex previous = this.textures.put(done.key(),
					new Tex(id, image.getWidth(), image.getHeight(), done.sourceWidth(), done.sourceHeight()));
			// The replaced texture is released so it does not stay registered.
			if (previous != null) {
				this.minecraft.getTextureManager().release(previous.id());
			}
		}
	}

	private void dropFull() {
		this.textures.entrySet().removeIf(e -> {
			final boolean hit = e.getKey().startsWith("f:");
			if (hit) {
				this.minecraft.getTextureManager().release(e.getValue().id());
			}
			return hit;
		});
	}

	private Tex thumb(final int index, final boolean schedule) {
		final String key = "t:" + this.shots.get(index).path();
		Tex tex = this.textures.get(key);
		if (tex == null && schedule && this.loader != null && !this.failed.contains(key)) {
			this.loader.request(key, this.shots.get(index).path(), THUMB_W, THUMB_H);
		}
		// Null while the decode is pending or after it failed; callers draw a placeholder.
		return tex;
	}

	// Runs only once the cache grows past THUMB_CACHE; drops thumbnails outside the given range.
	private void evictThumbs(final int from, final int to) {
		// Counts thumbnails only; full-size images never count and are never evicted here.
		if (this.textures.keySet().stream().filter(k -> k.startsWith("t:")).count() <= THUMB_CACHE) {
			return;
		}
		final Set<String> keep = new HashSet<>();
		// The keep range is clamped to the list, so a negative `from` starts at 0.
		for (int i = Math.max(0, from); i <= Math.min(this.shots.size() - 1, to); i++) {
			keep.add("t:" + this.shots.get(i).path());
		}
		this.textures.entrySet().removeIf(e -> {
			final boolean stale = e.getKey().startsWith("t:") && !keep.contains(e.getKey());
			if (stale) {
				this.minecraft.getTextureManager().release(e.getValue().id());
			}
			return stale;
		});
	}

	private int top() {
		// Leaves room above for the title, name and meta lines drawn at y 7 to 19.
		return 32;
	}

	private int bottom() {
		// Leaves room below for the button row at height - 28.
		return this.height - 36;
	}

	private Grid grid() {
		final int gap = 8;
		final int usable = Math.max(120, Math.min(this.width - 32, 980));
		// Fits as many 128-wide cells as possible: at width 432, usable = 400, cols = 408/136 = 3,
		// cellW = (400-16)/3 = 128 and thumbH = 72.
		final int cols = Math.max(1, (usable + gap) / (128 + gap));
		final int cellW = (usable - (cols - 1) * gap) / cols;
		final int thumbH = cellW * 9 / 16;
		// The prototype exists only to measure the grid width; the real grid is centred, for
		// example left = (432-400)/2 = 16.
		final Grid proto = new Grid(0, cols, cellW, thumbH, thumbH + 5 + this.font.lineHeight, gap);
		return new Grid((this.width - proto.width()) / 2, cols, cellW, thumbH, proto.cellH(), gap);
	}

	private double maxScroll() {
		final Grid g = this.grid();
		// Rounds up: 10 shots in 3 columns make 4 rows.
		final int rows = (this.shots.size() + g.cols() - 1) / g.cols();
		// The trailing gap after the last row is not content, so it is subtracted along with the
		// visible height.
		return Math.max(0, rows * g.rowStep() - g.gap() - (this.bottom() - this.top()));
	}

	private void reveal(final int index) {
		if (index < 0) {
			return;
		}
		final Grid g = this.grid();
		final int cellY = (index / g.cols()) * g.rowStep();
		// Scrolls up to the row's top if it is above the view, or down until its bottom edge is
		// visible if it is below.
		if (cellY < this.scroll) {
			this.scroll = cellY;
		} else if (cellY + g.cellH() > this.scroll + (this.bottom() - this.top())) {
			this.scroll = cellY + g.cellH() - (this.bottom() - this.top());
		}
		this.scroll = Math.max(0, Math.min(this.scroll, this.maxScroll()));
	}

	// -1 unless the point is over a cell.
	private int hitThumb(final double mx, final double my) {
		if (my < this.top() || my >= this.bottom()) {
			return -1;
		}
		final Grid g = this.grid();
		final double lx = mx - g.left();
		// Converts to content coordinates, so rows scrolled off the top are counted.
		final double ly = my - this.top() + this.scroll;
		if (lx < 0 || ly < 0) {
			return -1;
		}
		final int col = (int) (lx / (g.cellW() + g.gap()));
		final int row = (int) (ly / g.rowStep());
		// Rejects columns past the grid and points in the gaps to the right of or below a cell.
		if (col >= g.cols() || (lx - col * (g.cellW() + g.gap())) >= g.cellW() || (ly - row * g.rowStep()) >= g.cellH()) {
			return -1;
		}
		final int index = row * g.cols() + col;
		// The last row may be only partly filled.
		return index < this.shots.size() ? index : -1;
	}

	@Override
	public void render(final GuiGraphics g, final int mouseX, final int mouseY, final float partialTick) {
		// Draining first lets decodes finished since the last frame draw this frame.
		this.drain();
		super.render(g, mouseX, mouseY, partialTick);
		if (this.viewing < 0) {
			this.drawGrid(g, mouseX, mouseY);
		} else {
			this.drawViewer(g);
		}
	}

	private void drawGrid(final GuiGraphics g, final int mouseX, final int mouseY) {
		final String count = this.shots.isEmpty() ? "" : "  " + this.shots.size();
		final int titleWidth = this.font.width(this.text.title);
		final int countWidth = this.font.width(count);
		// Title and count are centred as one string, the count in the muted colour.
		final int x = (this.width - titleWidth - countWidth) / 2;
		g.drawString(this.font, this.text.title, x, 13, WHITE);
		g.drawString(this.font, count, x + titleWidth, 13, MUTED);

		if (this.shots.isEmpty()) {
			final int mid = (this.top() + this.bottom()) / 2;
			g.drawCenteredString(this.font, this.text.empty, this.width / 2, mid - 10, WHITE);
			// The hint names whatever key is bound to screenshots.
			final String key = this.minecraft.options.keyScreenshot.getTranslatedKeyMessage().getString();
			g.drawCenteredString(this.font, String.format(this.text.emptyHint, key), this.width / 2, mid + 4, MUTED);
			return;
		}

		final Grid grid = this.grid();
		final int firstRow = (int) (this.scroll / grid.rowStep());
		// Counts the row cut off at the bottom; `last` is then clamped to the list.
		final int lastRow = (int) ((this.scroll + (this.bottom() - this.top())) / grid.rowStep());
		final int first = firstRow * grid.cols();
		final int last = Math.min(this.shots.size() - 1, (lastRow + 1) * grid.cols() - 1);
		final int hovered = this.hitThumb(mouseX, mouseY);

		// Clips partly visible rows to the list area between `top` and `bottom`.
		g.enableScissor(0, this.top(), this.width, this.bottom());
		for (int i = first; i <= last; i++) {
			final int cx = grid.left() + (i % grid.cols()) * (grid.cellW() + grid.gap());
			final int cy = this.top() + (i / grid.cols()) * grid.rowStep() - (int) this.scroll;
			final boolean hover = i == hovered;
			g.fill(cx, cy, cx + grid.cellW(), cy + grid.thumbH(), WELL);
			final Tex thumb = this.thumb(i, true);
			if (thumb != null) {
				this.drawCover(g, thumb, cx, cy, grid.cellW(), grid.thumbH());
			} else if (this.failed.contains("t:" + this.shots.get(i).path())) {
				// A failed thumbnail shows a mark instead of being requested again.
				g.drawCenteredString(this.font, "×", cx + grid.cellW() / 2, cy + grid.thumbH() / 2 - 4, MUTED);
			}
			g.renderOutline(cx - 1, cy - 1, grid.cellW() + 2, grid.thumbH() + 2, hover ? WHITE : FAINT);
			// The date is cut to the cell width so captions never overlap.
			final String date = this.font.plainSubstrByWidth(this.text.date(this.shots.get(i).modified()), grid.cellW());
			g.drawString(this.font, date, cx, cy + grid.thumbH() + 4, hover ? WHITE : MUTED);
		}
		g.disableScissor();

		// Keep a row of decodes ahead of the scroll so the next view does not pop in.
		for (int i = Math.max(0, first - grid.cols()); i < first; i++) {
			this.thumb(i, true);
		}
		for (int i = last + 1; i <= Math.min(this.shots.size() - 1, last + grid.cols()); i++) {
			this.thumb(i, true);
		}
		// Keeps three rows either side of the visible ones, which covers the prefetch row above
		// and below.
		this.evictThumbs(first - 3 * grid.cols(), last + 3 * grid.cols());

		final double max = this.maxScroll();
		if (max > 0) {
			final int height = this.bottom() - this.top();
			// Thumb length is the visible share of the content, at least 16: a height of 200 with
			// a max of 300 gives 200*200/500 = 80.
			final int barHeight = Math.max(16, (int) (height * height / (height + max)));
			// Thumb position moves in proportion to scroll/max.
			final int barTop = this.top() + (int) ((height - barHeight) * this.scroll / max);
			final int barX = grid.left() + grid.width() + 5;
			g.fill(barX, this.top(), barX + 2, this.bottom(), FAINT);
			g.fill(barX, barTop, barX + 2, barTop + barHeight, 0xFFC0C0C0);
		}
	}

	private void drawViewer(final GuiGraphics g) {
		final Shots.Shot shot = this.shots.get(this.viewing);
		g.drawCenteredString(this.font, this.font.plainSubstrByWidth(shot.name(), this.width - 16), this.width / 2, 7,
				WHITE);

		// The thumbnail doubles as the size source; until it loads, a 16:9 placeholder box is laid
		// out.
		final Tex base = this.thumb(this.viewing, true);
		final int imgW = base != null ? base.sourceWidth() : 16;
		final int imgH = base != null ? base.sourceHeight() : 9;
		final int pad = 32;
		final int right = this.width - pad;
		final int top = this.top();
		final int bottom = this.bottom();
		// Largest scale that fits both ways: a 336x232 area and a 1920x1080 shot give min(0.175,
		// 0.215) = 0.175, drawn at 336x189.
		final double fit = Math.min((double) (right - pad) / imgW, (double) (bottom - top) / imgH);
		final int drawW = Math.max(1, (int) (imgW * fit));
		final int drawH = Math.max(1, (int) (imgH * fit));
		final int dx = (this.width - drawW) / 2;
		final int dy = top + (bottom - top - drawH) / 2;

		String meta = (this.viewing + 1) + " / " + this.shots.size();
		if (base != null) {
			meta += "  ·  " + imgW + "×" + imgH;
		}
		final String when = this.text.date(shot.modified());
		if (!when.isEmpty()) {
			meta += "  ·  " + when;
		}
		if (shot.path().equals(this.undeletable)) {
			meta += "  ·  " + this.text.deleteFailed;
		}
		g.drawCenteredString(this.font, meta, this.width / 2, 19, MUTED);

		g.fill(dx, dy, dx + drawW, dy + drawH, WELL);
		String fullKey = null;
		if (base != null) {
			// Converts GUI pixels to window pixels so the full decode matches its size on screen;
			// the size is in the key, so a resize asks for a new decode.
			final double scale = (double) this.minecraft.getWindow().getWidth() / this.width;
			final int fw = (int) Math.round(drawW * scale);
			final int fh = (int) Math.round(drawH * scale);
			fullKey = "f:" + shot.path() + "@" + fw + "x" + fh;
			// Updated every frame; `drain` discards finished full-size decodes with any other key.
			this.wantedFull = fullKey;
			// The pending check stops a request from being repeated every frame while it is in
			// flight.
			if (!this.textures.containsKey(fullKey) && this.loader != null && !this.loader.pending(fullKey)
					&& !this.failed.contains(fullKey)) {
				this.loader.request(fullKey, shot.path(), fw, fh);
			}
		}
		final Tex full = fullKey == null ? null : this.textures.get(fullKey);
		final Tex shown = full != null ? full : base; // a blurry thumbnail beats nothing
		if (shown != null) {
			// Draws the whole texture scaled into the fitted rectangle.
			blit(g, shown, dx, dy, drawW, drawH, 0, 0, shown.width(), shown.height());
		} else if (this.failed.contains("t:" + shot.path())) {
			g.drawCenteredString(this.font, this.text.broken, this.width / 2, dy + drawH / 2 - 4, MUTED);
		} else {
			g.drawCenteredString(this.font, this.text.loading, this.width / 2, dy + drawH / 2 - 4, MUTED);
		}
		g.renderOutline(dx - 1, dy - 1, drawW + 2, drawH + 2, FAINT);

		// Prefetch the neighbours' thumbnails so arrowing through stays instant.
		if (this.viewing > 0) {
			this.thumb(this.viewing - 1, true);
		}
		if (this.viewing < this.shots.size() - 1) {
			this.thumb(this.viewing + 1, true);
		}
	}

	// Center-crop (cover fit) through the texture's UV window.
	private void drawCover(final GuiGraphics g, final Tex tex, final int x, final int y, final int w, final int h) {
		final double wanted = (double) w / h;
		final double actual = (double) tex.width() / tex.height();
		int su = 0;
		int sv = 0;
		int sw = tex.width();
		int sh = tex.height();
		// Crops the overflowing side: a 400x300 texture into a 16:9 cell keeps sh =
		// round(400/1.778) = 225 rows, starting at sv = 37.
		if (actual > wanted) {
			sw = (int) Math.round(tex.height() * wanted);
			su = (tex.width() - sw) / 2;
		} else {
			sh = (int) Math.round(tex.width() / wanted);
			sv = (tex.height() - sh) / 2;
		}
		blit(g, tex, x, y, w, h, su, sv, sw, sh);
	}

	// Draws a UV window of the texture, scaled into the given rectangle.
	private static void blit(final GuiGraphics g, final Tex tex, final int x, final int y, final int w, final int h,
			final int su, final int sv, final int sw, final int sh) {
		// The texture's full size is passed so the UV window maps to the right fraction of it.
		g.blit(tex.id(), x, y, w, h, su, sv, sw, sh, tex.width(), tex.height());
	}

	@Override
	public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
		// Buttons get the click first.
		if (super.mouseClicked(mouseX, mouseY, button)) {
			return true;
		}
		// Only a left click on a tile in the grid opens the viewer.
		if (this.viewing < 0 && button == 0) {
			final int i = this.hitThumb(mouseX, mouseY);
			if (i >= 0) {
				this.show(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean mouseScrolled(final double mouseX, final double mouseY, final double deltaX, final double deltaY) {
		if (this.viewing >= 0) {
			// One shot per scroll event.
			if (deltaY != 0) {
				// Wheel up goes to the previous shot and wheel down to the next.
				this.step(deltaY > 0 ? -1 : 1);
			}
			return true;
		}
		// Each wheel unit scrolls 30 px, kept within range.
		this.scroll = Math.max(0, Math.min(this.maxScroll(), this.scroll - deltaY * 30));
		return true;
	}

	@Override
	public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
		if (this.viewing >= 0) {
			switch (keyCode) {
				case KEY_LEFT, KEY_PAGE_UP -> {
					this.step(-1);
					return true;
				}
				case KEY_RIGHT, KEY_PAGE_DOWN -> {
					this.step(1);
					return true;
				}
				case KEY_HOME -> {
					this.show(0);
					return true;
				}
				case KEY_END -> {
					this.show(this.shots.size() - 1);
					return true;
				}
				case KEY_DELETE -> {
					this.askDelete();
					return true;
				}
				default -> {
				}
			}
		} else {
			// A page is 20 px short of the visible height, so some rows stay in view after paging.
			final double page = this.bottom() - this.top() - 20;
			switch (keyCode) {
				case KEY_PAGE_UP -> {
					this.scroll = Math.max(0, this.scroll - page);
					return true;
				}
				case KEY_PAGE_DOWN -> {
					this.scroll = Math.min(this.maxScroll(), this.scroll + page);
					return true;
				}
				case KEY_HOME -> {
					this.scroll = 0;
					return true;
				}
				case KEY_END -> {
					this.scroll = this.maxScroll();
					return true;
				}
				default -> {
				}
			}
		}
		// Unhandled keys, Escape among them, fall through to the base screen, which routes Escape
		// to `onClose`.
		return super.keyPressed(keyCode, scanCode, modifiers);
	}
}
