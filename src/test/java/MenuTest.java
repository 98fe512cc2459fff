/*
 * Plays the in-game menu through the headless emulator by key presses, then checks the menu
 * panels' fields, the text a paint draws, screenshot pixels and the record stores. Each test
 * begins with enterWorld, which writes a slot-1 record by hand, restores it through GameMidlet and
 * empties the stores again, so saves made later are the only records present. Helpers walk the
 * tabs and pages (openTab, equipFromBag, unequip, pickRecipe), rewrite the bag in place (setBag),
 * and read private fields by reflection through Emulator.get. tearDown stops the MIDlet and resets
 * the one static the tests change.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** The in-game menu (F1 on the map): MenuScreen and its pages, played by keys through GameMidlet. */
public class MenuTest {
    /**
     * Negative key codes passed straight to Emulator.key; as the tests use them, F1 opens the menu
     * from the map and unequips on the equipment page, F2 backs out of a page, a dialog or the tab
     * row.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, F1 = -6, F2 = -7;

    /**
     * Emulator.stop destroys the MIDlet and kills its threads; record stores are not cleared here,
     * since enterWorld clears them itself.
     */
    @After public void tearDown() throws Exception {
        Emulator.stop();
        GameScreen.counter = 0; // static: would leak into the next test
    }

    // ---------------------------------------------------------------- jobs

    @Test public void tabsMoveWrapEnterAndClose() throws Exception {
        // Map 26 at stage 4, with only the furnace in the bag; most tests start from this state.
        GameScreen g = enterWorld(26, 4);
        MenuScreen menu = g.menuScreen;
        Emulator.key(F1);
        assertTrue(g.menuScreenOpen);
        Emulator.key(LEFT);
        assertEquals(5, cursor(menu)); // wraps to the last of the six tabs
        Emulator.key(RIGHT);
        Emulator.key(RIGHT);
        Emulator.key(RIGHT);
        // Three RIGHTs from 5 give 0, 1, 2, so RIGHT wraps past the last tab just as LEFT wraps
        // before the first.
        assertEquals(2, cursor(menu));
        // Taken before the page is entered and left, and compared again once the menu is closed.
        int x = g.player.avatar.getPosX();
        Emulator.key(FIRE);
        assertTrue(menu.pageOpen);
        // The page that opens is the one the tab cursor was on.
        assertEquals(2, Emulator.get(menu, "screenState"));
        Emulator.key(F2); // back to the tab row
        assertFalse(menu.pageOpen);
        closeMenu(g);
        assertEquals(x, g.player.avatar.getPosX()); // the arrows moved the tab cursor, not the hero
        Emulator.key(F1);
        assertTrue(g.menuScreenOpen);
        assertEquals(0, cursor(menu)); // opens again on the first tab
    }

    /**
     * Every stat is set to a distinct value and then read back from screenshot pixels, so a number
     * drawn in the wrong place or from the wrong hero shows up as a mismatch.
     */
    @Test public void statusPageShowsEachHerosNumbers() throws Exception {
        GameScreen g = enterWorld(26, 4);
        HudLayout s = g.menuScreen.statusPanel;
        s.levelA = 3; s.expA = 120; s.nextExpA = 1050; s.hp1 = 97; s.maxHp1 = 142; s.mp1 = 88; s.maxMp1 = 131;
        s.attack1 = 31; s.defense1 = 28; s.mpGrowth1 = 6; s.bodyGrowth1 = 5; s.speed1 = 7;
        s.levelB = 2; s.expB = 45; s.nextExpB = 700; s.hp2 = 61; s.maxHp2 = 136; s.mp2 = 79; s.maxMp2 = 135;
        s.attack2 = 27; s.defense2 = 24; s.mpGrowth2 = 9; s.bodyGrowth2 = 8; s.speed2 = 4;
        // With each digit in its own colour, digitAt can tell which digit a pixel belongs to.
        g.menuScreen.images[6] = digitImage(); // ui/num.png with one colour per digit
        Emulator.key(F1);
        // The tab cursor starts at 0 when the menu opens, so FIRE opens the status page.
        Emulator.key(FIRE);
        // Same order as statusNumbers returns: level, exp, exp needed, HP, max HP, MP, max MP,
        // attack, defense, the two growth values, speed.
        int[] hero1 = {3, 120, 1050, 97, 142, 88, 131, 31, 28, 6, 5, 7};
        int[] hero2 = {2, 45, 700, 61, 136, 79, 135, 27, 24, 9, 8, 4};
        // Polled because the screenshot only shows the numbers once the page has been painted.
        assertTrue(Emulator.waitFor(2000, () -> Arrays.equals(hero1, statusNumbers())));
        Emulator.key(FIRE); // the other hero
        assertTrue(s.showSecondHero);
        assertTrue(Emulator.waitFor(2000, () -> Arrays.equals(hero2, statusNumbers())));
        Emulator.key(FIRE);
        // A third FIRE goes back to the first hero; the message shows what was read if it fails.
        assertTrue(Arrays.toString(hero1) + " shown as " + Arrays.toString(statusNumbers()), Emulator.waitFor(2000, () -> Arrays.equals(hero1, statusNumbers())));
    }

    @Test public void unequippingReturnsTheItemAndTakesItsBonusOff() throws Exception {
        GameScreen g = enterWorld(26, 4, "止血草");
        ItemStatModifier eq = g.menuScreen.itemPanel;
        HudLayout s = g.menuScreen.statusPanel;
        eq.firstHeroSlots[0] = 0;      // 精钢剑 on 旻天, as a loaded save has it
        s.attack1 += 6;
        eq.secondHeroSlots[3] = 12;  // 凝碧玉镯 on 凌月琴
        // maxHp2 starts at 124 from enterWorld's record, so 324 here; unequipping must bring it
        // back to 124.
        s.maxHp2 += 200;
        s.hp2 = s.maxHp2;
        Emulator.key(F1);
        // Tab 1 is the equipment page.
        Emulator.key(RIGHT);
        Emulator.key(FIRE);
        assertTrue(drawn(g).contains("<精钢剑>精心打造的钢剑。"));
        // Attack goes from 31 back to 25, the value from enterWorld's record.
        Emulator.key(F1); // unequip 旻天's weapon
        assertEquals(-1, eq.firstHeroSlots[0]);
        assertEquals(25, s.attack1);
        assertEquals(1, countOf(g, "精钢剑"));
        assertTrue(drawn(g).contains("<当前无装备>"));
        Emulator.key(F1); // an empty slot: nothing happens
        assertEquals(1, countOf(g, "精钢剑"));
        Emulator.key(FIRE); // 凌月琴's slots
        assertTrue(eq.showSecondHero);
        // Five DOWNs stop on slot 3, so the cursor stops at the last slot instead of wrapping.
        for (int i = 0; i < 5; i++) Emulator.key(DOWN);
        assertEquals(3, eq.selectedSlot); // four slots
        Emulator.key(F1);
        assertEquals(-1, eq.secondHeroSlots[3]);
        assertEquals(124, s.maxHp2);
        assertEquals(124, s.hp2); // HP cut down to the new maximum
        assertEquals(1, countOf(g, "凝碧玉镯"));
    }

