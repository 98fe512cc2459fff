import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * 游戏场景管理类，继承GameCanvas实现双缓冲机制
 */
public final class GameScreen extends GameCanvas implements Runnable {
    GameMidlet midlet;           // 游戏主类引用
    private Graphics graphics;   // 图形对象
    NpcController player;        // 主角控制器
    MapView level;               // 地图视图
    private Scene overlay;
    TextBox menu;
    private Transition transition;        // 结束动画
    private ShopPanel dialogue;
    int stage = 0;               // 游戏流程阶段
    MenuScreen world;
    boolean overlayClosed = false;
    Random random;               // 随机数生成器
    Image talkImage;             // 对话框图片
    Image alImage;
    Image mapNameImage;          // 地图名称图片
    private ItemShop introScreen;        // 道具购买
    private ItemShop2 slideScreen;
    private BattleScreen loader;
    boolean ready;
    int speed = 25;
    boolean paused;
    boolean loaded;
    boolean busy;
    boolean dirty;
    int frame = 0;
    boolean exiting;
    boolean finished;
    int pendingCode;
    boolean visible;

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

    protected final void showNotify() {
        if (MainCanvas.musicOn) {
            GameMidlet.applyVolume();
        }
    }

    static int counter;
    int volume = 3;
    boolean[] keyStates = new boolean[34];
    boolean hasFocus;
    boolean running;             // 游戏是否运行中
    boolean resetRequested;      // 是否请求重置
    boolean exitAction;          // 退出动作
    int exitArg;                 // 退出参数
    boolean endTransition;       // 是否结束转场
    boolean exitRequested;       // 是否请求退出
    boolean loadingScreen;       // 是否显示加载屏幕
    boolean startFlag;
    int stageId;                  // 存储当前的关卡ID
    int stageSub;                 // 存储当前的关卡子状态
    int levelX;                   // 存储当前的地图X偏移
    int levelY;                   // 存储当前的地图Y偏移
    byte levelDir;                // 存储当前的地图方向
    int playerX;                  // 存储玩家X坐标
    int playerY;                  // 存储玩家Y坐标
    int playerMode;               // 存储玩家动画帧索引
    boolean loadPending;           // 是否等待加载

    boolean closeIntro;
    boolean startIntro;
    int introIndex = 0;
    boolean startSlide;
    boolean closeSlide;

    boolean menuLock;            // 菜单锁定
    boolean worldMode;           // 是否处于世界模式
    boolean blocked;             // 是否被阻挡

    boolean closeDialogue;       // 是否关闭对话框
    private boolean saveChecked;
    private boolean saveScreenOpen;       // 通关存档界面是否打开
    private boolean saveMode;             // false=通关提示, true=存档流程
    private boolean saveDone;             // 存档是否已完成
    private boolean overwriteAsk;         // 是否正在询问覆盖
    private byte loadTicks;         // 加载计时器
    private int randomCounter;              // 随机数计数器
    private boolean dialogueOpen;          // 是否打开对话框

    public GameScreen(GameMidlet midlet1, boolean flag, int i) {
        super(false);
        midlet = midlet1;
        setFullScreenMode(true);
        graphics = getGraphics();
        graphics.setFont(GameMidlet.font);
        player = new NpcController(this);
        world = new MenuScreen(this);
        random = new Random();

        try {
            talkImage = Image.createImage("/head/talk.png");
            alImage = Image.createImage("/head/al.png");
            mapNameImage = Image.createImage("/map/mapname.png");
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }

        SaveManager savemanager = new SaveManager(this);
        if (flag) {
            savemanager.slot = i;
            savemanager.loadAll();
            level = new MapView(stageId, stageSub, this);
            level.bossActive = startFlag;
            level.mapId = stageId;
            level.mapState = stageSub;

            player.avatar.setPosition(playerX, playerY);
            player.avatar.setFrame(playerMode);
            level.moveDir = levelDir;
            level.offsetX = levelX;
            level.offsetY = levelY;

            level.enterMap(stageId, -99);
            level.mapState = stageSub;
            boolean flag1 = true;

            switch (stageId) {
                case 3:
                case 9:
                    midlet.playMusic("sl", flag1);
                    break;

                case 1:
                case 26:
                case 27:
                case 28:
                    midlet.playMusic("dg1", flag1);
                    break;

                case 5:
                case 7:
                case 29:
                case 30:
                case 31:
                case 32:
                    midlet.playMusic("cz", flag1);
                    break;

                default:
                    midlet.playMusic("sd", flag1);
                    break;
            }
            return;
        } else {
            savemanager.loadGlobal();
            midlet.playMusic("sl", true);
            showOverlay(0);
            return;
        }
    }

