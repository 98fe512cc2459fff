/*
 * Plays the title screen of GameMidlet through the emulator's keys: each test starts the MIDlet,
 * answers the music prompt through title(), then drives MainCanvas and checks its state number,
 * its reflected fields, the shared statics and the music player. The state numbers these tests
 * expect are 1 while the music prompt waits, 2 on the menu, 3 on a menu page, 4 while loading and
 * 5 on the slot list. freshStatics resets every static the tests change before each run, and
 * tearDown stops the emulator after it, so no test sees another's settings, saves or platform
 * requests.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The title-screen jobs (MainCanvas, GameMidlet), played through their keys. */
public class TitleTest {
    /**
     * Runs before each test, so every test starts with music off, the lowest scroll speed and the
     * first help topic closed.
     */
    @Before public void freshStatics() {
        // the emulator starts each MIDlet in a fresh class loader; the tests share one, so begin as a new JVM would
        MainCanvas.musicOn = false;
        MainCanvas.musicVolume = 0;
        MainCanvas.scrollSpeed = 1;
        MainCanvas.helpTopic = 0;
        MainCanvas.helpOpen = false;
        // Cleared so that moreGamesSendsThePlatformRequest sees only the request its own key press
        // made.
        Emulator.requests.clear();
        // Drops stored records so a slot saved by continueLoadsASavedSlotWhereItWasSaved does not
        // show up as saved in later tests.
        Emulator.resetRms();
    }

    /**
     * Stops the MIDlet after every test, so the next Emulator.start begins from a new instance.
     */
    @After public void tearDown() throws Exception { Emulator.stop(); }

    /** Starts GameMidlet and answers the music prompt with the given soft key; returns the title canvas. */
    private static MainCanvas title(int answer) throws Exception {
        Emulator.start(GameMidlet.class);
        MainCanvas title = (MainCanvas) Emulator.current();
        // Keys are only sent once the canvas reaches state 1, the prompt; a key sent earlier could
        // arrive before the prompt takes keys.
        assertTrue(Emulator.waitFor(10000, () -> state(title) == 1));
        Emulator.key(answer);
        return title;
    }

    /**
     * Reuses StartupTest's reader of the canvas state, so both test classes read the state number
     * the same way.
     */
    private static int state(MainCanvas c) { return StartupTest.state(c); }

    /**
     * Reads a field by reflection and unboxes it, so it works on private int fields such as
     * menuIndex, slotIndex and scrollY.
     */
    private static int get(Object o, String field) throws Exception { return (Integer) Emulator.get(o, field); }

    /** Moves the title cursor down to entry i and presses fire. */
    private static void choose(MainCanvas title, int i) throws Exception {
        // Key -2 moves the cursor down one entry, as the menu test shows; from entry 0, i presses
        // reach entry i, which the next line asserts before fire (-5) is pressed.
        for (int k = 0; k < i; k++) Emulator.key(-2);
        assertEquals(i, get(title, "menuIndex"));
        Emulator.key(-5);
    }

    // job 1, F2 (F1 is in StartupTest)
    @Test public void rightSoftKeyLeavesTheMusicOff() throws Exception {
        // Key -7, the right soft key, declines music: state moves to 2 while volume stays 0 and
        // the player is never started.
        MainCanvas title = title(-7);
        assertEquals(2, state(title));
        assertEquals(0, MainCanvas.musicVolume);
        assertFalse(MainCanvas.musicOn);
        assertNotEquals(Player.STARTED, GameMidlet.musicPlayer.getState());
    }

    // job 2
    @Test public void menuCursorWrapsBothWaysWithArrowsAndDigits() throws Exception {
        MainCanvas title = title(-7);
        // From entry 0, up wraps to 6, so the menu has seven entries, 0 to 6.
        Emulator.key(-1);
        assertEquals(6, get(title, "menuIndex"));
        // Key 56 is the digit 8 and moves down: from 6 it wraps to 0.
        Emulator.key(56);
        assertEquals(0, get(title, "menuIndex"));
        // Key 50 is the digit 2 and moves up: 0 wraps to 6, then the second press gives 5.
        Emulator.key(50);
        Emulator.key(50);
        assertEquals(5, get(title, "menuIndex"));
        // Seven downs pass all seven entries and land back on 5.
        for (int k = 0; k < 7; k++) Emulator.key(-2);
        assertEquals(5, get(title, "menuIndex"));
        Emulator.key(-3); // left/right do nothing on the menu
        Emulator.key(-4);
        assertEquals(5, get(title, "menuIndex"));
        assertEquals(2, state(title));
    }

