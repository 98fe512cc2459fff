import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The world jobs (jobs.md §1.2, jobs 11-21) played through GameScreen's keys, from a game loaded at a
 * given map and story stage (the save is written by SaveManager and read back by GameScreen's restore path).
 */
public class WorldTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    @After public void tearDown() throws Exception { Emulator.stop(); }

    // ---- helpers ----

    /** Starts the MIDlet and stops the title canvas's loop, as MainCanvas does before startLoading(). */
    static GameMidlet startMidlet() throws Exception {
        GameMidlet m = Emulator.start(GameMidlet.class);
        set(Emulator.current(), "running", false);
        return m;
    }

    /**
     * Saves a game on map `map` at story stage `stage` with the player at (x, y) and the map scrolled to
     * (offX, offY), through SaveManager.saveAll, then loads it as "continue" does: showLoading(true, slot).
     */
    static GameScreen loadAt(int stage, int map, int offX, int offY, int x, int y, Consumer<GameScreen> more) throws Exception {
        GameMidlet m = startMidlet();
        // The game objects are built and saved on the display's serial thread. Only after
        // Emulator.sync() is the current displayable the loaded GameScreen.
        Emulator.display.getDisplay().callSerially(() -> {
            GameScreen g0 = new GameScreen(m, false, 0);
            g0.stage = stage;
            g0.level = new MapView(map, 1, g0);
            g0.level.offsetX = offX;
            g0.level.offsetY = offY;
            g0.player.avatar.setPosition(x, y);
            if (more != null) more.accept(g0);
            SaveManager sm = new SaveManager(g0);
            // Must be the same slot that createGameScreen(true, 2) reads back.
            sm.slot = 2;
            sm.saveAll();
            m.createGameScreen(true, 2);
            m.startGame();
        });
        Emulator.sync();
        GameScreen g = (GameScreen) Emulator.current();
        // A test starts only once the map and player exist and the player stands still and is not
        // blocked. Keys pressed earlier could be lost otherwise.
        assertTrue(Emulator.waitFor(3000, () -> g.level != null && g.player != null && g.player.state == 0 && !g.player.hit));
        return g;
    }

    static GameScreen loadAt(int stage, int map, int offX, int offY, int x, int y) throws Exception {
        return loadAt(stage, map, offX, offY, x, y, null);
    }

    static void set(Object o, String name, Object v) throws Exception {
        // Walks up the class chain so private fields declared on a superclass are found too.
        // NoSuchFieldException is rethrown only once the search has reached Object.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            try { java.lang.reflect.Field f = c.getDeclaredField(name); f.setAccessible(true); f.set(o, v); return; }
            catch (NoSuchFieldException e) { if (c.getSuperclass() == null) throw e; }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try { return (T) Emulator.get(o, name); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static void waitUntil(long ms, BooleanSupplier cond) { assertTrue("timed out", Emulator.waitFor(ms, cond)); }

    /** Holds a key until cond holds, releases it and waits until the player stands still. */
    static void hold(GameScreen g, int key, long ms, BooleanSupplier cond) {
        Emulator.press(key);
        boolean ok = Emulator.waitFor(ms, cond);
        Emulator.release(key);
        assertTrue("timed out holding " + key, ok);
        Emulator.waitFor(100, () -> false); // a map being entered stops the player at its end
        waitUntil(2000, () -> g.player == null || g.player.state == 0 && !g.player.stopRequested);
    }

    /** A short tap of a direction: one step, then the player stands facing that way. */
    static void step(GameScreen g, int key) {
        int x = px(g), y = py(g);
        Emulator.press(key);
        // Returns as soon as the player moves or is blocked. A step into a wall still ends within
        // 500 ms.
        Emulator.waitFor(500, () -> px(g) != x || py(g) != y || g.player.hit);
        Emulator.release(key);
        waitUntil(2000, () -> g.player == null || g.player.state == 0 && !g.player.stopRequested);
        Emulator.waitFor(70, () -> false); // two frames: door and chest checks run on the next update
    }

    static int px(GameScreen g) { return g.player.avatar.getPosX(); }
    static int py(GameScreen g) { return g.player.avatar.getPosY(); }
    static int frame(GameScreen g) { return g.player.avatar.getFrameIndex(); }
    static ItemList bag(GameScreen g) { return g.menuScreen.alchemyPanel.inventory; }
    static int money(GameScreen g) { return g.menuScreen.statusPanel.money; }

    static int count(GameScreen g, String item) {
        ItemList b = bag(g);
        // The bag has 36 cells, the same limit the shop test fills. An item that is not in the bag
        // counts as 0.
        for (int i = 0; i < 36; i++) if (item.equals(b.cellNames[i])) return b.counts[i];
        return 0;
    }

    /** The text a paint method draws, collected from drawChar/drawString. */
    static String textOf(Consumer<Graphics> painter) {
        StringBuilder sb = new StringBuilder();
        // Only the calls the panels' paint methods make are overridden. drawChar text runs on
        // without a break, and each drawString ends a line, so callers test with contains().
        painter.accept(new Graphics() {
            public void drawChar(char c, int x, int y, int a) { sb.append(c); }
            public void drawString(String s, int x, int y, int a) { sb.append(s).append('\n'); }
            public void drawImage(Image i, int x, int y, int a) { }
            public void setClip(int x, int y, int w, int h) { }
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
        });
        return sb.toString();
    }

    /** True if some pixel of the rows [y0, y1) of the screen has exactly this colour. */
    static boolean screenHas(int rgb, int y0, int y1) {
        BufferedImage s = Emulator.screenshot();
        // The alpha byte is masked off so only the RGB value is compared. 240 is the screen width.
        for (int y = y0; y < y1; y++) for (int x = 0; x < 240; x++) if ((s.getRGB(x, y) & 0xffffff) == rgb) return true;
        return false;
    }

    /** Presses fire through a dialog until the map dialog is closed. */
    static void pageThrough(GameScreen g) {
        // Bounded to 60 presses of up to 150 ms each, so a dialog that never closes fails the test
        // in about nine seconds.
        for (int i = 0; i < 60 && g.level.dialogOpen; i++) { Emulator.key(FIRE); Emulator.waitFor(150, () -> !g.level.dialogOpen); }
        assertFalse("dialog still open", g.level.dialogOpen);
    }

    /** Presses fire in the shop keeper's greeting until the buy/sell choice shows. */
    static DialogPanel openShop(GameScreen g) {
        step(g, UP);                      // face the counter
        Emulator.key(FIRE);
        assertTrue(g.level.dialogOpen);
        DialogPanel d = g.level.dialogPanel;
        // The same bound as pageThrough: keep pressing fire until the greeting turns into the
        // buy/sell choice.
        for (int i = 0; i < 60 && !(Boolean) get(d, "interactive"); i++) { Emulator.key(FIRE); Emulator.waitFor(150, () -> get(d, "interactive")); }
        assertTrue("the buy/sell choice did not show", get(d, "interactive"));
        return d;
    }

    // ---- job 11: walk, scroll ----

    @Test public void walksInFourDirectionsAndTheMapScrolls() throws Exception {
        GameScreen g = loadAt(7, 5, 0, 0, 180, 150);   // village: scrolls vertically (offsetY 0..-120)
        Emulator.press(DOWN);
        // In the village the view scrolls first: offsetY goes to -120 while the player's y stays
        // at 150.
        waitUntil(5000, () -> g.level.offsetY == -120); // the map scrolls first, the player stays put
        assertEquals(150, py(g));
        waitUntil(2000, () -> py(g) >= 165);            // then the player walks on
        Emulator.release(DOWN);
        waitUntil(1000, () -> g.player.state == 0);
        assertEquals(1, frame(g));                      // stands facing down
        int y = py(g);
        // A waitFor whose condition is always false is a fixed pause. The position must not change
        // during it.
        Emulator.waitFor(300, () -> false);
        assertEquals("stopped when the key was released", y, py(g));

        hold(g, LEFT, 2000, () -> px(g) <= 150);        // no sideways scroll here: the player walks
        assertEquals(11, frame(g));
        hold(g, RIGHT, 2000, () -> px(g) >= 170);
        assertEquals(16, frame(g));
        hold(g, UP, 6000, () -> g.level.offsetY == 0);  // walks up to y 100, then the map scrolls back
        assertEquals(6, frame(g));
        assertTrue(py(g) <= 100);

        GameScreen h = loadAt(7, 7, -2, 0, 100, 150);   // village east: scrolls horizontally (offsetX -2..-113)
        hold(h, RIGHT, 6000, () -> h.level.offsetX == -113);
        assertTrue(px(h) <= 106);
        hold(h, LEFT, 6000, () -> h.level.offsetX == -2);
    }

    // ---- job 12: exits, doors, music, story locks ----

    @Test public void walkingIntoAnExitOrFacingADoorChangesMap() throws Exception {
        // (the music each move plays cannot be checked here: with no MIDI device Manager.createPlayer fails)
        GameScreen g = loadAt(7, 3, 0, 0, 83, 3);       // mountain path, at its top edge
        hold(g, UP, 3000, () -> g.level.mapId == 1);
        assertEquals(1, g.level.mapState);               // the temple, entered from the south
        assertEquals(111, px(g));
        assertEquals(271, py(g));
        assertEquals(-120, g.level.offsetY);

        GameScreen h = loadAt(7, 7, -113, 0, 130, 121);  // in front of the smithy's door
        step(h, UP);
        waitUntil(1000, () -> h.level.mapId == 32 && !h.player.hit); // entered: a key pressed before is dropped
        hold(h, DOWN, 5000, () -> h.level.mapId == 7);  // and out again through the bottom
        assertEquals(102, px(h));
        assertEquals(119, py(h));
    }

    @Test public void storyLocksKeepThePlayerOnTheMap() throws Exception {
        GameScreen g = loadAt(3, 7, -113, 0, 205, 150); // before the blacksmith's visit the east road is shut
        hold(g, RIGHT, 3000, () -> g.blocked);
        assertTrue("the warning is typed on the top line", Emulator.waitFor(2000, () -> screenHas(0xD2E8F8, 0, 45)));
        waitUntil(8000, () -> !g.blocked);
        assertEquals(7, g.level.mapId);
        assertTrue(px(g) <= 181);                       // walked back from the edge
        int y = py(g);
        hold(g, UP, 2000, () -> py(g) < y);             // and walks again

        GameScreen h = loadAt(4, 7, -113, 0, 205, 150); // from stage 4 it leads to the forest
        hold(h, RIGHT, 3000, () -> h.level.mapId == 9);
        assertFalse(h.blocked);
    }

    // ---- job 13: NPCs ----

    @Test public void talksToAVillagerWhoTurnsToThePlayer() throws Exception {
        GameScreen g = loadAt(7, 5, 0, 0, 135, 160);
        SpriteAnimator child = g.level.npcs.sprites[0];
        for (int i = 0; i < 5 && !g.level.dialogOpen; i++) {
            // The child wanders, so the player is placed just below it again on every try, up to
            // five.
            g.player.avatar.setPosition(child.getPosX(), child.getPosY() + 9); // just below the child
            step(g, UP);                                // bumps into it, facing up
            Emulator.key(FIRE);
        }
        assertTrue(g.level.dialogOpen);
        assertTrue(g.menuLock);
        assertEquals(6, frame(g));
        assertTrue("stops and turns to the player", g.level.npcs.movers[0].mirrorMode);
        waitUntil(1000, () -> child.getFrameIndex() == 1); // faces down, towards the player
        // The child says one of three lines, chosen at random.
        assertTrue(Arrays.asList("村里的吴樵夫经常在森林里捉到小动物。/*", "我在野外见过一只很大的野猪。/*", "这几天大人们都很紧张，不让任何人出村子。/*")
                .contains(g.level.dialogPanel.text.toString()));
        assertEquals("the child's portrait and name", 2, (int) get(g.level.dialogPanel, "rangeStart"));
        Emulator.key(UP);
        assertEquals("no walking while talking", 0, g.player.state);
        pageThrough(g);
        assertFalse(g.menuLock);
        assertFalse(g.level.npcs.movers[0].mirrorMode);

        int[] before = { g.level.npcs.sprites[1].getPosX(), g.level.npcs.sprites[1].getPosY(), g.level.npcs.sprites[2].getPosX(), g.level.npcs.sprites[2].getPosY() };
        assertTrue("the villagers wander", Emulator.waitFor(5000, () -> !Arrays.equals(before, new int[] {
                g.level.npcs.sprites[1].getPosX(), g.level.npcs.sprites[1].getPosY(), g.level.npcs.sprites[2].getPosX(), g.level.npcs.sprites[2].getPosY() })));
    }

    // ---- job 15: chests and cabinets, and the chest-unlock purchase ----

    @Test public void chestsGiveTheirItemsOnceAndLockedOnesOfferTheUnlockPurchase() throws Exception {
        GameScreen g = loadAt(7, 9, -2, 0, 68, 62);     // forest, below the chest
        step(g, UP);
        Emulator.key(FIRE);
        waitUntil(1000, () -> g.level.hintBox != null); // locked: the unlock offer shows
        assertFalse(g.messageShowing);
        Emulator.key(SOFT1);                            // "yes": the SMS dialog
        Emulator.key(SOFT2);                            // closes unpaid
        assertNull(g.level.hintBox);
        assertFalse(g.exiting);
        assertFalse("the chest stays shut", g.containerOpened[0]);
        assertEquals(0, count(g, "止血草"));

        Emulator.key(FIRE);                             // paid this time, by the test's own call
        waitUntil(1000, () -> g.level.hintBox != null);
        Emulator.key(SOFT1);
        // Setting the offer's state to 0 before the SMS dialog closes is what makes it count as
        // paid. At 248 the same keys without it leave the chest shut.
        g.level.hintBox.state = 0;
        Emulator.key(SOFT2);
        assertTrue(g.exiting);

        Emulator.key(FIRE);                             // now it opens
        assertTrue(g.messageShowing);
        assertEquals("在箱子中发现了1个止血草。*", g.level.container.message.toString());
        assertEquals(1, count(g, "止血草"));
        waitUntil(3000, () -> g.level.container.finished);
        Emulator.key(FIRE);
        assertFalse(g.messageShowing);
        Emulator.key(FIRE);
        assertEquals("箱子里什么也没有了。*", g.level.container.message.toString());
        assertEquals(1, count(g, "止血草"));

        GameScreen h = loadAt(7, 31, 0, 0, 160, 201);  // the chief's house: its cabinets are free
        step(h, UP);
        Emulator.key(FIRE);
        assertNull(h.level.hintBox);
        assertEquals("在盒子中发现了1个道服。*", h.level.container.message.toString());
        assertEquals(1, count(h, "道服"));
    }

    // ---- jobs 16, 18: random battles and the way back ----

    @Test public void randomBattlesStartWhileWalkingTheWildsAndReturnToTheMap() throws Exception {
        GameScreen g = loadAt(7, 3, 0, -60, 60, 150);
        BooleanSupplier battle = () -> get(g, "battle") != null;
        for (int i = 0; i < 40 && !battle.getAsBoolean(); i++) { // walk up and down in the middle of the path
            int key = i % 2 == 0 ? DOWN : UP;
            Emulator.press(key);
            Emulator.waitFor(1200, battle);
            Emulator.release(key);
            Emulator.waitFor(100, battle);
        }
        assertTrue("no battle after a long walk", battle.getAsBoolean());
        Object b = get(g, "battle");
        assertEquals("the mountain's monsters", 1, (int) get(b, "monsterFamily"));
        // The spot where the battle began, recorded by GameScreen. Winning must put the player and
        // the scroll back there, not where the map was loaded.
        int offY = g.levelY, x = g.playerX, y = g.playerY;
        StoryTest.winBattle(g);
        assertEquals(3, g.level.mapId);
        assertEquals(offY, g.level.offsetY);            // where the battle started
        assertEquals(x, px(g));
        assertEquals(y, py(g));
    }

    // ---- jobs 19, 20: buy and sell ----

    @Test public void buysInTheGeneralStoreAndSellsAtHalfPrice() throws Exception {
        GameScreen g = loadAt(7, 30, 0, 0, 110, 149, g0 -> {
            g0.menuScreen.statusPanel.money = 3000;
            g0.menuScreen.alchemyPanel.inventory.addItem("精钢剑");
        });
        openShop(g);
        Emulator.key(FIRE);                              // 买
        waitUntil(1000, () -> get(g, "shopScreen") != null);
        ItemShop shop = get(g, "shopScreen");
        Emulator.key(FIRE);                              // 止血草, 10
        assertEquals(0, shop.result);
        // 3000 - 10 = 2990.
        assertEquals(2990, money(g));
        assertEquals(1, count(g, "止血草"));
        waitUntil(1000, () -> !shop.showingResult);
        for (int i = 0; i < 7; i++) Emulator.key(RIGHT); // 斗魁冠, 1500: the name its description and stats go by
        Emulator.key(FIRE);
        // 2990 - 1500 = 1490.
        assertEquals(1490, money(g));
        assertEquals(1, count(g, "斗魁冠"));
        waitUntil(1000, () -> !shop.showingResult);
        for (int i = 0; i < 3; i++) Emulator.key(LEFT);  // 凝碧玉镯, 1000: the name the bag and equipment know
        Emulator.key(FIRE);
        // 1490 - 1000 = 490. A second bracelet at 1000 costs more than is left, which gives result
        // 3.
        assertEquals(490, money(g));
        assertEquals(1, count(g, "凝碧玉镯"));
        waitUntil(1000, () -> !shop.showingResult);
        Emulator.key(FIRE);                              // again: too dear
        assertEquals(3, shop.result);
        assertEquals(490, money(g));
        assertEquals(1, count(g, "凝碧玉镯"));
        waitUntil(1000, () -> shop.buying);              // then the silver offer shows
        Emulator.key(FIRE);
        waitUntil(1000, () -> shop.playerState != null);
        Emulator.key(SOFT2);                             // ends unpaid
        assertFalse(shop.buying);
        assertEquals(490, money(g));
        Emulator.key(SOFT2);                             // leave: "多谢惠顾"
        waitUntil(1000, () -> get(g, "shopScreen") == null && g.level.dialogOpen);
        assertEquals("多谢惠顾。/*", g.level.dialogPanel.text.toString());
        pageThrough(g);

        DialogPanel d = openShop(g);
        Emulator.key(DOWN);                              // 卖
        assertEquals(201, d.cursorY);
        Emulator.key(FIRE);
        waitUntil(1000, () -> get(g, "sellScreen") != null);
        ItemShop2 sell = get(g, "sellScreen");
        // The sell cursor starts on the first cell, which holds 炼丹炉.
        assertEquals("炼丹炉", bag(g).cellNames[bag(g).cursorIndex]);
        Emulator.key(FIRE);                              // a quest item: refused
        assertEquals(5, sell.result);
        assertEquals(490, money(g));
        assertEquals(1, count(g, "炼丹炉"));
        waitUntil(1000, () -> !sell.showingResult);
        Emulator.key(RIGHT);
        Emulator.key(FIRE);                              // 精钢剑 (100) sells for 50
        assertEquals(0, sell.result);
        // Half of 100 is 50: 490 + 50 = 540.
        assertEquals(540, money(g));
        assertEquals(0, count(g, "精钢剑"));
        waitUntil(1000, () -> !sell.showingResult);
        for (int i = 0; i < 3; i++) Emulator.key(RIGHT);
        assertEquals("凝碧玉镯", bag(g).cellNames[bag(g).cursorIndex]);
        Emulator.key(FIRE);                              // the store's piece (1000) sells for 500
        assertEquals(0, sell.result);
        // Half of 1000 is 500: 540 + 500 = 1040.
        assertEquals(1040, money(g));
        assertEquals(0, count(g, "凝碧玉镯"));
        Emulator.key(SOFT2);
        waitUntil(1000, () -> get(g, "sellScreen") == null && g.level.dialogOpen);
    }

    @Test public void shopRulesBagOfThirtySixAndSilverCappedAt9999() throws Exception {
        GameScreen g = loadAt(7, 32, 0, 0, 98, 120, g0 -> {
            g0.menuScreen.statusPanel.money = 9000;
            ItemList b = g0.menuScreen.alchemyPanel.inventory;
            // Fills the bag to all 36 cells with distinct items, skipping 青竹弓. Buying it later is
            // then a new item with no free cell (result 2), while 精钢剑, added here once, can still
            // stack.
            for (int i = 0; b.countItems() < 36; i++) if (!b.itemNames[i].equals("青竹弓")) b.addItem(b.itemNames[i]);
        });
        openShop(g);                                     // the smithy
        Emulator.key(FIRE);
        waitUntil(1000, () -> get(g, "shopScreen") != null);
        ItemShop shop = get(g, "shopScreen");
        Emulator.key(FIRE);                              // 精钢剑: already in the full bag, stacks
        assertEquals(0, shop.result);
        // 9000 - 100 = 8900. Stacking onto the sword already in the bag needs no free cell.
        assertEquals(8900, money(g));
        assertEquals(2, count(g, "精钢剑"));
        waitUntil(1000, () -> !shop.showingResult);
        for (int i = 0; i < 3; i++) Emulator.key(RIGHT); // 青竹弓: a new item, the bag is full
        Emulator.key(FIRE);
        assertEquals(2, shop.result);
        assertEquals(8900, money(g));
        assertEquals(0, count(g, "青竹弓"));
        assertEquals(36, bag(g).countItems());
        waitUntil(1000, () -> !shop.showingResult);

        // Key code 48 is the MIDP code for the '0' key. It opens the silver offer from the item
        // list. 8900 + 2000 = 10900, which is capped to 9999.
        Emulator.key(48);                                // the silver offer, paid by the test: +2000, capped
        Emulator.key(FIRE);
        waitUntil(1000, () -> shop.playerState != null);
        // As at 257, state 0 on the silver offer makes its close at 401 count as paid. Without it
        // the money would stay at 8900.
        shop.playerState.state = 0;
        Emulator.key(SOFT2);
        assertEquals(9999, money(g));
        Emulator.key(SOFT2);
        waitUntil(1000, () -> get(g, "shopScreen") == null && g.level.dialogOpen);
        pageThrough(g);

        openShop(g);                                     // selling is capped too
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        waitUntil(1000, () -> get(g, "sellScreen") != null);
        Emulator.key(RIGHT);
        assertEquals("精钢剑", bag(g).cellNames[bag(g).cursorIndex]);
        // With the silver already at 9999 the sale still takes the sword (count 2 to 1), but the
        // money stays capped.
        Emulator.key(FIRE);
        assertEquals(9999, money(g));
        assertEquals(1, count(g, "精钢剑"));
    }

    // ---- job 21: the 道家秘籍 shop ----

    @Test public void theDaoistShopShowsItsSixOffersAndPaysNothingUnpaid() throws Exception {
        GameScreen g = loadAt(7, 7, -2, 0, 100, 150, g0 -> g0.menuScreen.statusPanel.money = 100);
        Emulator.display.getDisplay().callSerially(() -> { g.keyPressed(SOFT2); g.keyPressed(FIRE); }); // FIRE before the list's first paint
        waitUntil(1000, () -> get(g, "dialogue") != null);
        ShopPanel p = get(g, "dialogue");
        String[] offers = { "立刻获得2000银两", "全体等级立刻提升1级", "双倍经验", "双倍银两", "双倍掉宝", "激活另外2个存档位置" };
        // Each entry is the keys that lead from offer i-1 to offer i. Offers sit two to a row, so
        // DOWN then LEFT goes from the right end of one row to the left of the next. The first
        // entry is empty because the list starts on offer 0.
        int[][] moves = { {}, { RIGHT }, { DOWN, LEFT }, { RIGHT }, { DOWN, LEFT }, { RIGHT } };
        for (int i = 0; i < 6; i++) {
            for (int k : moves[i]) Emulator.key(k);
            assertEquals(i, p.selectedItem);
            String text = textOf(p::paint);
            assertTrue(text, text.contains(offers[i]) && text.contains("2元"));
            Emulator.key(FIRE);                          // the price screen
            assertTrue(p.showingPrompt);
            assertTrue(textOf(p::paint).contains("需支付信息费2元"));
            Emulator.key(FIRE);                          // pay: the SMS dialog
            assertTrue(p.inSubMenu);
            assertTrue(textOf(p::paint).contains("未扣费"));
            Emulator.key(SOFT2);                         // it ends unpaid, back to the list
            assertFalse(p.inSubMenu);
            assertFalse(p.showingPrompt);
        }
        assertEquals(100, money(g));
        // None of these flags may be left set by the six unpaid offers.
        assertFalse(g.paused || g.loaded || g.busy || g.dirty);
        // No level was gained either: the level-up offer was never paid.
        assertEquals(1, g.menuScreen.statusPanel.levelA);
        Emulator.key(SOFT2);
        waitUntil(1000, () -> get(g, "dialogue") == null);
        hold(g, RIGHT, 2000, () -> px(g) > 103 || g.level.offsetX < -2); // walking again
    }

    // ---- the rules under the walking: collision masks, house walls ----

    @Test public void wallsStopThePlayer() throws Exception {
        GameScreen g = loadAt(7, 31, 0, 0, 60, 130);    // the chief's house: walls are boxes in SpriteLayout
        hold(g, UP, 3000, () -> g.player.hit);
        Emulator.waitFor(200, () -> false);
        assertEquals(100, py(g));
        assertEquals(6, frame(g));

        GameScreen h = loadAt(7, 7, -2, 0, 100, 150);   // outdoors the masks decide: an opaque mask is a wall
        // A mutable image from createImage is fully opaque, so this mask blocks every step.
        // Neither the player nor the map may move.
        Image wall = Image.createImage(240, 320);
        h.level.secondCollisionImage = wall;
        Emulator.press(RIGHT);
        Emulator.waitFor(500, () -> false);
        assertTrue(h.player.hit);
        assertEquals(100, px(h));
        assertEquals(-2, h.level.offsetX);
        Emulator.release(RIGHT);
        waitUntil(1000, () -> h.player.state == 0);

        // 102 = 3 × 34, so the sheet holds three 34-pixel rows in one column.
        SpriteAnimator tall = new SpriteAnimator(Image.createImage(20, 102), 20, 34); // a sheet of one column, three rows
        tall.setFrame(3);
        int[] at = new int[1];
        tall.paint(new Graphics() { public void drawImage(Image i, int x, int y, int a) { at[0] = y; } public void setClip(int x, int y, int w, int h) { } });
        // Frames count from 1. Frame 3 is drawn shifted up by two rows: -(3 - 1) × 34 = -68.
        assertEquals("frame 3 is the third row", -68, at[0]);
    }

    // ---- what a map holds changes with the story stage ----

    @Test public void mapsLoadAndTakeKeysAtEveryStoryStage() throws Exception {
        // Both stages must load the cave and still take a step.
        for (int stage : new int[] {12, 21}) {           // the cave (map 13): its pig and shrine images
            GameScreen g = loadAt(stage, 13, -2, 0, 6, 74);
            assertEquals(13, g.level.mapId);
            step(g, RIGHT);
        }
        GameScreen g = loadAt(18, 1, 0, -120, 97, 272); // the temple with no one in it
        // At this stage the temple has no NPCs at all, so fire must not open a dialog. The step at
        // 487 must still work.
        assertNull(g.level.npcs);
        Emulator.key(FIRE);
        assertFalse(g.level.dialogOpen);
        step(g, UP);
    }
}
