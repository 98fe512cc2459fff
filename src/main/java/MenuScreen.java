/*
 * Runs the in-game pause menu: a row of six tabs, each with its own page for status, equipment,
 * skills, alchemy, quest hint and system functions. Key presses go to handleKey, which either
 * moves the tab cursor or, once a page is open, changes that page's state on the panel objects.
 * paint draws the tab bar and then the page selected by screenState, reading the same panel
 * fields. The panels are built with a reference back to this menu and share its images table. A
 * reset asked for from the tab bar is only flagged in handleKey and carried out at the end of the
 * next paint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps the menu's focus state and draws the page art by clipping single cells out of shared
 * sprite sheets.
 */
public final class MenuScreen {
	/**
	 * Sprite sheets by fixed slot: the eight loaded in the constructor stay loaded, and the eight
	 * loaded by loadExtraImages can be dropped by releaseImages and loaded again.
	 */
	Image images[];

	GameScreen game; // 游戏ui类
	HudLayout statusPanel; // 状态页
	SkillDescriptionPanel skillPanel; // 技能天赋页
	ItemStatModifier itemPanel; // 装备页
	AlchemyCanvas alchemyPanel; // 炼丹页
	SaveMessage questPanel; // 任务提示页
	SaveLoadScreen systemPanel; // 功能页

	// 以下是当前menu状态
	public boolean pageOpen;
	/**
	 * Added to every tab x position; with cursor 2 the highlight window starts at 2 + 2*28 + 32 =
	 * 90.
	 */
	private int columnOffset = 2;
	/**
	 * Tab under the cursor, 0..5, wrapping at both ends.
	 */
	private int cursor = 0;
	/**
	 * Page last entered. It is kept while focus returns to the tab bar, so paint still draws that
	 * page's contents.
	 */
	private int screenState;
	/**
	 * Counts 0..3 while the tab bar has focus. Frames 0-1 and 2-3 show the two cells of the
	 * highlight image, which makes it blink.
	 */
	private byte tabBlinkFrame;
	/**
	 * Counts 0..3 only while a page is open, moving the item cursor back and forth by 2 pixels.
	 */
	private byte animFrame;
	/**
	 * Set by key -7 on the tab bar and acted on at the end of paint.
	 */
	private boolean resetPending;

