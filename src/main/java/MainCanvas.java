import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

public final class MainCanvas extends GameCanvas implements Runnable {
	
	private GameMidlet midlet;
	private Graphics graphics;
	static boolean musicOn;

	private boolean running = true;
	private int screenState = 2;
	private int frameCounter;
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

	private static int scrollY = 300;
	static int levelIndex = 1;
	static int textStart = 0;
	static int textEnd = 0;
	static String[] volumeLabels = { "关", "小", "中", "大" };
	static int musicVolume = 0;
	static int selectedStage = 0;
	static boolean stageSelected = false;

	private int slotIndex = 0;
	private boolean messageShowing;
	private boolean loadStarted;
	private boolean exitRequested;

	protected final void hideNotify() {
		if (!running) return;
		if (musicOn) {
			try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { MediaException err = ex; ex.printStackTrace(); }
		}
	}

	protected final void showNotify() { if (musicOn) GameMidlet.applyVolume(); }

	public MainCanvas(GameMidlet midlet, boolean showLogo, boolean loadMode, int slot) {
		super(false);
		this.midlet = midlet;
		setFullScreenMode(true);
		graphics = getGraphics();
		graphics.setFont(GameMidlet.font);
		midlet.playMusic("bei", true);
		if (loadMode) {
			try { loadImage = Image.createImage("/menu/load.png"); } catch (IOException ex) { IOException err = ex; ex.printStackTrace(); }
			screenState = 4;
			menuIndex = 1;
			slotIndex = slot;
		} else {
			GameMidlet.applyVolume();
			boolean logo = showLogo;
			MainCanvas canvas = this;
			try {
				if (logo) {
					canvas.screenState = 0;
					canvas.logo1Image = Image.createImage("/menu/logo1.png");
					canvas.logo2Image = Image.createImage("/menu/logo2.png");
					canvas.musicImage = Image.createImage("/menu/mus.png");
					canvas.yesImage = Image.createImage("/menu/yes.png");
					MainCanvas.hintImage = Image.createImage("/ui/jj.png");
				}
				canvas.jiaoImage = Image.createImage("/fight/jiao.png");
				canvas.menuImage = Image.createImage("/menu/menu.png");
				canvas.word1Image = Image.createImage("/menu/word1.png");
				canvas.word2Image = Image.createImage("/menu/word2.png");
				canvas.cursorImage = Image.createImage("/ui/ch.png");
				canvas.prevImage = Image.createImage("/ui/pre.png");
				canvas.wordImage = Image.createImage("/ui/word.png");
				canvas.iconImage = Image.createImage("/ui/icon.png");
				canvas.loadImage = Image.createImage("/menu/load.png");
			} catch (IOException ex) {
				IOException err = ex;
				ex.printStackTrace();
			}
		}
	}

	public final void start2() { new Thread(this).start(); }

