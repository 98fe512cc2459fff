/*
 * Sets up the wandering NPCs of one stage. The constructor picks a set by stage id and loads its
 * sprite sheets. It then builds one SpriteAnimator and one GhostMover per NPC, stored at the same
 * index, and hands each mover this object and four numbers. Only ids 1, 5, 7 and 9 have sets; any
 * other id leaves images, sprites and movers null.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class StageNpcs {
	SpriteAnimator[] sprites;
	Image[] images;
	GameScreen game;
	int npcSet;
	/**
	 * Each sequence holds four frame numbers, each repeated three times in a row. The four
	 * directions use the frame ranges 7-10, 2-5, 12-15 and 17-20.
	 */
	int[] upFrames = {7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10};
	int[] downFrames = {2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5};
	int[] leftFrames = {12, 12, 12, 13, 13, 13, 14, 14, 14, 15, 15, 15};
	int[] rightFrames = {17, 17, 17, 18, 18, 18, 19, 19, 19, 20, 20, 20};
	/**
	 * This is true for sets 1 and 5, false for 7 and 9, and stays false for an id with no set.
	 */
	boolean scrollsVertically;
	Random random;
	GhostMover[] movers;

	public StageNpcs(GameScreen game, int stageId) {
		this.game = game;
		this.npcSet = stageId;
		this.random = new Random();
		switch(this.npcSet) {
		case 1:
			scrollsVertically = true;
			images = new Image[1];
			sprites = new SpriteAnimator[2];
			movers = new GhostMover[2];
			try {
				images[0] = Image.createImage("/npc/dt.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			// Both NPCs of set 1 are built from the single sheet in images[0].
			sprites[0] = new SpriteAnimator(images[0], 19, 30);
			sprites[1] = new SpriteAnimator(images[0], 19, 30);
			movers[0] = new GhostMover(false, this, 62, 162, 195, 198);
			movers[1] = new GhostMover(false, this, 101, 116, 280, 300);
			break;
		case 5:
			scrollsVertically = true;
			images = new Image[3];
			sprites = new SpriteAnimator[3];
			movers = new GhostMover[3];
			try {
				images[0] = Image.createImage("/npc/nh.png");
				images[1] = Image.createImage("/npc/g.png");
				images[2] = Image.createImage("/npc/t.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			// In this set each NPC has its own sheet, and its sprite and mover share that index.
			sprites[0] = new SpriteAnimator(images[0], 20, 28);
			movers[0] = new GhostMover(false, this, 132, 152, 148, 210);
			sprites[1] = new SpriteAnimator(images[1], 16, 32);
			movers[1] = new GhostMover(false, this, 97, 142, 85, 95);
			sprites[2] = new SpriteAnimator(images[2], 20, 21);
			movers[2] = new GhostMover(false, this, 57, 62, 247, 381);
			break;
		case 7:
			scrollsVertically = false;
			images = new Image[1];
			sprites = new SpriteAnimator[1];
			movers = new GhostMover[1];
			try {
				images[0] = Image.createImage("/npc/xz.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			sprites[0] = new SpriteAnimator(images[0], 26, 23);
			movers[0] = new GhostMover(false, this, 219, 269, 87, 104);
			break;
		case 9:
			scrollsVertically = false;
			images = new Image[5];
			sprites = new SpriteAnimator[5];
			movers = new GhostMover[5];
			try {
				images[0] = Image.createImage("/npc/yn.png");
				images[1] = Image.createImage("/npc/xnh.png");
				images[2] = Image.createImage("/npc/m.png");
				images[3] = Image.createImage("/npc/z.png");
				images[4] = Image.createImage("/npc/j.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			// Five NPCs, each with its own sheet; movers[1] and movers[2] share the values 35 and
			// 80.
			sprites[0] = new SpriteAnimator(images[0], 18, 34);
			movers[0] = new GhostMover(false, this, 110, 157, 172, 180);
			sprites[1] = new SpriteAnimator(images[1], 20, 29);
			movers[1] = new GhostMover(false, this, 35, 80, 200, 213);
			sprites[2] = new SpriteAnimator(images[2], 16, 32);
			movers[2] = new GhostMover(false, this, 35, 80, 160, 170);
			sprites[3] = new SpriteAnimator(images[3], 16, 32);
			movers[3] = new GhostMover(false, this, 148, 155, 120, 150);
			sprites[4] = new SpriteAnimator(images[4], 16, 32);
			movers[4] = new GhostMover(false, this, 240, 270, 145, 155);
			break;
		}
	}
}
