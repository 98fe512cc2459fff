/*
 * Sells the highlighted inventory item. A confirm key removes the item and credits half its listed
 * price to the status panel's money, capped at 9999, unless its index is on a refusal list. Key -7
 * only raises the game's closeSellScreen flag. In every case the key is then passed on to the
 * inventory's own handler.
 */
import javax.microedition.lcdui.Canvas;

public final class ItemShop2
{
	GameScreen game;
	int resultFrames;
	boolean showingResult;
	int result;
	/**
	 * Prices by inventory index, with 56 entries; index 46 is never assigned and stays 0.
	 */
	private int[] priceTable;
	
	public ItemShop2(GameScreen game)
	{
		int[] prices = new int[56];
		prices[0] = 100;
		prices[1] = 600;
		prices[2] = 1500;
		prices[3] = 90;
		prices[4] = 500;
		prices[5] = 1000;
		prices[6] = 500;
		prices[7] = 1000;
		prices[8] = 2500;
		prices[9] = 500;
		prices[10] = 1500;
		prices[11] = 3000;
		prices[12] = 1000;
		prices[13] = 1000;
		prices[14] = 500;
		prices[15] = 1500;
		prices[16] = 1800;
		prices[17] = 2000;
		prices[18] = 10;
		prices[19] = 20;
		prices[20] = 300;
		prices[21] = 300;
		prices[22] = 6000;
		prices[23] = 200;
		prices[24] = 300;
		prices[25] = 300;
		prices[26] = 300;
		prices[27] = 300;
		prices[28] = 300;
		prices[29] = 300;
		prices[30] = 300;
		prices[31] = 6000;
		prices[32] = 500;
		prices[33] = 500;
		prices[34] = 500;
		prices[35] = 500;
		prices[36] = 500;
		prices[37] = 6000;
		prices[38] = 100;
		prices[39] = 100;
		prices[40] = 100;
		prices[41] = 100;
		prices[42] = 200;
		prices[43] = 200;
		prices[44] = 200;
		prices[45] = 200;
		prices[47] = 1;
		prices[48] = 2;
		prices[49] = 48;
		prices[50] = 50;
		prices[51] = 50;
		prices[52] = 51;
		prices[53] = 47;
		prices[54] = 3;
		prices[55] = 500;
		this.priceTable = prices;
		this.game = game;
		game.menuScreen.alchemyPanel.inventory.focused = true;
	}
	
	public final void handleKey(int key)
	{
		// The confirm keys are -6, -5 and 5; any other key except -7 only reaches the inventory.
		if(key != -6 && key != -5 && key != Canvas.KEY_NUM5)
		{
			if(key == -7)
			{
				this.game.closeSellScreen = true;
			}
		}
		else
		{
			int index = this.game.menuScreen.alchemyPanel.inventory.findSelectedIndex();
			this.showingResult = true;
			// Listed items cannot be sold; everything else sells for half its price
			if(index != 49 && index != 50 && index != 47 && index != 48 && index != 53 && index != 24 && index != 25 && index != 26 && index != 27 && index != 28 && index != 29 && index != 30 && index != 42 && index != 43 && index != 44 && index != 45 && index != 38 && index != 39 && index != 40 && index != 41 && index != 32 && index != 33 && index != 34 && index != 35 && index != 36)
			{
				this.game.menuScreen.alchemyPanel.inventory.removeCurrent();
				// Integer division rounds down: index 18 priced 10 gives 5, and index 2 priced
				// 1500 gives 750.
				this.game.menuScreen.statusPanel.money += this.priceTable[index] / 2;
				if(this.game.menuScreen.statusPanel.money >= 9999)
				{
					this.game.menuScreen.statusPanel.money = 9999;
				}
				// result 0 marks a sale and 5 a refusal; showingResult is set either way.
				this.result = 0;
			}
			else
			{
				this.result = 5;
			}
		}
		// This runs after the sale, so the inventory handles the same key once the item is gone.
		this.game.menuScreen.alchemyPanel.inventory.handleKey(key);
	}
}
