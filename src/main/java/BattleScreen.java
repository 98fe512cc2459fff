/*
 * Runs one turn-based battle between two heroes and one to three monsters. The constructor picks
 * the monsters and loads the assets; after that, render is called once per frame and handleKey
 * once per key press. Each frame, render advances monster charge and plays any pending hero
 * command as sprite animation keyed to frame indices. It then resolves hero damage in
 * drawHitOnEnemies and monster damage in its enemy-hit block, and draws the menu that uiState
 * selects. The two entry points coordinate only through fields: actionPending marks that someone
 * owns the turn, commandPending that a chosen command is playing, resolvingHit that damage numbers
 * are animating, and battleOver or dialogShown take over both drawing and keys. Hit points, mana,
 * money, experience and the soul gauge are read and written on the game's shared status panel and
 * game fields, not copied here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    /**
     * Owning game screen. This class reaches through it for the random source, the stage number,
     * the soul gauge, music, several feature flags, and the menu screen whose status panel, skill
     * panel and inventory hold the heroes' lasting state.
     */
    GameScreen game;
    /**
     * All images are loaded together in initBattle and all set to null in release. grayImage,
     * soulImage and effectImage load only when the stage is 20 or higher, which is the same
     * condition under which render draws the soul gauge.
     */
    private Image backgroundImage;
    private Image hudImage;
    private Image panelImage;
    private Image wordImage;
    private Image selectorImage;
    private Image targetPointerImage;
    private Image cornerImage;
    private Image fleeImage;
    private Image previewImage;
    private Image downPointerImage;
    private Image numberImage;
    private Image missImage;
    private Image heroImage;
    Image downedImage;
    Image statusIconImage;
    private Image alertImage;
    private Image grayImage;
    private Image soulImage;
    private Image effectImage;
    private Image buttonImage;
    /**
     * Hero-side panel shared across the class. It holds both heroes' sprites, positions, states,
     * statuses and charge bars, plus the single effect sprite used by skills and items. A hero
     * state of 2 excludes that hero from talisman heals, the victory pose, experience and the
     * talisman label.
     */
    RolePanel hud;
    /**
     * Monsters in the battle, one to three entries. The position passed to each Monster is 2 and 3
     * for two units, and 1, 2 and 3 for three. drawBattleAnimation gives position 2 the top effect
     * overlay, position 1 the center one and position 3 the bottom one.
     */
    Monster[] units;
    /**
     * Experience and money for winning, summed over all monsters in initBattle and possibly
     * doubled there. Each hero that reaches its experience page gets the full expGain, not a share
     * of it.
     */
    private int expGain;
    private int moneyGain;
    /**
     * Chooses the two-entry drop table on the money page. It stays 0 unless a random-encounter
     * battle type sets it.
     */
    private int monsterFamily;
    /**
     * True while a monster or hero owns the turn. render advances monster charge only while it is
     * false, and when role is nonzero it makes render and handleKey run the hero menus.
     */
    boolean actionPending;
    /**
     * Acting hero: 1 or 2, or 0 when no hero is acting. A monster becoming ready and resetTurn
     * both set it to 0. It selects whose buffs, sprites, mana and portrait each command uses.
     */
    byte role;
    /**
     * While true, monster charge is frozen and render plays a scripted message sequence chosen by
     * the first unit's hp. initBattle sets it for stages 13 and 31, and a finished beast summon
     * against the monster whose id is 10 sets it again.
     */
    private boolean storyPlaying = false;
    private boolean commandPending;
    /**
     * Chosen command: 0 attack, 1 skill, 2 item, 3 flee, 4 beast. resetTurn does not clear it, so
     * drawHitOnEnemies still sees the last command when a story script starts a hit.
     */
    private byte command;
    /**
     * Monster index actually struck. It is copied from cursorTarget when a target or a group skill
     * is confirmed.
     */
    private int selectedTarget;
    /**
     * One-shot guard for commands and items. The first frame builds the sprites and sets this
     * flag; later frames only watch sprite frame indices. resetTurn clears it for the next turn.
     */
    private boolean actionInit;
    /**
     * X position of the scrolling skill description in the title bar. It moves 2 pixels left per
     * frame and jumps back to 240 once it passes that skill's threshold, such as -270. Key
     * handling restarts it at 176.
     */
    private int scrollX = 240;
    /**
     * Shop list. It is paired with itemNames and itemPrices, all three indexed by the list's
     * selected index.
     */
    private ItemList itemMenu;
    private String[] itemNames;
    private int[] itemPrices;
    /**
     * Frames the shop purchase popup has been visible. drawShopScreen closes the popup on the
     * fourth frame and resets this counter to 0.
     */
    private int frameCounter = 0;
    /**
     * Second phase of a healing item. It is false while the effect sprite plays, then true while
     * the healed amount bobs over the hero.
     */
    private boolean healShowing;
    /**
     * Upward drift of the talisman label, one pixel per frame. It is reset to 0 when the talisman
     * effect ends.
     */
    private int popupOffset = 0;
    private boolean battleOver;
    /**
     * Which stat a healing item restores. These flags also pick the digit row in drawDamageNumber
     * and are cleared once the heal is applied.
     */
    private boolean healHp;
    private boolean healMp;
    /**
     * True while drawHitOnEnemies animates and applies a hero's damage. It also freezes monster
     * charge.
     */
    private boolean resolvingHit;
    /**
     * Makes the critical roll and the buff countdown in drawHitOnEnemies happen once per hit.
     * resetTurn clears it.
     */
    private boolean hitRolled;
    /**
     * Set by rollMiss at the strike frame of a hero action. drawHitOnEnemies then shows the miss
     * image instead of a number and subtracts nothing.
     */
    private boolean dodged;
    /**
     * Shared flag with three uses: a hero's critical strike (damage doubled), a monster critical
     * from rollAttackMode, and item 36, which restores both hp and mana. It also selects the
     * critical digit row. resetTurn and the end of a monster hit both clear it.
     */
    private boolean critical;
    /**
     * Vertical offset of the damage numbers over monsters, driven by animTick. Reaching -10 is
     * what triggers applying the damage.
     */
    private int damageOffset = 0;
    private int animTick;
    /**
     * Damage of the current hero hit. It is recomputed each frame until applied, then set back to
     * 0 so it is subtracted only once.
     */
    private int damage = 0;
    /**
     * Death effect played over monsters whose hp reached 0. Its frame 10 hides the dead sprites
     * and its frame 15 ends the hit.
     */
    private Sprite2 effectSprite;
    /**
     * When set, the end of drawHitOnEnemies calls resetTurn so the next actor can be chosen.
     */
    private boolean resetAfterTurn;
    /**
     * Talisman buff counters per hero, active while nonzero. Attack and crit count down on each of
     * that hero's strikes, defense on each monster hit against that hero, and dodge on each
     * rollAttackMode call that reads it.
     */
    private int role1AttackBuff;
    private int role2AttackBuff;
    private int role1DefenseBuff;
    private int role2DefenseBuff;
    int role1SpeedBuff;
    int role2SpeedBuff;
    private int role1CritBuff;
    private int role2CritBuff;
    private int role1DodgeBuff;
    private int role2DodgeBuff;
    /**
     * Selects the poison digit row while set. The damage-over-time branch of render clears it.
     */
    boolean poisonShowing;
    /**
     * Portrait frame for each hero in drawHeroPanel. Skills set it to 1 while casting and victory
     * sets it to 0. A value of 3 makes the damage-over-time tick end that hero's turn.
     */
    int role1Pose = 0;
    int role2Pose = 0;
    /**
     * Monster damage for the pending hit: the attacker's attack stat, reduced once by the target's
     * defense in render.
     */
    private int enemyDamage;
    /**
     * While set, render's enemy-hit block shows the pending monster damage over targetRole's hero,
     * applies it after 10 frames, and then clears this flag together with actionPending.
     */
    boolean enemyHitPending;
    byte targetRole;
    /**
     * Outcome of the pending monster hit: 0 normal, 1 doubled, 2 miss. It is reset to 0 when the
     * hit is applied.
     */
    int attackMode;
    /**
     * Bob offset and tick count for numbers over heroes. The healing number, the monster hit and
     * the damage-over-time tick all use these, and each resets them when it finishes.
     */
    private int bobOffset;
    private int bobTick;
    /**
     * Ensures defense is subtracted from enemyDamage only on the first frame of a monster hit.
     */
    private boolean damageApplied;
    /**
     * Name of the dropped item. It is shown on result page 12 and added to the inventory when that
     * page is dismissed.
     */
    private String rewardText;
    /**
     * Current page of the victory sequence, advanced by handleKey: 0 victory, 1 and 2 each hero's
     * experience, 3 money, 4 and 5 level ups, 6 to 11 skill unlocks, 12 the dropped item.
     */
    private byte resultType;
    /**
     * Drawing mode for drawBattleAnimation: 0 idle, 1 single-target strike, 2 group effect, 3
     * death effect.
     */
    private int animState;
    /**
     * Escape state. The outcome is rolled once per attempt, and escapeTimer counts how long the
     * result title has been up.
     */
    private boolean escapeSucceeded;
    private boolean escapeRolled;
    private int escapeTimer;
    /**
     * When set, choosing flee only starts a notice through messageTimer; no escape is rolled.
     */
    boolean escapeBlocked;
    /**
     * -1 when idle. Otherwise it is a frame counter shared by the story scripts and the
     * cannot-flee notice, and while it is not -1 the command menu ignores keys.
     */
    private int messageTimer = -1;
    /**
     * Latches for the death effect in drawBattleAnimation. Each turns true when its unit is dead
     * but still visible, so the effect keeps painting there after the sprite is hidden. A new kill
     * clears all three.
     */
    private boolean enemy2Down;
    private boolean enemy1Down;
    private boolean enemy3Down;
    /**
     * Frames the skipped-turn status title has been shown.
     */
    private int statusTimer;
    /**
     * Flame animation on the full soul gauge. flameOffset picks one of two 20-pixel frames, and
     * each frame is shown for two screen frames.
     */
    private int flameTick = 0;
    private int flameOffset = 0;
    /**
     * Beast summon sprites: beastSprite runs across the screen and beastStrikeSprite is painted at
     * four fixed points. beastTimer also serves as the chant counter in uiState 4, which sets it
     * back to 0 before the summon starts.
     */
    private Sprite2 beastSprite;
    private Sprite2 beastStrikeSprite;
    private boolean beastActive;
    private int beastTimer;
    /**
     * Background y, toggled between 0 and 2 to shake the screen during the first 30 beast frames.
     */
    private int backgroundY = 0;
    /**
     * Four-frame cycle for the bouncing pointer over the hero chosen for an item.
     */
    private int downPointerFrame;
    /**
     * Hero receiving a healing item, 1 or 2. It defaults to the acting hero, and drawTitle reads
     * it for title 3.
     */
    private int itemTarget;
    /**
     * Highlighted monster during target selection. Key handling moves it only onto units with hp
     * above 0.
     */
    private int cursorTarget;
    /**
     * Highlighted row of the five-entry command menu, wrapping between 0 and 4. Target selection
     * also reads it to decide whether back returns to the command menu or the skill menu.
     */
    private int menuIndex;
    /**
     * Highlighted skill. Indexes 0 and 1 strike one monster; 2 and 3 strike every living one.
     */
    int skillIndex;
    /**
     * Four-frame cycle shared by every pointer drawn through drawPointer.
     */
    private byte pointerFrame;
    /**
     * Which phase render and handleKey run while a hero acts: -3 damage-over-time tick, -1 skipped
     * turn, 0 command menu, 1 skill menu, 2 inventory, 3 hero target for an item, 4 beast chant, 5
     * shop, 6 monster target.
     */
    int uiState;
    /**
     * Mana cost of the skill last checked in the skill menu. It is deducted later, when the skill
     * is committed.
     */
    private int skillCost;
    /**
     * Not-enough-mana notice. While it is set, skill-menu keys are ignored; the notice stays up
     * for 11 frames.
     */
    private boolean qiInsufficient;
    private int qiPopupTimer;
    /**
     * Result code of an unusable inventory choice. It is shown as a popup for four frames, and
     * inventory keys are ignored until it clears.
     */
    private int itemNotice;
    private int itemNoticeTimer;
    /**
     * Inventory id of the item being used, as returned by findSelectedIndex.
     */
    private int itemId;
    /**
     * True when the item in use is a talisman (ids 24 to 30), which plays a casting animation
     * instead of a heal.
     */
    private boolean talismanUsed;
    /**
     * Heal amounts looked up by handleKey. Ids 18, 19, 20, 21, 34, 35, 36 and 33 use entries 0 to
     * 7 in that order; for example, id 20 restores 200.
     */
    private int[] healAmounts = {50, 50, 200, 150, 100, 80, 120, 100};
    private int healAmount;
    /**
     * Set only for item 33, whose hp heal also clears that hero's statuses.
     */
    private boolean cureStatus;
    /**
     * Which offer the full-screen dialog shows, and what granting it does. 0 sets game.ready,
     * which the beast item checks. 1 sets game.finished, which group skills check. 2 revives both
     * heroes. 3 adds money.
     */
    private byte dialogType;
    private boolean dialogShown;
    /**
     * Dialog object. render creates it on the first frame after a confirm key and handleKey
     * discards it when the dialog closes.
     */
    private SmsDialog dialog;
    private boolean dialogConfirmed;
    /**
     * Shop purchase popup. purchaseResult is 0 for a purchase, 2 when the inventory is full and
     * the talisman could not stack, and 3 when money is short; result 3 also opens dialog 3 as the
     * popup closes.
     */
    private boolean purchaseActive;
    private int purchaseResult;

    /**
     * Builds the hero panel over the shared status panel, then the monsters, rewards and assets.
     * render can be called as soon as this returns.
     */
    public BattleScreen(GameScreen parent, int battleType) {
        this.game = parent;
        this.hud = new RolePanel(this, parent.menuScreen.statusPanel);
        this.initBattle(battleType);
    }

    private void initBattle(int battleType) {
        // Random encounter size. nextInt % 3 lies in -2..2 and Math.abs maps it to 0..2, so count
        // is 1, 2 or 3. Fixed stages overwrite it below.
        int count = Math.abs(game.random.nextInt() % 3) + 1;
        // Stages 1, 6, 13, 24 and 31 use fixed monsters whatever battleType is, and they leave
        // monsterFamily at 0.
        if (game.stage == 1) {
            count = 1;
            units = new Monster[1];
            units[0] = new Monster(this, 0, 1);
        } else if (game.stage == 6) {
            count = 3;
            units = new Monster[3];
            units[0] = new Monster(this, 3, 1);
            units[1] = new Monster(this, 2, 2);
            units[2] = new Monster(this, 2, 3);
        } else if (game.stage == 13) {
            storyPlaying = true;
            count = 1;
            units = new Monster[1];
            units[0] = new Monster(this, 7, 1);
        } else if (game.stage == 24) {
            count = 1;
            units = new Monster[1];
            units[0] = new Monster(this, 8, 1);
        } else if (game.stage == 31) {
            storyPlaying = true;
            count = 3;
            units = new Monster[3];
            units[0] = new Monster(this, 10, 1);
            units[1] = new Monster(this, 2, 2);
            units[2] = new Monster(this, 2, 3);
            // Stage 31 keeps three entries but hides the middle one with hp -1. Target selection,
            // charge and victory all skip it, while the other two keep positions 1 and 3.
            units[1].hp = -1;
            units[1].sprite.setVisible(false);
        } else {
            // Random encounters: the battle type picks a three-kind table, and each monster takes
            // a random kind from it.
            units = new Monster[count];
            switch (battleType) {
                case 3: {
                    monsterFamily = 1;
                    int[] kinds = {0, 1, 4};
                    // Two monsters take positions 2 and 3, never position 1. render's attack
                    // tables account for this by shifting the slot index by one when there are two
                    // units.
                    if (units.length == 2) {
                        units[0] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 2);
                        units[1] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 3);
                        break;
                    }
                    for (int i = 0; i < units.length; i++) {
                        units[i] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], i + 1);
                    }
                    break;
                }
                // Battle type 9 picks kinds 0 to 2 directly instead of from a table.
                case 9:
                    monsterFamily = 0;
                    if (units.length == 2) {
                        units[0] = new Monster(this, Math.abs(game.random.nextInt() % 3), 2);
                        units[1] = new Monster(this, Math.abs(game.random.nextInt() % 3), 3);
                        break;
                    }
                    for (int i = 0; i < units.length; i++) {
                        units[i] = new Monster(this, Math.abs(game.random.nextInt() % 3), i + 1);
                    }
                    break;
                case 13: {
                    monsterFamily = 2;
                    int[] kinds = {0, 5, 6};
                    if (units.length == 2) {
                        units[0] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 2);
                        units[1] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 3);
                        break;
                    }
                    for (int i = 0; i < units.length; i++) {
                        units[i] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], i + 1);
                    }
                    break;
                }
                // Types 15 and 17 use the same kind table as type 13 but a different drop family.
                case 15:
                case 17: {
                    monsterFamily = 3;
                    int[] kinds = {0, 5, 6};
                    if (units.length == 2) {
                        units[0] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 2);
                        units[1] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 3);
                        break;
                    }
                    for (int i = 0; i < units.length; i++) {
                        units[i] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], i + 1);
                    }
                    break;
                }
                case 20:
                case 22:
                case 24:
                case 25: {
                    monsterFamily = 4;
                    int[] kinds = {9, 5, 6};
                    if (units.length == 2) {
                        units[0] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 2);
                        units[1] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], 3);
                        break;
                    }
                    for (int i = 0; i < units.length; i++) {
                        units[i] = new Monster(this, kinds[Math.abs(game.random.nextInt() % 3)], i + 1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Rewards add up over every monster, hidden ones included. For example, kinds worth 30 and
        // 40 experience give an expGain of 70.
        for (int i = 0; i < count; i++) {
            expGain += units[i].expReward;
            moneyGain += units[i].moneyReward;
        }
        // A set game.paused doubles experience and a set game.loaded doubles money, so the 70
        // above would become 140.
        if (game.paused) {
            expGain <<= 1;
        }
        if (game.loaded) {
            moneyGain <<= 1;
        }
        // All resources load in one try block. An IOException prints its trace and leaves every
        // image after the failing one null.
        try {
            // Battle types 1, 3 and 9 each have their own background; every other type shares one.
            switch (battleType) {
                case 1:
                    backgroundImage = Image.createImage("/fight/dg.png");
                    break;
                case 3:
                    backgroundImage = Image.createImage("/fight/sz.png");
                    break;
                case 9:
                    backgroundImage = Image.createImage("/fight/yw.png");
                    break;
                default:
                    backgroundImage = Image.createImage("/fight/sd.png");
                    break;
            }
            hudImage = Image.createImage("/fight/ui.png");
            panelImage = Image.createImage("/fight/form.png");
            wordImage = Image.createImage("/fight/word.png");
            selectorImage = Image.createImage("/ui/ch.png");
            targetPointerImage = Image.createImage("/fight/ch.png");
            cornerImage = Image.createImage("/fight/jiao.png");
            fleeImage = Image.createImage("/fight/ff.png");
            previewImage = Image.createImage("/fight/pre.png");
            downPointerImage = Image.createImage("/fight/ch_down.png");
            numberImage = Image.createImage("/fight/num.png");
            missImage = Image.createImage("/fight/miss.png");
            heroImage = Image.createImage("/fight/he.png");
            downedImage = Image.createImage("/fight/nn.png");
            statusIconImage = Image.createImage("/fight/ic.png");
            alertImage = Image.createImage("/fight/adw.png");
            buttonImage = Image.createImage("/ui/0.png");
            // The soul gauge images are needed only from stage 20, matching the stage check in
            // render.
            if (game.stage >= 20) {
                grayImage = Image.createImage("/fight/hui.png");
                soulImage = Image.createImage("/fight/hun.png");
                effectImage = Image.createImage("/fight/h.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Battle music loops. Types 3 and 9 share a track, and every type other than 1, 3 and 9
        // uses the third.
        switch (battleType) {
            case 1:
                game.midlet.playMusic("zd3", true);
                break;
            case 3:
            case 9:
                game.midlet.playMusic("zd1", true);
                break;
            default:
                game.midlet.playMusic("zd2", true);
                break;
        }
        // Shop stock. Names, descriptions, prices and icon ids are parallel arrays, so entry i of
        // each describes the same talisman.
        String[] names = {"\u7130\u7075\u7b26", "\u5c71\u5ca9\u7b26", "\u4ed9\u9716\u7b26", "\u75be\u98ce\u7b26",
                "\u98ce\u96f7\u7b26", "\u5f62\u9041\u7b26", "\u907f\u90aa\u7b26"};
        String[] descriptions = {"<\u7130\u7075\u7b26>/\u706b\u884c\u8840\u8109\u4f7f\u6c14\u8840\u6f8e\u6e43\u3002/\u5168\u4f53\u653b\u51fb\u529b\u52a010%\u3002/\u4ef7\u683c\uff1a1000/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
                "<\u5c71\u5ca9\u7b26>/\u4f7f\u8eab\u4f53\u808c\u80a4\u5982\u77f3\u575a\u786c\u3002/\u5168\u4f53\u9632\u5fa1\u529b\u52a010%\u3002/\u4ef7\u683c\uff1a1000/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
                "<\u4ed9\u9716\u7b26>/\u964d\u4e0b\u4ed9\u9716\u6c90\u6d74\u5168\u8eab\u3002/\u5168\u4f53\u56de\u590d\u751f\u547d\u548c\u7075\u529b50%\u3002/\u4ef7\u683c\uff1a1500/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
                "<\u75be\u98ce\u7b26>/\u4f7f\u811a\u4e0b\u5982\u98ce\u8fc5\u75be\u3002/\u5168\u4f53\u901f\u5ea6\u52a02\u3002/\u4ef7\u683c\uff1a1500/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
                "<\u98ce\u96f7\u7b26>/\u4f7f\u62db\u5f0f\u5a01\u5982\u96f7\u9706\u3002/\u5168\u4f53\u81f4\u547d\u4e00\u51fb\u7387\u52a020%\u3002/\u4ef7\u683c\uff1a1500/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
                "<\u5f62\u9041\u7b26>/\u4f7f\u8eab\u5f62\u9690\u533f\u65e0\u8e2a\u3002/\u5168\u4f53\u56de\u907f\u7387\u52a010%\u3002/\u4ef7\u683c\uff1a1500/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*",
                "<\u907f\u90aa\u7b26>/\u4f7f\u5168\u8eab\u4e0d\u53d7\u5916\u90aa\u56f0\u6270\u3002/\u5168\u4f53\u4e0d\u53d7\u72b6\u6001\u5f71\u54cd3\u56de\u5408\u3002/\u4ef7\u683c\uff1a2000/[\u9053\u5bb6\u6240\u5236\u7b26\u5492]*"};
        int[] prices = {1000, 1000, 1500, 1500, 1500, 1500, 2000};
        // Names and prices are copied into fields so handleKey can look them up by the shop list's
        // selected index after initBattle returns.
        itemNames = new String[names.length];
        itemPrices = new int[prices.length];
        for (int i = 0; i < itemNames.length; i++) {
            itemNames[i] = names[i];
            itemPrices[i] = prices[i];
        }
        int[] icons = {30, 32, 31, 33, 34, 35, 36};
        // The list takes focus at once. setItems receives names, descriptions and icons, then each
        // name is added in the same order, so list indices line up with itemNames and itemPrices.
        itemMenu = new ItemList();
        itemMenu.focused = true;
        itemMenu.setItems(names, descriptions, icons);
        for (int i = 0; i < names.length; i++) {
            itemMenu.addItem(names[i]);
        }
        // applyVolume is called after starting music, here and again after the victory track.
        GameMidlet.applyVolume();
    }

    /**
     * Ends the current command and the actor's turn together. Monster charge resumes on the next
     * frame unless a hit, a story script or the result pages still hold it.
     */
    private void clearPending() {
        commandPending = false;
        actionPending = false;
    }

    /**
     * Draws the one-line title bar at the top, sized from the font height, and centers the text
     * chosen by titleId. Ids 0, 3, 7, 8 and 9 choose one of two strings by the acting or targeted
     * hero; 6 appends the highlighted monster's name; ids without a case draw only the bar.
     */
    private void drawTitle(Graphics g, int titleId) {
        String message = null;
        g.setColor(4403);
        g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
        g.setColor(12307694);
        g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
        g.setColor(8789);
        g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
        g.setColor(11197951);
        switch (titleId) {
            case 0:
                if (role == 1) {
                    message = "\u65fb\u5929\u884c\u52a8\u4e2d";
                    break;
                }
                message = "\u51cc\u6708\u7434\u884c\u52a8\u4e2d";
                break;
            case 3:
                if (itemTarget == 1) {
                    message = "\u9009\u62e9\u76ee\u6807-\u65fb\u5929";
                    break;
                }
                message = "\u9009\u62e9\u76ee\u6807-\u51cc\u6708\u7434";
                break;
            case 6:
                message = new StringBuffer("\u9009\u62e9\u76ee\u6807-").append(units[cursorTarget].name).toString();
                break;
            case 7:
                if (role == 1) {
                    message = "\u65fb\u5929-\u7729\u6655";
                    break;
                }
                message = "\u51cc\u6708\u7434-\u7729\u6655";
                break;
            case 8:
                if (role == 1) {
                    message = "\u65fb\u5929-\u51b0\u51bb";
                    break;
                }
                message = "\u51cc\u6708\u7434-\u51b0\u51bb";
                break;
            case 9:
                if (role == 1) {
                    message = "\u65fb\u5929-\u4e2d\u6bd2";
                    break;
                }
                message = "\u51cc\u6708\u7434-\u4e2d\u6bd2";
                break;
            case 10:
                message = "\u9003\u8dd1\u5931\u8d25";
                break;
            case 11:
                message = "\u9003\u8dd1\u6210\u529f";
                break;
            case 12:
                message = "\u5f53\u524d\u4e0d\u80fd\u9003\u8dd1";
                break;
            case 13:
                message = "\u9752\u9f99\u767d\u864e\uff0c\u961f\u4ed7\u7eb7\u7ead\u3002";
                break;
            case 14:
                message = "\u6731\u96c0\u7384\u6b66\uff0c\u4f8d\u536b\u6211\u8f69\u3002";
                break;
            case 15:
                message = "\u6bb7\u96f7\u864e\u54ee\uff01";
                break;
            default:
                break;
        }
        if (message != null) {
            g.drawString(message, 120, 4, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Draws the inventory panel for uiState 2. The order is a bordered box, four corners, a grid
     * of slot frames, heading icons and money, two preview cells, and finally the inventory list
     * itself.
     */
    private void drawItemScreen(Graphics g) {
        g.setColor(267571);
        g.fillRect(32, 50, 176, 220);
        g.setColor(7902915);
        g.drawRect(32, 50, 175, 219);
        g.setColor(4678542);
        g.drawRect(33, 51, 173, 217);
        g.setColor(0);
        g.drawRect(34, 52, 171, 215);

        // The corner image holds four 23 by 24 corners. Each clip shows one quadrant by shifting
        // the draw point; for example, the top-right clip at x 185 with the image drawn at 162
        // shows image columns 23 to 45.
        g.setClip(32, 50, 23, 24);
        g.drawImage(cornerImage, 32, 50, Graphics.TOP | Graphics.LEFT);
        g.setClip(185, 50, 23, 24);
        g.drawImage(cornerImage, 162, 50, Graphics.TOP | Graphics.LEFT);
        g.setClip(32, 246, 23, 24);
        g.drawImage(cornerImage, 32, 222, Graphics.TOP | Graphics.LEFT);
        g.setClip(185, 246, 23, 24);
        g.drawImage(cornerImage, 162, 222, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);

        AlchemyCanvas.drawDivider(g);

        // Nine columns by four rows of 17-pixel cells gives 36 slots, the same count at which the
        // shop stops adding new entries.
        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 9; ++col) {
                g.drawImage(game.menuScreen.images[4], 11 + col * 17 + 32, 92 + row * 17, Graphics.TOP | Graphics.LEFT);
            }
        }
        game.menuScreen.drawIcon(g, 59, 54, 20);
        game.menuScreen.drawWordLabel(g, 77, 55, 23);
        game.menuScreen.drawIcon(g, 120, 74, 12);
        // Money is drawn with the menu screen's number drawer and its digit image, right next to
        // the heading icons.
        game.menuScreen.drawNumber(game.menuScreen.images[6], g, game.menuScreen.statusPanel.money, 171, 78, true);

        g.drawImage(fleeImage, 39, 163, Graphics.TOP | Graphics.LEFT);
        // Two cells of the preview sheet: cell 1 at the right edge and cell 2 at the left.
        drawIconSlot(g, 171, 244, 1);
        drawIconSlot(g, 40, 244, 2);
        g.setClip(137, 76, 30, 11);
        g.drawImage(previewImage, 49, 72, Graphics.TOP | Graphics.LEFT);
        game.menuScreen.alchemyPanel.inventory.drawList(g,
                game.menuScreen.alchemyPanel.menu.images[7],
                game.menuScreen.alchemyPanel.menu.images[8],
                game.menuScreen.alchemyPanel.menu.images[9]);
    }

    /**
     * Draws the talisman shop for uiState 5. It uses the same frame as the inventory, with a
     * different heading, the shop's own list and, while a purchase is being reported, a result
     * popup.
     */
    private void drawShopScreen(Graphics g) {
        g.setColor(267571);
        g.fillRect(32, 50, 176, 220);
        g.setColor(7902915);
        g.drawRect(32, 50, 175, 219);
        g.setColor(4678542);
        g.drawRect(33, 51, 173, 217);
        g.setColor(0);
        g.drawRect(34, 52, 171, 215);

        g.setClip(32, 50, 23, 24);
        g.drawImage(cornerImage, 32, 50, Graphics.TOP | Graphics.LEFT);
        g.setClip(185, 50, 23, 24);
        g.drawImage(cornerImage, 162, 50, Graphics.TOP | Graphics.LEFT);
        g.setClip(32, 246, 23, 24);
        g.drawImage(cornerImage, 32, 222, Graphics.TOP | Graphics.LEFT);
        g.setClip(185, 246, 23, 24);
        g.drawImage(cornerImage, 162, 222, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);

        AlchemyCanvas.drawDivider(g);

        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 9; c++) {
                g.drawImage(game.menuScreen.images[4], 11 + c * 17 + 32, 92 + r * 17, Graphics.TOP | Graphics.LEFT);
            }
        }
        game.menuScreen.drawIcon(g, 59, 54, 23);
        game.menuScreen.drawWordLabel(g, 77, 55, 27);
        game.menuScreen.drawIcon(g, 120, 74, 12);
        game.menuScreen.drawNumber(game.menuScreen.images[6], g, game.menuScreen.statusPanel.money, 171, 78, true);

        g.drawImage(fleeImage, 39, 163, Graphics.TOP | Graphics.LEFT);
        drawIconSlot(g, 171, 244, 1);
        drawIconSlot(g, 40, 244, 0);
        g.setClip(137, 76, 30, 11);
        g.drawImage(previewImage, 49, 72, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
        g.drawImage(buttonImage, 78, 244, Graphics.TOP | Graphics.LEFT);

        itemMenu.drawList(g,
                game.menuScreen.images[7],
                game.menuScreen.images[8],
                game.menuScreen.images[9]);

        // The popup stays up for four frames, counted in frameCounter. An insufficient-money
        // result (3) then opens dialog type 3.
        if (purchaseActive) {
            g.setColor(928341);
            g.fillRect(43, 72, 61, 19);
            g.setColor(12242410);
            g.fillRect(44, 73, 59, 17);
            g.setColor(2373461);
            g.fillRect(45, 74, 57, 15);
            game.menuScreen.drawResultLabel(g, 46, 75, purchaseResult);
            if (++frameCounter > 3) {
                frameCounter = 0;
                purchaseActive = false;
                if (purchaseResult == 3) {
                    dialogShown = true;
                    dialogType = 3;
                }
            }
        }
    }

    /**
     * Draws one 29 by 18 cell of the preview sheet at (x, y). idx selects the cell by shifting the
     * image left by idx times 29.
     */
    private void drawIconSlot(Graphics g, int x, int y, int idx) {
        g.setClip(x, y, 29, 18);
        g.drawImage(previewImage, x - idx * 29, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    // Scrolls the item-effect label upward above each living hero.
    private void drawPopupSlots(Graphics g, int row) {
        // row is itemId minus 25 and picks a 13-pixel band of alertImage. The clip window moves
        // with popupOffset, so the band and its window rise together. A hero in state 2 gets no
        // label.
        popupOffset--;
        if (hud.role1State != 2) {
            g.setClip(175, 34 + popupOffset + 64, 34, 13);
            g.drawImage(alertImage, 175, 98 - row * 13 + popupOffset, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
        }
        if (hud.role2State != 2) {
            g.setClip(175, 93 + popupOffset + 82, 34, 13);
            g.drawImage(alertImage, 175, 175 - row * 13 + popupOffset, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Applies the talisman identified by itemId to both heroes at once. It runs on the effect's
     * final frame in drawItemUse, after handleKey has already removed the item from the inventory.
     */
    private void applyTalisman() {
        if (itemId == 24) {
            if (hud.role1State != 2) {
                // Item 24 adds half of each non-downed hero's maximum hp and mana, then clamps.
                // For example, hp 300 of 800 becomes 700, and 600 of 800 becomes 800.
                game.menuScreen.statusPanel.hp1 += game.menuScreen.statusPanel.maxHp1 / 2;
                game.menuScreen.statusPanel.mp1 += game.menuScreen.statusPanel.maxMp1 / 2;
            }
            if (hud.role2State != 2) {
                game.menuScreen.statusPanel.hp2 += game.menuScreen.statusPanel.maxHp2 / 2;
                game.menuScreen.statusPanel.mp2 += game.menuScreen.statusPanel.maxMp2 / 2;
            }

            if (game.menuScreen.statusPanel.hp1 > game.menuScreen.statusPanel.maxHp1) game.menuScreen.statusPanel.hp1 = game.menuScreen.statusPanel.maxHp1;
            if (game.menuScreen.statusPanel.hp2 > game.menuScreen.statusPanel.maxHp2) game.menuScreen.statusPanel.hp2 = game.menuScreen.statusPanel.maxHp2;
            if (game.menuScreen.statusPanel.mp1 > game.menuScreen.statusPanel.maxMp1) game.menuScreen.statusPanel.mp1 = game.menuScreen.statusPanel.maxMp1;
            if (game.menuScreen.statusPanel.mp2 > game.menuScreen.statusPanel.maxMp2) game.menuScreen.statusPanel.mp2 = game.menuScreen.statusPanel.maxMp2;

        } else if (itemId == 25) {
            // The attack counter is decremented before damage is computed, so a value of 3 boosts
            // two strikes: 3→2 and 2→1 both add 10 percent, but 1→0 does not.
            role1AttackBuff = 3;
            role2AttackBuff = 3;
        } else if (itemId == 26) {
            // The defense, speed, crit and dodge counters are checked before being decremented
            // where they are used, so a value of 2 gives two boosted uses.
            role1DefenseBuff = 2;
            role2DefenseBuff = 2;
        } else if (itemId == 27) {
            role1SpeedBuff = 2;
            role2SpeedBuff = 2;
        } else if (itemId == 28) {
            role1CritBuff = 2;
            role2CritBuff = 2;
        } else if (itemId == 29) {
            role1DodgeBuff = 2;
            role2DodgeBuff = 2;
        } else if (itemId == 30) {
            // Item 30 clears both heroes' statuses, then sets status 4 on each for one turn.
            hud.clearStatus(1);
            hud.clearStatus(2);
            hud.role1Status = 4;
            hud.role2Status = 4;
            hud.role1StatusTurns = 1;
            hud.role2StatusTurns = 1;
        }
    }

    /**
     * Plays a used item over several frames. Talismans run a casting sprite, then an effect, and
     * apply on the effect's frame 17. Other items play an effect over the target hero, then bob
     * the amount for 10 frames and apply it. Each path ends by clearing the pending command and
     * calling resetTurn.
     */
    private void drawItemUse(Graphics g) {
        if (talismanUsed) {
            if (role == 1) {
                // The old hero sprite is detached and replaced by the casting sprite on the first
                // frame only, guarded by actionInit.
                if (!actionInit) {
                    if (hud.role1Sprite != null) {
                        hud.role1Sprite.owner = null;
                        hud.role1Sprite = null;
                    }
                    hud.role1State = 3;
                    hud.role1Sprite = new Sprite2("/sprite/role1_fz.sprite", "/img/role1_fz.png");
                    hud.role1Sprite.setPosition(hud.role1X[4], hud.role1Y[4]);
                    actionInit = true;
                }
                // Casting frame 41 restores the normal hero sprites and starts the shared effect
                // sprite. Hero 2 uses frame 37 for the same step.
                if (hud.role1Sprite.getSequenceIndex() == 41) {
                    hud.refreshRoles();
                    hud.loadEffectSprite("fz");
                    hud.talismanEffect = true;
                }
                if (hud.talismanEffect) {
                    // From effect frame 11 on, the talisman label rises over each hero not in
                    // state 2.
                    if (hud.effectSprite.getSequenceIndex() > 10) {
                        drawPopupSlots(g, itemId - 25);
                    }
                    // Effect frame 17 ends the talisman: the buff is applied, the turn is
                    // released, and popupOffset is reset so the next label starts from the bottom.
                    if (hud.effectSprite.getSequenceIndex() == 17) {
                        applyTalisman();
                        clearPending();
                        hud.clearEffectSprite();
                        hud.talismanEffect = false;
                        popupOffset = 0;
                        hud.refreshRoles();
                        resetTurn();
                    }
                }
            } else {
                if (!actionInit) {
                    if (hud.role2Sprite != null) {
                        hud.role2Sprite.owner = null;
                        hud.role2Sprite = null;
                    }
                    hud.role2State = 3;
                    hud.role2Sprite = new Sprite2("/sprite/role2_fz.sprite", "/img/role2_fz.png");
                    hud.role2Sprite.setPosition(hud.role2X[6], hud.role2Y[6]);
                    actionInit = true;
                }
                if (hud.role2Sprite.getSequenceIndex() == 37) {
                    hud.refreshRoles();
                    hud.loadEffectSprite("fz");
                    hud.talismanEffect = true;
                }
                if (hud.talismanEffect) {
                    if (hud.effectSprite.getSequenceIndex() > 10) {
                        drawPopupSlots(g, itemId - 25);
                    }
                    if (hud.effectSprite.getSequenceIndex() == 17) {
                        applyTalisman();
                        clearPending();
                        hud.clearEffectSprite();
                        hud.talismanEffect = false;
                        popupOffset = 0;
                        resetTurn();
                    }
                }
            }
        } else if (healShowing) {
            // The heal number bobs over the chosen hero, at (183, 99) for hero 1 and (185, 176)
            // for hero 2.
            switch (itemTarget) {
                case 1:
                    drawDamageNumber(g, healAmount, 183, 35 + bobOffset + 64);
                    break;
                case 2:
                    drawDamageNumber(g, healAmount, 185, 94 + bobOffset + 82);
                    break;
                default:
                    break;
            }
            // bobTick is incremented before the switch. Ticks 1, 3 and 5 give +1, ticks 2 and 4
            // give -1, and from tick 6 the offset falls by one per frame. The heal lands when
            // bobTick reaches 10.
            ++bobTick;
            switch (bobTick) {
                case 0:
                case 2:
                case 4:
                    bobOffset = -1;
                    break;
                case 1:
                case 3:
                case 5:
                    bobOffset = +1;
                    break;
                default:
                    --bobOffset;
                    break;
            }
            if (bobTick >= 10) {
                bobOffset = 0;
                bobTick = 0;
                // hp heals clamp to the maximum, and item 33 also clears statuses through
                // cureStatus. For example, 100 on hp 750 of 800 gives 800.
                if (healHp) {
                    if (itemTarget == 1) {
                        game.menuScreen.statusPanel.hp1 += healAmount;
                        if (game.menuScreen.statusPanel.hp1 > game.menuScreen.statusPanel.maxHp1) game.menuScreen.statusPanel.hp1 = game.menuScreen.statusPanel.maxHp1;
                        if (cureStatus) hud.clearStatus(1);
                    } else {
                        game.menuScreen.statusPanel.hp2 += healAmount;
                        if (game.menuScreen.statusPanel.hp2 > game.menuScreen.statusPanel.maxHp2) game.menuScreen.statusPanel.hp2 = game.menuScreen.statusPanel.maxHp2;
                        if (cureStatus) hud.clearStatus(2);
                    }
                    healHp = false;
                }
                if (healMp) {
                    if (itemTarget == 1) {
                        game.menuScreen.statusPanel.mp1 += healAmount;
                        if (game.menuScreen.statusPanel.mp1 > game.menuScreen.statusPanel.maxMp1) {
                            game.menuScreen.statusPanel.mp1 = game.menuScreen.statusPanel.maxMp1;
                        }
                    } else {
                        game.menuScreen.statusPanel.mp2 += healAmount;
                        if (game.menuScreen.statusPanel.mp2 > game.menuScreen.statusPanel.maxMp2) {
                            game.menuScreen.statusPanel.mp2 = game.menuScreen.statusPanel.maxMp2;
                        }
                    }
                    healMp = false;
                }
                // Here critical means item 36, which adds the same amount to both hp and mana,
                // each clamped separately.
                if (critical) {
                    if (itemTarget == 1) {
                        game.menuScreen.statusPanel.hp1 += healAmount;
                        if (game.menuScreen.statusPanel.hp1 > game.menuScreen.statusPanel.maxHp1) {
                            game.menuScreen.statusPanel.hp1 = game.menuScreen.statusPanel.maxHp1;
                        }
                        game.menuScreen.statusPanel.mp1 += healAmount;
                        if (game.menuScreen.statusPanel.mp1 > game.menuScreen.statusPanel.maxMp1) {
                            game.menuScreen.statusPanel.mp1 = game.menuScreen.statusPanel.maxMp1;
                        }
                    } else {
                        game.menuScreen.statusPanel.hp2 += healAmount;
                        if (game.menuScreen.statusPanel.hp2 > game.menuScreen.statusPanel.maxHp2) {
                            game.menuScreen.statusPanel.hp2 = game.menuScreen.statusPanel.maxHp2;
                        }
                        game.menuScreen.statusPanel.mp2 += healAmount;
                        if (game.menuScreen.statusPanel.mp2 > game.menuScreen.statusPanel.maxMp2) {
                            game.menuScreen.statusPanel.mp2 = game.menuScreen.statusPanel.maxMp2;
                        }
                    }
                }
                // resetTurn also clears critical, so item 36 leaves no critical flag behind for
                // the next hit.
                healShowing = false;
                clearPending();
                hud.refreshRoles();
                resetTurn();
            }
        } else {
            // First phase: start the shared effect sprite over the target hero and let it play to
            // frame 17.
            if (!actionInit) {
                hud.loadEffectSprite("xp");
                if (itemTarget == 1) {
                    hud.effectSprite.setPosition(190, 171);
                } else {
                    hud.effectSprite.setPosition(188, 248);
                }
                hud.flashing = true;
                actionInit = true;
            }
            if (hud.effectSprite.getSequenceIndex() == 17) {
                healShowing = true;
                hud.clearEffectSprite();
            }
        }
    }

    /**
     * Called every frame while resolvingHit. It rolls a critical once, shows the damage or miss
     * over the struck monsters for ten frames, and subtracts the damage. If anything died it waits
     * for the death effect, then clears resolvingHit and, if asked, ends the turn.
     */
    private void drawHitOnEnemies(Graphics g) {
        // The critical roll and the buff countdown run on the first frame only. A miss skips the
        // roll but still spends the buffs.
        if (!hitRolled) {
            if (!dodged) {
                boolean crit = false;
                if (role == 1) {
                    // Critical chance is one roll in five (20 percent), or two in five (40
                    // percent) while that hero's crit counter is nonzero.
                    if (role1CritBuff != 0) {
                        int roll = Math.abs(game.random.nextInt() % 5);
                        if (roll == 0 || roll == 1) {
                            crit = true;
                        }
                    } else {
                        int roll = Math.abs(game.random.nextInt() % 5);
                        if (roll == 0) {
                            crit = true;
                        }
                    }
                } else if (role2CritBuff != 0) {
                    int roll = Math.abs(game.random.nextInt() % 5);
                    if (roll == 0 || roll == 1) {
                        crit = true;
                    }
                } else {
                    int roll = Math.abs(game.random.nextInt() % 5);
                    if (roll == 0) {
                        crit = true;
                    }
                }
                if (crit) {
                    critical = true;
                }
            }
            // Counters are decremented here, before damage is computed below, which is why an
            // attack counter of 1 no longer adds damage.
            if (role == 1) {
                if (role1AttackBuff != 0) {
                    role1AttackBuff--;
                }
                if (role1CritBuff != 0) {
                    role1CritBuff--;
                }
            } else {
                if (role2AttackBuff != 0) {
                    role2AttackBuff--;
                }
                if (role2CritBuff != 0) {
                    role2CritBuff--;
                }
            }
            hitRolled = true;
        }
        // The beast never misses, whatever rollMiss decided during the command.
        if (command == 4 && dodged) {
            dodged = false;
        }
        // A miss shows the miss image on every living monster for group skills, or on the single
        // target otherwise.
        if (dodged) {
            if (skillIndex >= 2) {
                for (int k = 0; k < units.length; ++k) {
                    if (units[k].hp > 0) {
                        g.drawImage(missImage, units[k].damageX, units[k].damageY + damageOffset, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else {
                g.drawImage(missImage, units[selectedTarget].damageX, units[selectedTarget].damageY + damageOffset, Graphics.TOP | Graphics.LEFT);
            }
        } else if (damageOffset > -10) {
            // Damage is recomputed each frame while the number is visible. It starts from the base
            // attack, the skill damage for skillIndex, or a fixed 2000 for the beast; an attack
            // buff adds 10 percent and a critical doubles it. For example, 125 becomes 137 and
            // then 274.
            if (role == 1) {
                if (command == 0) {
                    damage = game.menuScreen.statusPanel.getAttack(1);
                } else if (command == 1) {
                    switch (skillIndex) {
                        case 0:
                            damage = game.menuScreen.statusPanel.getSkillDamage(1, 0);
                            break;
                        case 1:
                            damage = game.menuScreen.statusPanel.getSkillDamage(1, 1);
                            break;
                        case 2:
                            damage = game.menuScreen.statusPanel.getSkillDamage(1, 2);
                            break;
                        case 3:
                            damage = game.menuScreen.statusPanel.getSkillDamage(1, 3);
                            break;
                        default:
                            break;
                    }
                } else if (command == 4) {
                    damage = 2000;
                }
                if (role1AttackBuff != 0) {
                    damage += damage / 10;
                }
            } else {
                if (command == 0) {
                    damage = game.menuScreen.statusPanel.getAttack(2);
                } else if (command == 1) {
                    switch (skillIndex) {
                        case 0:
                            damage = game.menuScreen.statusPanel.getSkillDamage(2, 0);
                            break;
                        case 1:
                            damage = game.menuScreen.statusPanel.getSkillDamage(2, 1);
                            break;
                        case 2:
                            damage = game.menuScreen.statusPanel.getSkillDamage(2, 2);
                            break;
                        case 3:
                            damage = game.menuScreen.statusPanel.getSkillDamage(2, 3);
                            break;
                        default:
                            break;
                    }
                } else if (command == 4) {
                    damage = 2000;
                }
                if (role2AttackBuff != 0) {
                    damage += damage / 10;
                }
            }
            if (critical) {
                damage <<= 1;
            }
            // Group skills and the beast show the number on every living monster.
            if (skillIndex >= 2 || command == 4) {
                for (int k = 0; k < units.length; ++k) {
                    if (units[k].hp > 0) {
                        drawDamageNumber(g, damage, units[k].damageX, units[k].damageY + damageOffset);
                    }
                }
            } else {
                drawDamageNumber(g, damage, units[selectedTarget].damageX, units[selectedTarget].damageY + damageOffset);
            }
        }
        // Offset trace: each frame sets ±1 or steps down, then the decrement below steps again.
        // That gives -2, 0, -2, 0, -2, 0 for ticks 0 to 5 and -2, -4, -6, -8, -10 for ticks 6 to
        // 10, so damage lands on the eleventh frame.
        switch (animTick) {
            case 0:
            case 2:
            case 4:
                damageOffset = -1;
                break;
            case 1:
            case 3:
            case 5:
                damageOffset = +1;
                break;
            default:
                --damageOffset;
                break;
        }
        ++animTick;
        // Once the offset reaches -10 this block runs on every later frame. damage is zeroed after
        // it is subtracted, so only the first pass changes hp; later passes only watch the death
        // effect.
        if (--damageOffset <= -10) {
            // Plain attack on one target. The monster whose id is 10 takes no damage here.
            if (command == 0) {
                if (damage != 0) {
                    if (units[selectedTarget].monsterid != 10) {
                        units[selectedTarget].hp -= damage;
                    }
                    damage = 0;
                    // A kill starts the death effect at the target and clears the three latches,
                    // so drawBattleAnimation picks the dead units afresh.
                    if (units[selectedTarget].hp <= 0) {
                        effectSprite = new Sprite2("/sprite/sw.sprite", "/img/sw.png");
                        effectSprite.setPosition(units[selectedTarget].effectX, units[selectedTarget].effectY);
                        animState = 3;
                        enemy2Down = false;
                        enemy1Down = false;
                        enemy3Down = false;
                    }
                }
            } else if (skillIndex < 2 && command != 4) {
                // Single-target skills follow the same path; the effect's position is set later in
                // drawBattleAnimation.
                if (damage != 0) {
                    if (units[selectedTarget].monsterid != 10) {
                        units[selectedTarget].hp -= damage;
                    }
                    damage = 0;
                    if (units[selectedTarget].hp <= 0) {
                        effectSprite = new Sprite2("/sprite/sw.sprite", "/img/sw.png");
                        animState = 3;
                        enemy2Down = false;
                        enemy1Down = false;
                        enemy3Down = false;
                    }
                }
            } else if (damage != 0) {
                // Group skills and the beast hit every living monster except the one whose id is
                // 10.
                for (int k = 0; k < units.length; ++k) {
                    if (units[k].hp > 0 && units[k].monsterid != 10) {
                        units[k].hp -= damage;
                    }
                }
                // Any unit at or below zero starts the death effect, including one killed on an
                // earlier turn.
                boolean dead = false;
                for (int k = 0; k < units.length; ++k) {
                    if (units[k].hp <= 0) {
                        dead = true;
                        break;
                    }
                }
                if (dead) {
                    effectSprite = new Sprite2("/sprite/sw.sprite", "/img/sw.png");
                    animState = 3;
                    enemy2Down = false;
                    enemy1Down = false;
                    enemy3Down = false;
                }
                damage = 0;
            }
            // Group skills and the beast finish here. With no effect, or after a miss, they end at
            // once. Otherwise frame 10 of the effect hides every dead sprite, and frame 15 grants
            // soul and ends the hit.
            if ((skillIndex >= 2 && command == 1) || command == 4) {
                if (dodged || effectSprite == null) {
                    animTick = 0;
                    resolvingHit = false;
                    damageOffset = 0;
                    if (resetAfterTurn) {
                        resetTurn();
                    }
                    checkVictory();
                    return;
                }
                if (effectSprite.getSequenceIndex() == 10) {
                    for (int k = 0; k < units.length; ++k) {
                        if (units[k].hp <= 0) {
                            units[k].sprite.setVisible(false);
                        }
                    }
                }
                if (effectSprite.getSequenceIndex() == 15) {
                    if (command != 4) {
                        // A group kill adds 10 to the soul gauge, capped at 25, and beast kills
                        // add nothing. Together with the 5 for a single kill and the reset to 0
                        // after a summon, this keeps soul on the multiples of 5 that render maps
                        // to a gauge height.
                        game.soul += 10;
                        if (game.soul > 25) {
                            game.soul = 25;
                        }
                    }
                    animState = 0;
                    effectSprite.owner = null;
                    effectSprite = null;
                    animTick = 0;
                    resolvingHit = false;
                    damageOffset = 0;
                    if (resetAfterTurn) {
                        resetTurn();
                    }
                    checkVictory();
                }
            } else if (units[selectedTarget].hp <= 0) {
                // Single target killed: the same two effect frames hide it and end the hit.
                // checkVictory runs only on a kill.
                if (effectSprite.getSequenceIndex() == 10) {
                    units[selectedTarget].sprite.setVisible(false);
                }
                if (effectSprite.getSequenceIndex() == 15) {
                    if (command != 4) {
                        game.soul += 5;
                    }
                    if (game.soul > 25) {
                        game.soul = 25;
                    }
                    animState = 0;
                    effectSprite.owner = null;
                    effectSprite = null;
                    animTick = 0;
                    resolvingHit = false;
                    damageOffset = 0;
                    if (resetAfterTurn) {
                        resetTurn();
                    }
                    checkVictory();
                }
            } else {
                // The target survived, so the hit ends immediately without a victory check.
                animTick = 0;
                resolvingHit = false;
                damageOffset = 0;
                if (resetAfterTurn) {
                    resetTurn();
                }
            }
        }
    }

    /**
     * Victory is judged by sprite visibility, not hp. A unit counts as finished only after its
     * death effect has hidden it, and units hidden in initBattle count as finished from the start.
     */
    private void checkVictory() {
        boolean allFinished = true;
        for (int k = 0; k < units.length; ++k) {
            if (units[k].sprite.isVisible()) {
                allFinished = false;
            }
        }
        // On victory the victory track plays, and each hero not in state 2 swaps to its victory
        // sprite with pose 0. render then shows the result pages and handleKey steps through them.
        if (allFinished) {
            game.midlet.playMusic("ok", false);
            GameMidlet.applyVolume();
            battleOver = true;
            if (hud.role1State != 2) {
                hud.role1State = 4;
                if (hud.role1Sprite != null) {
                    hud.role1Sprite.owner = null;
                    hud.role1Sprite = null;
                }
                role1Pose = 0;
                hud.role1Sprite = new Sprite2("/sprite/role1_sl.sprite", "/img/role1_sl.png");
                hud.role1Sprite.setPosition(hud.role1X[6], hud.role1Y[6]);
            }
            if (hud.role2State != 2) {
                hud.role2State = 4;
                if (hud.role2Sprite != null) {
                    hud.role2Sprite.owner = null;
                    hud.role2Sprite = null;
                }
                role2Pose = 0;
                hud.role2Sprite = new Sprite2("/sprite/role2_sl.sprite", "/img/role2_sl.png");
                hud.role2Sprite.setPosition(hud.role2X[8], hud.role2Y[8]);
            }
        }
    }

    /**
     * Returns to the between-turns state: no acting hero, command menu at the top, per-hit flags
     * cleared, and the inventory cursor back at its first slot. command and the buff counters are
     * left as they are.
     */
    private void resetTurn() {
        hitRolled = false;
        dodged = false;
        critical = false;
        role = 0;
        uiState = 0;
        actionInit = false;
        menuIndex = 0;
        skillIndex = 0;
        game.menuScreen.alchemyPanel.heroCursorY = 59;
        game.menuScreen.alchemyPanel.inventory.cursorX = 10;
        game.menuScreen.alchemyPanel.inventory.cursorY = 42;
        game.menuScreen.alchemyPanel.inventory.cursorIndex = 0;
        game.menuScreen.alchemyPanel.inventory.scrollOffset = 0;
        game.menuScreen.alchemyPanel.inventory.selectedIndex = -1;
        resetAfterTurn = false;
    }

    /**
     * One chance in ten of a miss. It records the miss in dodged for drawHitOnEnemies and also
     * returns it, so callers can skip shaking the target.
     */
    private boolean rollMiss() {
        boolean result = false;
        if (Math.abs(game.random.nextInt() % 10) == 0) {
            dodged = true;
            result = true;
        }
        return result;
    }

    /**
     * Draws a number in 7-pixel digit cells placed 6 pixels apart, from the ones digit leftwards.
     * For example, 132 has len 3 and offset 12, so 2 goes at x+12, 3 at x+6 and 1 at x.
     */
    private void drawDamageNumber(Graphics g, int number, int x, int y) {
        if (number != 0) {
            int n = number;
            int len = String.valueOf(number).length();
            int offset = 7 * (len - 1) - (len - 1);
            for (int i = 0; i < len; ++i) {
                // srcX picks the digit's column in the number sheet: digit d starts d times 7
                // pixels in.
                int srcX = n % 10 * 7;
                int destX = x - i * 7 + i + offset;
                // Row of the digit sheet: 1 hp heal, 2 mp heal, 3 poison, 4 critical.
                int sheet = 0;
                // Later checks win, so a mana heal beats an hp heal, which beats poison, which
                // beats a critical.
                if (critical) {
                    sheet = 4;
                }
                if (poisonShowing) {
                    sheet = 3;
                }
                if (healHp) {
                    sheet = 1;
                }
                if (healMp) {
                    sheet = 2;
                }
                g.setClip(destX, y, 7, 10);
                g.drawImage(numberImage, destX - srcX, y - sheet * 10, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                n /= 10;
            }
            return;
        }
        // Zero draws only the first cell of the top row at (x, y).
        g.setClip(x, y, 7, 10);
        g.drawImage(numberImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws one 45 by 61 portrait from the hero sheet. Hero 1 uses frame role1Pose; hero 2 uses
     * frame role2Pose plus 4, after hero 1's frames.
     */
    private void drawHeroPanel(Graphics g, boolean firstHero) {
        if (firstHero) {
            g.setClip(3, 256, 45, 61);
            g.drawImage(heroImage, 3 - role1Pose * 45, 256, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(93, 256, 45, 61);
            g.drawImage(heroImage, 93 - (role2Pose + 4) * 45, 256, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
    }

    // Decides whether the incoming enemy hit is dodged (2) or critical (1).
    public final void rollAttackMode() {
        // Without a dodge buff there is a 10 percent miss, then a 20 percent chance of a doubled
        // hit on the rest, 18 percent overall. With the buff a miss is 20 percent, the buff is
        // spent either way, and no critical is rolled on that call. The buff is chosen by role,
        // not targetRole.
        int roll = Math.abs(game.random.nextInt() % 10);
        if (role == 1) {
            if (role1DodgeBuff != 0) {
                role1DodgeBuff--;
                if (roll == 0 || roll == 1) {
                    attackMode = 2;
                }
                return;
            }
            if (roll == 0) {
                attackMode = 2;
                return;
            }
        } else {
            if (role2DodgeBuff != 0) {
                role2DodgeBuff--;
                if (roll == 0 || roll == 1) {
                    attackMode = 2;
                }
                return;
            }
            if (roll == 0) {
                attackMode = 2;
                return;
            }
        }
        if (Math.abs(game.random.nextInt() % 5) == 0) {
            attackMode = 1;
            critical = true;
        }
    }

    /**
     * When both heroes are at 0 hp, the revive offer (dialog type 2) opens. Declining it in
     * handleKey ends the battle and requests a reset.
     */
    private void checkDefeat() {
        if (game.menuScreen.statusPanel.hp1 <= 0 && game.menuScreen.statusPanel.hp2 <= 0) {
            dialogType = 2;
            dialogShown = true;
        }
    }

    /**
     * Drops every image, sprite and list this battle holds, clearing each sprite's owner and each
     * monster's back reference. render reads all of these, so call this only after the last frame.
     */
    public final void release() {
        backgroundImage = null;
        hudImage = null;
        panelImage = null;
        wordImage = null;
        selectorImage = null;
        targetPointerImage = null;
        cornerImage = null;
        fleeImage = null;
        previewImage = null;
        downPointerImage = null;
        numberImage = null;
        missImage = null;
        heroImage = null;
        downedImage = null;
        statusIconImage = null;
        alertImage = null;
        grayImage = null;
        soulImage = null;
        effectImage = null;
        if (hud.role1Sprite != null) {
            hud.role1Sprite.owner = null;
            hud.role1Sprite = null;
        }
        if (hud.role2Sprite != null) {
            hud.role2Sprite.owner = null;
            hud.role2Sprite = null;
        }
        if (hud.effectSprite != null) {
            hud.effectSprite.owner = null;
            hud.effectSprite = null;
        }
        hud.menuImages = null;
        if (hud.statusA != null) {
            hud.statusA = null;
        }
        if (hud.statusB != null) {
            hud.statusB = null;
        }
        for (int k = 0; k < units.length; k++) {
            if (units[k] != null) {
                Monster unit = units[k];
                unit.battle = null;
                if (unit.sprite != null) {
                    unit.sprite.owner = null;
                    unit.sprite = null;
                }
                if (unit.effectsprite != null) {
                    unit.effectsprite.owner = null;
                    unit.effectsprite = null;
                }
                unit.name = null;
                units[k] = null;
            }
        }
        rewardText = null;
        for (int k = 0; k < itemNames.length; k++) {
            itemNames[k] = null;
        }
        itemNames = null;
        itemPrices = null;
        itemMenu.clear();
        itemMenu = null;
    }

    /**
     * Paints monsters in a fixed order, each later one over the earlier ones. With three units
     * that is the top one (index 1), then the center (0), then the bottom (2).
     */
    private void drawUnits(Graphics g) {
        if (units.length == 1) {
            units[0].paint(g);
            return;
        }
        if (units.length == 2) {
            units[1].paint(g);
            units[0].paint(g);
            return;
        }
        if (units.length == 3) {
            units[1].paint(g);
            units[0].paint(g);
            units[2].paint(g);
        }
    }

    /**
     * Draws heroes and monsters in the order the current animState needs, so overlapping sprites
     * stack correctly.
     */
    private void drawBattleAnimation(Graphics g) {
        switch (animState) {
            // Idle: heroes first, monsters painted over them.
            case 0:
                hud.drawRoles(g);
                drawUnits(g);
                return;
            // Single-target strike with three units: the heroes are painted just after the
            // targeted monster, so lower monsters still overlap the attacker. Other layouts paint
            // the heroes last.
            case 1:
                if (selectedTarget == 0) {
                    if (units.length == 3) {
                        units[1].paint(g);
                        units[0].paint(g);
                        hud.drawRoles(g);
                        units[2].paint(g);
                        return;
                    }
                    drawUnits(g);
                    hud.drawRoles(g);
                    return;
                }
                if (selectedTarget == 1) {
                    if (units.length == 2) {
                        units[0].paint(g);
                        units[1].paint(g);
                        hud.drawRoles(g);
                        return;
                    }
                    units[1].paint(g);
                    hud.drawRoles(g);
                    units[0].paint(g);
                    if (units.length == 3) {
                        units[2].paint(g);
                        return;
                    }
                    break;
                }
                if (selectedTarget == 2) {
                    drawUnits(g);
                    hud.drawRoles(g);
                    return;
                }
                break;
            // Group effect: hud.stepEffect advances it once, then each visible monster gets the
            // overlay for its band (top, center or bottom).
            case 2:
                if (units.length == 1) {
                    hud.stepEffect();
                    if (units[0].sprite.isVisible()) {
                        units[0].paint(g);
                        hud.drawEffectCenter(g);
                    }
                    hud.drawRoles(g);
                    return;
                }
                if (units.length == 2) {
                    hud.stepEffect();
                    if (units[0].sprite.isVisible()) {
                        units[0].paint(g);
                        hud.drawEffectTop(g);
                    }
                    if (units[1].sprite.isVisible()) {
                        units[1].paint(g);
                        hud.drawEffectBottom(g);
                    }
                    hud.drawRoles(g);
                    return;
                }
                if (units.length == 3) {
                    hud.stepEffect();
                    if (units[1].sprite.isVisible()) {
                        units[1].paint(g);
                        hud.drawEffectTop(g);
                    }
                    if (units[0].sprite.isVisible()) {
                        units[0].paint(g);
                        hud.drawEffectCenter(g);
                    }
                    if (units[2].sprite.isVisible()) {
                        units[2].paint(g);
                        hud.drawEffectBottom(g);
                    }
                    hud.drawRoles(g);
                    return;
                }
                break;
            // Death effect: the single effect sprite advances once per frame and is painted over
            // every dead, still-visible monster, and over latched ones after they are hidden.
            case 3:
                hud.drawRoles(g);
                if (units.length == 1) {
                    effectSprite.setPosition(units[0].effectX, units[0].effectY);
                    units[0].paint(g);
                    effectSprite.nextFrame();
                    effectSprite.paint(g);
                    return;
                }
                if (units.length == 2) {
                    effectSprite.nextFrame();
                    units[1].paint(g);
                    if (units[1].hp <= 0 && units[1].sprite.isVisible()) {
                        effectSprite.setPosition(units[1].effectX, units[1].effectY);
                        enemy2Down = true;
                    }
                    if (enemy2Down) {
                        effectSprite.paint(g);
                    }
                    units[0].paint(g);
                    if (units[0].hp <= 0 && units[0].sprite.isVisible()) {
                        effectSprite.setPosition(units[0].effectX, units[0].effectY);
                        enemy1Down = true;
                    }
                    if (enemy1Down) {
                        effectSprite.paint(g);
                        return;
                    }
                    break;
                }
                if (units.length == 3) {
                    effectSprite.nextFrame();
                    units[1].paint(g);
                    if (units[1].hp <= 0 && units[1].sprite.isVisible()) {
                        effectSprite.setPosition(units[1].effectX, units[1].effectY);
                        enemy2Down = true;
                    }
                    if (enemy2Down) {
                        effectSprite.paint(g);
                    }
                    units[0].paint(g);
                    if (units[0].hp <= 0 && units[0].sprite.isVisible()) {
                        effectSprite.setPosition(units[0].effectX, units[0].effectY);
                        enemy1Down = true;
                    }
                    if (enemy1Down) {
                        effectSprite.paint(g);
                    }
                    units[2].paint(g);
                    if (units[2].hp <= 0 && units[2].sprite.isVisible()) {
                        effectSprite.setPosition(units[2].effectX, units[2].effectY);
                        enemy3Down = true;
                    }
                    if (enemy3Down) {
                        effectSprite.paint(g);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * One fifty-fifty roll per attempt. Success shows its title and ends the battle on the 11th
     * frame; failure shows its title for 16 frames and gives up the turn.
     */
    private void drawEscape(Graphics g) {
        if (!escapeRolled) {
            if (Math.abs(game.random.nextInt() % 2) == 0) {
                escapeSucceeded = true;
            }
            escapeRolled = true;
        }
        if (escapeSucceeded) {
            drawTitle(g, 11);
            if (++escapeTimer > 10) {
                game.battleEnded = true;
            }
        } else {
            drawTitle(g, 10);
            if (++escapeTimer > 15) {
                escapeRolled = false;
                escapeTimer = 0;
                commandPending = false;
                actionPending = false;
                resetTurn();
            }
        }
    }

    /**
     * Creates the beast sprites on the first pending frame only. render then plays the summon
     * while beastActive is set and releases the turn itself.
     */
    private void summonBeast() {
        if (beastSprite == null) {
            beastSprite = new Sprite2("/monspx/lh.sprite", "/monster/lh.png");
            beastStrikeSprite = new Sprite2("/monspx/ld.sprite", "/monster/ld.png");
            beastSprite.setPosition(200, 209);
            beastActive = true;
        }
    }

    /**
     * Draws one frame and advances all timed battle logic. The order is dialog, background and
     * charge, beast or units, HUD, story, monster hit, hero command, portraits, results, hero hit,
     * menus; later steps draw over earlier ones and may consume flags they set.
     */
    public final void render(Graphics g) {
        // While a dialog is up it covers the whole screen and nothing else runs, so charge,
        // animations and hits all wait.
        if (dialogShown) {
            g.setColor(4403);
            g.fillRect(0, 0, 240, 320);
            g.setColor(7902915);
            g.drawRect(0, 0, 239, 319);
            g.setColor(402002);
            g.drawRect(1, 1, 237, 317);
            g.setColor(0);
            g.drawRect(2, 2, 235, 315);
            // After a confirm key, the dialog object is created on one frame and drawn from the
            // next. Until then only the notice for dialogType and two icon cells are shown.
            if (dialogConfirmed) {
                if (dialog == null) {
                    dialog = new SmsDialog();
                    return;
                }
                dialog.drawStatus(g);
                // While the dialog's state is -9 the right-hand icon is hidden; handleKey also
                // ignores the back key in that state.
                if (dialog.state != -9) {
                    drawIconSlot(g, 203, 294, 1);
                    return;
                }
            } else {
                drawIconSlot(g, 203, 294, 1);
                drawIconSlot(g, 8, 294, 2);
                if (dialogType == 0) {
                    AlchemyCanvas.drawNotice(g,
                            "\u60f3\u968f\u65f6\u53ec\u5524\u51fa\u5a01\u529b\u8d85\u5f3a\u3001\u79d2\u6740\u4e00\u5207\u7684\u795e\u517d\u96f7\u864e\u5417\uff1f\u5f00\u542f\u60a8\u9a7e\u9a6d\u795e\u517d\u7684\u80fd\u529b\u5427\uff01\u6c38\u4e45\u6709\u6548\u3002");
                    return;
                }
                if (dialogType == 1) {
                    AlchemyCanvas.drawNotice(g,
                            "\u60f3\u4f53\u9a8c\u66f4\u52a0\u7eda\u4e3d\u5f3a\u5927\u7684\u6cd5\u672f\u5417\uff1f\u6fc0\u6d3b\u5168\u4f53\u6240\u6709\u6cd5\u672f\u5427\uff01\u5c06\u7ed9\u60a8\u5e26\u6765\u524d\u6240\u672a\u6709\u7684\u6218\u6597\u5feb\u611f\uff01\u6c38\u4e45\u6709\u6548\uff0c\u5e76\u8d60\u9001\u4e09\u795e\u4e392\u9897\u3002");
                    return;
                }
                if (dialogType == 2) {
                    AlchemyCanvas.drawNotice(g,
                            "\u5168\u4f53\u9635\u4ea1\uff01\u600e\u4e48\u80fd\u591f\u5012\u5728\u8fd9\u91cc\uff01\u91cd\u65b0\u8d77\u6765\u6218\u6597\u5427\uff01\u7acb\u523b\u590d\u6d3b\u5168\u4f53\uff0c\u751f\u547d\u771f\u6c14\u5168\u90e8\u52a0\u6ee1\uff0c\u5e76\u8d60\u9001\u56de\u5929\u4e392\u4e2a\u3002");
                    return;
                }
                if (dialogType == 3) {
                    AlchemyCanvas.drawNotice(g,
                            "\u94f6\u4e24\u4e0d\u591f\u7528\uff1f\u5c0f\u610f\u601d\uff01\u7acb\u523b\u83b7\u5f972000\u94f6\u4e24\u3002\u5151\u63623\u6b21\u514d\u8d39\u8d60\u90011\u6b21\u54e6\uff01");
                }
            }
            return;
        }
        g.drawImage(backgroundImage, 0, backgroundY, Graphics.TOP | Graphics.LEFT);
        // Monster charge advances only while some hero is alive and nothing else is playing: no
        // story, result pages, hit or acting turn.
        if ((game.menuScreen.statusPanel.hp1 > 0 || game.menuScreen.statusPanel.hp2 > 0) && !storyPlaying && !battleOver && !resolvingHit && !actionPending) {
            boolean found = false;
            for (int k = 0; k < units.length; ++k) {
                Monster unit = units[k];
                // speedVal sets how many frames one charge step takes. With speed 4 it is 6, and
                // the cooldown must pass 6, so a step comes every 7 frames: 35 steps, or 245
                // frames, to act from zero charge.
                int speedVal = 10 - unit.speed;
                boolean ready = false;
                if (unit.hp > 0) {
                    if (++unit.cooldown > speedVal) {
                        unit.cooldown = 0;
                        unit.charge++;
                    }
                    ready = unit.charge >= 35;
                }
                // The first ready monster takes the turn. It attacks with its attack stat as
                // enemyDamage, the hero menus are cleared, and the loop stops, so units after it
                // do not tick this frame.
                if (ready) {
                    actionPending = true;
                    animState = 0;
                    units[k].attacking = true;
                    enemyDamage = units[k].attack;
                    role = 0;
                    uiState = 0;
                    found = true;
                    break;
                }
            }
            // hud.tick runs only on frames where no monster became ready.
            if (!found) {
                hud.tick();
            }
        }
        // Beast summon: 30 frames of screen shake, then a black screen with the beast and its
        // strikes until the beast leaves the left edge.
        if (beastActive) {
            ++beastTimer;
            if (beastTimer > 30) {
                backgroundY = 0;
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                for (int i = 0; i < units.length; ++i) {
                    if (units[i].hp > 0) {
                        units[i].sprite.nextFrame();
                        units[i].sprite.paint(g);
                    }
                }
                // After its frame 12 the beast moves 30 pixels left and 4 up per frame. The summon
                // ends once its x is below -50.
                if (beastSprite.getSequenceIndex() > 12) {
                    beastSprite.move(-30, -4);
                }
                beastSprite.nextFrame();
                beastSprite.paint(g);
                beastStrikeSprite.nextFrame();
                // One strike sprite is painted at four x positions, advancing only once per frame,
                // so all four strikes stay in step.
                beastStrikeSprite.setPosition(25, 260);
                beastStrikeSprite.paint(g);
                beastStrikeSprite.setPosition(85, 260);
                beastStrikeSprite.paint(g);
                beastStrikeSprite.setPosition(145, 260);
                beastStrikeSprite.paint(g);
                beastStrikeSprite.setPosition(205, 260);
                beastStrikeSprite.paint(g);
                if (beastSprite.getPosX() < -50) {
                    beastActive = false;
                    beastTimer = 0;
                    beastSprite.owner = null;
                    beastSprite = null;
                    beastStrikeSprite.owner = null;
                    beastStrikeSprite = null;
                    // Ending the summon releases the turn but sets resolvingHit, so
                    // drawHitOnEnemies applies the beast's 2000 damage next. The soul gauge
                    // empties.
                    clearPending();
                    resolvingHit = true;
                    resetAfterTurn = true;
                    game.soul = 0;
                    // The monster whose id is 10 takes none of that damage. Instead it loses one
                    // hp per summon, which selects the next story script.
                    if (units[0].monsterid == 10) {
                        --units[0].hp;
                        storyPlaying = true;
                    }
                }
            } else {
                drawBattleAnimation(g);
                // Shake: sprites and background alternate 2 pixels up and down, starting upward on
                // frame 1, so after 30 frames every sprite is back where it started. A hero in
                // state 2 shakes through hud.shakeOffset instead.
                if (beastTimer % 2 == 0) {
                    for (int i = 0; i < units.length; ++i) {
                        if (units[i].hp > 0) {
                            units[i].sprite.move(0, 2);
                        }
                    }
                    if (hud.role1State != 2) {
                        hud.role1Sprite.move(0, 2);
                    } else {
                        hud.shakeOffset = 2;
                    }
                    if (hud.role2State != 2) {
                        hud.role2Sprite.move(0, 2);
                    } else {
                        hud.shakeOffset = 2;
                    }
                    backgroundY = 2;
                } else {
                    for (int i = 0; i < units.length; ++i) {
                        if (units[i].hp > 0) {
                            units[i].sprite.move(0, -2);
                        }
                    }
                    if (hud.role1State != 2) {
                        hud.role1Sprite.move(0, -2);
                    } else {
                        hud.shakeOffset = -2;
                    }
                    if (hud.role2State != 2) {
                        hud.role2Sprite.move(0, -2);
                    } else {
                        hud.shakeOffset = -2;
                    }
                    backgroundY = 0;
                }
            }
        } else {
            drawBattleAnimation(g);
        }
        // HUD strip: black backgrounds first, then charge, hp and mana bars and numbers for both
        // heroes.
        g.drawImage(hudImage, 0, 271, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.fillRect(52, 280, 37, 3);
        g.fillRect(52, 295, 37, 3);
        g.fillRect(52, 310, 37, 3);
        g.fillRect(142, 280, 37, 3);
        g.fillRect(142, 295, 37, 3);
        g.fillRect(142, 310, 37, 3);
        g.setColor(16777101);
        // Charge bar widths come straight from hud.chargeA and hud.chargeB, in pixels.
        g.fillRect(53, 280, hud.chargeA, 1);
        g.setColor(16762368);
        g.fillRect(53, 281, hud.chargeA, 1);
        g.setColor(16777101);
        g.fillRect(143, 280, hud.chargeB, 1);
        g.setColor(16762368);
        g.fillRect(143, 281, hud.chargeB, 1);
        // Each bar is a full 35-pixel fill clipped to the ratio. The width is hp / (maxHp / 35)
        // with integer division; for example, maxHp 700 gives 20 per pixel, so hp 350 shows 17
        // pixels.
        g.setClip(53, 295, game.menuScreen.statusPanel.hp1 / (game.menuScreen.statusPanel.maxHp1 / 35), 2);
        g.setColor(16756398);
        g.fillRect(53, 295, 35, 1);
        g.setColor(16711680);
        g.fillRect(53, 296, 35, 1);
        g.setClip(53, 310, game.menuScreen.statusPanel.mp1 / (game.menuScreen.statusPanel.maxMp1 / 35), 2);
        g.setColor(8304895);
        g.fillRect(53, 310, 35, 1);
        g.setColor(1076187);
        g.fillRect(53, 311, 35, 1);
        g.setClip(0, 0, 240, 320);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.hp1, 64, 287, false);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.maxHp1, 72, 287, true);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.mp1, 64, 302, false);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.maxMp1, 72, 302, true);
        g.setClip(143, 295, game.menuScreen.statusPanel.hp2 / (game.menuScreen.statusPanel.maxHp2 / 35), 2);
        g.setColor(16756398);
        g.fillRect(143, 295, 35, 1);
        g.setColor(16711680);
        g.fillRect(143, 296, 35, 1);
        g.setClip(143, 310, game.menuScreen.statusPanel.mp2 / (game.menuScreen.statusPanel.maxMp2 / 35), 2);
        g.setColor(8304895);
        g.fillRect(143, 310, 35, 1);
        g.setColor(1076187);
        g.fillRect(143, 311, 35, 1);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.hp2, 154, 287, false);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.maxHp2, 162, 287, true);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.mp2, 154, 302, false);
        hud.drawHudNumber(g, game.menuScreen.statusPanel.maxMp2, 162, 302, true);
        // Soul gauge from stage 20 on. The fill is clipped from the bottom to a height set by the
        // soul level, and the flame above it animates only when the gauge is full.
        if (game.stage >= 20) {
            g.drawImage(grayImage, 187, 271, Graphics.TOP | Graphics.LEFT);
            int soulHeight = 0;
            // Soul 0, 5, 10, 15 and 20 map to 0, 6, 12, 18 and 24 pixels, and 25 to the full 36.
            // Any other value draws nothing.
            switch (game.soul) {
                case 0:
                    soulHeight = 0;
                    break;
                case 5:
                    soulHeight = 6;
                    break;
                case 10:
                    soulHeight = 12;
                    break;
                case 15:
                    soulHeight = 18;
                    break;
                case 20:
                    soulHeight = 24;
                    break;
                case 25:
                    soulHeight = 36;
                    break;
                default:
                    break;
            }
            // The clip's top sits at 277 plus 36 minus the height, so soul 15 shows screen rows
            // 295 to 312 of the fill.
            g.setClip(196, 277 + (36 - soulHeight), 37, soulHeight);
            g.drawImage(soulImage, 196, 277, Graphics.TOP | Graphics.LEFT);
            if (game.soul == 25) {
                g.setClip(204, 285, 20, 17);
                g.drawImage(effectImage, 204 - 20 * flameOffset, 285, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                // flameOffset advances on every even tick and wraps at 2, so each of the two flame
                // frames stays for two screen frames.
                if (++flameTick % 2 == 0) {
                    flameOffset++;
                }
                if (flameOffset == 2) {
                    flameOffset = 0;
                    flameTick = 0;
                }
            } else {
                g.setClip(204, 285, 20, 17);
                g.drawImage(effectImage, 204, 285, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, 240, 320);
        }
        // Story scripts. messageTimer counts frames up from -1, each line stays 20 frames, and
        // which script runs depends only on the first monster's exact hp.
        if (storyPlaying) {
            messageTimer++;
            if (units[0].hp == 938) {
                // This script and those for hp 9, 8 and 7 leave the bar empty for the first 20
                // frames; the one for hp 10 starts at once.
                if (messageTimer >= 20) {
                    g.setColor(4403);
                    g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
                    g.setColor(12307694);
                    g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
                    g.setColor(8789);
                    g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
                    g.setColor(11197951);
                }
                if (messageTimer >= 20 && messageTimer < 40) {
                    g.drawString("\u65fb\u5929\u4f7f\u7528\u9a71\u86c7\u9152\u3002", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 40 && messageTimer < 60) {
                    g.drawString("\u4fee\u86c7\u73b0\u51fa\u6050\u60e7\u7684\u795e\u60c5\u3002", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 60) {
                    messageTimer = -1;
                    storyPlaying = false;
                }
            } else if (units[0].hp == 10) {
                g.setColor(4403);
                g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
                g.setColor(12307694);
                g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
                g.setColor(8789);
                g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
                g.setColor(11197951);
                if (messageTimer >= 0 && messageTimer < 20) {
                    g.drawString("\u65fb\u5929\uff1a\u6df7\u86cb\u5996\u602a\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 20 && messageTimer < 40) {
                    g.drawString("\u65fb\u5929\uff1a\u6211\u5b9a\u8981\u6740\u4e86\u4f60\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 40 && messageTimer < 60) {
                    g.drawString("\u5c71\u5914\uff1a\u54fc\uff01\u5c31\u51ed\u4f60\uff1f", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 60 && messageTimer < 80) {
                    g.drawString("\u65fb\u5929\uff1a\u770b\u62db\u5427\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 80) {
                    messageTimer = -1;
                    storyPlaying = false;
                }
            } else if (units[0].hp == 9) {
                if (messageTimer >= 20) {
                    g.setColor(4403);
                    g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
                    g.setColor(12307694);
                    g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
                    g.setColor(8789);
                    g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
                    g.setColor(11197951);
                }
                if (messageTimer >= 20 && messageTimer < 40) {
                    g.drawString("\u5c71\u5914\uff1a\u4ec0\u4e48\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 40 && messageTimer < 60) {
                    g.drawString("\u5c71\u5914\uff1a\u4f60\u7adf\u80fd\u5524\u51fa\u96f7\u864e\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 60 && messageTimer < 80) {
                    g.drawString("\u65fb\u5929\uff1a\u53d7\u6b7b\u5427\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 80) {
                    messageTimer = -1;
                    storyPlaying = false;
                }
            } else if (units[0].hp == 8) {
                if (messageTimer >= 20) {
                    g.setColor(4403);
                    g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
                    g.setColor(12307694);
                    g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
                    g.setColor(8789);
                    g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
                    g.setColor(11197951);
                }
                if (messageTimer >= 20 && messageTimer < 40) {
                    g.drawString("\u5c71\u5914\uff1a\u53ef\u6076\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 40 && messageTimer < 60) {
                    g.drawString("\u5c71\u5914\uff1a\u7adf\u7136\u5982\u6b64\u5f3a\u5927\u2026", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 60) {
                    messageTimer = -1;
                    storyPlaying = false;
                }
            } else if (units[0].hp == 7) {
                if (messageTimer >= 20) {
                    g.setColor(4403);
                    g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
                    g.setColor(12307694);
                    g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
                    g.setColor(8789);
                    g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
                    g.setColor(11197951);
                }
                if (messageTimer >= 20 && messageTimer < 40) {
                    g.drawString("\u5c71\u5914\uff1a\u54b3\u54b3\u2026\u2026", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 40 && messageTimer < 60) {
                    g.drawString("\u5c71\u5914\uff1a\u6211\u7adf\u5982\u6b64\u4e0d\u582a\u2026", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 60 && messageTimer < 80) {
                    g.drawString("\u5c71\u5914\uff1a\u88ab\u4e00\u4e2a\u5c0f\u9b3c\u6253\u8d25\u2026", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 80 && messageTimer < 100) {
                    g.drawString("\u5c71\u5914\uff1a\u55f7\uff01", 4, 4, Graphics.TOP | Graphics.LEFT);
                } else if (messageTimer >= 100) {
                    // The last script sets hp to 0 and starts a hit resolution, so
                    // drawHitOnEnemies finds the unit dead, plays its death effect and checks for
                    // victory.
                    units[0].hp = 0;
                    messageTimer = -1;
                    storyPlaying = false;
                    resolvingHit = true;
                    resetAfterTurn = true;
                }
            }
        }
        // Monster hit on a hero: defense is subtracted once, the number floats over the hero for
        // 10 frames, then hp falls and the turn is released.
        if (enemyHitPending) {
            // Once the battle is won, a pending monster hit ends the frame here, before commands,
            // portraits and result titles.
            if (battleOver) {
                return;
            }
            // Defense is subtracted once, with an extra tenth of defense while the buff lasts. For
            // example, attack 50 against defense 20 leaves 30, or 28 with the buff; anything at or
            // below 0 becomes 1.
            if (!damageApplied) {
                if (targetRole == 1) {
                    if (role1DefenseBuff != 0) {
                        --role1DefenseBuff;
                        enemyDamage = enemyDamage - game.menuScreen.statusPanel.defense1 - game.menuScreen.statusPanel.defense1 / 10;
                    } else {
                        enemyDamage -= game.menuScreen.statusPanel.defense1;
                    }
                } else if (targetRole == 2) {
                    if (role2DefenseBuff != 0) {
                        --role2DefenseBuff;
                        enemyDamage = enemyDamage - game.menuScreen.statusPanel.defense2 - game.menuScreen.statusPanel.defense2 / 10;
                    } else {
                        enemyDamage -= game.menuScreen.statusPanel.defense2;
                    }
                }
                if (enemyDamage <= 0) {
                    enemyDamage = 1;
                }
                damageApplied = true;
            }
            // Mode 1 shows, and later subtracts, double the damage. Mode 2 shows the miss image
            // and subtracts nothing.
            switch (targetRole) {
                case 1:
                    if (attackMode == 0) {
                        drawDamageNumber(g, enemyDamage, 183, 99 + bobOffset);
                    } else if (attackMode == 1) {
                        drawDamageNumber(g, enemyDamage << 1, 183, 99 + bobOffset);
                    } else {
                        g.drawImage(missImage, 173, 99 + bobOffset, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 2:
                    if (attackMode == 0) {
                        drawDamageNumber(g, enemyDamage, 185, 176 + bobOffset);
                    } else if (attackMode == 1) {
                        drawDamageNumber(g, enemyDamage << 1, 185, 94 + bobOffset + 82);
                    } else {
                        g.drawImage(missImage, 175, 94 + bobOffset + 82, Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                default:
                    break;
            }
            // Same bob as the heal number: +1 and -1 for five ticks, then falling, with the damage
            // landing at tick 10.
            ++bobTick;
            switch (bobTick) {
                case 0:
                case 2:
                case 4:
                    bobOffset = -1;
                    break;
                case 1:
                case 3:
                case 5:
                    bobOffset = +1;
                    break;
                default:
                    --bobOffset;
                    break;
            }
            if (bobTick >= 10) {
                if (targetRole == 1) {
                    if (attackMode == 0) {
                        game.menuScreen.statusPanel.hp1 -= enemyDamage;
                    } else if (attackMode == 1) {
                        game.menuScreen.statusPanel.hp1 -= enemyDamage << 1;
                    }
                } else if (targetRole == 2) {
                    if (attackMode == 0) {
                        game.menuScreen.statusPanel.hp2 -= enemyDamage;
                    } else if (attackMode == 1) {
                        game.menuScreen.statusPanel.hp2 -= enemyDamage << 1;
                    }
                }
                // Only a hero pushed below 0 is clamped back to 0 and triggers the defeat check.
                if (game.menuScreen.statusPanel.hp1 < 0) {
                    game.menuScreen.statusPanel.hp1 = 0;
                    checkDefeat();
                }
                if (game.menuScreen.statusPanel.hp2 < 0) {
                    game.menuScreen.statusPanel.hp2 = 0;
                    checkDefeat();
                }
                // Releases the turn and clears every per-hit field, including critical, which
                // rollAttackMode may have set.
                hud.refreshRoles();
                actionPending = false;
                enemyHitPending = false;
                bobTick = 0;
                bobOffset = 0;
                critical = false;
                attackMode = 0;
                damageApplied = false;
            }
        }
        // Playing a committed command. Each branch builds its sprites on the first frame
        // (actionInit), then reacts to specific frame indices of the hero or effect sprite. It
        // ends by setting resolvingHit and resetAfterTurn, so drawHitOnEnemies applies the damage.
        if (commandPending && !battleOver) {
            switch (role) {
                case 1:
                    if (command == 0) {
                        // The attack sprite is placed beside the target using tables indexed by
                        // the target's monster id. Slots 0, 1 and 2 stand for positions 1, 2 and
                        // 3.
                        if (!actionInit) {
                            int kind = units[selectedTarget].monsterid;
                            int slot = selectedTarget;
                            if (hud.role1Sprite != null) {
                                hud.role1Sprite.owner = null;
                                hud.role1Sprite = null;
                            }
                            hud.role1State = 3;
                            int[] slot0X = {72, 78, 72, 80, 69, 67, 63, 62, 53, 68, 75};
                            int[] slot0Y = {147, 144, 147, 147, 147, 147, 147, 153, 152, 147, 152};
                            // The -1 entries belong to kinds 3, 7, 8 and 10, which initBattle only
                            // ever places at position 1, so slots 1 and 2 never read them.
                            int[] slot1X = {46, 46, 45, -1, 43, 41, 37, -1, -1, 42, -1};
                            int[] slot1Y = {108, 105, 108, -1, 108, 108, 108, -1, -1, 108, -1};
                            int[] slot2X = {46, 46, 45, -1, 43, 41, 37, -1, -1, 42, -1};
                            int[] slot2Y = {190, 187, 190, -1, 190, 190, 190, -1, -1, 190, -1};
                            // Two-unit battles use positions 2 and 3, so the index shifts by one.
                            // For example, target 0 of two reads the slot1 tables.
                            if (units.length == 2) {
                                slot++;
                            }
                            hud.role1Sprite = new Sprite2("/sprite/role1_gj.sprite", "/img/role1_gj.png");
                            switch (slot) {
                                case 0:
                                    hud.role1Sprite.setPosition(slot0X[kind], slot0Y[kind]);
                                    break;
                                case 1:
                                    hud.role1Sprite.setPosition(slot1X[kind], slot1Y[kind]);
                                    break;
                                case 2:
                                    hud.role1Sprite.setPosition(slot2X[kind], slot2Y[kind]);
                                    break;
                                default:
                                    break;
                            }
                            actionInit = true;
                            animState = 1;
                        }
                        // At attack frame 5 a miss is rolled, and a hit shakes the target. Because
                        // of the && order, rollMiss runs only when the frame matches.
                        if (hud.role1Sprite.getSequenceIndex() == 5 && !rollMiss()) {
                            units[selectedTarget].shaking = true;
                        }
                        // Frame 11 ends the swing and hands the hit over to drawHitOnEnemies.
                        if (hud.role1Sprite.getSequenceIndex() == 11) {
                            hud.refreshRoles();
                            clearPending();
                            resolvingHit = true;
                            resetAfterTurn = true;
                        }
                        break;
                    }
                    if (command == 1) {
                        switch (skillIndex) {
                            case 0:
                                if (!actionInit) {
                                    int kind = units[selectedTarget].monsterid;
                                    int slot = selectedTarget;
                                    if (hud.role1Sprite != null) {
                                        hud.role1Sprite.owner = null;
                                        hud.role1Sprite = null;
                                    }
                                    hud.role1State = 3;
                                    // Hero 1's first skill places the effect sprite, not the hero,
                                    // at the target; the hero casts from fixed position 1.
                                    hud.loadEffectSprite("role1_s1x");
                                    int[] slot0X = {72, 74, 72, 74, 73, 72, 68, 63, 56, 68, 74};
                                    int[] slot0Y = {207, 207, 207, 207, 207, 207, 207, 213, 212, 207, 212};
                                    int[] slot1X = {46, 42, 46, -1, 47, 46, 42, -1, -1, 42, -1};
                                    int[] slot1Y = {168, 168, 168, -1, 168, 168, 168, -1, -1, 168, -1};
                                    int[] slot2X = {45, 42, 46, -1, 47, 46, 42, -1, -1, 42, -1};
                                    int[] slot2Y = {250, 250, 250, -1, 250, 250, 250, -1, -1, 250, -1};
                                    if (units.length == 2) {
                                        slot++;
                                    }
                                    switch (slot) {
                                        case 0:
                                            hud.effectSprite.setPosition(slot0X[kind], slot0Y[kind]);
                                            break;
                                        case 1:
                                            hud.effectSprite.setPosition(slot1X[kind], slot1Y[kind]);
                                            break;
                                        case 2:
                                            hud.effectSprite.setPosition(slot2X[kind], slot2Y[kind]);
                                            break;
                                        default:
                                            break;
                                    }
                                    hud.role1Sprite = new Sprite2("/sprite/role1_s1.sprite", "/img/role1_s1.png");
                                    hud.role1Sprite.setPosition(hud.role1X[1], hud.role1Y[1]);
                                    actionInit = true;
                                    role1Pose = 1;
                                    animState = 1;
                                }
                                // Frame 25 ends the hero's casting pose and restores the normal
                                // sprites with a flash.
                                if (hud.role1Sprite.getSequenceIndex() == 25) {
                                    role1Pose = 0;
                                    hud.refreshRoles();
                                    hud.flashing = true;
                                }
                                // Effect frame 4 rolls the miss, and effect frame 15 ends the
                                // action.
                                if (hud.effectSprite.getSequenceIndex() == 4 && !rollMiss()) {
                                    units[selectedTarget].shaking = true;
                                }
                                if (hud.effectSprite.getSequenceIndex() == 15) {
                                    hud.clearEffectSprite();
                                    clearPending();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            case 1:
                                if (!actionInit) {
                                    int kind = units[selectedTarget].monsterid;
                                    int slot = selectedTarget;
                                    if (hud.role1Sprite != null) {
                                        hud.role1Sprite.owner = null;
                                        hud.role1Sprite = null;
                                    }
                                    hud.role1State = 3;
                                    int[] slot0X = {79, 83, 79, 87, 76, 77, 75, 71, 67, 81, 87};
                                    int[] slot0Y = {147, 145, 147, 147, 147, 147, 149, 150, 152, 147, 152};
                                    int[] slot1X = {53, 51, 53, -1, 50, 51, 49, -1, -1, 55, -1};
                                    int[] slot1Y = {111, 106, 108, -1, 108, 108, 108, -1, -1, 108, -1};
                                    int[] slot2X = {53, 51, 53, -1, 50, 51, 49, -1, -1, 55, -1};
                                    int[] slot2Y = {193, 188, 190, -1, 190, 190, 190, -1, -1, 190, -1};
                                    hud.role1Sprite = new Sprite2("/sprite/role1_s2.sprite", "/img/role1_s2.png");
                                    hud.loadEffectSprite("role1_s2x");
                                    if (units.length == 2) {
                                        slot++;
                                    }
                                    switch (slot) {
                                        case 0:
                                            hud.role1Sprite.setPosition(slot0X[kind], slot0Y[kind]);
                                            // Second skill: the hero moves to the target, and the
                                            // effect is drawn 9 pixels left of and 56 pixels below
                                            // the hero's position.
                                            hud.effectSprite.setPosition(slot0X[kind] - 9, slot0Y[kind] + 56);
                                            break;
                                        case 1:
                                            hud.role1Sprite.setPosition(slot1X[kind], slot1Y[kind]);
                                            hud.effectSprite.setPosition(slot1X[kind] - 9, slot1Y[kind] + 56);
                                            break;
                                        case 2:
                                            hud.role1Sprite.setPosition(slot2X[kind], slot2Y[kind]);
                                            hud.effectSprite.setPosition(slot2X[kind] - 9, slot2Y[kind] + 56);
                                            break;
                                        default:
                                            break;
                                    }
                                    actionInit = true;
                                    role1Pose = 1;
                                    animState = 1;
                                }
                                // This skill rolls a miss at two frames, 4 and 17. A miss at
                                // either one sets dodged for the whole hit.
                                if ((hud.role1Sprite.getSequenceIndex() == 4 || hud.role1Sprite.getSequenceIndex() == 17) && !rollMiss()) {
                                    units[selectedTarget].shaking = true;
                                }
                                if (hud.role1Sprite.getSequenceIndex() == 13) {
                                    hud.flashing = true;
                                }
                                if (hud.role1Sprite.getSequenceIndex() == 27) {
                                    clearPending();
                                    hud.clearEffectSprite();
                                    hud.refreshRoles();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            case 2:
                                // Group skills play from a fixed hero position with animState 2,
                                // which draws the effect over every visible monster.
                                if (!actionInit) {
                                    if (hud.role1Sprite != null) {
                                        hud.role1Sprite.owner = null;
                                        hud.role1Sprite = null;
                                    }
                                    hud.role1State = 3;
                                    hud.loadEffectSprite("role1_s3x");
                                    hud.role1Sprite = new Sprite2("/sprite/role1_s3.sprite", "/img/role1_s3.png");
                                    hud.role1Sprite.setPosition(hud.role1X[2], hud.role1Y[2]);
                                    actionInit = true;
                                    role1Pose = 1;
                                    animState = 2;
                                }
                                if (hud.role1Sprite.getSequenceIndex() == 59) {
                                    hud.refreshRoles();
                                    hud.groupEffect = true;
                                }
                                // One miss roll covers the whole group. Units with hp of 0 or more
                                // shake.
                                if (hud.effectSprite.getSequenceIndex() == 6 && !rollMiss()) {
                                    for (int i = 0; i < units.length; ++i) {
                                        if (units[i].hp >= 0) {
                                            units[i].shaking = true;
                                        }
                                    }
                                }
                                if (hud.effectSprite.getSequenceIndex() == 15) {
                                    hud.clearEffectSprite();
                                    clearPending();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            case 3:
                                if (!actionInit) {
                                    if (hud.role1Sprite != null) {
                                        hud.role1Sprite.owner = null;
                                        hud.role1Sprite = null;
                                    }
                                    hud.role1State = 3;
                                    hud.loadEffectSprite("role1_s4x");
                                    hud.role1Sprite = new Sprite2("/sprite/role1_s4.sprite", "/img/role1_s4.png");
                                    hud.role1Sprite.setPosition(hud.role1X[3], hud.role1Y[3]);
                                    actionInit = true;
                                    role1Pose = 1;
                                    animState = 2;
                                }
                                if (hud.role1Sprite.getSequenceIndex() == 35) {
                                    hud.refreshRoles();
                                    hud.groupEffect = true;
                                }
                                if (hud.effectSprite.getSequenceIndex() == 4 && !rollMiss()) {
                                    for (int i = 0; i < units.length; ++i) {
                                        if (units[i].hp >= 0) {
                                            units[i].shaking = true;
                                        }
                                    }
                                }
                                if (hud.effectSprite.getSequenceIndex() == 15) {
                                    hud.clearEffectSprite();
                                    clearPending();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Items, flee and the beast go through their own methods, which, together with
                    // the beast code in render, release the turn themselves.
                    if (command == 2) {
                        drawItemUse(g);
                        break;
                    }
                    if (command == 3) {
                        drawEscape(g);
                        break;
                    }
                    if (command == 4) {
                        summonBeast();
                    }
                    break;
                // Hero 2 mirrors hero 1 with its own sprites and frame numbers, but none of its
                // branches calls rollMiss, so dodged stays false and its attacks and skills always
                // land.
                case 2:
                    if (command == 0) {
                        if (!actionInit) {
                            int kind = units[selectedTarget].monsterid;
                            int slot = selectedTarget;
                            if (hud.role2Sprite != null) {
                                hud.role2Sprite.owner = null;
                                hud.role2Sprite = null;
                            }
                            hud.role2State = 3;
                            // Hero 2 shoots from a fixed position. Only the effect sprite is
                            // placed at the target, using the tables below.
                            hud.loadEffectSprite("role2_gjx");
                            hud.role2Sprite = new Sprite2("/sprite/role2_gj.sprite", "/img/role2_gj.png");
                            hud.role2Sprite.setPosition(hud.role2X[1], hud.role2Y[1]);
                            if (units.length == 2) {
                                slot++;
                            }
                            int[] slot0X = {65, 66, 65, 68, 65, 65, 62, 51, 51, 63, 69};
                            int[] slot0Y = {226, 213, 216, 218, 216, 217, 220, 205, 218, 217, 208};
                            int[] slot1X = {39, 34, 39, -1, 40, 39, 36, -1, -1, 37, -1};
                            int[] slot1Y = {187, 174, 177, -1, 177, 178, 181, -1, -1, 178, -1};
                            int[] slot2X = {39, 34, 39, -1, 40, 39, 36, -1, -1, 37, -1};
                            int[] slot2Y = {269, 256, 259, -1, 259, 260, 263, -1, -1, 260, -1};
                            switch (slot) {
                                case 0:
                                    hud.effectSprite.setPosition(slot0X[kind], slot0Y[kind]);
                                    break;
                                case 1:
                                    hud.effectSprite.setPosition(slot1X[kind], slot1Y[kind]);
                                    break;
                                case 2:
                                    hud.effectSprite.setPosition(slot2X[kind], slot2Y[kind]);
                                    break;
                                default:
                                    break;
                            }
                            actionInit = true;
                            animState = 1;
                        }
                        if (hud.role2Sprite.getSequenceIndex() == 10) {
                            hud.flashing = true;
                            units[selectedTarget].shaking = true;
                        }
                        // The action ends on the effect's frame 13, independently of the hero
                        // sprite's frame 15 refresh below.
                        if (hud.effectSprite.getSequenceIndex() == 13) {
                            hud.clearEffectSprite();
                            clearPending();
                            resolvingHit = true;
                            resetAfterTurn = true;
                        }
                        if (hud.role2Sprite.getSequenceIndex() == 15) {
                            hud.refreshRoles();
                        }
                        break;
                    }
                    if (command == 1) {
                        switch (skillIndex) {
                            case 0:
                                if (!actionInit) {
                                    int kind = units[selectedTarget].monsterid;
                                    int slot = selectedTarget;
                                    if (hud.role2Sprite != null) {
                                        hud.role2Sprite.owner = null;
                                        hud.role2Sprite = null;
                                    }
                                    hud.role2State = 3;
                                    hud.loadEffectSprite("role2_s1x");
                                    hud.role2Sprite = new Sprite2("/sprite/role2_s1.sprite", "/img/role2_s1.png");
                                    hud.role2Sprite.setPosition(hud.role2X[2], hud.role2Y[2]);
                                    if (units.length == 2) {
                                        slot++;
                                    }
                                    int[] slot0X = {69, 76, 74, 73, 76, 71, 74, 63, 55, 69, 81};
                                    int[] slot0Y = {203, 201, 203, 203, 203, 203, 203, 209, 208, 203, 208};
                                    int[] slot1X = {43, 44, 48, -1, 50, 45, 48, -1, -1, 43, -1};
                                    int[] slot1Y = {164, 162, 164, -1, 164, 164, 164, -1, -1, 164, -1};
                                    int[] slot2X = {43, 44, 48, -1, 50, 45, 48, -1, -1, 43, -1};
                                    int[] slot2Y = {246, 244, 246, -1, 246, 246, 246, -1, -1, 246, -1};
                                    switch (slot) {
                                        case 0:
                                            hud.effectSprite.setPosition(slot0X[kind], slot0Y[kind]);
                                            break;
                                        case 1:
                                            hud.effectSprite.setPosition(slot1X[kind], slot1Y[kind]);
                                            break;
                                        case 2:
                                            hud.effectSprite.setPosition(slot2X[kind], slot2Y[kind]);
                                            break;
                                        default:
                                            break;
                                    }
                                    actionInit = true;
                                    role2Pose = 1;
                                    animState = 1;
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 20) {
                                    hud.refreshRoles();
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 15) {
                                    hud.flashing = true;
                                    units[selectedTarget].shaking = true;
                                }
                                if (hud.effectSprite.getSequenceIndex() == 13) {
                                    hud.clearEffectSprite();
                                    clearPending();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            case 1:
                                if (!actionInit) {
                                    int kind = units[selectedTarget].monsterid;
                                    int slot = selectedTarget;
                                    if (hud.role2Sprite != null) {
                                        hud.role2Sprite.owner = null;
                                        hud.role2Sprite = null;
                                    }
                                    hud.role2State = 3;
                                    hud.loadEffectSprite("role2_s2x");
                                    hud.role2Sprite = new Sprite2("/sprite/role2_s2.sprite", "/img/role2_s2.png");
                                    hud.role2Sprite.setPosition(hud.role2X[3], hud.role2Y[3]);
                                    if (units.length == 2) {
                                        slot++;
                                    }
                                    int[] slot0X = {72, 71, 70, 71, 70, 68, 65, 58, 53, 68, 77};
                                    int[] slot0Y = {180, 176, 177, 178, 173, 177, 180, 166, 175, 177, 174};
                                    int[] slot1X = {46, 39, 44, -1, 44, 42, 39, -1, -1, 42, -1};
                                    int[] slot1Y = {141, 137, 138, -1, 134, 138, 141, -1, -1, 138, -1};
                                    int[] slot2X = {46, 39, 44, -1, 44, 42, 39, -1, -1, 42, -1};
                                    int[] slot2Y = {223, 219, 220, -1, 216, 220, 223, -1, -1, 220, -1};
                                    switch (slot) {
                                        case 0:
                                            hud.effectSprite.setPosition(slot0X[kind], slot0Y[kind]);
                                            break;
                                        case 1:
                                            hud.effectSprite.setPosition(slot1X[kind], slot1Y[kind]);
                                            break;
                                        case 2:
                                            hud.effectSprite.setPosition(slot2X[kind], slot2Y[kind]);
                                            break;
                                        default:
                                            break;
                                    }
                                    actionInit = true;
                                    role2Pose = 1;
                                    animState = 1;
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 35) {
                                    hud.flashing = true;
                                    units[selectedTarget].shaking = true;
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 41) {
                                    hud.refreshRoles();
                                }
                                if (hud.effectSprite.getSequenceIndex() == 15) {
                                    hud.clearEffectSprite();
                                    clearPending();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            case 2:
                                if (!actionInit) {
                                    if (hud.role2Sprite != null) {
                                        hud.role2Sprite.owner = null;
                                        hud.role2Sprite = null;
                                    }
                                    hud.role2State = 3;
                                    hud.loadEffectSprite("role2_s3x");
                                    hud.role2Sprite = new Sprite2("/sprite/role2_s3.sprite", "/img/role2_s3.png");
                                    hud.role2Sprite.setPosition(hud.role2X[4], hud.role2Y[4]);
                                    actionInit = true;
                                    role2Pose = 1;
                                    animState = 2;
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 23) {
                                    hud.groupEffect = true;
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 45) {
                                    hud.refreshRoles();
                                }
                                // Hero 2's group skills shake every unit at three effect frames
                                // (4, 16 and 28) and end at frame 35.
                                if (hud.effectSprite.getSequenceIndex() == 4 || hud.effectSprite.getSequenceIndex() == 16 || hud.effectSprite.getSequenceIndex() == 28) {
                                    for (int i = 0; i < units.length; ++i) {
                                        if (units[i].hp >= 0) {
                                            units[i].shaking = true;
                                        }
                                    }
                                }
                                if (hud.effectSprite.getSequenceIndex() == 35) {
                                    hud.clearEffectSprite();
                                    clearPending();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            case 3:
                                if (!actionInit) {
                                    if (hud.role2Sprite != null) {
                                        hud.role2Sprite.owner = null;
                                        hud.role2Sprite = null;
                                    }
                                    hud.role2State = 3;
                                    hud.loadEffectSprite("role2_s4x");
                                    hud.role2Sprite = new Sprite2("/sprite/role2_s4.sprite", "/img/role2_s4.png");
                                    hud.role2Sprite.setPosition(hud.role2X[5], hud.role2Y[5]);
                                    actionInit = true;
                                    role2Pose = 1;
                                    animState = 2;
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 23) {
                                    hud.groupEffect = true;
                                }
                                if (hud.role2Sprite.getSequenceIndex() == 42) {
                                    hud.refreshRoles();
                                }
                                if (hud.effectSprite.getSequenceIndex() == 4 || hud.effectSprite.getSequenceIndex() == 16 || hud.effectSprite.getSequenceIndex() == 28) {
                                    for (int i = 0; i < units.length; ++i) {
                                        if (units[i].hp >= 0) {
                                            units[i].shaking = true;
                                        }
                                    }
                                }
                                if (hud.effectSprite.getSequenceIndex() == 35) {
                                    hud.clearEffectSprite();
                                    clearPending();
                                    resolvingHit = true;
                                    resetAfterTurn = true;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (command == 2) {
                        drawItemUse(g);
                        break;
                    }
                    if (command == 3) {
                        drawEscape(g);
                        break;
                    }
                    if (command == 4) {
                        summonBeast();
                    }
                    break;
                default:
                    break;
            }
        }
        // Both portraits are drawn every frame, after the command animation and over the HUD
        // strip.
        drawHeroPanel(g, true);
        drawHeroPanel(g, false);
        // After victory only the title bar with the current result page is drawn and the frame
        // ends; hit resolution and menus below no longer run.
        if (battleOver) {
            String resultStr = null;
            g.setColor(4403);
            g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
            g.setColor(12307694);
            g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
            g.setColor(8789);
            g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
            g.setColor(11197951);
            // Pages 1 to 3 append expGain or moneyGain, and page 12 appends the dropped item's
            // name.
            switch (resultType) {
                case 0:
                    resultStr = "\u6218\u6597\u80dc\u5229";
                    break;
                case 1:
                    resultStr = new StringBuffer("\u65fb\u5929\u7ecf\u9a8c+").append(expGain).toString();
                    break;
                case 2:
                    resultStr = new StringBuffer("\u51cc\u6708\u7434\u7ecf\u9a8c+").append(expGain).toString();
                    break;
                case 3:
                    resultStr = new StringBuffer("\u94f6\u4e24+").append(moneyGain).toString();
                    break;
                case 4:
                    resultStr = "\u65fb\u5929\u5347\u7ea7";
                    break;
                case 5:
                    resultStr = "\u51cc\u6708\u7434\u5347\u7ea7";
                    break;
                case 6:
                    resultStr = "\u65fb\u5929\u4e60\u5f97*\u7edd\u4e91\u5251*";
                    break;
                case 7:
                    resultStr = "\u65fb\u5929\u4e60\u5f97*\u5c71\u4e91\u5ca9*";
                    break;
                case 8:
                    resultStr = "\u65fb\u5929\u4e60\u5f97*\u8f69\u8f95\u96f7*";
                    break;
                case 9:
                    resultStr = "\u51cc\u6708\u7434\u4e60\u5f97*\u96f7\u5149\u7bad*";
                    break;
                case 10:
                    resultStr = "\u51cc\u6708\u7434\u4e60\u5f97*\u51dd\u51b0\u7bad*";
                    break;
                case 11:
                    resultStr = "\u51cc\u6708\u7434\u4e60\u5f97*\u7834\u51f0\u7bad*";
                    break;
                case 12:
                    resultStr = new StringBuffer("\u5f97\u5230\uff1a").append(rewardText).toString();
                    break;
                default:
                    break;
            }
            if (resultStr != null) {
                g.drawString(resultStr, 120, 4, Graphics.TOP | Graphics.HCENTER);
            }
            return;
        }
        // Hero damage resolves after the command block, so a hit handed over by a command starts
        // drawing in that same frame.
        if (resolvingHit) {
            drawHitOnEnemies(g);
        }
        // Hero turn phases and menus run only while a hero owns the turn and no command is
        // playing.
        if (actionPending && role != 0 && !commandPending) {
            switch (uiState) {
                // Damage-over-time tick: the number 15 bobs for 10 frames, then at tick 20 the
                // hero loses 15 hp, clamped at 0.
                case -3:
                    if (bobTick < 10) {
                        if (role == 1) {
                            drawDamageNumber(g, 15, 183, 35 + bobOffset + 64);
                        } else {
                            drawDamageNumber(g, 15, 185, 94 + bobOffset + 82);
                        }
                    }
                    ++bobTick;
                    switch (bobTick) {
                        case 0:
                        case 2:
                        case 4:
                            bobOffset = -1;
                            break;
                        case 1:
                        case 3:
                        case 5:
                            bobOffset = +1;
                            break;
                        default:
                            --bobOffset;
                            break;
                    }
                    if (bobTick >= 20) {
                        int poisonedRole = role;
                        bobTick = 0;
                        bobOffset = 0;
                        poisonShowing = false;
                        if (role == 1) {
                            game.menuScreen.statusPanel.hp1 -= 15;
                            if (game.menuScreen.statusPanel.hp1 <= 0) {
                                game.menuScreen.statusPanel.hp1 = 0;
                                checkDefeat();
                            }
                            hud.refreshRoles();
                            // After the tick the hero keeps the turn and returns to the command
                            // menu, unless its pose is 3, which ends the turn instead.
                            if (role1Pose != 3) {
                                role = 1;
                            } else {
                                resetTurn();
                                clearPending();
                            }
                        } else {
                            game.menuScreen.statusPanel.hp2 -= 15;
                            if (game.menuScreen.statusPanel.hp2 <= 0) {
                                game.menuScreen.statusPanel.hp2 = 0;
                                checkDefeat();
                            }
                            hud.refreshRoles();
                            if (role2Pose != 3) {
                                role = 2;
                            } else {
                                resetTurn();
                                clearPending();
                            }
                        }
                        // The status lasts while its turn count is 0 or more. For example, a count
                        // of 1 survives one tick (1→0) and clears on the next (0→-1).
                        if (poisonedRole == 1) {
                            if (--hud.role1StatusTurns < 0) {
                                hud.role1Status = 0;
                            }
                        } else if (--hud.role2StatusTurns < 0) {
                            hud.role2Status = 0;
                        }
                        uiState = 0;
                    }
                    drawTitle(g, 9);
                    return;
                // Skipped turn: the status title shows for 16 frames, then the status count drops
                // as above and the turn ends without a command.
                case -1:
                    if (role == 1) {
                        if (hud.role1Status == 2) {
                            drawTitle(g, 7);
                        } else {
                            drawTitle(g, 8);
                        }
                    } else if (hud.role2Status == 2) {
                        drawTitle(g, 7);
                    } else {
                        drawTitle(g, 8);
                    }
                    if (++statusTimer > 15) {
                        if (role == 1) {
                            if (--hud.role1StatusTurns < 0) {
                                hud.role1Status = 0;
                            }
                        } else if (--hud.role2StatusTurns < 0) {
                            hud.role2Status = 0;
                        }
                        statusTimer = 0;
                        actionPending = false;
                        uiState = 0;
                        return;
                    }
                    break;
                // Command menu: the pointer marks menuIndex in 19-pixel rows, and the cannot-flee
                // notice replaces the title while messageTimer runs.
                case 0:
                    g.drawImage(panelImage, 71, 89, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(wordImage, 97, 96, Graphics.TOP | Graphics.LEFT);
                    drawPointer(selectorImage, g, 75, 99 + menuIndex * 19);
                    if (messageTimer != -1) {
                        if (++messageTimer > 15) {
                            messageTimer = -1;
                        }
                        drawTitle(g, 12);
                        return;
                    }
                    drawTitle(g, uiState);
                    return;
                // Skill menu: rows appear up to the hero's unlocked skill count. The title bar
                // shows either the not-enough-mana notice or the scrolling description of the
                // highlighted skill.
                case 1:
                    g.drawImage(panelImage, 71, 89, Graphics.TOP | Graphics.LEFT);
                    drawPointer(selectorImage, g, 75, 99 + skillIndex * 19);
                    if (role == 1) {
                        if (game.menuScreen.skillPanel.skillCountA >= 1) {
                            game.menuScreen.drawIcon(g, 97, 96, 4);
                            game.menuScreen.drawWordLabel(g, 114, 97, 6);
                        }
                        if (game.menuScreen.skillPanel.skillCountA >= 2) {
                            game.menuScreen.drawIcon(g, 97, 115, 5);
                            game.menuScreen.drawWordLabel(g, 114, 116, 7);
                        }
                        if (game.menuScreen.skillPanel.skillCountA >= 3) {
                            game.menuScreen.drawIcon(g, 97, 134, 6);
                            game.menuScreen.drawWordLabel(g, 114, 135, 8);
                        }
                        if (game.menuScreen.skillPanel.skillCountA >= 4) {
                            game.menuScreen.drawIcon(g, 97, 153, 7);
                            game.menuScreen.drawWordLabel(g, 114, 154, 9);
                        }
                    } else if (role == 2) {
                        if (game.menuScreen.skillPanel.skillCountB >= 1) {
                            game.menuScreen.drawIcon(g, 97, 96, 8);
                            game.menuScreen.drawWordLabel(g, 114, 97, 10);
                        }
                        if (game.menuScreen.skillPanel.skillCountB >= 2) {
                            game.menuScreen.drawIcon(g, 97, 115, 9);
                            game.menuScreen.drawWordLabel(g, 114, 116, 11);
                        }
                        if (game.menuScreen.skillPanel.skillCountB >= 3) {
                            game.menuScreen.drawIcon(g, 97, 134, 10);
                            game.menuScreen.drawWordLabel(g, 114, 135, 12);
                        }
                        if (game.menuScreen.skillPanel.skillCountB >= 4) {
                            game.menuScreen.drawIcon(g, 97, 153, 11);
                            game.menuScreen.drawWordLabel(g, 114, 154, 13);
                        }
                    }

                    g.setColor(4403);
                    g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
                    g.setColor(11197951);
                    // The notice replaces the description for 11 frames, then clears itself so
                    // keys work again.
                    if (qiInsufficient) {
                        g.setColor(4403);
                        g.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
                        g.setColor(12307694);
                        g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
                        g.setColor(8789);
                        g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
                        g.setColor(11197951);
                        g.drawString("\u771f\u6c14\u4e0d\u8db3\uff0c\u65e0\u6cd5\u91ca\u653e\uff01", 120, 4, Graphics.TOP | Graphics.HCENTER);
                        if (++qiPopupTimer > 10) {
                            qiPopupTimer = 0;
                            qiInsufficient = false;
                        }
                    } else {
                        String skillDesc = null;
                        if (role == 1) {
                            switch (skillIndex) {
                                case 0:
                                    // Each description restarts at x 240 once it passes its own
                                    // threshold of -270, -330 or -360.
                                    if (scrollX <= -270) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a20\uff1b\u5355\u4f53\u653b\u51fb\uff1b\u5fa1\u4f7f\u5929\u7f61\u96f7\u6c14\u8f70\u51fb\u654c\u4eba\u3002";
                                    break;
                                case 1:
                                    if (scrollX <= -270) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a48\uff1b\u5355\u4f53\u653b\u51fb\uff1b\u660a\u9633\u6d3e\u7684\u72ec\u95e8\u7edd\u5b66\u5251\u6cd5\u3002";
                                    break;
                                case 2:
                                    if (scrollX <= -270) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a60\uff1b\u7fa4\u4f53\u653b\u51fb\uff1b\u5fa1\u4f7f\u4e5d\u5929\u4e91\u77f3\u5760\u51fb\u654c\u4eba\u3002";
                                    break;
                                case 3:
                                    if (scrollX <= -330) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a80\uff1b\u7fa4\u4f53\u653b\u51fb\uff1b\u53ec\u5524\u592a\u53e4\u8f69\u8f95\u7687\u5e1d\u6240\u7528\u795e\u96f7\u653b\u51fb\u654c\u4eba\u3002";
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (skillIndex) {
                                case 0:
                                    if (scrollX <= -330) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a18\uff1b\u5355\u4f53\u653b\u51fb\uff1b\u7bad\u4e0a\u6c47\u96c6\u98ce\u708e\u707c\u70ed\u4e4b\u706b\uff0c\u711a\u70e7\u654c\u4eba\u3002";
                                    break;
                                case 1:
                                    if (scrollX <= -330) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a40\uff1b\u5355\u4f53\u653b\u51fb\uff1b\u7bad\u4e0a\u65bd\u52a0\u4e94\u96f7\u4e4b\u6c14\uff0c\u5bf9\u654c\u4eba\u653e\u51fa\u96f7\u7535\u3002";
                                    break;
                                case 2:
                                    if (scrollX <= -360) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a58\uff1b\u7fa4\u4f53\u653b\u51fb\uff1b\u7bad\u4e0a\u65bd\u52a0\u7384\u51b0\u5bd2\u6c14\uff0c\u4ece\u5929\u5f15\u4e0b\u7384\u51b0\u653b\u51fb\u654c\u4eba\u3002";
                                    break;
                                case 3:
                                    if (scrollX <= -330) {
                                        scrollX = 240;
                                    }
                                    skillDesc = "\u771f\u6c14\uff1a76\uff1b\u7fa4\u4f53\u653b\u51fb\uff1b\u6d88\u8017\u5927\u91cf\u7cbe\u795e\u5f15\u6765\u70bc\u72f1\u4e4b\u706b\u707c\u70e7\u654c\u4eba\u3002";
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The description scrolls 2 pixels left per frame, starting from wherever
                        // key handling last set scrollX.
                        if (skillDesc != null) {
                            scrollX -= 2;
                            g.drawString(skillDesc, scrollX, 4, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // The border, dividers and icon cells are drawn after the text, so they sit
                    // over the scrolling description.
                    g.setColor(12307694);
                    g.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
                    g.setColor(8789);
                    g.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
                    g.setColor(0);
                    g.fillRect(115, 93, 3, 76);
                    g.fillRect(75, 169, 90, 3);
                    g.setColor(7902915);
                    g.fillRect(116, 93, 1, 77);
                    g.fillRect(75, 170, 90, 1);

                    g.setClip(80, 174, 29, 17);
                    g.drawImage(previewImage, 22, 174, Graphics.TOP | Graphics.LEFT);
                    g.setClip(131, 174, 29, 17);
                    g.drawImage(previewImage, 102, 174, Graphics.TOP | Graphics.LEFT);
                    g.setClip(0, 0, 240, 320);
                    return;
                // Inventory: the notice for an unusable item stays over the list for four frames.
                case 2:
                    drawItemScreen(g);
                    if (itemNotice != 0) {
                        g.setColor(928341);
                        g.fillRect(43, 72, 61, 19);
                        g.setColor(12242410);
                        g.fillRect(44, 73, 59, 17);
                        g.setColor(2373461);
                        g.fillRect(45, 74, 57, 15);
                        game.menuScreen.drawResultLabel(g, 46, 75, itemNotice);
                        if (++itemNoticeTimer > 3) {
                            itemNoticeTimer = 0;
                            itemNotice = 0;
                            return;
                        }
                    }
                    break;
                // Hero target for an item: a pointer bounces 2 pixels down and back over the
                // chosen hero.
                case 3: {
                    int offsetX;
                    int offsetY;
                    if (itemTarget == 1) {
                        offsetX = 188;
                        offsetY = 100;
                    } else {
                        offsetX = 190;
                        offsetY = 180;
                    }
                    if (downPointerFrame >= 0 && downPointerFrame < 2) {
                        g.drawImage(downPointerImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
                    } else if (downPointerFrame >= 2 && downPointerFrame < 4) {
                        g.drawImage(downPointerImage, offsetX, offsetY + 2, Graphics.TOP | Graphics.LEFT);
                    }
                    if (downPointerFrame++ == 3) {
                        downPointerFrame = 0;
                    }
                    drawTitle(g, uiState);
                    return;
                }
                // Beast chant: three title lines of 20 frames each, then the chant commits command
                // 4 and resets beastTimer for the summon.
                case 4:
                    beastTimer++;
                    if (beastTimer < 20) {
                        drawTitle(g, 13);
                        return;
                    }
                    if (beastTimer >= 20 && beastTimer < 40) {
                        drawTitle(g, 14);
                        return;
                    }
                    if (beastTimer >= 40 && beastTimer < 60) {
                        drawTitle(g, 15);
                        return;
                    }
                    if (beastTimer >= 60) {
                        beastTimer = 0;
                        commandPending = true;
                        command = 4;
                        return;
                    }
                    break;
                case 5:
                    drawShopScreen(g);
                    break;
                // Monster target: the pointer table is picked by the unit's position (1, 2 or 3)
                // and indexed by its monster id.
                case 6:
                    if (units.length == 1) {
                        drawPointer(targetPointerImage, g, units[0].pointerX1[units[0].monsterid], units[0].pointerY1[units[0].monsterid]);
                    } else if (units.length == 2) {
                        if (cursorTarget == 0) {
                            drawPointer(targetPointerImage, g, units[0].pointerX2[units[0].monsterid], units[0].pointerY2[units[0].monsterid]);
                        } else {
                            drawPointer(targetPointerImage, g, units[1].pointerX3[units[1].monsterid], units[1].pointerY3[units[1].monsterid]);
                        }
                    } else if (units.length == 3) {
                        if (cursorTarget == 0) {
                            drawPointer(targetPointerImage, g, units[0].pointerX1[units[0].monsterid], units[0].pointerY1[units[0].monsterid]);
                        } else if (cursorTarget == 1) {
                            drawPointer(targetPointerImage, g, units[1].pointerX2[units[1].monsterid], units[1].pointerY2[units[1].monsterid]);
                        } else if (cursorTarget == 2) {
                            drawPointer(targetPointerImage, g, units[2].pointerX3[units[2].monsterid], units[2].pointerY3[units[2].monsterid]);
                        }
                    }
                    drawTitle(g, uiState);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Moves the cursor to the first living unit in index order. With one unit the cursor is left
     * as it is.
     */
    private void resetSelectionTargets() {
        if (units.length == 2) {
            if (units[0].hp > 0) {
                cursorTarget = 0;
                return;
            }
            if (units[1].hp > 0) {
                cursorTarget = 1;
            }
        } else if (units.length == 3) {
            if (units[0].hp > 0) {
                cursorTarget = 0;
                return;
            }
            if (units[1].hp > 0) {
                cursorTarget = 1;
                return;
            }
            if (units[2].hp > 0) {
                cursorTarget = 2;
            }
        }
    }

    /**
     * Bounces the pointer 2 pixels right during frames 2 and 3 of the shared four-frame cycle.
     */
    private void drawPointer(Image pointer, Graphics g, int x, int y) {
        if (pointerFrame >= 0 && pointerFrame < 2) {
            g.drawImage(pointer, x, y, Graphics.TOP | Graphics.LEFT);
        } else if (pointerFrame >= 2 && pointerFrame < 4) {
            g.drawImage(pointer, x + 2, y, Graphics.TOP | Graphics.LEFT);
        }
        if (pointerFrame++ == 3) {
            pointerFrame = 0;
        }
    }

    /**
     * Routes one key by state, in priority order: dialog, result pages, a playing command
     * (ignored), then the menu for uiState while a hero owns the turn. -6, -5 and 5 confirm, -7
     * goes back, and -2 or 8 and -1 or 2 step through lists.
     */
    public final void handleKey(int keyCode) {
        if (dialogShown) {
            // In a dialog, any confirm key only marks it confirmed, which makes render create the
            // dialog object; other keys except -7 are ignored.
            if (keyCode != -6 && keyCode != -5 && keyCode != 53) {
                if (keyCode == -7) {
                    if (dialog != null) {
                        // -7 with the dialog in state 0 grants the offer. Type 0 sets game.ready;
                        // 1 sets game.finished and adds three items; 2 clears statuses, refills
                        // both heroes and adds two items; 3 adds 2000 money, capped at 9999.
                        if (dialog.state == 0) {
                            if (dialogType == 0) {
                                game.ready = true;
                            } else if (dialogType == 1) {
                                game.finished = true;
                                game.menuScreen.alchemyPanel.inventory.addItem("\u4e09\u795e\u4e39");
                                game.menuScreen.alchemyPanel.inventory.addItem("\u4e09\u795e\u4e39");
                                game.menuScreen.alchemyPanel.inventory.addItem("\u4e09\u795e\u4e39");
                            } else if (dialogType == 2) {
                                hud.statusB = null;
                                hud.statusA = null;
                                hud.role2StatusTurns = 0;
                                hud.role2Status = 0;
                                hud.role1StatusTurns = 0;
                                hud.role1Status = 0;
                                game.menuScreen.statusPanel.hp1 = game.menuScreen.statusPanel.maxHp1;
                                game.menuScreen.statusPanel.hp2 = game.menuScreen.statusPanel.maxHp2;
                                game.menuScreen.statusPanel.mp1 = game.menuScreen.statusPanel.maxMp1;
                                game.menuScreen.statusPanel.mp2 = game.menuScreen.statusPanel.maxMp2;
                                hud.refreshRoles();
                                game.menuScreen.alchemyPanel.inventory.addItem("\u56de\u5929\u4e39");
                                game.menuScreen.alchemyPanel.inventory.addItem("\u56de\u5929\u4e39");
                            } else if (dialogType == 3) {
                                game.menuScreen.statusPanel.money += 2000;
                                if (game.menuScreen.statusPanel.money > 9999) {
                                    game.menuScreen.statusPanel.money = 9999;
                                }
                            }
                            dialog = null;
                            dialogShown = false;
                            dialogConfirmed = false;
                            return;
                        }
                        // -7 in any state other than 0 or -9 closes the dialog. Closing the defeat
                        // dialog this way ends the battle and requests a reset.
                        if (dialog.state != -9) {
                            dialog = null;
                            dialogShown = false;
                            dialogConfirmed = false;
                            if (dialogType == 2) {
                                game.battleEnded = true;
                                game.resetRequested = true;
                                return;
                            }
                        }
                    } else {
                        // -7 before confirming declines the offer. For the defeat dialog that also
                        // ends the battle with a reset.
                        dialogShown = false;
                        if (dialogType == 2) {
                            game.battleEnded = true;
                            game.resetRequested = true;
                        }
                    }
                }
                return;
            }
            dialogConfirmed = true;
            return;
        }
        if (battleOver) {
            // Any confirm key, or a key that steps down, moves to the next result page.
            if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5 || keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
                switch (resultType) {
                    // Page order: victory, each non-downed hero's experience with level-up and
                    // skill pages after it, money, then an optional drop. Hero 2's pages are
                    // skipped when its state is 2.
                    case 0:
                        if (hud.role1State != 2) {
                            resultType = 1;
                            return;
                        }
                        resultType = 2;
                        return;
                    // Experience is not added at level 15. Reaching nextExpA sets expA to exactly
                    // nextExpA and levels up; for example, 900 plus 140 stops at 1000.
                    case 1:
                        if (game.menuScreen.statusPanel.levelA != 15) {
                            game.menuScreen.statusPanel.expA += expGain;
                        }
                        if (game.menuScreen.statusPanel.expA >= game.menuScreen.statusPanel.nextExpA) {
                            game.menuScreen.statusPanel.expA = game.menuScreen.statusPanel.nextExpA;
                            game.menuScreen.statusPanel.levelUp(1);
                            resultType = 4;
                            return;
                        }
                        if (hud.role2State != 2) {
                            resultType = 2;
                            return;
                        }
                        resultType = 3;
                        return;
                    case 2:
                        if (game.menuScreen.statusPanel.levelB != 15) {
                            game.menuScreen.statusPanel.expB += expGain;
                        }
                        if (game.menuScreen.statusPanel.expB >= game.menuScreen.statusPanel.nextExpB) {
                            game.menuScreen.statusPanel.expB = game.menuScreen.statusPanel.nextExpB;
                            game.menuScreen.statusPanel.levelUp(2);
                            resultType = 5;
                            return;
                        }
                        resultType = 3;
                        return;
                    // Money is capped at 9999; for example, 9500 plus 800 gives 9999.
                    case 3: {
                        game.menuScreen.statusPanel.money += moneyGain;
                        if (game.menuScreen.statusPanel.money >= 9999) {
                            game.menuScreen.statusPanel.money = 9999;
                        }
                        // A drop happens with chance one in two when game.busy is set, one in four
                        // otherwise. monsterFamily picks a two-entry table, and one entry is
                        // chosen at random.
                        int rand;
                        if (game.busy) {
                            rand = Math.abs(game.random.nextInt() % 2);
                        } else {
                            rand = Math.abs(game.random.nextInt() % 4);
                        }
                        if (rand == 0) {
                            String rewardName = null;
                            if (monsterFamily == 0) {
                                String[] prizes = {"\u706b\u7cbe\u9b44", "\u571f\u7cbe\u9b44"};
                                rewardName = prizes[Math.abs(game.random.nextInt() % prizes.length)];
                            } else if (monsterFamily == 1) {
                                String[] prizes = {"\u6c34\u7cbe\u9b44", "\u571f\u7cbe\u9b44"};
                                rewardName = prizes[Math.abs(game.random.nextInt() % prizes.length)];
                            } else if (monsterFamily == 2) {
                                String[] prizes = {"\u6728\u7cbe\u9b44", "\u571f\u7cbe\u9b44"};
                                rewardName = prizes[Math.abs(game.random.nextInt() % prizes.length)];
                            } else if (monsterFamily == 3) {
                                String[] prizes = {"\u706b\u7cbe\u9b44", "\u6c34\u7cbe\u9b44"};
                                rewardName = prizes[Math.abs(game.random.nextInt() % prizes.length)];
                            } else if (monsterFamily == 4) {
                                String[] prizes = {"\u6728\u7cbe\u9b44", "\u571f\u7cbe\u9b44"};
                                rewardName = prizes[Math.abs(game.random.nextInt() % prizes.length)];
                            }
                            rewardText = rewardName;
                            resultType = 12;
                            return;
                        }
                        // Without a drop, the battle ends right after the money page.
                        game.battleEnded = true;
                        return;
                    }
                    // A level of exactly 4, 8 or 10 after leveling raises the skill count to 2, 3
                    // or 4 and shows an extra page.
                    case 4:
                        if (game.menuScreen.statusPanel.levelA == 4) {
                            resultType = 6;
                            game.menuScreen.skillPanel.skillCountA = 2;
                            return;
                        }
                        if (game.menuScreen.statusPanel.levelA == 8) {
                            resultType = 7;
                            game.menuScreen.skillPanel.skillCountA = 3;
                            return;
                        }
                        if (game.menuScreen.statusPanel.levelA == 10) {
                            resultType = 8;
                            game.menuScreen.skillPanel.skillCountA = 4;
                            return;
                        }
                        if (hud.role2State != 2) {
                            resultType = 2;
                            return;
                        }
                        resultType = 3;
                        return;
                    case 5:
                        if (game.menuScreen.statusPanel.levelB == 4) {
                            resultType = 9;
                            game.menuScreen.skillPanel.skillCountB = 2;
                            return;
                        }
                        if (game.menuScreen.statusPanel.levelB == 8) {
                            resultType = 10;
                            game.menuScreen.skillPanel.skillCountB = 3;
                            return;
                        }
                        if (game.menuScreen.statusPanel.levelB == 10) {
                            resultType = 11;
                            game.menuScreen.skillPanel.skillCountB = 4;
                            return;
                        }
                        resultType = 3;
                        return;
                    case 6:
                    case 7:
                    case 8:
                        if (hud.role2State != 2) {
                            resultType = 2;
                            return;
                        }
                        resultType = 3;
                        return;
                    case 9:
                    case 10:
                    case 11:
                        resultType = 3;
                        break;
                    // The drop is added to the inventory only when its page is dismissed, then the
                    // battle ends.
                    case 12:
                        game.menuScreen.alchemyPanel.inventory.addItem(rewardText);
                        game.battleEnded = true;
                        return;
                    default:
                        break;
                }
            }
            return;
        }
        // All keys are ignored while a command animates.
        if (commandPending) {
            return;
        }
        if (actionPending && role != 0) {
            switch (uiState) {
                case 0:
                    // While the cannot-flee notice runs, the menu ignores keys.
                    if (messageTimer == -1) {
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5:
                                // Confirm: 0 opens target selection, 1 the skill menu, 2 the
                                // inventory, 3 tries to flee at once, and 4 opens the shop.
                                // command is set to 4 for the shop and reset to 0 when the shop is
                                // left.
                                switch (menuIndex) {
                                    case 0:
                                        command = 0;
                                        uiState = 6;
                                        resetSelectionTargets();
                                        break;
                                    case 1:
                                        scrollX = 176;
                                        command = 1;
                                        uiState = 1;
                                        break;
                                    case 2:
                                        command = 2;
                                        uiState = 2;
                                        talismanUsed = false;
                                        game.menuScreen.alchemyPanel.inventory.focused = true;
                                        break;
                                    // Flee commits without a target. If escapeBlocked is set, only
                                    // the notice starts and the turn continues.
                                    case 3:
                                        if (escapeBlocked) {
                                            messageTimer = 0;
                                            break;
                                        }
                                        command = 3;
                                        commandPending = true;
                                        break;
                                    case 4:
                                        command = 4;
                                        uiState = 5;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                // Down and up wrap over the five entries.
                                if (++menuIndex > 4) {
                                    menuIndex = 0;
                                }
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (--menuIndex < 0) {
                                    menuIndex = 4;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                // Skill menu keys are ignored while the not-enough-mana notice is up.
                case 1:
                    if (!qiInsufficient) {
                        switch (keyCode) {
                            case -7:
                                uiState = 0;
                                break;
                            case -6:
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // Mana costs for skills 0 to 3 are 20, 48, 60 and 80 for hero 1,
                                // and 18, 40, 58 and 76 for hero 2. The cost is only checked here
                                // and deducted later.
                                boolean enough = false;
                                if (role == 1) {
                                    switch (skillIndex) {
                                        case 0:
                                            if (game.menuScreen.statusPanel.mp1 >= 20) {
                                                skillCost = 20;
                                                enough = true;
                                            }
                                            break;
                                        case 1:
                                            if (game.menuScreen.statusPanel.mp1 >= 48) {
                                                skillCost = 48;
                                                enough = true;
                                            }
                                            break;
                                        case 2:
                                            if (game.menuScreen.statusPanel.mp1 >= 60) {
                                                skillCost = 60;
                                                enough = true;
                                            }
                                            break;
                                        case 3:
                                            if (game.menuScreen.statusPanel.mp1 >= 80) {
                                                skillCost = 80;
                                                enough = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (skillIndex) {
                                        case 0:
                                            if (game.menuScreen.statusPanel.mp2 >= 18) {
                                                skillCost = 18;
                                                enough = true;
                                            }
                                            break;
                                        case 1:
                                            if (game.menuScreen.statusPanel.mp2 >= 40) {
                                                skillCost = 40;
                                                enough = true;
                                            }
                                            break;
                                        case 2:
                                            if (game.menuScreen.statusPanel.mp2 >= 58) {
                                                skillCost = 58;
                                                enough = true;
                                            }
                                            break;
                                        case 3:
                                            if (game.menuScreen.statusPanel.mp2 >= 76) {
                                                skillCost = 76;
                                                enough = true;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (!enough) {
                                    qiInsufficient = true;
                                    break;
                                }
                                // Single-target skills go to target selection, where mana is
                                // deducted on confirm, so backing out costs nothing.
                                if (skillIndex < 2) {
                                    uiState = 6;
                                    resetSelectionTargets();
                                    break;
                                }
                                // Group skills need game.finished. With it, mana is deducted and
                                // the skill commits at once; without it, offer dialog 1 opens.
                                if (game.finished) {
                                    if (role == 1) {
                                        game.menuScreen.statusPanel.mp1 -= skillCost;
                                    } else {
                                        game.menuScreen.statusPanel.mp2 -= skillCost;
                                    }
                                    selectedTarget = cursorTarget;
                                    commandPending = true;
                                    break;
                                }
                                dialogType = 1;
                                dialogShown = true;
                                break;
                            }
                            // Moving restarts the description scroll at 176 only when there is
                            // more than one skill. The index wraps within the unlocked count.
                            case -2:
                            case Canvas.KEY_NUM8:
                                if (role == 1) {
                                    if (game.menuScreen.skillPanel.skillCountA > 1) {
                                        scrollX = 176;
                                    }
                                } else if (game.menuScreen.skillPanel.skillCountB > 1) {
                                    scrollX = 176;
                                }
                                if (role == 1) {
                                    if (++skillIndex >= game.menuScreen.skillPanel.skillCountA) {
                                        skillIndex = 0;
                                    }
                                    break;
                                }
                                if (++skillIndex >= game.menuScreen.skillPanel.skillCountB) {
                                    skillIndex = 0;
                                }
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (role == 1) {
                                    if (game.menuScreen.skillPanel.skillCountA > 1) {
                                        scrollX = 176;
                                    }
                                } else if (game.menuScreen.skillPanel.skillCountB > 1) {
                                    scrollX = 176;
                                }
                                if (--skillIndex < 0) {
                                    if (role == 1) {
                                        skillIndex = game.menuScreen.skillPanel.skillCountA - 1;
                                    } else {
                                        skillIndex = game.menuScreen.skillPanel.skillCountB - 1;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                case 2:
                    // Inventory keys are ignored while a notice shows. Otherwise confirm
                    // dispatches on the selected item id, -7 returns to the command menu, and
                    // every key is also passed on to the inventory.
                    if (itemNotice == 0) {
                        if (keyCode != -6 && keyCode != -5 && keyCode != Canvas.KEY_NUM5) {
                            if (keyCode == -7) {
                                uiState = 0;
                            }
                        } else {
                            cureStatus = false;
                            talismanUsed = false;
                            switch (game.menuScreen.alchemyPanel.inventory.findSelectedIndex()) {
                                // hp items and item 36 go to hero targeting, with the acting hero
                                // preselected. Item 36 restores both stats through critical
                                // instead of healHp.
                                case 18:
                                case 20:
                                case 33:
                                case 34:
                                case 36:
                                    itemId = game.menuScreen.alchemyPanel.inventory.findSelectedIndex();
                                    uiState = 3;
                                    itemTarget = role;
                                    if (itemId == 18) {
                                        healAmount = healAmounts[0];
                                    } else if (itemId == 20) {
                                        healAmount = healAmounts[2];
                                    } else if (itemId == 34) {
                                        healAmount = healAmounts[4];
                                    } else if (itemId == 33) {
                                        cureStatus = true;
                                        healAmount = healAmounts[7];
                                    } else if (itemId == 36) {
                                        critical = true;
                                        healAmount = healAmounts[6];
                                    }
                                    if (itemId != 36) {
                                        healHp = true;
                                    }
                                    break;
                                // Mana items also go to hero targeting, restoring mana through
                                // healMp.
                                case 19:
                                case 21:
                                case 35:
                                    itemId = game.menuScreen.alchemyPanel.inventory.findSelectedIndex();
                                    uiState = 3;
                                    itemTarget = role;
                                    if (itemId == 19) {
                                        healAmount = healAmounts[1];
                                    } else if (itemId == 21) {
                                        healAmount = healAmounts[3];
                                    } else if (itemId == 35) {
                                        healAmount = healAmounts[5];
                                    }
                                    healMp = true;
                                    break;
                                // Talismans affect both heroes, so they are removed and committed
                                // at once, with no target step.
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                case 29:
                                case 30:
                                    itemId = game.menuScreen.alchemyPanel.inventory.findSelectedIndex();
                                    game.menuScreen.alchemyPanel.inventory.removeCurrent();
                                    commandPending = true;
                                    itemTarget = role;
                                    talismanUsed = true;
                                    break;
                                // Item 48 needs a full soul gauge. The beast chant then starts if
                                // game.ready is set; otherwise offer dialog 0 opens. The item
                                // itself is not removed.
                                case 48:
                                    if (game.soul != 25) {
                                        itemNotice = 7;
                                        break;
                                    }
                                    if (game.ready) {
                                        uiState = 4;
                                        break;
                                    }
                                    dialogType = 0;
                                    dialogShown = true;
                                    break;
                                // Any other id shows notice 1 and nothing is used.
                                default:
                                    itemNotice = 1;
                                    break;
                            }
                        }
                        game.menuScreen.alchemyPanel.inventory.handleKey(keyCode);
                    }
                    return;
                // Hero targeting: -7 returns to the inventory, and confirm removes the item and
                // commits. Any direction key switches to the other hero, but only if that hero has
                // hp above 0.
                case 3:
                    switch (keyCode) {
                        case -7:
                            uiState = 2;
                            break;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            game.menuScreen.alchemyPanel.inventory.removeCurrent();
                            commandPending = true;
                            break;
                        case -2:
                        case -1:
                        case Canvas.KEY_NUM2:
                        case Canvas.KEY_NUM8:
                            if (itemTarget == 2) {
                                if (game.menuScreen.statusPanel.hp1 > 0) {
                                    itemTarget = 1;
                                }
                                break;
                            }
                            if (game.menuScreen.statusPanel.hp2 > 0) {
                                itemTarget = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                // Shop: keys are ignored while a purchase result shows. The list sees every key
                // first; -7 leaves with command 0, and key 0 (48) opens dialog 3.
                case 5:
                    if (!purchaseActive) {
                        itemMenu.handleKey(keyCode);
                        if (keyCode != -6 && keyCode != -5 && keyCode != Canvas.KEY_NUM5) {
                            if (keyCode == -7) {
                                command = 0;
                                uiState = 0;
                                return;
                            }
                            if (keyCode == 48) {
                                dialogShown = true;
                                dialogType = 3;
                            }
                            break;
                        }
                        // Confirm starts the result popup, then buys if money suffices. With 36 or
                        // more entries the talisman must stack onto an existing one (result 2 if
                        // it cannot); otherwise it is added. Money is taken only on success.
                        purchaseActive = true;
                        if (game.menuScreen.statusPanel.money < itemPrices[itemMenu.findSelectedIndex()]) {
                            purchaseResult = 3;
                            break;
                        }
                        if (game.menuScreen.alchemyPanel.inventory.countItems() >= 36) {
                            if (game.menuScreen.alchemyPanel.inventory.stackItem(itemNames[itemMenu.findSelectedIndex()])) {
                                game.menuScreen.statusPanel.money -= itemPrices[itemMenu.findSelectedIndex()];
                                purchaseResult = 0;
                                break;
                            }
                            purchaseResult = 2;
                            break;
                        }
                        game.menuScreen.statusPanel.money -= itemPrices[itemMenu.findSelectedIndex()];
                        game.menuScreen.alchemyPanel.inventory.addItem(itemNames[itemMenu.findSelectedIndex()]);
                        purchaseResult = 0;
                        return;
                    }
                    break;
                // Monster targeting: -7 returns to the menu the player came from, judged by
                // menuIndex. Confirm deducts the skill's mana, copies the cursor into
                // selectedTarget and commits.
                case 6:
                    switch (keyCode) {
                        case -7:
                            if (menuIndex == 0) {
                                uiState = 0;
                                break;
                            }
                            if (menuIndex == 1) {
                                uiState = 1;
                            }
                            break;
                        case -6:
                        case -5:
                        case Canvas.KEY_NUM5:
                            switch (role) {
                                case 1:
                                    if (command == 1) {
                                        game.menuScreen.statusPanel.mp1 -= skillCost;
                                    }
                                    break;
                                case 2:
                                    if (command == 1) {
                                        game.menuScreen.statusPanel.mp2 -= skillCost;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (skillIndex > 1) {
                                skillIndex = 0;
                            }
                            selectedTarget = cursorTarget;
                            commandPending = true;
                            break;
                        // With three units, down goes 0→2→1→0 and up goes 0→1→2→0, skipping dead
                        // units, which follows the center, bottom and top placement of positions
                        // 1, 3 and 2. With two units, both keys toggle.
                        case -2:
                        case Canvas.KEY_NUM8:
                            if (units.length == 2) {
                                if (cursorTarget == 0) {
                                    if (units[1].hp > 0) {
                                        cursorTarget = 1;
                                    }
                                    break;
                                }
                                if (units[0].hp > 0) {
                                    cursorTarget = 0;
                                }
                                break;
                            }
                            if (units.length == 3) {
                                if (cursorTarget == 0) {
                                    if (units[2].hp > 0) {
                                        cursorTarget = 2;
                                    } else if (units[1].hp > 0) {
                                        cursorTarget = 1;
                                    }
                                    break;
                                }
                                if (cursorTarget == 1) {
                                    if (units[0].hp > 0) {
                                        cursorTarget = 0;
                                    } else if (units[2].hp > 0) {
                                        cursorTarget = 2;
                                    }
                                    break;
                                }
                                if (cursorTarget == 2) {
                                    if (units[1].hp > 0) {
                                        cursorTarget = 1;
                                    } else if (units[0].hp > 0) {
                                        cursorTarget = 0;
                                    }
                                }
                            }
                            break;
                        case -1:
                        case Canvas.KEY_NUM2:
                            if (units.length == 2) {
                                if (cursorTarget == 0) {
                                    if (units[1].hp > 0) {
                                        cursorTarget = 1;
                                    }
                                    break;
                                }
                                if (units[0].hp > 0) {
                                    cursorTarget = 0;
                                }
                                break;
                            }
                            if (units.length == 3) {
                                if (cursorTarget == 0) {
                                    if (units[1].hp > 0) {
                                        cursorTarget = 1;
                                    } else if (units[2].hp > 0) {
                                        cursorTarget = 2;
                                    }
                                    break;
                                }
                                if (cursorTarget == 1) {
                                    if (units[2].hp > 0) {
                                        cursorTarget = 2;
                                    } else if (units[0].hp > 0) {
                                        cursorTarget = 0;
                                    }
                                    break;
                                }
                                if (cursorTarget == 2) {
                                    if (units[0].hp > 0) {
                                        cursorTarget = 0;
                                    } else if (units[1].hp > 0) {
                                        cursorTarget = 1;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                default:
                    break;
            }
        }
    }
}
