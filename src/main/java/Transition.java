/*
 * Holds the game screen and loads both ending images once at construction; the two wipe counters
 * start at zero here.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 结束动画：背景图上从右向左逐列显现竖排文字（由 GameScreen.run 绘制）
 */
public final class Transition
{
	GameScreen game;
	Image backImage;
	Image wipeImage;
	int wipePhase;
	int wipeLength;
	
	public Transition(GameScreen game)
	{
		this.game = game;
		// One try covers both loads, so a failure leaves any image not yet assigned null and only
		// prints the trace.
		try
		{
			this.backImage = Image.createImage("/menu/end.png");
			this.wipeImage = Image.createImage("/menu/endw.png");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