    // job 3
    @Test public void newGameShowsTheLoadingBarThenStartsThePrologue() throws Exception {
        MainCanvas title = title(-6);
        Player titleMusic = GameMidlet.musicPlayer;
        choose(title, 0);
        assertEquals(4, state(title));
        // Stopping a started MMAPI player returns it to PREFETCHED, so this shows the title music
        // was stopped rather than closed.
        assertEquals(Player.PREFETCHED, titleMusic.getState()); // stopped
        // A frame counter above zero shows the loading bar is being animated in state 4.
        assertTrue(Emulator.waitFor(3000, () -> { try { return get(title, "frameCounter") > 0; } catch (Exception e) { throw new RuntimeException(e); } }));
        assertTrue(Emulator.waitFor(15000, () -> Emulator.current() instanceof GameScreen));
        GameScreen game = (GameScreen) Emulator.current();
        // The title canvas's loop must have ended once the game screen took over.
        assertFalse((Boolean) Emulator.get(title, "running"));
        Object scene = Emulator.get(game, "overlay");
        assertNotNull(scene);
        // Scene 0 with stage 0 is what a new game starts with, the prologue overlay.
        assertEquals(0, get(scene, "sceneId"));
        assertEquals(0, game.stage);
        assertTrue(game.running);
        assertNotSame(titleMusic, GameMidlet.musicPlayer); // the prologue's own music (sl)
        assertEquals(Player.STARTED, GameMidlet.musicPlayer.getState());
    }

    // job 4
    @Test public void continueLoadsASavedSlotWhereItWasSaved() throws Exception {
        // a game saved in slot 2 as the in-game system page saves it (SaveLoadScreen: new SaveManager(game), slot, saveAll)
        GameMidlet m = Emulator.start(GameMidlet.class);
        // Builds a game screen with no restore, so its fields can be set by hand and saved.
        m.createGameScreen(false, 0);
        GameScreen g = (GameScreen) Emulator.get(m, "gameScreen");
        g.stage = 3;
        g.level = new MapView(5, 3, g);
        // Map 5 in state 3 is read back below as mapId and mapState.
        g.level.enterMap(5, 3);
        g.level.offsetY = -60;
        g.player.avatar.setPosition(120, 150);
        g.menuScreen.statusPanel.hp1 = 77;
        g.menuScreen.statusPanel.money = 1234;
        g.menuScreen.statusPanel.levelA = 4;
        g.menuScreen.alchemyPanel.inventory.addItem("精钢剑");
        g.menuScreen.alchemyPanel.inventory.addItem("回天丹");
        g.menuScreen.alchemyPanel.inventory.addItem("回天丹");
        SaveManager save = new SaveManager(g);
        // Slot field 1 is the second slot: slot2Saved is the flag the title reads back, and one
        // down press on the slot list picks it.
        save.slot = 1;
        save.saveAll();
        // Cleared so the true flag and summary asserted below can only come from the records the
        // MIDlet reads at startup.
        GameMidlet.slot2Saved = false; // what the restart must read back from RMS
        GameMidlet.slot2Summary = null;

        MainCanvas title = title(-7);
        assertFalse(GameMidlet.slot1Saved);
        assertEquals("没有记录", GameMidlet.slot1Summary);
        assertTrue(GameMidlet.slot2Saved);
        // The summary is printed with the assertion, so a wrong place name shows in the failure
        // message.
        assertTrue(GameMidlet.slot2Summary, GameMidlet.slot2Summary.endsWith("+<桑野村>"));
        assertFalse(GameMidlet.slot3Saved);
        choose(title, 1);
        assertEquals(5, state(title));
        // One down from slot 0 selects the second slot, the one saved above.
        Emulator.key(-2);
        Emulator.key(-5);
        assertTrue(Emulator.waitFor(15000, () -> Emulator.current() instanceof GameScreen));
        GameScreen game = (GameScreen) Emulator.current();
        // A continued game has no overlay, unlike the new game's prologue scene.
        assertNull(Emulator.get(game, "overlay"));
        assertEquals(3, game.stage);
        assertEquals(5, game.level.mapId);
        assertEquals(3, game.level.mapState);
        assertEquals(-60, game.level.offsetY);
        assertEquals(120, game.player.avatar.getPosX());
        assertEquals(150, game.player.avatar.getPosY());
        assertEquals(77, game.menuScreen.statusPanel.hp1);
        assertEquals(1234, game.menuScreen.statusPanel.money);
        assertEquals(4, game.menuScreen.statusPanel.levelA);
        ItemList bag = game.menuScreen.alchemyPanel.inventory;
        int swords = 0, pills = 0;
        // Scans all 36 bag cells, since items may sit in any cell after loading.
        for (int i = 0; i < 36; i++) {
            if ("精钢剑".equals(bag.cellNames[i])) swords = bag.counts[i];
            if ("回天丹".equals(bag.cellNames[i])) pills = bag.counts[i];
        }
        assertEquals(1, swords);
        assertEquals(2, pills);
    }

