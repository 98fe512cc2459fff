/*
 * Runs the screens shown before gameplay: a logo splash, a music prompt, the main menu, the help,
 * settings and about pages, a save-slot picker and a loading bar. One thread redraws the current
 * screen every 33 ms. screenState picks what run() draws. keyPressed, called on the system event
 * thread, changes screenState, menuIndex, slotIndex and the static help and volume fields, and
 * run() reads them on its next frame. Loading ends the loop: the loading screen asks the midlet to
 * build the game screen once, then calls startGame and stops the thread. Music state lives in
 * static fields and GameMidlet's player, so volume changes made here reach the rest of the
 * program.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

public final class MainCanvas extends GameCanvas implements Runnable {
	
	private GameMidlet midlet;
	private Graphics graphics;
	/**
	 * True while music should be playing; each stop call here checks it first, and showNotify
	 * checks it too.
	 */
	static boolean musicOn;

	private boolean running = true;
	/**
	 * Screen to draw: 0 logo, 1 music prompt, 2 main menu, 3 sub-page chosen by menuIndex, 4
	 * loading, 5 save-slot picker. It starts at 2 unless the constructor picks the logo or load
	 * start.
	 */
	private int screenState = 2;
	/**
	 * Tick counter shared by the logo timer, the loading bar width and the empty-slot message
	 * timer.
	 */
	private int frameCounter;
	/**
	 * Main menu entry 0..6, which wraps around. It is also read on screen 3 to pick the page and
	 * on screen 4, where 1 means load from a slot.
	 */
	private int menuIndex = 0;

	private Image menuImage;
	private Image logo1Image;
	private Image logo2Image;
	private Image musicImage;
	private Image yesImage;
	private Image jiaoImage;
	private Image word1Image;
	private Image word2Image;
	private Image cursorImage;
	private Image prevImage;
	private Image wordImage;
	private Image iconImage;
	private Image loadImage;
	static Image hintImage;

	/**
	 * Top y of the scrolling help text. It drops by scrollSpeed each frame and goes back to 300,
	 * below the 255-pixel clip area, when the text loops or the page is left.
	 */
	private static int scrollY = 300;
	static int scrollSpeed = 1;
	/**
	 * Character index range into GameMidlet.helpText for the open help topic, set when a topic is
	 * chosen.
	 */
	static int textStart = 0;
	static int textEnd = 0;
	static String[] volumeLabels = { "关", "小", "中", "大" };
	/**
	 * Index into volumeLabels, kept in 0..3; 0 means music off.
	 */
	static int musicVolume = 0;
	static int helpTopic = 0;
	static boolean helpOpen = false;

	private int slotIndex = 0;
	private boolean slotChosen;
	/**
	 * Keeps createGameScreen to a single call even though the loading window spans many frames.
	 */
	private boolean loadStarted;
	/**
	 * Set on the key thread and handled at the top of the run loop, which stops the music and
	 * destroys the midlet.
	 */
	private boolean exitRequested;

	/**
	 * Stops the music while the canvas is hidden, but only while the loop runs; after loading
	 * hands off to the game it does not touch the player.
	 */
	protected final void hideNotify() {
		if (!running) return;
		if (musicOn) {
			try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { ex.printStackTrace(); }
		}
	}

	protected final void showNotify() { if (musicOn) GameMidlet.applyVolume(); }

	/**
	 * In loadMode it starts on the loading screen with menuIndex 1 and the given slot, which makes
	 * the loader restore that save; only loadImage is created, so menuImage stays null. Otherwise
	 * showLogo selects state 0 and loads the splash and prompt images, and every menu image is
	 * loaded.
	 */
	public MainCanvas(GameMidlet midlet, boolean showLogo, boolean loadMode, int slot) {
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		graphics = getGraphics();
		graphics.setFont(GameMidlet.font);
		midlet.playMusic("bei", true);
		if (loadMode) {
			try { loadImage = Image.createImage("/menu/load.png"); } catch (IOException ex) { ex.printStackTrace(); }
			screenState = 4;
			menuIndex = 1;
			slotIndex = slot;
		} else {
			GameMidlet.applyVolume();
			try {
				if (showLogo) {
					screenState = 0;
					logo1Image = Image.createImage("/menu/logo1.png");
					logo2Image = Image.createImage("/menu/logo2.png");
					musicImage = Image.createImage("/menu/mus.png");
					yesImage = Image.createImage("/menu/yes.png");
					MainCanvas.hintImage = Image.createImage("/ui/jj.png");
				}
				jiaoImage = Image.createImage("/fight/jiao.png");
				menuImage = Image.createImage("/menu/menu.png");
				word1Image = Image.createImage("/menu/word1.png");
				word2Image = Image.createImage("/menu/word2.png");
				cursorImage = Image.createImage("/ui/ch.png");
				prevImage = Image.createImage("/ui/pre.png");
				wordImage = Image.createImage("/ui/word.png");
				iconImage = Image.createImage("/ui/icon.png");
				loadImage = Image.createImage("/menu/load.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Must be called after construction to begin the frame loop; after that, run() and keyPressed
	 * work on the same fields from two threads.
	 */
	public final void start() { new Thread(this).start(); }

	/**
	 * Each pass handles a pending exit, draws the current screen into the off-screen buffer,
	 * flushes it, then sleeps 33 ms, which is about 30 frames a second.
	 */
	public final void run() {
		while (running) {
			Graphics gfx;
			if (exitRequested) {
				running = false;
				if (musicOn) {
					try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { ex.printStackTrace(); }
				}
				midlet.notifyDestroyed();
				return;
			}
			gfx = graphics;
			int i;
			// Labelled so the help text loop can leave the whole switch at once.
			screenSwitch:
			switch (screenState) {
				case 0:
					// Logo 1 shows for frames 1 to 59 and logo 2 for 60 to 119. At frame 120 the
					// counter resets and the music prompt appears, so each logo lasts about two
					// seconds.
					if ((++frameCounter >= 0) && frameCounter < 60) {
						gfx.setColor(16777215);
						gfx.fillRect(0, 0, 240, 320);
						gfx.drawImage(logo1Image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					} else if (frameCounter >= 60 && frameCounter < 120) {
						gfx.setColor(16777215);
						gfx.fillRect(0, 0, 240, 320);
						gfx.drawImage(logo2Image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						frameCounter = 0;
						screenState = 1;
					}
					break;
				case 1:
					drawFrame(gfx);
					gfx.drawImage(musicImage, 67, 136, Graphics.TOP | Graphics.LEFT);
					drawSoftKey(gfx, 8, 294, 0, yesImage);
					drawSoftKey(gfx, 203, 294, 1, yesImage);
					break;
				case 2:
					gfx.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					gfx.drawImage(word1Image, 178, 207, Graphics.TOP | Graphics.LEFT);
					// The normal labels are drawn first, then the highlighted strip only inside
					// menuIndex's 13-pixel row. For menuIndex 2 the clip covers y 233 to 246 and
					// the cursor sits at y 235.
					gfx.setClip(178, 207 + menuIndex * 13, 59, 13);
					gfx.drawImage(word2Image, 178, 207, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(0, 0, 240, 320);
					gfx.drawImage(cursorImage, 164, 209 + menuIndex * 13, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					drawFrame(gfx);
					drawDivider(gfx, 3, 19);
					drawSoftKey(gfx, 203, 294, 0, prevImage);
					switch (menuIndex) {
						case 2:
							drawTitle(gfx, 45, 5, 17);
							drawBackIcon(gfx, 27, 4, 16);
							if (MainCanvas.helpOpen) {
								int lineOffset = 0;
								int colOffset = 0;
								gfx.setColor(14544639);
								// Moves the text up scrollSpeed pixels per frame, so 1 to 3 pixels
								// every 33 ms.
								MainCanvas.scrollY = MainCanvas.scrollY - MainCanvas.scrollSpeed;
								gfx.drawImage(MainCanvas.hintImage, 50, 294, Graphics.TOP | Graphics.LEFT);
								gfx.setClip(5, 26, 238, 255);
								// Characters are laid out from x 5 and wrap when the column
								// reaches 220 pixels; each new line moves down the font height
								// plus 2.
								for (i = MainCanvas.textStart; i < MainCanvas.textEnd; i++) {
									// '*' marks the end of the help section text
									if (GameMidlet.helpText.charAt(i) == '*') {
										// Once the end marker's line is 35 or more pixels above
										// the top, the text restarts at y 300, so it loops. The
										// two closing lines are drawn 30 and 50 pixels below the
										// marker's line.
										if (MainCanvas.scrollY + lineOffset <= -35) {
											MainCanvas.scrollY = 300;
										}
										gfx.drawString("<示例工作室>", 120, MainCanvas.scrollY + lineOffset + 30, Graphics.TOP | Graphics.HCENTER);
										gfx.drawString("<2008版权所有>", 120, MainCanvas.scrollY + lineOffset + 50, Graphics.TOP | Graphics.HCENTER);
										// Leaves the whole switch at the marker, so characters
										// after it in the range are never drawn.
										break screenSwitch;
									} else {
										gfx.drawChar(GameMidlet.helpText.charAt(i), colOffset + 5, MainCanvas.scrollY + lineOffset, Graphics.TOP | Graphics.LEFT);
										colOffset += GameMidlet.font.charWidth(GameMidlet.helpText.charAt(i));
										if (colOffset >= 220) {
											colOffset = 0;
											lineOffset += GameMidlet.font.getHeight() + 2;
										}
									}
								}
								gfx.setClip(0, 0, 240, 320);
							} else {
								drawDivider(gfx, 3, 74);
								drawDivider(gfx, 3, 108);
								drawDivider(gfx, 3, 142);
								drawDivider(gfx, 3, 176);
								drawDivider(gfx, 3, 210);
								// Topic labels sit on rows 34 pixels apart, starting at 93 minus
								// half a font height. The cursor for helpTopic n is at y 89 + 34n.
								drawCenteredText(gfx, "[操作说明]", 38 - GameMidlet.font.getHeight() / 2 + 55);
								drawCenteredText(gfx, "[炼制说明]", 72 - GameMidlet.font.getHeight() / 2 + 55);
								drawCenteredText(gfx, "[战斗说明]", 106 - GameMidlet.font.getHeight() / 2 + 55);
								drawCenteredText(gfx, "[魂兽说明]", 140 - GameMidlet.font.getHeight() / 2 + 55);
								gfx.drawImage(cursorImage, 21, 34 + helpTopic * 34 + 55, Graphics.TOP | Graphics.LEFT);
							}
							break;
						case 3:
							drawTitle(gfx, 45, 5, 16);
							drawBackIcon(gfx, 27, 4, 15);
							drawCenteredText(gfx, new StringBuffer("音乐:< ").append(volumeLabels[musicVolume]).append(" >").toString(), 150);
							break;
						case 4:
							drawTitle(gfx, 45, 5, 18);
							drawBackIcon(gfx, 27, 4, 17);
							drawAboutBox(gfx);
							break;
						default:
							break;
					}
					break;
				case 4:
					// frameCounter grows by 0, 1 or 2 per frame (the absolute value of a remainder
					// by 3) and also sets the width of the clip that reveals the lower half of
					// loadImage over the upper half. For example, a counter of 40 reveals 40 of
					// the 133 pixels.
					Random rand = new Random();
					i = Math.abs(rand.nextInt() % 3);
					frameCounter = i + frameCounter;
					// On the first loading frame the menu image references are dropped; a null
					// menuImage means this already happened or the canvas was built in load mode.
					if (menuImage != null) {
						menuImage = null;
						logo1Image = null;
						logo2Image = null;
						musicImage = null;
						yesImage = null;
						jiaoImage = null;
						word1Image = null;
						word2Image = null;
						cursorImage = null;
						prevImage = null;
						wordImage = null;
						iconImage = null;
					}
					gfx.setColor(0);
					gfx.fillRect(0, 0, 240, 320);
					gfx.setColor(3815994);
					gfx.fillRect(0, 87, 240, 1);
					gfx.fillRect(0, 184, 240, 1);
					gfx.setClip(51, 108, 133, 42);
					gfx.drawImage(loadImage, 51, 108, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(51, 108, frameCounter, 42);
					gfx.drawImage(loadImage, 51, 66, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(0, 0, 240, 320);
					gfx.drawString("加载中...", 206, 183, Graphics.BOTTOM | Graphics.RIGHT);
					gfx.drawString("右软键开启道家秘籍", 120, 198, Graphics.TOP | Graphics.HCENTER);
					// From 86 to 149 the game screen is created once: from slotIndex when
					// menuIndex is 1, else as a new game. Above 150 the loop ends and the game
					// starts. At exactly 150 neither branch runs, and a later frame moves past it.
					if (frameCounter > 85 && frameCounter < 150) {
						if (!loadStarted) {
							loadStarted = true;
							if (menuIndex == 1) {
								midlet.createGameScreen(true, slotIndex);
							} else {
								midlet.createGameScreen(false, 0);
							}
						}
					} else if (frameCounter > 150) {
						loadImage = null;
						running = false;
						midlet.startGame();
					}
					break;
				case 5:
					drawFrame(gfx);
					drawDivider(gfx, 3, 59);
					drawDivider(gfx, 3, 113);
					drawDivider(gfx, 3, 167);
					drawDivider(gfx, 3, 221);
					drawSoftKey(gfx, 203, 294, 0, prevImage);
					drawSoftKey(gfx, 8, 294, 3, prevImage);
					// A saved slot shows its summary split into lines at '+', while an empty slot
					// shows a fixed label above its summary. Each text is drawn twice: in shadow
					// colour one pixel lower and to the right, then in white.
					if (GameMidlet.slot1Saved) {
						gfx.setColor(928341);
						drawWrappedText(gfx, GameMidlet.slot1Summary, 29, 66);
						gfx.setColor(16777215);
						drawWrappedText(gfx, GameMidlet.slot1Summary, 28, 65);
					} else {
						gfx.setColor(928341);
						gfx.drawString("<存档1>", 121, 66, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.slot1Summary, 121, 86, Graphics.TOP | Graphics.HCENTER);
						gfx.setColor(16777215);
						gfx.drawString("<存档1>", 120, 65, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.slot1Summary, 120, 85, Graphics.TOP | Graphics.HCENTER);
					}
					if (GameMidlet.slot2Saved) {
						gfx.setColor(928341);
						drawWrappedText(gfx, GameMidlet.slot2Summary, 29, 120);
						gfx.setColor(16777215);
						drawWrappedText(gfx, GameMidlet.slot2Summary, 28, 119);
					} else {
						gfx.setColor(928341);
						gfx.drawString("<存档2>", 121, 120, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.slot2Summary, 121, 140, Graphics.TOP | Graphics.HCENTER);
						gfx.setColor(16777215);
						gfx.drawString("<存档2>", 120, 119, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.slot2Summary, 120, 139, Graphics.TOP | Graphics.HCENTER);
					}
					if (GameMidlet.slot3Saved) {
						gfx.setColor(928341);
						drawWrappedText(gfx, GameMidlet.slot3Summary, 29, 174);
						gfx.setColor(16777215);
						drawWrappedText(gfx, GameMidlet.slot3Summary, 28, 173);
					} else {
						gfx.setColor(928341);
						gfx.drawString("<存档3>", 121, 174, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.slot3Summary, 121, 194, Graphics.TOP | Graphics.HCENTER);
						gfx.setColor(16777215);
						gfx.drawString("<存档3>", 120, 173, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.slot3Summary, 120, 193, Graphics.TOP | Graphics.HCENTER);
					}
					// Cursor y is 84 + 54 × slotIndex, which follows the slot rows at 65, 119 and
					// 173.
					gfx.drawImage(cursorImage, 5, 44 + slotIndex * 54 + 40, Graphics.TOP | Graphics.LEFT);
					if (slotChosen) {
						boolean noSave = false;
						if (slotIndex == 0) {
							noSave = !GameMidlet.slot1Saved;
						} else if (slotIndex == 1) {
							noSave = !GameMidlet.slot2Saved;
						} else if (slotIndex == 2) {
							noSave = !GameMidlet.slot3Saved;
						}
						// For an empty slot, a message shows until frameCounter passes 15 (16
						// frames from 0), then key input is unlocked. The break keeps this screen
						// from switching to loading.
						if (noSave) {
							gfx.setColor(0);
							gfx.fillRect(0, 142, 240, GameMidlet.font.getHeight() + 4);
							gfx.setColor(16777215);
							gfx.drawString("没有存档，不可读取！", 120, 144, Graphics.TOP | Graphics.HCENTER);
							if (++frameCounter > 15) {
								frameCounter = 0;
								slotChosen = false;
							}
							break;
						}
						// A saved slot goes to loading with slotChosen still true, so keyPressed
						// ignores every key from then on.
						screenState = 4;
					}
					break;
			}
			flushGraphics();
			try {
				Thread.sleep(33L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Shows one 29-pixel frame of a horizontal strip by clipping at x and shifting the image left
	 * by frame × 29; frame 7 widens the clip to 47 pixels. Drawing always uses row 294.
	 */
	private static void drawSoftKey(Graphics graphics, int x, int y, int frame, Image image) {
		if (frame == 7) {
			graphics.setClip(x, 294, 47, 18);
			graphics.drawImage(image, x - frame * 29, 294, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setClip(x, 294, 29, 18);
			graphics.drawImage(image, x - frame * 29, 294, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Four one-pixel rows in different colours make a 4-pixel bevel. The y 19 header line is
	 * tapered by starting each row at x 7, 6, 5 and then 3.
	 */
	private static void drawDivider(Graphics graphics, int x, int y) {
		if (y != 19) {
			graphics.setColor(928341);
			graphics.fillRect(3, y, 234, 1);
			graphics.setColor(12242410);
			graphics.fillRect(3, y + 1, 234, 1);
			graphics.setColor(4678542);
			graphics.fillRect(3, y + 2, 234, 1);
			graphics.setColor(0);
			graphics.fillRect(3, y + 3, 234, 1);
		} else {
			graphics.setColor(928341);
			graphics.fillRect(7, y, 226, 1);
			graphics.setColor(12242410);
			graphics.fillRect(6, y + 1, 228, 1);
			graphics.setColor(4678542);
			graphics.fillRect(5, y + 2, 230, 1);
			graphics.setColor(0);
			graphics.fillRect(3, y + 3, 233, 1);
		}
	}

	/**
	 * wordImage is a stack of 13-pixel rows, and shifting it up row × 13 shows one of them; for
	 * example, row 17 draws the image at y 5 - 221 = -216.
	 */
	private void drawTitle(Graphics graphics, int x, int y, int row) {
		graphics.setClip(45, 5, 55, 13);
		graphics.drawImage(wordImage, 45, 5 - row * 13, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * iconImage is a row of 15-pixel cells, and shifting it left col × 15 shows one of them in the
	 * 15×15 clip.
	 */
	private void drawBackIcon(Graphics graphics, int x, int y, int col) {
		graphics.setClip(27, 4, 15, 15);
		graphics.drawImage(iconImage, 27 - col * 15, 4, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws the text centred at x 120 in shadow colour, then in white one pixel up and to the
	 * left.
	 */
	static void drawCenteredText(Graphics graphics, String text, int y) {
		graphics.setColor(928341);
		graphics.drawString(text, 120, y, Graphics.TOP | Graphics.HCENTER);
		graphics.setColor(16777215);
		graphics.drawString(text, 119, y - 1, Graphics.TOP | Graphics.HCENTER);
	}

	static void drawAboutBox(Graphics graphics) {
		graphics.setColor(928341);
		drawCompanyInfo(graphics, 89, 24);
		graphics.setColor(16777215);
		drawCompanyInfo(graphics, 88, 23);
	}

	/**
	 * The added offsets centre the text at x 121 for the shadow and x 120 for the white copy. Six
	 * lines are spaced 20 pixels apart, starting at y 74 for the shadow and y 73 for the white
	 * copy.
	 */
	private static void drawCompanyInfo(Graphics graphics, int x, int y) {
		x += 32;
		y += 50;
		graphics.drawString("<开发商>", x, y, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("示例工作室", x, y + 20, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("<客服电话>", x, y + 40, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("000-00000000", x, y + 60, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("<客服邮箱>", x, y + 80, Graphics.TOP | Graphics.HCENTER);
		graphics.drawString("support@studio.example", x, y + 100, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Keys paired with KEY_NUM8 lower the speed and keys paired with KEY_NUM2 raise it, clamped to
	 * 1..3.
	 */
	static void changeScrollSpeed(int key) {
		if (key == -2 || key == Canvas.KEY_NUM8) {
			--scrollSpeed;
			if (scrollSpeed < 1) {
				scrollSpeed = 1;
			}
		} else if (key == -1 || key == Canvas.KEY_NUM2) {
			++scrollSpeed;
			if (scrollSpeed > 3) {
				scrollSpeed = 3;
			}
		}
	}

	/**
	 * Volume is clamped to 0..3 and sent to the player as level × 30, so 1 gives 30 and 3 gives
	 * 90. Reaching 0 stops the player. Leaving 0 calls applyVolume before the level is set.
	 */
	static void changeMusicVolume(int key) {
		if (key == -3 || key == Canvas.KEY_NUM4) {
			--musicVolume;
			if (musicVolume < 0) {
				musicVolume = 0;
			}
		} else if (key == -4 || key == Canvas.KEY_NUM6) {
			++musicVolume;
			if (musicVolume > 3) {
				musicVolume = 3;
			}
		}
		if (musicVolume == 0) {
			if (musicOn) {
				musicOn = false;
				try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { ex.printStackTrace(); }
			}
		} else {
			if (!musicOn) {
				musicOn = true;
				GameMidlet.applyVolume();
			}
			GameMidlet.volumeControl.setLevel(musicVolume * 30);
		}
	}

	/**
	 * Fills the screen, draws three nested border rectangles, then adds the corner pieces.
	 */
	private void drawFrame(Graphics graphics) {
		graphics.setColor(4403);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(7902915);
		graphics.drawRect(0, 0, 239, 319);
		graphics.setColor(402002);
		graphics.drawRect(1, 1, 237, 317);
		graphics.setColor(0);
		graphics.drawRect(2, 2, 235, 315);
		// jiaoImage holds four corner pieces in a 2×2 grid of 23×24 cells. Each clip shows the
		// piece for its own screen corner.
		graphics.setClip(0, 0, 23, 24);
		graphics.drawImage(jiaoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(217, 0, 23, 24);
		graphics.drawImage(jiaoImage, 194, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 296, 23, 24);
		graphics.drawImage(jiaoImage, 0, 272, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(217, 296, 23, 24);
		graphics.drawImage(jiaoImage, 194, 272, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	private static void drawWrappedText(Graphics graphics, String text, int x, int y) {
		StringBuffer buffer = new StringBuffer(text);
		int colOffset = 0;
		for (int pos = 0; pos < buffer.length(); ++pos) {
			if (buffer.charAt(pos) == '+') {
				y += 20;
				colOffset = 0;
				++pos;
			}
			graphics.drawChar(buffer.charAt(pos), colOffset + x, y, Graphics.TOP | Graphics.LEFT);
			colOffset += GameMidlet.font.charWidth(buffer.charAt(pos));
		}
	}

	protected final void keyPressed(int keyCode) {
		// Every key is ignored while a slot choice is pending, during the empty-slot message or
		// the load that follows.
		if (slotChosen) return;
		if (screenState == 1) {
			// -6 turns music on at volume 1; -7 leaves it off. Either key goes to the main menu.
			if (keyCode == -6) {
				musicVolume = 1;
				musicOn = true;
				GameMidlet.applyVolume();
				screenState = 2;
			} else if (keyCode == -7) {
				musicVolume = 0;
				screenState = 2;
			}
		} else if (screenState == 2) {
			switch (keyCode) {
				case -2:
				case Canvas.KEY_NUM8:
					++menuIndex;
					if (menuIndex > 6) {
						menuIndex = 0;
					}
					break;
				case -1:
				case Canvas.KEY_NUM2:
					--menuIndex;
					if (menuIndex < 0) {
						menuIndex = 6;
					}
					break;
				case -5:
				case -6:
				case Canvas.KEY_NUM5:
					// Entries 2, 3 and 4 open sub-pages, 0 starts a new game with the music
					// stopped, 1 opens the slot picker, 5 passes a request to the midlet and 6
					// asks the loop to exit.
					if (menuIndex == 2 || menuIndex == 3 || menuIndex == 4) {
						screenState = 3;
					} else if (menuIndex == 0) {
						screenState = 4;
						if (musicOn) {
							try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { ex.printStackTrace(); }
						}
					} else if (menuIndex == 1) {
						screenState = 5;
					} else if (menuIndex == 5) {
						midlet.requestPlatform("games.example");
					} else if (menuIndex == 6) {
						exitRequested = true;
					}
					break;
			}
		} else if (screenState == 3) {
			if (menuIndex == 2) {
				// While a topic is open, up and down change the scroll speed; otherwise they move
				// the topic cursor, which wraps over 0..3.
				if (helpOpen) {
					changeScrollSpeed(keyCode);
				} else if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
					--helpTopic;
					if (helpTopic < 0) {
						helpTopic = 3;
					}
				} else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
					++helpTopic;
					if (helpTopic > 3) {
						helpTopic = 0;
					}
				} else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5 || keyCode == -6) {
					// Each topic maps to a fixed character range in GameMidlet.helpText.
					if (helpTopic == 0) {
						textStart = 0;
						textEnd = 107;
					} else if (helpTopic == 1) {
						textStart = 107;
						textEnd = 189;
					} else if (helpTopic == 2) {
						textStart = 189;
						textEnd = 300;
					} else if (helpTopic == 3) {
						textStart = 274;
						textEnd = 500;
					}
					helpOpen = true;
				}
			} else if (menuIndex == 3) {
				changeMusicVolume(keyCode);
			}
			// -7 goes back one level: the first press closes open help text, and the next returns
			// to the main menu. Each press also resets the scroll position and speed.
			if (keyCode == -7) {
				scrollY = 300;
				scrollSpeed = 1;
				if (helpOpen) {
					helpOpen = false;
				} else {
					screenState = 2;
					helpTopic = 0;
				}
			}
		} else if (screenState == 5) {
			// Slot cursor wraps over 0..2.
			if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
				--slotIndex;
				if (slotIndex < 0) {
					slotIndex = 2;
				}
			} else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
				++slotIndex;
				if (slotIndex > 2) {
					slotIndex = 0;
				}
			} else if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
				// Checked and acted on by run() on its next frame.
				slotChosen = true;
			} else if (keyCode == -7) {
				screenState = 2;
			}
		}
	}
}
