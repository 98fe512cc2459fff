/*
 * Boots the game and switches the phone display between a title screen and a game screen, with
 * shared static music and font state. The constructor loads a summary for each of three save
 * slots, then shows the title screen. A game starts by calling createGameScreen and then
 * startGame, which drops the title screen and runs the game screen on its own thread. showTitle
 * does the reverse and discards the game screen. Background music goes through a single static
 * Player that playMusic replaces and applyVolume starts.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private Display display;
    static Font font;
    static boolean slot1Saved = false;
    static String slot1Summary = null;
    static boolean slot2Saved = false;
    static String slot2Summary = null;
    static boolean slot3Saved = false;
    static String slot3Summary = null;
    static StringBuffer helpText = new StringBuffer("操作说明：游戏中按上下左右键或者2/8/4/6键可以进行角色移动以及菜单选择。按5键或者确认键可以进行选择菜单项的确认和对话。按左软键打开属性菜单，左右键移动菜单选项，确认键进入菜单项和确认操作，右软键退出菜单。*炼制说明：打开属性菜单选择道具栏中的炼丹炉并按使用键，进入炼丹炉界面。根据炼丹界面中的列表选择想要炼制的物品，在材料足够的情况下按下左软键进行炼制，按右软键返回。*战斗说明：战斗采用半即时半回合战斗方式，角色下方的黄色行动条满以后就可以在弹出的选项进行操作，按上下键选择操作方式和目标，按确认键进行攻击，战斗中可以使用法术以及道具。*魂兽说明：持有魂兽丹时，打开属性菜单在道具栏中选择魂兽丹可以在战斗中召唤出魂兽进行战斗，战魂不足时不可召唤，每次杀死怪物后战魂会增加。*");

    private MainCanvas titleScreen;
    private GameScreen gameScreen;

    static Player musicPlayer;
    static VolumeControl volumeControl;

    /**
     * Passes the URI to the platform; if the platform cannot handle it, the exception is only
     * printed.
     */
    public final void requestPlatform(String uri) {
        try {
            platformRequest(uri);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    public GameMidlet() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        display = Display.getDisplay(this);
        // One SaveManager is reused for all three slots by setting its slot index to 0, 1 and 2 in
        // turn before each summary load.
        SaveManager saveManager = new SaveManager(null);
        saveManager.slot = 0;
        saveManager.loadSlotSummary();
        saveManager.slot = 1;
        saveManager.loadSlotSummary();
        saveManager.slot = 2;
        saveManager.loadSlotSummary();
        this.showTitle(true, false, 0);
    }

    /**
     * Closes any earlier player before making a new one, so only one MIDI player is held at a
     * time. The track is read from /music/<name>.mid and prefetched but not started; applyVolume
     * starts it. On an I/O or media error the message is printed and musicPlayer may be left
     * pointing at the closed player.
     */
    public final void playMusic(String name, boolean loop) {
        if(musicPlayer != null) {
            musicPlayer.close();
        }

        try {
            musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream((new StringBuffer("/music/")).append(name).append(".mid").toString()), "audio/midi");
            musicPlayer.prefetch();
            if(loop) {
                // A loop count of -1 makes the Player repeat without end; 1 plays it once.
                musicPlayer.setLoopCount(-1);
            } else {
                musicPlayer.setLoopCount(1);
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
        } catch (MediaException e) {
            System.out.println(e.getMessage());
        }

    }

    /**
     * Needs a player from playMusic, because musicPlayer is used here without a null check. The
     * level is musicVolume times 30, so a volume of 2 gives level 60 on VolumeControl's 0 to 100
     * scale. Playback only starts when MainCanvas.musicOn is set.
     */
    static void applyVolume() {
        volumeControl = (VolumeControl)musicPlayer.getControl("VolumeControl");
        volumeControl.setLevel(MainCanvas.musicVolume * 30);
        if(MainCanvas.musicOn) {
            try {
                musicPlayer.start();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Must be called before startGame, which shows and runs whatever gameScreen holds.
     */
    public final void createGameScreen(boolean restore, int slot) {
        this.gameScreen = new GameScreen(this, restore, slot);
    }

    public final void startGame() {
        this.titleScreen = null;
        this.display.setCurrent(this.gameScreen);
        // The running flag is set before the thread starts, so the game loop sees it on its first
        // check.
        this.gameScreen.running = true;
        (new Thread(this.gameScreen)).start();
        applyVolume();
    }

    public final void showTitle(boolean first, boolean restore, int slot) {
        this.gameScreen = null;
        this.titleScreen = new MainCanvas(this, first, restore, slot);
        this.display.setCurrent(this.titleScreen);
        this.titleScreen.start();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