    // job 4, the rule: an empty slot is refused and the list stays
    @Test public void emptySlotIsRefusedAndTheSlotListStays() throws Exception {
        MainCanvas title = title(-7);
        choose(title, 1);
        assertEquals(5, state(title));
        assertEquals("没有记录", GameMidlet.slot1Summary);
        // Up from slot 0 wraps to 2, so the list holds three slots.
        Emulator.key(-1); // the slot cursor wraps: 0 -> 2 -> 0
        assertEquals(2, get(title, "slotIndex"));
        Emulator.key(56);
        assertEquals(0, get(title, "slotIndex"));
        // Key 53 is the digit 5 and picks the slot as fire does.
        Emulator.key(53);
        assertTrue((Boolean) Emulator.get(title, "slotChosen"));
        Emulator.key(-7); // keys wait while "没有存档，不可读取！" shows
        assertEquals(5, state(title));
        // slotChosen clears on its own once the refusal has shown, and the canvas stays on the
        // slot list in state 5.
        assertTrue(Emulator.waitFor(3000, () -> { try { return !(Boolean) Emulator.get(title, "slotChosen"); } catch (Exception e) { throw new RuntimeException(e); } }));
        assertEquals(5, state(title));
        assertSame(title, Emulator.current());
        // Only now does the soft key go back to the menu.
        Emulator.key(-7);
        assertEquals(2, state(title));
    }

    // job 5
    @Test public void helpTopicsScrollTheirOwnSliceAtTheChosenSpeed() throws Exception {
        MainCanvas title = title(-7);
        choose(title, 2);
        assertEquals(3, state(title));
        // Up from topic 0 wraps to 3, the last of four; each down in the loop then gives 0, 1, 2
        // and 3 in turn.
        Emulator.key(-1); // topics wrap: 0 -> 3
        assertEquals(3, MainCanvas.helpTopic);
        String[] topics = { "操作说明", "炼制说明", "战斗说明", "魂兽说明" };
        for (int t = 0; t < 4; t++) {
            Emulator.key(-2);
            assertEquals(t, MainCanvas.helpTopic);
            Emulator.key(-5);
            assertTrue(MainCanvas.helpOpen);
            // textStart and textEnd mark the opened topic's part of the shared help text; the end
            // is capped at the text's length.
            String slice = GameMidlet.helpText.toString().substring(MainCanvas.textStart, Math.min(MainCanvas.textEnd, GameMidlet.helpText.length()));
            assertTrue(slice, slice.startsWith(topics[t]));
            assertTrue(slice, slice.indexOf('*') > 0); // the text ends before the slice does
            int y = get(title, "scrollY");
            // The text scrolls up by lowering scrollY; a drop of more than 3 within two seconds
            // shows the scroll runs.
            assertTrue(Emulator.waitFor(2000, () -> { try { return get(title, "scrollY") < y - 3; } catch (Exception e) { throw new RuntimeException(e); } }));
            Emulator.key(-7);
            assertFalse(MainCanvas.helpOpen);
            // Closing a topic puts scrollY back at 300, ready for the next topic.
            assertEquals(300, get(title, "scrollY"));
            assertEquals(3, state(title));
        }
        // speed: up/down (or 2/8) between 1 and 3, back to 1 when leaving the topic
        Emulator.key(-5);
        // Speed goes 1 to 2 on up; 50 and the next up reach 3 and stop there; 56 and two downs
        // bring it to 1 and stop; up gives 2, and leaving the topic resets it to 1.
        Emulator.key(-1);
        assertEquals(2, MainCanvas.scrollSpeed);
        Emulator.key(50);
        Emulator.key(-1);
        assertEquals(3, MainCanvas.scrollSpeed);
        Emulator.key(-2);
        Emulator.key(56);
        Emulator.key(-2);
        assertEquals(1, MainCanvas.scrollSpeed);
        Emulator.key(-1);
        Emulator.key(-7);
        assertEquals(1, MainCanvas.scrollSpeed);
        Emulator.key(-7);
        assertEquals(2, state(title));
        assertEquals(0, MainCanvas.helpTopic);
    }