	/**
	 * Builds all six panels before any image is loaded. An IOException skips every later
	 * createImage in the same try block and leaves those slots null.
	 */
	public MenuScreen(GameScreen game) {
		this.game = game;
		this.statusPanel = new HudLayout(this);
		this.itemPanel = new ItemStatModifier(this);
		this.skillPanel = new SkillDescriptionPanel(this);
		this.alchemyPanel = new AlchemyCanvas(this);
		this.questPanel = new SaveMessage(this);
		this.systemPanel = new SaveLoadScreen(this);
		// Sized 17 to cover slots 0..16.
		this.images = new Image[17];
		try { // 加载图片资源
			this.images[11] = Image.createImage("/ui/word.png");
			this.images[7] = Image.createImage("/ui/icon1.png");
			this.images[2] = Image.createImage("/ui/icon.png");
			this.images[4] = Image.createImage("/ui/pr.png");
			this.images[6] = Image.createImage("/ui/num.png");
			this.images[8] = Image.createImage("/ui/nump.png");
			this.images[9] = Image.createImage("/ui/gb1.png");
			this.images[14] = Image.createImage("/ui/word2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Kept as a separate method so the releasable sheets can be reloaded after releaseImages.
		this.loadExtraImages();
	}

	/**
	 * Loads the backgrounds, cursor, atlas and soft-key sheets that releaseImages can drop. It
	 * overwrites whatever those slots hold.
	 */
	public final void loadExtraImages() { // 加载游戏ui图片资源，包括游戏的背景和按键
		try {
			this.images[0] = Image.createImage("/ui/bei.png");
			this.images[1] = Image.createImage("/ui/gb.png");
			this.images[3] = Image.createImage("/ui/ch.png");
			this.images[5] = Image.createImage("/ui/pr2.png");
			this.images[10] = Image.createImage("/ui/att.png");
			this.images[12] =Image.createImage("/ui/pre.png");
			this.images[15] = Image.createImage("/ui/0m.png");
			this.images[16] = Image.createImage("/ui/lds.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulls every slot except the eight loaded in the constructor. paint draws slots 0, 1 and 10,
	 * so loadExtraImages must run again before the next paint.
	 */
	public final void releaseImages() {
		for (int index = 0; index < this.images.length; index++) {
			if (index != 11 && index != 7 && index != 2 && index != 4
					&& index != 6 && index != 8 && index != 9 && index != 14) {
				this.images[index] = null;
			}
		}
	}

	/**
	 * Picks cell index from the horizontal strip in images[12], where cells are 29 pixels apart.
	 * Shifting the image left by index*29 puts that cell under the clip window. For example, index
	 * 1 at x=40 draws the strip at 11, so pixels 29..57 show. Index 7 gets a 47-pixel window,
	 * wider than the others.
	 */
	public final void drawSoftKey(Graphics graphics, int x, int y, int index) {
		if (index == 7) {
			graphics.setClip(x, y, 47, 18);
			graphics.drawImage(this.images[12], x - index * 29, y,
					Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.setClip(x, y, 29, 18);
			graphics.drawImage(this.images[12], x - index * 29, y,
					Graphics.TOP | Graphics.LEFT);
		}
		// Restores the full 240x320 clip so later draws are not cut off. Every helper here ends
		// this way.
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Shows row `row` of the word strip in images[11], whose rows are 13 pixels tall and 49 wide.
	 * For example, row 3 at y=98 draws the strip at y=59, so its rows 39..51 appear.
	 */
	public final void drawWordLabel(Graphics graphics, int x, int y, int row) {
		graphics.setClip(x, y, 49, 13);
		graphics.drawImage(this.images[11], x, y - row * 13,
				Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}
	/**
	 * Shows row index of the 13-pixel strip in images[14] inside a fixed 55x13 window at (46,75).
	 * For example, index 2 draws the strip at y=49, so its rows 26..38 appear.
	 */
	public final void drawResultLabel(Graphics graphics, int x, int y, int index) {
		graphics.setClip(46, 75, 55, 13);
		graphics.drawImage(this.images[14], 46, 75 - index * 13, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Frames 0-1 draw images[3] at x and frames 2-3 at x+2. The post-increment compare sees the
	 * old value 3, so the count goes 0,1,2,3,0.
	 */
	public final void drawCursor(Graphics graphics, int x, int y) {
		if (this.animFrame >= 0 && this.animFrame < 2) {
			graphics.drawImage(this.images[3], x, y, Graphics.TOP | Graphics.LEFT);
		} else if (this.animFrame >= 2 && this.animFrame < 4) {
			graphics.drawImage(this.images[3], x + 2, y, Graphics.TOP | Graphics.LEFT);
		}
		// The count only moves while a page has focus, so the cursor stands still when the tab bar
		// is focused.
		if (this.pageOpen && this.animFrame++ == 3) {
			this.animFrame = 0;
		}
	}

	/**
	 * Shows cell index of the icon strip in images[2], which has 15x15 cells side by side.
	 */
	public final void drawIcon(Graphics graphics, int x, int y, int index) {
		graphics.setClip(x, y, 15, 15);
		graphics.drawImage(this.images[2], x - index * 15, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Puts the tab cursor, the open page and every panel's selection, scroll and hero toggle back
	 * to their start values, and clears game.menuScreenOpen. It does not touch pageOpen; the
	 * caller at the system page clears that first.
	 */
	public final void resetState() { // menu重置状态
		this.cursor = 0;
		this.screenState = 0;
		this.statusPanel.showSecondHero = false;
		this.itemPanel.showSecondHero = false;
		this.itemPanel.selectedSlot = 0;
		this.skillPanel.showSecondHero = false;
		this.skillPanel.selectedSkill = 0;
		// Start pixel positions of the alchemy cursors.
		this.alchemyPanel.heroCursorY = 59;
		this.alchemyPanel.inventory.cursorX = 10;
		this.alchemyPanel.inventory.cursorY = 42;
		this.alchemyPanel.inventory.cursorIndex = 0;
		this.alchemyPanel.inventory.scrollOffset = 0;
		this.alchemyPanel.inventory.selectedIndex = -1;
		this.skillPanel.scrollOffset = 0;
		this.game.menuScreenOpen = false;
		// Dropping the cached quest text makes page 4 rebuild it from the current game.stage the
		// next time it is drawn.
		this.questPanel.buffer = null;
		this.systemPanel.screenMode = 0;
	}

	/**
	 * Works in two modes. With pageOpen false, keys move or enter tabs. Otherwise keys go to the
	 * page chosen by screenState. -1/KEY_NUM2 and -2/KEY_NUM8 act as an up/down pair, and -5, -6
	 * and KEY_NUM5 act as confirm keys.
	 */
	public final void handleKey(int keyCode) {
		if (!this.pageOpen) {
			// Only flags the reset. paint runs resetState after it has drawn that frame with the
			// old state.
			if (keyCode == -7) { // 软件按键
				this.resetPending = true;
				return;
			}
			switch (keyCode) {
			case -3: // 左方向键
			case Canvas.KEY_NUM4:
				// Moving left from tab 0 wraps to tab 5.
				if (--this.cursor < 0) {
					this.cursor = 5; // menu有6页
					return;
				}
				return;
			case -4: // 右方向键
			case Canvas.KEY_NUM6:
				if (++this.cursor > 5) { // 循环状态逻辑
					this.cursor = 0;
					return;
				}
				return;
			case -6: // 确认进入当前页
			case -5:
			case Canvas.KEY_NUM5:
				pageOpen = true;
				// Scroll offsets are cleared only when a different page is entered, so reopening
				// the same page keeps its scroll.
				if (cursor != screenState) {
					// 清理其他滚动位
					skillPanel.scrollOffset = 0;
					alchemyPanel.inventory.scrollOffset = 0;
				}
				screenState = cursor;
				break;
			}
			return;
		} else {
			// -7 closes any page except alchemy (3) and system (5), which handle -7 themselves
			// further down. The key still reaches the page switch after pageOpen is cleared.
			if (keyCode == -7 && screenState != 3 && screenState != 5) {
				pageOpen = false;
			}
			switch (screenState) {
				case 0: // 状态页
					// Confirm switches the status page between the two heroes.
					if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
						if (this.statusPanel.showSecondHero) {
							this.statusPanel.showSecondHero = false;
						} else {
							this.statusPanel.showSecondHero = true;
						}
					}
					break;
				case 1: { // 装备页
					switch (keyCode) {
						// The slot arrays hold an item index, or -1 for an empty slot. The item's
						// name goes back to the inventory through addItem. removeItemBonus is then
						// called while the slot still holds the item, and the slot is marked empty
						// last.
						case -6: // 卸下当前选中的装备
							if (itemPanel.showSecondHero) {
								if (itemPanel.secondHeroSlots[itemPanel.selectedSlot] != -1) {
									alchemyPanel.inventory.addItem(
											alchemyPanel.inventory.itemNames[itemPanel.secondHeroSlots[itemPanel.selectedSlot]]);
									itemPanel.removeItemBonus(itemPanel.showSecondHero, itemPanel.selectedSlot);
									itemPanel.secondHeroSlots[itemPanel.selectedSlot] = -1;
								}
							} else if (itemPanel.firstHeroSlots[itemPanel.selectedSlot] != -1) {
								alchemyPanel.inventory.addItem(
										alchemyPanel.inventory.itemNames[itemPanel.firstHeroSlots[itemPanel.selectedSlot]]);
								itemPanel.removeItemBonus(itemPanel.showSecondHero, itemPanel.selectedSlot);
								itemPanel.firstHeroSlots[itemPanel.selectedSlot] = -1;
							}
							break;
						case -5:
						case Canvas.KEY_NUM5:
							if (itemPanel.showSecondHero) {
								itemPanel.showSecondHero = false;
							} else {
								itemPanel.showSecondHero = true;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							// The selection is held to slots 0..3, matching the four rows painted.
							// The description scroll resets only when the selection actually
							// moved.
							if (++itemPanel.selectedSlot > 3) {
								itemPanel.selectedSlot = 3;
							} else {
								alchemyPanel.inventory.scrollOffset = 0;
							}
							break;
						case -1:
						case Canvas.KEY_NUM2:
							if (--itemPanel.selectedSlot < 0) {
								itemPanel.selectedSlot = 0;
							} else {
								alchemyPanel.inventory.scrollOffset = 0;
							}
							break;
					}
					break;
				}
				case 2: { // 技能页
					switch (keyCode) {
						case -5:
						case Canvas.KEY_NUM5:
							// The heroes have different skill counts (skillCountA, skillCountB),
							// so switching heroes restarts at the first skill with no scroll.
							skillPanel.scrollOffset = 0;
							skillPanel.selectedSkill = 0;
							if (skillPanel.showSecondHero) {
								skillPanel.showSecondHero = false;
							} else {
								skillPanel.showSecondHero = true;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							if (skillPanel.showSecondHero) {
								// Scroll is cleared only when the move will change the selection.
								// The selection is then held at the last skill of the shown hero.
								if (skillPanel.selectedSkill != skillPanel.skillCountB - 1) {
									skillPanel.scrollOffset = 0;
								}
								if (++skillPanel.selectedSkill >= skillPanel.skillCountB) {
									skillPanel.selectedSkill = skillPanel.skillCountB - 1;
								}
							} else {
								if (skillPanel.selectedSkill != skillPanel.skillCountA - 1) {
									skillPanel.scrollOffset = 0;
								}
								if (++skillPanel.selectedSkill >= skillPanel.skillCountA) {
									skillPanel.selectedSkill = skillPanel.skillCountA - 1;
								}
							}
							break;
						case -1:
						case Canvas.KEY_NUM2:
							// Same as moving down: clear the scroll only if the selection moves,
							// and hold at 0.
							if (skillPanel.selectedSkill != 0) {
								skillPanel.scrollOffset = 0;
							}
							if (--skillPanel.selectedSkill < 0) {
								skillPanel.selectedSkill = 0;
							}
							break;
					}
					break;
				}
				case 3: // 炼丹页
					// The alchemy panel gets every key, -7 included.
					this.alchemyPanel.onKey(keyCode);
					break;
				// The quest page reacts to no keys. The -7 close above is its only input.
				case 4:
					break;
				case 5: { // 功能页
					// Keys are handled in layers. An open tutorial dialog takes them first, then a
					// confirmed save blocks them all, then an active sub-screen, and last the
					// six-entry function list.
					SaveLoadScreen panel = this.systemPanel;
					// 弹出的对话框优先处理按键
					if (panel.tutorialMode) {
						// Key code 53 is the same value as Canvas.KEY_NUM5.
						if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
							panel.inSubMenu = true;
						} else if (keyCode == -7) {
							if (panel.inSubMenu) {
								// When the dialog reached its sub-menu and helper.state is 0, -7
								// adds 500 money, capped at 9999 (9700 gives 10200, then 9999). It
								// also sets game.visible or game.dirty, depending on
								// overflowWarning.
								if (panel.helper.state == 0) {
									if (panel.overflowWarning) {
										panel.menu.game.visible = true;
										panel.menu.statusPanel.money += 500;
										if (panel.menu.statusPanel.money >= 9999) {
											panel.menu.statusPanel.money = 9999;
										}
									} else {
										panel.menu.game.dirty = true;
										panel.menu.statusPanel.money += 500;
										if (panel.menu.statusPanel.money >= 9999) {
											panel.menu.statusPanel.money = 9999;
										}
									}
								}
								panel.inSubMenu = false;
								panel.tutorialMode = false;
								// Closing the dialog after its sub-menu also drops the helper
								// object.
								panel.helper = null;
							} else {
								// -7 before the sub-menu was reached just closes the dialog.
								panel.tutorialMode = false;
							}
						}
						break;
					}
					// Once the save dialog sets confirmed, this page ignores every key. This
					// method never clears the flag.
					if (panel.confirmed) {
						break;
					}
					if (panel.active) {
						// While the save dialog is open, up and down switch loadChosen between its
						// two choices, confirm sets confirmed, and -7 closes it with the choice
						// reset.
						if (panel.saveDialogOpen) {
							if (keyCode == -1 || keyCode == -2 || keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8) {
								if (panel.loadChosen) {
									panel.loadChosen = false;
								} else {
									panel.loadChosen = true;
								}
							} else if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
								panel.confirmed = true;
							} else if (keyCode == -7) {
								panel.saveDialogOpen = false;
								panel.loadChosen = false;
							}
							break;
						}
						if (panel.screenMode == 3) {
							// In help mode, open help text passes keys to changeScrollSpeed.
							// Otherwise up and down cycle helpTopic through 0..3 with wrap, and
							// confirm sets the topic's text range and opens it. For example, topic
							// 1 gives 107..189.
							if (MainCanvas.helpOpen) {
								MainCanvas.changeScrollSpeed(keyCode);
							} else if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
								if (--MainCanvas.helpTopic < 0) {
									MainCanvas.helpTopic = 3;
								}
							} else if (keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
								if (++MainCanvas.helpTopic > 3) {
									MainCanvas.helpTopic = 0;
								}
							} else if (keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
								// 每个主题对应的文字范围
								if (MainCanvas.helpTopic == 0) {
									MainCanvas.textStart = 0;
									MainCanvas.textEnd = 107;
								} else if (MainCanvas.helpTopic == 1) {
									MainCanvas.textStart = 107;
									MainCanvas.textEnd = 189;
								} else if (MainCanvas.helpTopic == 2) {
									MainCanvas.textStart = 189;
									MainCanvas.textEnd = 300;
								} else if (MainCanvas.helpTopic == 3) {
									MainCanvas.textStart = 274;
									MainCanvas.textEnd = 500;
								}
								MainCanvas.helpOpen = true;
							}
						} else if (panel.screenMode == 1) {
							// Slot mode moves slotIndex through three slots, 0..2, wrapping at
							// both ends.
							if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
								if (--panel.slotIndex < 0) {
									panel.slotIndex = 2;
								}
							} else if ((keyCode == -2 || keyCode == Canvas.KEY_NUM8) && ++panel.slotIndex > 2) {
								panel.slotIndex = 0;
							}
						} else if (panel.screenMode == 2) {
							// Mode 2 passes every key to the music volume handler.
							MainCanvas.changeMusicVolume(keyCode);
						}
						if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
							// Confirm in slot mode either opens the save dialog or opens the
							// tutorial dialog. When game.dirty is set or slotIndex is 0, the
							// volume/counter/visible test chooses the warning dialog. When
							// game.dirty is clear and the slot is 1 or 2, the dialog without the
							// warning opens.
							if (panel.screenMode == 1) {
								if (panel.menu.game.dirty) {
									if (panel.menu.game.volume <= 0 && GameScreen.counter >= 6
											&& !panel.menu.game.visible) {
										panel.overflowWarning = true;
										panel.tutorialMode = true;
									} else {
										panel.saveDialogOpen = true;
									}
								} else if (panel.slotIndex != 0) {
									if (panel.menu.game.dirty) {
										panel.saveDialogOpen = true;
									} else {
										panel.tutorialMode = true;
										panel.overflowWarning = false;
									}
								} else if (panel.menu.game.volume <= 0 && GameScreen.counter >= 6
										&& !panel.menu.game.visible) {
									panel.overflowWarning = true;
									panel.tutorialMode = true;
								} else {
									panel.saveDialogOpen = true;
								}
							}
						} else if (keyCode == -7) {
							// Leaving help resets the scroll position to 188 and the speed to 1.
							// If help text was open, only the text closes and the help sub-screen
							// stays active.
							if (panel.screenMode == 3) {
								panel.scrollY = 188;
								MainCanvas.scrollSpeed = 1;
								if (MainCanvas.helpOpen) {
									MainCanvas.helpOpen = false;
									break;
								}
								MainCanvas.helpTopic = 0;
							}
							// Leaving any sub-screen returns slotIndex to 0 and hands keys back to
							// the function list.
							panel.slotIndex = 0;
							panel.active = false;
						}
						break;
					}
					switch (keyCode) {
						case -7:
							panel.menu.pageOpen = false;
							break;
						case -6:
						case -5:
						case Canvas.KEY_NUM5:
							// Confirm on entry 0 closes the page and resets the whole menu. Entry
							// 5 asks the game to exit, and entries 1..4 activate their sub-screen.
							if (panel.screenMode == 0) {
								panel.menu.pageOpen = false;
								panel.menu.resetState();
							} else if (panel.screenMode == 5) {
								panel.menu.game.exitRequested = true;
							} else {
								panel.active = true;
							}
							break;
						case -2:
						case Canvas.KEY_NUM8:
							// The function list has six entries, 0..5, wrapping at both ends.
							if (++panel.screenMode > 5) {
								panel.screenMode = 0;
							}
							break;
						case -1:
						case Canvas.KEY_NUM2:
							if (--panel.screenMode < 0) {
								panel.screenMode = 5;
							}
							break;
					}
					break;
				}
			}
			return;
		}
	}

	// 绘制Menu整体
	public final void paint(Graphics graphics) {
		// Frame, tab strip and page panels are all cut from the atlas images[10] by moving it
		// under a clip window. For example, clip (36,53) with the image at (-126,-68) shows atlas
		// pixels from (162,121).
		graphics.drawImage(this.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(36, 53, 168, 18);
		graphics.drawImage(this.images[10], -126, -68, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(183, 53, 21, 18);
		graphics.drawImage(this.images[10], -47, -86, Graphics.TOP | Graphics.LEFT);
		// The highlight window sits over tab `cursor`. In frames 2-3 the image moves 32 pixels
		// left, so the second 32-pixel cell of images[1] shows instead.
		graphics.setClip(this.columnOffset + this.cursor * 28 + 32, 53, 32, 17);
		if (this.tabBlinkFrame >= 0 && this.tabBlinkFrame < 2) { //这两个是主要用于实现光标的闪烁
			graphics.drawImage(this.images[1], this.columnOffset + this.cursor * 28 + 32, 53, Graphics.TOP | Graphics.LEFT);
		} else if (this.tabBlinkFrame >= 2 && this.tabBlinkFrame < 4) {
			graphics.drawImage(this.images[1], this.columnOffset + this.cursor * 28 + 32 - 32, 53, Graphics.TOP | Graphics.LEFT);
		}
		// The blink advances only while the tab bar has focus, so an open page's tab stays steady.
		if (!this.pageOpen && this.tabBlinkFrame++ == 3) {
			this.tabBlinkFrame = 0;
		}
		graphics.setClip(0, 0, 240, 320);
		// The chosen page is drawn whether or not it has focus; only the blink and cursor
		// animations depend on pageOpen.
		switch (this.screenState) {
			case 0:
				// 这部分首先是游戏画面的一些要绘制的静态东西，具体就是绘制图片
				graphics.setClip(93, 75, 109, 81);
				graphics.drawImage(this.images[10], 93, 37, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(42, 158, 118, 81);
				graphics.drawImage(this.images[10], -67, 120, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(42, 239, 118, 12);
				graphics.drawImage(this.images[10], -188, 62, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, 240, 320);
				//这部分是绘制出主界面
				if (statusPanel.showSecondHero) {
					// The atlas offset picks the portrait: y 35 for the second hero, -29 for the
					// first.
					graphics.setClip(37, 73, 54, 64);
					graphics.drawImage(this.images[10], -272, 35, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 240, 320);
					// Each current value is right-aligned so it ends at x=156, and its maximum
					// starts at x=168. Stats and level use leftAlign, so they start at their x.
					this.drawNumber(this.images[6], graphics, statusPanel.levelB, 175, 79, true);
					this.drawNumber(this.images[6], graphics, statusPanel.expB, 156, 110, false);
					this.drawNumber(this.images[6], graphics, statusPanel.nextExpB, 168, 110, true);
					this.drawNumber(this.images[6], graphics, statusPanel.hp2, 156, 126, false);
					this.drawNumber(this.images[6], graphics, statusPanel.maxHp2, 168, 126, true);
					this.drawNumber(this.images[6], graphics, statusPanel.mp2, 156, 142, false);
					this.drawNumber(this.images[6], graphics, statusPanel.maxMp2, 168, 142, true);
					this.drawNumber(this.images[6], graphics, statusPanel.attack2, 98, 164, true);
					this.drawNumber(this.images[6], graphics, statusPanel.defense2, 98, 182, true);
					this.drawNumber(this.images[6], graphics, statusPanel.mpGrowth2, 98, 200, true);
					this.drawNumber(this.images[6], graphics, statusPanel.bodyGrowth2, 98, 218, true);
					this.drawNumber(this.images[6], graphics, statusPanel.speed2, 98, 236, true);
					graphics.setClip(117, 98, 76, 6);
					graphics.setColor(15131371);
					// Bar width is exp / (nextExp / 76) in integer math. For example, 380 of 760
					// gives 380 / 10 = 38 of 76 pixels. The six 1-pixel rows, each a different
					// color, give a shaded bar, and the 76x6 clip stops it growing wider.
					graphics.fillRect(117, 98, statusPanel.expB / (statusPanel.nextExpB / 76), 1);
					graphics.setColor(16710398);
					graphics.fillRect(117, 99, statusPanel.expB / (statusPanel.nextExpB / 76), 1);
					graphics.setColor(15131371);
					graphics.fillRect(117, 100, statusPanel.expB / (statusPanel.nextExpB / 76), 1);
					graphics.setColor(13421772);
					graphics.fillRect(117, 101, statusPanel.expB / (statusPanel.nextExpB / 76), 1);
					graphics.setColor(10327956);
					graphics.fillRect(117, 102, statusPanel.expB / (statusPanel.nextExpB / 76), 1);
					graphics.setColor(2764346);
					graphics.fillRect(117, 103, statusPanel.expB / (statusPanel.nextExpB / 76), 1);
					graphics.setClip(0, 0, 240, 320);
				} else {
					graphics.setClip(37, 73, 54, 64);
					graphics.drawImage(this.images[10], -272, -29, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 240, 320);
					this.drawNumber(this.images[6], graphics, statusPanel.levelA, 175, 79, true);
					this.drawNumber(this.images[6], graphics, statusPanel.expA, 156, 110, false);
					this.drawNumber(this.images[6], graphics, statusPanel.nextExpA, 168, 110, true);
					this.drawNumber(this.images[6], graphics, statusPanel.hp1, 156, 126, false);
					this.drawNumber(this.images[6], graphics, statusPanel.maxHp1, 168, 126, true);
					this.drawNumber(this.images[6], graphics, statusPanel.mp1, 156, 142, false);
					this.drawNumber(this.images[6], graphics, statusPanel.maxMp1, 168, 142, true);
					this.drawNumber(this.images[6], graphics, statusPanel.attack1, 98, 164, true);
					this.drawNumber(this.images[6], graphics, statusPanel.defense1, 98, 182, true);
					this.drawNumber(this.images[6], graphics, statusPanel.mpGrowth1, 98, 200, true);
					this.drawNumber(this.images[6], graphics, statusPanel.bodyGrowth1, 98, 218, true);
					this.drawNumber(this.images[6], graphics, statusPanel.speed1, 98, 236, true);
					graphics.setClip(117, 98, 76, 6);
					graphics.setColor(15131371);
					graphics.fillRect(117, 98, statusPanel.expA / (statusPanel.nextExpA / 76), 1);
					graphics.setColor(16710398);
					graphics.fillRect(117, 99, statusPanel.expA / (statusPanel.nextExpA / 76), 1);
					graphics.setColor(15131371);
					graphics.fillRect(117, 100, statusPanel.expA / (statusPanel.nextExpA / 76), 1);
					graphics.setColor(13421772);
					graphics.fillRect(117, 101, statusPanel.expA / (statusPanel.nextExpA / 76), 1);
					graphics.setColor(10327956);
					graphics.fillRect(117, 102, statusPanel.expA / (statusPanel.nextExpA / 76), 1);
					graphics.setColor(2764346);
					graphics.fillRect(117, 103, statusPanel.expA / (statusPanel.nextExpA / 76), 1);
					graphics.setClip(0, 0, 240, 320);
				}
				// Word row 1 or 0 labels which hero is shown.
				if (statusPanel.showSecondHero) {
					this.drawWordLabel(graphics, 89, 77, 1);
				} else {
					this.drawWordLabel(graphics, 89, 77, 0);
				}
				this.drawSoftKey(graphics, 171, 244, 0);
				this.drawSoftKey(graphics, 40, 138, 7);
				break;
			case 1:
				// 这部分首先是游戏画面的一些要绘制的静态东西，具体就是绘制图片
				graphics.setClip(120, 73, 82, 83);
				graphics.drawImage(this.images[10], -107, 35, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(39, 163, 162, 70);
				graphics.drawImage(this.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(42, 139, 41, 17);
				graphics.drawImage(this.images[10], 42, 101, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, 240, 320);

				// Rows 2..5 of the word strip and icons 0..3 label the four equipment slots, 20
				// pixels apart.
				this.drawWordLabel(graphics, 146, 78, 2);
				this.drawWordLabel(graphics, 146, 98, 3);
				this.drawWordLabel(graphics, 146, 118, 4);
				this.drawWordLabel(graphics, 146, 138, 5);
				this.drawIcon(graphics, 124, 77, 0);
				this.drawIcon(graphics, 124, 97, 1);
				this.drawIcon(graphics, 124, 117, 2);
				this.drawIcon(graphics, 124, 137, 3);
				if (itemPanel.showSecondHero) {
					graphics.setClip(37, 73, 54, 64);
					graphics.drawImage(this.images[10], -272, 35, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 240, 320);
				} else {
					graphics.setClip(37, 73, 54, 64);
					graphics.drawImage(this.images[10], -272, -29, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 240, 320);
				}
				if (itemPanel.showSecondHero) {
					this.drawWordLabel(graphics, 38, 141, 1);
				} else {
					this.drawWordLabel(graphics, 38, 141, 0);
				}
				// Cursor rows match the 20-pixel slot spacing, starting at y=80.
				this.drawCursor(graphics, 100, 80 + itemPanel.selectedSlot * 20);

				if (itemPanel.showSecondHero) {
					if (itemPanel.secondHeroSlots[itemPanel.selectedSlot] == -1) {
						graphics.setColor(10935039);
						graphics.drawString("<当前无装备>", 120, 197 - GameMidlet.font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
					} else {
						// While the page has focus, scrollOffset drops by 2 each frame. The key
						// handlers reset it to 0 when the slot changes.
						if (this.pageOpen) {
							this.alchemyPanel.inventory.scrollOffset -= 2;
						}
						this.alchemyPanel.inventory.drawDescription(
								graphics,
								this.alchemyPanel.inventory.descriptions[itemPanel.secondHeroSlots[itemPanel.selectedSlot]]);
					}
				} else {
					if (itemPanel.firstHeroSlots[itemPanel.selectedSlot] == -1) {
						graphics.setColor(10935039);
						graphics.drawString("<当前无装备>", 120, 197 - GameMidlet.font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
					} else {
						if (this.pageOpen) {
							this.alchemyPanel.inventory.scrollOffset -= 2;
						}
						this.alchemyPanel.inventory.drawDescription(
								graphics,
								this.alchemyPanel.inventory.descriptions[itemPanel.firstHeroSlots[itemPanel.selectedSlot]]);
					}
				}
				this.drawSoftKey(graphics, 171, 244, 0);
				this.drawSoftKey(graphics, 40, 244, 1);
				this.drawSoftKey(graphics, 96, 244, 7);
				break;
			case 2:
				this.drawSoftKey(graphics, 171, 244, 0);
				if (skillPanel.showSecondHero) {
					graphics.setClip(95, 73, 107, 23 + skillPanel.skillCountB * 20);
				} else {
					graphics.setClip(95, 73, 107, 23 + skillPanel.skillCountA * 20);
				}
				graphics.setClip(0, 0, 240, 320);

				// 首先是游戏画面的一些要绘制的静态东西，具体就是绘制图片
				graphics.setClip(120, 73, 82, 83);
				graphics.drawImage(this.images[10], -107, 35, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(39, 163, 162, 70);
				graphics.drawImage(this.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(42, 139, 41, 17);
				graphics.drawImage(this.images[10], 42, 101, Graphics.TOP | Graphics.LEFT);
				if (skillPanel.showSecondHero) {
					// The second hero's skills use icons from 8 and word rows from 10; the first
					// hero's use icons from 4 and rows from 6. Both are drawn at y = 77 + slot*20.
					for (int slot = 0; slot < skillPanel.skillCountB; slot++) {
						this.drawIcon(graphics, 124, 27 + slot * 20 + 50, slot + 8);
						this.drawWordLabel(graphics, 146, 78 + slot * 20, slot + 10);
					}
					graphics.setClip(37, 73, 54, 64);
					graphics.drawImage(this.images[10], -272, 35, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 240, 320);
				} else {
					graphics.setClip(37, 73, 54, 64);
					graphics.drawImage(this.images[10], -272, -29, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 240, 320);
					for (int slot = 0; slot < skillPanel.skillCountA; slot++) {
						this.drawIcon(graphics, 124, 77 + slot * 20, slot + 4);
						this.drawWordLabel(graphics, 146, 78 + slot * 20, slot + 6);
					}
				}
				if (skillPanel.showSecondHero) {
					this.drawWordLabel(graphics, 38, 141, 1);
				} else {
					this.drawWordLabel(graphics, 38, 141, 0);
				}
				this.drawCursor(graphics, 100, 80 + skillPanel.selectedSkill * 20);
				graphics.setColor(16777215);
				if (skillPanel.showSecondHero) {
					// The second hero's descriptions start at index 4 of the shared array.
					skillPanel.drawDescription(graphics, skillPanel.descriptions[4 + skillPanel.selectedSkill]);
				} else {
					skillPanel.drawDescription(graphics, skillPanel.descriptions[skillPanel.selectedSkill]);
				}
				this.drawSoftKey(graphics, 96, 244, 7);
				break;
			case 3:
				this.alchemyPanel.paint(graphics);
				break;
			case 4: // 任务提示
				// The hint is built once from game.stage and cached in questPanel.buffer. Any
				// stage not listed shares the default text.
				if (questPanel.buffer == null) {
					switch (this.game.stage) {
						case 2:
							questPanel.buffer = new StringBuffer("桑野村的村长写信向天玄师父求助，天玄让你二人立刻下山去村里帮助村长。");
							break;
						case 3:
							questPanel.buffer = new StringBuffer("村长为你们准备了防身武器，快去找隔壁的铁匠领取吧。");
							break;
						case 4:
							questPanel.buffer = new StringBuffer("到桑野村的野外，在那里寻找山神封豨。(建议等级2级)");
							break;
						case 8:
							questPanel.buffer = new StringBuffer("去找常常行走山路的樵夫问问有什么办法可以克制修蛇。");
							break;
						case 9:
							questPanel.buffer = new StringBuffer("去村西面的郎中家里问他要一些雄黄粉末。");
							break;
						case 10:
							questPanel.buffer = new StringBuffer("去村南面的杂货店里买一些酒。");
							break;
						case 11:
							questPanel.buffer = new StringBuffer("驱蛇酒已经准备好了，带着它去山洞杀掉做恶的修蛇。(建议等级6级)");
							break;
						case 15:
							questPanel.buffer = new StringBuffer("将小野猪带回野外交给封豨。");
							break;
						case 16:
							questPanel.buffer = new StringBuffer("回山顶道观向天玄师父报告事情结果。");
							break;
						case 20:
							questPanel.buffer = new StringBuffer("秘道中也许还有其他的出口，去四处找找看。");
							break;
						case 21:
							questPanel.buffer = new StringBuffer("在秘道深处找到藏着金丹的洞穴，并杀死盘踞在那里的银蛇取得银蛇角。(建议等级8级)");
							break;
						case 26:
							questPanel.buffer = new StringBuffer("将银蛇角带回去交给青阳子，以便复元雷虎丹的魂魄。");
							break;
						case 27:
							questPanel.buffer = new StringBuffer("前往被巨大岩石封住的秘道出口。");
							break;
						default:
							questPanel.buffer = new StringBuffer("终于可以出去了，快去道观帮助师父一起打败敌人！(建议等级12级)");
							break;
					}
				}
				this.drawSoftKey(graphics, 171, 244, 0);
				// Each character is drawn twice, first in a dark color shifted 1 pixel right and
				// down as a shadow, then in white. Text starts at (44,89).
				int lineX = 0;
				int lineY = 0;
				for (int index = 0; index < questPanel.buffer.length(); index++) {
					graphics.setColor(928341);
					graphics.drawChar(questPanel.buffer.charAt(index), lineX + 12 + 32 + 1, lineY + 55 + 50 - 15,
							Graphics.TOP | Graphics.LEFT);
					graphics.setColor(16777215);
					graphics.drawChar(questPanel.buffer.charAt(index), lineX + 12 + 32, lineY + 54 + 50 - 15,
							Graphics.TOP | Graphics.LEFT);
					lineX += GameMidlet.font.charWidth(questPanel.buffer.charAt(index));
					// The line breaks after the character that pushed x past 140, so a line can
					// run one character past that width. The line step is the font height plus 1.
					if (lineX > 140) {
						lineY += GameMidlet.font.getHeight() + 1;
						lineX = 0;
					}
				}
				break;
			case 5:
				this.systemPanel.render(graphics);
				break;
		}
		// The reset flagged by -7 runs only after the whole frame is drawn.
		if (this.resetPending) {
			this.resetState();
			this.resetPending = false;
		}
	}

	// 用于绘制属性的那些数字
	public final void drawNumber(Image image, Graphics graphics, int value, int x, int y,
	boolean leftAlign) {
		// 根据的值数值从右向左绘制
		if (value != 0) {
			// Digits are drawn from the lowest up. Each is a 7-pixel cell of the digit strip, and
			// the cells overlap by 1, so digits step 6 pixels. With leftAlign, extra =
			// 6*(length-1) pushes the lowest digit right so the number starts at x. For example,
			// 305 at x=98 draws 5 at 110, 0 at 104 and 3 at 98. Without leftAlign the number ends
			// at x.
			int rest = value;
			int length = String.valueOf(value).length();
			int extra = 0;
			if (leftAlign) {
				extra = 7 * (length - 1) - (length - 1);
			}
			for (int digitIndex = 0; digitIndex < length; digitIndex++) {
				// rest % 10 picks the digit cell; the strip holds 7-pixel cells in digit order, so
				// digit 5 shifts the image 35 pixels left.
				int digitShift = rest % 10 * 7;
				int digitX = x - digitIndex * 7 + digitIndex + extra;
				graphics.setClip(digitX, y, 7, 8);
				graphics.drawImage(image, digitX - digitShift, y, Graphics.TOP | Graphics.LEFT);
				graphics.setClip(0, 0, 240, 320);
				rest /= 10;
			}
		} else {
			// String.valueOf(0) would give one digit anyway, but zero takes this separate branch,
			// which draws the first cell of the strip at x.
			graphics.setClip(x, y, 7, 8);
			graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, 240, 320);
		}
	}
}