    /**
     * Skill counts are set directly; the cursor range and the description shown follow them.
     */
    @Test public void skillsPageListsEachHerosLearnedSkills() throws Exception {
        GameScreen g = enterWorld(26, 4);
        SkillDescriptionPanel k = g.menuScreen.skillPanel;
        k.skillCountA = 3; // 旻天 knows three skills, 凌月琴 two
        k.skillCountB = 2;
        Emulator.key(F1);
        Emulator.key(RIGHT);
        Emulator.key(RIGHT);
        Emulator.key(FIRE);
        for (int i = 0; i < 5; i++) Emulator.key(DOWN);
        assertEquals(2, k.selectedSkill); // stops on the last learned skill
        // The first hero's skills use descriptions 0 to 2 here.
        assertTrue(drawn(g).contains(plain(k.descriptions[2])));
        Emulator.key(UP);
        assertTrue(drawn(g).contains(plain(k.descriptions[1])));
        Emulator.key(FIRE); // 凌月琴
        assertTrue(k.showSecondHero);
        // Switching hero puts the skill cursor back on the first skill.
        assertEquals(0, k.selectedSkill);
        for (int i = 0; i < 5; i++) Emulator.key(DOWN);
        assertEquals(1, k.selectedSkill);
        // The second hero's second skill shows descriptions[5], so that hero's entries begin at
        // index 4.
        assertTrue(drawn(g).contains(plain(k.descriptions[5])));
        int before = k.scrollOffset;
        // No key is pressed, so the scrolling runs on its own timer; hence the polling.
        assertTrue(Emulator.waitFor(2000, () -> k.scrollOffset != before)); // the description scrolls
    }

    @Test public void bagEquipsAndUsesOnTheChosenHero() throws Exception {
        // enterWorld stacks repeats: cell 0 furnace, cell 1 青竹弓 ×1, cell 2 止血草 ×2.
        GameScreen g = enterWorld(26, 4, "青竹弓", "止血草", "止血草");
        AlchemyCanvas bag = g.menuScreen.alchemyPanel;
        HudLayout s = g.menuScreen.statusPanel;
        s.hp2 = 40;
        openTab(g, 3);
        // Two RIGHTs from cell 0 reach cell 2.
        Emulator.key(RIGHT);
        Emulator.key(RIGHT); // 止血草 ×2
        assertTrue(drawn(g).contains("<止血草>随处可见的止血草药。生命+50"));
        // FIRE on an item opens the hero chooser; its cursor rows sit at y 59 for 旻天 and 80 for
        // 凌月琴.
        Emulator.key(FIRE);
        Emulator.key(DOWN); // for 凌月琴
        assertEquals(80, bag.heroCursorY);
        Emulator.key(FIRE);
        waitIdle(bag);
        // 40 + 50 from the herb's "生命+50".
        assertEquals(90, s.hp2);
        // 130 is the first hero's HP from enterWorld's record, so only the chosen hero was healed.
        assertEquals(130, s.hp1);
        assertEquals(1, countOf(g, "止血草"));
        Emulator.key(LEFT); // 青竹弓
        Emulator.key(FIRE);
        Emulator.key(FIRE); // the cursor stays on 凌月琴
        waitIdle(bag);
        // 3 is the bow's index into the item table, now in 凌月琴's weapon slot.
        assertEquals(3, g.menuScreen.itemPanel.secondHeroSlots[0]);
        assertEquals(28, s.attack2);
        assertEquals(0, countOf(g, "青竹弓"));
        // The bow's cell is emptied and the herb stack moves from cell 2 to cell 1.
        assertEquals("止血草", bag.inventory.cellNames[1]); // the bag closes up
        assertNull(bag.inventory.cellNames[2]);
    }

    @Test public void furnaceCraftsWithMaterialsAndSellsOnlyUnpaid() throws Exception {
        GameScreen g = enterWorld(26, 4, "止血草", "水精魄", "千年雪莲");
        AlchemyCanvas a = g.menuScreen.alchemyPanel;
        openTab(g, 3);
        assertEquals(0, a.inventory.cursorIndex);
        // Both keys run in one event on the event thread, so RIGHT reaches the furnace before it
        // has painted and filled its recipes.
        Emulator.display.getDisplay().callSerially(() -> { g.keyPressed(FIRE); g.keyPressed(RIGHT); }); // RIGHT before the furnace's first paint
        assertTrue(Emulator.waitFor(2000, () -> a.furnace != null && a.furnace.focused));
        assertEquals(0, a.furnace.cursorIndex);
        // Sixteen recipes, the same sixteen as the table in craftingTakesExactlyItsMaterials.
        assertEquals(16, a.furnace.countItems()); // the recipes
        assertTrue(drawn(g).contains("<血灵丹>可恢复大量生命的金丹。生命+100练制材料：水精魄1个，止血草1个。"));
        // g.frame is the alchemy level (0 here); crafting with none opens a purchase offer.
        Emulator.key(FIRE); // no alchemy learned: the "learn alchemy" offer
        assertNotNull(popup(a));
        Emulator.key(FIRE); // send
        Emulator.key(F2);
        assertNull(popup(a));
        // The popup's state was never set to 0, so no reward is given.
        assertEquals(0, g.frame); // unpaid
        Emulator.key(FIRE);
        // State 0 is what the tests treat as a completed payment; after F2 the reward applies:
        // level 1 and 500 money.
        popup(a).state = 0; // the test pays
        Emulator.key(F2);
        assertEquals(1, g.frame);
        assertEquals(500, g.menuScreen.statusPanel.money);

        Emulator.key(FIRE); // 血灵丹 = 止血草 + 水精魄
        waitIdle(a);
        // Result codes the tests rely on: 6 after a craft, 4 for missing materials, 2 for a full
        // bag, 1 for an item the hero cannot use.
        assertEquals(6, Emulator.get(a, "result"));
        assertEquals(1, countOf(g, "血灵丹"));
        assertEquals(0, countOf(g, "止血草"));
        assertEquals(0, countOf(g, "水精魄"));
        Emulator.key(FIRE); // again: "材料不足", then the materials offer
        assertTrue(Emulator.waitFor(2000, () -> popup(a) != null));
        // The materials just used are gone, so the same recipe now fails with 4 and the materials
        // offer follows.
        assertEquals(4, Emulator.get(a, "result"));
        Emulator.key(F2);
        assertNull(popup(a));
        assertEquals(0, countOf(g, "水精魄")); // unpaid: no materials
        // Four RIGHTs from recipe 0 reach recipe 4, 九转丹, which needs alchemy level 2.
        for (int i = 0; i < 4; i++) Emulator.key(RIGHT); // 九转丹 needs the higher level
        Emulator.key(FIRE);
        assertNotNull(popup(a));
        Emulator.key(FIRE);
        Emulator.key(F2);
        // Left unpaid, the level stays 1 and the recipe's 千年雪莲 is not taken.
        assertEquals(1, g.frame);
        assertEquals(1, countOf(g, "千年雪莲"));
        Emulator.key(F2); // leave the furnace
        // Leaving the furnace drops it and puts the bag cursor back on cell 0.
        assertNull(a.furnace);
        assertEquals(0, a.inventory.cursorIndex);
    }