    // job 6, with the volume bounds
    @Test public void musicPageSetsTheVolumeAndThePlayerFollows() throws Exception {
        MainCanvas title = title(-7);
        choose(title, 3);
        assertEquals(3, state(title));
        Emulator.key(-3);
        assertEquals(0, MainCanvas.musicVolume);
        assertFalse(MainCanvas.musicOn);
        Emulator.key(-4); // 关 -> 小 turns the music on
        assertEquals(1, MainCanvas.musicVolume);
        assertTrue(MainCanvas.musicOn);
        assertEquals(Player.STARTED, GameMidlet.musicPlayer.getState());
        StringBuilder levels = new StringBuilder();
        // Replaced after the music starts, so only the later volume changes are recorded.
        GameMidlet.volumeControl = new VolumeControl() { // records what the page sets on the player's control
            public int setLevel(int level) { levels.append(level).append(' '); return level; }
            public int getLevel() { return 0; }
            public void setMute(boolean mute) {}
            public boolean isMuted() { return false; }
        };
        // Key 54 (digit 6) raises volume 1 to 2 and sets 60; two rights give 3 and 90, then 90
        // again at the cap; 52 (digit 4) gives 2 and 60; left gives 1 and 30, so the level is 30
        // per step.
        Emulator.key(54);
        Emulator.key(-4);
        Emulator.key(-4);
        assertEquals(3, MainCanvas.musicVolume);
        assertEquals("大", MainCanvas.volumeLabels[MainCanvas.musicVolume]);
        Emulator.key(52);
        Emulator.key(-3);
        assertEquals("60 90 90 60 30 ", levels.toString());
        Emulator.key(-3); // 小 -> 关 stops it
        assertEquals(0, MainCanvas.musicVolume);
        assertFalse(MainCanvas.musicOn);
        // Volume 0 stops the player, which falls back to PREFETCHED.
        assertEquals(Player.PREFETCHED, GameMidlet.musicPlayer.getState());
        Emulator.key(-7);
        assertEquals(2, state(title));
    }

    /** Bright (text) pixels in rows y0..y1 of the last frame. */
    private static int textPixels(java.awt.image.BufferedImage shot, int y0, int y1) {
        int n = 0;
        for (int y = y0; y <= y1; y++)
            for (int x = 0; x < 240; x++) {
                int c = shot.getRGB(x, y);
                // A pixel counts as text only when red, green and blue are each above 200.
                if ((c >> 16 & 255) > 200 && (c >> 8 & 255) > 200 && (c & 255) > 200) n++;
            }
        return n;
    }

    // job 7
    @Test public void aboutShowsTheContactLines() throws Exception {
        MainCanvas title = title(-7);
        choose(title, 4);
        assertEquals(3, state(title));
        assertTrue(Emulator.waitFor(2000, () -> { // the page frame, and six lines <开发商> ... support@studio.example
            java.awt.image.BufferedImage shot = Emulator.screenshot();
            // Retried for two seconds because the page may not be painted yet when the first
            // screenshot is taken.
            return (shot.getRGB(120, 250) & 0xFFFFFF) == 4403 && textPixels(shot, 70, 190) > 300;
        }));
        Emulator.key(-7);
        assertEquals(2, state(title));
    }

    // job 8
    @Test public void moreGamesSendsThePlatformRequest() throws Exception {
        MainCanvas title = title(-7);
        choose(title, 5);
        // The request is recorded by the emulator instead of opening anything, and the MIDlet
        // keeps running on the menu.
        assertEquals(java.util.Arrays.asList("games.example"), Emulator.requests);
        assertEquals(2, state(title));
        assertTrue(Emulator.running());
    }

    // job 9
    @Test public void exitEndsTheMidlet() throws Exception {
        MainCanvas title = title(-6);
        // Up from entry 0 wraps to the last entry, 6, the one that ends the MIDlet.
        Emulator.key(-1);
        assertEquals(6, get(title, "menuIndex"));
        Emulator.key(-5);
        assertTrue(Emulator.waitFor(2000, () -> !Emulator.running()));
        // The title loop must also have stopped, not only the MIDlet.
        assertFalse((Boolean) Emulator.get(title, "running"));
    }
}