    public final void run() {
        while (running) {
            if (resetRequested) {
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
                if (world != null) {
                    MenuScreen world1 = world;
                    world1.statusPanel = null;
                    world1.skillPanel = null;
                    world1.itemPanel = null;
                    world1.mapPanel.recipeBook.clear();
                    world1.mapPanel.recipeBook = null;
                    if (world1.mapPanel.furnace != null) {
                        world1.mapPanel.furnace.clear();
                        world1.mapPanel.furnace = null;
                    }
                    world1.mapPanel = null;
                    world1.textPanel = null;
                    world1.battlePanel = null;
                    for (int j = 0; j < world1.images.length; j++) {
                        world1.images[j] = null;
                    }

                }
                if (loader != null) {
                    loader.release();
                    loader = null;
                }
                if (random != null) {
                    random = null;
                }
                if (talkImage != null) {
                    talkImage = null;
                }
                if (alImage != null) {
                    alImage = null;
                }
                System.gc();
                if (!endTransition) {
                    midlet.showGame(false, exitAction, exitArg);
                }
                resetRequested = false;
                if (!endTransition) {
                    return;
                }
            }
            if (exitRequested) {
                exitRequested = false;
                running = false;
                if (transition != null) {
                    Transition transition1 = transition;
                    transition1.backImage = null;
                    transition1.wipeImage = null;
                    transition = null;
                }
                System.gc();
                midlet.showGame(false, exitAction, exitArg);
                return;
            }
            if (overlayClosed) {
                overlay.release(true);
                overlay = null;
                menu.release();
                menu = null;
                overlayClosed = false;
                if (stage == 0) {
                    stage = 1;
                    startLoad();
                } else if (stage == 5) {
                    stage++;
                    startLoad();
                } else if (stage == 12) {
                    stage++;
                    startLoad();
                } else if (stage == 23) {
                    stage++;
                    startLoad();
                } else if (stage == 30) {
                    stage++;
                    startLoad();
                } else if (stage == 4) {
                    world.mapPanel.recipeBook.addItem("精钢剑");
                    world.mapPanel.recipeBook.addItem("青竹弓");
                } else if (stage == 16) {
                    for (int k = 0; k < 3; k++) {
                        world.mapPanel.recipeBook.addItem("千年雪莲");
                        world.mapPanel.recipeBook.addItem("巨蛇胆");
                    }

                } else if (stage == 20) {
                    world.mapPanel.recipeBook.addItem("雷虎丹");
                } else if (stage == 32) {
                    saveScreenOpen = true;
                }
            }
            if (level != null) {
                level.update(graphics);
            }
            if (level != null) {
                level.paint(graphics);
                if (!loadingScreen && level != null) {
                    if (level != null && (level.mapId == 9 || level.mapId == 3 || level.mapId == 13 || level.mapId == 17 || level.mapId == 24 || level.mapId == 22 || level.mapId == 25 || level.mapId == 20 || level.mapId == 15) && player.state != 0) {
                        if (randomCounter++ > 33) {
                            randomCounter = 0;
                            int i1 = Math.abs(random.nextInt() % 5);
                            if (i1 == 0) {
                                boolean flag = true;
                                switch (level.mapId) {
                                    case 3:
                                        if (player.avatar.getPosY() < 30) {
                                            flag = false;
                                        }
                                        if (player.avatar.getPosX() > 100) {
                                            flag = false;
                                        }
                                        break;

                                    case 9:
                                        if (player.avatar.getPosX() < 30) {
                                            flag = false;
                                        }
                                        break;

                                    case 13:
                                        if (player.avatar.getPosY() < 30) {
                                            flag = false;
                                        }
                                        if (player.avatar.getPosY() > 120) {
                                            flag = false;
                                        }
                                        break;

                                    case 17:
                                        if (player.avatar.getPosY() < 21) {
                                            flag = false;
                                        }
                                        if (player.avatar.getPosX() < 23) {
                                            flag = false;
                                        }
                                        if (player.avatar.getPosX() > 135) {
                                            flag = false;
                                        }
                                        break;

                                    case 20:
                                        if (player.avatar.getPosX() > 135) {
                                            flag = false;
                                        }
                                        if (player.avatar.getPosY() < 28) {
                                            flag = false;
                                        }
                                        break;

                                    case 22:
                                        if (player.avatar.getPosX() < 18) {
                                            flag = false;
                                        }
                                        if (player.avatar.getPosX() > 132) {
                                            flag = false;
                                        }
                                        break;

                                    case 24:
                                        if (player.avatar.getPosX() < 18) {
                                            flag = false;
                                        }
                                        if (player.avatar.getPosY() < 40) {
                                            flag = false;
                                        }
                                        break;

                                    case 25:
                                        if (player.avatar.getPosX() < 21) {
                                            flag = false;
                                        }
                                        break;
                                }
                                if (flag) {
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
            if (menu != null) {
                menu.paint(graphics);
            }
            if (world != null && worldMode) {
                world.paint(graphics);
            }
            if (startIntro) {
                int l = introIndex;
                introScreen = new ItemShop(this, l);
                startIntro = false;
            }
            if (introScreen != null) {
                ItemShop itemshop = introScreen;
                Graphics graphics1 = graphics;
                graphics1.drawImage(itemshop.owner.world.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                if (!itemshop.buying) {
                    graphics1.drawImage(itemshop.icon, 78, 244, Graphics.TOP | Graphics.LEFT);
                    switch (itemshop.type) {
                        case 1:
                            itemshop.owner.world.drawIcon(graphics1, 59, 54, 20);
                            itemshop.owner.world.drawWordLabel(graphics1, 77, 55, 22);
                            break;

                        case 2:
                            itemshop.owner.world.drawIcon(graphics1, 59, 54, 21);
                            itemshop.owner.world.drawWordLabel(graphics1, 77, 55, 21);
                            break;

                        case 3:
                            itemshop.owner.world.drawIcon(graphics1, 59, 54, 22);
                            itemshop.owner.world.drawWordLabel(graphics1, 77, 55, 28);
                            break;
                    }
                    for (int l1 = 0; l1 < 4; l1++) {
                        for (int k2 = 0; k2 < 9; k2++) {
                            graphics1.drawImage(itemshop.owner.world.images[4], 43 + k2 * 17, 92 + l1 * 17, Graphics.TOP | Graphics.LEFT);
                        }

                    }
                    AlchemyCanvas.drawDivider(graphics1);
                    graphics1.setClip(39, 163, 162, 70);
                    graphics1.drawImage(itemshop.owner.world.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
                    graphics1.setClip(0, 0, 240, 320);
                    itemshop.owner.world.drawHighlight(graphics1, 171, 244, 0);
                    itemshop.owner.world.drawHighlight(graphics1, 40, 244, 5);
                    graphics1.setClip(137, 76, 30, 11);
                    graphics1.drawImage(itemshop.owner.world.images[10], -147, -90, Graphics.TOP | Graphics.LEFT);
                    graphics1.setClip(0, 0, 240, 320);
                    itemshop.owner.world.drawIcon(graphics1, 120, 74, 12);
                    itemshop.items.drawList(graphics1, itemshop.owner.world.images[7], itemshop.owner.world.images[8], itemshop.owner.world.images[9]);
                    itemshop.owner.world.drawNumber(itemshop.owner.world.images[6], graphics1, itemshop.owner.world.statusPanel.money, 171, 78, true);
                    if (itemshop.purchased) {
                        graphics1.setColor(0x0e2a55);
                        graphics1.fillRect(43, 72, 61, 19);
                        graphics1.setColor(0xbacdea);
                        graphics1.fillRect(44, 73, 59, 17);
                        graphics1.setColor(0x243755);
                        graphics1.fillRect(45, 74, 57, 15);
                        itemshop.owner.world.drawTitleLabel(graphics1, 46, 75, itemshop.result);
                        if (++itemshop.selectedIndex > 3) {
                            itemshop.selectedIndex = 0;
                            itemshop.purchased = false;
                            if (itemshop.result == 3) {
                                itemshop.buying = true;
                            }
                        }
                    }
                } else if (itemshop.confirmed) {
                    if (itemshop.playerState == null) {
                        itemshop.playerState = new SmsDialog();
                    } else {
                        itemshop.playerState.drawStatus(graphics1);
                        if (itemshop.playerState.state != -9) {
                            itemshop.owner.world.drawHighlight(graphics1, 171, 244, 0);
                        }
                    }
                } else {
                    graphics1.setColor(0x1133);
                    graphics1.fillRect(0, 0, 240, 320);
                    graphics1.setColor(0x7896C3);
                    graphics1.drawRect(0, 0, 239, 319);
                    graphics1.setColor(0x062252);
                    graphics1.drawRect(1, 1, 237, 317);
                    graphics1.setColor(0x000000);
                    graphics1.drawRect(2, 2, 235, 315);
                    AlchemyCanvas.drawNotice(graphics1, "银两不够用？小意思！立刻获得2000银两。兑换3次免费赠送1次哦！");
                    itemshop.owner.world.drawHighlight(graphics1, 8, 294, 3);
                    itemshop.owner.world.drawHighlight(graphics1, 203, 294, 0);
                }
            }
            if (closeIntro) {
                introScreen.items.clear();
                introScreen.items = null;
                introScreen = null;
                level.menuOpen = true;
                menuLock = true;
                if (level.mapId == 15) {
                    level.menuPanel.chooseOption(-2);
                } else {
                    level.menuPanel.chooseOption(2);
                }
                closeIntro = false;
            }
            if (startSlide) {
                slideScreen = new ItemShop2(this);
                startSlide = false;
            }
            if (closeSlide) {
                slideScreen.game = null;
                slideScreen = null;
                level.menuPanel.chooseOption(2);
                level.menuOpen = true;
                menuLock = true;
                level.menuPanel.state = 179;
                closeSlide = false;
            }
            if (slideScreen != null) {
                ItemShop2 itemshop2 = slideScreen;
                Graphics graphics2 = graphics;
                graphics2.drawImage(itemshop2.game.world.images[0], 32, 50, Graphics.TOP | Graphics.LEFT);
                itemshop2.game.world.drawIcon(graphics2, 59, 54, 20);
                for (int i2 = 0; i2 < 4; i2++) {
                    for (int i3 = 0; i3 < 9; i3++) {
                        graphics2.drawImage(itemshop2.game.world.images[4], 43 + i3 * 17, 92 + i2 * 17, Graphics.TOP | Graphics.LEFT);
                    }

                }
                AlchemyCanvas.drawDivider(graphics2);
                graphics2.setClip(39, 163, 162, 70);
                graphics2.drawImage(itemshop2.game.world.images[10], 39, 44, Graphics.TOP | Graphics.LEFT);
                graphics2.setClip(0, 0, 240, 320);
                itemshop2.game.world.drawHighlight(graphics2, 171, 244, 0);
                itemshop2.game.world.drawHighlight(graphics2, 40, 244, 6);
                itemshop2.game.world.drawWordLabel(graphics2, 77, 55, 22);
                graphics2.setClip(137, 76, 30, 11);
                graphics2.drawImage(itemshop2.game.world.images[10], -147, -90, Graphics.TOP | Graphics.LEFT);
                graphics2.setClip(0, 0, 240, 320);
                itemshop2.game.world.drawIcon(graphics2, 120, 74, 12);
                itemshop2.game.world.drawNumber(itemshop2.game.world.images[6], graphics2, itemshop2.game.world.statusPanel.money, 171, 78, true);
                itemshop2.game.world.mapPanel.recipeBook.drawList(graphics2, itemshop2.game.world.images[7], itemshop2.game.world.images[8], itemshop2.game.world.images[9]);
                if (itemshop2.purchased) {
                    graphics2.setColor(0x0e2a55);
                    graphics2.fillRect(43, 72, 61, 19);
                    graphics2.setColor(0xbacdea);
                    graphics2.fillRect(44, 73, 59, 17);
                    graphics2.setColor(0x243755);
                    graphics2.fillRect(45, 74, 57, 15);
                    itemshop2.game.world.drawTitleLabel(graphics2, 46, 75, itemshop2.cooldown);
                    if (++itemshop2.selectedItem > 3) {
                        itemshop2.selectedItem = 0;
                        itemshop2.purchased = false;
                    }
                }
            }
            if (endTransition) {
                if (transition != null) {
                    Transition transition2 = transition;
                    Graphics graphics3 = graphics;
                    graphics3.drawImage(transition2.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    switch (transition2.wipePhase) {
                        case 0:
                            graphics3.setClip(217, 152, 19, transition2.wipeLength);
                            if (++transition2.wipeLength > 140) {
                                transition2.wipeLength = 0;
                                transition2.wipePhase = 1;
                            }
                            break;

                        case 1:
                            graphics3.setClip(217, 152, 19, 140);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(198, 152, 19, transition2.wipeLength);
                            if (++transition2.wipeLength > 119) {
                                transition2.wipeLength = 0;
                                transition2.wipePhase = 2;
                            }
                            break;

                        case 2:
                            graphics3.setClip(217, 152, 19, 140);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(198, 152, 19, 119);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(179, 152, 19, transition2.wipeLength);
                            if (++transition2.wipeLength > 140) {
                                transition2.wipeLength = 0;
                                transition2.wipePhase = 3;
                            }
                            break;

                        case 3:
                            graphics3.setClip(217, 152, 19, 140);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(198, 152, 19, 119);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(179, 152, 19, 140);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(160, 152, 19, transition2.wipeLength);
                            if (++transition2.wipeLength > 101) {
                                transition2.wipeLength = 0;
                                transition2.wipePhase = 4;
                            }
                            break;

                        case 4:
                            graphics3.setClip(217, 152, 19, 140);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(198, 152, 19, 119);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(179, 152, 19, 140);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(160, 152, 19, 101);
                            graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                            graphics3.setClip(141, 152, 19, transition2.wipeLength);
                            if (++transition2.wipeLength > 150) {
                                transition2.wipePhase = 5;
                            }
                            break;
                    }
                    graphics3.drawImage(transition2.wipeImage, 141, 152, Graphics.TOP | Graphics.LEFT);
                    graphics3.setClip(0, 0, 240, 320);
                    if (transition2.wipeLength > 150) {
                        transition2.game.exitRequested = true;
                    }
                } else {
                    transition = new Transition(this);
                }
            }
            if (loader != null) {
                loader.render(graphics);
                if (loadPending) {
                    if (world.statusPanel.hp1 <= 0) {
                        world.statusPanel.hp1 = 1;
                    }
                    if (world.statusPanel.hp2 <= 0) {
                        world.statusPanel.hp2 = 1;
                    }
                    loader.release();
                    loader = null;
                    System.gc();
                    if (stageId == 3 || stageId == 9) {
                        midlet.playMusic("sl", true);
                    } else if (stageId == 1) {
                        midlet.playMusic("dg2", true);
                    } else {
                        midlet.playMusic("sd", true);
                    }
                    world.loadExtraImages();
                    player = new NpcController(this);
                    level = new MapView(stageId, stageSub, this);
                    level.mapId = stageId;
                    level.mapState = stageSub;
                    level.moveDir = levelDir;
                    level.enterMap(stageId, stageSub);
                    if (stageId == 9 && level.npcs != null) {
                        level.npcs.sprites[0].setPosition(260 + (levelX + 32), 37 + (levelY + 50));
                    }
                    if (stage == 1 || stage == 6 || stage == 13 || stage == 24) {
                        stage++;
                    } else {
                        level.offsetX = levelX;
                        level.offsetY = levelY;
                        player.avatar.setPosition(playerX, playerY);
                        player.avatar.setFrame(playerMode);
                    }
                    GameMidlet.applyVolume();
                    loadPending = false;
                }
            }
            if (dialogueOpen) {
                if (dialogue == null) {
                    dialogue = new ShopPanel(this);
                }
                dialogue.paint(graphics);
            }
            if (closeDialogue) {
                dialogue.subPanel = null;
                dialogue.badgeImage = null;
                dialogue = null;
                dialogueOpen = false;
                closeDialogue = false;
            }
            if (loadingScreen) {
                Graphics graphics4 = graphics;
                loadTicks++;
                if (loadTicks == 1 || loadTicks == 3) {
                    graphics4.setColor(0xffffff);
                    graphics4.fillRect(0, 0, 240, 320);
                } else {
                    graphics4.setColor(0);
                    graphics4.fillRect(0, 152, 240, GameMidlet.font.getHeight() + 4);
                    graphics4.setColor(0xffffff);
                    graphics4.drawString("加载中,请稍等...", 120, 154, Graphics.TOP | Graphics.HCENTER);
                }
                if (loadTicks > 7) {
                    loadTicks = 0;
                    startLoad();
                    loadingScreen = false;
                }
            }
            if (hasFocus && level != null) {
                level.effectLayer.drawMessage(graphics);
            }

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
                world.drawHighlight(graphics, 8, 294, 3);
                world.drawHighlight(graphics, 203, 294, 0);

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
                        saveMgr.saveBackup();
                        saveDone = true;
                    }
                } else {
                    drawText(graphics,"恭喜您已经顺利通关《天魂殇》第一章，现在将为您保存通关记录，请按确认键。");

                }
            }
            flushGraphics();
            try {
                Thread.sleep(33L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
    }

    private static void drawText(Graphics gg ,String ttt){
        StringBuffer sb = new StringBuffer(ttt);
        int xPos = 7;
        int yPos = 33;

        for (int a = 0; a < sb.length(); a++) {
            if (sb.charAt(a) == '+') {
                yPos += GameMidlet.font.getHeight() + 1;
                xPos = 7;
                a++;
            }

            int nDisWidth = GameMidlet.font.charWidth(sb.charAt(a));
            if (xPos > 220) {
                yPos += GameMidlet.font.getHeight() + 1;
                xPos = 7;
            }

            gg.setColor(0x0e2a55);
            gg.drawChar(sb.charAt(a), xPos + 1, yPos + 1, Graphics.LEFT | Graphics.TOP);
            gg.setColor(0xffffff);
            gg.drawChar(sb.charAt(a), xPos, yPos, Graphics.LEFT | Graphics.TOP);

            xPos += nDisWidth;
        }
    }

    private void startLoad() {
        stageId = level.mapId;
        stageSub = level.mapState;
        levelX = level.offsetX;
        levelY = level.offsetY;
        levelDir = level.moveDir;
        playerX = player.avatar.getPosX();
        playerY = player.avatar.getPosY();
        playerMode = player.avatar.getFrameIndex();
        level.unload();
        level = null;
        player.release();
        player = null;
        world.releaseImages();
        System.gc();
        loader = new BattleScreen(this, stageId);
    }

    public final void showOverlay(int i) {
        overlay = new Scene(i, this);
    }

    public final void showMenu(int i, boolean flag, boolean flag1) {
        if (flag) {
            menu.release();
            menu = null;
        }
        menu = new TextBox(this, i);
    }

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

    public final void keyPressed(int i) {
        if (saveScreenOpen) {
            if (i == -6) {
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
            } else if (i == -7) {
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
                dialogue.handleKey(i);
            }
            return;
        }
        if (loader != null) {
            loader.handleKey(i);
            return;
        }
        if (hasFocus) {
            if ((i == -5 || i == '5') && level.effectLayer.finished) {
                hasFocus = false;
            }
            return;
        }
        if (overlay != null) {
            if (menu != null) {
                menu.handleKey(i);
            }
            return;
        }
        if (introScreen != null) {
            introScreen.handleKey(i);
            return;
        }
        if (slideScreen != null) {
            slideScreen.handleKey(i);
            return;
        }
        if (i == -7 && level != null && player != null && !dialogueOpen && !worldMode && level.hintBox == null && !menuLock && player.state == 0) {
            dialogueOpen = true;
        }
        if (level != null) {
            level.onKey(i);
            if (level.hintBox != null) {
                return;
            }
        }
        if (menuLock) {
            return;
        }
        if (i == -6 && player != null && !worldMode && !dialogueOpen && player.state == 0) {
            worldMode = true;
            player.state = 0;
            return;
        }
        if (worldMode) {
            world.handleKey(i);
        } else if (player != null) {
            player.handleKey(i);
        }
    }

    protected final void keyReleased(int i) {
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
        if (worldMode) {
            return;
        }
        if (player != null) {
            switch (i) {
                case -4:
                case -3:
                case -2:
                case -1:
                case 50:
                case 52:
                case 54:
                case 56:
                    if (player.state != 0) {
                        player.exiting = true;
                    }
                    break;
            }
        }
    }
}
