/*
 * Builds the cast for one scripted scene, picked by an integer id, into the Scene passed to the
 * constructor. Each case calls scene.allocate with two counts and loads images into scene.images
 * by resource path. It then wraps some of those images in SpriteAnimator objects in scene.sprites
 * and sets their frame, sequence and position. Many cases also move or re-sequence the player's
 * avatar through scene.game and open a text box whose number is usually the scene id. An id with
 * no case, such as 29 or any negative id, changes nothing.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class StageLoader {
	/**
	 * Every case writes into this object's images and sprites arrays and reaches the player, the
	 * text box and the level through its game field.
	 */
	Scene scene;
			
	public StageLoader(Scene scene) {
		this.scene = scene;
	}

	/**
	 * In every case the allocate counts equal the highest image index and the highest sprite index
	 * written, plus one. Case 16, for example, writes images[8] and sprites[5], so it asks for 9
	 * and 6. A failed image load only prints the stack trace, and the case then goes on to build
	 * sprites from whatever the slot holds.
	 */
	final void loadStage(int sceneId) {
		switch(sceneId) {
		case 0:
			scene.allocate(3, 2);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/map/sd.png");
				scene.images[2] = Image.createImage("/npc/mt1.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			// Every case that loads yq.png wraps it with the arguments 20 and 34 and stores it in
			// sprites[0].
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[1] = new SpriteAnimator(scene.images[2], 34, 34);
			scene.sprites[0].setSequence(scene.leftFrames);
			scene.sprites[0].setPosition(111, 221);
			scene.sprites[0].setFrame(1);
			// Four frame numbers, each repeated four times, so the value changes only at every
			// fourth entry of this 16-entry sequence.
			scene.sprites[1].setSequence(new int[] {1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4});
			scene.sprites[1].setPosition(71, 238);
			scene.game.player.avatar.setFrame(16);
			// The avatar is put on the same point as sprites[1], (71, 238).
			scene.game.player.avatar.setPosition(71, 238);
			scene.game.player.avatar.setSequence(scene.leftFrames);
			scene.game.showTextBox(0, false, true);
			// This is set after showTextBox, so the box for scene 0 is opened but starts out
			// hidden.
			scene.game.textBox.hidden = true;
			break;
		case 1:
			scene.allocate(1, 1);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setSequence(scene.downFrames);
			// A y of -15 starts this sprite 15 units above y = 0.
			scene.sprites[0].setPosition(99, -15);
			scene.game.player.avatar.setSequence(scene.downFrames);
			break;
		case 2:
			scene.allocate(2, 1);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				// images[1] is loaded, but this case builds no sprite from it and leaves
				// sprites[0]'s sequence unset.
				scene.images[1] = Image.createImage("/npc/cz.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setFrame(6);
			scene.sprites[0].setPosition(53, 99);
			scene.game.showTextBox(2, false, true);
			break;
		case 3:
			scene.allocate(2, 2);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/npc/tt.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setPosition(84, 122);
			scene.sprites[0].setFrame(6);
			scene.sprites[1] = new SpriteAnimator(scene.images[1], 35, 33);
			scene.sprites[1].setPosition(116, 88);
			scene.sprites[1].setSequence(new int[] {1, 1, 2, 2, 3, 3, 4, 4});
			// This hides the first two sprites of the level's npcs, so that array needs at least
			// two entries here. Unlike its neighbours, this case opens no text box.
			scene.game.level.npcs.sprites[0].setVisible(false);
			scene.game.level.npcs.sprites[1].setVisible(false);
		break;
		case 4:
			scene.allocate(2, 1);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				// As in case 2, images[1] is loaded without a sprite being built from it.
				scene.images[1] = Image.createImage("/map/ldl.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setFrame(6);
			scene.sprites[0].setPosition(138, 188);
			// The avatar is placed on the same row as sprites[0], 23 units to its right (161 -
			// 138).
			scene.game.player.avatar.setPosition(161, 188);
			scene.game.player.avatar.setVisible(true);
			scene.game.player.avatar.setFrame(6);
		break;
		case 5:
			scene.allocate(1, 1);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setSequence(scene.leftFrames);
			scene.game.showTextBox(5, false, true);
			break;
		case 6:
			scene.allocate(1, 1);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setSequence(scene.rightFrames);
			scene.game.showTextBox(6, false, true);
			scene.game.player.avatar.setSequence(scene.upFrames);
			break;
		// Shared setup: one yq sprite with rightFrames, plus the text box numbered by the scene
		// id. The if-chain below then adjusts it per id, and ids 7 and 20 keep these defaults.
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 14:
		case 19:
		case 20:
		case 21:
		case 24:
			scene.allocate(1, 1);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setSequence(scene.rightFrames);
			scene.game.showTextBox(sceneId, false, true);
			if(sceneId == 8) {
				// For scene 8, the rightFrames sequence set above is replaced.
				scene.sprites[0].setSequence(scene.downFrames);
				scene.sprites[0].setPosition(140, 134);
				scene.sprites[0].setFrame(16);
			}
			else if(sceneId == 9 || sceneId == 10 || sceneId == 11 || sceneId == 14) scene.sprites[0].setSequence(scene.leftFrames);
			else if (sceneId == 12) scene.sprites[0].setFrame(16);
			else if (sceneId == 19) scene.game.player.avatar.setSequence(scene.rightFrames);
			else if (sceneId == 21) {
				scene.sprites[0].setSequence(scene.leftFrames);
				scene.sprites[0].setPosition(134, 128);
				scene.sprites[0].setFrame(11);
			}
			else if(sceneId == 24) {
				scene.sprites[0].setSequence(scene.leftFrames);
				scene.sprites[0].setPosition(60, 177);
				scene.sprites[0].setFrame(6);
			}
			break;
		case 13:
			scene.allocate(2, 2);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/npc/xz.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setSequence(scene.rightFrames);
			scene.sprites[0].setFrame(6);
			scene.sprites[0].setPosition(87, 168);
			// The xz.png sheet is wrapped here with the same 26 and 23 arguments that StageNpcs
			// uses for its set 7.
			scene.sprites[1] = new SpriteAnimator(scene.images[1], 26, 23);
			scene.sprites[1].setSequence(scene.downFrames);
			scene.sprites[1].setFrame(11);
			scene.sprites[1].setPosition(131, 179);
			scene.game.showTextBox(13, false, true);
			break;
		case 15:
		case 16:
			// Scenes 15 and 16 share this setup. Scene 16 adds images 6 to 8 and sprites 4 and 5,
			// which raises the counts from 6 and 4 to 9 and 6.
			if(sceneId == 15) {
				scene.allocate(6, 4);
			}
			else {
				scene.allocate(9, 6);
			}
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/npc/tt.png");
				scene.images[2] = Image.createImage("/npc/zyl.png");
				scene.images[3] = Image.createImage("/npc/sl.png");
				scene.images[4] = Image.createImage("/npc/sw1.png");
				scene.images[5] = Image.createImage("/npc/sw2.png");
				if (sceneId == 16) {
					scene.images[6] = Image.createImage("/npc/ly.png");
					scene.images[7] = Image.createImage("/npc/txs.png");
					scene.images[8] = Image.createImage("/npc/gj.png");
				}
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[1] = new SpriteAnimator(scene.images[1], 35, 33);
			scene.sprites[2] = new SpriteAnimator(scene.images[2], 42, 36);
			scene.sprites[3] = new SpriteAnimator(scene.images[3], 24, 37);
			if(sceneId == 16) {
				// sprites[5] is built before sprites[4], which is only created after showTextBox.
				// images[7] is loaded but no sprite here uses it.
				scene.sprites[5] = new SpriteAnimator(scene.images[8], 50, 59);
				scene.sprites[5].setPosition(97, 101);
				scene.sprites[5].setSequence(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2});
			}
			scene.sprites[0].setPosition(120, 272);
			scene.sprites[0].setFrame(6);
			// These y values are shifted by the level's offsetY; with an offsetY of 40, sprites[1]
			// lands at y 128. sprites[4] and sprites[5] are placed without this shift.
			scene.sprites[1].setPosition(116, 88 + scene.game.level.offsetY);
			scene.sprites[2].setPosition(93, 137 + scene.game.level.offsetY);
			scene.sprites[2].setFrame(6);
			scene.sprites[2].setSequence(scene.upFrames);
			scene.sprites[3].setPosition(87, 153 + scene.game.level.offsetY);
			scene.sprites[3].setFrame(2);
			scene.game.showTextBox(sceneId, false, true);
			if(sceneId == 16) {
				scene.sprites[4] = new SpriteAnimator(scene.images[6], 24, 21);
				// For scene 16 this overrides the y of 137 set above with 120, moving the sprite
				// 17 units up.
				scene.sprites[2].setPosition(93, 120 + scene.game.level.offsetY);
				scene.sprites[0].setSequence(scene.leftFrames);
				scene.game.player.avatar.setSequence(scene.upFrames);
				scene.sprites[1].setSequence(scene.downFrames);
				scene.sprites[4].setSequence(new int[] {1, 1, 2, 2, 3, 3, 4, 4});
				scene.sprites[4].setPosition(108, 96);
			}
			break;
		case 17:
			scene.allocate(6, 3);
			try {
				// The two map images come first, so the three character sprites use images[2] to
				// images[4], while images[0], images[1] and images[5] are not wrapped.
				scene.images[0] = Image.createImage("/map/map26.png");
				scene.images[1] = Image.createImage("/map/dfhy.png");
				scene.images[2] = Image.createImage("/npc/yq.png");
				scene.images[3] = Image.createImage("/npc/tt.png");
				scene.images[4] = Image.createImage("/npc/zyl.png");
				scene.images[5] = Image.createImage("/map/df.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[2], 20, 34);
			scene.sprites[1] = new SpriteAnimator(scene.images[3], 35, 33);
			scene.sprites[2] = new SpriteAnimator(scene.images[4], 42, 36);
			scene.sprites[0].setFrame(11);
			scene.sprites[1].setFrame(11);
			scene.sprites[2].setFrame(12);
			scene.sprites[0].setPosition(148, 180);
			scene.sprites[1].setPosition(103, 191);
			scene.sprites[2].setPosition(37, 140);
			// Unlike most cases, the avatar is placed through player.moveAvatar rather than
			// setPosition, and then made visible explicitly.
			scene.game.player.moveAvatar(132, 190, 11);
			scene.game.player.avatar.setVisible(true);
			// sprites[2] is built and positioned but starts hidden.
			scene.sprites[2].setVisible(false);
			break;
		case 18:
			scene.allocate(2, 2);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/npc/wt.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[1] = new SpriteAnimator(scene.images[1], 32, 22);
			scene.sprites[0].setSequence(scene.leftFrames);
			scene.sprites[0].setFrame(11);
			scene.sprites[1].setFrame(0);
			scene.sprites[1].setPosition(71, 125);
			scene.sprites[0].setPosition(110, 113);
			break;
		case 22:
		case 23:
		case 27:
			// Scene 27 needs a third image slot because it also loads df.png into images[2].
			if(sceneId == 27) scene.allocate(3, 2);
			else scene.allocate(2, 2);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/npc/qy1.png");
				if(sceneId == 27) scene.images[2] = Image.createImage("/map/df.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[1] = new SpriteAnimator(scene.images[1], 18, 29);
			scene.sprites[0].setSequence(scene.rightFrames);
			scene.sprites[1].setSequence(scene.downFrames);
			scene.sprites[1].setPosition(122, 119);
			// All three ids share this avatar sequence and text box. Only 23 and 27 change
			// anything afterwards.
			scene.game.player.avatar.setSequence(scene.rightFrames);
			scene.game.showTextBox(sceneId, false, true);
			if (sceneId == 23) {
				scene.sprites[1].setSequence(scene.rightFrames);
			}
			else if(sceneId == 27) {
				// For scene 27 the shared layout is replaced: sprites[0] and the avatar move to
				// row 190, 21 units apart, and sprites[1] is repositioned and hidden.
				scene.sprites[0].setPosition(126, 190);
				scene.sprites[0].setFrame(6);
				scene.game.player.moveAvatar(105, 190, 6);
				scene.game.player.avatar.setVisible(true);
				scene.sprites[1].setPosition(43, 146);
				scene.sprites[1].setSequence(scene.rightFrames);
				scene.sprites[1].setFrame(16);
				scene.sprites[1].setVisible(false);
			}
			break;
		case 25:
			scene.allocate(5, 2);
			try 
			{
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/npc/sl.png");
				scene.images[2] = Image.createImage("/npc/sw1.png");
				scene.images[3] = Image.createImage("/npc/sw2.png");
				scene.images[4] = Image.createImage("/npc/txs.png");
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
			// The avatar's sequence is set before any scene sprite exists, since it does not
			// depend on them.
			scene.game.player.avatar.setSequence(scene.upFrames);
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setSequence(scene.leftFrames);
			scene.sprites[0].setPosition(120, 272);
			scene.sprites[0].setFrame(6);
			// The sl.png sheet uses the same 24 and 37 arguments and frame 2 as in scenes 15 and
			// 16, but it starts hidden and sits at x 55 instead of 87.
			scene.sprites[1] = new SpriteAnimator(scene.images[1], 24, 37);
			scene.sprites[1].setVisible(false);
			scene.sprites[1].setPosition(55, 153 + scene.game.level.offsetY);
			scene.sprites[1].setFrame(2);
			scene.game.showTextBox(25, false, true);
			break;
		case 28:
			// No sprite slots are requested here. This case uses masterSprite and foeSprite, each
			// built from a .sprite and .png resource pair, while images holds the two fight
			// images.
			scene.allocate(2, 0);
			try {
				scene.images[0] = Image.createImage("/fight/dg.png");
				scene.images[1] = Image.createImage("/fight/num.png");
			}
			catch(IOException ex) {
				ex.printStackTrace();
			}
			scene.masterSprite = new Sprite2("/action/tx.sprite", "/action/tx.png");
			scene.masterSprite.setPosition(180, 183);
			scene.foeSprite = new Sprite2("/action/zyl.sprite", "/action/zyl.png");
			scene.foeSprite.setPosition(31, 121);
			break;
		// Listed after case 28; switch order does not affect which case matches. Five images are
		// loaded, but only sprites[0] is built.
		case 26:
			scene.allocate(5, 1);
			try {
				scene.images[0] = Image.createImage("/npc/yq.png");
				scene.images[1] = Image.createImage("/npc/sls.png");
				scene.images[2] = Image.createImage("/npc/txs.png");
				scene.images[3] = Image.createImage("/npc/sw1.png");
				scene.images[4] = Image.createImage("/npc/sw2.png");
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
			scene.sprites[0] = new SpriteAnimator(scene.images[0], 20, 34);
			scene.sprites[0].setPosition(120, 192);
			scene.sprites[0].setFrame(6);
			scene.sprites[0].setSequence(scene.rightFrames);
			scene.game.player.avatar.setSequence(scene.rightFrames);
			scene.game.showTextBox(26, false, true);
			break;
		}
	}
}
