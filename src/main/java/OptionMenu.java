/*
 * A menu scene that slides a hatched box in from the right, opens it vertically to full height,
 * waits for up, down and confirm input, then closes it to a line and slides it out to the left.
 * run resets the state through init and then loops once per frame. Each pass calls updateAnimation
 * to advance the state machine and repaints; keyPressed only records input, and updateAnimation
 * acts on it the next frame. Item labels come from the Text string table by id, from two fixed
 * ids, or from a caller-supplied array. Once run returns, getSelected gives the chosen row.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionMenu extends Scene {
	private FrameTimer timer;
	private int state;
	private int frameCounter;
	private byte selected;
	public byte previousSelected;
	private int menuX;
	private int menuY;
	private int menuWidth;
	private int animY;
	private int menuHeight;
	private int lineHeight;
	private int animHeight;
	private int animX;
	private int animWidth;
	private int firstStringId;
	private byte itemCount;
	private int indent;
	private int titleHeight;
	private int[] selectedColors;
	private int[] normalColors;
	private String[] items;
	private boolean finished;
	private boolean keyPressed = true;
	private boolean bordered;
	private String titleFont;
	private String itemFont;
	private String titleText;

	private ResourcePack background;
	private boolean partialRedraw = false;

	/**
	 * Loads count labels from consecutive Text ids starting at firstId. The title is wrapped to
	 * menuWidth, and its wrapped height plus 1 becomes titleHeight, which pushes every item row
	 * down.
	 */
	public OptionMenu(int x, int y, String fontName, String itemFontName, int[] colorTitle, int[] colorUnselected, int firstId, int count, boolean drawBorder, String title, ResourcePack background)

	{
		this.background = background;
		titleFont = fontName;
		itemFont = itemFontName;
		Text.setFont(itemFont);
		selectedColors = colorTitle;
		normalColors = colorUnselected;
		indent = Text.charWidth('W');
		if (itemFontName != "fontBig") {
			lineHeight = Text.fontHeight();
		} else {
			lineHeight = Text.fontHeight() - 3;
		}
		menuX = x;
		menuY = y;
		// Leaves a margin of x on both sides, e.g. a 176-pixel screen with x 10 gives a 156-pixel
		// menu.
		menuWidth = Screen.width - menuX * 2;

		firstStringId = firstId;
		titleText = title;
		itemCount = (byte) count;
		items = new String[count];
		for (int i = 0; i < itemCount; i++) {
			items[i] = Text.get(firstStringId + i);
		}

		if (titleText != null) {
			Text.setFont(titleFont);
			titleText = Text.wrap(titleText, menuWidth);

			titleHeight = Text.textHeight(titleText) + 1;

		}

		bordered = drawBorder;
	}

	/**
	 * Always builds a two-item menu from string ids 10 and 11, and always uses the font height
	 * minus 3 as the row height.
	 */
	public OptionMenu(int x, int y, String fontName, String itemFontName, int[] colorTitle, int[] colorUnselected, boolean drawBorder, String title, ResourcePack background)

	{

		this.background = background;

		titleFont = fontName;
		itemFont = itemFontName;
		Text.setFont(itemFont);
		selectedColors = colorTitle;
		normalColors = colorUnselected;
		indent = Text.charWidth('W');
		lineHeight = Text.fontHeight() - 3;
		menuX = x;
		menuY = y;
		menuWidth = Screen.width - menuX * 2;
		firstStringId = 10;

		itemCount = 2;
		items = new String[2];
		items[0] = Text.get(firstStringId);
		items[1] = Text.get(firstStringId + 1);

		titleText = title;

		if (titleText != null) {
			Text.setFont(titleFont);

			titleText = Text.wrap(titleText, menuWidth);
			titleHeight = Text.textHeight(titleText) + 1;

		}

		bordered = drawBorder;
	}

	/**
	 * Uses the given array as the item list. titleHeight here is one font line plus 2, however
	 * many lines the wrapped title has.
	 */
	public OptionMenu(int x, int y, String fontName, String itemFontName, int[] colorTitle, int[] colorUnselected, String[] elements, boolean drawBorder, String title, ResourcePack background)

	{
		this.background = background;
		titleFont = fontName;
		itemFont = itemFontName;
		Text.setFont(itemFont);
		selectedColors = colorTitle;
		normalColors = colorUnselected;
		indent = Text.charWidth('W');

		if (itemFontName != "fontBig") {
			lineHeight = Text.fontHeight();
		} else {
			lineHeight = Text.fontHeight() - 3;
		}
		menuX = x;
		menuY = y;
		menuWidth = Screen.width - menuX * 2;

		titleText = title;
		items = elements;
		itemCount = (byte) items.length;

		if (titleText != null) {
			Text.setFont(fontName);

			titleText = Text.wrap(titleText, menuWidth);

			titleHeight = Text.fontHeight() + 2;
		}

		bordered = drawBorder;
	}

	private void init() throws Exception {

		if (!Screen.hasBuffer()) {
			try {
				Screen.createBuffer();
			} catch (Exception e) {
				System.out.println("ERROR: Menu - Paint - cache");
			}
		}

		selected = 0;
		// Each row takes lineHeight plus one pixel, e.g. 3 items at lineHeight 12 with titleHeight
		// 15 give 13*3+15 = 54.
		menuHeight = (1 + lineHeight) * itemCount + titleHeight;
		// Keeps the larger of the given y and the y that centres the menu, e.g. centerY 104 and
		// height 54 give 77, so y 40 becomes 77.
		menuY = menuY > Screen.centerY - menuHeight / 2 ? menuY : Screen.centerY - menuHeight / 2;
		animX = Screen.width;
		// Addition binds tighter than &, so the menu's middle is rounded down to an even value
		// (105 becomes 104), and the box starts there as a one-pixel line.
		animY = menuY + menuHeight / 2 & ~1;
		animWidth = menuWidth;
		animHeight = 1;
		state = 1;
		keyPressed = false;
		finished = false;

	}

	public final void close() {
		timer = null;
		items = null;
	}

	public final void run() throws Exception {
		running = false;
		timer = new FrameTimer();
		init();
		running = true;
		do {

			timer.startFrame();

			// Counts 0 to 99 and then wraps.
			frameCounter++;
			if (frameCounter >= 100) {
				frameCounter = 0;
			}

			updateAnimation();
			Scene.repaintNow();

			timer.endFrame();
			timer.sync(70L);

		} while (!finished);
		running = false;
		// Restores the full-screen text clip that paintMenu narrows to the menu box.
		Text.setClip(0, 0, Screen.width, Screen.height);
	}

	// states: 1 slide in, 2 open, 3 close, 4 slide out, 5 waiting for input
	private void updateAnimation() {

		switch (state) {
		case 1:
			if (animX > menuX) {
				// Halves the distance to menuX each frame; integer division still lands on menuX,
				// e.g. from 176 to 10: 93, 51, 30, 20, 15, 12, 11, 10.
				animX = (animX + menuX) / 2;
			} else
			{
				state = 2;
			}

			break;

		case 2: {

			if (animY > menuY) {
				// animY moves halfway up toward menuY and the height grows by twice that step, so
				// the box opens around the same middle line.
				int dy = animY - (animY + menuY) / 2;
				animY = (animY + menuY) / 2;
				animY &= ~1;
				animHeight += dy << 1;
			} else
			{
				// Fully open: the next render draws the whole menu rather than only the changed
				// rows.
				state = 5;
				partialRedraw = false;
				Screen.renderToBuffer(this);
			}
			break;
		}

		case 3: {
			int ey = menuY + menuHeight / 2;

			// Moves the top halfway down toward the middle and halves the height each frame,
			// stopping once within 3 pixels, then snaps to a one-pixel line.
			if (animY < ey - 3) {
				int dy = (ey - animY) / 2 & ~1;
				animY = animY + dy;
				animHeight = animHeight / 2;
			} else
			{
				state = 4;
				animY = menuY + menuHeight / 2 & ~1;
				animHeight = 1;
				Screen.renderToBuffer(this);
			}
			break;
		}

		case 4: {

			if (animX > -animWidth - menuX) {
				// Moves animX toward -animWidth - menuX, e.g. width 156 and menuX 10 give 10, -83,
				// -130, -153, -165, -170, then finished.
				animX = -animWidth - menuX + ((animX + animWidth) / 2);
			} else
			{
				finished = true;
			}
			break;
		}
		case 5: {
			// Only changed rows need repainting, so this sets the partial redraw flag for
			// paintMenu.
			if (keyPressed) {
				partialRedraw = true;
				Screen.renderToBuffer(this);

			}
			break;
		}
		}//switch

		// Clearing here every frame means a key press is acted on only in the one update that
		// follows it.
		keyPressed = false;
	}

	protected final void paint(Graphics g) {
		paintMenu(g);
	}

	public final byte getSelected() {
		return selected;
	}

	/**
	 * While animating, draws the background and the box at its current animated geometry; when
	 * open, re-renders only when asked for a full paint.
	 */
	protected final void paintContent(Graphics g, boolean full) {
		g.setClip(0, 0, Screen.width, Screen.height);
		switch (state) {
		case 1:
		case 2:
		case 3:
		case 4:

			paintBackground(g);

			drawHatchedBox(g, animX, animY, animWidth, animHeight);
			break;
		case 5:
			if (full) {
				Screen.renderToBuffer(this);
			}
			break;
		}

	}

	private void paintBackground(Graphics g) {
		if (background != null) {
			g.setColor(0x000000);
			g.fillRect(0, 0, Screen.width, Screen.height);
			for (int i = 0; i < background.frameCount(); i++) {
				// Stacks every background frame down the screen, each one frame-0 height apart and
				// horizontally centred (17 is TOP|HCENTER). Nothing is drawn when background is
				// null.
				background.drawFrame(g, i, Screen.centerX, i * background.frameHeight(0), 17, 0);
			}
		}
	}

	private void paintMenu(Graphics g) {
		switch (state) {
		case 1:
		case 2:
		case 3:
		case 4:
			paintBackground(g);
			break;

		case 5:
			Text.setFont(itemFont);

			Text.setClip(menuX, menuY, menuWidth, menuHeight);

			// A full redraw repaints background, border, title and all rows; otherwise only the
			// two rows touched by the last key are repainted.
			if (!partialRedraw) {

				paintBackground(g);
				g.setColor(0x000000);
				if (bordered) {
					drawHatchedBox(g, menuX - 1, menuY - 1, menuWidth + 2, menuHeight + 2);
				}

				if (titleText != null) {

					Text.setFont(titleFont);
					Text.setColors(selectedColors);

					Text.drawText(g, menuX + menuWidth / 2, menuY, 17, titleText);

					// Two lines under the title, in the same two colors as the hatched box
					// outline.
					g.setColor(0x95FD8A);
					g.drawLine(menuX - 2, menuY + titleHeight - 3, menuX + menuWidth + 2, menuY + titleHeight - 3);
					g.setColor(0x13C600);
					g.drawLine(menuX - 2, menuY + titleHeight - 2, menuX + menuWidth + 2, menuY + titleHeight - 2);

				}

				Text.setFont(itemFont);
				for (int i = 0; i < itemCount; i++) {

					if (selected == i) {
						Text.setColors(selectedColors);
						// Row i sits at menuY + (1+lineHeight)*i + titleHeight, e.g. row 2 with
						// lineHeight 12 and titleHeight 15 is 41 pixels below menuY (16 is
						// TOP|LEFT).
						Text.drawText(g, menuX + indent, menuY + (1 + lineHeight) * i + titleHeight, 16, items[i]);

					} else {
						Text.setColors(normalColors);
						Text.drawText(g, menuX + indent, menuY + (1 + lineHeight) * i + titleHeight, 16, items[i]);

					}

				}
			} else {
				// only redraw the previously and the newly selected item
				Text.setFont(itemFont);
				// Reset so the next render without a key press falls back to a full redraw.
				partialRedraw = false;

				Text.setColors(normalColors);
				// previousSelected is set in keyPressed before the selection moves, so this repaints
				// the old row in the normal colors.
				Text.drawText(g, menuX + indent, menuY + (1 + lineHeight) * previousSelected + titleHeight, 16, items[previousSelected]);

				Text.setColors(selectedColors);
				Text.drawText(g, menuX + indent, menuY + (1 + lineHeight) * selected + titleHeight, 16, items[selected]);

			}

			g.setClip(0, 0, Screen.width, Screen.height);
			break;

		}

	}

	/**
	 * Fills the box with diagonal lines every 2 pixels, clipped to the box, then draws two
	 * outlines 1 and 2 pixels outside it.
	 */
	private static void drawHatchedBox(Graphics g, int ax, int ay, int aw, int ah) {

		g.setColor(0x12601D);
		g.setClip(ax, ay, aw + 1, ah + 1);
		// Each line rises ah pixels to the right, so starting ah pixels left of the box lets the
		// slanted lines also cover its left edge.
		for (int x = ax - ah; x < ax + aw; x += 2) {
			g.drawLine(x, ay + ah, x + ah, ay);
		}

		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0x95FD8A);
		g.drawRect(ax - 1, ay - 1, aw + 2, ah + 2);

		g.setColor(0x13C600);
		g.drawRect(ax - 2, ay - 2, aw + 4, ah + 4);
	}

	/**
	 * previousSelected is stored before any move so the partial redraw can repaint the old row.
	 * Outside state 5 the selection never changes.
	 */
	protected final void keyPressed(int keyCode, int direction) {

		keyPressed = true;
		previousSelected = selected;

		switch (state) {
		case 5:

			if (direction == 1) {
				selected--;
				if (selected < 0) {
					// Moving up from the first row wraps to the last.
					selected = (byte) (itemCount - 1);
				}

			}

			if (direction == 2) {
				selected++;
				if (selected >= itemCount) {
					// Moving down past the last row wraps to the first.
					selected = 0;
				}
			}

			// 53 is the key code of the '5' key; confirming starts the close animation, and the
			// row chosen at that moment is the result.
			if (keyCode == 53 || direction == 9 || keyCode == -5) {
				state = 3;

			}
			break;

		}

	}

}
