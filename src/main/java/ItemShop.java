/*
 * Runs one shop screen with three key-driven modes. The constructor chooses a fixed stock by shop
 * type and fills a display list with names, descriptions and icon ids. It also keeps parallel name
 * and price arrays, indexed by the list's selected position. In normal mode, a confirm key buys
 * the selected item against the owner's money and the alchemy panel's inventory, then sets a
 * result code. Key 0 switches to a buying mode driven by a dialog state, which adds money to the
 * status panel.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * 道具商店
 */
public final class ItemShop {
    GameScreen owner;
    int type;
    ItemList items;
    /**
     * names and prices are parallel arrays in the same order as the entries added to items, so one
     * selected index reads both.
     */
    private String[] names;
    private int[] prices;
    Image icon;
    SmsDialog playerState;
    boolean buying;
    boolean confirmed;
    int resultFrames;
    boolean showingResult;
    /**
     * Outcome of the last purchase attempt: 0 means bought, 2 means no room and no stack, 3 means
     * not enough money.
     */
    int result;

    /**
     * Copies the given arrays so later changes to the caller's literals cannot reach the shop. The
     * loop runs over names' length, so the price array must be at least as long.
     */
    private void setItems(String[] itemNames, int[] itemPrices) {
        this.names = new String[itemNames.length];
        this.prices = new int[itemPrices.length];

        for(int i = 0; i < this.names.length; ++i) {
            this.names[i] = itemNames[i];
            this.prices[i] = itemPrices[i];
        }

    }

