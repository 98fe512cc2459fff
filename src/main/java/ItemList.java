/*
 * Keeps a 36-cell grid of item names and counts, packed from cell 0, and finds each cell's icon
 * and description by looking its name up in the catalogue given to setItems. addItem stacks onto a
 * matching cell or fills the first empty one, and removeCurrent takes one unit away and closes any
 * gap. handleKey moves the cursor only onto filled cells and keeps cursorX/cursorY in step with
 * cursorIndex. drawList paints icons, counts, the cursor and a scrolling description, so setItems
 * must be called before any filled cell is drawn or looked up.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 9x4 的物品格子：背包、炼丹配方、商店列表共用
 */
public final class ItemList
{
	String[] itemNames;                   // 物品目录：名称
	String[] descriptions;                // 物品目录：说明（"/" 换行，"*" 结束）
	private int[] iconIds;                // 物品目录：在 /ui/icon1.png 中的 15px 图标序号
	/**
	 * A cell is drawn only when its name equals an itemNames entry; the index found there picks
	 * the icon and the description.
	 */
	String[] cellNames = new String[36];   // 格子里的物品名，从 0 开始紧密排列
	int[] counts = new int[36];           // 每格的数量
	/**
	 * Kept equal to 10 + col*17 and 42 + row*17 for cursorIndex; 10,42 is cell 0.
	 */
	int cursorX = 10;                     // 光标位置（相对 33,50）
	int cursorY = 42;
	int cursorIndex;
	int scrollOffset;                     // 说明文字的滚动
	int selectedIndex = -1;
	boolean focused;                     // 列表获得焦点：画光标和说明
	
	public final void setItems(String[] names, String[] descs, int[] icons)
	{
		this.itemNames = names;
		this.descriptions = descs;
		this.iconIds = icons;
	}
	
	// 同名物品叠加，否则放进第一个空格
	public final void addItem(String name)
	{
		if(this.stackItem(name))
		{
			return;
		}
		// When no cell matches and all 36 are filled, the item is dropped without notice.
		for(int i = 0; i < 36; i++)
		{
			if(this.cellNames[i] == null)
			{
				this.cellNames[i] = name;
				this.counts[i] = 1;
				return;
			}
		}
	}
	
