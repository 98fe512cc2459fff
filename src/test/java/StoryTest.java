import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * The story (jobs.md §1.3, jobs 14, 17, 18, 23): cut-scenes advanced with fire, their item gains, the story
 * battles they start and the story stage after each. The first scenes are played from a new game; later ones
 * from a game loaded just before them (WorldTest.loadAt), walking into the place that starts them.
 * Story battles are won through the battle's own state: the monsters' hp is lowered to 1 (the final boss's
 * to 7, the step before its last story lines end it) and the heroes attack with fire; this says nothing
 * about the battle itself, which BattleTest covers.
 */
public class StoryTest {
    static final int UP = -1, RIGHT = -4, FIRE = -5, SOFT1 = -6;

    @After public void tearDown() throws Exception { Emulator.stop(); }

    static <T> T get(Object o, String name) { return WorldTest.get(o, name); }

    /** Lowers the monsters' hp once their story lines (storyPlaying) are over; see the class comment. */
    static void weaken(Object battle) throws Exception {
        if ((Boolean) get(battle, "storyPlaying")) return;
        for (Object u : (Object[]) get(battle, "units")) {
            int hp = (Integer) get(u, "hp");
            if ((Integer) get(u, "monsterid") == 10) {
                if (hp > 7) { WorldTest.set(u, "hp", 7); WorldTest.set(battle, "storyPlaying", true); }
            } else if (hp > 1) WorldTest.set(u, "hp", 1);
        }
    }

    /** Wins the battle on screen (fire attacks, then pages through the results) and waits for the map. */
    static void winBattle(GameScreen g) throws Exception {
        for (int i = 0; i < 1500 && get(g, "battle") != null; i++) {
            Object b = get(g, "battle");
            if (b != null) weaken(b);
            if (i % 3 == 0) Emulator.key(FIRE);
            Emulator.waitFor(40, () -> get(g, "battle") == null);
        }
        assertNull("the battle did not end", get(g, "battle"));
        WorldTest.waitUntil(3000, () -> g.level != null && !g.battleEnded);
    }

    /**
     * Presses fire through the cut-scenes and story battles until `done`, and returns what was seen in order:
     * "scene N" for each scene (sub-scenes included), "battle at stage N" for each story battle.
     */
    static List<String> play(GameScreen g, long ms, BooleanSupplier done) throws Exception {
        List<String> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("story stuck after " + seen + " at stage " + g.stage, System.currentTimeMillis() < end);
            Object scene = get(g, "overlay");
            if (scene != null) {
                String s = "scene " + get(scene, "sceneId");
                if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(s)) seen.add(s);
            }
            if (get(g, "battle") != null) {
                seen.add("battle at stage " + g.stage);
                winBattle(g);
                continue;
            }
            // fire only while a scene shows: a key between two maps is not a player's
            if (scene != null && i % 3 == 0) Emulator.key(FIRE);
            Emulator.waitFor(30, done);
        }
        return seen;
    }

    static BooleanSupplier idleOn(GameScreen g, int map) {
        return () -> get(g, "overlay") == null && get(g, "battle") == null && !g.battleEnded && g.level != null && g.level.mapId == map;
    }

    @Test public void aNewGamePlaysTheFirstScenesAndTheTutorialBattle() throws Exception {
        GameMidlet m = WorldTest.startMidlet();
        Emulator.display.getDisplay().callSerially(() -> { m.createGameScreen(false, 0); m.startGame(); });
        Emulator.sync();
        GameScreen g = (GameScreen) Emulator.current();
        assertEquals(0, g.stage);
        Emulator.key(RIGHT);                             // scenes take no other key
        Emulator.key(SOFT1);
        assertFalse(g.menuScreenOpen);
        List<String> seen = play(g, 150000, idleOn(g, 26));
        assertEquals(Arrays.asList("scene 0", "scene 1", "battle at stage 1", "scene 2", "scene 3", "scene 4"), seen);
        assertEquals(2, g.stage);                        // the chief's request comes next
        assertEquals("炼丹炉", WorldTest.bag(g).cellNames[0]);
        WorldTest.hold(g, -2, 2000, () -> WorldTest.py(g) > 150); // free to walk in the uncle's room
    }

    @Test public void theBlacksmithArmsThePair() throws Exception {
        GameScreen g = WorldTest.loadAt(3, 7, -113, 0, 130, 119);
        WorldTest.step(g, UP);                           // into the smithy
        WorldTest.waitUntil(2000, () -> get(g, "overlay") != null);
        List<String> seen = play(g, 60000, idleOn(g, 32));
        assertEquals(Arrays.asList("scene 6"), seen);
        assertEquals(4, g.stage);                        // the east road opens (WorldTest.storyLocks...)
        assertEquals(1, WorldTest.count(g, "精钢剑"));
        assertEquals(1, WorldTest.count(g, "青竹弓"));
    }

    @Test public void theRewardAfterTheSnakeAddsItsItems() throws Exception {
        GameScreen g = WorldTest.loadAt(15, 7, -113, 0, 208, 150);
        WorldTest.hold(g, RIGHT, 3000, () -> g.level.mapId == 9);
        WorldTest.waitUntil(2000, () -> get(g, "overlay") != null);
        List<String> seen = play(g, 60000, idleOn(g, 9));
        assertEquals(Arrays.asList("scene 14"), seen);
        assertEquals(16, g.stage);
        assertEquals(3, WorldTest.count(g, "千年雪莲"));
        assertEquals(3, WorldTest.count(g, "巨蛇胆"));
    }

    /** The record that saveBackup wrote to ths1: its story stage (after 25 stats, 8 slots and 2 skill levels). */
    static int backupStage() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("ths1", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        in.skipBytes(35 * 4);
        return in.readInt();
    }

    @Test public void chapterOneEndsWithTheFinalBattleTheRecordAndTheEndingWipe() throws Exception {
        Emulator.resetRms();
        GameScreen g = WorldTest.loadAt(29, 3, 0, 0, 83, 3, g0 -> new SaveManager(g0).saveClearRecord()); // an old record
        assertEquals(29, backupStage());
        WorldTest.hold(g, UP, 3000, () -> g.level.mapId == 1); // up to the temple
        BooleanSupplier completion = () -> get(g, "saveScreenOpen");
        List<String> seen = play(g, 240000, completion);
        assertEquals(Arrays.asList("scene 25", "battle at stage 31", "scene 26", "scene 27"), seen);
        assertEquals(32, g.stage);

        Emulator.key(FIRE);                              // only the soft keys answer here
        assertFalse(get(g, "saveMode"));
        Emulator.key(SOFT1);                             // save: there is a record, so it asks first
        assertTrue(get(g, "overwriteAsk"));
        assertEquals(29, backupStage());
        Emulator.key(SOFT1);                             // overwrite
        WorldTest.waitUntil(2000, () -> get(g, "saveDone"));
        assertEquals(32, backupStage());
        Emulator.key(SOFT1);                             // the ending wipe, then the title
        assertTrue(g.endTransition);
        WorldTest.waitUntil(3000, () -> get(g, "transition") != null);
        WorldTest.waitUntil(60000, () -> Emulator.current() instanceof MainCanvas);
        assertFalse(g.running);
    }
}
