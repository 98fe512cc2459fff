/*
 * Runs the battle side of the two heroes: their sprites, ATB gauges, status ailments and the
 * effect sprite, reading HP and speed from the shared HudLayout and writing turn and pose state
 * into BattleScreen. tick fills the gauges each frame, and when one fills, startTurn opens that
 * hero's turn on the battle. refreshRoles puts standing heroes back in their idle sprite and swaps
 * fallen ones for the downed image. Each frame drawRoles paints them, including the hit wobble and
 * status icons. An effect is created by loadEffectSprite, shown according to the flashing,
 * talismanEffect and groupEffect flags, and removed by clearEffectSprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗中的两名主角：旻天（role1）与凌月琴（role2）的形象、行动条、异常状态和技能特效
 */
public final class RolePanel
{
	BattleScreen battle;
	private HudLayout stats;         // 主角属性（MenuScreen.statusPanel）
	Sprite2 role1Sprite;
	Sprite2 role2Sprite;
	Sprite2 effectSprite;
	int role1State;                  // 0 待机，2 倒下，3 行动中，4 胜利
	int role2State;
	// 旻天的位置：[0] 待机 [1] 技能一 [2] 技能三 [3] 技能四 [4] 用符 [5] 倒下（脚下）[6] 胜利
	int[] role1X = {175, 175, 175, 175, 175, 175, 175};
	int[] role1Y = {108, 108, 108, 108, 108, 171, 108};
	// 凌月琴的位置：[0] 待机 [1] 攻击 [2]-[5] 技能一至四 [6] 用符 [7] 倒下（脚下）[8] 胜利
	int[] role2X = {175, 175, 175, 175, 175, 175, 175, 175, 175};
	int[] role2Y = {190, 190, 190, 190, 190, 190, 190, 248, 190};
	int chargeA;                     // 行动条 0..35
	int chargeB;
	int role1Status;                  // 旻天的异常状态：1 中毒 2 眩晕 3 冰冻 4 不受状态影响
	int role1StatusTurns;                  // 旻天的异常状态剩余回合
	int role2Status;                 // 凌月琴的异常状态
	int role2StatusTurns;                 // 凌月琴的异常状态剩余回合
	boolean shakingRole1;            // 被击中时左右晃动
	boolean shakingRole2;
	int shakeOffset;                 // 雷虎震地时倒下主角的上下偏移
	boolean flashing;                // 单体技能/道具特效播放中
	boolean talismanEffect;                  // 法符特效播放中
	boolean groupEffect;             // 群体技能特效播放中
	Image statusA;                   // 旻天头上的状态图标
	Image statusB;
	Image[] menuImages;                  // 菜单图片（[6] 为数字）
	/**
	 * Frames since the gauge last rose.
	 */
	private int waitA;
	private int waitB;
	/**
	 * Wobble progress; 0 means no shake is under way.
	 */
	private int shakeTickA;
	private int shakeTickB;
	
	public RolePanel(BattleScreen battle, HudLayout stats)
	{
		this.battle = battle;
		this.stats = stats;
		this.menuImages = battle.game.menuScreen.images;
		// Builds the first sprites, so stats must already hold both heroes' HP.
		this.refreshRoles();
	}
	
	// 活着的主角回到待机形象，倒下的换成倒地图
	public final void refreshRoles()
	{
		// A downed hero loses his sprite and his gauge; tick skips state 2, so he gets no turn
		// until revived and refreshed.
		if(this.stats.hp1 <= 0)
		{
			this.role1State = 2;
			this.battle.role1Pose = 3;
			if(this.role1Sprite != null)
			{
				this.role1Sprite.owner = null;
				this.role1Sprite = null;
			}
			this.chargeA = 0;
		}
		else
		{
			// Reloads only when the hero was not idle or has no sprite; otherwise the same sprite
			// is just moved back to the idle spot.
			if(this.role1State != 0 || this.role1Sprite == null)
			{
				if(this.role1Sprite != null)
				{
					this.role1Sprite.owner = null;
				}
				this.role1Sprite = new Sprite2("/sprite/role1_gj.sprite", "/img/role1_gj.png");
			}
			this.role1Sprite.setPosition(this.role1X[0], this.role1Y[0]);
			this.role1State = 0;
			this.battle.role1Pose = 0;
		}
		if(this.stats.hp2 <= 0)
		{
			this.role2State = 2;
			this.battle.role2Pose = 3;
			if(this.role2Sprite != null)
			{
				this.role2Sprite.owner = null;
				this.role2Sprite = null;
			}
			this.chargeB = 0;
		}
		else
		{
			if(this.role2State != 0 || this.role2Sprite == null)
			{
				if(this.role2Sprite != null)
				{
					this.role2Sprite.owner = null;
				}
				this.role2Sprite = new Sprite2("/sprite/role2_gj.sprite", "/img/role2_gj.png");
			}
			this.role2Sprite.setPosition(this.role2X[0], this.role2Y[0]);
			this.role2State = 0;
			this.battle.role2Pose = 0;
		}
	}
	
