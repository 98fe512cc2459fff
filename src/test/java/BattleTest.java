import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * The battle jobs (BattleScreen, Monster, RolePanel), played through the game's own classes: a new game is put on map 3
 * as the opening cut-scene leaves it, a battle is started the way GameScreen.run starts one, and keys go to the GameScreen.
 * The game's Random is replaced by scripted dice so that hits, criticals, misses, flight and enemy choices are known.
 */
public class BattleTest {
    /**
     * Each test boots its own game, and stopping the emulator keeps one test's state out of the
     * next.
     */
    @After public void tearDown() throws Exception { Emulator.stop(); }

    /** New game, skipping the opening cut-scene: the heroes stand on map 3 as Scene 0 leaves them. */
    static GameScreen enterWorld() throws Exception {
        GameMidlet m = Emulator.start(GameMidlet.class);
        GameScreen[] out = new GameScreen[1];
        Exception[] err = new Exception[1];
        // Setup runs on the display thread so it does not race the game's own loop. An exception
        // there is kept and rethrown here, after sync, where JUnit sees it.
        Emulator.display.getDisplay().callSerially(() -> {
            try {
                m.createGameScreen(false, 0);
                GameScreen g = (GameScreen) Emulator.get(m, "gameScreen");
                WorldTest.set(g, "overlay", null);
                g.textBox.release();
                g.textBox = null;
                g.level = new MapView(3, 1, g);
                g.level.enterMap(3, 1);
                // The tests that leave a battle check that the hero is back at (60, 112) on map 3.
                g.player.avatar.setPosition(60, 112);
                g.stage = 2;
                m.startGame();
                out[0] = g;
            } catch (Exception e) { err[0] = e; }
        });
        Emulator.sync();
        if (err[0] != null) throw err[0];
        return out[0];
    }

    /** Starts a battle as GameScreen.run does after a random-battle roll; stage 1/6/13/24/31 make it a story battle. */
    static BattleScreen startBattle(GameScreen g, int stage) throws Exception {
        // stage is set before loadingScreen because the battle that gets built depends on it, and
        // the game thread may act as soon as the flag is up.
        g.stage = stage;
        g.loadingScreen = true;
        // The battle field stays null until the game thread has built it.
        assertTrue(Emulator.waitFor(5000, () -> loader(g) != null));
        return loader(g);
    }