	public final void run() {
		while (running) {
			Graphics gfx;
			if (exitRequested) {
				running = false;
				if (musicOn) {
					try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { MediaException err = ex; ex.printStackTrace(); }
				}
				midlet.notifyDestroyed();
				return;
			}
			gfx = graphics;
			MainCanvas canvas = this;
			int i;
			screenSwitch:
			switch (screenState) {
				case 0:
					if ((++canvas.frameCounter >= 0) && canvas.frameCounter < 60) {
						gfx.setColor(16777215);
						gfx.fillRect(0, 0, 240, 320);
						gfx.drawImage(canvas.logo1Image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					} else if (canvas.frameCounter >= 60 && canvas.frameCounter < 120) {
						gfx.setColor(16777215);
						gfx.fillRect(0, 0, 240, 320);
						gfx.drawImage(canvas.logo2Image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						canvas.frameCounter = 0;
						canvas.screenState = 1;
					}
					break;
				case 1:
					canvas.drawFrame(gfx);
					gfx.drawImage(canvas.musicImage, 67, 136, Graphics.TOP | Graphics.LEFT);
					drawSlotIcon(gfx, 8, 294, 0, canvas.yesImage);
					drawSlotIcon(gfx, 203, 294, 1, canvas.yesImage);
					break;
				case 2:
					gfx.drawImage(canvas.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					gfx.drawImage(canvas.word1Image, 178, 207, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(178, 207 + canvas.menuIndex * 13, 59, 13);
					gfx.drawImage(canvas.word2Image, 178, 207, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(0, 0, 240, 320);
					gfx.drawImage(canvas.cursorImage, 164, 209 + canvas.menuIndex * 13, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					canvas.drawFrame(gfx);
					drawDivider(gfx, 3, 19);
					drawSlotIcon(gfx, 203, 294, 0, canvas.prevImage);
					switch (canvas.menuIndex) {
						case 2:
							canvas.drawTitle(gfx, 45, 5, 17);
							canvas.drawBackIcon(gfx, 27, 4, 16);
							if (MainCanvas.stageSelected) {
								int lineOffset = 0;
								int colOffset = 0;
								Graphics graphics = gfx;
								gfx.setColor(14544639);
								MainCanvas.scrollY = MainCanvas.scrollY - MainCanvas.levelIndex;
								graphics.drawImage(MainCanvas.hintImage, 50, 294, Graphics.TOP | Graphics.LEFT);
								graphics.setClip(5, 26, 238, 255);
								for (i = MainCanvas.textStart; i < MainCanvas.textEnd; i++) {
									// '*' marks the end of the help section text
									if (GameMidlet.helpText.charAt(i) == '*') {
										if (MainCanvas.scrollY + lineOffset <= -35) {
											MainCanvas.scrollY = 300;
										}
										graphics.drawString("<示例工作室>", 120, MainCanvas.scrollY + lineOffset + 30, Graphics.TOP | Graphics.HCENTER);
										graphics.drawString("<2008版权所有>", 120, MainCanvas.scrollY + lineOffset + 50, Graphics.TOP | Graphics.HCENTER);
										break screenSwitch;
									} else {
										graphics.drawChar(GameMidlet.helpText.charAt(i), colOffset + 5, MainCanvas.scrollY + lineOffset, Graphics.TOP | Graphics.LEFT);
										colOffset += GameMidlet.font.charWidth(GameMidlet.helpText.charAt(i));
										if (colOffset >= 220) {
											colOffset = 0;
											lineOffset += GameMidlet.font.getHeight() + 2;
										}
									}
								}
								graphics.setClip(0, 0, 240, 320);
							} else {
								drawDivider(gfx, 3, 74);
								drawDivider(gfx, 3, 108);
								drawDivider(gfx, 3, 142);
								drawDivider(gfx, 3, 176);
								drawDivider(gfx, 3, 210);
								drawCenteredText(gfx, "[操作说明]", 38 - GameMidlet.font.getHeight() / 2 + 55);
								drawCenteredText(gfx, "[炼制说明]", 72 - GameMidlet.font.getHeight() / 2 + 55);
								drawCenteredText(gfx, "[战斗说明]", 106 - GameMidlet.font.getHeight() / 2 + 55);
								drawCenteredText(gfx, "[魂兽说明]", 140 - GameMidlet.font.getHeight() / 2 + 55);
								gfx.drawImage(canvas.cursorImage, 21, 34 + selectedStage * 34 + 55, Graphics.TOP | Graphics.LEFT);
							}
							break;
						case 3:
							canvas.drawTitle(gfx, 45, 5, 16);
							canvas.drawBackIcon(gfx, 27, 4, 15);
							drawCenteredText(gfx, new StringBuffer("音乐:< ").append(volumeLabels[musicVolume]).append(" >").toString(), 150);
							break;
						case 4:
							canvas.drawTitle(gfx, 45, 5, 18);
							canvas.drawBackIcon(gfx, 27, 4, 17);
							drawAboutBox(gfx);
							break;
						default:
							break;
					}
					break;
				case 4:
					Random rand = new Random();
					i = Math.abs(rand.nextInt() % 3);
					canvas.frameCounter = i + canvas.frameCounter;
					if (canvas.menuImage != null) {
						MainCanvas canvas1 = canvas;
						canvas.menuImage = null;
						canvas1.logo1Image = null;
						canvas1.logo2Image = null;
						canvas1.musicImage = null;
						canvas1.yesImage = null;
						canvas1.jiaoImage = null;
						canvas1.word1Image = null;
						canvas1.word2Image = null;
						canvas1.cursorImage = null;
						canvas1.prevImage = null;
						canvas1.wordImage = null;
						canvas1.iconImage = null;
					}
					gfx.setColor(0);
					gfx.fillRect(0, 0, 240, 320);
					gfx.setColor(3815994);
					gfx.fillRect(0, 87, 240, 1);
					gfx.fillRect(0, 184, 240, 1);
					gfx.setClip(51, 108, 133, 42);
					gfx.drawImage(canvas.loadImage, 51, 108, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(51, 108, canvas.frameCounter, 42);
					gfx.drawImage(canvas.loadImage, 51, 66, Graphics.TOP | Graphics.LEFT);
					gfx.setClip(0, 0, 240, 320);
					gfx.drawString("加载中...", 206, 183, Graphics.BOTTOM | Graphics.RIGHT);
					gfx.drawString("右软键开启道家秘籍", 120, 198, Graphics.TOP | Graphics.HCENTER);
					if (canvas.frameCounter > 85 && canvas.frameCounter < 150) {
						if (!canvas.loadStarted) {
							canvas.loadStarted = true;
							if (canvas.menuIndex == 1) {
								canvas.midlet.showLoading(true, canvas.slotIndex);
							} else {
								canvas.midlet.showLoading(false, 0);
							}
						}
					} else if (canvas.frameCounter > 150) {
						canvas.loadImage = null;
						canvas.running = false;
						canvas.midlet.startLoading();
					}
					break;
				case 5:
					canvas.drawFrame(gfx);
					drawDivider(gfx, 3, 59);
					drawDivider(gfx, 3, 113);
					drawDivider(gfx, 3, 167);
					drawDivider(gfx, 3, 221);
					drawSlotIcon(gfx, 203, 294, 0, canvas.prevImage);
					drawSlotIcon(gfx, 8, 294, 3, canvas.prevImage);
					if (GameMidlet.musicMuted) {
						gfx.setColor(928341);
						drawWrappedText(gfx, GameMidlet.currentMusic, 29, 66);
						gfx.setColor(16777215);
						drawWrappedText(gfx, GameMidlet.currentMusic, 28, 65);
					} else {
						gfx.setColor(928341);
						gfx.drawString("<存档1>", 121, 66, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.currentMusic, 121, 86, Graphics.TOP | Graphics.HCENTER);
						gfx.setColor(16777215);
						gfx.drawString("<存档1>", 120, 65, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.currentMusic, 120, 85, Graphics.TOP | Graphics.HCENTER);
					}
					if (GameMidlet.soundEnabled) {
						gfx.setColor(928341);
						drawWrappedText(gfx, GameMidlet.pendingMusic, 29, 120);
						gfx.setColor(16777215);
						drawWrappedText(gfx, GameMidlet.pendingMusic, 28, 119);
					} else {
						gfx.setColor(928341);
						gfx.drawString("<存档2>", 121, 120, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.pendingMusic, 121, 140, Graphics.TOP | Graphics.HCENTER);
						gfx.setColor(16777215);
						gfx.drawString("<存档2>", 120, 119, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.pendingMusic, 120, 139, Graphics.TOP | Graphics.HCENTER);
					}
					if (GameMidlet.musicPaused) {
						gfx.setColor(928341);
						drawWrappedText(gfx, GameMidlet.pendingSound, 29, 174);
						gfx.setColor(16777215);
						drawWrappedText(gfx, GameMidlet.pendingSound, 28, 173);
					} else {
						gfx.setColor(928341);
						gfx.drawString("<存档3>", 121, 174, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.pendingSound, 121, 194, Graphics.TOP | Graphics.HCENTER);
						gfx.setColor(16777215);
						gfx.drawString("<存档3>", 120, 173, Graphics.TOP | Graphics.HCENTER);
						gfx.drawString(GameMidlet.pendingSound, 120, 193, Graphics.TOP | Graphics.HCENTER);
					}
					gfx.drawImage(canvas.cursorImage, 5, 44 + canvas.slotIndex * 54 + 40, Graphics.TOP | Graphics.LEFT);
					if (canvas.messageShowing) {
						boolean noSave = false;
						if (canvas.slotIndex == 0) {
							noSave = !GameMidlet.musicMuted;
						} else if (canvas.slotIndex == 1) {
							noSave = !GameMidlet.soundEnabled;
						} else if (canvas.slotIndex == 2) {
							noSave = !GameMidlet.musicPaused;
						}
						if (noSave) {
							gfx.setColor(0);
							gfx.fillRect(0, 142, 240, GameMidlet.font.getHeight() + 4);
							gfx.setColor(16777215);
							gfx.drawString("没有存档，不可读取！", 120, 144, Graphics.TOP | Graphics.HCENTER);
							if (++canvas.frameCounter > 15) {
								canvas.frameCounter = 0;
								canvas.messageShowing = false;
							}
							break;
						}
						canvas.screenState = 4;
					}
					break;
			}
			flushGraphics();
			try {
				Thread.sleep(33L);
			} catch (InterruptedException ex) {
				InterruptedException err = ex;
				ex.printStackTrace();
			}
		}
	}

	private static void drawSlotIcon(Graphics graphics, int x, int y, int slot, Image image) {
		if (slot == 7) {
			graphics.setClip(x, 294, 47, 18);
			graphics.drawImage(image, x - slot * 29, 294, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setClip(x, 294, 29, 18);
			graphics.drawImage(image, x - slot * 29, 294, Graphics.TOP | Graphics.LEFT);
		}
		graphics.setClip(0, 0, 240, 320);
	}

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

	private void drawTitle(Graphics graphics, int x, int y, int row) {
		graphics.setClip(45, 5, 55, 13);
		graphics.drawImage(wordImage, 45, 5 - row * 13, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	private void drawBackIcon(Graphics graphics, int x, int y, int col) {
		graphics.setClip(27, 4, 15, 15);
		graphics.drawImage(iconImage, 27 - col * 15, 4, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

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

	static void changeLevel(int key) {
		if (key == -2 || key == 56) {
			--levelIndex;
			if (levelIndex < 1) {
				levelIndex = 1;
			}
		} else if (key == -1 || key == 50) {
			++levelIndex;
			if (levelIndex > 3) {
				levelIndex = 3;
			}
		}
	}

	static void changeMusicVolume(int key) {
		if (key == -3 || key == 52) {
			--musicVolume;
			if (musicVolume < 0) {
				musicVolume = 0;
			}
		} else if (key == -4 || key == 54) {
			++musicVolume;
			if (musicVolume > 3) {
				musicVolume = 3;
			}
		}
		if (musicVolume == 0) {
			if (musicOn) {
				musicOn = false;
				try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { MediaException err = ex; ex.printStackTrace(); }
			}
		} else {
			if (!musicOn) {
				musicOn = true;
				GameMidlet.applyVolume();
			}
			GameMidlet.volumeControl.setLevel(musicVolume * 30);
		}
	}

	private void drawFrame(Graphics graphics) {
		graphics.setColor(4403);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(7902915);
		graphics.drawRect(0, 0, 239, 319);
		graphics.setColor(402002);
		graphics.drawRect(1, 1, 237, 317);
		graphics.setColor(0);
		graphics.drawRect(2, 2, 235, 315);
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
		if (messageShowing) return;
		if (screenState == 1) {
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
				case 56:
					++menuIndex;
					if (menuIndex > 6) {
						menuIndex = 0;
					}
					break;
				case -1:
				case 50:
					--menuIndex;
					if (menuIndex < 0) {
						menuIndex = 6;
					}
					break;
				case -5:
				case -6:
				case 53:
					if (menuIndex == 2 || menuIndex == 3 || menuIndex == 4) {
						screenState = 3;
					} else if (menuIndex == 0) {
						screenState = 4;
						if (musicOn) {
							try { GameMidlet.musicPlayer.stop(); } catch (MediaException ex) { MediaException err = ex; ex.printStackTrace(); }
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
				if (stageSelected) {
					changeLevel(keyCode);
				} else if (keyCode == -1 || keyCode == 50) {
					--selectedStage;
					if (selectedStage < 0) {
						selectedStage = 3;
					}
				} else if (keyCode == -2 || keyCode == 56) {
					++selectedStage;
					if (selectedStage > 3) {
						selectedStage = 0;
					}
				} else if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
					if (selectedStage == 0) {
						textStart = 0;
						textEnd = 107;
					} else if (selectedStage == 1) {
						textStart = 107;
						textEnd = 189;
					} else if (selectedStage == 2) {
						textStart = 189;
						textEnd = 300;
					} else if (selectedStage == 3) {
						textStart = 274;
						textEnd = 500;
					}
					stageSelected = true;
				}
			} else if (menuIndex == 3) {
				changeMusicVolume(keyCode);
			}
			if (keyCode == -7) {
				scrollY = 300;
				levelIndex = 1;
				if (stageSelected) {
					stageSelected = false;
				} else {
					screenState = 2;
					selectedStage = 0;
				}
			}
		} else if (screenState == 5) {
			if (keyCode == -1 || keyCode == 50) {
				--slotIndex;
				if (slotIndex < 0) {
					slotIndex = 2;
				}
			} else if (keyCode == -2 || keyCode == 56) {
				++slotIndex;
				if (slotIndex > 2) {
					slotIndex = 0;
				}
			} else if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
				messageShowing = true;
			} else if (keyCode == -7) {
				screenState = 2;
			}
		}
	}
}