	public final void loadEffectSprite(String name)
	{
		if(this.effectSprite != null)
		{
			this.effectSprite.owner = null;
		}
		this.effectSprite = new Sprite2("/sprite/" + name + ".sprite", "/img/" + name + ".png");
		// 默认放在两名主角之间（法符特效调用者不设位置）
		this.effectSprite.setPosition(175, 149);
	}
	
	public final void clearEffectSprite()
	{
		if(this.effectSprite != null)
		{
			this.effectSprite.owner = null;
			this.effectSprite = null;
		}
		// Also ends the single and group effect flags; talismanEffect is left to its caller.
		this.flashing = false;
		this.groupEffect = false;
	}
	
	// 解除异常状态
	public final void clearStatus(int role)
	{
		if(role == 1)
		{
			this.role1Status = 0;
			this.role1StatusTurns = 0;
			this.statusA = null;
		}
		else
		{
			this.role2Status = 0;
			this.role2StatusTurns = 0;
			this.statusB = null;
		}
	}
	
	// 无人行动时每帧调用：按速度充行动条，充满 35 时轮到该主角
	public final void tick()
	{
		if(this.role1State != 2 && this.stats.hp1 > 0)
		{
			int speed = this.stats.speed1;
			if(this.battle.role1SpeedBuff != 0)
			{
				speed += 2;
			}
			// Example: speed 5 needs waitA to reach 6, so the gauge rises every 6 frames and fills
			// its 35 steps in 210 frames; with the speed buff it rises every 4 frames.
			if(++this.waitA > 10 - speed)
			{
				this.waitA = 0;
				if(++this.chargeA >= 35)
				{
					this.chargeA = 0;
					// The buff counts down once per turn taken, not per frame.
					if(this.battle.role1SpeedBuff != 0)
					{
						this.battle.role1SpeedBuff--;
					}
					this.startTurn(1, this.role1Status);
					// Status 4 lasts role1StatusTurns+1 turns: with 1 left it drops to 0, then to
					// -1, and is cleared.
					if(this.role1Status == 4 && --this.role1StatusTurns < 0)
					{
						this.role1Status = 0;
					}
					// At most one hero starts a turn per tick; the second hero's gauge does not
					// move in this frame.
					return;
				}
			}
		}
		if(this.role2State != 2 && this.stats.hp2 > 0)
		{
			int speed = this.stats.speed2;
			if(this.battle.role2SpeedBuff != 0)
			{
				speed += 2;
			}
			if(++this.waitB > 10 - speed)
			{
				this.waitB = 0;
				if(++this.chargeB >= 35)
				{
					this.chargeB = 0;
					if(this.battle.role2SpeedBuff != 0)
					{
						this.battle.role2SpeedBuff--;
					}
					this.startTurn(2, this.role2Status);
					if(this.role2Status == 4 && --this.role2StatusTurns < 0)
					{
						this.role2Status = 0;
					}
				}
			}
		}
	}
	
	// 中毒先扣血（-3），眩晕/冰冻跳过本回合（-1），否则打开指令菜单（0）
	private void startTurn(int role, int status)
	{
		this.battle.actionPending = true;
		this.battle.role = (byte)role;
		if(status == 1)
		{
			this.battle.uiState = -3;
			this.battle.poisonShowing = true;
		}
		else if(status == 2 || status == 3)
		{
			this.battle.uiState = -1;
		}
		else
		{
			this.battle.uiState = 0;
		}
	}
	