    static BattleScreen loader(GameScreen g) {
        try { return (BattleScreen) Emulator.get(g, "battle"); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static Object get(Object o, String f) {
        try { return Emulator.get(o, f); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Fills 旻天's (1) or 凌月琴's (2) gauge to one step short, and waits for the command menu it opens. */
    static void heroTurn(BattleScreen b, int role) {
        // 34 is one step short of 35, so the menu opens on the gauge's next step instead of after
        // a whole fill.
        if (role == 1) b.hud.chargeA = 34; else b.hud.chargeB = 34;
        // Checking role and uiState 0 rules out the other hero's turn and a turn lost to a status.
        assertTrue("hero " + role + " turn", Emulator.waitFor(3000, () -> b.actionPending && b.role == role && b.uiState == 0));
    }

    /** The game's dice: nextInt() returns the scripted values in turn, then roll (0 = miss/critical/flee, 1 = none, 5 = critical). */
    static final class Dice extends java.util.Random {
        volatile int roll = 1;
        final java.util.ArrayDeque<Integer> script = new java.util.ArrayDeque<>();
        /**
         * Only nextInt() is scripted, and nextInt(int) would go around it. Synchronized and
         * volatile because the game thread rolls while the test thread sets the script.
         */
        public synchronized int nextInt() { Integer v = script.poll(); return v != null ? v : roll; }
        synchronized void then(int... v) { for (int x : v) script.add(x); }
    }

    /**
     * Must be called before startBattle, since the size of the battle is rolled when it starts.
     */
    static Dice dice(GameScreen g) { Dice d = new Dice(); g.random = d; return d; }

    static boolean flag(BattleScreen b, String f) { return (Boolean) get(b, f); }
    static int num(Object o, String f) { return ((Number) get(o, f)).intValue(); }

    /** Waits until the hero's action has played out and the turn was handed back. */
    static void turnEnds(BattleScreen b) {
        assertTrue("turn ends: " + state(b), Emulator.waitFor(10000, () -> !b.actionPending && b.role == 0 && !flag(b, "resolvingHit") && !flag(b, "commandPending")));
        // A condition that is never true makes waitFor a plain 100 ms pause.
        Emulator.waitFor(100, () -> false); // the game thread finishes the frame that ended the turn
    }

    static String state(BattleScreen b) {
        StringBuilder sb = new StringBuilder();
        for (String f : new String[] {"actionPending", "role", "uiState", "command", "commandPending", "resolvingHit", "battleOver", "animState", "actionInit", "damageOffset", "dialogShown"})
            sb.append(f).append('=').append(get(b, f)).append(' ');
        if (b.hud.role1Sprite != null) sb.append("r1seq=").append(b.hud.role1Sprite.getSequenceIndex()).append(' ');
        if (b.hud.role2Sprite != null) sb.append("r2seq=").append(b.hud.role2Sprite.getSequenceIndex()).append(' ');
        if (b.hud.effectSprite != null) sb.append("fx=").append(b.hud.effectSprite.getSequenceIndex()).append(' ');
        return sb.toString();
    }

    static HudLayout stats(GameScreen g) { return g.menuScreen.statusPanel; }
    /** Menu entry 0 攻击, 1 法术, 2 道具, 3 逃跑, 4 购买 from the top of the command menu. */
    static void choose(int entry) {
        // Relies on the menu opening on entry 0 each turn; each -2 steps one entry down.
        for (int i = 0; i < entry; i++) Emulator.key(-2);
        Emulator.key(-5);
    }

    /** Opens the SMS offer on screen with the confirm key, then leaves it with -7; paid = the test's own stand-in for a paid reply. */
    static void smsOffer(BattleScreen b, boolean paid) throws Exception {
        assertTrue(flag(b, "dialogShown"));
        Emulator.key(-5);
        assertTrue(Emulator.waitFor(2000, () -> get(b, "dialog") != null));
        SmsDialog dialog = (SmsDialog) get(b, "dialog");
        assertEquals("the stand-in never pays", -1, dialog.state);
        // Setting state 0 before leaving makes the dialog end as paid; -1 ends it unpaid.
        if (paid) dialog.state = 0;
        Emulator.key(-7);
        assertFalse(flag(b, "dialogShown"));
    }

    static BattleScreen oneEnemy(GameScreen g, Dice d, int stage) throws Exception {
        // Roll 0 while the battle starts gives one enemy. Roll 1 afterwards means plain hits, and
        // 500 HP keeps the enemy alive so the battle does not end.
        d.roll = 0;
        BattleScreen b = startBattle(g, stage);
        assertEquals(1, b.units.length);
        d.roll = 1;
        b.units[0].hp = 500;
        return b;
    }

    /** Lets the enemy in slot i act now, with the dice it rolls scripted, and waits until its blow has landed. */
    static void enemyActs(BattleScreen b, Dice d, int i, int... rolls) {
        d.then(rolls);
        b.units[i].charge = 34;
        assertTrue(Emulator.waitFor(3000, () -> b.units[i].attacking));
        // Waiting for enemyHitPending to clear makes sure the damage is applied before HP is read.
        assertTrue(Emulator.waitFor(5000, () -> !b.units[i].attacking && !b.actionPending && !b.enemyHitPending));
    }

    // 1. ATB gauges fill by themselves; a full gauge opens that hero's command menu; enemies wait on their own gauges.
    @Test public void gaugesFillAndOpenEachHerosCommandMenu() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        d.roll = 0; // one enemy
        BattleScreen b = startBattle(g, 2);
        assertEquals(1, b.units.length);
        d.roll = 1;
        b.units[0].hp = 500;
        // All three gauges rise together before anyone acts.
        assertTrue(Emulator.waitFor(3000, () -> b.hud.chargeA > 3 && b.hud.chargeB > 3 && b.units[0].charge > 3));
        assertTrue("旻天's gauge fills first", Emulator.waitFor(8000, () -> b.actionPending));
        assertEquals(1, b.role);
        assertEquals(0, b.uiState);
        assertEquals(0, b.hud.chargeA);
        int enemyWt = b.units[0].charge;
        Emulator.waitFor(300, () -> false);
        assertEquals("time stands still while a hero chooses", enemyWt, b.units[0].charge);
        // There are five entries, so five steps down come back to 0 and one step up from 0 goes to
        // 4.
        for (int i = 0; i < 5; i++) Emulator.key(-2); // the menu wraps 0..4
        assertEquals(0, num(b, "menuIndex"));
        Emulator.key(-1);
        assertEquals(4, num(b, "menuIndex"));
        Emulator.key(-2);
        // The first -5 picks 攻击 and the second confirms the target.
        Emulator.key(-5); // 攻击
        Emulator.key(-5);
        turnEnds(b);
        heroTurn(b, 2);
        Emulator.key(-5);
        Emulator.key(-5);
        turnEnds(b);
        b.units[0].charge = 34;
        assertTrue("the enemy acts on its own gauge " + state(b) + " hp " + b.units[0].hp + " wt " + b.units[0].charge + " " + b.units[0].sprite.isVisible(), Emulator.waitFor(3000, () -> b.units[0].attacking));
        assertTrue(b.actionPending);
        assertEquals(0, b.role);
    }

    // 2. Attack: a living target is chosen; a hit takes the hero's attack off, a critical twice that, a miss nothing; a kill plays the death effect and adds 5 to the soul gauge.
    @Test public void attackHitsCriticalsMissesAndKills() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        // 2 is neither 0 nor 5, so every attack hits plainly.
        d.roll = 2; // three 山鹰 (28 HP); no miss, no critical
        BattleScreen b = startBattle(g, 2);
        assertEquals(3, b.units.length);
        assertEquals("山鹰", b.units[0].name);
        heroTurn(b, 1);
        choose(0);
        assertEquals(6, b.uiState);
        assertEquals(0, num(b, "cursorTarget"));
        // In target choice, -2 steps back with wrap (0 to 2) and -1 steps forward.
        Emulator.key(-2);
        assertEquals(2, num(b, "cursorTarget"));
        Emulator.key(-1);
        assertEquals(0, num(b, "cursorTarget"));
        Emulator.key(-5);
        turnEnds(b);
        // 旻天's attack is 25.
        assertEquals(28 - 25, b.units[0].hp);

        g.soul = 10;
        d.roll = 5; // critical
        heroTurn(b, 2);
        choose(0);
        Emulator.key(-5);
        turnEnds(b);
        // 凌月琴's attack of 23 is doubled to 46. HP goes below zero rather than stopping at 0.
        assertEquals(3 - 46, b.units[0].hp);
        assertTrue(Emulator.waitFor(2000, () -> !b.units[0].sprite.isVisible()));
        assertEquals(15, g.soul);
        assertFalse(flag(b, "battleOver"));

        d.roll = 0; // miss
        heroTurn(b, 1);
        choose(0);
        // Slot 0 is dead, so the cursor starts on 1, and -1 goes from 1 to 2 and back to 1.
        assertEquals("the dead one is skipped", 1, num(b, "cursorTarget"));
        Emulator.key(-1);
        assertEquals(2, num(b, "cursorTarget"));
        Emulator.key(-1);
        assertEquals(1, num(b, "cursorTarget"));
        Emulator.key(-5);
        turnEnds(b);
        // A miss leaves every HP as it was.
        assertEquals(28, b.units[1].hp);
        assertEquals(28, b.units[2].hp);
    }

    // 3. Skills: only learned ones are offered, MP is checked and paid, single and group skills hit; the group skills need the "all spells" purchase.
    @Test public void skillsCheckMpAndHitOneOrAll() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        d.roll = 2;
        BattleScreen b = startBattle(g, 2);
        for (Monster m : b.units) m.hp = 500;
        heroTurn(b, 1);
        choose(1);
        assertEquals(1, b.uiState);
        // With one skill learned, stepping down stays on 0.
        Emulator.key(-2);
        assertEquals("one skill learned", 0, b.skillIndex);
        // One short of the first skill's cost of 20.
        stats(g).mp1 = 19;
        Emulator.key(-5);
        assertTrue("真气不足，无法释放！", flag(b, "qiInsufficient"));
        assertEquals(1, b.uiState);
        assertTrue(Emulator.waitFor(2000, () -> !flag(b, "qiInsufficient")));
        stats(g).mp1 = 124;
        Emulator.key(-5);
        assertEquals(6, b.uiState);
        Emulator.key(-2); // the third enemy
        Emulator.key(-5);
        // MP is paid when the target is confirmed, before the action plays.
        assertEquals(124 - 20, stats(g).mp1);
        turnEnds(b);
        // A skill's damage is the attack plus the skill's own value: 25 + 12.
        assertEquals(500 - (25 + 12), b.units[2].hp);
        assertEquals(500, b.units[0].hp);

        g.menuScreen.skillPanel.skillCountA = 3; // 山云岩 learned at level 8
        heroTurn(b, 1);
        choose(1);
        Emulator.key(-2);
        Emulator.key(-2);
        assertEquals(2, b.skillIndex);
        Emulator.key(-2);
        assertEquals(0, b.skillIndex);
        Emulator.key(-1);
        assertEquals(2, b.skillIndex);
        // Unpaid means no MP spent, no 三神丹, and the skill list stays open.
        Emulator.key(-5); // group skill without the purchase: the offer
        smsOffer(b, false);
        assertFalse(g.finished);
        assertEquals(0, WorldTest.count(g, "三神丹"));
        assertEquals(104, stats(g).mp1);
        assertEquals(1, b.uiState);
        Emulator.key(-5);
        smsOffer(b, true);
        assertTrue(g.finished);
        assertEquals(3, WorldTest.count(g, "三神丹"));
        Emulator.key(-5);
        assertEquals(104 - 60, stats(g).mp1);
        turnEnds(b);
        // The group skill deals 25 + 28 to every enemy; slot 2 carries the damage of both skills.
        assertEquals(500 - (25 + 28), b.units[0].hp);
        assertEquals(500 - (25 + 28), b.units[1].hp);
        assertEquals(500 - (25 + 12) - (25 + 28), b.units[2].hp);
    }

    // 4. Items: medicine heals the chosen hero, a talisman gives the team its buff, anything else is refused.
    @Test public void itemsHealTheChosenHeroAndTalismansBuff() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        BattleScreen b = oneEnemy(g, d, 2);
        WorldTest.bag(g).addItem("止血草");
        WorldTest.bag(g).addItem("露水");
        WorldTest.bag(g).addItem("焰灵符");
        stats(g).hp2 = 50;
        stats(g).mp1 = 10;
        heroTurn(b, 1);
        choose(2);
        assertEquals(2, b.uiState);
        // The first bag entry, 炼丹炉, is refused, and -4 moves to the next entry.
        Emulator.key(-5); // 炼丹炉
        assertEquals("cannot be used here", 1, num(b, "itemNotice"));
        assertTrue(Emulator.waitFor(2000, () -> num(b, "itemNotice") == 0));
        Emulator.key(-4);
        Emulator.key(-5); // 止血草
        assertEquals(3, b.uiState);
        Emulator.key(-2);
        // -2 moves the hero choice from 旻天 to 凌月琴.
        assertEquals("凌月琴 chosen", 2, num(b, "itemTarget"));
        Emulator.key(-5);
        turnEnds(b);
        assertEquals(50 + 50, stats(g).hp2);
        assertEquals(0, WorldTest.count(g, "止血草"));

        heroTurn(b, 1);
        choose(2);
        Emulator.key(-4);
        Emulator.key(-5); // 露水
        Emulator.key(-5); // for 旻天 himself
        turnEnds(b);
        assertEquals(10 + 50, stats(g).mp1);
        // 旻天's HP stays at its full 130.
        assertEquals(130, stats(g).hp1);

        heroTurn(b, 2);
        choose(2);
        Emulator.key(-4);
        Emulator.key(-5); // 焰灵符: attack +10 % for both
        turnEnds(b);
        assertEquals(0, WorldTest.count(g, "焰灵符"));
        assertEquals(3, num(b, "role1AttackBuff"));
        heroTurn(b, 1);
        choose(0);
        Emulator.key(-5);
        turnEnds(b);
        // 10 % of 25 is 2 in integer arithmetic, so the blow deals 27.
        assertEquals(500 - (25 + 2), b.units[0].hp);
    }