    @Test public void questNotesShowTheHintForTheStage() throws Exception {
        GameScreen g = enterWorld(26, 4);
        openTab(g, 4);
        // The hint text is built after the page opens, so the buffer is polled.
        assertTrue(Emulator.waitFor(2000, () -> g.menuScreen.questPanel.buffer != null));
        assertEquals("到桑野村的野外，在那里寻找山神封豨。(建议等级2级)", g.menuScreen.questPanel.buffer.toString());
        assertTrue(drawn(g).contains("到桑野村的野外，在那里寻找山神封豨。(建议等级2级)"));
        Emulator.key(F2);
        closeMenu(g);
        // The hint is chosen from g.stage when the page opens again.
        g.stage = 9;
        openTab(g, 4);
        assertTrue(Emulator.waitFor(2000, () -> g.menuScreen.questPanel.buffer != null));
        assertEquals("去村西面的郎中家里问他要一些雄黄粉末。", g.menuScreen.questPanel.buffer.toString());
    }

    @Test public void systemPageSavesCountingDownAndKeepsSlots2And3Locked() throws Exception {
        GameScreen g = enterWorld(26, 4, "止血草");
        SaveLoadScreen p = g.menuScreen.systemPanel;
        openTab(g, 5);
        // System page rows, as the tests use them: 0 返回游戏, 1 存档, 2 音乐, 3 帮助, 4 关于, 5 退出.
        Emulator.key(DOWN); // 存档
        Emulator.key(FIRE);
        assertTrue(p.active);
        // Slot 1 has no record because enterWorld emptied the stores after loading.
        assertTrue(drawn(g).contains("<存档2>\n尚未激活\n"));
        assertTrue(drawn(g).contains("<存档3>\n尚未激活\n"));
        assertTrue(drawn(g).contains("<存档1>\n没有记录\n"));
        Emulator.key(FIRE); // slot 1 → save or load?
        assertTrue(p.saveDialogOpen);
        Emulator.key(FIRE); // save
        assertTrue(Emulator.waitFor(3000, () -> !p.saveDialogOpen));
        // Each save lowers g.volume by one: 2 now, and 1 after the second save at the end.
        assertEquals(2, g.volume);
        assertTrue(GameMidlet.slot1Saved);
        assertTrue(GameMidlet.slot1Summary, GameMidlet.slot1Summary.endsWith("+<天清观炼丹房>"));
        // The only record in Ths001 is the one this save wrote.
        assertEquals(1, records("Ths001"));
        Emulator.key(DOWN); // slot 2
        Emulator.key(FIRE);
        assertFalse(p.saveDialogOpen);
        assertTrue(p.tutorialMode); // the offer to activate slots 2 and 3
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(2000, () -> p.helper != null));
        Emulator.key(F2);
        assertFalse(p.tutorialMode);
        // g.dirty turns true only when the slot offer is paid (see
        // purchaseRewardsArriveOnlyWhenPaid).
        assertFalse(g.dirty); // unpaid: still locked
        assertEquals(0, records("Ths002"));
        String shown = drawn(g);
        assertTrue(shown.contains("<存档2>\n尚未激活\n") && shown.contains("<存档3>\n尚未激活\n"));
        assertTrue(shown, shown.contains("<天清观炼丹房>")); // slot 1 shows when and where
        // Back to slot 1, FIRE opens the dialog, FIRE saves again.
        Emulator.key(UP);
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(3000, () -> !p.saveDialogOpen));
        assertEquals(1, g.volume);
    }

    @Test public void systemPageLoadsASlot() throws Exception {
        GameScreen g = enterWorld(26, 4, "止血草");
        SaveLoadScreen p = g.menuScreen.systemPanel;
        openTab(g, 5);
        // 存档 row, then slot 1, then the save-or-load dialog; DOWN moves it to load.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        Emulator.key(DOWN); // load slot 1, which has no save yet
        Emulator.key(FIRE);
        // confirmed drops once the message has been shown, and the game stays on the same screen.
        assertTrue(Emulator.waitFor(3000, () -> !p.confirmed)); // "没有存档，不可读取！"
        assertTrue(Emulator.current() == g && !g.resetRequested);
        Emulator.key(F2);
        assertFalse(p.saveDialogOpen);
        g.menuScreen.statusPanel.money = 1234;
        // Slot index 0 by default, so this writes Ths001.
        new SaveManager(g).saveAll(); // slot 1
        // Changed after saving, so 1234 after the load can only come from the store.
        g.menuScreen.statusPanel.money = 5;
        Emulator.key(FIRE);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        // Loading goes through the title canvas and then builds a new GameScreen.
        assertTrue(Emulator.waitFor(5000, () -> Emulator.current() instanceof MainCanvas));
        assertTrue(Emulator.waitFor(10000, () -> Emulator.current() instanceof GameScreen));
        GameScreen h = (GameScreen) Emulator.current();
        assertTrue(Emulator.waitFor(5000, () -> h.running && h.level != null));
        assertEquals(1234, h.menuScreen.statusPanel.money);
        assertEquals(26, h.level.mapId);
    }

    @Test public void systemPageMusicHelpAboutAndQuit() throws Exception {
        GameScreen g = enterWorld(26, 4);
        SaveLoadScreen p = g.menuScreen.systemPanel;
        openTab(g, 5);
        // Row 0 closes the menu, which shuts at its next paint.
        Emulator.key(FIRE); // 返回游戏
        assertTrue(Emulator.waitFor(2000, () -> !g.menuScreenOpen));
        openTab(g, 5);
        Emulator.key(DOWN);
        Emulator.key(DOWN); // 音乐
        Emulator.key(FIRE);
        int volume = MainCanvas.musicVolume;
        Emulator.key(RIGHT);
        // The volume stays within 0 to 3: from 3, RIGHT keeps 3 and two LEFTs give 1; from 0,
        // RIGHT gives 1 and two LEFTs give 0.
        assertEquals(Math.min(volume + 1, 3), MainCanvas.musicVolume);
        Emulator.key(LEFT);
        Emulator.key(LEFT);
        assertEquals(Math.max(Math.min(volume + 1, 3) - 2, 0), MainCanvas.musicVolume);
        Emulator.key(F2);
        assertFalse(p.active);
        Emulator.key(DOWN); // 帮助
        Emulator.key(FIRE);
        Emulator.key(DOWN);
        Emulator.key(FIRE); // [炼制说明]
        assertTrue(MainCanvas.helpOpen);
        assertEquals(107, MainCanvas.textStart);
        // scrollY falls with no key pressed, so the help text scrolls by itself.
        assertTrue(Emulator.waitFor(2000, () -> p.scrollY < 188)); // the text scrolls
        Emulator.key(F2);
        assertFalse(MainCanvas.helpOpen);
        Emulator.key(F2);
        assertFalse(p.active);
        Emulator.key(DOWN); // 关于
        Emulator.key(FIRE);
        assertEquals(4, p.screenMode);
        assertTrue(p.active);
        assertTrue(drawn(g).contains("<开发商>"));
        Emulator.key(F2);
        Emulator.key(DOWN); // 退出
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(5000, () -> Emulator.current() instanceof MainCanvas));
        MainCanvas title = (MainCanvas) Emulator.current();
        // 退出 returns to the title canvas in screen state 2.
        assertEquals(2, Emulator.get(title, "screenState"));
    }

    @Test public void savedGameLoadsAfterTheEmulatorRestarts() throws Exception {
        GameScreen g = enterWorld(26, 4, "止血草");
        g.menuScreen.statusPanel.money = 777;
        g.menuScreen.statusPanel.levelA = 5;
        openTab(g, 5);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(3000, () -> !g.menuScreen.systemPanel.saveDialogOpen));
        // Emulator keeps its record store manager across stop and start, so the save written above
        // survives.
        Emulator.stop();
        // GameMidlet is loaded by the system class loader, so its statics keep their values across
        // Emulator.start.
        GameMidlet.slot1Saved = false; // a new JVM would start with nothing read yet
        GameMidlet.slot1Summary = null;

        Emulator.start(GameMidlet.class); // the record stores are kept
        MainCanvas title = (MainCanvas) Emulator.current();
        assertTrue(Emulator.waitFor(10000, () -> StartupTest.state(title) == 1));
        Emulator.key(F1); // music on
        Emulator.key(DOWN); // 继续游戏
        Emulator.key(FIRE);
        assertEquals(5, StartupTest.state(title));
        // Set again at start, so the summary was read from the kept store.
        assertTrue(GameMidlet.slot1Saved);
        Emulator.key(FIRE); // slot 1
        assertTrue(Emulator.waitFor(10000, () -> Emulator.current() instanceof GameScreen));
        GameScreen h = (GameScreen) Emulator.current();
        assertTrue(Emulator.waitFor(5000, () -> h.level != null));
        assertEquals(777, h.menuScreen.statusPanel.money);
        assertEquals(5, h.menuScreen.statusPanel.levelA);
        assertEquals(1, countOf(h, "止血草"));
        assertEquals(26, h.level.mapId);
        assertEquals(4, h.stage);
    }

    // ---------------------------------------------------------------- rules

    @Test public void equippingThenUnequippingLeavesTheStatsAsTheyWere() throws Exception {
        // Every equippable item is equipped and unequipped on each hero allowed to wear it, and
        // the stats must end where they began.
        GameScreen g = enterWorld(26, 4);
        AlchemyCanvas bag = g.menuScreen.alchemyPanel;
        ItemStatModifier eq = g.menuScreen.itemPanel;
        int[] base = stats(g.menuScreen.statusPanel);
        String[] hero1 = {"精钢剑", "炽焰剑", "龙渊剑", "沉龙剑", "道服", "玄铠", "羽鳞衣"};
        String[] hero2 = {"青竹弓", "铁翎弓", "霜星弓", "玲珑弓", "霓裳衣", "金丝甲", "鹿霓衣"};
        String[] both = {"凝碧玉镯", "玉玲珑", "七星冠", "斗魁冠", "白鹿巾", "丹霞巾", "百辟珠"};
        List<Object[]> cases = new ArrayList<>();
        for (String n : hero1) cases.add(new Object[]{n, 59});
        for (String n : hero2) cases.add(new Object[]{n, 80});
        // Items either hero can wear are tried on both, once with row 59 and once with row 80.
        for (String n : both) { cases.add(new Object[]{n, 59}); cases.add(new Object[]{n, 80}); }
        Emulator.key(F1);
        for (Object[] c : cases) {
            String name = (String) c[0];
            int mode = (Integer) c[1];
            // setBag puts the item in cell 1, the cell equipFromBag equips.
            setBag(g, name);
            equipFromBag(g, mode);
            int[] slots = mode == 59 ? eq.firstHeroSlots : eq.secondHeroSlots;
            int slot = 0;
            while (slot < 4 && (slots[slot] == -1 || !name.equals(bag.inventory.itemNames[slots[slot]]))) slot++;
            assertTrue(name, slot < 4);
            assertEquals(name, 0, countOf(g, name));
            // The equip must change at least one stat, or the final comparison would prove
            // nothing.
            assertFalse(name, Arrays.equals(base, stats(g.menuScreen.statusPanel)));
            unequip(g, mode == 80, slot);
            assertEquals(name, -1, slots[slot]);
            assertEquals(name, 1, countOf(g, name));
            assertArrayEquals(name + " for " + mode, base, stats(g.menuScreen.statusPanel));
        }
        // a second weapon replaces the first: the first goes back to the bag with its bonus
        setBag(g, "精钢剑", "炽焰剑");
        equipFromBag(g, 59);
        Emulator.key(RIGHT);
        equipFromBag(g, 59);
        // Item index 1 has replaced index 0 in the weapon slot.
        assertEquals(1, eq.firstHeroSlots[0]);
        assertEquals(1, countOf(g, "精钢剑"));
        // 25 base, 精钢剑's 6 taken off again and 炽焰剑's 15 added.
        assertEquals(25 + 15, g.menuScreen.statusPanel.attack1);
        // an item the chosen hero cannot wear stays in the bag, with the "cannot use" label
        setBag(g, "青竹弓");
        Emulator.key(RIGHT);
        Emulator.key(FIRE);
        if (bag.heroCursorY != 59) Emulator.key(DOWN);
        Emulator.key(FIRE);
        waitIdle(bag);
        assertEquals(1, Emulator.get(bag, "result"));
        assertEquals(1, countOf(g, "青竹弓"));
        assertEquals(-1, eq.secondHeroSlots[0]);
    }

    @Test public void craftingTakesExactlyItsMaterials() throws Exception {
        GameScreen g = enterWorld(26, 4);
        AlchemyCanvas a = g.menuScreen.alchemyPanel;
        // The table lists each product followed by its materials; a material is taken once even if
        // it is listed once and held twice.
        g.frame = 2; // higher alchemy, as a stored purchase (thsOne) gives it
        String[][] recipes = {
            {"血灵丹", "止血草", "水精魄"}, {"三神丹", "木精魄", "露水"}, {"回天丹", "木精魄", "千年雪莲"}, {"万灵丹", "土精魄", "巨蛇胆"},
            {"九转丹", "炽焰魄", "千年雪莲", "巨蛇胆"}, {"炽焰魄", "火精魄", "血灵丹"}, {"寒霜魄", "水精魄", "三神丹"}, {"厚土魄", "土精魄", "回天丹"},
            {"灵仙魄", "木精魄", "万灵丹"}, {"焰灵符", "符纸", "炽焰魄"}, {"仙霖符", "符纸", "寒霜魄"}, {"山岩符", "符纸", "厚土魄"},
            {"疾风符", "符纸", "灵仙魄"}, {"风雷符", "符纸", "炽焰魄", "厚土魄"}, {"形遁符", "符纸", "寒霜魄", "灵仙魄"}, {"避邪符", "符纸", "炽焰魄", "灵仙魄"}};
        openTab(g, 3);
        openFurnace(a);
        for (int r = 0; r < 16; r++) {
            String[] rc = recipes[r];
            // 露水 is itself a material of 三神丹, so for that recipe it is held twice and only one may
            // go.
            List<String> bag = new ArrayList<>(Arrays.asList("精钢剑", "露水"));
            for (int i = 1; i < rc.length; i++) bag.add(rc[i]);
            bag.add(rc[1]); // one material twice: only one is taken
            bag.add("炽焰剑"); // after the materials, and named like 炽焰魄 at first: never taken
            setBag(g, bag.toArray(new String[0]));
            // Expected bag: one less of each material, one more product, and empty names dropped.
            // For recipe 0, 止血草 2 and 水精魄 1 become 止血草 1 and 血灵丹 1.
            Map<String, Integer> before = bagCounts(g);
            pickRecipe(a, r);
            assertEquals(rc[0], a.furnace.itemNames[a.furnace.cursorIndex]);
            Emulator.key(FIRE);
            waitIdle(a);
            assertEquals(rc[0], 6, Emulator.get(a, "result"));
            for (int i = 1; i < rc.length; i++) before.merge(rc[i], -1, Integer::sum);
            before.merge(rc[0], 1, Integer::sum);
            before.values().removeIf(v -> v == 0);
            assertEquals(rc[0], before, bagCounts(g));
        }
        // one of three materials missing: "材料不足", nothing taken
        setBag(g, "符纸", "炽焰魄");
        Map<String, Integer> before = bagCounts(g);
        pickRecipe(a, 13);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(2000, () -> popup(a) != null));
        assertEquals(4, Emulator.get(a, "result"));
        assertEquals(before, bagCounts(g));
        Emulator.key(F2);
        // a full bag: the product stacks onto one already there, else "bag full" and nothing taken
        List<String> others = new ArrayList<>(Arrays.asList(a.inventory.itemNames));
        others.removeAll(Arrays.asList("止血草", "水精魄", "血灵丹", "炼丹炉"));
        String[] full = new String[35];
        for (int i = 0; i < 33; i++) full[i] = others.get(i);
        full[33] = "止血草";
        full[34] = "水精魄";
        setBag(g, full);
        assertEquals(36, a.inventory.countItems());
        pickRecipe(a, 0);
        Emulator.key(FIRE);
        waitIdle(a);
        // The bag is full even though crafting would use up two cells, so the check comes before
        // anything is taken.
        assertEquals(2, Emulator.get(a, "result"));
        assertEquals(1, countOf(g, "止血草"));
        setBag(g, full);
        // With a 血灵丹 already in cell 1 the product stacks there: 1 + 1 = 2.
        a.inventory.cellNames[1] = "血灵丹";
        Emulator.key(FIRE);
        waitIdle(a);
        assertEquals(6, Emulator.get(a, "result"));
        assertEquals(2, countOf(g, "血灵丹"));
        assertEquals(0, countOf(g, "止血草"));
        assertEquals(0, countOf(g, "水精魄"));
    }

    @Test public void purchaseRewardsArriveOnlyWhenPaid() throws Exception {
        GameScreen g = enterWorld(26, 4);
        AlchemyCanvas a = g.menuScreen.alchemyPanel;
        g.menuScreen.statusPanel.money = 9700;
        openTab(g, 3);
        openFurnace(a);
        // 48 is Canvas.KEY_NUM0.
        Emulator.key(48); // the materials pack
        Emulator.key(FIRE);
        popup(a).state = 0;
        Emulator.key(F2);
        for (String n : new String[]{"火精魄", "水精魄", "土精魄", "木精魄"}) assertEquals(n, 3, countOf(g, n));
        // 9700 plus the reward would pass 9999.
        assertEquals(9999, g.menuScreen.statusPanel.money); // capped
        g.frame = 1;
        // At level 1, 九转丹 brings the upgrade offer instead of crafting.
        pickRecipe(a, 4); // 九转丹: the upgrade offer
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        popup(a).state = 0;
        Emulator.key(F2);
        assertEquals(2, g.frame);
        // Out of the furnace, then out of the bag page to the tab row; two RIGHTs go from tab 3 to
        // tab 5.
        Emulator.key(F2);
        Emulator.key(F2);
        // the offer for save slots 2 and 3
        g.menuScreen.statusPanel.money = 0;
        Emulator.key(RIGHT);
        Emulator.key(RIGHT);
        Emulator.key(FIRE);
        SaveLoadScreen p = g.menuScreen.systemPanel;
        // 存档 row, slot list, slot 2, then FIRE on the locked slot opens the offer.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue(p.tutorialMode);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(2000, () -> p.helper != null));
        p.helper.state = 0;
        Emulator.key(F2);
        assertTrue(g.dirty);
        // From 0, so the payment gives 500.
        assertEquals(500, g.menuScreen.statusPanel.money);
        Emulator.key(FIRE); // slot 2 now saves
        assertTrue(p.saveDialogOpen);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(3000, () -> !p.saveDialogOpen));
        assertEquals(1, records("Ths002"));
        assertTrue(GameMidlet.slot2Saved);
    }

    @Test public void savesCountDownToZeroAndTheOfferNeedsChapter6() throws Exception {
        GameScreen g = enterWorld(26, 4);
        SaveLoadScreen p = g.menuScreen.systemPanel;
        // One save left: the first save takes it to 0, the second must not go below.
        g.volume = 1;
        openTab(g, 5);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        for (int i = 0; i < 2; i++) {
            Emulator.key(FIRE);
            assertTrue(p.saveDialogOpen);
            Emulator.key(FIRE);
            assertTrue(Emulator.waitFor(3000, () -> !p.saveDialogOpen));
            assertEquals(0, g.volume); // never below zero
        }
        // GameScreen.counter is the chapter; the test name says the offer needs chapter 6.
        GameScreen.counter = 6; // no saves left: the unlimited-saves offer instead
        Emulator.key(FIRE);
        assertFalse(p.saveDialogOpen);
        assertTrue(p.tutorialMode && p.overflowWarning);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(2000, () -> p.helper != null));
        Emulator.key(F2);
        assertFalse(g.visible); // unpaid
        // Set by hand as if paid before, so the save dialog opens again.
        g.visible = true; // paid before: saves go on
        Emulator.key(FIRE);
        assertTrue(p.saveDialogOpen);
    }

    /**
     * Every saved field gets a value unlike its default, so a field that is skipped or misplaced
     * on either side fails.
     */
    @Test public void saveAndLoadRoundTripEverySavedField() throws Exception {
        GameScreen g = enterWorld(26, 4);
        g.stage = 7; g.soul = 11; g.pendingCode = 2; GameScreen.counter = 4; g.volume = 2;
        for (int i = 0; i < g.containerOpened.length; i++) g.containerOpened[i] = i % 3 == 0;
        g.level.secondRoom = true; g.level.mapState = 3; g.level.offsetX = -5; g.level.offsetY = -7; g.level.moveDir = 2;
        g.player.avatar.setPosition(60, 150);
        g.player.avatar.setFrame(11);
        HudLayout s = g.menuScreen.statusPanel;
        java.lang.reflect.Field[] f = statFields();
        // 100 + i gives each stat its own value, so two stats swapped in the record would be
        // caught.
        for (int i = 0; i < f.length; i++) f[i].setInt(s, 100 + i);
        ItemStatModifier eq = g.menuScreen.itemPanel;
        // Slot 2 of the second hero stays empty (-1) to check that empty slots survive too.
        for (int i = 0; i < 4; i++) { eq.firstHeroSlots[i] = i; eq.secondHeroSlots[i] = i == 2 ? -1 : 10 + i; }
        g.menuScreen.skillPanel.skillCountA = 3; g.menuScreen.skillPanel.skillCountB = 4;
        setBag(g, "止血草", "止血草", "止血草", "雷虎丹", "符纸", "符纸");
        g.ready = true; g.paused = false; g.loaded = true; g.busy = false; g.dirty = true; g.frame = 2;
        g.exiting = true; g.finished = false; g.visible = true;
        SaveManager sm = new SaveManager(g);
        // Slot index 2 is the third slot, whose summary lands in slot3Summary.
        sm.slot = 2;
        sm.saveAll();
        String summary = GameMidlet.slot3Summary;
        assertTrue(summary, summary.endsWith("+<天清观炼丹房>"));
        GameMidlet.slot3Saved = false;
        GameMidlet.slot3Summary = null;
        // With no GameScreen, only the slot summary is read.
        SaveManager titles = new SaveManager(null); // as GameMidlet reads the summaries at start
        titles.slot = 2;
        titles.loadSlotSummary();
        assertTrue(GameMidlet.slot3Saved);
        assertEquals(summary, GameMidlet.slot3Summary);

        GameMidlet m = (GameMidlet) Emulator.midlet;
        GameScreen[] h = new GameScreen[1];
        // Runs on the event thread like other screen changes; the restored values are checked on
        // the new screen's fields before any level is built from them.
        Emulator.display.getDisplay().callSerially(() -> { m.createGameScreen(true, 2); h[0] = gameScreen(m); });
        Emulator.sync();
        GameScreen r = h[0];
        assertEquals(7, r.stage); assertEquals(11, r.soul); assertEquals(2, r.pendingCode); assertEquals(4, GameScreen.counter); assertEquals(2, r.volume);
        assertArrayEquals(g.containerOpened, r.containerOpened);
        assertTrue(r.secondRoom); assertEquals(26, r.stageId); assertEquals(3, r.stageSub);
        assertEquals(-5, r.levelX); assertEquals(-7, r.levelY); assertEquals(2, r.levelDir);
        assertEquals(60, r.playerX); assertEquals(150, r.playerY); assertEquals(11, r.playerFrame);
        assertArrayEquals(stats(s), stats(r.menuScreen.statusPanel));
        assertArrayEquals(eq.firstHeroSlots, r.menuScreen.itemPanel.firstHeroSlots);
        assertArrayEquals(eq.secondHeroSlots, r.menuScreen.itemPanel.secondHeroSlots);
        assertEquals(3, r.menuScreen.skillPanel.skillCountA); assertEquals(4, r.menuScreen.skillPanel.skillCountB);
        assertEquals(bagCounts(g), bagCounts(r));
        assertArrayEquals(g.menuScreen.alchemyPanel.inventory.cellNames, r.menuScreen.alchemyPanel.inventory.cellNames);
        assertArrayEquals(new boolean[]{true, false, true, false, true, true, false, true},
            new boolean[]{r.ready, r.paused, r.loaded, r.busy, r.dirty, r.exiting, r.finished, r.visible});
        assertEquals(2, r.frame);
    }

    // ---------------------------------------------------------------- helpers

    /** Writes slot 1 laid out as SaveManager.saveAll does (new-game stats, the furnace first in the bag) and loads it by the MIDlet's restore path. */
    static GameScreen enterWorld(int mapId, int stage, String... items) throws Exception {
        // Cleared first so slot 1 holds only the record written below.
        Emulator.resetRms();
        GameMidlet m = Emulator.start(GameMidlet.class);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(stage); d.writeInt(25); d.writeInt(0); d.writeInt(0); d.writeInt(3);
        for (int i = 0; i < 34; i++) d.writeBoolean(false);
        d.writeBoolean(false); d.writeInt(mapId); d.writeInt(1); d.writeInt(0); d.writeInt(0); d.writeByte(0);
        d.writeInt(54); d.writeInt(144); d.writeInt(16);
        // Twenty-five ints, one per int field of HudLayout (statFields asserts 25); 130 and 124
        // are the HP and max HP the tests rely on.
        int[] stats = {0, 1, 0, 0, 300, 300, 130, 124, 130, 124, 124, 128, 124, 128, 25, 23, 23, 22, 6, 7, 5, 4, 6, 5, 1};
        for (int s : stats) d.writeInt(s);
        // Two heroes times four slots, all empty.
        for (int i = 0; i < 8; i++) d.writeInt(-1);
        d.writeInt(1); d.writeInt(1); d.writeInt(stage);
        List<String> bag = new ArrayList<>();
        // Repeats are merged keeping first-seen order, with counts from their frequency: "青竹弓",
        // "止血草", "止血草" gives 青竹弓 ×1 and 止血草 ×2.
        for (String s : items) if (!bag.contains(s)) bag.add(s);
        // One more entry for the furnace, always written first.
        d.writeInt(bag.size() + 1);
        d.writeUTF("炼丹炉"); d.writeInt(1);
        for (String s : bag) { d.writeUTF(s); d.writeInt(Collections.frequency(Arrays.asList(items), s)); }
        RecordStore rs = RecordStore.openRecordStore("Ths001", true);
        byte[] r = b.toByteArray();
        rs.addRecord(r, 0, r.length);
        rs.closeRecordStore();
        // Screen changes run on the event thread, like key handling.
        Emulator.display.getDisplay().callSerially(() -> { m.createGameScreen(true, 0); m.startGame(); });
        assertTrue(Emulator.waitFor(5000, () -> Emulator.current() instanceof GameScreen));
        GameScreen g = (GameScreen) Emulator.current();
        assertTrue(Emulator.waitFor(5000, () -> g.running && g.level != null && g.player != null && !g.player.stopRequested)); // the first frame has stood the player still
        // Emptied again, so a test's later saves are the only records in the stores.
        Emulator.resetRms();
        return g;
    }

    /**
     * Expects the menu closed: F1 opens it on tab 0, and tab RIGHTs reach the wanted tab.
     */
    static void openTab(GameScreen g, int tab) {
        Emulator.key(F1);
        for (int i = 0; i < tab; i++) Emulator.key(RIGHT);
        Emulator.key(FIRE);
        assertTrue(g.menuScreen.pageOpen);
    }

    /** The bag holds the furnace and then these items (repeats stack). */
    static void setBag(GameScreen g, String... items) {
        ItemList l = g.menuScreen.alchemyPanel.inventory;
        // Cell 0 keeps the furnace; the rest are emptied before addItem refills them.
        for (int i = 1; i < 36; i++) { l.cellNames[i] = null; l.counts[i] = 0; }
        for (String n : items) l.addItem(n);
    }

    static Map<String, Integer> bagCounts(GameScreen g) {
        Map<String, Integer> m = new TreeMap<>();
        ItemList l = g.menuScreen.alchemyPanel.inventory;
        // Merged because one name may fill more than one cell.
        for (int i = 0; i < 36; i++) if (l.cellNames[i] != null) m.merge(l.cellNames[i], l.counts[i], Integer::sum);
        return m;
    }

    /** From the tab row or the bag page: equips the bag's second cell on hero 59 or 80. */
    static void equipFromBag(GameScreen g, int mode) throws Exception {
        AlchemyCanvas bag = g.menuScreen.alchemyPanel;
        // Goes to the bag page unless already there.
        if (!g.menuScreen.pageOpen || (Integer) Emulator.get(g.menuScreen, "screenState") != 3) {
            while (cursor(g.menuScreen) != 3) Emulator.key(RIGHT);
            Emulator.key(FIRE);
        }
        // Cell 0 is the furnace, where FIRE would open it instead of the hero chooser.
        if (bag.inventory.cursorIndex == 0) Emulator.key(RIGHT);
        Emulator.key(FIRE);
        // Only two rows, 59 and 80, so one DOWN moves between them either way.
        if (bag.heroCursorY != mode) Emulator.key(DOWN);
        Emulator.key(FIRE);
        waitIdle(bag);
    }

    /** Goes to the equipment page and unequips the hero's slot, then back to the tab row. */
    static void unequip(GameScreen g, boolean hero2, int slot) throws Exception {
        ItemStatModifier eq = g.menuScreen.itemPanel;
        // Leaves the bag page for the tab row, where LEFT moves the tab cursor.
        Emulator.key(F2);
        while (cursor(g.menuScreen) != 1) Emulator.key(LEFT);
        Emulator.key(FIRE);
        // FIRE on the equipment page switches hero.
        if (eq.showSecondHero != hero2) Emulator.key(FIRE);
        while (eq.selectedSlot < slot) Emulator.key(DOWN);
        while (eq.selectedSlot > slot) Emulator.key(UP);
        // F1 unequips the selected slot, then F2 returns to the tab row.
        Emulator.key(F1);
        Emulator.key(F2);
    }

    /** Fire on the bag's first cell; the furnace fills its recipe list at its first paint. */
    static void openFurnace(AlchemyCanvas a) {
        // Only the furnace cell opens the furnace.
        assertEquals(0, a.inventory.cursorIndex);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(2000, () -> a.furnace != null && a.furnace.focused));
    }

    /** Moves the furnace cursor to recipe r (rows of nine). */
    static void pickRecipe(AlchemyCanvas a, int r) {
        while (a.furnace.cursorIndex % 9 != 0) Emulator.key(LEFT);
        if (a.furnace.cursorIndex > 0) Emulator.key(UP);
        if (r >= 9) Emulator.key(DOWN);
        for (int i = 0; i < r % 9; i++) Emulator.key(RIGHT);
        assertEquals(r, a.furnace.cursorIndex);
    }

    static GameScreen gameScreen(GameMidlet m) {
        // Wraps the checked exception so it can be used inside lambdas.
        try { return (GameScreen) Emulator.get(m, "gameScreen"); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static java.lang.reflect.Field[] statFields() {
        List<java.lang.reflect.Field> l = new ArrayList<>();
        for (java.lang.reflect.Field f : HudLayout.class.getDeclaredFields())
            if (f.getType() == int.class) { f.setAccessible(true); l.add(f); }
        assertEquals(25, l.size()); // every one of them is saved
        return l.toArray(new java.lang.reflect.Field[0]);
    }

    static int[] stats(HudLayout s) throws Exception {
        java.lang.reflect.Field[] f = statFields();
        int[] v = new int[f.length];
        for (int i = 0; i < f.length; i++) v[i] = f[i].getInt(s);
        return v;
    }

    /** F2 on the tab row; the menu closes at its next paint. */
    static void closeMenu(GameScreen g) {
        Emulator.key(F2);
        // The menu shuts at its next paint, so the flag is polled.
        assertTrue(Emulator.waitFor(2000, () -> !g.menuScreenOpen));
    }

    static int cursor(MenuScreen m) throws Exception { return (Integer) Emulator.get(m, "cursor"); }
    static SmsDialog popup(AlchemyCanvas a) { try { return (SmsDialog) Emulator.get(a, "popup"); } catch (Exception e) { throw new RuntimeException(e); } }

    /** Waits until the label after an equip, use or craft has gone (AlchemyCanvas.showingResult). */
    static void waitIdle(AlchemyCanvas a) {
        // showingResult is private, hence the reflection inside the poll.
        assertTrue(Emulator.waitFor(2000, () -> { try { return !(Boolean) Emulator.get(a, "showingResult"); } catch (Exception e) { throw new RuntimeException(e); } }));
    }

    static int countOf(GameScreen g, String name) {
        ItemList l = g.menuScreen.alchemyPanel.inventory;
        int n = 0;
        // Stacks in different cells are added up.
        for (int i = 0; i < 36; i++) if (name.equals(l.cellNames[i])) n += l.counts[i];
        return n;
    }

    static int records(String store) throws Exception {
        // Opened with create true, so a store never written gives 0.
        RecordStore rs = RecordStore.openRecordStore(store, true);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    /** The text a paint of the menu draws (not its shadows, colour 928341), characters joined, each string on its own line. */
    static String drawn(GameScreen g) {
        StringBuilder b = new StringBuilder();
        Graphics rec = new Graphics() {
            int color;
            // Characters drawn one by one run together; whole strings end with a newline, which is
            // what the "\n" in the expected texts match.
            public void drawChar(char c, int x, int y, int anchor) { if (color != 928341) b.append(c); }
            public void drawString(String s, int x, int y, int anchor) { if (color != 928341) b.append(s).append('\n'); }
            public void drawImage(Image img, int x, int y, int anchor) { }
            public void setClip(int x, int y, int w, int h) { }
            public void clipRect(int x, int y, int w, int h) { }
            public void setColor(int rgb) { color = rgb; }
            public void setColor(int r, int gr, int bl) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void drawLine(int x1, int y1, int x2, int y2) { }
        };
        // Painted on the test thread into this recorder, not onto the screen.
        g.menuScreen.paint(rec);
        return b.toString();
    }

    /** A description as drawn: without its '/' line breaks and '*' end mark. */
    static String plain(String d) { return d.replace("/", "").replace("*", ""); }

    /**
     * Ten colours, none equal to another, so each screen pixel maps to at most one digit.
     */
    static final int[] DIGIT = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0xff8000, 0x80ff00, 0x0080ff, 0xff0080};

    /** A 70x8 digit strip, digit d in columns 7d..7d+6 filled with DIGIT[d]. */
    static Image digitImage() {
        Image img = Image.createImage(70, 8);
        Graphics gr = img.getGraphics();
        // Digit d fills columns 7d to 7d+6.
        for (int d = 0; d < 10; d++) { gr.setColor(DIGIT[d]); gr.fillRect(d * 7, 0, 7, 8); }
        return img;
    }

    static int digitAt(BufferedImage shot, int x, int y) {
        // Samples a pixel inside the digit's cell; 10 means no digit colour there, which ends a
        // number.
        int rgb = shot.getRGB(x + 2, y + 3) & 0xffffff, d = 0;
        while (d < 10 && DIGIT[d] != rgb) d++;
        return d;
    }

    /** A number as MenuScreen.drawNumber draws it at x,y, digits 6 px apart: right-aligned ones start at x, the others end at x. */
    static int numberAt(BufferedImage shot, int x, int y, boolean rightAlign) {
        int n = -1;
        for (int i = 0, scale = 1; ; i++) {
            int d = digitAt(shot, rightAlign ? x + 6 * i : x - 6 * i, y);
            if (d == 10) return n;
            // Right-aligned numbers are read left to right: 1, 0, 5, 0 gives 1050. The others are
            // read right to left, adding d × scale: 0, 2, 1 gives 0 + 20 + 100 = 120. With no
            // digit at x the result is -1.
            n = rightAlign ? (n < 0 ? 0 : n * 10) + d : (n < 0 ? 0 : n) + d * scale;
            scale *= 10;
        }
    }

    /** Level, exp, exp needed, HP, max HP, MP, max MP, attack, defense, the two growth rows and speed, as the status page shows them. */
    static int[] statusNumbers() {
        BufferedImage s = Emulator.screenshot();
        // Paired values share a row: the current value ends at x 156 and its maximum starts at
        // 168.
        return new int[]{numberAt(s, 175, 79, true), numberAt(s, 156, 110, false), numberAt(s, 168, 110, true),
            numberAt(s, 156, 126, false), numberAt(s, 168, 126, true), numberAt(s, 156, 142, false), numberAt(s, 168, 142, true),
            numberAt(s, 98, 164, true), numberAt(s, 98, 182, true), numberAt(s, 98, 200, true), numberAt(s, 98, 218, true), numberAt(s, 98, 236, true)};
    }
}
