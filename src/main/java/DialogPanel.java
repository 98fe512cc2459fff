/*
 * Runs a talk box for one NPC kind: the constructor loads portrait and name images for that kind,
 * startTalk picks a line of text, paint reveals it one more character per frame, and onKey turns
 * pages or drives a buy/sell menu. Text uses '/' to end a page and '*' to end the dialog, and
 * paint measures each page so that onKey can move startIndex on to the next one. For kinds 15, 30
 * and 32 a finished page can switch the panel into a two-option menu whose confirm key sets shop
 * flags on context.game. startTalk must run before the first paint, since paint reads text.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogPanel {

    /**
     * Portraits for each speaker slot, reached through speakerImages; left null for kinds the
     * constructor's switch does not list, and a failed load leaves that slot null.
     */
    private Image[] headImages;

    /**
     * Name-plate images, indexed the same way as headImages; slot 0 is also drawn over the plate
     * while the menu is shown.
     */
    private Image[] nameImages;

    /**
     * The constructor's type; paint checks it to decide which movers get mirrorMode cleared when
     * the dialog ends.
     */
    private int kind;

    /**
     * Per speaker slot, the text index at which that slot starts speaking; drawHead compares it
     * with the page start. Most kinds leave every entry 0, while kind 26 uses 0, 20 and 34.
     */
    private int[] speakerStarts;

    /**
     * Per speaker slot, the index into headImages and nameImages to draw.
     */
    private int[] speakerImages;

    StringBuffer text;

    MapView context;

    /**
     * Set by the greeting and goodbye topics; when true, a page break does not open the shop menu,
     * so the goodbye text runs on to its '*'.
     */
    private boolean farewell;

    /**
     * Copy of kind; it picks the images in the constructor, the menu branch in onKey and the extra
     * page-break rule in paint.
     */
    private int npcType;

    /**
     * Menu graphic drawn in interactive mode; only kinds 15, 30 and 32 load it.
     */
    private Image uiImage;

    /**
     * True while the two-option shop menu is shown instead of text; onKey and paint both branch on
     * it first.
     */
    private boolean interactive;

    /**
     * Menu cursor row: 179 for the first option (shop) and 201 for the second (sell); paint draws
     * the arrow at 100 plus this value, so at 279 or 301.
     */
    int cursorY;

    /**
     * Horizontal pen offset inside the text box; paint resets it each frame and advances it by
     * each character's width.
     */
    private int textX;

    /**
     * Line offset: 0 for the first line and 21 for the second, as the box holds two lines.
     */
    private int textY;

    /**
     * Characters drawn during the current paint; saved as pageLength when the loop ends.
     */
    private int charCount;

    /**
     * Index in text of the first character of the page now shown.
     */
    private int startIndex;

    /**
     * Set when the page ended at a '/', so that onKey steps over that separator and may open the
     * menu.
     */
    private boolean pageBreak;

    /**
     * Set by paint when the page is full or reaches '/'; onKey then moves to the next page instead
     * of revealing more.
     */
    private boolean pageEnd;

    /**
     * Characters drawn on the last painted page; onKey adds it to startIndex to reach the next
     * page.
     */
    private int pageLength;

    /**
     * Exclusive end index of the revealed text; paint adds 1 per frame and onKey adds 35 to reveal
     * faster.
     */
    private int drawLimit;

    /**
     * Speaker slot last matched by drawHead, reused when no slot starts at the current page.
     */
    private int speaker;

    /**
     * Half-open range [rangeStart, rangeEnd) of speaker slots that drawHead may pick, set per
     * topic by startTalk.
     */
    private int rangeStart;

    private int rangeEnd;

    /**
     * Cursor arrow animation counter cycling 0 to 3; values 0-1 and 2-3 draw the arrow two pixels
     * apart.
     */
    private byte animFrame;

    /**
     * Loads images for the NPC kind and resets the reveal state; cases 15, 30 and 32 load the menu
     * graphic first and then fall through into the single-portrait case. A failed image load is
     * printed and the constructor carries on.
     */
    public DialogPanel(int type, MapView mapView) {
        interactive = false;
        cursorY = 179;
        textX = 0;
        textY = 0;
        charCount = 0;
        startIndex = 0;
        drawLimit = 0;
        speaker = 0;
        context = mapView;
        kind = type;
        // The image fields are still null at this point, so this only clears speakerStarts and
        // speakerImages.
        releaseImages();
        npcType = kind;

        switch (npcType) {
            case 5:
                headImages = new Image[3];
                nameImages = new Image[3];
                // Three slots all starting at 0, so the range chosen by startTalk decides which
                // portrait appears.
                setSpeakerStarts(new int[3]);
                setSpeakerImages(new int[] { 0, 1, 2 });

                try {
                    headImages[0] = Image.createImage("/head/zh.png");
                    headImages[1] = Image.createImage("/head/lyn.png");
                    headImages[2] = Image.createImage("/head/nh.png");

                    nameImages[0] = Image.createImage("/name/zh.png");
                    nameImages[1] = Image.createImage("/name/lxy.png");
                    nameImages[2] = Image.createImage("/name/zj.png");
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                break;

            case 1:
                headImages = new Image[2];
                nameImages = new Image[2];
                setSpeakerStarts(new int[2]);
                setSpeakerImages(new int[] { 0, 1 });

                try {
                    headImages[0] = Image.createImage("/head/dt.png");
                    nameImages[0] = Image.createImage("/name/ql.png");

                    headImages[1] = Image.createImage("/head/tx_1.png");
                    nameImages[1] = Image.createImage("/name/tx.png");
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                break;

            case 31:
                headImages = new Image[2];
                nameImages = new Image[2];
                setSpeakerStarts(new int[2]);
                setSpeakerImages(new int[] { 0, 1 });

                try {
                    headImages[0] = Image.createImage("/head/cz.png");
                    nameImages[0] = Image.createImage("/name/cz.png");

                    headImages[1] = Image.createImage("/head/qf.png");
                    nameImages[1] = Image.createImage("/name/qf.png");
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                break;

            case 15:
            case 30:
            case 32:
                try {
                    uiImage = Image.createImage("/ui/gm.png");
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                // these also get a single portrait, loaded below

            case 9:
            case 19:
            case 29:
                headImages = new Image[1];
                nameImages = new Image[1];
                speakerStarts = new int[1];
                speakerImages = new int[1];
                speakerImages[0] = 0;
                speakerStarts[0] = 0;

                try {
                    // Picks the one portrait by kind; kind 32 is the kind that takes the final
                    // else branch.
                    if (npcType == 30) {
                        headImages[0] = Image.createImage("/head/djs.png");
                        nameImages[0] = Image.createImage("/name/dj.png");
                    } else if (npcType == 29) {
                        headImages[0] = Image.createImage("/head/ys.png");
                        nameImages[0] = Image.createImage("/name/lz.png");
                    } else if (npcType == 9) {
                        headImages[0] = Image.createImage("/head/yz.png");
                        nameImages[0] = Image.createImage("/name/fx.png");
                    } else if (npcType == 19) {
                        headImages[0] = Image.createImage("/head/qyz.png");
                        nameImages[0] = Image.createImage("/name/qy.png");
                    } else if (npcType == 15) {
                        headImages[0] = Image.createImage("/head/sm.png");
                        nameImages[0] = Image.createImage("/name/smr.png");
                    } else {
                        headImages[0] = Image.createImage("/head/tj.png");
                        nameImages[0] = Image.createImage("/name/tj.png");
                    }
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                break;

            case 7:
                headImages = new Image[4];
                nameImages = new Image[4];
                setSpeakerStarts(new int[4]);
                setSpeakerImages(new int[] { 0, 1, 2, 3 });

                try {
                    headImages[0] = Image.createImage("/head/by.png");
                    headImages[1] = Image.createImage("/head/hy.png");
                    headImages[2] = Image.createImage("/head/hyn.png");
                    headImages[3] = Image.createImage("/head/xnh.png");

                    nameImages[0] = Image.createImage("/name/wh.png");
                    nameImages[1] = Image.createImage("/name/cl.png");
                    nameImages[2] = Image.createImage("/name/yr.png");
                    nameImages[3] = Image.createImage("/name/qe.png");
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                break;

            case 26:
                headImages = new Image[3];
                nameImages = new Image[3];
                // By drawHead's match on startIndex, slot 1 takes over once a page starts exactly
                // at index 20 and slot 2 once one starts at 34.
                setSpeakerStarts(new int[] { 0, 20, 34 });
                setSpeakerImages(new int[] { 0, 1, 2 });

                try {
                    headImages[0] = Image.createImage("/head/tt_2.png");
                    headImages[1] = Image.createImage("/head/tt_1.png");
                    headImages[2] = Image.createImage("/head/wt_5.png");

                    nameImages[0] = Image.createImage("/name/tt.png");
                    nameImages[1] = Image.createImage("/name/tt.png");
                    nameImages[2] = Image.createImage("/name/mt.png");
                } catch (IOException ioexception) {
                    ioexception.printStackTrace();
                }
                break;
        }
    }

    /**
     * Drops each image reference and clears both speaker tables.
     */
    public final void releaseImages() {
        if (headImages != null) {
            for (int i = 0; i < headImages.length; i++) {
                headImages[i] = null;
            }
        }
        if (nameImages != null) {
            for (int i = 0; i < nameImages.length; i++) {
                nameImages[i] = null;
            }
        }
        speakerStarts = null;
        speakerImages = null;
    }

    /**
     * Replaces the dialog text with a fresh buffer; the reading position fields are left as they
     * are.
     */
    private void setText(String s) {
        text = null;
        text = new StringBuffer(s);
    }

    /**
     * Chooses the text and the speaker range for a topic; topics not listed leave text and range
     * unchanged.
     */
    final void startTalk(int topic) {
        // The remainder lies in -2..2, so its absolute value is 0, 1 or 2; e.g. nextInt() = -7
        // gives -7 % 3 = -1 and variant 1.
        int variant = Math.abs(context.game.random.nextInt() % 3);
        switch (topic) {
            default:
                break;

            case 5:
                rangeStart = 1;
                rangeEnd = 2;

                if (variant == 0) {
                    setText("后面的店是我家开的，在卖很多东西哦，有钱的话进去看看吧。/*");
                } else if (variant == 1) {
                    setText("前些天村里来了个行商，带着很多有趣的玩意，好像有人看到他上山了。/*");
                } else {
                    setText("我爹不知道从哪弄来一些酒，味道十分差劲。/*");
                }
                break;

            case 6:
                rangeStart = 2;
                rangeEnd = 3;

                if (variant == 0) {
                    setText("村里的吴樵夫经常在森林里捉到小动物。/*");
                } else if (variant == 1) {
                    setText("我在野外见过一只很大的野猪。/*");
                } else {
                    setText("这几天大人们都很紧张，不让任何人出村子。/*");
                }
                break;

            case 7:
                rangeStart = 0;
                // With all-zero starts every slot in this range matches page start 0, so drawHead
                // draws them all and the last one stays on top and becomes speaker.
                rangeEnd = speakerStarts.length;

                if (variant == 0) {
                    setText("我是这里郎中，这几天伤者太多忙死我了。/*");
                } else if (variant == 1) {
                    setText("想要什么药材的话可以去到杂货店买，我这里常用的药材都用光了。/*");
                } else {
                    setText("有啥别有病，没啥别没钱。/*");
                }
                break;

            case 9:
                rangeStart = 1;
                rangeEnd = 2;

                if (variant == 0) {
                    setText("我身后就是铁匠铺，想要件顺手的兵器吗？那就进去选吧。/*");
                } else if (variant == 1) {
                    setText("铁匠那里有少量兵器，虽然不够但也能应付野兽了。/*");
                } else {
                    setText("我以前练过一些拳脚，这次总算能为村子做些好事了。/*");
                }
                break;

            case 8:
                rangeStart = 0;
                rangeEnd = 1;

                // Only two lines here: variants 1 and 2 both take the else branch.
                if (variant == 0) {
                    setText("如果有更多年轻人就能好好守住村子，但他们都去大镇谋生了。/*");
                } else {
                    setText("为了防止怪物从林中出现，村长命令我在这里看守。/*");
                }
                break;

            case 1:
                rangeStart = 0;
                rangeEnd = speakerStarts.length;
                // Greeting topics clear farewell so the first page break opens the menu for the
                // shop kinds.
                farewell = false;
                setText("欢迎光临，本店价格公道，童叟无欺。/*");
                break;

            case 2:
                rangeStart = 0;
                rangeEnd = speakerStarts.length;
                // Goodbye topic: farewell keeps the menu closed so the text runs to its '*'.
                farewell = true;
                setText("多谢惠顾。/*");
                break;

            case 3:
                rangeStart = 0;
                rangeEnd = speakerStarts.length;
                farewell = false;
                setText("欢迎光临，我这里虽然品种不多，但质量绝对保证。/*");
                break;

            case 4:
                rangeStart = 0;
                rangeEnd = 1;

                if (variant == 0) {
                    setText("以前父亲用的宝刀，昨天我拿出来让铁匠打磨一下就可以用了。/*");
                } else if (variant == 1) {
                    setText("我得守卫这里以免有什么怪物钻进村来伤人。/*");
                } else {
                    setText("你们从外面来的吗？小心那些怪物！/*");
                }
                break;

            case 10:
                rangeStart = 2;
                rangeEnd = 3;

                if (variant == 0) {
                    setText("怪物昨晚突然袭击了村庄，好多人都受伤了。/*");
                } else if (variant == 1) {
                    setText("我爹是郎中，昨晚不少药品被毁掉，现在很多村人受伤没法医治。/*");
                } else {
                    setText("若我会医术就好了，可从小爹就不肯教我。/*");
                }
                break;

            case 11:
                rangeStart = 3;
                rangeEnd = 4;

                if (variant == 0) {
                    setText("那些怪物竟敢伤害大家，我若有能力一定会去找它们报仇。/*");
                } else if (variant == 1) {
                    setText("小心点，现在大家神经都很紧张，万一再有怪物进来就糟了。/*");
                } else {
                    setText("总有一天我要学会盖世武功，除妖伏魔，行侠仗义。/*");
                }
                break;

            case 12:
                rangeStart = 0;
                rangeEnd = 1;

                if (variant == 0) {
                    setText("村里虽然有酒卖，但是味道太差了，跟我家酿的美酒完全不能比。/*");
                } else if (variant == 1) {
                    setText("前些日子出其不意遭到袭击让村民受了伤，不过现在有防备就万无一失了。/*");
                } else {
                    setText("这个游戏是不是很棒？/*");
                }
                break;

            case 13:
                rangeStart = 1;
                rangeEnd = 2;

                if (variant == 0) {
                    setText("山洞里最近来了条大蛇，连野兽都不敢靠近那里。/*");
                } else if (variant == 1) {
                    setText("我记得以前山洞里有个很深的洞穴，因为地震被岩石堵住了。/*");
                } else {
                    setText("前几天在村里看到过一个神神秘秘的客人，不知道跑哪去了。/*");
                }
                break;

            case 14:
                rangeStart = 0;
                rangeEnd = 1;

                // The lines depend on game progress: stage 15 or below gives the request lines,
                // later stages the thanks, with variants 1 and 2 sharing the else.
                if (context.game.stage <= 15) {
                    if (variant == 0) {
                        setText("若非要阻止那群丹蛾在这里到处放火，我一定去帮你们。/*");
                    } else if (variant == 1) {
                        setText("请务必帮我救回孙儿。/*");
                    } else {
                        setText("据传人类有一种克蛇之物，常常行走山间的人都知道那是什么。/*");
                    }
                } else if (variant == 0) {
                    setText("感谢你们帮我救回孙儿。/*");
                } else {
                    setText("我是此山的山神封豨。/*");
                }
                break;

            case -2:
                rangeStart = 0;
                rangeEnd = speakerStarts.length;
                farewell = true;
                setText("有钱的话欢迎再来找我。/*");
                break;

            case -1:
                rangeStart = 0;
                rangeEnd = speakerStarts.length;
                farewell = false;
                setText("我的东西贵的吓死人，没钱的话就别来了。/*");
                break;

            case 15:
                if (variant == 0) {
                    rangeStart = 0;
                    rangeEnd = speakerStarts.length;
                    // This text holds three pages split by '/', and the range spans all slots.
                    setText("除了炼制金丹外，还可以炼制符咒、魂魄…/你小子到底有没有好好在听！/是是！弟子在洗耳恭听！/*");
                } else if (variant == 1) {
                    rangeStart = 0;
                    rangeEnd = 1;
                    setText("真意发真知，灵知也自应。三家合一家，倏尔身心定。/*");
                } else {
                    rangeStart = 0;
                    rangeEnd = 1;
                    setText("人之生也柔弱，其死也坚强。万物草木之生也柔脆，其死也枯槁。故坚强者死之徒，柔弱者生之徒。是以兵强则不胜，木强则兵。强大处下，柔弱处上。/*");
                }
                break;

            case 16:
                rangeStart = 0;
                rangeEnd = 1;
                setText("人法地，地法天，天法道，道法自然。/*");
                break;

            case 17:
                rangeStart = 0;
                rangeEnd = 1;
                setText("反者道之动，弱者道之用。天下万物生于有，有生于无。/*");
                break;

            case 18:
                rangeStart = 1;
                rangeEnd = 2;

                if (variant == 0) {
                    setText("上善若水。水善利万物而不争，处众人之所恶，故几于道。居善地，心善渊，与善仁，言善信，正善治，事善能，动善时。夫唯不争，故无尤。/*");
                } else if (variant == 1) {
                    setText("天长地久。天地所以能长且久者，以其不自生，故能长生。是以圣人后其身而身先，外其身而身存。非以其无私邪，故能成其私。/*");
                } else {
                    setText("道可道，非常道。名可名，非常名。无名天地之始，有名万物之母。故常无欲，以观其妙。常有欲，以观其徼。此两者同出而异名，同谓之玄，玄之又玄，众妙之门。/*");
                }
                break;

            case 21:
                rangeStart = 0;
                rangeEnd = 1;

                if (variant == 0) {
                    setText("当年我与魔族曾经有过一次大战，受了重伤不能治愈，才隐居在此。/*");
                } else if (variant == 1) {
                    setText("我在这洞中隐居转眼就过20年了。/*");
                } else {
                    setText("出去后别让人知道我在这里。/*");
                }
                break;

            case 22:
                rangeStart = 0;
                rangeEnd = 1;
                setText("当年我与魔族曾经有过一次大战，受了重伤不能治愈，才隐居在此。/*");
                break;

            case 19:
                rangeStart = 0;
                rangeEnd = 1;
                setText("谷神不死，是谓玄牝。玄牝之门，是谓天地根。绵绵若存，用之不勤。/*");
                break;

            case 20:
                rangeStart = 0;
                rangeEnd = 1;
                setText("上德不德，是以有德。下德不失德，是以无德。/*");
                break;

        }
    }

    /**
     * Copies the given starts into a new array of the same length.
     */
    private void setSpeakerStarts(int[] starts) {
        speakerStarts = new int[starts.length];
        for (int j = 0; j < starts.length; j++) {
            speakerStarts[j] = starts[j];
        }
    }

    private void setSpeakerImages(int[] indexes) {
        speakerImages = new int[indexes.length];
        for (int j = 0; j < indexes.length; j++) {
            speakerImages[j] = indexes[j];
        }
    }

    /**
     * Handles a key in two modes: in menu mode it moves the cursor, opens the shop or sell screen,
     * or leaves with a goodbye; otherwise the confirm keys turn the page or reveal more text.
     */
    public final void onKey(int key) {
        if (interactive) {
            // Kind 30 opens shop type 1, kind 15 shop type 3 and the rest shop type 2; the three
            // blocks differ only in that number and the goodbye topic.
            if (npcType == 30) {
                switch (key) {
                    default:
                        break;

                    case -7:
                        // Leaving sets up the goodbye text and resets the reveal so it starts from
                        // index 0 with the cursor back on the first option.
                        startTalk(2);
                        cursorY = 179;
                        textX = 0;
                        textY = 0;
                        charCount = 0;
                        startIndex = 0;
                        pageBreak = false;
                        pageEnd = false;
                        pageLength = 0;
                        drawLimit = 0;
                        interactive = false;
                        break;

                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Row 179 is the shop option and any other row the sell option; leaving
                        // menu mode here returns to the text view on the same page.
                        if (cursorY == 179) {
                            context.game.shopType = 1;
                            context.game.openShopScreen = true;
                        } else {
                            context.game.openSellScreen = true;
                        }
                        interactive = false;
                        break;

                    case -2:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM8:
                        // Two rows only, so moving either way toggles between them.
                        if (cursorY == 179) {
                            cursorY = 201;
                        } else {
                            cursorY = 179;
                        }
                        break;
                }
                return;
            }
            if (npcType == 15) {
                switch (key) {
                    default:
                        break;

                    case -7:
                        // Kind 15 uses topic -2 for its goodbye.
                        startTalk(-2);
                        cursorY = 179;
                        textX = 0;
                        textY = 0;
                        charCount = 0;
                        startIndex = 0;
                        pageBreak = false;
                        pageEnd = false;
                        pageLength = 0;
                        drawLimit = 0;
                        interactive = false;
                        break;

                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        if (cursorY == 179) {
                            context.game.shopType = 3;
                            context.game.openShopScreen = true;
                        } else {
                            context.game.openSellScreen = true;
                        }
                        interactive = false;
                        break;

                    case -2:
                    case -1:
                    case Canvas.KEY_NUM2:
                    case Canvas.KEY_NUM8:
                        if (cursorY == 179) {
                            cursorY = 201;
                        } else {
                            cursorY = 179;
                        }
                        break;
                }
                return;
            }
            switch (key) {
                default:
                    break;

                case -7:
                    startTalk(2);
                    cursorY = 179;
                    textX = 0;
                    textY = 0;
                    charCount = 0;
                    startIndex = 0;
                    pageBreak = false;
                    pageEnd = false;
                    pageLength = 0;
                    drawLimit = 0;
                    interactive = false;
                    break;

                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    if (cursorY == 179) {
                        context.game.shopType = 2;
                        context.game.openShopScreen = true;
                    } else {
                        context.game.openSellScreen = true;
                    }
                    interactive = false;
                    break;

                case -2:
                case -1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM8:
                    if (cursorY == 179) {
                        cursorY = 201;
                    } else {
                        cursorY = 179;
                    }
                    break;
            }
            return;
        }
        // Only the confirm keys act in text mode.
        if (key == -5 || key == Canvas.KEY_NUM5) {
            if (pageEnd) {
                // Skip past the characters shown; e.g. startIndex 0 and pageLength 18 start the
                // next page at 18, and setting drawLimit there restarts the reveal from nothing.
                startIndex += pageLength;
                drawLimit = startIndex;
                // On a '/' break the separator itself is stepped over, and shop kinds that are not
                // saying goodbye switch to the menu.
                if (pageBreak) {
                    startIndex++;
                    pageBreak = false;
                    if ((npcType == 30 || npcType == 32 || npcType == 15) && !farewell) {
                        interactive = true;
                    }
                }
                textX = 0;
                textY = 0;
                pageEnd = false;
            } else {
                // Page not yet complete: show 35 more characters at once; paint still stops at the
                // page end.
                drawLimit += 35;
            }
        }
    }

    /**
     * Draws the portrait and name of each slot in [rangeStart, rangeEnd) whose start equals pos,
     * recording it in speaker, so with several matches the last one wins. With no match the
     * recorded speaker is drawn again; e.g. for kind 26 a page starting at 25 keeps slot 1 if an
     * earlier page started at 20.
     */
    private void drawHead(int pos, Graphics g, int x, int y) {
        boolean noMatch = true;
        for (int l = rangeStart; l < rangeEnd; l++) {
            if (pos != speakerStarts[l]) {
                continue;
            }
            noMatch = false;
            speaker = l;
            g.drawImage(headImages[speakerImages[l]], 0, 182, Graphics.TOP | Graphics.LEFT);
            g.drawImage(nameImages[speakerImages[l]], 198, 257, Graphics.TOP | Graphics.LEFT);
        }

        if (noMatch) {
            g.drawImage(headImages[speakerImages[speaker]], 0, 182, Graphics.TOP | Graphics.LEFT);
            g.drawImage(nameImages[speakerImages[speaker]], 198, 257, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws either the shop menu or the current page, laying the page out again from startIndex on
     * every frame.
     */
    public final void paint(Graphics g) {
        if (interactive) {
            drawHead(startIndex, g, 0, 182);
            g.drawImage(context.game.talkImage, 0, 270, Graphics.TOP | Graphics.LEFT);
            g.drawImage(context.game.namePlateImage, 193, 252, Graphics.TOP | Graphics.LEFT);
            g.drawImage(uiImage, 98, 277, Graphics.TOP | Graphics.LEFT);
            context.game.menuScreen.drawSoftKey(g, 4, 298, 3);
            context.game.menuScreen.drawSoftKey(g, 207, 298, 0);

            // Arrow x alternates between 77 and 79 every two frames.
            if (animFrame >= 0 && animFrame < 2) {
                g.drawImage(context.game.menuScreen.images[3], 77, 100 + cursorY, Graphics.TOP | Graphics.LEFT);
            } else if (animFrame >= 2 && animFrame < 4) {
                g.drawImage(context.game.menuScreen.images[3], 79, 100 + cursorY, Graphics.TOP | Graphics.LEFT);
            }
            // Post-increment: after the frame with value 3 the counter goes back to 0.
            if (animFrame++ == 3) {
                animFrame = 0;
            }
            // Draws name slot 0 over the plate, whichever speaker drawHead picked.
            g.drawImage(nameImages[0], 198, 257, Graphics.TOP | Graphics.LEFT);
        } else {
            Font font = GameMidlet.font;
            int x = 4;
            int y = 274;
            StringBuffer s = text;
            // Layout restarts from the page start on every frame, so textX, textY and charCount
            // reflect only this frame.
            textX = 0;
            textY = 0;
            charCount = 0;
            // One more character each frame gives the typewriter effect.
            drawLimit++;
            g.drawImage(context.game.talkImage, 0, 270, Graphics.TOP | Graphics.LEFT);
            g.drawImage(context.game.namePlateImage, 193, 252, Graphics.TOP | Graphics.LEFT);
            drawHead(startIndex, g, 0, 182);
            for (int k = startIndex; k < drawLimit; k++) {
                // Width 220 fills a line: the first overflow moves to the second line at offset
                // 21, the second marks the page full and stops before this character.
                if (textX >= 220) {
                    if (textY != 0) {
                        pageEnd = true;
                        // For kinds 21 and 22 a '/' at the overflow point also counts as a break,
                        // so onKey steps over it.
                        if ((npcType == 21 || npcType == 22) && s.charAt(k) == '/') {
                            pageBreak = true;
                        }
                        break;
                    }
                    textY = 21;
                    textX = 0;
                }
                // '/' separates pages of the text
                if (s.charAt(k) == '/') {
                    // A '/' at the very start of a page, as after a page filled right up to it, is
                    // stepped over and drawing resumes next frame.
                    if (textX == 0 && textY == 0) {
                        startIndex++;
                        break;
                    }
                    // Otherwise the page ends here; pageLength then points at this '/' and onKey
                    // steps over it.
                    pageEnd = true;
                    pageBreak = true;
                    break;
                }
                // '*' ends the dialog
                if (s.charAt(k) == '*') {
                    // Hands control back to the map, clears mirrorMode on the movers used by kinds
                    // 5, 7 and 1, then resets the reveal state for the next talk.
                    context.dialogOpen = false;
                    context.game.menuLock = false;
                    if (kind == 5) {
                        context.npcs.movers[0].mirrorMode = false;
                    } else if (kind == 7 || kind == 1) {
                        context.npcs.movers[0].mirrorMode = false;
                        context.npcs.movers[1].mirrorMode = false;
                    }
                    textX = 0;
                    textY = 0;
                    charCount = 0;
                    startIndex = 0;
                    pageBreak = false;
                    pageEnd = false;
                    pageLength = 0;
                    drawLimit = 0;
                    return;
                }
                g.setColor(0xd2e8f8);
                g.drawChar(s.charAt(k), x + textX, y + textY, Graphics.TOP | Graphics.LEFT);
                charCount++;
                // Advance by the glyph width from GameMidlet.font, so wide and narrow characters
                // fill the 220 line differently.
                textX += font.charWidth(s.charAt(k));
            }

            // Recorded even when the loop stops early, so after a full page it is the number of
            // characters on that page.
            pageLength = charCount;
        }
    }

}