    // 5. Soul beast 雷虎: refused while the gauge is not full, offered for purchase while locked, and with both it hits every enemy for 2000.
    @Test public void soulBeastNeedsFullGaugeAndUnlock() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        d.roll = 2;
        BattleScreen b = startBattle(g, 21); // the gauge is shown from stage 20
        assertEquals(3, b.units.length);
        d.roll = 1;
        WorldTest.bag(g).addItem("雷虎丹");
        // One short of the full gauge of 25.
        g.soul = 20;
        heroTurn(b, 1);
        choose(2);
        Emulator.key(-4);
        Emulator.key(-5);
        assertEquals("gauge not full", 7, num(b, "itemNotice"));
        assertTrue(Emulator.waitFor(2000, () -> num(b, "itemNotice") == 0));
        g.soul = 25;
        Emulator.key(-5);
        smsOffer(b, false);
        assertFalse(g.ready);
        assertEquals(2, b.uiState);
        Emulator.key(-5);
        smsOffer(b, true);
        assertTrue(g.ready);
        Emulator.key(-5);
        assertEquals("the chant", 4, b.uiState);
        // The chant comes first, and only then is command 4 queued.
        assertTrue(Emulator.waitFor(4000, () -> flag(b, "commandPending") && num(b, "command") == 4));
        assertTrue(Emulator.waitFor(10000, () -> flag(b, "battleOver")));
        // 2000 goes to each 28-HP enemy, and HP is not held at 0.
        for (Monster m : b.units) assertEquals(28 - 2000, m.hp);
        assertEquals(0, g.soul);
        // The gauge is spent, but the pill stays in the bag.
        assertEquals(1, WorldTest.count(g, "雷虎丹"));
    }

    // 6. Flee: fails or succeeds by the dice; a boss battle refuses it.
    @Test public void fleeSucceedsOrFailsAndBossBattlesRefuseIt() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        BattleScreen b = oneEnemy(g, d, 2);
        // Roll 1 fails the flight, and the turn passes.
        heroTurn(b, 1);
        choose(3);
        assertTrue(flag(b, "commandPending"));
        assertEquals(3, num(b, "command"));
        turnEnds(b);
        assertFalse("逃跑失败", flag(b, "escapeSucceeded"));
        assertSame(b, loader(g));

        d.roll = 0;
        heroTurn(b, 2);
        choose(3);
        assertTrue("逃跑成功: back on the map", Emulator.waitFor(3000, () -> loader(g) == null && g.level != null && !g.battleEnded));
        // A fled battle returns to the map and spot it began on, and the stage is unchanged.
        assertEquals(3, g.level.mapId);
        assertEquals(2, g.stage);
        assertEquals(60, g.player.avatar.getPosX());
        assertEquals(112, g.player.avatar.getPosY());

        BattleScreen boss = startBattle(g, 6); // 封豨 and two 丹蛾
        assertEquals("封豨", boss.units[0].name);
        heroTurn(boss, 1);
        choose(3);
        // messageTimer is -1 when no message shows.
        assertTrue("当前不能逃跑", num(boss, "messageTimer") >= 0);
        assertFalse(flag(boss, "commandPending"));
        assertTrue(Emulator.waitFor(2000, () -> num(boss, "messageTimer") == -1));
        assertEquals("the menu stays open", 0, boss.uiState);
        assertTrue(boss.actionPending);
    }

    // 7. The talisman shop: buying costs silver; too little silver is refused and the SMS silver offer ends unpaid.
    @Test public void shopSellsTalismansForSilver() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        BattleScreen b = oneEnemy(g, d, 2);
        heroTurn(b, 1);
        choose(4);
        assertEquals(5, b.uiState);
        Emulator.key(-5); // 焰灵符 1000 with no silver
        // purchaseResult 3 is the refusal for too little silver, and the silver offer follows it.
        assertEquals(3, num(b, "purchaseResult"));
        assertTrue(Emulator.waitFor(2000, () -> flag(b, "dialogShown")));
        smsOffer(b, false);
        assertEquals(0, stats(g).money);
        assertEquals(0, WorldTest.count(g, "焰灵符"));
        assertEquals(5, b.uiState);

        stats(g).money = 2500;
        Emulator.key(-5);
        // 2500 - 1000.
        assertEquals(1500, stats(g).money);
        assertEquals(1, WorldTest.count(g, "焰灵符"));
        assertTrue(Emulator.waitFor(2000, () -> !flag(b, "purchaseActive")));
        Emulator.key(-4);
        Emulator.key(-4); // 仙霖符 1500
        Emulator.key(-5);
        assertEquals(0, stats(g).money);
        assertEquals(1, WorldTest.count(g, "仙霖符"));
        assertTrue(Emulator.waitFor(2000, () -> !flag(b, "purchaseActive")));
        Emulator.key(-4); // 疾风符 1500
        Emulator.key(-5);
        assertEquals(3, num(b, "purchaseResult"));
        assertTrue(Emulator.waitFor(2000, () -> flag(b, "dialogShown")));
        // -7 dismisses the offer without opening it.
        Emulator.key(-7); // leaves the offer unopened
        assertFalse(flag(b, "dialogShown"));
        assertEquals(0, WorldTest.count(g, "疾风符"));
        Emulator.key(48); // the SMS silver offer by its key
        smsOffer(b, false);
        assertEquals(0, stats(g).money);
        Emulator.key(-7);
        // -7 from the shop returns to the command menu, with the turn still pending.
        assertEquals(0, b.uiState);
        assertTrue(b.actionPending);
    }

    // 8. Enemy turns: 修蛇 bites a hero for its attack less his defense and may poison him; poison costs 15 HP at his next turn, then the menu opens.
    @Test public void enemyTurnDamagesAndPoisons() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        // Gives him enough HP that the bite cannot down him.
        stats(g).maxHp1 = stats(g).hp1 = 1000;
        BattleScreen b = startBattle(g, 13);
        assertEquals("修蛇", b.units[0].name);
        assertTrue("the story lines end", Emulator.waitFor(5000, () -> !flag(b, "storyPlaying")));
        // The script is read in the order target, dodge, critical, poison.
        d.then(0, 1, 1, 0); // target 旻天; no dodge; no critical; poison
        b.units[0].charge = 34;
        assertTrue(Emulator.waitFor(2000, () -> b.units[0].attacking));
        assertTrue(Emulator.waitFor(5000, () -> !b.actionPending && !b.enemyHitPending));
        // 修蛇's attack of 198 less 旻天's defense of 23.
        assertEquals(1000 - (198 - 23), stats(g).hp1);
        assertEquals(124, stats(g).hp2);
        assertEquals("poisoned", 1, b.hud.role1Status);
        assertEquals(3, b.hud.role1StatusTurns);

        b.hud.chargeA = 34;
        // uiState -3 is the poison step before the menu.
        assertTrue(Emulator.waitFor(2000, () -> b.actionPending && b.role == 1 && b.uiState == -3));
        assertTrue("旻天-中毒, then his menu", Emulator.waitFor(3000, () -> b.uiState == 0));
        // The poison takes 15, and by the time the menu opens the count has dropped from 3 to 2.
        assertEquals(825 - 15, stats(g).hp1);
        assertTrue(b.actionPending);
        assertEquals(1, b.role);
        assertEquals(2, b.hud.role1StatusTurns);
    }

    // 9. Victory: experience, level-ups with their new skills, silver, then back to the map where the battle began.
    @Test public void victoryGivesExpLevelsSkillsSilverAndReturnsToTheMap() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        HudLayout s = stats(g);
        s.levelA = 3;
        // One short of the next level, so the 24 gained levels him up.
        s.expA = s.nextExpA - 1;
        s.levelB = 7;
        s.expB = s.nextExpB - 1;
        BattleScreen b = startBattle(g, 1); // the story battle against one 土蟾
        assertEquals("土蟾", b.units[0].name);
        // One blow ends the battle.
        b.units[0].hp = 1;
        heroTurn(b, 1);
        choose(0);
        Emulator.key(-5);
        assertTrue(Emulator.waitFor(5000, () -> flag(b, "battleOver")));
        assertEquals(0, num(b, "resultType")); // 战斗胜利
        int[] pages = {1, 4, 6, 2, 5, 10, 3}; // 旻天经验+24, 旻天升级, 习得绝云剑, 凌月琴经验+24, 凌月琴升级, 习得凝冰箭, 银两+3
        for (int page : pages) {
            Emulator.key(-5);
            assertEquals(page, num(b, "resultType"));
        }
        assertEquals(4, s.levelA);
        assertEquals(2, g.menuScreen.skillPanel.skillCountA);
        assertEquals(8, s.levelB);
        assertEquals(3, g.menuScreen.skillPanel.skillCountB);
        // Exp past the threshold is not kept; it starts again from 0.
        assertEquals(0, s.expA);
        Emulator.key(-5);
        // Silver is added only on the confirm after the last page.
        assertEquals(3, s.money);
        assertTrue(Emulator.waitFor(3000, () -> loader(g) == null && g.level != null && !g.battleEnded));
        assertEquals(3, g.level.mapId);
        assertEquals("the story moves on", 2, g.stage);
    }

    // 10. Defeat: the revive offer goes through the SMS dialog, ends unpaid, and the game returns to the title.
    @Test public void defeatOffersReviveThenReturnsToTheTitle() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        // 旻天 starts downed, and 凌月琴 falls to the first blow, which opens the revive offer.
        stats(g).hp1 = 0;
        stats(g).hp2 = 1;
        BattleScreen b = oneEnemy(g, d, 2);
        assertEquals(2, b.hud.role1State);
        b.units[0].charge = 34;
        assertTrue(Emulator.waitFor(5000, () -> flag(b, "dialogShown")));
        assertEquals(0, stats(g).hp2);
        assertEquals(2, num(b, "dialogType"));
        smsOffer(b, true); // paid: both heroes back on their feet, and two 回天丹
        // A paid revive restores both heroes to full HP.
        assertEquals(130, stats(g).hp1);
        assertEquals(124, stats(g).hp2);
        assertEquals(2, WorldTest.count(g, "回天丹"));
        assertEquals(0, b.hud.role1State);
        stats(g).hp1 = 0;
        stats(g).hp2 = 1;
        // Needed so that role1State follows the HP set directly.
        b.hud.refreshRoles();
        b.units[0].charge = 34;
        assertTrue(Emulator.waitFor(5000, () -> flag(b, "dialogShown")));
        smsOffer(b, false);
        // Unpaid, the game goes back to the title canvas.
        assertTrue(Emulator.waitFor(5000, () -> Emulator.current() instanceof MainCanvas));
    }

    // Rule: an enemy deals its attack less the hero's defense (at least 1), twice that on a critical, nothing when dodged; 山岩符 adds 10 % defense.
    @Test public void enemyDamageIsAttackLessDefense() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        BattleScreen b = oneEnemy(g, d, 2); // 土蟾, attack 35
        HudLayout s = stats(g);
        s.maxHp1 = s.hp1 = 1000;
        // Scripted as target 0 (旻天), no dodge, no critical. A dodge ends the rolls, so no critical
        // is rolled after it.
        enemyActs(b, d, 0, 0, 1, 1); // 旻天; no dodge; no critical
        assertEquals(1000 - (35 - 23), s.hp1);
        enemyActs(b, d, 0, 0, 1, 5); // critical
        assertEquals(988 - 2 * 12, s.hp1);
        enemyActs(b, d, 0, 0, 0); // dodged
        assertEquals(964, s.hp1);
        enemyActs(b, d, 0, 1, 1, 1); // 凌月琴
        assertEquals(124 - (35 - 22), s.hp2);
        s.defense1 = 100;
        enemyActs(b, d, 0, 0, 1, 1);
        // 100 defense against 35 attack still deals the minimum of 1.
        assertEquals("at least 1", 963, s.hp1);
        s.defense1 = 23;
        WorldTest.bag(g).addItem("山岩符");
        heroTurn(b, 2);
        choose(2);
        Emulator.key(-4);
        Emulator.key(-5);
        turnEnds(b);
        assertEquals(2, num(b, "role1DefenseBuff"));
        enemyActs(b, d, 0, 0, 1, 1);
        // 10 % of 23 is 2, so the blow deals 10, and the buff counter then drops from 2 to 1.
        assertEquals(963 - (35 - 23 - 2), s.hp1);
        assertEquals(1, num(b, "role1DefenseBuff"));
    }

    // Rule: 丹蛾 plays its attack sequence, and its blow lands on the sequence's fifth step.
    @Test public void danEAttacksWithItsOwnSequence() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        BattleScreen b = startBattle(g, 6); // 丹蛾 in slots 1 and 2
        assertEquals("丹蛾", b.units[1].name);
        stats(g).maxHp1 = stats(g).hp1 = 1000;
        d.then(0, 1, 1); // 旻天; no dodge; no critical
        b.units[1].charge = 34;
        // Sequence 1 is the attack sequence.
        assertTrue(Emulator.waitFor(3000, () -> b.units[1].sprite.getSequence() == 1));
        assertTrue(Emulator.waitFor(5000, () -> !b.units[1].attacking && !b.actionPending && !b.enemyHitPending));
        assertEquals(1000 - (38 - 23), stats(g).hp1);
    }

    // Rule: each skill's MP cost; one point short is refused, the exact cost is accepted.
    @Test public void eachSkillNeedsItsMp() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        BattleScreen b = oneEnemy(g, d, 2);
        g.menuScreen.skillPanel.skillCountA = 4;
        g.menuScreen.skillPanel.skillCountB = 4;
        int[][] costs = {{20, 48, 60, 80}, {18, 40, 58, 76}};
        for (int role = 1; role <= 2; role++) {
            heroTurn(b, role);
            choose(1);
            for (int k = 0; k < 4; k++) {
                assertEquals(k, b.skillIndex);
                int cost = costs[role - 1][k];
                if (role == 1) stats(g).mp1 = cost - 1; else stats(g).mp2 = cost - 1;
                Emulator.key(-5);
                assertTrue("skill " + k + " of hero " + role + " refused", flag(b, "qiInsufficient"));
                assertTrue(Emulator.waitFor(2000, () -> !flag(b, "qiInsufficient")));
                if (role == 1) stats(g).mp1 = cost; else stats(g).mp2 = cost;
                Emulator.key(-5);
                assertFalse(flag(b, "qiInsufficient"));
                // The first two skills go to target choice. The last two are group skills and
                // bring up the offer.
                if (k < 2) {
                    assertEquals(6, b.uiState);
                } else {
                    assertTrue("group skill: the all-spells offer", flag(b, "dialogShown"));
                }
                // -7 backs out to the skill list, and -2 then moves to the next skill.
                Emulator.key(-7);
                assertEquals(1, b.uiState);
                Emulator.key(-2);
            }
            Emulator.key(-7);
            // Back in the command menu on 法术 (1), two steps down reach 逃跑, and roll 1 makes it
            // fail.
            Emulator.key(-2);
            Emulator.key(-2);
            Emulator.key(-5); // flee fails: the turn passes
            turnEnds(b);
        }
    }

    // Rule: each level-up raises the stats by the hero's growth steps and refills HP and MP.
    @Test public void levelUpGrowth() {
        HudLayout s = new HudLayout(null);
        s.levelUp(1);
        assertEquals(2, s.levelA);
        assertEquals(700, s.nextExpA);
        assertEquals(130 + 6 * 5, s.maxHp1);
        assertEquals(s.maxHp1, s.hp1);
        assertEquals(124 + 4 * 6, s.maxMp1);
        assertEquals(s.maxMp1, s.mp1);
        assertEquals(25 + 2 * 5, s.attack1);
        assertEquals(23 + 5, s.defense1);
        s.hp2 = 1;
        s.levelUp(2);
        assertEquals(2, s.levelB);
        assertEquals(124 + 6 * 4, s.hp2);
        assertEquals(128 + 4 * 7, s.maxMp2);
        assertEquals(23 + 2 * 4, s.attack2);
        assertEquals(22 + 4, s.defense2);
        // The level-2 attack of 35 plus the first skill's 12.
        assertEquals(35 + 12, s.getSkillDamage(1, 0)); // skills add to the attack
        assertEquals(23 + 2 * 4 + 56, s.getSkillDamage(2, 3));
    }

    // Rule: exp and silver are the sums over the enemies, doubled by the bought flags; level 15 gains no more exp; a drop follows on the dice.
    @Test public void rewardsSumOverTheEnemies() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        g.paused = true; // double exp (bought)
        g.loaded = true; // double silver (bought)
        HudLayout s = stats(g);
        s.levelA = 15;
        d.roll = 1; // two 树精: exp 30, silver 5 each
        BattleScreen b = startBattle(g, 2);
        assertEquals(2, b.units.length);
        assertEquals("树精", b.units[1].name);
        // Gains are worked out when the battle starts: 2 × 30 × 2 exp and 2 × 5 × 2 silver.
        assertEquals(2 * 60, num(b, "expGain"));
        assertEquals(2 * 10, num(b, "moneyGain"));
        for (int i = 0; i < 2; i++) {
            b.units[i].hp = 1;
            heroTurn(b, 1);
            choose(0);
            Emulator.key(-5);
            turnEnds(b);
        }
        assertTrue(Emulator.waitFor(3000, () -> flag(b, "battleOver")));
        Emulator.key(-5);
        Emulator.key(-5);
        // 旻天 at level 15 gains nothing, while 凌月琴 still gets 120.
        assertEquals("no exp at level 15", 0, s.expA);
        Emulator.key(-5);
        assertEquals(120, s.expB);
        assertEquals(3, num(b, "resultType"));
        // Roll 0 at this step grants the drop.
        d.roll = 0;
        Emulator.key(-5);
        assertEquals(20, s.money);
        assertEquals(12, num(b, "resultType"));
        assertEquals("水精魄", get(b, "rewardText"));
        Emulator.key(-5);
        assertEquals(1, WorldTest.count(g, "水精魄"));
        assertTrue(Emulator.waitFor(3000, () -> loader(g) == null && g.level != null && !g.battleEnded));
        assertEquals("back where the random battle began", 3, g.level.mapId);
        assertEquals(60, g.player.avatar.getPosX());
        assertEquals(112, g.player.avatar.getPosY());
    }

    // Rule: stun and freeze cost the hero his turns, 避邪符 keeps poison off, and poison can down a hero.
    @Test public void statusEffects() throws Exception {
        GameScreen g = enterWorld();
        Dice d = dice(g);
        BattleScreen b = startBattle(g, 13); // 修蛇, who poisons
        assertTrue(Emulator.waitFor(5000, () -> !flag(b, "storyPlaying")));
        b.units[0].hp = 5000;
        // A count of 1 costs two turns, and the status clears afterwards.
        b.hud.role2Status = 2; // 凌月琴 stunned for two turns
        b.hud.role2StatusTurns = 1;
        for (int turn = 0; turn < 2; turn++) {
            b.hud.chargeB = 34;
            assertTrue(Emulator.waitFor(2000, () -> b.actionPending && b.role == 2 && b.uiState == -1));
            assertTrue("凌月琴-眩晕: turn lost", Emulator.waitFor(3000, () -> !b.actionPending));
        }
        assertEquals(0, b.hud.role2Status);
        heroTurn(b, 2);
        b.hud.role1Status = 3; // 旻天 frozen
        b.hud.role1StatusTurns = 0;
        WorldTest.bag(g).addItem("避邪符");
        choose(2);
        Emulator.key(-4);
        Emulator.key(-5);
        turnEnds(b);
        // 避邪符 replaces the freeze with status 4.
        assertEquals("避邪符 lifts the freeze", 4, b.hud.role1Status);
        stats(g).maxHp1 = stats(g).hp1 = 1000;
        // The trailing 0 would poison him, but status 4 keeps it off.
        enemyActs(b, d, 0, 0, 1, 1, 0); // would poison 旻天
        assertEquals(4, b.hud.role1Status);
        heroTurn(b, 1);
        choose(0);
        Emulator.key(-5);
        turnEnds(b);
        heroTurn(b, 1);
        // By this turn the count has run out.
        assertEquals("the charm has worn off", 0, b.hud.role1Status);
        choose(0);
        Emulator.key(-5);
        turnEnds(b);
        enemyActs(b, d, 0, 0, 1, 1, 0);
        assertEquals(1, b.hud.role1Status);
        // Less than the 15 that poison takes, so HP stops at 0 and he is downed.
        stats(g).hp1 = 10;
        b.hud.chargeA = 34;
        assertTrue(Emulator.waitFor(2000, () -> b.role == 1 && b.uiState == -3));
        turnEnds(b);
        assertEquals(0, stats(g).hp1);
        assertEquals(2, b.hud.role1State);
    }
}
