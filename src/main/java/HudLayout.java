/**
 * Holds two heroes' stats in paired fields (1/A for the first, 2/B for the second) plus money.
 * getSkillDamage adds a per-skill bonus to the hero's current attack, and levelUp grows one hero's
 * stats from its growth values and refills HP and MP.
 */
public final class HudLayout {
	MenuScreen owner;
	int levelA = 1;
	int levelB = 1;
	int expA;
	int expB;
	int nextExpA = 300;
	int nextExpB = 300;
	int hp1 = 130;
	int hp2 = 124;
	int maxHp1 = 130;
	int maxHp2 = 124;
	int mp1 = 124;
	int mp2 = 128;
	int maxMp1 = 124;
	int maxMp2 = 128;
	int attack1 = 25;
	int attack2 = 23;
	int defense1 = 23;
	int defense2 = 22;
	int mpGrowth1 = 6;
	int mpGrowth2 = 7;
	int bodyGrowth1 = 5;
	int bodyGrowth2 = 4;
	int speed1 = 6;
	int speed2 = 5;
	int money = 0;
	boolean showSecondHero;
	private int[] skillBonusA = new int[]{12, 56, 28, 48};
	private int[] skillBonusB = new int[]{18, 48, 36, 56};
	public HudLayout(MenuScreen owner)
	{
		this.owner = owner;
	}
	
	/**
	 * Any hero number other than 1 or 2 yields 0.
	 */
	public final int getAttack(int hero)
	{
		int attack = 0;
		if(hero == 1)
		{
			attack = this.attack1;
		}
		else if(hero == 2)
		{
			attack = this.attack2;
		}
		return attack;
	}
	
	/**
	 * Skill must be 0 to 3, and every hero but 1 uses table B. For example, hero 1 with skill 1
	 * and attack 25 gives 56 + 25 = 81.
	 */
	public final int getSkillDamage(int hero, int skill)
	{
		int damage = 0;
		if(hero == 1)
		{
			damage = this.skillBonusA[skill] + getAttack(hero);
		}
		else
		{
			damage = this.skillBonusB[skill] + getAttack(hero);
		}
		return damage;
	}
	
	/**
	 * Hero 1 at level 1 becomes level 2 with nextExpA 700, max HP 160, max MP 148, attack 35 and
	 * defense 28. Any other hero number takes the B branch.
	 */
	public final void levelUp(int hero)
	{
		if(hero == 1)
		{
			this.levelA++;
			this.expA = 0;
			this.nextExpA = 350*this.levelA;
			this.maxHp1 += 6*this.bodyGrowth1;
			this.hp1 = this.maxHp1;
			this.maxMp1 += 4*this.mpGrowth1;
			this.mp1 = this.maxMp1;
			this.attack1 += 2*this.bodyGrowth1;
			this.defense1 += this.bodyGrowth1; 
		}
		else
		{
			this.levelB++;
			this.expB = 0;
			this.nextExpB = 350*this.levelB;
			this.maxHp2 += 6*this.bodyGrowth2;
			this.hp2 = this.maxHp2;
			this.maxMp2 += 4*this.mpGrowth2;
			this.mp2 = this.maxMp2;
			this.attack2 += 2*this.bodyGrowth2;
			this.defense2 += this.bodyGrowth2;
		}
	}
}
