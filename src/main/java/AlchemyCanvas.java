/*
 * Runs a two-mode item screen for two heroes: an inventory grid where items are equipped or used
 * through a hero chooser, and a furnace list where recipes turn inventory items into new ones.
 * paint and onKey share a set of state flags, and onKey checks them in a fixed order.
 * showingResult freezes input while drawResult shows a result code for four paints, open selects
 * furnace mode, popup diverts keys to an SmsDialog overlay, and selecting routes keys to the hero
 * chooser. The furnace list is built lazily by the first paint after open is set, and onKey
 * ignores keys until it exists. Equipping and using items change stats on menu.statusPanel and
 * slot arrays on menu.itemPanel, both keyed by the same item kind index.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Takes no part in a Canvas lifecycle itself: the owner passes a Graphics into paint and raw key
 * codes into onKey, and Canvas is used here only for its KEY_NUM constants.
 */
public final class AlchemyCanvas {
    
    /**
     * Holds every item kind: the constructor registers 56 parallel names, descriptions and icons,
     * so findSelectedIndex, itemNames and the hero slot arrays all share the same 0..55 kind
     * index.
     */
    ItemList inventory;
    
    /**
     * Counts paint calls while the result box is up; drawResult resets it to 0 once it passes 3,
     * so the box stays for four paints (counts 1, 2 and 3 keep it, count 4 ends it).
     */
    private byte resultFrames;
    
    /**
     * True while the two-row hero chooser is drawn over the inventory. Set when confirm is pressed
     * on a usable item, cleared by the back key or by any equip or consume helper, and left true
     * when useItem finds no case for the item.
     */
    private boolean selecting;
    
    /**
     * While true, onKey returns at once and paint keeps drawing the result box. Set before each
     * equip or use attempt and before each craft, and cleared only by drawResult after its fourth
     * paint.
     */
    private boolean showingResult;
    
    /**
     * Furnace mode flag: set by confirming on the first inventory cell, cleared by the back key
     * when no popup is shown. With it set, paint draws the recipe screen and onKey drives furnace
     * instead of inventory.
     */
    private boolean open;
    
    /**
     * Code handed to menu.drawResultLabel: 0 after an equip or a use, 1 when useItem has no case
     * for the item, 2 when the inventory is full and the product could not be stacked, 4 when an
     * ingredient is missing, 6 after a successful craft. Code 4 also makes drawResult open a
     * reward popup.
     */
    private int result;
    
    /**
     * Marks the open popup as the reward kind. Set by key 0 in furnace mode and when a craft ends
     * with code 4; the back key then grants twelve items and 500 money if the dialog reports state
     * 0, and clears the flag either way.
     */
    private boolean rewardPending = false;
    
    /**
     * Y of the hero chooser cursor; 59 means the first hero and any other value the second. onKey
     * toggles it between 59 and 80, and paint draws the cursor at this value plus 50, next to the
     * labels at y 107 and 128.
     */
    int heroCursorY = 59;
    
    /**
     * Recipe list for furnace mode, null outside it. paint builds it on the first frame after open
     * is set, and onKey clears and drops it on the back key.
     */
    ItemList furnace;
    
    /**
     * Overlay dialog. While non-null, paint covers the furnace screen with it and onKey sends
     * furnace-mode keys only to the popup branch.
     */
    private SmsDialog popup;
    
    /**
     * Set by the first confirm key on an open popup; paint then lets the dialog draw its own
     * status, and the back key closes it only once popup.state is not -9.
     */
    private boolean popupClosing;
    
    /**
     * Owner screen that supplies images, drawing helpers, menu.game.frame, statusPanel and
     * itemPanel; every stat change in this class goes through it.
     */
    MenuScreen menu;
    