    public ItemShop(GameScreen owner, int type) {
        this.owner = owner;
        this.type = type;
        this.items = new ItemList();
        String[] descriptions;
        int[] iconIds;
        // The type must be 1, 2 or 3, because names is only set in those branches and the loop
        // below reads its length.
        switch(type) {
            case 1:
                this.setItems(new String[]{"止血草", "露水", "千年雪莲", "巨蛇胆", "凝碧玉镯", "玉玲珑", "七星冠", "斗魁冠", "白鹿巾", "丹霞巾", "符纸"}, new int[]{10, 20, 300, 300, 1000, 1000, 500, 1500, 1800, 2000, 200});
                descriptions = new String[]{"<止血草>/随处可见的止血草药。/生命+50/价格：10/[药品]*", "<露水>/清晨凝结在树叶上的露水。/真气+50/价格：20/[药品]*", "<千年雪莲>/山顶积雪之地千年而生的千年雪莲。/生命+200/价格：300/[药品]*", "<巨蛇胆>/山中毒蛇体内的蛇胆。/真气+150/价格：300/[药品]*", "<凝碧玉铠>/散发温暖气息的玉铠。/生命上限+200/价格：1000/[法器]*", "<玉玲珑>/血红色晶莹的玉佩。/真气上限+100/价格：1000/[法器]*", "<七星冠>/道士所戴的帽子，上有七星图案。/防御+6/价格：500/[头饰]*", "<斗魁冠>/天师所带的帽子，上有斗魁星图案。/防御+10/攻击+5/价格：1500/[头饰]*", "<白鹿巾>/隐士头戴的白鹿皮制成的方巾。/防御+12/生命上限+150/价格：1800/[头饰]*", "<丹霞巾>/隐士头戴的彩纱巾。/防御+16/真气上限+200/价格：2000/[头饰]*", "<符纸>/可以炼成法符的白纸。/价格：200/[炼成道具]*"};
                iconIds = new int[]{25, 26, 27, 28, 18, 19, 21, 22, 23, 24, 29};
                this.items.setItems(this.names, descriptions, iconIds);
                break;
            case 2:
                this.setItems(new String[]{"精钢剑", "炽焰剑", "龙渊剑", "青竹弓", "铁翎弓", "霜星弓", "道服", "玄铠", "羽鳞衣", "霓裳衣", "金丝甲", "鹿霓衣"}, new int[]{100, 600, 1500, 90, 500, 1000, 500, 1000, 2500, 500, 1500, 3000});
                descriptions = new String[]{"<精钢剑>/精心打造的钢剑。/攻击+6/价格：100/[旻天专用]*", "<炽焰剑>/淬火打造的精钢剑。/攻击+15/价格：600/[旻天专用]*", "<龙渊剑>/剑身刻七星图案，宽阔锋利的古代名剑。/攻击+25/防御+20/速度+1/价格：1500/[旻天专用]*", "<青竹弓>/青竹制成的短弓。/攻击+5/价格：90/[凌月琴专用]*", "<铁翎弓>/装饰着铁翎的金属弓。/攻击+12/价格：500/[凌月琴专用]*", "<霜星弓>/散发出寒气的银色弓。/攻击+20/生命+120/价格：1000/[凌月琴专用]*", "<道服>/道士所穿衣服。/防御+15/真气+20/价格：500/[旻天专用]*", "<玄铠>/钢铁打造的全身战甲。/防御+25/速度-1/价格：1000/[旻天专用]*", "<羽鳞衣>/如龙鳞般色彩斑斓之羽衣。/防御+30/真气+300/速度+1/价格：2500/[旻天专用]*", "<霓裳衣>/仙道女性所穿的衣服。/防御+12/速度+1/价格：500/[凌月琴专用]*", "<金丝甲>/金丝编织的坚固软甲。/防御+22/速度+1/价格：1500/[凌月琴专用]*", "<鹿霓衣>/仙人隐士亲制的鹿皮道服。/防御+25/真气+150/速度+1/价格：3000/[凌月琴专用]*"};
                iconIds = new int[]{4, 5, 6, 8, 9, 10, 15, 16, 17, 12, 13, 14};
                this.items.setItems(this.names, descriptions, iconIds);
                break;
            case 3:
                this.setItems(new String[]{"玲珑弓", "沉龙剑", "百辟珠"}, new int[]{6000, 6000, 6000});
                descriptions = new String[]{"<玲珑弓>/精巧玲珑的复合神弓。/攻击+44/速度+1/价格：6000/[凌月琴专用]/[古神器]*", "<沉龙剑>/用玄冥石和龙渊剑打造的暗黑色龙纹古剑。/攻击+45/防御+20/速度+1/价格：6000/[旻天专用]/[古神器]*", "<百辟珠>/金石百炼形成的宝珠。/速度+2/价格：6000/[法器]/[古神器]*"};
                iconIds = new int[]{11, 7, 20};
                this.items.setItems(this.names, descriptions, iconIds);
        }

        for(int i = 0; i < this.names.length; ++i) {
            this.items.addItem(this.names[i]);
        }

        this.items.focused = true;

        try {
            // If the icon cannot load, the error is printed and icon stays null.
            this.icon = Image.createImage("/ui/0.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * In buying mode, -6, -5 and 53 only arm the confirmed flag. Code -7 then either applies the
     * dialog's result or cancels. In normal mode, input is ignored while a result is showing.
     */
    public final void handleKey(int keyCode) {
        if(this.buying) {
            if(keyCode == -6 || keyCode == -5 || keyCode == 53) {
                this.confirmed = true;
            } else if(keyCode == -7) {
                if(this.confirmed) {
                    if(this.playerState.state == 0) {
                        // every third purchase grants a larger amount
                        if(++this.owner.pendingCode == 3) {
                            this.owner.pendingCode = 0;
                            this.owner.menuScreen.statusPanel.money += 4000;
                        } else {
                            this.owner.menuScreen.statusPanel.money += 2000;
                        }

                        // Money is capped at 9999. For example, 8000 plus a 2000 grant gives
                        // 10000, which is clamped to 9999.
                        if(this.owner.menuScreen.statusPanel.money > 9999) {
                            this.owner.menuScreen.statusPanel.money = 9999;
                        }
                    }

                    // While the dialog state is -9, buying mode, the confirmed flag and the dialog
                    // all stay in place. Any other state closes them.
                    if(this.playerState.state != -9) {
                        this.confirmed = false;
                        this.buying = false;
                        this.playerState = null;
                    }
                } else {
                    this.confirmed = false;
                    this.buying = false;
                }
            }

        } else if(!this.showingResult) {
            // The list handles the key first, so the selection is up to date before a confirm key
            // reads it.
            this.items.handleKey(keyCode);
            if(keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                this.showingResult = true;
                // The checks are ordered. First the price is compared with the money, so 250
                // against a price of 300 gives result 3. Next, fewer than 36 inventory entries
                // adds a new entry. Otherwise the purchase succeeds only if stackItem accepts the
                // name, and money is deducted only after a successful add or stack.
                if(this.owner.menuScreen.statusPanel.money < this.prices[this.items.findSelectedIndex()]) {
                    this.result = 3;
                } else if(this.owner.menuScreen.alchemyPanel.inventory.countItems() < 36) {
                    this.owner.menuScreen.statusPanel.money -= this.prices[this.items.findSelectedIndex()];
                    this.owner.menuScreen.alchemyPanel.inventory.addItem(this.names[this.items.findSelectedIndex()]);
                    this.result = 0;
                } else if(this.owner.menuScreen.alchemyPanel.inventory.stackItem(this.names[this.items.findSelectedIndex()])) {
                    this.owner.menuScreen.statusPanel.money -= this.prices[this.items.findSelectedIndex()];
                    this.result = 0;
                } else {
                    this.result = 2;
                }
            } else if(keyCode == -7) {
                // The shop only raises a flag here; the owning GameScreen has to close it.
                this.owner.closeShopScreen = true;
            } else if(keyCode == 48) {
                this.buying = true;
            }

        }
    }
}
