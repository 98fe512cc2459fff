public final class HudLayout {
	MenuScreen owner;
	int levelA = 1;
	int levelB = 1;
	int tickA;
	int tickB;
	int capacityA = 300;
	int capacityB = 300;
	int baseXA = 130;
	int baseYA = 124;
	int baseXB = 130;
	int baseYB = 124;
	int rowXA = 124;
	int rowXB = 128;
	int rowYA = 124;
	int rowYB = 128;
	int barHeight = 25;
	int labelHeight = 23;
	int iconSize = 23;
	int textY = 22;
	int stepA = 6;
	int stepB = 7;
	int stepC = 5;
	int stepD = 4;
	int rowStepA = 6;
	int rowStepB = 5;
	int scrollIndex = 0;
	boolean visible;
	private int[] hitBoxesA = new int[]{12, 56, 28, 48};
	private int[] hitBoxesB = new int[]{18, 48, 36, 56};
	public HudLayout(MenuScreen player)
	{
		this.owner = player;
	}
	
	public final int getBaseOffset(int group)
	{
		int i = 0;
		if(group == 1)
		{
			i = this.barHeight;
		}
		else if(group == 2)
		{
			i = this.labelHeight;
		}
		return i;
	}
	
	public final int getSlotOffset(int group, int offset)
	{
		int i = 0;
		if(group == 1)
		{
			i = this.hitBoxesA[offset] + getBaseOffset(group);
		}
		else
		{
			i = this.hitBoxesB[offset] + getBaseOffset(group);
		}
		return i;
	}
	
	public final void advancePage(int group)
	{
		if(group == 1)
		{
			this.levelA++;
			this.tickA = 0;
			this.capacityA = 350*this.levelA;
			this.baseXB += 6*this.stepC;
			this.baseXA = this.baseXB;
			this.rowYA += 4*this.stepA;
			this.rowXA = this.rowYA;
			this.barHeight += 2*this.stepC;
			this.iconSize += this.stepC; 
		}
		else
		{
			this.levelB++;
			this.tickB = 0;
			this.capacityB = 350*this.levelB;
			this.baseYB += 6*this.stepD;
			this.baseYA = this.baseYB;
			this.rowYB += 4*this.stepB;
			this.rowXB = this.rowYB;
			this.labelHeight += 2*this.stepD;
			this.textY += this.stepD;
		}
	}
}