    /**
     * Registers the 56 item kinds with the inventory and starts it holding one item, the kind at
     * names index 47. The three arrays are parallel, so icons[i] and the i-th description belong
     * to names[i]; reordering one without the others would pair names with the wrong icon or text.
     */
    public AlchemyCanvas(MenuScreen menuScreen) {
        this.menu = menuScreen;
        this.inventory = new ItemList();
        String[] names = {
            "\u7cbe\u94a2\u5251", "\u70bd\u7130\u5251", "\u9f99\u6e0a\u5251", "\u9752\u7af9\u5f13",
            "\u94c1\u7fce\u5f13", "\u971c\u661f\u5f13", "\u9053\u670d", "\u7384\u94e0", "\u7fbd\u9cde\u8863",
            "\u9713\u88f3\u8863", "\u91d1\u4e1d\u7532", "\u9e7f\u9713\u8863", "\u51dd\u78a7\u7389\u956f",
            "\u7389\u73b2\u73d1", "\u4e03\u661f\u51a0", "\u6597\u9b41\u51a0", "\u767d\u9e7f\u5dfe",
            "\u4e39\u971e\u5dfe", "\u6b62\u8840\u8349", "\u9732\u6c34", "\u5343\u5e74\u96ea\u83b2",
            "\u5de8\u86c7\u80c6", "\u73b2\u73d1\u5f13", "\u7b26\u7eb8", "\u4ed9\u9716\u7b26", "\u7130\u7075\u7b26",
            "\u5c71\u5ca9\u7b26", "\u75be\u98ce\u7b26", "\u98ce\u96f7\u7b26", "\u5f62\u9041\u7b26",
            "\u907f\u90aa\u7b26", "\u6c89\u9f99\u5251", "\u4e5d\u8f6c\u4e39", "\u4e07\u7075\u4e39",
            "\u8840\u7075\u4e39", "\u4e09\u795e\u4e39", "\u56de\u5929\u4e39", "\u767e\u8f9f\u73e0",
            "\u6c34\u7cbe\u9b44", "\u706b\u7cbe\u9b44", "\u571f\u7cbe\u9b44", "\u6728\u7cbe\u9b44",
            "\u70bd\u7130\u9b44", "\u5bd2\u971c\u9b44", "\u539a\u571f\u9b44", "\u7075\u4ed9\u9b44",
            "\u70bc\u4e39\u51b3", "\u70bc\u4e39\u7089", "\u96f7\u864e\u4e39", "\u96c4\u9ec4\u7c89", "\u9152",
            "\u9a71\u86c7\u9152", "\u96ea\u83b2\u9152", "\u94dc\u94a5\u5319", "\u51a5\u9b42\u77f3",
            "\u9c7c\u80a0\u5251"
        };
        // icons[i] is the image frame for names[i]. Frames do not follow the names order, e.g.
        // entry 22 uses frame 11 and entry 31 uses frame 7; entry 46 is never assigned and keeps
        // Java's default 0.
        int[] icons = new int[56];
        icons[0] = 4;
        icons[1] = 5;
        icons[2] = 6;
        icons[3] = 8;
        icons[4] = 9;
        icons[5] = 10;
        icons[6] = 15;
        icons[7] = 16;
        icons[8] = 17;
        icons[9] = 12;
        icons[10] = 13;
        icons[11] = 14;
        icons[12] = 18;
        icons[13] = 19;
        icons[14] = 21;
        icons[15] = 22;
        icons[16] = 23;
        icons[17] = 24;
        icons[18] = 25;
        icons[19] = 26;
        icons[20] = 27;
        icons[21] = 28;
        icons[22] = 11;
        icons[23] = 29;
        icons[24] = 31;
        icons[25] = 30;
        icons[26] = 32;
        icons[27] = 33;
        icons[28] = 34;
        icons[29] = 35;
        icons[30] = 36;
        icons[31] = 7;
        icons[32] = 37;
        icons[33] = 38;
        icons[34] = 41;
        icons[35] = 39;
        icons[36] = 40;
        icons[37] = 20;
        icons[38] = 42;
        icons[39] = 45;
        icons[40] = 44;
        icons[41] = 43;
        icons[42] = 55;
        icons[43] = 52;
        icons[44] = 54;
        icons[45] = 53;
        icons[47] = 1;
        icons[48] = 2;
        icons[49] = 48;
        icons[50] = 50;
        icons[51] = 49;
        icons[52] = 51;
        icons[53] = 47;
        icons[54] = 3;
        icons[55] = 46;
        // Each description is a run of '/'-separated segments closed by '*', one per kind in the
        // same order as names; the furnace descriptions in paint use the same layout.
        this.inventory.setItems(names, new String[]{
            "<\u7cbe\u94a2\u5251>/\u7cbe\u5fc3\u6253\u9020\u7684\u94a2\u5251\u3002/\u653b\u51fb+6/\u4ef7\u683c\uff1a100/[\u65fb\u5929\u4e13\u7528]*",
            "<\u70bd\u7130\u5251>/\u6dec\u706b\u6253\u9020\u7684\u7cbe\u94a2\u5251\u3002/\u653b\u51fb+15/\u4ef7\u683c\uff1a600/[\u65fb\u5929\u4e13\u7528]*",
            "<\u9f99\u6e0a\u5251>/\u5251\u8eab\u523b\u4e03\u661f\u56fe\u6848\uff0c\u5bbd\u9614\u950b\u5229\u7684\u53e4\u4ee3\u540d\u5251\u3002/\u653b\u51fb+25/\u9632\u5fa1+20/\u901f\u5ea6+1/\u4ef7\u683c\uff1a1500/[\u65fb\u5929\u4e13\u7528]*",
            "<\u9752\u7af9\u5f13>/\u9752\u7af9\u5236\u6210\u7684\u77ed\u5f13\u3002/\u653b\u51fb+5/\u4ef7\u683c\uff1a90/[\u51cc\u6708\u7434\u4e13\u7528]*",
            "<\u94c1\u7fce\u5f13>/\u88c5\u9970\u7740\u94c1\u7fce\u7684\u91d1\u5c5e\u5f13\u3002/\u653b\u51fb+12/\u4ef7\u683c\uff1a500/[\u51cc\u6708\u7434\u4e13\u7528]*",
            "<\u971c\u661f\u5f13>/\u6563\u53d1\u51fa\u5bd2\u6c14\u7684\u94f6\u8272\u5f13\u3002/\u653b\u51fb+20/\u751f\u547d+120/\u4ef7\u683c\uff1a1000/[\u51cc\u6708\u7434\u4e13\u7528]*",
            "<\u9053\u670d>/\u9053\u58eb\u6240\u7a7f\u8863\u670d\u3002/\u9632\u5fa1+15/\u771f\u6c14+20/\u4ef7\u683c\uff1a500/[\u65fb\u5929\u4e13\u7528]*",
            "<\u7384\u94e0>/\u94a2\u94c1\u6253\u9020\u7684\u5168\u8eab\u6218\u7532\u3002/\u9632\u5fa1+25/\u901f\u5ea6-1/\u4ef7\u683c\uff1a1000/[\u65fb\u5929\u4e13\u7528]*",
            "<\u7fbd\u9cde\u8863>/\u5982\u9f99\u9cde\u822c\u8272\u5f69\u6591\u6593\u4e4b\u7fbd\u8863\u3002/\u9632\u5fa1+30/\u771f\u6c14+300/\u901f\u5ea6+1/\u4ef7\u683c\uff1a2500/[\u65fb\u5929\u4e13\u7528]*",
            "<\u9713\u88f3\u8863>/\u4ed9\u9053\u5973\u6027\u6240\u7a7f\u7684\u8863\u670d\u3002/\u9632\u5fa1+12/\u901f\u5ea6+1/\u4ef7\u683c\uff1a500/[\u51cc\u6708\u7434\u4e13\u7528]*",
            "<\u91d1\u4e1d\u7532>/\u91d1\u4e1d\u7f16\u7ec7\u7684\u575a\u56fa\u8f6f\u7532\u3002/\u9632\u5fa1+22/\u901f\u5ea6+1/\u4ef7\u683c\uff1a1500/[\u51cc\u6708\u7434\u4e13\u7528]*",
            "<\u9e7f\u9713\u8863>/\u4ed9\u4eba\u9690\u58eb\u4eb2\u5236\u7684\u9e7f\u76ae\u9053\u670d\u3002/\u9632\u5fa1+25/\u771f\u6c14+150/\u901f\u5ea6+1/\u4ef7\u683c\uff1a3000/[\u51cc\u6708\u7434\u4e13\u7528]*",
            "<\u51dd\u78a7\u7389\u956f>/\u6563\u53d1\u6e29\u6696\u6c14\u606f\u7684\u7389\u956f\u3002/\u751f\u547d\u4e0a\u9650+200/\u4ef7\u683c\uff1a1000/[\u6cd5\u5668]*",
            "<\u7389\u73b2\u73d1>/\u8840\u7ea2\u8272\u6676\u83b9\u7684\u7389\u4f69\u3002/\u771f\u6c14\u4e0a\u9650+100/\u4ef7\u683c\uff1a1000/[\u6cd5\u5668]*",
            "<\u4e03\u661f\u51a0>/\u9053\u58eb\u6240\u6234\u7684\u5e3d\u5b50\uff0c\u4e0a\u6709\u4e03\u661f\u56fe\u6848\u3002/\u9632\u5fa1+6/\u4ef7\u683c\uff1a500/[\u5934\u9970]*",
            "<\u6597\u9b41\u51a0>/\u5929\u5e08\u6240\u5e26\u7684\u5e3d\u5b50\uff0c\u4e0a\u6709\u6597\u9b41\u661f\u56fe\u6848\u3002/\u9632\u5fa1+10/\u653b\u51fb+5/\u4ef7\u683c\uff1a1500/[\u5934\u9970]*",
            "<\u767d\u9e7f\u5dfe>/\u9690\u58eb\u5934\u6234\u7684\u767d\u9e7f\u76ae\u5236\u6210\u7684\u65b9\u5dfe\u3002/\u9632\u5fa1+12/\u751f\u547d\u4e0a\u9650+150/\u4ef7\u683c\uff1a1800/[\u5934\u9970]*",
            "<\u4e39\u971e\u5dfe>/\u9690\u58eb\u5934\u6234\u7684\u5f69\u7eb1\u5dfe\u3002/\u9632\u5fa1+16/\u771f\u6c14\u4e0a\u9650+200/\u4ef7\u683c\uff1a2000/[\u5934\u9970]*",
            "<\u6b62\u8840\u8349>/\u968f\u5904\u53ef\u89c1\u7684\u6b62\u8840\u8349\u836f\u3002/\u751f\u547d+50/\u4ef7\u683c\uff1a10/[\u836f\u54c1]*",
            "<\u9732\u6c34>/\u6e05\u6668\u51dd\u7ed3\u5728\u6811\u53f6\u4e0a\u7684\u9732\u6c34\u3002/\u771f\u6c14+50/\u4ef7\u683c\uff1a20/[\u836f\u54c1]*",
            "<\u5343\u5e74\u96ea\u83b2>/\u5c71\u9876\u79ef\u96ea\u4e4b\u5730\u5343\u5e74\u800c\u751f\u7684\u5343\u5e74\u96ea\u83b2\u3002/\u751f\u547d+200/\u4ef7\u683c\uff1a300/[\u836f\u54c1]*",
            "<\u5de8\u86c7\u80c6>/\u5c71\u4e2d\u6bd2\u86c7\u4f53\u5185\u7684\u86c7\u80c6\u3002/\u771f\u6c14+150/\u4ef7\u683c\uff1a300/[\u836f\u54c1]*",
            "<\u73b2\u73d1\u5f13>/\u7cbe\u5de7\u73b2\u73d1\u7684\u590d\u5408\u795e\u5f13\u3002/\u653b\u51fb+44/\u901f\u5ea6+1/\u4ef7\u683c\uff1a6000/[\u51cc\u6708\u7434\u4e13\u7528]/[\u53e4\u795e\u5668]*",
            "<\u7b26\u7eb8>/\u53ef\u4ee5\u70bc\u6210\u6cd5\u7b26\u7684\u767d\u7eb8\u3002/\u4ef7\u683c\uff1a200/[\u70bc\u6210\u9053\u5177]*",
            "<\u4ed9\u9716\u7b26>/\u964d\u4e0b\u4ed9\u9716\u6c90\u6d74\u5168\u8eab\u3002/\u5168\u4f53\u56de\u590d\u751f\u547d\u548c\u7075\u529b50%\u3002/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
            "<\u7130\u7075\u7b26>/\u706b\u884c\u8840\u8109\u4f7f\u6c14\u8840\u6f8e\u6e43\u3002/\u5168\u4f53\u653b\u51fb\u529b\u52a010%\u3002/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
            "<\u5c71\u5ca9\u7b26>/\u4f7f\u8eab\u4f53\u808c\u80a4\u5982\u77f3\u575a\u786c\u3002/\u5168\u4f53\u9632\u5fa1\u529b\u52a010%\u3002/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
            "<\u75be\u98ce\u7b26>/\u4f7f\u811a\u4e0b\u5982\u98ce\u8fc5\u75be\u3002/\u5168\u4f53\u901f\u5ea6\u52a02\u3002/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
            "<\u98ce\u96f7\u7b26>/\u4f7f\u62db\u5f0f\u5a01\u5982\u96f7\u9706\u3002/\u5168\u4f53\u81f4\u547d\u4e00\u51fb\u7387\u52a020%\u3002/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
            "<\u5f62\u9041\u7b26>/\u4f7f\u8eab\u5f62\u9690\u533f\u65e0\u8e2a\u3002/\u5168\u4f53\u56de\u907f\u7387\u52a010%\u3002/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
            "<\u907f\u90aa\u7b26>/\u4f7f\u5168\u8eab\u4e0d\u53d7\u5916\u90aa\u56f0\u6270\u3002/\u5168\u4f53\u4e0d\u53d7\u72b6\u6001\u5f71\u54cd3\u56de\u5408\u3002/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
            "<\u6c89\u9f99\u5251>/\u7528\u7384\u51a5\u77f3\u548c\u9f99\u6e0a\u5251\u6253\u9020\u7684\u6697\u9ed1\u8272\u9f99\u7eb9\u53e4\u5251\u3002/\u653b\u51fb+45/\u9632\u5fa1+20/\u901f\u5ea6+1/\u4ef7\u683c\uff1a6000/[\u65fb\u5929\u4e13\u7528]/[\u53e4\u795e\u5668]*",
            "<\u4e5d\u8f6c\u4e39>/\u7ecf\u5386\u4e5d\u6b21\u63d0\u70bc\uff0c\u589e\u5f3a\u4f53\u8d28\u7684\u91d1\u4e39\u3002/\u653b\u51fb+3/[\u9053\u5bb6\u6240\u70bc\u91d1\u4e39]*",
            "<\u4e07\u7075\u4e39>/\u89e3\u9664\u4e00\u5207\u5f02\u5e38\u72b6\u6001\u7684\u91d1\u4e39\u3002/\u751f\u547d+100/\u89e3\u9664\u5f02\u5e38\u72b6\u6001\u3002/[\u9053\u5bb6\u6240\u70bc\u91d1\u4e39]*",
            "<\u8840\u7075\u4e39>/\u53ef\u6062\u590d\u5927\u91cf\u751f\u547d\u7684\u91d1\u4e39\u3002/\u751f\u547d+100/[\u9053\u5bb6\u6240\u70bc\u91d1\u4e39]*",
            "<\u4e09\u795e\u4e39>/\u53ef\u6062\u590d\u5927\u91cf\u771f\u6c14\u7684\u91d1\u4e39\u3002/\u771f\u6c14+80/[\u9053\u5bb6\u6240\u70bc\u91d1\u4e39]*",
            "<\u56de\u5929\u4e39>/\u53ef\u6062\u590d\u5927\u91cf\u751f\u547d\u548c\u771f\u6c14\u7684\u91d1\u4e39\u3002/\u751f\u547d+120/\u771f\u6c14+120/[\u9053\u5bb6\u6240\u70bc\u91d1\u4e39]*",
            "<\u767e\u8f9f\u73e0>/\u91d1\u77f3\u767e\u70bc\u5f62\u6210\u7684\u5b9d\u73e0\u3002/\u901f\u5ea6+2/\u4ef7\u683c\uff1a6000/[\u6cd5\u5668]/[\u53e4\u795e\u5668]*",
            "<\u6c34\u7cbe\u9b44>/\u6c34\u884c\u4e00\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u706b\u7cbe\u9b44>/\u706b\u884c\u4e00\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u571f\u7cbe\u9b44>/\u571f\u884c\u4e00\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u6728\u7cbe\u9b44>/\u6728\u884c\u4e00\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u70bd\u7130\u9b44>/\u706b\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u5bd2\u971c\u9b44>/\u6c34\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u539a\u571f\u9b44>/\u571f\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u7075\u4ed9\u9b44>/\u6728\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/[\u70bc\u6210\u9b42]*",
            "<\u70bc\u4e39\u51b3>/\u5929\u53f0\u6bd5\u751f\u5fc3\u8840\u6240\u4f5c\u7684\u70bc\u4e39\u5fc3\u5f97\u3002/\u4f7f\u7528\u53ef\u67e5\u770b\u5408\u6210\u516c\u5f0f\u3002*",
            "<\u70bc\u4e39\u7089>/\u5929\u53f0\u5e08\u53d4\u6240\u8d60\u7684\u795e\u79d8\u4e39\u7089\u3002/\u6301\u6709\u65f6\u53ef\u70bc\u5236\u91d1\u4e39\u3002*",
            "<\u96f7\u864e\u4e39>/\u795e\u517d\u767d\u864e\u9b42\u6240\u70bc\u7684\u91d1\u4e39\u3002/\u53ef\u5728\u6218\u6597\u4e2d\u53ec\u5524\u767d\u864e\u3002*",
            "<\u96c4\u9ec4\u7c89>/\u5bc6\u5c01\u7684\u96c4\u9ec4\u7c89\u672b\u3002*",
            "<\u9152>/\u6751\u91cc\u666e\u901a\u7684\u9152\u3002*",
            "<\u9a71\u86c7\u9152>/\u53ef\u514b\u5236\u4fee\u86c7\u884c\u52a8\u3002/\u6bcf\u56de\u5408\u51cf\u5c11\u4fee\u86c73\u884c\u52a8\u503c\u3002*",
            "<\u96ea\u83b2\u9152>/\u6751\u957f\u914d\u5236\u7684\u7f8e\u9152\u3002*",
            "<\u94dc\u94a5\u5319>/\u53e4\u8001\u7834\u65e7\u7684\u94dc\u94a5\u5319\uff0c\u80fd\u6253\u5f00\u5b9d\u5e93\u5185\u7684\u5b9d\u7bb1\u3002*",
            "<\u51a5\u9b42\u77f3>/\u53e4\u9b54\u795e\u6240\u94f8\u7684\u7384\u51a5\u77f3\uff0c\u4e0e\u9f99\u6e0a\u5251\u6709\u6240\u547c\u5e94\u3002*",
            "<\u9c7c\u80a0\u5251>/\u5251\u8eab\u5448\u73b0\u66f2\u7eb9\u7684\u950b\u5229\u77ed\u5251\uff0c\u4e94\u5927\u540d\u5251\u4e4b\u4e00\u3002*"
        }, icons);
        // onKey treats the first cell, cursor (10,42), as the entry to furnace mode, whatever item
        // sits there.
        this.inventory.addItem("\u70bc\u4e39\u7089");
    }
    