	// 只叠加到已有的同名物品上（背包满时使用）
	public final boolean stackItem(String name)
	{
		for(int i = 0; i < 36; i++)
		{
			if(this.cellNames[i] != null && this.cellNames[i].equals(name))
			{
				this.counts[i]++;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Counts occupied cells (stacks), not total quantity.
	 */
	public final int countItems()
	{
		int n = 0;
		for(int i = 0; i < 36; i++)
		{
			if(this.cellNames[i] != null)
			{
				n++;
			}
		}
		return n;
	}
	
	// 光标处的物品减一，用完则后面的物品前移
	public final void removeCurrent()
	{
		int i = this.cursorIndex;
		if(this.cellNames[i] == null)
		{
			return;
		}
		if(--this.counts[i] > 0)
		{
			return;
		}
		// Shifting cells i+1..35 down one keeps the items packed from cell 0 with no gaps.
		for(; i < 35; i++)
		{
			this.cellNames[i] = this.cellNames[i + 1];
			this.counts[i] = this.counts[i + 1];
		}
		this.cellNames[35] = null;
		this.counts[35] = 0;
		// 光标不停在空格上
		if(this.cursorIndex > 0 && this.cellNames[this.cursorIndex] == null)
		{
			// Example: items in cells 0..2, cursor on 2 and its last unit used; cell 2 becomes
			// null, so the cursor moves to cell 1 at 27,42.
			this.cursorIndex--;
			this.cursorX = 10 + this.cursorIndex % 9 * 17;
			this.cursorY = 42 + this.cursorIndex / 9 * 17;
		}
	}
	
	// 光标处物品在目录中的序号，空格返回 -1
	public final int findSelectedIndex()
	{
		return this.indexOf(this.cellNames[this.cursorIndex]);
	}
	
	private int indexOf(String name)
	{
		if(name != null)
		{
			for(int i = 0; i < this.itemNames.length; i++)
			{
				if(name.equals(this.itemNames[i]))
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	// 方向键在格子里移动，只移到有物品的格子
	public final void handleKey(int keyCode)
	{
		int index = this.cursorIndex;
		switch(keyCode)
		{
			case -1:
			case Canvas.KEY_NUM2:
				index -= 9;
				break;
			case -2:
			case Canvas.KEY_NUM8:
				index += 9;
				break;
			case -3:
			case Canvas.KEY_NUM4:
				if(index % 9 != 0)
				{
					index--;
				}
				break;
			case -4:
			case Canvas.KEY_NUM6:
				if(index % 9 != 8)
				{
					index++;
				}
				break;
			default:
				return;
		}
		// A move that leaves the grid (up from row 0 gives a negative index) or lands on an empty
		// cell is ignored; a real move restarts the description scroll.
		if(index >= 0 && index < 36 && index != this.cursorIndex && this.cellNames[index] != null)
		{
			this.cursorIndex = index;
			this.cursorX = 10 + index % 9 * 17;
			this.cursorY = 42 + index / 9 * 17;
			this.scrollOffset = 0;
		}
	}
	
	public final void drawList(Graphics g, Image iconImage, Image digitImage, Image cursorImage)
	{
		int digitWidth = digitImage.getWidth() / 10;
		int digitHeight = digitImage.getHeight();
		for(int i = 0; i < 36; i++)
		{
			int index = this.indexOf(this.cellNames[i]);
			if(index == -1)
			{
				continue;
			}
			// Icons sit on a 17 px pitch from 44,93, one pixel inside the cursor frame drawn at
			// 33+cursorX, 50+cursorY.
			int x = 44 + i % 9 * 17;
			int y = 93 + i / 9 * 17;
			g.setClip(x, y, 15, 15);
			// The clip shows one 15 px frame; shifting the strip left by iconIds*15 brings that
			// frame under it.
			g.drawImage(iconImage, x - this.iconIds[index] * 15, y, Graphics.TOP | Graphics.LEFT);
			if(this.counts[i] > 1)
			{
				// 数量画在格子右下角，从个位向左
				int value = this.counts[i];
				int digitX = x + 15 - digitWidth;
				int digitY = y + 15 - digitHeight;
				while(value > 0)
				{
					g.setClip(digitX, digitY, digitWidth, digitHeight);
					// The digit strip holds ten glyphs, so a shift of value%10 widths shows that
					// digit. Example: a count of 12 draws 2 in the corner, then 1 one digit width
					// to its left.
					g.drawImage(digitImage, digitX - value % 10 * digitWidth, digitY, Graphics.TOP | Graphics.LEFT);
					value /= 10;
					digitX -= digitWidth;
				}
			}
		}
		g.setClip(0, 0, 240, 320);
		if(this.focused)
		{
			g.drawImage(cursorImage, 33 + this.cursorX, 50 + this.cursorY, Graphics.TOP | Graphics.LEFT);
			int index = this.findSelectedIndex();
			if(index != -1)
			{
				// Moves the text up 2 px for each frame the item stays selected.
				this.scrollOffset -= 2;
				this.drawDescription(g, this.descriptions[index]);
			}
		}
	}
	
	// 说明框里滚动显示文字（同 SkillDescriptionPanel.drawDescription，滚动由调用者负责）
	public final void drawDescription(Graphics g, String text)
	{
		StringBuffer buffer = new StringBuffer(text);
		int x = 12;
		int y = 170;
		g.setColor(10935039);
		g.setClip(43, 167, 154, 61);
		for(int k = 0; k < buffer.length(); k++)
		{
			if(buffer.charAt(k) == '*')
			{
				// Once the end marker's line has scrolled above 113 minus one font height, the
				// offset resets and the text starts again from the top.
				if(y + this.scrollOffset < 113 - GameMidlet.font.getHeight())
				{
					this.scrollOffset = 0;
				}
			}
			if(buffer.charAt(k) == '/')
			{
				y += GameMidlet.font.getHeight() + 1;
				x = 12;
				k++;
			}
			// A character whose start would lie past 150 goes to the next line.
			if(x > 150)
			{
				y += GameMidlet.font.getHeight() + 1;
				x = 12;
			}
			if(buffer.charAt(k) != '*')
			{
				g.drawChar(buffer.charAt(k), x + 32, y + 50 + this.scrollOffset, Graphics.TOP | Graphics.LEFT);
			}
			x += GameMidlet.font.charWidth(buffer.charAt(k));
		}
		g.setClip(0, 0, 240, 320);
	}
	
	/**
	 * Drops every array; setItems restores only the catalogue, not cellNames or counts.
	 */
	public final void clear()
	{
		this.itemNames = null;
		this.descriptions = null;
		this.iconIds = null;
		this.cellNames = null;
		this.counts = null;
	}
}