	public final void drawRoles(Graphics g)
	{
		if(this.role1State == 2)
		{
			// A downed hero has no sprite to wobble, so any pending shake is dropped.
			this.shakingRole1 = false;
			this.drawDowned(g, 0, this.role1X[5], this.role1Y[5]);
		}
		else if(this.role1Sprite != null)
		{
			if(this.shakingRole1)
			{
				this.shakeTickA = this.wobble(this.role1Sprite, this.shakeTickA);
				if(this.shakeTickA == 0)
				{
					this.shakingRole1 = false;
				}
			}
			// Only non-idle sprites are advanced; the idle pose holds its current frame.
			if(this.role1State != 0)
			{
				this.role1Sprite.nextFrame();
			}
			this.role1Sprite.paint(g);
			if(this.role1Status > 0)
			{
				// The icon image is taken from the battle on first use and kept until clearStatus.
				if(this.statusA == null)
				{
					this.statusA = this.battle.statusIconImage;
				}
				this.drawStatus(g, this.statusA, this.role1Status, this.role1X[0] + 34, this.role1Y[0]);
			}
		}
		if(this.role2State == 2)
		{
			this.shakingRole2 = false;
			this.drawDowned(g, 1, this.role2X[7], this.role2Y[7]);
		}
		else if(this.role2Sprite != null)
		{
			if(this.shakingRole2)
			{
				this.shakeTickB = this.wobble(this.role2Sprite, this.shakeTickB);
				if(this.shakeTickB == 0)
				{
					this.shakingRole2 = false;
				}
			}
			if(this.role2State != 0)
			{
				this.role2Sprite.nextFrame();
			}
			this.role2Sprite.paint(g);
			if(this.role2Status > 0)
			{
				if(this.statusB == null)
				{
					this.statusB = this.battle.statusIconImage;
				}
				this.drawStatus(g, this.statusB, this.role2Status, this.role2X[0] + 34, this.role2Y[0]);
			}
		}
		// Single and talisman effects advance here each frame; group effects advance in
		// stepEffect.
		if((this.flashing || this.talismanEffect) && this.effectSprite != null)
		{
			this.effectSprite.nextFrame();
			this.effectSprite.paint(g);
		}
	}
	
	// 同 Monster.paint 的晃动：第 4-11 帧左右各移 2 像素，第 12 帧结束
	private int wobble(Sprite2 sprite, int tick)
	{
		// The moves sum to zero (-2-2+2+2-2-2+2+2), so the sprite ends where it started; returning
		// 0 at step 12 tells drawRoles the shake is over.
		switch(++tick)
		{
			case 4:
			case 5:
			case 8:
			case 9:
				sprite.move(-2, 0);
				break;
			case 6:
			case 7:
			case 10:
			case 11:
				sprite.move(2, 0);
				break;
			case 12:
				tick = 0;
				break;
		}
		return tick;
	}
	
	// 倒地图 /fight/nn.png：左半旻天，右半凌月琴，底边对齐脚下
	private void drawDowned(Graphics g, int frame, int x, int y)
	{
		Image image = this.battle.downedImage;
		int w = image.getWidth() / 2;
		int h = image.getHeight();
		// y is the foot line, so the top is y-h; shakeOffset shifts the figure up or down, and the
		// clip keeps only the chosen half.
		g.setClip(x, y - h + this.shakeOffset, w, h);
		g.drawImage(image, x - frame * w, y - h + this.shakeOffset, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}
	
	// 状态图标 /fight/ic.png：横排 4 个，依次为中毒、眩晕、冰冻、不受状态影响
	private void drawStatus(Graphics g, Image image, int status, int x, int y)
	{
		int w = image.getWidth() / 4;
		g.setClip(x, y, w, image.getHeight());
		// Status 1..4 picks column status-1; for example, freeze (3) shifts the sheet left by 2
		// widths.
		g.drawImage(image, x - (status - 1) * w, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}
	
	public final void stepEffect()
	{
		// The shared sprite advances once per frame here, even though drawEffectAt may paint it at
		// three places.
		if(this.groupEffect && this.effectSprite != null)
		{
			this.effectSprite.nextFrame();
		}
	}
	
	// 群体技能特效：上方（2 号位）、中间（1 号位）、下方（3 号位）的怪物
	public final void drawEffectTop(Graphics g)
	{
		this.drawEffectAt(g, 44, 167);
	}
	
	public final void drawEffectCenter(Graphics g)
	{
		this.drawEffectAt(g, 70, 206);
	}
	
	public final void drawEffectBottom(Graphics g)
	{
		this.drawEffectAt(g, 44, 249);
	}
	
	private void drawEffectAt(Graphics g, int x, int y)
	{
		if(this.groupEffect && this.effectSprite != null)
		{
			// The single effect sprite is moved to each position before it is painted.
			this.effectSprite.setPosition(x, y);
			this.effectSprite.paint(g);
		}
	}
	
	// 状态栏的生命/真气数字；fromLeft 为 true 时从 x 向右画，否则个位落在 x
	public final void drawHudNumber(Graphics g, int value, int x, int y, boolean fromLeft)
	{
		this.battle.game.menuScreen.drawNumber(this.menuImages[6], g, value, x, y, fromLeft);
	}
}
