/*
 * Builds one battle enemy and runs its attack animation frame by frame. The constructor sets
 * stats, sprite sheet and name from the monster id, and for some ids also from the stage. It then
 * places the sprite and the damage-number and effect anchors for slot 1, 2 or 3. Each paint call
 * advances any shake, then, while attacking is set, runs that id's attack script: choose a target,
 * roll the battle's attack mode, flag the hit role, maybe apply a status, and finally clear
 * attacking and set the battle's enemyHitPending. Id 10 may instead run a summon banner that
 * restores battle.units[2] with 300 hp.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster {
	BattleScreen battle;
	int hp;
	int speed;
	int attack;
	int moneyReward;
	int expReward;
	Sprite2 sprite;
	String name;
	
	/**
	 * Marker coordinates indexed by monster id; the slot 2 and 3 tables hold -1 for ids 3, 7, 8
	 * and 10.
	 */
	int[] pointerX1={94,96,92,100,88,91,93,77,78,91,104};
	int[] pointerY1={184,168,172,159,171,171,176,173,171,165,162};
	
	int[] pointerX2={68,64,66,-1,62,65,67,-1,-1,65,-1};
	int[] pointerY2={145,129,133,-1,132,132,137,-1,-1,126,-1};
	
	int[] pointerX3={68,64,66,-1,62,65,67,-1,-1,65,-1};
	int[] pointerY3={227,211,215,-1,214,214,219,-1,-1,208,-1};
	
	int monsterid;
	int effectX;
	int effectY;
	int damageX;
	int damageY;
	
	/**
	 * Screen positions a moving attacker jumps to, indexed by attackIndex 0..4; each role2 Y is
	 * the role1 Y plus 82 (108 to 190, 96 to 178, 100 to 182).
	 */
	private int[] role1AttackX={143,126,142,155,125};
	private int[] role1AttackY={108,108,108,96,100};
	private int[] role2AttackX={143,126,143,155,117};
	private int[] role2AttackY={190,190,190,178,182};
	
	/**
	 * Stays 0 unless the constructor sets it; only ids 0, 3, 4, 5 and 6 set it, and those are also
	 * the ids with movesToAttack.
	 */
	private int attackIndex=0;
	
	Sprite2 effectsprite;
	private int homeY;
	
	/**
	 * When true, chooseTarget moves the sprite next to the chosen role, and paint later puts it
	 * back at homeX/homeY.
	 */
	private boolean movesToAttack;
	
	private int homeX;
	private boolean effectShowing;
	boolean shaking;
	boolean attacking;
	
	/**
	 * Reset to 0 at the end of every attack script and at the end of the summon; cooldown is never
	 * touched in this class.
	 */
	int charge;
	int cooldown;
	/**
	 * 1 or 2, set by chooseTarget and read by hitTarget, inflictStatus and the effect placement in
	 * paint.
	 */
	private int target;
	// frames elapsed in the summon banner; 0 when no summon is pending
	private int summonTick;
	
	/**
	 * Counts paint calls while shaking; cleared at tick 12.
	 */
	private int shakeTick;
	
	/**
	 * id must be 0..10, because sprite is assigned only in those cases and is then positioned;
	 * location 1..3 selects the slot, and any other value leaves the anchors at 0 and the sprite
	 * where Sprite2 placed it.
	 */
	public Monster(BattleScreen screen, int id, int location) {
		this.monsterid = id;
		this.battle = screen;
		
		switch(id) {
			case 0:
				// On these stages id 0 gets stronger stats and another image, but it keeps the
				// same animation file.
				if (this.battle.game.stageId == 13 || this.battle.game.stageId  == 17 || this.battle.game.stageId  == 24 || this.battle.game.stageId  == 15) {
					setStats(148, 5, 68, 18, 58);
					this.sprite = new Sprite2("/monspx/mon1.sprite", "/monster/mon10.png");
			        this.name = "\u8840\u87FE";
				} else {
					setStats(38, 5, 35, 3, 24);
					this.sprite = new Sprite2("/monspx/mon1.sprite", "/monster/mon1.png");
					this.name = "\u571F\u87FE";
				}
				this.movesToAttack = true;
				this.attackIndex = 0;
				break;        
			case 1:
				setStats(48,4,40,5,30);
				this.sprite = new Sprite2("/monspx/mon2.sprite", "/monster/mon2.png");
				this.name = "\u6811\u7CBE";
				break;
			case 2:
				// This checks game.stage, not stageId; there id 2 gets 300 hp and 180 attack, with
				// no money or exp reward.
				if(screen.game.stage==31){
					setStats(300,6,180,0,0);
				}else{
					setStats(78,6,38,12,40);
				}
				this.sprite = new Sprite2("/monspx/mon3.sprite", "/monster/mon3.png");
				this.name = "\u4E39\u86FE";
				break;        
			case 3:
				// Argument order is hp, speed, attack, money, exp, so this gives 216 hp, speed 5,
				// attack 58, 100 money and 300 exp.
				setStats(216,5,58,100,300);
				this.sprite = new Sprite2("/monspx/mon4.sprite", "/monster/mon4.png");
		        this.name = "\u5C01\u8C68";
		        this.movesToAttack = true;
				this.attackIndex = 1;
				// Ids 3, 7, 8 and 10 set escapeBlocked on the battle screen.
				screen.escapeBlocked = true;
				break;        
			case 4:
				setStats(28, 8,30,2,20);
				this.sprite = new Sprite2("/monspx/mon5.sprite", "/monster/mon5.png");
		        this.name = "\u5C71\u9E70";
		        this.movesToAttack = true;
				this.attackIndex = 2;
		        break;        
			case 5:
				if (this.battle.game.stageId  == 17 || this.battle.game.stageId  == 15) {
					setStats(228,7,88,30,92);
					this.sprite = new Sprite2("/monspx/mon6.sprite", "/monster/mon11.png");
					this.name = "\u4E94\u6BD2\u8702";
				} else if (this.battle.game.stageId  == 24 || this.battle.game.stageId  == 22 || this.battle.game.stageId  == 25 || this.battle.game.stageId  == 20) {
						setStats(268,7,118,38,126);
						this.sprite = new Sprite2("/monspx/mon6.sprite", "/monster/mon13.png");
						this.name = "\u7EFF\u8424\u8702";
				} else {
					setStats(138,7,58,30,66);
					this.sprite = new Sprite2("/monspx/mon6.sprite", "/monster/mon6.png");
				      this.name = "\u7384\u8702";
				}
				this.movesToAttack = true;
				this.attackIndex = 3;
				break;        
			case 6:
				if (this.battle.game.stageId  == 17 || this.battle.game.stageId  == 24 || this.battle.game.stageId  == 22 || this.battle.game.stageId  == 25 || this.battle.game.stageId  == 20 || this.battle.game.stageId  == 15) {
					setStats(238,6,128,42,118);
					this.sprite = new Sprite2("/monspx/mon7.sprite", "/monster/mon12.png");
					this.name = "\u4E27\u9B42\u86DB";
					} else {
						setStats(158,6,78,24,72);
						this.sprite = new Sprite2("/monspx/mon7.sprite", "/monster/mon7.png");
				        this.name = "\u5DE8\u86DB";
				}
				this.movesToAttack = true;
				this.attackIndex = 4;
				break;        
			case 7:
				setStats(938,5,198,150,600);
				this.sprite = new Sprite2("/monspx/mon8.sprite", "/monster/mon8.png");
		        this.name = "\u4FEE\u86C7";
		        screen.escapeBlocked = true;
		        break;
			case 8:
				setStats(4000,6,208,400,500);
				this.sprite = new Sprite2("/monspx/mon9.sprite", "/monster/mon9.png");
				this.name = "\u94F6\u86C7";
				screen.escapeBlocked = true;
				break;        
			case 9:
				setStats(328,6,158,50,158);
				this.sprite = new Sprite2("/monspx/mon10.sprite", "/monster/mon14.png");
		        this.name = "\u96EA\u733F";
		        break;
			case 10:
				setStats(10, 8, 260, 600, 1000);
				this.sprite = new Sprite2("/monspx/mon11.sprite", "/monster/mon15.png");
				this.name = "\u5C71\u5914";
				screen.escapeBlocked = true;
				break;
		}
		// per-slot (1..3) sprite position, damage-number position and effect position tables, indexed by monster id
		int[] spriteX1={47,45,38,41,41,47,41,26,30,44,45};
		int[] spriteY1={147,147,155,147,147,147,139,153,152,147,144};
		int[] spriteX2={21,13,12,-1,15,21,15,-1,-1,18,-1};
		int[] spriteY2={108,108,116,-1,108,108,100,-1,-1,108,-1};
		int[] spriteX3={21,13,12,-1,15,21,15,-1,-1,18,-1};
		int[] spriteY3={190,190,198,-1,190,190,182,-1,-1,190,-1};
		int[] damageX1={60,61,59,61,59,60,58,46,39,57,60};
		int[] damageY1={160,132,149,143,151,151,153,122,142,140,109};
		int[] damageX2={34,29,33,-1,33,34,32,-1,-1,31,-1};
		int[] damageY2={121,93,110,-1,112,112,114,-1,-1,101,-1};
		int[] damageX3={34,29,33,-1,33,34,32,-1,-1,31,-1};
		int[] damageY3={203,175,192,-1,194,194,196,-1,-1,183,-1};
		int[] effectX1={70,74,70,74,72,70,71,62,53,70,79};
		int[] effectY1={206,206,206,206,206,206,206,212,211,206,211};
		int[] effectX2={44,42,43,-1,46,44,45,-1,-1,44,-1};
		int[] effectY2={167,167,167,-1,167,167,167,-1,-1,167,-1};
		int[] effectX3={44,42,43,-1,46,44,45,-1,-1,44,-1};
		int[] effectY3={249,249,249,-1,249,249,249,-1,-1,249,-1};
		// Maps slot 1..3 to cases 0..2. For example, id 1 in slot 2 gets damage anchor (29, 93),
		// effect anchor (42, 167) and sprite position (13, 108); ids 3, 7, 8 and 10 would get -1
		// in slots 2 and 3.
		switch(location - 1) {
		case 0:
			this.damageX = damageX1[this.monsterid];
			this.damageY = damageY1[this.monsterid];
			this.effectX = effectX1[this.monsterid];
			this.effectY = effectY1[this.monsterid];
			this.sprite.setPosition(spriteX1[this.monsterid], spriteY1[this.monsterid]);
			break;
		case 1:
			this.damageX = damageX2[this.monsterid];
			this.damageY = damageY2[this.monsterid];
			this.effectX = effectX2[this.monsterid];
			this.effectY = effectY2[this.monsterid];
			this.sprite.setPosition(spriteX2[this.monsterid], spriteY2[this.monsterid]);
			break;
		case 2:
			this.damageX = damageX3[this.monsterid];
			this.damageY = damageY3[this.monsterid];
			this.effectX = effectX3[this.monsterid];
			this.effectY = effectY3[this.monsterid];
			this.sprite.setPosition(spriteX3[this.monsterid], spriteY3[this.monsterid]);
			break;
		}
	}
	
	/**
	 * Parameter order differs from the order of the assignments, so callers must pass attack third
	 * and the rewards last.
	 */
	private void setStats(int hp, int speed, int attack, int moneyReward, int expReward) {
		this.hp = hp;
		this.speed = speed;
		this.moneyReward = moneyReward;
		this.expReward = expReward;
		this.attack = attack;
	}
	
	/**
	 * Math.abs of nextInt() % 2 gives 0 or 1, an even chance for either role. If the picked role's
	 * pose is 3, it falls to the other role without checking that role's pose. For moving
	 * attackers it also jumps the sprite to that role's attack spot, so homeX/homeY must be saved
	 * first.
	 */
	private void chooseTarget() {
		int i = Math.abs(this.battle.game.random.nextInt() % 2);
		if (i == 0) {
			if (this.battle.role1Pose != 3) {
				if (this.movesToAttack) {
					this.sprite.setPosition(role1AttackX[this.attackIndex], role1AttackY[this.attackIndex]);
				}
				this.target = 1;
			} else {
				if (this.movesToAttack) {
					this.sprite.setPosition(role2AttackX[this.attackIndex], role2AttackY[this.attackIndex]);
				}
				this.target = 2;
			}
		} else if (this.battle.role2Pose != 3) {
			if (this.movesToAttack) {
				this.sprite.setPosition(role2AttackX[this.attackIndex], role2AttackY[this.attackIndex]);
			}
			this.target = 2;
		} else {
			if (this.movesToAttack) {
				this.sprite.setPosition(role1AttackX[this.attackIndex], role1AttackY[this.attackIndex]);
			}
			this.target = 1;
		}
	}
	
	/**
	 * Publishes the target as battle.targetRole; the role's HUD shake is skipped when the already
	 * rolled attackMode is 2, so rollAttackMode must run before this.
	 */
	private void hitTarget() {
		if (this.target == 1) {
			if (this.battle.attackMode != 2) {
				this.battle.hud.shakingRole1 = true;
			}
			this.battle.targetRole = 1;
		} else {
			if (this.battle.attackMode != 2) {
				this.battle.hud.shakingRole2 = true;
			}
			this.battle.targetRole = 2;
		}
	}
	
	/**
	 * No status in attack mode 2; otherwise a 50% roll sets the status for 3 turns, and only on a
	 * role whose status is 0, so an existing status is never replaced.
	 */
	private void inflictStatus(int status) {
		if (this.battle.attackMode == 2) {
			return;
		}
		int i = Math.abs(this.battle.game.random.nextInt() % 2);
		switch(i){
		case 0:
			if (target == 1) {
				if (battle.hud.role1Status == 0) {
					battle.hud.role1Status = status;
					battle.hud.role1StatusTurns = 3;
				}
			} else {
				if (battle.hud.role2Status == 0) {
					battle.hud.role2Status = status;
					battle.hud.role2StatusTurns = 3;
				}
			}
		}	
	}
	
	/**
	 * Detaches the old effect sprite's owner before replacing it; "mon2x" loads
	 * /monspx/mon2x.sprite with /monster/mon2x.png.
	 */
	private void loadEffect(String effectName) {
		if (this.effectsprite != null) {
			this.effectsprite.owner = null;
			this.effectsprite = null;
		}
		this.effectsprite = new Sprite2("/monspx/" + effectName + ".sprite", "/monster/" + effectName + ".png");
	}
	
	/**
	 * Called once per frame; shake, attack script, effect, monster sprite and summon banner are
	 * handled in that order, so the effect is drawn beneath the monster.
	 */
	public final void paint(Graphics graphics) {
		// Ticks 1-3 do nothing, then pairs of ticks move -2, +2, -2, +2 pixels per tick (net 0),
		// and tick 12 ends the shake with the sprite back where it began.
		if (this.shaking) {
			this.shakeTick +=1;
			switch(this.shakeTick){
			case 4:
			case 5:
				this.sprite.move(-2, 0);
				break;
			case 6:
			case 7:
				this.sprite.move(2, 0);
				break;
			case 8:
			case 9:
				this.sprite.move(-2, 0);
				break;
			case 10:
			case 11:
				this.sprite.move(2, 0);
				break;
			case 12:
				this.shakeTick =0;
				this.shaking = false;
				break;
			}
		}
		// Each branch below assumes sequence 1 is the attack animation and sequence 0 the idle
		// one.
		if (this.attacking) {
			switch (this.monsterid) {
			// Melee attackers: all of them move to the target and back, and no effect sprite is
			// used.
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
				// Switching to sequence 1 marks the first frame of the attack; home is recorded
				// before chooseTarget can move the sprite.
				if (this.sprite.getSequence() != 1) {
					this.sprite.setSequence(1);
					this.homeX = this.sprite.getPosX();
					this.homeY = this.sprite.getPosY();
					chooseTarget();
					this.battle.rollAttackMode();
					hitTarget();
					// Ids 5 and 6 roll their status on the first frame, not when the animation
					// lands.
					if ((this.monsterid == 5) || (this.monsterid == 6)) {
						inflictStatus(1);
					}
				}
				// At sprite frame 7 the attack ends: the sprite goes home and idle, and the battle
				// is told to apply the hit.
				if (this.sprite.getSequenceIndex() == 7) {
					this.charge = 0;
					this.sprite.setPosition(this.homeX, this.homeY);
					this.sprite.setSequence(0);
					this.attacking = false;
					this.battle.enemyHitPending = true;
				}
				break;            
			case 1:
				if (this.sprite.getSequence() != 1) {
					this.sprite.setSequence(1);
					chooseTarget();
					loadEffect("mon2x");
					// Effect anchors sit over the targeted role; the two Y values differ by 82, as
					// in the role attack tables.
					if (this.target == 1) {
						this.effectsprite.setPosition(195, 169);
					} else {
						this.effectsprite.setPosition(195, 251);
					}
					this.battle.rollAttackMode();
				}
				// Runs on every paint that sees sprite frame 3; it also starts the effect, which
				// only advances while effectShowing is true.
				if (this.sprite.getSequenceIndex() == 3) {
					this.effectShowing = true;
					hitTarget();
				}
				// The attack lasts until the effect reaches its frame 14, and then the effect
				// sprite is released.
				if (this.effectsprite.getSequenceIndex() == 14) {
					this.charge = 0;
					this.sprite.setSequence(0);
					this.attacking = false;
					this.battle.enemyHitPending = true;
					this.effectShowing = false;
					this.effectsprite.owner = null;
					this.effectsprite = null;
				}
				break;            
			case 2:
				// Id 2 uses a null effect sprite rather than the sequence number to detect the
				// first frame, and shifts 5 pixels right.
				if (this.effectsprite == null) {
					this.sprite.setSequence(1);
					chooseTarget();
					loadEffect("mon3x");
					this.sprite.move(5, 0);
					if (this.target == 1) {
						this.effectsprite.setPosition(188, 157);
					} else{
						this.effectsprite.setPosition(190, 238);
					}
					this.battle.rollAttackMode();
				}
				if (this.sprite.getSequenceIndex() == 4) {
					this.effectShowing = true;
					hitTarget();
				}
				if (this.effectsprite.getSequenceIndex() == 7) {
					// Undoes the 5-pixel shift from the first frame before the sprite goes idle.
					this.sprite.move(-5, 0);
					this.charge = 0;
					this.sprite.setSequence(0);
					this.attacking = false;
					this.battle.enemyHitPending = true;
					this.effectShowing = false;
					this.effectsprite.owner = null;
					this.effectsprite = null;
				}
				break;            
			case 7:
				if (this.sprite.getSequence() != 1) {
					this.sprite.setSequence(1);
					chooseTarget();
					loadEffect("mon8x");
					if (this.target == 1) {
						this.effectsprite.setPosition(159, 100);
					} else {
						this.effectsprite.setPosition(159, 180);
					}
					this.battle.rollAttackMode();
				}
				if (this.sprite.getSequenceIndex() == 3) {
					this.effectShowing = true;
					hitTarget();
					// Ids 7 and 8 roll status 1 and 3 when the hit lands; ids 9 and 10 roll status
					// 2.
					inflictStatus(1);
				}
				if (this.effectsprite.getSequenceIndex() == 15) {
					this.charge = 0;
					this.sprite.setSequence(0);
					this.attacking = false;
					this.battle.enemyHitPending = true;
					this.effectShowing = false;
					this.effectsprite.owner = null;
					this.effectsprite = null;
				}
				break;            
			case 8:
					if (this.sprite.getSequence() != 1) {
						this.sprite.setSequence(1);
						chooseTarget();
						loadEffect("mon9x");
						if (this.target == 1) {
							this.effectsprite.setPosition(192, 164);
						} else {
							this.effectsprite.setPosition(192, 245);
						}
						this.battle.rollAttackMode();
					}
					if (this.sprite.getSequenceIndex() == 3) {
						this.effectShowing = true;
						hitTarget();
						inflictStatus(3);
					}
					if (this.effectsprite.getSequenceIndex() == 12) {
						this.charge = 0;
						this.sprite.setSequence(0);
						this.attacking = false;
						this.battle.enemyHitPending = true;
						this.effectShowing = false;
						this.effectsprite.owner = null;
						this.effectsprite = null;
					}
					break;          
			case 9:
					if (this.sprite.getSequence() != 1) {
						this.sprite.setSequence(1);
						chooseTarget();
						loadEffect("mon10x");
						if (this.target == 1) {
							this.effectsprite.setPosition(195, 165);
						} else{
							this.effectsprite.setPosition(193, 247);
						}
						this.battle.rollAttackMode();
					}
					// Id 9 hits late, at sprite frame 13, while its effect ends at its own frame
					// 11, counted only from when it starts showing.
					if (this.sprite.getSequenceIndex() == 13) {
						this.effectShowing = true;
						hitTarget();
						inflictStatus(2);
					}
					if (this.effectsprite.getSequenceIndex() == 11) {
						this.sprite.setSequence(0);
						this.charge = 0;
						this.attacking = false;
						this.battle.enemyHitPending = true;
						this.effectShowing = false;
						this.effectsprite.owner = null;
						this.effectsprite = null;
					}
					break;        
			case 10:
					// While the third unit's sprite is hidden, id 10 starts the summon timer
					// instead of attacking; attacking stays true until the timer in the code below
					// finishes.
					if (!this.battle.units[2].sprite.isVisible()) {
						if (this.summonTick == 0) {
							this.summonTick = 1;
						}
						break;
					}
					if (this.sprite.getSequence() != 1) {
						this.sprite.setSequence(1);
						chooseTarget();
						loadEffect("mon11x");
						if (this.target == 1) {
							this.effectsprite.setPosition(187, 164);
						} else {
							this.effectsprite.setPosition(188, 246);
						}
						this.battle.rollAttackMode();
					}
					if (this.sprite.getSequenceIndex() == 17) {
						this.effectShowing = true;
						hitTarget();
						inflictStatus(2);
					}
					if (this.effectsprite.getSequenceIndex() == 14) {
						this.sprite.setSequence(0);
						this.charge = 0;
						this.attacking = false;
						this.battle.enemyHitPending = true;
						this.effectShowing = false;
						this.effectsprite.owner = null;
						this.effectsprite = null;
					}
					break;	
			}
		// The effect sprite advances only while shown, so its frame count starts when the hit
		// lands.
		if ((this.effectsprite != null) && (this.effectShowing)) {
			this.effectsprite.nextFrame();
			this.effectsprite.paint(graphics);
			}
		}
		this.sprite.nextFrame();
		this.sprite.paint(graphics);
		// summonTick is compared before it is incremented: values 1 to 20 draw the banner, and on
		// the 21st paint the attack ends with targetRole 3 and the third unit shown again with 300
		// hp.
		if (this.summonTick != 0) {
			if (this.summonTick++ > 20) {
				this.battle.targetRole = 3;
				this.charge = 0;
				this.attacking = false;
				this.battle.enemyHitPending = true;
				this.effectShowing = false;
				this.summonTick = 0;
				this.battle.units[2].sprite.setVisible(true);
				this.battle.units[2].hp = 300;
			} else {
				graphics.setColor(4403);
				// The banner spans the 240-pixel width and is font height plus 5 tall, with an
				// outer frame and an inset frame, and its text is centred at x 120.
				graphics.fillRect(0, 0, 240, GameMidlet.font.getHeight() + 5);
				graphics.setColor(12307694);
				graphics.drawRect(1, 1, 237, GameMidlet.font.getHeight() + 3);
				graphics.setColor(8789);
				graphics.drawRect(0, 0, 239, GameMidlet.font.getHeight() + 5);
				graphics.setColor(11197951);
				graphics.drawString("\u5C71\u5914\u53EC\u5524", 120, 4, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}
}
