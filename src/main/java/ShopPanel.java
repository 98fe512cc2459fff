/*
 * Runs a six-option paid shop screen in three modes, checked in this order: the SmsDialog
 * sub-panel, a full-screen cost prompt, and the option grid. The cursor is kept in panel-relative
 * pixels, and updateSelection maps it to selectedItem, counting row by row over two columns and
 * three rows. Confirming an available option opens the prompt; confirming the prompt sets
 * inSubMenu, after which paint and handleKey defer to the sub-panel. Option descriptions scroll
 * through a clipped box using scrollOffset, which resets whenever the cursor moves.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel
{
	
	GameScreen game;
	Image badgeImage;
	SmsDialog subPanel;
	boolean inSubMenu;
	private boolean dialogOpened;
	/**
	 * Column offsets are 5 or 81 and row offsets are 49, 70 or 91; the panel origin (32, 50) is
	 * added when drawing.
	 */
	private int cursorX = 5;
	private int cursorY = 49;
	/**
	 * Cycles from 0 to 3, one step per grid paint.
	 */
	private byte blinkFrame;
	int selectedItem;
	boolean showingPrompt;
	/**
	 * Drops by 2 on each description paint; a value of 0 puts the text at its start position.
	 */
	private int scrollOffset = 0;
	
	public ShopPanel(GameScreen game)
	{
		this.game = game;
		try
		{
			// Badge sheet holding one 13-pixel-high strip per option, which drawButton cuts out.
			this.badgeImage = Image.createImage("/ui/rmb.png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		this.subPanel = new SmsDialog(this);
		// The initial cursor (5, 49) selects option 0.
		updateSelection();
	}
	
	/**
	 * Four one-pixel rows in four colours make a 4-pixel rule from x 35 to 205; xPos does not
	 * affect the drawing.
	 */
	private static void drawSeparator(Graphics gfx, int xPos, int yOffset)
	{
		if(yOffset != 69)
		{
			gfx.setColor(928341);
			gfx.fillRect(35, yOffset, 170, 1);
			gfx.setColor(12242410);
			gfx.fillRect(35, yOffset + 1, 170, 1);
			gfx.setColor(4678542);
			gfx.fillRect(35, yOffset + 2, 170, 1);
			gfx.setColor(0);
			gfx.fillRect(35, yOffset + 3, 170, 1);
		}
		else
		{
			// The top separator is tapered at both ends
			gfx.setColor(928341);
			gfx.fillRect(39, yOffset, 162, 1);
			gfx.setColor(12242410);
			gfx.fillRect(38, yOffset + 1, 164, 1);
			gfx.setColor(4678542);
			gfx.fillRect(37, yOffset + 2, 166, 1);
			gfx.setColor(0);
			gfx.fillRect(35, yOffset + 3, 170, 1);
		}
	}
	
	/**
	 * Drop shadow: the line is drawn in a dark colour one pixel right of and below the white copy,
	 * centred on x 120.
	 */
	private static void drawCenteredLine(Graphics gfx, String line, int yPos)
	{
		gfx.setColor(928341);
		gfx.drawString(line, 120, yPos, Graphics.TOP | Graphics.HCENTER);
		gfx.setColor(16777215);
		gfx.drawString(line, 119, yPos - 1, Graphics.TOP | Graphics.HCENTER);
	}
	
	public final void paint(Graphics gfx)
	{
		// Panel background at the origin (32, 50), which the cursor and text offsets are relative
		// to.
		gfx.drawImage(this.game.menuScreen.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
		if(this.inSubMenu)
		{
			if(!this.dialogOpened)
			{
				this.dialogOpened = true;
			}
			this.subPanel.drawStatus(gfx);
			// The soft key is hidden while the sub-panel is in state -9.
			if(this.subPanel.state != -9)
				this.game.menuScreen.drawSoftKey(gfx, 171, 244, 0);
		}
		else if(this.showingPrompt)
		{
			gfx.setColor(4403);
			gfx.fillRect(0, 0, 240, 320);
			gfx.setColor(7902915);
			gfx.drawRect(0, 0, 239, 319);
			gfx.setColor(402002);
			gfx.drawRect(1, 1, 237, 317);
			gfx.setColor(0);
			gfx.drawRect(2, 2, 235, 315);
			// Six lines start at y 20, each one font height plus 2 below the previous.
			int top = 20;
			drawCenteredLine(gfx, "需支付信息费2元", top);
			drawCenteredLine(gfx, "需发送2条短信", top + GameMidlet.font.getHeight() + 2);
			drawCenteredLine(gfx, "1元/条", top + (GameMidlet.font.getHeight() + 2) *2);
			drawCenteredLine(gfx, "(不含通讯费)", top + (GameMidlet.font.getHeight() + 2) *3);
			drawCenteredLine(gfx, "感谢您支持正版游戏！", top + (GameMidlet.font.getHeight() + 2) * 4);
			drawCenteredLine(gfx, "我们会做的更好！", top + (GameMidlet.font.getHeight() + 2) * 5);
			
			this.game.menuScreen.drawSoftKey(gfx, 203, 294, 0);
			this.game.menuScreen.drawSoftKey(gfx, 8, 294, 3);
		}
		else
		{
			this.game.menuScreen.drawWordLabel(gfx, 77, 55, 24);
			// The 15 by 15 clip shows only the top-left corner of image 7.
			gfx.setClip(59, 54, 15, 15);
			gfx.drawImage(this.game.menuScreen.images[7], 59, 54, Graphics.TOP | Graphics.LEFT);
			gfx.setClip(0, 0, 240, 320);
			
			drawSeparator(gfx, 35, 69);
			drawSeparator(gfx, 35, 90);
			drawSeparator(gfx, 35, 111);
			drawSeparator(gfx, 35, 132);
			drawSeparator(gfx, 35, 153);
			
			this.game.menuScreen.drawSoftKey(gfx, 171, 244, 0);
			this.game.menuScreen.drawSoftKey(gfx, 40, 244, 5);
			gfx.setClip(39, 163, 162, 70);
			gfx.drawImage(this.game.menuScreen.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
			// Because the image is shifted by (-147, -90), this 30 by 11 window shows image 10's
			// region at x 284 to 313 and y 166 to 176.
			gfx.setClip(137, 76, 30, 11);
			gfx.drawImage(this.game.menuScreen.images[10], -147, -90, Graphics.TOP | Graphics.LEFT);
			gfx.setClip(0, 0, 240, 320);
			this.game.menuScreen.drawNumber(this.game.menuScreen.images[6], gfx, this.game.menuScreen.statusPanel.money, 171, 78, true);
			gfx.setClip(0, 0, 240, 320);
			this.game.menuScreen.drawIcon(gfx, 120, 74, 12);
			// Badge strips run down the left column as 0 to 2 and the right column as 3 to 5,
			// while selectedItem counts across rows. So the top-right button shows strip 3 but is
			// option 1.
			drawButton(gfx, 57, 96, 0);
			drawButton(gfx, 133, 96, 3);
			drawButton(gfx, 57, 117, 1);
			drawButton(gfx, 133, 117, 4);
			drawButton(gfx, 57, 138, 2);
			drawButton(gfx, 133, 138, 5);
			// Selection cursor, nudged sideways every other pair of frames
			int x = this.cursorX + 32;
			int y = this.cursorY + 50;
			if(this.blinkFrame >= 0 && this.blinkFrame < 2)
			{
				gfx.drawImage(this.game.menuScreen.images[3], x, y, Graphics.TOP | Graphics.LEFT);
			}
			else if(this.blinkFrame >= 2 && this.blinkFrame < 4)
			{
				gfx.drawImage(this.game.menuScreen.images[3], x + 2, y, Graphics.TOP | Graphics.LEFT);
			}
			// The post-increment tests the old value, so the cycle is 0, 1, 2, 3: frames 0 and 1
			// draw at x, and frames 2 and 3 at x + 2.
			if(this.blinkFrame++ == 3)
			{
				this.blinkFrame = 0;
			}
			// Once an option is unavailable it shows a different text, using the same tests that
			// make handleKey ignore a confirm. Every text ends with the '*' that drawWrappedText
			// needs.
			switch(this.selectedItem)
			{
				case 0:
					if(this.game.menuScreen.statusPanel.money == 9999)
					{
						drawWrappedText(gfx, "您目前银两达到上限。*");
					}
					else
					{
						drawWrappedText(gfx, "银两不够用？小意思！立刻获得2000银两。兑换3次免费赠送1次哦！(2元/次)*");
					}
					break;
				case 1:
					// Either hero at level 15 counts as maxed.
					if(this.game.menuScreen.statusPanel.levelA == 15 || this.game.menuScreen.statusPanel.levelB == 15)
					{
						drawWrappedText(gfx, "您已经满级。*");
					}
					else
					{
						drawWrappedText(gfx, "想要体验瞬间提升等级的快感吗？全体等级立刻提升1级，生命真气全部加满！并赠送银两500。(2元/次)*");
					}
					break;
				case 2:
					if(this.game.paused)
					{
						drawWrappedText(gfx, "您已经开启了双倍经验。*");
					}
					else
					{
						drawWrappedText(gfx, "觉得升级速度太慢？开启双倍经验吧，战斗胜利后获得双倍的经验！永久有效。(2元)*");
					}
					break;
				case 3:
					if(this.game.loaded)
					{
						drawWrappedText(gfx, "您已经开启了双倍银两。*");
					}
					else
					{
						drawWrappedText(gfx, "想要更多的银两？没问题！开启双倍银两吧，战斗胜利后获得双倍的银两！永久有效！(2元)*");
					}
					break;
				case 4:
					if(this.game.busy)
					{
						drawWrappedText(gfx, "您已经开启了双倍掉宝。*");
					}
					else
					{
						drawWrappedText(gfx, "嫌怪物掉落宝物太少？开启双倍掉宝吧，战斗胜利后双倍的机率获得宝物！永久有效。(2元)*");
					}
					break;
				case 5:
					if(this.game.dirty)
					{
						drawWrappedText(gfx, "您已经激活所有存档位置。*");
					}
					else
					{
						drawWrappedText(gfx, "存档位置不够用？想要更多的存档位置？激活另外2个存档位置吧！并赠送银两500。永久有效。(2元)*");
					}
					break;
			}
			
		}
	}
	
	private void drawButton(Graphics gfx, int x, int y, int num)
	{
		gfx.setClip(x, y, 49, 13);
		// Shifting the sheet up by num * 13 inside a 49 by 13 clip exposes one strip. For example,
		// num 2 at y 117 draws the sheet at y 91, showing its rows 26 to 38.
		gfx.drawImage(this.badgeImage, x, y - num * 13, Graphics.TOP | Graphics.LEFT);
		gfx.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Any position not listed leaves selectedItem unchanged.
	 */
	private void updateSelection()
	{
		if(this.cursorX == 5 && this.cursorY == 49)
		{
			this.selectedItem = 0;
		}
		else if(this.cursorX == 81 && this.cursorY == 49)
		{
			this.selectedItem = 1;
		}
		else if(this.cursorX == 5 && this.cursorY == 70)
		{
			this.selectedItem = 2;
		}
		else if(this.cursorX == 81 && this.cursorY == 70)
		{
			this.selectedItem = 3;
		}
		else if(this.cursorX == 5 && this.cursorY == 91)
		{
			this.selectedItem = 4;
		}
		else if(this.cursorX == 81 && this.cursorY == 91)
		{
			this.selectedItem = 5;
		}
	}

	public final void handleKey(int key)
	{
		// The sub-panel takes every key while it is open; no code in this class clears inSubMenu.
		if(this.inSubMenu)
		{
			this.subPanel.handleInput(key);
			return;
		}
		if(this.showingPrompt)
		{
			// Key code 53 is the '5' key, the same value as Canvas.KEY_NUM5.
			if(key == -6 || key == -5 || key == 53)
			{
				this.inSubMenu = true;
				this.dialogOpened = false;
			}
			if(key == -7 && this.showingPrompt)
			{
				this.showingPrompt = false;
			}
			return;
		}
		// Horizontal keys only move the cursor from the opposite column, and vertical keys stop at
		// the top and bottom rows. scrollOffset resets only when the cursor actually moves.
		switch(key)
		{
			case -7:
				this.game.closeDialogue = true;
				break;
			case -4:
			case Canvas.KEY_NUM6:
				if(this.cursorX == 5)
				{
					this.cursorX = 81;
					scrollOffset = 0;
				}
				updateSelection();
				break;
			case -6:
			case -5:
			case 53:
				if(this.selectedItem == 0)
				{
					// Money at the 9999 cap blocks this option, matching the text shown in paint.
					if(this.game.menuScreen.statusPanel.money != 9999 && !this.showingPrompt)
					{
						this.showingPrompt = true;
					}
				}
				else if(this.selectedItem == 1)
				{
					if(this.game.menuScreen.statusPanel.levelA != 15 && this.game.menuScreen.statusPanel.levelB != 15 && !this.showingPrompt)
					{
						this.showingPrompt = true;
					}
				}
				else if(this.selectedItem == 2)
				{
					if(!this.game.paused && !this.showingPrompt)
					{
						this.showingPrompt = true;
					}
				}
				else if(this.selectedItem == 3)
				{
					if(!this.game.loaded && !this.showingPrompt)
					{
						this.showingPrompt = true;
					}
				}
				else if(this.selectedItem == 4)
				{
					if(!this.game.busy && !this.showingPrompt)
					{
						this.showingPrompt = true;
					}
				}
				else if(this.selectedItem == 5)
				{
					if(!this.game.dirty && !this.showingPrompt)
					{
						this.showingPrompt = true;
					}
				}
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if(this.cursorX == 81)
				{
					this.cursorX = 5;
					scrollOffset = 0;
				}
				updateSelection();
				break;
			case -2:
			case Canvas.KEY_NUM8:
				if(this.cursorY == 49)
				{
					this.cursorY = 70;
					scrollOffset = 0;
				}
				else if(this.cursorY == 70)
				{
					this.cursorY = 91;
					scrollOffset = 0;
				}
				updateSelection();
				break;
			case -1:
			case Canvas.KEY_NUM2:
				if(this.cursorY == 70)
				{
					scrollOffset = 0;
					this.cursorY = 49;
				}
				else if(this.cursorY == 91)
				{
					this.cursorY = 70;
					scrollOffset = 0;
				}
				updateSelection();
				break;
		}
	}
	
	// Scrolls the text upward; '*' marks the end, '+' forces a line break
	private void drawWrappedText(Graphics gfx, String text)
	{
		StringBuffer buffer = new StringBuffer(text);
		int x = 12;
		int yPos = 170;
		gfx.setColor(10935039);
		// Each call moves the text up 2 pixels, so repeated paints scroll it.
		scrollOffset -= 2;
		gfx.setClip(43, 167, 154, 61);
		for(int i = 0; i < buffer.length(); i++)
		{
			if(buffer.charAt(i) == '*')
			{
				// Scrolling restarts once the end of the text has risen above 113 minus a font
				// height. For a one-line text at y 170, that happens when scrollOffset drops below
				// -57 minus the font height.
				if(yPos + scrollOffset < 113 - GameMidlet.font.getHeight())
				{
					scrollOffset = 0;
				}
			}
			if(buffer.charAt(i) == '+')
			{
				yPos += GameMidlet.font.getHeight() + 1;
				x = 12;
				// Skips the '+' so that the following character is drawn at the start of the new
				// line.
				i++;
			}
			if(x > 150)
			{
				// Wraps before drawing once x passes 150, so a line can extend up to one character
				// past that point.
				yPos += GameMidlet.font.getHeight() + 1;
				x = 12;
			}
			if(buffer.charAt(i) != '*')
			{
				gfx.drawChar(buffer.charAt(i), x + 32, yPos + 50 + scrollOffset, Graphics.TOP | Graphics.LEFT);
			}
			x += GameMidlet.font.charWidth(buffer.charAt(i));
		}
		gfx.setClip(0, 0, 240, 320);
	}
}