    /**
     * Draws one frame. In furnace mode with a built list it draws the recipe screen and any popup,
     * then returns early; otherwise it draws the inventory screen. On the frame where furnace mode
     * has just been entered the list is still null, so this call builds it and draws the inventory
     * view; the recipe screen appears from the next paint.
     */
    public final void paint(Graphics g) {
        if (this.open) {
            ItemList furnace = this.furnace; // 按键线程随时可能把它置空
            if (furnace != null) {
                g.drawImage(this.menu.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                g.drawImage(this.menu.images[15], 78, 244, Graphics.TOP | Graphics.LEFT);
                // Shows one 13-pixel row of images[16] through an 85x13 window: the image is
                // shifted up by frame*13, so frame 1 places it at y 63 and exposes its rows 13 to
                // 25.
                g.setClip(111, 76, 85, 13);
                g.drawImage(this.menu.images[16], 111, 76 - this.menu.game.frame * 13, Graphics.TOP | Graphics.LEFT);
                // Restore the full 240x320 clip before drawing the grid.
                g.setClip(0, 0, 240, 320);
                // Nine columns by four rows of 17-pixel cells from (43,92): 36 cells, the same
                // count craftPill uses as its full-inventory limit.
                for (int row = 0; row < 4; ++row) {
                    for (int col = 0; col < 9; ++col) {
                        g.drawImage(this.menu.images[4], 43 + col * 17, 92 + row * 17, Graphics.TOP | Graphics.LEFT);
                    }
                }
                this.menu.drawWordLabel(g, 77, 55, 20);
                drawDivider(g);
                // The 15x15 window at (59,54) over images[7] drawn at x 44 exposes the image's
                // second 15-pixel column (59 - 44 = 15).
                g.setClip(59, 54, 15, 15);
                g.drawImage(this.menu.images[7], 44, 54, Graphics.TOP | Graphics.LEFT);
                // This window shows rows 119 to 188 of images[10] (163 - 44 = 119), the same
                // bottom panel the inventory view draws.
                g.setClip(39, 163, 162, 70);
                g.drawImage(this.menu.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                // The left soft key differs by mode: label 4 here, label 2 in the inventory view.
                this.menu.drawSoftKey(g, 171, 244, 0);
                this.menu.drawSoftKey(g, 40, 244, 4);
                furnace.drawList(g, this.menu.images[7], this.menu.images[8], this.menu.images[9]);
                // drawResult runs in this branch as well, so the result timer keeps counting while
                // the recipe screen is up.
                this.drawResult(g);
                // Read once into a local, as with furnace, since onKey can null the field between
                // checks.
                SmsDialog popup = this.popup;
                if (popup != null) {
                    // An opaque full-screen fill, then three rectangles each inset by one more
                    // pixel, form the dialog frame over everything drawn above.
                    g.setColor(4403);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(7902915);
                    g.drawRect(0, 0, 239, 319);
                    g.setColor(402002);
                    g.drawRect(1, 1, 237, 317);
                    g.setColor(0);
                    g.drawRect(2, 2, 235, 315);
                    // Once closing, the dialog draws its own status; the back soft key is offered
                    // only while state is not -9, and both paths end the frame.
                    if (this.popupClosing) {
                        popup.drawStatus(g);
                        if (popup.state != -9) {
                            this.menu.drawSoftKey(g, 203, 294, 0);
                            return;
                        }
                    } else {
                        // A reward popup shows the reward text. Otherwise the text depends on
                        // menu.game.frame: 0 and 1 each have their own notice, and any other value
                        // draws no text but still draws both soft keys.
                        if (this.rewardPending) {
                            this.menu.drawSoftKey(g, 203, 294, 0);
                            drawNotice(g, "\u9700\u8981\u7684\u6750\u6599\u6253\u4e0d\u51fa\u6765\uff1f\u6ca1\u5173\u7cfb\uff01\u7acb\u5373\u83b7\u5f97\u706b\u6c34\u571f\u6728\u56db\u79cd\u7cbe\u9b44\u54043\u4e2a\uff0c\u5e76\u8d60\u9001\u94f6\u4e24500\u3002");
                        } else {
                            this.menu.drawSoftKey(g, 203, 294, 0);
                            if (this.menu.game.frame == 0) {
                                drawNotice(g, "\u60f3\u8981\u70bc\u5236\u51fa\u9053\u5bb6\u79d8\u5236\u91d1\u4e39\u8ddf\u5c5e\u6027\u5f3a\u5927\u7684\u7b26\u5492\u5417\uff1f\u5b66\u4e60\u70bc\u4e39\u672f\u5427\uff01\u968f\u65f6\u968f\u5730\uff0c\u60f3\u70bc\u5c31\u70bc\uff01\u5e76\u8d60\u9001\u94f6\u4e24500\uff0c\u6c38\u4e45\u6709\u6548\u3002");
                            } else if (this.menu.game.frame == 1) {
                                drawNotice(g, "\u521d\u7ea7\u70bc\u4e39\u672f\u4e0d\u80fd\u6ee1\u8db3\u60a8\u7684\u9700\u6c42\uff1f\u63d0\u5347\u70bc\u4e39\u672f\u5230\u9ad8\u7ea7\u3002\u5373\u53ef\u70bc\u5236\u51fa\u5168\u90e8\u5c5e\u6027\u8d85\u5f3a\u7684\u9053\u5bb6\u79d8\u5236\u91d1\u4e39\u7b26\u5492\uff0c\u5e76\u8d60\u9001\u94f6\u4e24500\u3002\u6c38\u4e45\u6709\u6548\u3002");
                            }
                        }
                        this.menu.drawSoftKey(g, 8, 294, 3);
                    }
                }
                return;
            }
            // First paint after open: build the recipe list here, then fall through and draw the
            // inventory view for this one frame.
            this.furnace = new ItemList();
            String[] names = {"\u8840\u7075\u4e39", "\u4e09\u795e\u4e39", "\u56de\u5929\u4e39", "\u4e07\u7075\u4e39",
                    "\u4e5d\u8f6c\u4e39", "\u70bd\u7130\u9b44", "\u5bd2\u971c\u9b44", "\u539a\u571f\u9b44",
                    "\u7075\u4ed9\u9b44", "\u7130\u7075\u7b26", "\u4ed9\u9716\u7b26", "\u5c71\u5ca9\u7b26",
                    "\u75be\u98ce\u7b26", "\u98ce\u96f7\u7b26", "\u5f62\u9041\u7b26", "\u907f\u90aa\u7b26"};
            // Each description lists the recipe's ingredients as text only; craftPill works from
            // the prefixes given in chooseRecipe, so changing a recipe means editing both places.
            String[] desc = {"<\u8840\u7075\u4e39>/\u53ef\u6062\u590d\u5927\u91cf\u751f\u547d\u7684\u91d1\u4e39\u3002/\u751f\u547d+100/\u7ec3\u5236\u6750\u6599\uff1a/\u6c34\u7cbe\u9b441\u4e2a\uff0c\u6b62\u8840\u83491\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u4e09\u795e\u4e39>/\u53ef\u6062\u590d\u5927\u91cf\u771f\u6c14\u7684\u91d1\u4e39\u3002/\u771f\u6c14+80/\u7ec3\u5236\u6750\u6599\uff1a/\u6728\u7cbe\u9b441\u4e2a\uff0c\u9732\u6c341\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u56de\u5929\u4e39>/\u53ef\u6062\u590d\u5927\u91cf\u751f\u547d\u548c\u771f\u6c14\u7684\u91d1\u4e39\u3002/\u751f\u547d+120/\u771f\u6c14+120/\u7ec3\u5236\u6750\u6599\uff1a\u6728\u7cbe\u9b441\u4e2a\uff0c\u5343\u5e74\u96ea\u83b21\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u4e07\u7075\u4e39>/\u89e3\u9664\u4e00\u5207\u5f02\u5e38\u72b6\u6001\u7684\u91d1\u4e39\u3002/\u751f\u547d+100/\u89e3\u9664\u5f02\u5e38\u72b6\u6001\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u571f\u7cbe\u9b441\u4e2a\uff0c\u5de8\u86c7\u80c61\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u4e5d\u8f6c\u4e39>/\u7ecf\u5386\u4e5d\u6b21\u63d0\u70bc\uff0c\u589e\u5f3a\u4f53\u8d28\u7684\u91d1\u4e39\u3002/\u653b\u51fb+3/\u7ec3\u5236\u6750\u6599\uff1a\u70bd\u7130\u9b441\u4e2a\uff0c\u5343\u5e74\u96ea\u83b21\u4e2a\uff0c\u5de8\u86c7\u80c61\u4e2a\u3002/\u9700\u8981\u9ad8\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u70bd\u7130\u9b44>/\u706b\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u706b\u7cbe\u9b441\u4e2a\uff0c\u8840\u7075\u4e391\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u5bd2\u971c\u9b44>/\u6c34\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u6c34\u7cbe\u9b441\u4e2a\uff0c\u4e09\u795e\u4e391\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u539a\u571f\u9b44>/\u571f\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u571f\u7cbe\u9b441\u4e2a\uff0c\u56de\u5929\u4e391\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u7075\u4ed9\u9b44>/\u6728\u884c\u4e8c\u7ea7\u9b42\u9b44\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u6728\u7cbe\u9b441\u4e2a\uff0c\u4e07\u7075\u4e391\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u7130\u7075\u7b26>/\u706b\u884c\u8840\u8109\u4f7f\u6c14\u8840\u6f8e\u6e43\u3002/\u5168\u4f53\u653b\u51fb\u529b\u52a010%\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u7b26\u7eb81\u4e2a\uff0c\u70bd\u7130\u9b441\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u4ed9\u9716\u7b26>/\u964d\u4e0b\u4ed9\u9716\u6c90\u6d74\u5168\u8eab\u3002/\u5168\u4f53\u56de\u590d\u751f\u547d\u548c\u7075\u529b50%\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u7b26\u7eb81\u4e2a\uff0c\u5bd2\u971c\u9b441\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u5c71\u5ca9\u7b26>/\u4f7f\u8eab\u4f53\u808c\u80a4\u5982\u77f3\u575a\u786c\u3002/\u5168\u4f53\u9632\u5fa1\u529b\u52a010%\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u7b26\u7eb81\u4e2a\uff0c\u539a\u571f\u9b441\u4e2a\u3002/\u9700\u8981\u521d\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u75be\u98ce\u7b26>/\u4f7f\u811a\u4e0b\u5982\u98ce\u8fc5\u75be\u3002/\u5168\u4f53\u901f\u5ea6\u52a02\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u7b26\u7eb81\u4e2a\uff0c\u7075\u4ed9\u9b441\u4e2a\u3002/\u9700\u8981\u9ad8\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u98ce\u96f7\u7b26>/\u4f7f\u62db\u5f0f\u5a01\u5982\u96f7\u9706\u3002/\u5168\u4f53\u81f4\u547d\u4e00\u51fb\u7387\u52a020%\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u7b26\u7eb81\u4e2a\uff0c\u70bd\u7130\u9b441\u4e2a\uff0c\u539a\u571f\u9b441\u4e2a\u3002/\u9700\u8981\u9ad8\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u5f62\u9041\u7b26>/\u4f7f\u8eab\u5f62\u9690\u533f\u65e0\u8e2a\u3002/\u5168\u4f53\u56de\u907f\u7387\u52a010%\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u7b26\u7eb81\u4e2a\uff0c\u5bd2\u971c\u9b441\u4e2a\uff0c\u7075\u4ed9\u9b441\u4e2a\u3002/\u9700\u8981\u9ad8\u7ea7\u70bc\u4e39\u672f\u3002*",
                    "<\u907f\u90aa\u7b26>/\u4f7f\u5168\u8eab\u4e0d\u53d7\u5916\u90aa\u56f0\u6270\u3002/\u5168\u4f53\u4e0d\u53d7\u72b6\u6001\u5f71\u54cd3\u56de\u5408\u3002/\u7ec3\u5236\u6750\u6599\uff1a\u7b26\u7eb81\u4e2a\uff0c\u70bd\u7130\u9b441\u4e2a\uff0c\u7075\u4ed9\u9b441\u4e2a\u3002/\u9700\u8981\u9ad8\u7ea7\u70bc\u4e39\u672f\u3002*"};
            // Same frames the inventory uses for these kinds, e.g. the first recipe equals
            // names[34] in the constructor, whose icon is 41; the second equals names[35], icon
            // 39.
            int[] icons = {41, 39, 40, 38, 37, 55, 52, 54, 53, 30, 31, 32, 33, 34, 35, 36};
            this.furnace.setItems(names, desc, icons);
            // The recipes are added in exactly the names order above; craftPill relies on the
            // furnace cursor cell matching that order when it reads the product name.
            this.furnace.addItem("\u8840\u7075\u4e39");
            this.furnace.addItem("\u4e09\u795e\u4e39");
            this.furnace.addItem("\u56de\u5929\u4e39");
            this.furnace.addItem("\u4e07\u7075\u4e39");
            this.furnace.addItem("\u4e5d\u8f6c\u4e39");
            this.furnace.addItem("\u70bd\u7130\u9b44");
            this.furnace.addItem("\u5bd2\u971c\u9b44");
            this.furnace.addItem("\u539a\u571f\u9b44");
            this.furnace.addItem("\u7075\u4ed9\u9b44");
            this.furnace.addItem("\u7130\u7075\u7b26");
            this.furnace.addItem("\u4ed9\u9716\u7b26");
            this.furnace.addItem("\u5c71\u5ca9\u7b26");
            this.furnace.addItem("\u75be\u98ce\u7b26");
            this.furnace.addItem("\u98ce\u96f7\u7b26");
            this.furnace.addItem("\u5f62\u9041\u7b26");
            this.furnace.addItem("\u907f\u90aa\u7b26");
            this.furnace.focused = true;
        }
        // Inventory view. drawResult runs first so the result timer advances in this view too.
        this.drawResult(g);
        // The grid takes focus only while menu.pageOpen is set; the back key in onKey clears it.
        if (this.menu.pageOpen) {
            this.inventory.focused = true;
        } else {
            this.inventory.focused = false;
        }
        this.menu.drawSoftKey(g, 171, 244, 0);
        this.menu.drawSoftKey(g, 40, 244, 2);
        // Bottom panel, rows 119 to 188 of images[10], as in furnace mode.
        g.setClip(39, 163, 162, 70);
        g.drawImage(this.menu.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
        // A 30x11 window at (137,76) over images[10] drawn at (-147,-90) exposes its region x 284
        // to 313, y 166 to 176.
        g.setClip(137, 76, 30, 11);
        g.drawImage(this.menu.images[10], -147, -90, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
        // Shows statusPanel.money, which onKey holds at 9999 when rewards are added.
        this.menu.drawNumber(this.menu.images[6], g, this.menu.statusPanel.money, 171, 78, true);
        this.menu.drawIcon(g, 120, 74, 12);
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 9; ++col) {
                g.drawImage(this.menu.images[4], 43 + col * 17, 92 + row * 17, Graphics.TOP | Graphics.LEFT);
            }
        }
        this.inventory.drawList(g, this.menu.images[7], this.menu.images[8], this.menu.images[9]);
        // Hero chooser: a box at (85,100), the two hero labels at y 107 and 128, and the cursor at
        // heroCursorY + 50, i.e. 109 or 130.
        if (this.selecting) {
            g.drawImage(this.menu.images[5], 85, 100, Graphics.TOP | Graphics.LEFT);
            this.menu.drawWordLabel(g, 105, 107, 0);
            this.menu.drawWordLabel(g, 105, 128, 1);
            this.menu.drawCursor(g, 89, this.heroCursorY + 50);
        }
    }
    
    /**
     * Puts kind itemIndex into firstHeroSlots[slot], where -1 means empty. An occupied slot's kind
     * is put back in the inventory by name and removeItemBonus(false, slot) is called before the
     * new kind takes the slot; the caller adds the new item's stat bonuses afterwards. One item
     * leaves the selected inventory cell, the chooser closes and result becomes 0.
     */
    private void equipFirstHero(int slot, int itemIndex) {
        if (this.menu.itemPanel.firstHeroSlots[slot] != -1) {
            // The kind stored in the slot indexes itemNames directly, which is why slots hold kind
            // indices rather than cell positions.
            this.inventory.addItem(this.inventory.itemNames[this.menu.itemPanel.firstHeroSlots[slot]]);
            this.menu.itemPanel.removeItemBonus(false, slot);
        }
        this.inventory.removeCurrent();
        this.menu.itemPanel.firstHeroSlots[slot] = itemIndex;
        this.selecting = false;
        this.result = 0;
    }
    
    /**
     * Same steps as equipFirstHero on secondHeroSlots, passing true to removeItemBonus.
     */
    private void equipSecondHero(int slot, int itemIndex) {
        if (this.menu.itemPanel.secondHeroSlots[slot] != -1) {
            this.inventory.addItem(this.inventory.itemNames[this.menu.itemPanel.secondHeroSlots[slot]]);
            this.menu.itemPanel.removeItemBonus(true, slot);
        }
        this.inventory.removeCurrent();
        this.menu.itemPanel.secondHeroSlots[slot] = itemIndex;
        this.selecting = false;
        this.result = 0;
    }
    
    /**
     * Picks the hero from heroCursorY (59 for the first, otherwise the second), then does the same
     * steps as equipFirstHero or equipSecondHero; useItem calls it for slots 2 and 3, which either
     * hero may fill.
     */
    private void equipChosenHero(int slot, int itemIndex) {
        if (this.heroCursorY == 59) {
            if (this.menu.itemPanel.firstHeroSlots[slot] != -1) {
                this.inventory.addItem(this.inventory.itemNames[this.menu.itemPanel.firstHeroSlots[slot]]);
                this.menu.itemPanel.removeItemBonus(false, slot);
            }
            this.inventory.removeCurrent();
            this.menu.itemPanel.firstHeroSlots[slot] = itemIndex;
        } else {
            if (this.menu.itemPanel.secondHeroSlots[slot] != -1) {
                this.inventory.addItem(this.inventory.itemNames[this.menu.itemPanel.secondHeroSlots[slot]]);
                this.menu.itemPanel.removeItemBonus(true, slot);
            }
            this.inventory.removeCurrent();
            this.menu.itemPanel.secondHeroSlots[slot] = itemIndex;
        }
        this.selecting = false;
        this.result = 0;
    }
    
    /**
     * Uses up one item from the selected cell and closes the chooser with result 0; callers apply
     * the item's effect after this.
     */
    private void consumeItem() {
        this.inventory.removeCurrent();
        this.selecting = false;
        this.result = 0;
    }
    
    /**
     * Handles the kinds the hero-specific gear switches in onKey pass on. Kinds 12, 13 and 37 go
     * to slot 3 and kinds 14 to 17 to slot 2 of the chosen hero, each adding fixed stat bonuses;
     * kinds 18 to 21 and 32 to 36 are consumed and restore hp or mp, capped at the maximum. Any
     * other kind matches no case, leaving selecting true, which onKey turns into result 1.
     */
    private void useItem() {
        // findSelectedIndex gives the kind under the cursor, the same index as the constructor's
        // names array.
        switch (this.inventory.findSelectedIndex()) {
            // Slot 3 is shared by kinds 12, 13 and 37, so equipping one of them here hands back
            // whichever of the others was in it.
            case 12:
                this.equipChosenHero(3, 12);
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.maxHp1 += 200;
                } else {
                    this.menu.statusPanel.maxHp2 += 200;
                }
                break;
            case 13:
                this.equipChosenHero(3, 13);
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.maxMp1 += 100;
                } else {
                    this.menu.statusPanel.maxMp2 += 100;
                }
                break;
            case 14:
                this.equipChosenHero(2, 14);
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.defense1 += 6;
                } else {
                    this.menu.statusPanel.defense2 += 6;
                }
                break;
            case 15:
                this.equipChosenHero(2, 15);
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.defense1 += 10;
                    this.menu.statusPanel.attack1 += 5;
                } else {
                    this.menu.statusPanel.defense2 += 10;
                    this.menu.statusPanel.attack2 += 5;
                }
                break;
            case 16:
                this.equipChosenHero(2, 16);
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.defense1 += 12;
                    this.menu.statusPanel.maxHp1 += 150;
                } else {
                    this.menu.statusPanel.defense2 += 12;
                    this.menu.statusPanel.maxHp2 += 150;
                }
                break;
            case 17:
                this.equipChosenHero(2, 17);
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.defense1 += 16;
                    this.menu.statusPanel.maxMp1 += 200;
                } else {
                    this.menu.statusPanel.defense2 += 16;
                    this.menu.statusPanel.maxMp2 += 200;
                }
                break;
            // Consumables add and then clamp: with hp1 at 180 of maxHp1 200, kind 18 gives 230,
            // cut back to 200.
            case 18:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.hp1 += 50;
                    if (this.menu.statusPanel.hp1 > this.menu.statusPanel.maxHp1) {
                        this.menu.statusPanel.hp1 = this.menu.statusPanel.maxHp1;
                    }
                } else {
                    this.menu.statusPanel.hp2 += 50;
                    if (this.menu.statusPanel.hp2 > this.menu.statusPanel.maxHp2) {
                        this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                    }
                }
                break;
            case 19:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.mp1 += 50;
                    if (this.menu.statusPanel.mp1 > this.menu.statusPanel.maxMp1) {
                        this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    }
                } else {
                    this.menu.statusPanel.mp2 += 50;
                    if (this.menu.statusPanel.mp2 > this.menu.statusPanel.maxMp2) {
                        this.menu.statusPanel.mp2 = this.menu.statusPanel.maxMp2;
                    }
                }
                break;
            case 20:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.hp1 += 200;
                    if (this.menu.statusPanel.hp1 > this.menu.statusPanel.maxHp1) {
                        this.menu.statusPanel.hp1 = this.menu.statusPanel.maxHp1;
                    }
                } else {
                    this.menu.statusPanel.hp2 += 200;
                    if (this.menu.statusPanel.hp2 > this.menu.statusPanel.maxHp2) {
                        this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                    }
                }
                break;
            case 21:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.mp1 += 150;
                    if (this.menu.statusPanel.mp1 > this.menu.statusPanel.maxMp1) {
                        this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    }
                } else {
                    this.menu.statusPanel.mp2 += 150;
                    if (this.menu.statusPanel.mp2 > this.menu.statusPanel.maxMp2) {
                        this.menu.statusPanel.mp2 = this.menu.statusPanel.maxMp2;
                    }
                }
                break;
            // Kind 32 adds 3 attack with no slot and no upper bound.
            case 32:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.attack1 += 3;
                } else {
                    this.menu.statusPanel.attack2 += 3;
                }
                break;
            case 33:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.hp1 += 100;
                    if (this.menu.statusPanel.hp1 > this.menu.statusPanel.maxHp1) {
                        this.menu.statusPanel.hp1 = this.menu.statusPanel.maxHp1;
                    }
                } else {
                    this.menu.statusPanel.hp2 += 100;
                    if (this.menu.statusPanel.hp2 > this.menu.statusPanel.maxHp2) {
                        this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                    }
                }
                break;
            // Kinds 33 and 34 both restore 100 hp with the same clamp.
            case 34:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.hp1 += 100;
                    if (this.menu.statusPanel.hp1 > this.menu.statusPanel.maxHp1) {
                        this.menu.statusPanel.hp1 = this.menu.statusPanel.maxHp1;
                    }
                } else {
                    this.menu.statusPanel.hp2 += 100;
                    if (this.menu.statusPanel.hp2 > this.menu.statusPanel.maxHp2) {
                        this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                    }
                }
                break;
            case 35:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.mp1 += 80;
                    if (this.menu.statusPanel.mp1 > this.menu.statusPanel.maxMp1) {
                        this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    }
                } else {
                    this.menu.statusPanel.mp2 += 80;
                    if (this.menu.statusPanel.mp2 > this.menu.statusPanel.maxMp2) {
                        this.menu.statusPanel.mp2 = this.menu.statusPanel.maxMp2;
                    }
                }
                break;
            // Kind 36 restores mp and hp by 120 each, each clamped against its own maximum.
            case 36:
                this.consumeItem();
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.mp1 += 120;
                    if (this.menu.statusPanel.mp1 > this.menu.statusPanel.maxMp1) {
                        this.menu.statusPanel.mp1 = this.menu.statusPanel.maxMp1;
                    }
                    this.menu.statusPanel.hp1 += 120;
                    if (this.menu.statusPanel.hp1 > this.menu.statusPanel.maxHp1) {
                        this.menu.statusPanel.hp1 = this.menu.statusPanel.maxHp1;
                    }
                } else {
                    this.menu.statusPanel.mp2 += 120;
                    if (this.menu.statusPanel.mp2 > this.menu.statusPanel.maxMp2) {
                        this.menu.statusPanel.mp2 = this.menu.statusPanel.maxMp2;
                    }
                    this.menu.statusPanel.hp2 += 120;
                    if (this.menu.statusPanel.hp2 > this.menu.statusPanel.maxHp2) {
                        this.menu.statusPanel.hp2 = this.menu.statusPanel.maxHp2;
                    }
                }
                break;
            // Kind 37 shares slot 3 with kinds 12 and 13, so equipping it displaces either of
            // them.
            case 37:
                this.equipChosenHero(3, 37);
                if (this.heroCursorY == 59) {
                    this.menu.statusPanel.speed1 += 2;
                } else {
                    this.menu.statusPanel.speed2 += 2;
                }
                break;
        }
    }
    
    /**
     * Converts cursorIndex to the pixel position used for drawing and for onKey's first-cell test:
     * column is index % 9 and row is index / 9, each 17 pixels, from (10,42). Index 20 gives
     * column 2, row 2, so (44,76).
     */
    private void moveCursorToIndex() {
        this.inventory.cursorX = 10 + this.inventory.cursorIndex % 9 * 17;
        this.inventory.cursorY = 42 + this.inventory.cursorIndex / 9 * 17;
    }
    
    /**
     * Crafts the selected recipe from two or three ingredients given as name prefixes, with name3
     * null for two. Each ingredient is found by scanning cellNames with startsWith, so a short
     * prefix matches any name beginning with it and, with several matches, the last cell wins.
     * With room, the ingredients are removed one by one and the product is added; with 36 or more
     * items the product must first stack onto an existing cell, else the result is 2 and nothing
     * is removed.
     */
    private void craftPill(String name1, String name2, String name3) {
        int itemIndex1 = -1;
        int itemIndex2 = -1;
        int itemIndex3 = -1;
        // Default outcome: if any ingredient lookup below fails, no branch changes it.
        this.result = 4;
        // Null cells are empty and skipped.
        for (int i = 0; i < this.inventory.cellNames.length; i++) {
            if (this.inventory.cellNames[i] != null) {
                if (this.inventory.cellNames[i].startsWith(name1)) {
                    itemIndex1 = i;
                }
                if (this.inventory.cellNames[i].startsWith(name2)) {
                    itemIndex2 = i;
                }
                if (name3 != null && this.inventory.cellNames[i].startsWith(name3)) {
                    itemIndex3 = i;
                }
            }
        }
        // Two-ingredient recipes: nothing happens unless both are found, so result stays 4.
        if (name3 == null) {
            if (itemIndex1 != -1 && itemIndex2 != -1) {
                int placement = -1;
                // Full inventory: stackItem on the product must succeed first; the product is then
                // already in place (placement 2), so it is not added again below.
                if (this.inventory.countItems() >= 36) {
                    if (this.inventory.stackItem(this.furnace.itemNames[this.furnace.cursorIndex])) {
                        // removeCurrent is aimed by setting cursorIndex and syncing cursorX/Y
                        // before each call.
                        this.inventory.cursorIndex = itemIndex1;
                        this.moveCursorToIndex();
                        this.inventory.removeCurrent();
                        placement = 2;
                    }
                } else {
                    // Room available: remove the first ingredient now and add the product after
                    // the other ingredients are gone (placement 1).
                    this.inventory.cursorIndex = itemIndex1;
                    this.moveCursorToIndex();
                    this.inventory.removeCurrent();
                    placement = 1;
                }
                if (placement != -1) {
                    // After the removal the cells are searched again for the second ingredient
                    // rather than reusing the earlier index; if nothing matches now, the index
                    // from the first scan stays.
                    for (int i = 0; i < this.inventory.cellNames.length; i++) {
                        if (this.inventory.cellNames[i] != null && this.inventory.cellNames[i].startsWith(name2)) {
                            itemIndex2 = i;
                        }
                    }
                    this.inventory.cursorIndex = itemIndex2;
                    this.moveCursorToIndex();
                    this.inventory.removeCurrent();
                    // With placement 2 the product was already stacked before any removal.
                    if (placement != 2) {
                        this.inventory.addItem(this.furnace.itemNames[this.furnace.cursorIndex]);
                    }
                    this.result = 6;
                } else {
                    // No room and no stack: nothing was removed.
                    this.result = 2;
                }
            }
        } else if (itemIndex1 != -1 && itemIndex2 != -1 && itemIndex3 != -1) {
            int placement = -1;
            if (this.inventory.countItems() >= 36) {
                if (this.inventory.stackItem(this.furnace.itemNames[this.furnace.cursorIndex])) {
                    this.inventory.cursorIndex = itemIndex1;
                    this.moveCursorToIndex();
                    this.inventory.removeCurrent();
                    placement = 2;
                }
            } else {
                this.inventory.cursorIndex = itemIndex1;
                this.moveCursorToIndex();
                this.inventory.removeCurrent();
                placement = 1;
            }
            if (placement != -1) {
                for (int i = 0; i < this.inventory.cellNames.length; i++) {
                    if (this.inventory.cellNames[i] != null && this.inventory.cellNames[i].startsWith(name2)) {
                        itemIndex2 = i;
                    }
                }
                this.inventory.cursorIndex = itemIndex2;
                this.moveCursorToIndex();
                this.inventory.removeCurrent();
                for (int i = 0; i < this.inventory.cellNames.length; i++) {
                    if (this.inventory.cellNames[i] != null && this.inventory.cellNames[i].startsWith(name3)) {
                        itemIndex3 = i;
                    }
                }
                this.inventory.cursorIndex = itemIndex3;
                this.moveCursorToIndex();
                this.inventory.removeCurrent();
                if (placement != 2) {
                    this.inventory.addItem(this.furnace.itemNames[this.furnace.cursorIndex]);
                }
                this.result = 6;
            } else {
                this.result = 2;
            }
        }
    }
    
    /**
     * Freezes input with showingResult, then maps the selected recipe to ingredient prefixes for
     * craftPill; the cases follow the names order built in paint. Recipes 4, 13, 14 and 15 take
     * three ingredients, the rest two.
     */
    private void chooseRecipe() {
        this.showingResult = true;
        switch (this.furnace.findSelectedIndex()) {
            case 0:
                this.craftPill("\u6b62", "\u6c34", null);
                break;
            case 1:
                this.craftPill("\u6728", "\u9732", null);
                break;
            case 2:
                this.craftPill("\u6728", "\u5343", null);
                break;
            case 3:
                this.craftPill("\u571f", "\u5de8", null);
                break;
            case 4:
                // A multi-character prefix narrows startsWith to names that begin with all of
                // those characters.
                this.craftPill("\u70bd\u7130\u9b44", "\u5343", "\u5de8");
                break;
            case 5:
                this.craftPill("\u706b", "\u8840", null);
                break;
            case 6:
                this.craftPill("\u6c34", "\u4e09", null);
                break;
            case 7:
                this.craftPill("\u571f", "\u56de", null);
                break;
            case 8:
                this.craftPill("\u6728", "\u4e07", null);
                break;
            case 9:
                this.craftPill("\u7b26", "\u70bd\u7130\u9b44", null);
                break;
            case 10:
                this.craftPill("\u7b26", "\u5bd2", null);
                break;
            case 11:
                this.craftPill("\u7b26", "\u539a", null);
                break;
            case 12:
                this.craftPill("\u7b26", "\u7075", null);
                break;
            case 13:
                this.craftPill("\u7b26", "\u70bd\u7130\u9b44", "\u539a");
                break;
            case 14:
                this.craftPill("\u7b26", "\u5bd2", "\u7075");
                break;
            case 15:
                this.craftPill("\u7b26", "\u70bd\u7130\u9b44", "\u7075");
                break;
        }
    }
    
    /**
     * Routes one key by state, checked in this order: a visible result or an unbuilt furnace
     * swallows it, then the popup, furnace mode, the hero chooser, and finally the inventory grid.
     * Key codes -6, -5 and Canvas.KEY_NUM5 (53) confirm, -7 goes back, and -1, -2, KEY_NUM2 and
     * KEY_NUM8 move the chooser cursor.
     */
    public final void onKey(int keyCode) {
        if (this.showingResult || (this.open && this.furnace == null)) {
            return;
        }
        if (this.open) {
            if (this.popup != null) {
                // Confirm on a popup only marks it closing; later confirms change nothing.
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    if (!this.popupClosing) {
                        this.popupClosing = true;
                    }
                    return;
                }
                // The back key settles the popup: a popup with state 0 pays out, then it is
                // dismissed unless it is closing and its state is -9.
                if (keyCode == -7) {
                    if (this.rewardPending) {
                        if (this.popup.state == 0) {
                            // Three rounds of four adds, twelve items in all; money then rises by
                            // 500 and is held at 9999, e.g. 9700 becomes 9999 rather than 10200.
                            for (int i = 0; i < 3; i++) {
                                this.inventory.addItem("\u706b\u7cbe\u9b44");
                                this.inventory.addItem("\u6c34\u7cbe\u9b44");
                                this.inventory.addItem("\u571f\u7cbe\u9b44");
                                this.inventory.addItem("\u6728\u7cbe\u9b44");
                            }
                            this.menu.statusPanel.money += 500;
                            if (this.menu.statusPanel.money >= 9999) {
                                this.menu.statusPanel.money = 9999;
                            }
                        }
                        // Cleared even when state is not 0, so a later back press on the same
                        // popup takes the notice branch below.
                        this.rewardPending = false;
                    } else {
                        if (this.popup.state == 0) {
                            // A notice popup with state 0 bumps menu.game.frame, which changes
                            // what confirm does in furnace mode and which notice paint shows.
                            this.menu.game.frame++;
                            this.menu.statusPanel.money += 500;
                            if (this.menu.statusPanel.money >= 9999) {
                                this.menu.statusPanel.money = 9999;
                            }
                        }
                    }
                    if (!this.popupClosing) {
                        this.popup = null;
                        this.popupClosing = false;
                        return;
                    }
                    if (this.popup.state != -9) {
                        this.popup = null;
                        this.popupClosing = false;
                    }
                    return;
                }
                return;
            }
            // Leaving furnace mode also resets the inventory cursor to the first cell with scroll
            // 0 and no selection, and the chooser cursor to the first hero.
            if (keyCode == -7) {
                this.furnace.clear();
                this.furnace = null;
                this.open = false;
                this.heroCursorY = 59;
                this.inventory.cursorX = 10;
                this.inventory.cursorY = 42;
                this.inventory.cursorIndex = 0;
                this.inventory.scrollOffset = 0;
                this.inventory.selectedIndex = -1;
                return;
            }
            switch (keyCode) {
                // KEY_NUM0 opens a reward popup; the key still goes on to furnace.handleKey below.
                case 48:
                    this.popup = new SmsDialog();
                    this.rewardPending = true;
                    break;
            }
            // Confirm with frame 0 opens a notice popup for every recipe, with frame 1 only for
            // recipes 4 and 12 to 15, and with any other frame crafts directly.
            if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                if (this.menu.game.frame == 0) {
                    this.popup = new SmsDialog();
                } else if (this.menu.game.frame == 1) {
                    switch (this.furnace.findSelectedIndex()) {
                        case 4:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                            this.popup = new SmsDialog();
                            break;
                        default:
                            this.chooseRecipe();
                            break;
                    }
                } else {
                    this.chooseRecipe();
                }
            }
            // The recipe list sees every key not returned above, including confirm and 0.
            this.furnace.handleKey(keyCode);
            return;
        }
        // Confirm equips hero-specific gear for the chosen hero and hands every other kind to
        // useItem; showingResult is set first, so even an item with no effect shows code 1.
        if (this.selecting) {
            switch (keyCode) {
                case -7:
                    this.selecting = false;
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    if (this.heroCursorY == 59) {
                        this.showingResult = true;
                        // First hero: kinds 0, 1, 2 and 31 go to slot 0, kinds 6, 7 and 8 to slot
                        // 1, each with the stat changes listed; kind 7 lowers speed by 1.
                        switch (this.inventory.findSelectedIndex()) {
                            case 0:
                                this.equipFirstHero(0, 0);
                                this.menu.statusPanel.attack1 += 6;
                                break;
                            case 1:
                                this.equipFirstHero(0, 1);
                                this.menu.statusPanel.attack1 += 15;
                                break;
                            case 2:
                                this.equipFirstHero(0, 2);
                                this.menu.statusPanel.attack1 += 25;
                                this.menu.statusPanel.defense1 += 20;
                                this.menu.statusPanel.speed1++;
                                break;
                            case 6:
                                this.equipFirstHero(1, 6);
                                this.menu.statusPanel.defense1 += 15;
                                this.menu.statusPanel.maxMp1 += 20;
                                break;
                            case 7:
                                this.equipFirstHero(1, 7);
                                this.menu.statusPanel.defense1 += 25;
                                this.menu.statusPanel.speed1--;
                                break;
                            case 8:
                                this.equipFirstHero(1, 8);
                                this.menu.statusPanel.defense1 += 30;
                                this.menu.statusPanel.maxMp1 += 300;
                                this.menu.statusPanel.speed1++;
                                break;
                            case 31:
                                this.equipFirstHero(0, 31);
                                this.menu.statusPanel.attack1 += 45;
                                this.menu.statusPanel.defense1 += 20;
                                this.menu.statusPanel.speed1++;
                                break;
                            // Kinds only the second hero wears, such as 3, land here; useItem has
                            // no case for them, so the chooser stays open and result becomes 1.
                            default:
                                this.useItem();
                                if (this.selecting) {
                                    this.result = 1;
                                }
                                break;
                        }
                    } else {
                        this.showingResult = true;
                        // Second hero: kinds 3, 4, 5 and 22 go to slot 0, kinds 9, 10 and 11 to
                        // slot 1; first-hero gear such as kind 0 falls to the default and gets
                        // result 1.
                        switch (this.inventory.findSelectedIndex()) {
                            case 3:
                                this.equipSecondHero(0, 3);
                                this.menu.statusPanel.attack2 += 5;
                                break;
                            case 4:
                                this.equipSecondHero(0, 4);
                                this.menu.statusPanel.attack2 += 12;
                                break;
                            case 5:
                                this.equipSecondHero(0, 5);
                                this.menu.statusPanel.attack2 += 20;
                                this.menu.statusPanel.maxHp2 += 120;
                                break;
                            case 9:
                                this.equipSecondHero(1, 9);
                                this.menu.statusPanel.defense2 += 12;
                                this.menu.statusPanel.speed2++;
                                break;
                            case 10:
                                this.equipSecondHero(1, 10);
                                this.menu.statusPanel.defense2 += 22;
                                this.menu.statusPanel.speed2++;
                                break;
                            case 11:
                                this.equipSecondHero(1, 11);
                                this.menu.statusPanel.defense2 += 25;
                                this.menu.statusPanel.speed2++;
                                this.menu.statusPanel.maxMp2 += 150;
                                break;
                            case 22:
                                this.equipSecondHero(0, 22);
                                this.menu.statusPanel.attack2 += 44;
                                this.menu.statusPanel.speed2++;
                                break;
                            default:
                                this.useItem();
                                if (this.selecting) {
                                    this.result = 1;
                                }
                                break;
                        }
                    }
                    break;
                case -2:
                case -1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM8:
                    // Up and down both flip between the two rows, so two presses return to the
                    // start.
                    if (this.heroCursorY == 59) {
                        this.heroCursorY = 80;
                    } else {
                        this.heroCursorY = 59;
                    }
                    break;
            }
            // The inventory grid does not see keys while the chooser is open.
            return;
        } else {
            switch (keyCode) {
                case -7:
                    // Back hands focus away; paint reads menu.pageOpen to set the grid's focused
                    // flag.
                    this.menu.pageOpen = false;
                    break;
                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    // Confirm on the first cell enters furnace mode by position alone, without
                    // looking at the item there.
                    if (this.inventory.cursorX == 10 && this.inventory.cursorY == 42) {
                        this.open = true;
                        break;
                    } else {
                        int itemIndex = this.inventory.findSelectedIndex();
                        // only equipment and usable items open the character choice
                        boolean usable = itemIndex <= 22 || (itemIndex >= 31 && itemIndex <= 37);
                        if (usable) {
                            this.selecting = true;
                            break;
                        }
                    }
                    break;
            }
        }
        // Reached for every key outside the chooser, including the confirm that entered furnace
        // mode or opened the chooser.
        this.inventory.handleKey(keyCode);
    }
    
    /**
     * Draws the result box while showingResult is set: three filled rectangles, each one pixel
     * smaller per side (61x19, 59x17, 57x15), then the label for result. Each call counts one
     * frame; after the fourth, the box and the input freeze end together.
     */
    private void drawResult(Graphics g) {
        if (this.showingResult) {
            g.setColor(928341);
            g.fillRect(43, 72, 61, 19);
            g.setColor(12242410);
            g.fillRect(44, 73, 59, 17);
            g.setColor(2373461);
            g.fillRect(45, 74, 57, 15);
            this.menu.drawResultLabel(g, 46, 75, this.result);
            // resultFrames is a byte but is reset on reaching 4, so it cannot wrap.
            ++this.resultFrames;
            if (this.resultFrames > 3) {
                this.resultFrames = 0;
                this.showingResult = false;
                // Only a missing-ingredient outcome opens a popup, and only after the box has been
                // shown for its four frames.
                if (this.result == 4) {
                    this.popup = new SmsDialog();
                    this.rewardPending = true;
                }
            }
        }
    }
    
    /**
     * 绘制分隔线
     */
    public static void drawDivider(Graphics g) {
        // Four one-pixel lines at y 69 to 72, each centred on x 120: 39 + 162/2, 38 + 164/2, 37 +
        // 166/2 and 35 + 170/2 all give 120.
        g.setColor(928341);
        g.fillRect(39, 69, 162, 1);
        g.setColor(12242410);
        g.fillRect(38, 70, 164, 1);
        g.setColor(4678542);
        g.fillRect(37, 71, 166, 1);
        g.setColor(0);
        g.fillRect(35, 72, 170, 1);
    }
    
    /**
     * 绘制通知文本
     */
    static void drawNotice(Graphics g, String text) {
        // Appends a fixed suffix to the text and draws it character by character from (7,3), each
        // glyph first in a dark shade offset by one pixel and then in white (16777215). A line
        // ends when x passes 220 or at a '+', which is skipped so the following character starts
        // the new line. The line step is font height plus 1, e.g. y 3, 20, 37 for a 16-pixel font.
        StringBuffer buffer = new StringBuffer(text + "\u9700\u652f\u4ed8\u4fe1\u606f\u8d392\u5143\uff0c\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c1\u5143/\u6761(\u4e0d\u542b\u901a\u8baf\u8d39)");
        int y = 3;
        int x = 7;
        for (int i = 0; i < buffer.length(); ++i) {
            if (buffer.charAt(i) == '+') {
                // Only the '+' itself is consumed; the character after it is drawn at x 7 on the
                // new line.
                y += GameMidlet.font.getHeight() + 1;
                x = 7;
                ++i;
            }
            // The width test comes before drawing, so a glyph starting at x 220 is still drawn on
            // this line and the next one wraps.
            if (x > 220) {
                y += GameMidlet.font.getHeight() + 1;
                x = 7;
            }
            g.setColor(928341);
            g.drawChar(buffer.charAt(i), x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(16777215);
            g.drawChar(buffer.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            x += GameMidlet.font.charWidth(buffer.charAt(i));
        }
    }
}
