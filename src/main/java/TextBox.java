/*
 * Types a chapter's dialogue out of a StringBuffer one more character per paint, over two lines,
 * with a portrait and name plate that change at given text positions. ChapterScript is created
 * with this box and plays the chapter. The arrays given to loadNames and loadDatas decide
 * portraits, highlighted characters, and positions where typing stops for a 6-frame sparkle.
 * handleKey either moves to the next page or reveals 35 more characters. In the text, '/' breaks a
 * page and '*' stops drawing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox {
	protected StringBuffer text;
	private Image sparkle;
	private GameScreen game;
	/**
	 * headKeys are text positions where the speaker changes; entry k selects
	 * images[headIndexes[k]] and names[nameIndexes[k]].
	 */
	private int[] headKeys;
	private int[] headIndexes;
	public Image[] images;
	private Image[] names;
	private int[] nameIndexes;
	/**
	 * At text position triggerPos[j], typing stops and the sparkle row triggerVals[j] plays at
	 * (spriteXs[j], spriteYs[j]).
	 */
	private int[] triggerPos;
	private int[] triggerVals;
	private int[] highlights;
	private int[] spriteXs;
	private int[] spriteYs;
	
	/**
	 * Text lines are drawn at baseY + 100 = 274 and 295.
	 */
	private int baseY = 174;
	private ChapterScript script;
	
	private int headSel = 0;
	private int nameSel = 0;
	
	private int penX = 0;
	private int lineY = 0;
	private int charsDrawn = 0;
	/**
	 * pos is the buffer index of the current page's first character; endPos marks where revelation
	 * ends, and it grows by one each paint.
	 */
	public int pos = 0;
	
	private boolean wrapPending;
	private boolean waiting;
	private int endPos = 0;
	private int drawnCount;
	
	private byte animFrame;
	private byte animTick;
	
	private boolean typing = true;
	private boolean paused;
	private int triggerVal;
	private int spriteX;
	private int spriteY;
	public boolean hidden = true;

	public TextBox(GameScreen screen, int chapter) {
		this.game = screen;
		this.script = new ChapterScript(this);
		this.script.playChapter(chapter);
		try {
			this.sparkle = Image.createImage("/head/ts.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A file that fails to load leaves a null slot, which paint would later try to draw.
	 */
	public final void loadNames(String[] files, int[] indexes) {
		this.names = new Image[files.length];
		int j;
		for (j = 0; j < this.names.length; j++) {
			try {
				this.names[j] = Image.createImage("/name/" + files[j] + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.nameIndexes = new int[indexes.length];
		for (j = 0; j < indexes.length; j++) {
			this.nameIndexes[j] = indexes[j];
		}
	}

	/**
	 * images must already be allocated with at least as many slots as there are headFiles to load;
	 * spriteYs must be at least as long as spriteXs.
	 */
	protected final void loadDatas(int[] headIndexes, int[] headKeys, int[] triggerPos, int[] triggerVals, int[] spriteXs, int[] spriteYs, String[] headFiles, int[] highlights) {
		this.headIndexes = new int[headIndexes.length];
		int j;
		for (j = 0; j < headIndexes.length; j++) {
			this.headIndexes[j] = headIndexes[j];
		}
		this.headKeys = new int[headKeys.length];
		for (j = 0; j < headKeys.length; j++) {
			this.headKeys[j] = headKeys[j];
		}
		this.triggerPos = new int[triggerPos.length];
		for (j = 0; j < this.triggerPos.length; j++) {
			this.triggerPos[j] = triggerPos[j];
		}
		this.triggerVals = new int[triggerVals.length];
		for (j = 0; j < this.triggerVals.length; j++) {
			this.triggerVals[j] = triggerVals[j];
		}
		this.spriteXs = new int[spriteXs.length];
		this.spriteYs = new int[spriteYs.length];
		for (j = 0; j < this.spriteXs.length; j++) {
			this.spriteXs[j] = spriteXs[j];
			this.spriteYs[j] = spriteYs[j];
		}
		for (j = 0; j < this.images.length; j++) {
			try {
				this.images[j] = Image.createImage("/head/" + headFiles[j] + ".png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.highlights = new int[highlights.length];
		for (j = 0; j < highlights.length; j++) {
			this.highlights[j] = highlights[j];
		}
	}

	/**
	 * images and names must have been loaded, since both arrays are walked here.
	 */
	public final void release() {
		this.script = null;
		this.sparkle = null;
		this.text = null;
		for (int j = 0; j < this.images.length; j++) {
			this.images[j] = null;
		}
		for (int j = 0; j < this.names.length; j++) {
			this.names[j] = null;
		}
	}
	
	/**
	 * Accepts keys -5, -2, 5 and 8, and only while typing and shown.
	 */
	public final void handleKey(int key) {
		
		if (this.hidden) {
			return;}
		
		if (!this.typing) {
			return;}
		
		if ((key == -5) || (key == Canvas.KEY_NUM5) || 
				(key == -2)|| 
				(key == Canvas.KEY_NUM8)) {
			if (this.paused) {
				this.paused = false;}
			// A full page: skip past the drawn characters, e.g. pos 100 with 30 drawn becomes 130,
			// and 131 if the page ended on '/', which must not be drawn.
			if (this.waiting) {
				this.pos += this.drawnCount;
				this.endPos = this.pos;
				if (this.wrapPending) {
					this.pos += 1;
					this.wrapPending = false;
				}
				this.penX = 0;
				this.lineY = 0;
				this.waiting = false;
			} else {
				// Mid-page: reveal 35 more characters at once. paused also stops the trigger check
				// until the next key, so a trigger at pos cannot fire again.
				this.endPos = (this.endPos + 35);
				this.paused = true;
			}
		}
	}

	public final void paint(Graphics graphics) {
		if (this.hidden) {
			return;
		}
		if (!this.paused) {
			// Triggers match pos exactly, so they fire only at the start of a page.
			for (int j = 0; j < this.triggerPos.length; j++) {
				if ((this.pos == this.triggerPos[j]) && (!this.paused)) {
					this.triggerVal = this.triggerVals[j];
					this.spriteX = this.spriteXs[j];
					this.spriteY = this.spriteYs[j];
					this.typing = false;
					this.paused = true;
				}
			}
		}
		if (this.typing) {
			StringBuffer buffer = this.text;
			int textY = this.baseY + 100;
			Font font = GameMidlet.font;
			this.penX = 0;
			this.lineY = 0;
			this.charsDrawn = 0;
			// One more character is revealed each paint; the page is redrawn from pos each time.
			this.endPos += 1;
			graphics.drawImage(this.game.talkImage, 0, 270, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.game.namePlateImage, 193, 252, Graphics.TOP | Graphics.LEFT);
			boolean noMatch = true;
			// An exact match at pos switches the speaker; otherwise the last chosen portrait and
			// name stay.
			for (int k = 0; k < this.headKeys.length; k++) {
				if (this.pos == this.headKeys[k]) {
					noMatch = false;
					this.headSel = k;
					graphics.drawImage(this.images[this.headIndexes[k]], 0, 182, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (noMatch) {
				graphics.drawImage(this.images[this.headIndexes[this.headSel]], 0, 182, Graphics.TOP | Graphics.LEFT);
			}
			noMatch = true;
			for (int k = 0; k < this.headKeys.length; k++) {
				if (this.pos == this.headKeys[k]) {
					noMatch = false;
					this.nameSel = k;
					graphics.drawImage(this.names[this.nameIndexes[k]], 198, 257, Graphics.TOP | Graphics.LEFT);
				}
			}
			if (noMatch) {
				graphics.drawImage(this.names[this.nameIndexes[this.nameSel]], 198, 257, Graphics.TOP | Graphics.LEFT);
			}
			for (int k = this.pos; k < this.endPos; k++) {
				if (this.penX >= 220) {
					if (this.lineY != 0) {
						this.waiting = true;
						break;
					}
					this.lineY = 21;
					this.penX = 0;
				}
				if (buffer.charAt(k) == '/') {
					// A '/' at the very start of a page is skipped; anywhere else it ends the page
					// and sets wrapPending.
					if ((this.penX == 0) && (this.lineY == 0)) {
						this.pos += 1;
					} else {
						this.waiting = true;
						this.wrapPending = true;
					}
					break;
				}
				// '*' returns before drawnCount is updated, so that paint's count is kept out of
				// drawnCount.
				if (buffer.charAt(k) == '*') {
					return;
				}
				graphics.setColor(13822200);
				// highlights hold absolute buffer indices drawn in the second colour.
				for (int m = 0; m < this.highlights.length; m++) {
					if (k == this.highlights[m]) {
						graphics.setColor(16750848);
					}
				}
				graphics.drawChar(buffer.charAt(k), this.penX + 4, textY + this.lineY, Graphics.TOP | Graphics.LEFT);
				this.charsDrawn += 1;
				this.penX += font.charWidth(buffer.charAt(k));
			}
			this.drawnCount = this.charsDrawn;
			return;
		}
		// The sparkle image is a sheet of 16x16 cells: the clip shows column animFrame of row
		// triggerVal. Frames advance every 2 paints, so 6 frames take 12 paints before typing
		// resumes.
		int row = this.triggerVal;
		int x = this.spriteX;
		int y = this.spriteY;
		graphics.setClip(x, y, 16, 16);
		graphics.drawImage(this.sparkle, x - 16 * this.animFrame, y - (row << 4), Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
		this.animTick += 1;
		if (this.animTick % 2 == 0) {
			this.animFrame += 1;
		}
		if (this.animFrame == 6) {
			this.animFrame = 0;
			this.animTick = 0;
			this.typing = true;
				}
			}
	}
