/*
 * Runs the main game screen: it sets up the world, runs a frame loop of about 30 frames per
 * second, and sends key presses to whichever layer is active. The constructor either restores a
 * saved slot, rebuilding the map, player position and music from the values SaveManager loads, or
 * loads global data and opens scene 0. Key handlers, overlays and other objects only set request
 * flags such as resetRequested, overlayClosed, battleEnded or the shop flags. The run loop reads
 * these flags at the start of a frame and then draws each layer in a fixed order. A battle saves
 * the map and player state into the stage and player fields, frees the map, and rebuilds it from
 * those fields when battleEnded is set.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * 游戏场景管理类，继承GameCanvas实现双缓冲机制
 */
public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Game host object; used here to start music and to return to the title screen through
     * showTitle.
     */
    GameMidlet midlet;           // 游戏主类引用
    private Graphics graphics;   // 图形对象
    /**
     * Null while a battle runs and after a reset, and recreated when a battle ends, so every user
     * outside startBattle checks it for null first.
     */
    NpcController player;        // 主角控制器
    /**
     * Null during battles and after a reset; the run loop and keyPressed check it before use.
     */
    MapView level;               // 地图视图
    /**
     * While non-null it is rendered every frame and key presses go only to textBox; closing it is
     * signalled through overlayClosed, which releases both objects and advances the story.
     */
    private Scene overlay;
    TextBox textBox;
    /**
     * Created by the run loop on the first frame after endTransition is set, and its wipe fields
     * are then advanced by one step per frame.
     */
    private Transition transition;        // 结束动画
    /**
     * Created on demand while dialogueOpen is true and dropped when closeDialogue is handled.
     */
    private ShopPanel dialogue;
    /**
     * Story progress counter. When an overlay closes at 0, 5, 12 or 23 it moves one step on and
     * starts a scripted battle, and each of those battles ends at 1, 6, 13 or 24, which moves it
     * one step further. For example, 5 becomes 6 with a battle, and that battle's end makes it 7.
     * It grants items at 4, 16 and 20 and opens the save screen at 32.
     */
    int stage = 0;               // 游戏流程阶段
    MenuScreen menuScreen;
    /**
     * Request flag that another object sets and the run loop clears after releasing the overlay
     * and text box.
     */
    boolean overlayClosed = false;
    /**
     * Source for random encounter rolls; set to null during a reset.
     */
    Random random;               // 随机数生成器
    Image talkImage;             // 对话框图片
    Image namePlateImage;
    Image mapNameImage;          // 地图名称图片
    private ItemShop shopScreen;        // 道具购买
    private ItemShop2 sellScreen;
    /**
     * While non-null it gets every key press before the map or menu, and it is rendered every
     * frame until battleEnded triggers its release.
     */
    private BattleScreen battle;
    boolean ready;
    int soul = 25;
    boolean paused;
    boolean loaded;
    boolean busy;
    boolean dirty;
    int frame = 0;
    boolean exiting;
    boolean finished;
    int pendingCode;
    boolean visible;

    /**
     * Stops background music when the canvas is hidden, but only while the game loop is running; a
     * MediaException from stopping is printed and ignored.
     */
    protected final void hideNotify() {
        if (!running) {
            return;
        }

        if (MainCanvas.musicOn) {
            try {
                GameMidlet.musicPlayer.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counterpart of hideNotify: when music is enabled it hands playback back to
     * GameMidlet.applyVolume. Unlike hideNotify, it does not check running.
     */
    protected final void showNotify() {
        if (MainCanvas.musicOn) {
            GameMidlet.applyVolume();
        }
    }

    static int counter;
    int volume = 3;
    boolean[] containerOpened = new boolean[34];
    /**
     * While true, the map container's message is drawn each frame, and key input only dismisses
     * it, with -5 or KEY_NUM5, once the container reports finished.
     */
    boolean messageShowing;
    /**
     * Loop condition for run; it is cleared by a reset without endTransition and by exitRequested.
     */
    boolean running;             // 游戏是否运行中
    /**
     * Makes the next frame free the map, player, menu panels, battle and images, then either
     * return to the title or keep looping for the ending animation.
     */
    boolean resetRequested;      // 是否请求重置
    /**
     * This value and restoreSlot are passed unchanged to midlet.showTitle when the game leaves to
     * the title.
     */
    boolean restoreOnExit;       // 退出后是否读档
    int restoreSlot;             // 读取的存档位
    /**
     * When set together with resetRequested, the reset frees the world but keeps the loop alive so
     * the wipe animation can play; the animation then ends the loop through exitRequested.
     */
    boolean endTransition;       // 是否结束转场
    boolean exitRequested;       // 是否请求退出
    boolean loadingScreen;       // 是否显示加载屏幕
    /**
     * Read from the save on restore and copied into the rebuilt MapView.
     */
    boolean secondRoom;
    /**
     * This field and the seven after it are the saved map and player state. startBattle writes
     * them, or SaveManager on restore, and they are read back when the map is rebuilt.
     */
    int stageId;                  // 存储当前的关卡ID
    int stageSub;                 // 存储当前的关卡子状态
    int levelX;                   // 存储当前的地图X偏移
    int levelY;                   // 存储当前的地图Y偏移
    byte levelDir;                // 存储当前的地图方向
    int playerX;                  // 存储玩家X坐标
    int playerY;                  // 存储玩家Y坐标
    int playerFrame;             // 存储玩家动画帧索引
    /**
     * Another object sets this; the next frame then restores hit points, frees the battle and
     * rebuilds the map from the saved fields.
     */
    boolean battleEnded;         // 战斗结束，等待重建地图

    /**
     * The four shop flags below are requests handled by the run loop. An open creates the shop
     * screen early in the frame so it is drawn the same frame, and a close hands control back to
     * the map dialog.
     */
    boolean closeShopScreen;
    boolean openShopScreen;
    int shopType = 0;
    boolean openSellScreen;
    boolean closeSellScreen;

    /**
     * When true, keys still reach level.onKey, but the menu and the player's own key handling are
     * skipped.
     */
    boolean menuLock;            // 菜单锁定
    boolean menuScreenOpen;      // 是否打开菜单
    /**
     * While true, keyPressed and keyReleased drop every key except on the save screen.
     */
    boolean blocked;             // 是否被阻挡

    boolean closeDialogue;       // 是否关闭对话框
    /**
     * The save screen's fields work as a small state machine. The first key press sets saveMode
     * and asks hasSaveRecord whether to show the overwrite prompt. The run loop then saves once on
     * the frame where neither overwriteAsk nor saveDone is set.
     */
    private boolean saveChecked;
    private boolean saveScreenOpen;       // 通关存档界面是否打开
    private boolean saveMode;             // false=通关提示, true=存档流程
    private boolean saveDone;             // 存档是否已完成
    private boolean overwriteAsk;         // 是否正在询问覆盖
    /**
     * Counts frames of the loading screen: ticks 1 and 3 flash white, and at tick 8 the battle
     * starts and the counter resets.
     */
    private byte loadTicks;         // 加载计时器
    /**
     * Counts frames spent moving on encounter maps; each time it rolls over, one encounter roll is
     * made.
     */
    private int randomCounter;              // 随机数计数器
    /**
     * While true, a ShopPanel is created if needed and drawn each frame, and all keys go to it.
     */
    private boolean dialogueOpen;          // 是否打开对话框

    public GameScreen(GameMidlet midlet, boolean restore, int slot) {
        // Passing false keeps key events delivered to keyPressed and keyReleased instead of
        // suppressing them for polling.
        super(false);
        this.midlet = midlet;
        setFullScreenMode(true);
        graphics = getGraphics();
        graphics.setFont(GameMidlet.font);
        player = new NpcController(this);
        menuScreen = new MenuScreen(this);
        random = new Random();

        // A missing image only prints the stack trace and leaves that field null, and construction
        // goes on.
        try {
            talkImage = Image.createImage("/head/talk.png");
            namePlateImage = Image.createImage("/head/al.png");
            mapNameImage = Image.createImage("/map/mapname.png");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }

        SaveManager savemanager = new SaveManager(this);
        // Restore path: loadAll must leave the stage, offset, direction and player fields holding
        // the saved values, because those fields are read straight after it.
        if (restore) {
            savemanager.slot = slot;
            savemanager.loadAll();
            level = new MapView(stageId, stageSub, this);
            level.secondRoom = secondRoom;
            level.mapId = stageId;
            level.mapState = stageSub;

            player.avatar.setPosition(playerX, playerY);
            player.avatar.setFrame(playerFrame);
            level.moveDir = levelDir;
            level.offsetX = levelX;
            level.offsetY = levelY;

            // The map is entered with -99 in place of a sub state. mapState is then assigned
            // again, so the saved value wins over whatever enterMap leaves there.
            level.enterMap(stageId, -99);
            level.mapState = stageSub;

            // Chooses the music track from the map id. For example, map 27 plays "dg1", map 30
            // plays "cz", and any map not listed, such as 2, falls back to "sd".
            switch (stageId) {
                case 3:
                case 9:
                    midlet.playMusic("sl", true);
                    break;

                case 1:
                case 26:
                case 27:
                case 28:
                    midlet.playMusic("dg1", true);
                    break;

                case 5:
                case 7:
                case 29:
                case 30:
                case 31:
                case 32:
                    midlet.playMusic("cz", true);
                    break;

                default:
                    midlet.playMusic("sd", true);
                    break;
            }
            return;
        } else {
            // New game: only global data is loaded and scene 0 is shown, so closing it at stage 0
            // leads into the first scripted battle.
            savemanager.loadGlobal();
            midlet.playMusic("sl", true);
            showOverlay(0);
            return;
        }
    }

    /**
     * Frame loop. It first handles pending requests, such as reset, exit, overlay close, shop open
     * or close and battle end, then draws the map, overlay, text box, menu, shops, wipe, battle,
     * dialogue, loading screen, message and save screen in that order, so later layers cover
     * earlier ones. It then flushes and sleeps.
     */
    public final void run() {
        while (running) {
            // Frees references in dependency order and calls System.gc before any new screen is
            // built.
            if (resetRequested) {
                // With endTransition set, running stays true and the thread does not return, so
                // later frames reach the wipe drawing with the map already gone.
                if (!endTransition) {
                    running = false;
                }
                if (player != null) {
                    player.release();
                    player = null;
                }
                if (level != null) {
                    level.unload();
                    level = null;
                }
                if (menuScreen != null) {
                    menuScreen.statusPanel = null;
                    menuScreen.skillPanel = null;
                    menuScreen.itemPanel = null;
                    // The inventory is cleared through alchemyPanel before the panel itself is set
                    // to null, because afterwards there would be no path left to it.
                    menuScreen.alchemyPanel.inventory.clear();
                    menuScreen.alchemyPanel.inventory = null;
                    if (menuScreen.alchemyPanel.furnace != null) {
                        menuScreen.alchemyPanel.furnace.clear();
                        menuScreen.alchemyPanel.furnace = null;
                    }
                    menuScreen.alchemyPanel = null;
                    menuScreen.questPanel = null;
                    menuScreen.systemPanel = null;
                    for (int j = 0; j < menuScreen.images.length; j++) {
                        menuScreen.images[j] = null;
                    }

                }
                if (battle != null) {
                    battle.release();
                    battle = null;
                }
                if (random != null) {
                    random = null;
                }
                if (talkImage != null) {
                    talkImage = null;
                }
                if (namePlateImage != null) {
                    namePlateImage = null;
                }
                System.gc();
                if (!endTransition) {
                    midlet.showTitle(false, restoreOnExit, restoreSlot);
                }
                resetRequested = false;
                if (!endTransition) {
                    return;
                }
            }
            // Set once the wipe animation has covered its last strip; the transition's images are
            // dropped before returning to the title.
            if (exitRequested) {
                exitRequested = false;
                running = false;
                if (transition != null) {
                    transition.backImage = null;
                    transition.wipeImage = null;
                    transition = null;
                }
                System.gc();
                midlet.showTitle(false, restoreOnExit, restoreSlot);
                return;
            }
            // Both the overlay and the text box are released together. The stage check below then
            // decides whether this scene leads to a battle, gives items or opens the save screen.
            if (overlayClosed) {
                overlay.release(true);
                overlay = null;
                textBox.release();
                textBox = null;
                overlayClosed = false;
                if (stage == 0) {
                    stage = 1;
                    startBattle();
                } else if (stage == 5) {
                    stage++;
                    startBattle();
                } else if (stage == 12) {
                    stage++;
                    startBattle();
                } else if (stage == 23) {
                    stage++;
                    startBattle();
                } else if (stage == 30) {
                    stage++;
                    startBattle();
                } else if (stage == 4) {
                    menuScreen.alchemyPanel.inventory.addItem("精钢剑");
                    menuScreen.alchemyPanel.inventory.addItem("青竹弓");
                } else if (stage == 16) {
                    for (int k = 0; k < 3; k++) {
                        menuScreen.alchemyPanel.inventory.addItem("千年雪莲");
                        menuScreen.alchemyPanel.inventory.addItem("巨蛇胆");
                    }

                } else if (stage == 20) {
                    menuScreen.alchemyPanel.inventory.addItem("雷虎丹");
                } else if (stage == 32) {
                    saveScreenOpen = true;
                }
            }
            if (level != null) {
                // The map is updated before it is painted, so the frame shows the state after this
                // tick's movement.
                level.update(graphics);
            }
            if (level != null) {
                level.paint(graphics);
                if (!loadingScreen && level != null) {
                    // Random encounters happen only on the listed maps, only while the player
                    // state is non-zero and only when no loading screen is already pending.
                    if (level != null && (level.mapId == 9 || level.mapId == 3 || level.mapId == 13 || level.mapId == 17 || level.mapId == 24 || level.mapId == 22 || level.mapId == 25 || level.mapId == 20 || level.mapId == 15) && player.state != 0) {
                        // The counter is post-incremented, so the roll fires when the old value is
                        // 34, which means once every 35 qualifying frames, about 1.2 s at the 33
                        // ms frame sleep.
                        if (randomCounter++ > 33) {
                            randomCounter = 0;
                            // Taking abs of the remainder gives 0 to 4, so a roll of 0 makes about
                            // one check in five start an encounter.
                            int roll = Math.abs(random.nextInt() % 5);
                            if (roll == 0) {
                                boolean encounter = true;
                                // Each map has pixel areas of the avatar's position where no
                                // encounter happens. For example, on map 3 a player at y 20 or x
                                // 120 is left alone, and on map 17 the safe area is y below 21 or
                                // x outside 23 to 135.
                                switch (level.mapId) {
                                    case 3:
                                        if (player.avatar.getPosY() < 30) {
                                            encounter = false;
                                        }
                                        if (player.avatar.getPosX() > 100) {
                                            encounter = false;
                                        }
                                        break;

                                    case 9:
                                        if (player.avatar.getPosX() < 30) {
                                            encounter = false;
                                        }
                                        break;

                                    case 13:
                                        if (player.avatar.getPosY() < 30) {
                                            encounter = false;
                                        }
                                        if (player.avatar.getPosY() > 120) {
                                            encounter = false;
                                        }
                                        break;

                                    case 17:
                                        if (player.avatar.getPosY() < 21) {
                                            encounter = false;
                                        }
                                        if (player.avatar.getPosX() < 23) {
                                            encounter = false;
                                        }
                                        if (player.avatar.getPosX() > 135) {
                                            encounter = false;
                                        }
                                        break;

                                    case 20:
                                        if (player.avatar.getPosX() > 135) {
                                            encounter = false;
                                        }
                                        if (player.avatar.getPosY() < 28) {
                                            encounter = false;
                                        }
                                        break;

                                    case 22:
                                        if (player.avatar.getPosX() < 18) {
                                            encounter = false;
                                        }
                                        if (player.avatar.getPosX() > 132) {
                                            encounter = false;
                                        }
                                        break;

                                    case 24:
                                        if (player.avatar.getPosX() < 18) {
                                            encounter = false;
                                        }
                                        if (player.avatar.getPosY() < 40) {
                                            encounter = false;
                                        }
                                        break;

                                    case 25:
                                        if (player.avatar.getPosX() < 21) {
                                            encounter = false;
                                        }
                                        break;
                                }
                                // The battle does not start here: loadingScreen makes later frames
                                // run the loading animation, which calls startBattle after eight
                                // frames. In the meantime, keys and further rolls are blocked.
                                if (encounter) {
                                    player.hit = true;
                                    loadingScreen = true;
                                }
                            }
                        }
                    }
                }
            }
            if (overlay != null) {
                overlay.render(graphics);
            }
            if (textBox != null) {
                textBox.paint(graphics);
            }
            if (menuScreen != null && menuScreenOpen) {
                menuScreen.paint(graphics);
            }
            if (openShopScreen) {
                shopScreen = new ItemShop(this, shopType);
                openShopScreen = false;
            }
            // The buy screen has three modes: the item grid while not buying; the status panel
            // once buying has been confirmed; and otherwise a full-screen notice with two soft
            // keys.
            if (shopScreen != null) {
                ItemShop itemshop = shopScreen;
                graphics.drawImage(itemshop.owner.menuScreen.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                if (!itemshop.buying) {
                    graphics.drawImage(itemshop.icon, 78, 244, Graphics.TOP | Graphics.LEFT);
                    // The shop type picks the header icon and label indexes: type 1 uses 20 and
                    // 22, type 2 uses 21 and 21, type 3 uses 22 and 28. Any other type draws no
                    // header.
                    switch (itemshop.type) {
                        case 1:
                            itemshop.owner.menuScreen.drawIcon(graphics, 59, 54, 20);
                            itemshop.owner.menuScreen.drawWordLabel(graphics, 77, 55, 22);
                            break;

                        case 2:
                            itemshop.owner.menuScreen.drawIcon(graphics, 59, 54, 21);
                            itemshop.owner.menuScreen.drawWordLabel(graphics, 77, 55, 21);
                            break;

                        case 3:
                            itemshop.owner.menuScreen.drawIcon(graphics, 59, 54, 22);
                            itemshop.owner.menuScreen.drawWordLabel(graphics, 77, 55, 28);
                            break;
                    }
                    // Draws a 9 by 4 grid of 17 pixel cells from (43,92); the last cell sits at
                    // (179,143).
                    for (int row = 0; row < 4; row++) {
                        for (int col = 0; col < 9; col++) {
                            graphics.drawImage(itemshop.owner.menuScreen.images[4], 43 + col * 17, 92 + row * 17, Graphics.TOP | Graphics.LEFT);
                        }

                    }
                    AlchemyCanvas.drawDivider(graphics);
                    // Clipping shows only a window of images[10]: drawn at (39,44) with this clip,
                    // it shows the image rows from 119 to 188 across its first 162 columns. The
                    // clip is then reset to the full 240 by 320 screen.
                    graphics.setClip(39, 163, 162, 70);
                    graphics.drawImage(itemshop.owner.menuScreen.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 240, 320);
                    itemshop.owner.menuScreen.drawSoftKey(graphics, 171, 244, 0);
                    itemshop.owner.menuScreen.drawSoftKey(graphics, 40, 244, 5);
                    // The negative offset places a different part of images[10] in the small 30 by
                    // 11 clip: image pixels from (284,166) to (313,176).
                    graphics.setClip(137, 76, 30, 11);
                    graphics.drawImage(itemshop.owner.menuScreen.images[10], -147, -90, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 240, 320);
                    itemshop.owner.menuScreen.drawIcon(graphics, 120, 74, 12);
                    itemshop.items.drawList(graphics, itemshop.owner.menuScreen.images[7], itemshop.owner.menuScreen.images[8], itemshop.owner.menuScreen.images[9]);
                    itemshop.owner.menuScreen.drawNumber(itemshop.owner.menuScreen.images[6], graphics, itemshop.owner.menuScreen.statusPanel.money, 171, 78, true);
                    // Three nested filled rectangles, 61x19, 59x17 and 57x15, form a bordered box
                    // for the result label.
                    if (itemshop.showingResult) {
                        graphics.setColor(0x0e2a55);
                        graphics.fillRect(43, 72, 61, 19);
                        graphics.setColor(0xbacdea);
                        graphics.fillRect(44, 73, 59, 17);
                        graphics.setColor(0x243755);
                        graphics.fillRect(45, 74, 57, 15);
                        itemshop.owner.menuScreen.drawResultLabel(graphics, 46, 75, itemshop.result);
                        // The counter is incremented before the test, so the result stays on
                        // screen for four frames. Result 3 then switches the shop into buying
                        // mode.
                        if (++itemshop.resultFrames > 3) {
                            itemshop.resultFrames = 0;
                            itemshop.showingResult = false;
                            if (itemshop.result == 3) {
                                itemshop.buying = true;
                            }
                        }
                    }
                } else if (itemshop.confirmed) {
                    // The status panel is created on the first confirmed frame and drawn from the
                    // next frame on; a state of -9 hides the soft key.
                    if (itemshop.playerState == null) {
                        itemshop.playerState = new SmsDialog();
                    } else {
                        itemshop.playerState.drawStatus(graphics);
                        if (itemshop.playerState.state != -9) {
                            itemshop.owner.menuScreen.drawSoftKey(graphics, 171, 244, 0);
                        }
                    }
                } else {
                    graphics.setColor(0x1133);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(0x7896C3);
                    graphics.drawRect(0, 0, 239, 319);
                    graphics.setColor(0x062252);
                    graphics.drawRect(1, 1, 237, 317);
                    graphics.setColor(0x000000);
                    graphics.drawRect(2, 2, 235, 315);
                    AlchemyCanvas.drawNotice(graphics, "银两不够用？小意思！立刻获得2000银两。兑换3次免费赠送1次哦！");
                    itemshop.owner.menuScreen.drawSoftKey(graphics, 8, 294, 3);
                    itemshop.owner.menuScreen.drawSoftKey(graphics, 203, 294, 0);
                }
            }
            // Ending the buy screen resumes the map dialog, with talk -2 on map 15 and 2
            // elsewhere, and sets menuLock so menu keys stay off while it runs.
            if (closeShopScreen) {
                shopScreen.items.clear();
                shopScreen.items = null;
                shopScreen = null;
                level.dialogOpen = true;
                menuLock = true;
                if (level.mapId == 15) {
                    level.dialogPanel.startTalk(-2);
                } else {
                    level.dialogPanel.startTalk(2);
                }
                closeShopScreen = false;
            }
            if (openSellScreen) {
                sellScreen = new ItemShop2(this);
                openSellScreen = false;
            }
            // Ending the sell screen also resumes map talk 2 and reopens the dialog with its
            // cursor at y 179.
            if (closeSellScreen) {
                sellScreen.game = null;
                sellScreen = null;
                level.dialogPanel.startTalk(2);
                level.dialogOpen = true;
                menuLock = true;
                level.dialogPanel.cursorY = 179;
                closeSellScreen = false;
            }
            // Same frame layout as the buy screen, but the list drawn is the player's own
            // inventory and the header is fixed to icon 20 and label 22.
            if (sellScreen != null) {
                ItemShop2 shop = sellScreen;
                graphics.drawImage(shop.game.menuScreen.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                shop.game.menuScreen.drawIcon(graphics, 59, 54, 20);
                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 9; col++) {
                        graphics.drawImage(shop.game.menuScreen.images[4], 43 + col * 17, 92 + row * 17, Graphics.TOP | Graphics.LEFT);
                    }

                }
                AlchemyCanvas.drawDivider(graphics);
                graphics.setClip(39, 163, 162, 70);
                graphics.drawImage(shop.game.menuScreen.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 240, 320);
                shop.game.menuScreen.drawSoftKey(graphics, 171, 244, 0);
                shop.game.menuScreen.drawSoftKey(graphics, 40, 244, 6);
                shop.game.menuScreen.drawWordLabel(graphics, 77, 55, 22);
                graphics.setClip(137, 76, 30, 11);
                graphics.drawImage(shop.game.menuScreen.images[10], -147, -90, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, 240, 320);
                shop.game.menuScreen.drawIcon(graphics, 120, 74, 12);
                shop.game.menuScreen.drawNumber(shop.game.menuScreen.images[6], graphics, shop.game.menuScreen.statusPanel.money, 171, 78, true);
                shop.game.menuScreen.alchemyPanel.inventory.drawList(graphics, shop.game.menuScreen.images[7], shop.game.menuScreen.images[8], shop.game.menuScreen.images[9]);
                if (shop.showingResult) {
                    graphics.setColor(0x0e2a55);
                    graphics.fillRect(43, 72, 61, 19);
                    graphics.setColor(0xbacdea);
                    graphics.fillRect(44, 73, 59, 17);
                    graphics.setColor(0x243755);
                    graphics.fillRect(45, 74, 57, 15);
                    shop.game.menuScreen.drawResultLabel(graphics, 46, 75, shop.result);
                    // As on the buy screen, the result box stays up for four frames, but no result
                    // changes the mode here.
                    if (++shop.resultFrames > 3) {
                        shop.resultFrames = 0;
                        shop.showingResult = false;
                    }
                }
            }
            // The ending wipe reveals wipeImage in five 19 pixel wide column strips, from right to
            // left at x 217, 198, 179, 160 and 141. Each strip grows down from y 152 by one pixel
            // per frame, and the strips already completed are redrawn each frame. The phases last
            // 141, 120, 141, 102 and 151 frames, 655 frames in all, so the wipe takes at least
            // about 21.6 s.
            if (endTransition) {
                if (transition != null) {
                    graphics.drawImage(transition.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    switch (transition.wipePhase) {
                        case 0:
                            graphics.setClip(217, 152, 19, transition.wipeLength);
                            if (++transition.wipeLength > 140) {
                                transition.wipeLength = 0;
                                transition.wipePhase = 1;
                            }
                            break;

                        case 1:
                            graphics.setClip(217, 152, 19, 140);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(198, 152, 19, transition.wipeLength);
                            if (++transition.wipeLength > 119) {
                                transition.wipeLength = 0;
                                transition.wipePhase = 2;
                            }
                            break;

                        case 2:
                            graphics.setClip(217, 152, 19, 140);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(198, 152, 19, 119);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(179, 152, 19, transition.wipeLength);
                            if (++transition.wipeLength > 140) {
                                transition.wipeLength = 0;
                                transition.wipePhase = 3;
                            }
                            break;

                        case 3:
                            graphics.setClip(217, 152, 19, 140);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(198, 152, 19, 119);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(179, 152, 19, 140);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(160, 152, 19, transition.wipeLength);
                            if (++transition.wipeLength > 101) {
                                transition.wipeLength = 0;
                                transition.wipePhase = 4;
                            }
                            break;

                        case 4:
                            graphics.setClip(217, 152, 19, 140);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(198, 152, 19, 119);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(179, 152, 19, 140);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(160, 152, 19, 101);
                            graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics.setClip(141, 152, 19, transition.wipeLength);
                            if (++transition.wipeLength > 150) {
                                transition.wipePhase = 5;
                            }
                            break;
                    }
                    // Draws the image through whichever clip the phase left set, which is the
                    // strip growing this frame.
                    graphics.drawImage(transition.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, 240, 320);
                    // The wipe length passes 150 only at the end of phase 4, so this sets the exit
                    // flag, and the next frame's exit check ends the loop before anything in phase
                    // 5 is drawn.
                    if (transition.wipeLength > 150) {
                        transition.game.exitRequested = true;
                    }
                } else {
                    // Created on the first frame of the ending, so drawing starts on the following
                    // frame.
                    transition = new Transition(this);
                }
            }
            if (battle != null) {
                battle.render(graphics);
                if (battleEnded) {
                    // Party members at zero or fewer hit points are set to 1, so the map does not
                    // resume with a defeated party.
                    if (menuScreen.statusPanel.hp1 <= 0) {
                        menuScreen.statusPanel.hp1 = 1;
                    }
                    if (menuScreen.statusPanel.hp2 <= 0) {
                        menuScreen.statusPanel.hp2 = 1;
                    }
                    battle.release();
                    battle = null;
                    System.gc();
                    if (stageId == 3 || stageId == 9) {
                        midlet.playMusic("sl", true);
                    } else if (stageId == 1) {
                        midlet.playMusic("dg2", true);
                    } else {
                        midlet.playMusic("sd", true);
                    }
                    menuScreen.loadExtraImages();
                    player = new NpcController(this);
                    // The map is rebuilt from the fields saved by startBattle, with a fresh
                    // NpcController, because both the map and the player were freed when the
                    // battle began.
                    level = new MapView(stageId, stageSub, this);
                    level.mapId = stageId;
                    level.mapState = stageSub;
                    level.moveDir = levelDir;
                    level.enterMap(stageId, stageSub);
                    if (stageId == 9 && level.npcs != null) {
                        // On map 9 the first NPC is placed relative to the saved offset. For
                        // example, with levelX -40 and levelY -10 it goes to (252, 77).
                        level.npcs.sprites[0].setPosition(260 + (levelX + 32), 37 + (levelY + 50));
                    }
                    // These stages are the scripted battles started when an overlay closes. They
                    // only advance the stage and keep the position enterMap gives, while random
                    // battles restore the saved scroll offset, player position and frame.
                    if (stage == 1 || stage == 6 || stage == 13 || stage == 24) {
                        stage++;
                    } else {
                        level.offsetX = levelX;
                        level.offsetY = levelY;
                        player.avatar.setPosition(playerX, playerY);
                        player.avatar.setFrame(playerFrame);
                    }
                    GameMidlet.applyVolume();
                    battleEnded = false;
                }
            }
            if (dialogueOpen) {
                if (dialogue == null) {
                    dialogue = new ShopPanel(this);
                }
                dialogue.paint(graphics);
            }
            // Set by another object; the panel's images are dropped and the dialogue stays closed
            // until key -7 opens it again.
            if (closeDialogue) {
                dialogue.subPanel = null;
                dialogue.badgeImage = null;
                dialogue = null;
                dialogueOpen = false;
                closeDialogue = false;
            }
            // Draws one frame of the loading animation: a full white flash on ticks 1 and 3, a
            // "loading" text band on the other ticks, and on tick 8 the battle built from the
            // current map.
            if (loadingScreen) {
                loadTicks++;
                if (loadTicks == 1 || loadTicks == 3) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 240, 320);
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(0, 152, 240, GameMidlet.font.getHeight() + 4);
                    graphics.setColor(0xffffff);
                    graphics.drawString("加载中,请稍等...", 120, 154, Graphics.TOP | Graphics.HCENTER);
                }
                if (loadTicks > 7) {
                    loadTicks = 0;
                    startBattle();
                    loadingScreen = false;
                }
            }
            if (messageShowing && level != null) {
                level.container.drawMessage(graphics);
            }

            // The save screen is a full-screen panel with a three-pixel border of three colours,
            // drawn last so it covers everything else.
            if (saveScreenOpen) {
                graphics.setColor(0x1133);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0x7896C3);
                graphics.drawRect(0, 0, 239, 319);
                graphics.setColor(0x062252);
                graphics.drawRect(1, 1, 237, 317);
                graphics.setColor(0x000000);
                graphics.drawRect(2, 2, 235, 315);

                // 确定/取消按钮
                menuScreen.drawSoftKey(graphics, 8, 294, 3);
                menuScreen.drawSoftKey(graphics, 203, 294, 0);

                // In save mode it shows the overwrite question, the completion text, or, on one
                // frame, the saving notice. On that frame the clear record is written
                // synchronously.
                if (saveMode) {
                    if (!saveChecked) {
                        saveChecked = true;
                    }
                    if (overwriteAsk) {
                        // 询问覆盖
                        drawText(graphics,"系统检测到您已经有通关记录，是否覆盖原记录？");

                    } else if (saveDone) {
                        drawText(graphics,"记录保存成功，在进入下一章游戏前，请您不要删除此游戏，否则将无法读取存档。" +
                                "《天魂殇》第二章将在2008年冬季发行，敬请期待。(示例软件2008版权所有)");

                    } else {
                        // 存档中，清除区域并绘制"存档中"
                        graphics.setColor(0);
                        graphics.fillRect(0, 102, 240, GameMidlet.font.getHeight() + 4);
                        graphics.setColor(0xffffff);
                        graphics.drawString("存档中，请稍等...", 120, 104, Graphics.TOP | Graphics.HCENTER);
                        // 执行存档
                        SaveManager saveMgr = new SaveManager(this);
                        // The write runs on the loop thread before flushGraphics, so this frame
                        // stalls for the duration of the save, and the next frame shows the
                        // completion text.
                        saveMgr.saveClearRecord();
                        saveDone = true;
                    }
                } else {
                    drawText(graphics,"恭喜您已经顺利通关《天魂殇》第一章，现在将为您保存通关记录，请按确认键。");

                }
            }
            // One flush per frame, then at least a 33 ms sleep, which limits the loop to about 30
            // frames per second; an interrupt only prints its stack trace.
            flushGraphics();
            try {
                Thread.sleep(33L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
    }

    /**
     * Draws wrapped text from (7,33) with a one pixel dark shadow under white glyphs. A line
     * breaks before any glyph drawn when x is past 220, and after a '+', which is skipped. Line
     * height is the font height plus 1. For example, with 12 pixel glyphs the 19th character would
     * start at 223, so it moves to the next line and each line holds 18 characters.
     */
    private static void drawText(Graphics graphics ,String text){
        StringBuffer buffer = new StringBuffer(text);
        int xPos = 7;
        int yPos = 33;

        for (int pos = 0; pos < buffer.length(); pos++) {
            if (buffer.charAt(pos) == '+') {
                yPos += GameMidlet.font.getHeight() + 1;
                xPos = 7;
                pos++;
            }

            int charWidth = GameMidlet.font.charWidth(buffer.charAt(pos));
            if (xPos > 220) {
                yPos += GameMidlet.font.getHeight() + 1;
                xPos = 7;
            }

            graphics.setColor(0x0e2a55);
            graphics.drawChar(buffer.charAt(pos), xPos + 1, yPos + 1, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0xffffff);
            graphics.drawChar(buffer.charAt(pos), xPos, yPos, Graphics.LEFT | Graphics.TOP);

            xPos += charWidth;
        }
    }

    /**
     * Saves the map position and the player's position and frame so the world can be rebuilt
     * later, then frees the map, player and menu images before building the battle for the current
     * map id. It needs both level and player to be non-null.
     */
    private void startBattle() {
        stageId = level.mapId;
        stageSub = level.mapState;
        levelX = level.offsetX;
        levelY = level.offsetY;
        levelDir = level.moveDir;
        playerX = player.avatar.getPosX();
        playerY = player.avatar.getPosY();
        playerFrame = player.avatar.getFrameIndex();
        level.unload();
        level = null;
        player.release();
        player = null;
        menuScreen.releaseImages();
        System.gc();
        battle = new BattleScreen(this, stageId);
    }

    /**
     * Replaces the overlay reference; while it is non-null the run loop renders it and keyPressed
     * sends keys only to textBox.
     */
    public final void showOverlay(int sceneId) {
        overlay = new Scene(sceneId, this);
    }

    /**
     * With replace true the current text box is released first and must exist; either way a new
     * box for the chapter becomes current.
     */
    public final void showTextBox(int chapter, boolean replace, boolean flag1) {
        if (replace) {
            textBox.release();
            textBox = null;
        }
        textBox = new TextBox(this, chapter);
    }

    /**
     * Opens or creates the record store named in the code and reports false only when it holds
     * zero records. If opening or counting throws, exists stays true, so the save screen then asks
     * about overwriting.
     */
    private static boolean hasSaveRecord() {
        boolean exists = true;
        try {
            RecordStore rs = RecordStore.openRecordStore("ths1", true, RecordStore.AUTHMODE_ANY, true);
            if (rs.getNumRecords() == 0) exists = false;
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Sends each key to one active layer in priority order: save screen, then ignored states such
     * as ending, reset, blocked or loading, then dialogue, battle, message, overlay, buy shop,
     * sell shop, and finally the map, menu or player.
     */
    public final void keyPressed(int keyCode) {
        if (saveScreenOpen) {
            // Key -6 moves the save flow on. The first press checks for an existing record and
            // enters save mode; with a record, a second press confirms overwriting and the loop
            // saves. After saving, a press hides the screen and starts the ending wipe through a
            // reset with endTransition set.
            if (keyCode == -6) {
                if (saveDone) {
                    saveScreenOpen = false;   // 收起通关画面，否则它会盖住结束动画
                    endTransition = true;     // 先播放结束动画，再回到标题画面
                    resetRequested = true;
                } else if (!saveMode) {
                    overwriteAsk = hasSaveRecord();
                    saveMode = true;
                } else if (saveMode && overwriteAsk) {
                    overwriteAsk = false;
                }
                saveMode = true;
            } else if (keyCode == -7) {
                resetRequested = true;
            }
            return;
        }
        if (endTransition) {
            return;
        }
        if (resetRequested) {
            return;
        }
        if (blocked) {
            return;
        }
        if (loadingScreen) {
            return;
        }
        if (dialogueOpen) {
            if (dialogue != null) {
                dialogue.handleKey(keyCode);
            }
            return;
        }
        if (battle != null) {
            battle.handleKey(keyCode);
            return;
        }
        if (messageShowing) {
            if ((keyCode == -5 || keyCode == Canvas.KEY_NUM5) && level.container.finished) {
                messageShowing = false;
            }
            return;
        }
        if (overlay != null) {
            if (textBox != null) {
                textBox.handleKey(keyCode);
            }
            return;
        }
        if (shopScreen != null) {
            shopScreen.handleKey(keyCode);
            return;
        }
        if (sellScreen != null) {
            sellScreen.handleKey(keyCode);
            return;
        }
        // Key -7 opens the dialogue only when the map, player and menu are idle: no hint box, no
        // menu lock and player state 0. The same key is still passed to level.onKey below.
        if (keyCode == -7 && level != null && player != null && !dialogueOpen && !menuScreenOpen && level.hintBox == null && !menuLock && player.state == 0) {
            dialogueOpen = true;
        }
        if (level != null) {
            level.onKey(keyCode);
            // A hint box opened or still open after the map handled the key takes this key, so
            // neither the menu nor the player sees it.
            if (level.hintBox != null) {
                return;
            }
        }
        if (menuLock) {
            return;
        }
        // Key -6 opens the menu only while the player state is 0; that key then goes no further.
        if (keyCode == -6 && player != null && !menuScreenOpen && !dialogueOpen && player.state == 0) {
            menuScreenOpen = true;
            player.state = 0;
            return;
        }
        if (menuScreenOpen) {
            menuScreen.handleKey(keyCode);
        } else if (player != null) {
            player.handleKey(keyCode);
        }
    }

    /**
     * Handles key releases: for the four negative codes and KEY_NUM2, 4, 6 and 8, it asks a player
     * in a non-zero state to stop. Battle, overlay, shop and message layers are not checked here,
     * so a player that exists still receives these requests.
     */
    protected final void keyReleased(int keyCode) {
        if (saveScreenOpen) {
            return;
        }
        if (endTransition) {
            return;
        }
        if (resetRequested) {
            return;
        }
        if (blocked) {
            return;
        }
        if (loadingScreen) {
            return;
        }
        if (dialogueOpen) {
            return;
        }
        if (menuScreenOpen) {
            return;
        }
        if (player != null) {
            switch (keyCode) {
                case -4:
                case -3:
                case -2:
                case -1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM8:
                    if (player.state != 0) {
                        player.stopRequested = true;
                    }
                    break;
            }
        }
    }
}
