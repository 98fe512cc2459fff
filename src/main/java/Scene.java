/*
 * Plays the game's scripted cutscenes as a per-frame state machine: render is called once per
 * frame, picks a scene block by sceneId and a beat inside it by step, draws that beat, and moves
 * step on when the beat's condition is met. Beats wait on the typewriter narration of showText, on
 * the black-band wipes, on sprite walks measured against target coordinates, on frame counts kept
 * in timer, or on game.textBox.pos reaching one exact value after the dialogue box is unhidden. A
 * scene that chains into the next calls release(false), has the StageLoader load the next stage,
 * opens that stage's text box and resets sceneId, timer and step. The typing, wipe and number-pop
 * helpers keep their progress in fields, so only one of each can be running at a time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * One Scene object carries a chain of cutscenes: the loader it owns loads the stage for the
 * current scene, and the GameScreen it was given supplies the player avatar, level map and
 * offsets, text box, stage counter and music that the beats drive.
 */
public final class Scene
{
    /**
     * timer counts frames inside a beat and, in some beats, serves as a 0/1/2 flag for one-time
     * walk-cycle switches; it is not always cleared between beats, so some waits start from a
     * carried-over value. charIndex and pauseCount belong to showText; flashCount and offsetX
     * drive the blinking and shaking background of scene 17.
     */
    private int timer = 0, charIndex = 0, pauseCount = 0, flashCount = 0, offsetX;
    
    /**
     * Sized by allocate; every scene reads fixed indices, so a stage must supply at least as many
     * sprites as its scene touches, for example index 3 in scene 15 and index 5 in scene 16.
     */
    SpriteAnimator[] sprites;
    /**
     * Sized by allocate on every stage load; drawNumber reads its digit strip from images[1], so
     * the stage used by scene 28 needs the strip in that slot.
     */
    Image[] images;
    
    
    /**
     * Only scene 28 uses these two; they are package-visible and Scene never assigns them, yet
     * render dereferences both on every frame of that scene until its last beat drops them.
     */
    Sprite2 masterSprite, foeSprite;
    /**
     * Short-lived effect sprites of scene 28, built from resource paths at the beats that need
     * them and dropped, with owner cleared first, once their animation has run.
     */
    private Sprite2 actorA, actorB;
    /**
     * bgY is the background's y in scene 28, 0 or 2 while it shakes; animStep and bobOffset drive
     * the number pop that drawNumber draws in steps 5, 8 and 12 of that scene.
     */
    private int bgY, animStep, bobOffset;
    /**
     * Progress of drawWipeIn: 0 between wipes and 1 to 25 during one, going back to 0 on the call
     * that finishes.
     */
    private int fadeCounter;
    /**
     * Put back to 25 when a wipe finishes, so every drawWipeOut takes exactly 25 calls.
     */
    private int fadeLeft = 25; // countdown for drawWipeOut
    
    /**
     * Walk cycles for setSequence; each pose appears twice, so a pose stays for two nextFrame
     * calls and the four-pose loop takes eight ticks. The same arrays are handed to several
     * sprites.
     */
    int[] upFrames = {
            7, 7, 8, 8, 9, 9, 10, 10
    };

    /**
     * Given to sprites just before they move with a positive y step.
     */
    int[] downFrames = {
                    2, 2, 3, 3, 4, 4, 5, 5
    };

    /**
     * Given to sprites just before they move with a negative x step.
     */
    int[] leftFrames = {
            12, 12, 13, 13, 14, 14, 15, 15
    };

    /**
     * Given to sprites just before they move with a positive x step.
     */
    int[] rightFrames = {
            17, 17, 18, 18, 19, 19, 20, 20
    };
    
    /**
     * Kept across stage changes so a running scene can load the next stage into this same object;
     * release(true) drops it.
     */
    private StageLoader loader;
    /**
     * Holds the shared state the beats read and change: game.player.avatar, game.level and its
     * offsets, game.textBox, game.stage, game.midlet for music and the overlayClosed flag.
     */
    GameScreen game;
    /**
     * sceneId picks the block in render and step the beat within it. Steps are not always
     * consecutive: values such as -1, -2, -6, -9, 15, 70 and 99 mark beats inserted between
     * others, and each block's own assignments set the real order.
     */
    private int sceneId, step = 0;
    
    
    public Scene(int sceneId, GameScreen game)
    {
        // game and sceneId are assigned before the loader is built with this object and run, so
        // anything the loader reads back from this Scene already has them.
        this.game = game;
        this.sceneId = sceneId;
        loader = new StageLoader(this);
        loader.loadStage(sceneId);
    }
    
    public final void release(boolean closing)
    {
        // Passing true also drops the loader, after which no stage can be loaded into this object;
        // every chained transition in render passes false because it calls loader.loadStage
        // straight afterwards.
        if (closing) loader = null;
        // The arrays themselves are kept and only their slots nulled; release dereferences both
        // arrays, so it needs images and sprites to have been created by an earlier allocate.
        for (int i = 0; i < images.length; i++)
        {
            images[i] = null;
        }
        for (int i = 0; i < sprites.length; i++)
        {
            sprites[i] = null;
        }
    }
    
    final void allocate(int imageCount, int spriteCount)
    {
        // images is replaced by a fresh array on every call, but sprites only when spriteCount is
        // non-zero; with zero it keeps pointing at the previous array.
        images = new Image[imageCount];
        if (spriteCount != 0) sprites = new SpriteAnimator[spriteCount];
    }
    
    // Types the text out one character per call; true once it has been fully shown for a while
    private boolean showText(Graphics g, String txt)
    {
        // Progress lives in charIndex and pauseCount rather than in the arguments, so one text
        // types at a time; a beat that switched strings mid-way would carry on from the current
        // index.
        boolean ended = false;
        StringBuffer buffer = new StringBuffer(txt);
        // The post-increment compares the old index: for a 3-character text, calls one to three
        // raise charIndex to 1, 2 and 3, and the fourth call finds 3 == 3, pins charIndex at 3 and
        // starts the pause.
        if (charIndex++ == buffer.length())
        {
            charIndex = buffer.length();
            // pauseCount has to pass 30, so for a 3-character text the whole text is drawn on
            // calls 3 to 33; on call 34 charIndex is zeroed before drawing, so that frame shows
            // the empty box, true is returned, and the next showText starts from the first
            // character.
            if (++pauseCount > 30)
            {
                pauseCount = 0;
                charIndex = 0;
                ended = true;
            }
        }
        // Set before the box image so the characters drawn below use this colour; drawing the
        // image does not change it.
        g.setColor(0xD2E8F8);
        // Text starts at (5,4); only the first line wraps, moving to (5,25) as soon as the next
        // character would start at x 220 or more.
        int x = 5, y = 4;
        g.drawImage(game.talkImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < charIndex; i++)
        {
            if (x >= 220 && y == 4)
            {
                x = 5;
                y = 25;
            }
            g.drawChar(buffer.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            // Advances by the width GameMidlet.font gives that character, so glyphs of different
            // widths pack without gaps.
            x += GameMidlet.font.charWidth(buffer.charAt(i));
        }
        return ended;
    }
    
    // Draws num with digit glyphs cut from the strip in images[1]; x is the left edge
    private void drawNumber(Graphics g, int num, int x, int y)
    {
        // Zero is a single digit: a 7x10 window at x with the strip's left edge also at x shows
        // glyph 0, which sits at the start of the strip.
        if (num == 0)
        {
            g.setClip(x, y, 7, 10);
            g.drawImage(images[1], x, y, Graphics.TOP | Graphics.LEFT);
            // Every clip is put back to the full 240x320 screen so later drawing in render is not
            // cut.
            g.setClip(0, 0, 240, 320);
        }
        else
        {
            // numLen is the decimal digit count; the callers pass 1500, 3000 and 8000, so it is 4
            // for each of them.
            int tmpNum = num, numLen = String.valueOf(num).length();
            // Digits are drawn from the least significant one leftward, so x first moves to the
            // slot of the rightmost digit, (numLen - 1) * 6 px to the right.
            x = x + (numLen - 1) * 6;
            for (int i = 0; i < numLen; i++)
            {
                // x - i*7 + i equals x - 6i: slots step 6 px left while each window is 7 px wide,
                // so neighbouring windows overlap by one pixel.
                int digitX = x - i * (6 + 1) + i;
                g.setClip(digitX, y, 6 + 1, 10);
                // Shifting the strip left by digit*7 puts glyph d under the window. For 1500 at x
                // 179 the rightmost slot is 197: 0 is drawn at 197 and 191, 5 at 185 with the
                // strip at 150, and 1 at 179 with the strip at 172.
                g.drawImage(images[1], digitX - (tmpNum % 10) * (6 + 1), y, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                // Integer division drops the digit just drawn so the next pass sees the next one.
                tmpNum /= 10;
            }
        }
    }
    
    // Black bands grow until the screen is covered; true when done
    private boolean drawWipeIn(Graphics g)
    {
        // Each call grows every band by one pixel: band i sits at y 15i with height fadeCounter -
        // i, so it first appears on the call where the counter passes i, and fillRect draws
        // nothing for zero or negative heights.
        g.setColor(0);
        boolean done = false;

        fadeCounter++;

        for (int i = 0; i < 30; i++)
        {
            g.fillRect(0, i * 15, 240, fadeCounter - i);
        }

        // After 25 calls bands 0 to 24 have heights 25 down to 1; band i ends at y 14i + 25, which
        // reaches the next band's top only for i up to 10, and many beats after a wipe-in fill the
        // whole screen black themselves.
        if (fadeCounter >= 25)
        {
            // Zeroing here lets the next wipe-in start from nothing without any caller clearing
            // the field.
            fadeCounter = 0;
            done = true;
        }

        return done;
    }

    // Black bands shrink to reveal the scene; true when done
    private boolean drawWipeOut(Graphics g)
    {
        g.setColor(0);
        boolean done = false;

        // Decrementing before drawing means the first call already draws with 24, shrinking every
        // band one pixel per call from the heights a finished wipe-in leaves.
        fadeLeft--;

        for (int i = 0; i < 30; i++)
        {
            g.fillRect(0, i * 15, 240, fadeLeft - i);
        }

        // On the 25th call fadeLeft reaches 0, so that frame draws no band, the field is restored
        // and done is reported.
        if (fadeLeft == 0)
        {
            fadeLeft = 25;
            done = true;
        }

        return done;
    }
    
    // Cutscene state machine: sceneId selects the scene, step the current beat
    public final void render(Graphics g)
    {
        // Runs once per frame: each block first paints its fixed layers, then runs the switch for
        // the current step. A beat that is still waiting only draws and leaves step alone, so the
        // same case runs again on the next call.
        switch (sceneId)
        {
            case 0:
            {
                g.drawImage(images[1], 0, 0, Graphics.TOP | Graphics.LEFT);
                // The avatar from game.player is painted here in scene 0, except during steps 1
                // and 4 while sprites[1] plays its animation.
                if (step != 1 && step != 4) game.player.avatar.paint(g);  
                sprites[0].paint(g);
                // Beat order in this scene is 0, 1, 15, 2, 3 and so on to 12, then 21; step 15 is
                // an 11-frame pause slipped in after the first animation.
                switch (step)
                {
                    case 0:
                    {
                        // The first narration ends the opening beat; the animation of step 1
                        // starts on the next frame.
                        if (showText(g, "昊阳山顶，剑风阵阵…")) step = 1;
                        break;
                    }
                    case 1:
                    {
                        // sprites[1] is painted and advanced only in steps 1 and 4, and its
                        // sequence reaching index 16 marks the end of its animation.
                        sprites[1].paint(g);
                        sprites[1].nextFrame();
                        // Goes to the pause of step 15 rather than straight to the dialogue.
                        if (sprites[1].getSequenceIndex() == 16) step = 15;
                        break;
                    }
                    case 2:
                    {
                        // The dialogue was unhidden by step 15; this beat waits until
                        // game.textBox.pos equals 76 exactly, hides the box, and puts sprites[1]
                        // back on frame 1 before step 4 plays it again.
                        if (game.textBox.pos == 76)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                            sprites[1].setFrame(1);
                        }
                        break;
                    }
                    case 3:
                    {
                        if (showText(g, "旻天不顾师妹的心情，又开始修炼。")) step = 4;
                        break;
                    }
                    case 4:
                    {
                        sprites[1].paint(g);
                        sprites[1].nextFrame();
                        // The second playing of the same animation leads straight to narration,
                        // with no pause.
                        if (sprites[1].getSequenceIndex() == 16) step = 5;
                        break;
                    }
                    case 5:
                    {
                        // Unhiding the box in the same call that completes the narration hands the
                        // next frame straight to the dialogue that step 6 watches.
                        if (showText(g, "看着空空的效果，旻天开始头上冒汗。")) 
                        {
                            step = 6;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 6:
                    {
                        // Every dialogue wait in this scene matches one exact pos value: 76
                        // earlier, 185 here, then 363 and 394.
                        if (game.textBox.pos == 185)
                        {
                            game.textBox.hidden = true;
                            step = 7;
                        }
                        break;
                    }
                    case 7:
                    {
                        // The box opens in the same call the narration finishes, so step 8 starts
                        // watching pos on the next frame.
                        if (showText(g, "旻天苦炼无果之下心情变得焦躁起来。"))
                        {
                            game.textBox.hidden = false;
                            step = 8;
                        }
                        break;
                    }
                    case 8:
                    {
                        if (game.textBox.pos == 363)
                        {
                            game.textBox.hidden = true;
                            step = 9;
                        }
                        break;
                    }
                    case 9:
                    {
                        // Two narrations run back to back; because showText zeroes charIndex when
                        // it completes, the second starts typing from its first character.
                        if (showText(g, "救……救命……")) step = 10;
                        break;
                    }
                    case 10:
                    {
                        if (showText(g, "山下传来微弱的呼救声…")) 
                        {
                            step = 11;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 11:
                    {
                        // 394 closes the last dialogue of the opening, after which the walk-off
                        // begins.
                        if (game.textBox.pos == 394) 
                        {
                            game.textBox.hidden = true;
                            step = 12;
                        }
                        break;
                    }
                    case 12:
                    {
                        // The avatar and sprites[0] walk left together 3 px a frame; the wipe
                        // starts only once sprites[0] is at x -30 or less, and they keep walking
                        // during its 25 frames.
                        game.player.avatar.move(-3, 0);
                        game.player.avatar.nextFrame();
                        sprites[0].move(-3, 0);
                        sprites[0].nextFrame();
                        if (sprites[0].getPosX() <= -30) if (drawWipeIn(g)) step = 21;
                        break;
                    }
                    case 15:
                    {
                        // timer counts up from 0 here, so the pause lasts 11 frames (timer 1 to
                        // 11) before it is cleared and the dialogue for step 2 opens.
                        timer++;
                        if (timer > 10)
                        {
                            timer = 0;
                            step = 2;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 21:
                    {
                        // Paints the whole screen black under the narration, covering whatever the
                        // wipe left uncovered.
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "两人急忙奔下山。"))
                        {
                            // Chains into scene 1: a new MapView for map (3,1) replaces game.level
                            // and enters that map, the current stage is released and stage 1
                            // loaded, and its text box opened. sceneId, timer and step are reset
                            // last so the next frame starts scene 1 at step 0.
                            game.level = new MapView(3, 1, game);
                            game.level.enterMap(3, 1);
                            release(false);
                            loader.loadStage(1);
                            game.showTextBox(1, true, true);
                            sceneId = 1;
                            timer = 0;
                            step = 0;
                        }
                        break;
                    }
                }
                break;
            }

            case 1:
            {
                // Only sprites[0] is painted by this block; the beats walk it beside the avatar.
                sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {
                        // Scene 1 opens with the 25-frame reveal; step -1 then runs the walk down.
                        if (drawWipeOut(g)) step = -1;
                        break;
                    }
                    case -1:
                    {
                        // Both walk down 3 px a frame while the avatar's y is below 112, then stop
                        // together on frame 1.
                        if (game.player.avatar.getPosY() < 112)
                        {
                            game.player.avatar.move(0, 3);
                            sprites[0].move(0, 3);
                            sprites[0].nextFrame();
                            game.player.avatar.nextFrame();
                        }
                        else
                        {
                            step = 1;
                            sprites[0].setFrame(1);
                            game.player.avatar.setFrame(1);
                        }
                        break;
                    }
                    case 1:
                    {
                        timer++;
                        // An 11-frame pause (timer 1 to 11), cleared before the narration.
                        if (timer > 10) { timer = 0; step = 2; }
                        break;
                    }                    
                    case 2:
                    {
                        // Two narrations in a row, then a pause before the dialogue.
                        if (showText(g, "不远处，一个樵夫貌似在逃避什么。"))
                        {
                            step = 3;
                        }
                        break;
                    }
                    case 3:
                    {
                        if (showText(g, "有怪物在追我，救命！"))
                        {
                            step = 4;
                        }
                        break;
                    }
                    case 4:
                    {
                        // step 1 left timer at 0, so this is another 11-frame pause; it is not
                        // cleared here.
                        timer++;
                        if (timer > 10)
                        {
                            step = 5;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 5:
                    {
                        // The last beat raises game.overlayClosed but leaves step at 5, so if
                        // render is still called afterwards this check simply repeats.
                        if (game.textBox.pos == 12)
                        {
                            game.textBox.hidden = true;
                            game.overlayClosed = true;
                        }
                        break;
                    }
                }
                break;
            }

            case 2:
            {
                // A 27x37 piece of images[1] is drawn at (69,61) through a clip of the same size,
                // and the full-screen clip is restored before the sprite.
                g.setClip(69, 61, 27, 37);
                g.drawImage(images[1], 69, 61, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, 240, 320);
                sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {
                        if (drawWipeOut(g))
                        {
                            // The dialogue opens on the same frame the reveal ends.
                            game.textBox.hidden = false;
                            step = 1;
                        }
                        break;
                    }
                    case 1:
                    {
                        // Once pos is 125 the box is hidden and the wipe-in of step 2 starts.
                        if (game.textBox.pos == 125)
                        {
                            game.textBox.hidden = true;
                            step = 2;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        if (drawWipeIn(g)) step = 3;
                        break;
                    }
                    case 3:
                    {
                        // The black fill covers the screen under the closing narration.
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "两人回到道观。"))
                        {
                            // Music "dg1" starts and GameMidlet.applyVolume follows it; unlike
                            // scene 0, the existing game.level is reused and enterMap(1,6)
                            // switches its map, then the usual release, loadStage, showTextBox and
                            // reset chain into scene 3.
                            game.midlet.playMusic("dg1", true);
                            GameMidlet.applyVolume();
                            game.level.enterMap(1, 6);
                            release(false);
                            loader.loadStage(3);
                            game.showTextBox(3, true, true);
                            sceneId = 3;
                            timer = 0;
                            step = 0;
                        }
                        break;
                    }
                }
                break;
            }

            case 3:
            {
                sprites[0].paint(g);
                // sprites[1] is painted only until step 10, by which time it has walked off to x
                // 157.
                if (step < 10) sprites[1].paint(g);
                switch (step)
                {
                    case 0:
                    {                        
                        // Order runs from 0 to 21 one step at a time; steps 8 to 10 scroll the map
                        // up by 106 px and back while sprites[1] leaves.
                        if (drawWipeOut(g)) step = 1;
                        break;
                    }
                    case 1:
                    {
                        // The dialogue waits that follow match pos 260, 343, 461, 504 and 530 in
                        // turn.
                        if (showText(g, "两位师长站在殿前，面带愠怒。"))
                        {
                            game.textBox.hidden = false;
                            step = 2;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (game.textBox.pos == 260) 
                        {
                            game.textBox.hidden = true;
                            step = 3;
                        }
                        break;
                    }
                    case 3:
                    {
                        if (showText(g, "听到此言，月琴十分高兴。"))
                        {
                            game.textBox.hidden = false;
                            step = 4;
                        }
                        break;
                    }
                    case 4:
                    {
                        if (game.textBox.pos == 343) 
                        {
                            game.textBox.hidden = true;
                            step = 5;
                        }
                        break;
                    }
                    case 5:
                    {
                        // Two narrations in a row; the second opens the dialogue.
                        if (showText(g, "旻天把信交给师父。")) step = 6;
                        break;
                    }
                    case 6:
                    {
                        if (showText(g, "看完信，师父的表情十分惊讶。"))
                        {
                            game.textBox.hidden = false;
                            step = 7;
                        }
                        break;
                    }
                    case 7:
                    {
                        if (game.textBox.pos == 461) 
                        {
                            game.textBox.hidden = true;
                            step = 8;
                        }
                        break;
                    }
                    case 8:
                    {
                        // offsetY drops by 2 a frame and sprites[0] and the avatar move up the
                        // same amount, so they stay put on the map; sprites[1] only animates and
                        // stays put on screen. The stop is an exact match on -106, so offsetY must
                        // start at an even value above it.
                        game.level.offsetY -= 2;
                        sprites[0].move(0, -2);
                        game.player.avatar.move(0, -2);
                        sprites[1].nextFrame();
                        if (game.level.offsetY == -106)
                        {
                            // A local walk cycle handed to sprites[1] before it walks off in step
                            // 9.
                            int[] sequence =
                            {
                                    12, 12, 13, 13, 14, 14, 15, 15
                            };
                            sprites[1].setSequence(sequence);
                            step = 9;
                        }
                        break;
                    }
                    case 9:
                    {
                        sprites[1].move(2, 0);
                        sprites[1].nextFrame();
                        // sprites[1] leaves at 2 px a frame until its x reaches 157; from step 10
                        // it is no longer painted.
                        if (sprites[1].getPosX() >= 157) step = 10;
                        break;
                    }
                    case 10:
                    {
                        // Scrolls the map back down 2 a frame, moving sprites[0] and the avatar
                        // with it, until offsetY is exactly 0.
                        if (game.level.offsetY != 0)
                        {
                            game.level.offsetY += 2;
                            sprites[0].move(0, 2);
                            game.player.avatar.move(0, 2);
                        }
                        else step = 11;
                        break;
                    }
                    case 11:
                    {
                        // Two 11-frame pauses, each clearing timer; the avatar turns to frame 1
                        // between them.
                        timer++;
                        if (timer > 10)
                        {
                            step = 12;
                            timer = 0;
                            game.player.avatar.setFrame(1);
                        }
                        break;
                    }
                    case 12:
                    {
                        timer++;
                        if (timer > 10)
                        {
                            step = 13;
                            timer = 0;
                        }
                        break;
                    }
                    case 13:
                    {
                        // After this narration the dialogue resumes and runs to pos 504.
                        if (showText(g, "旻天忐忑不安的犹豫着…"))
                        {
                            game.textBox.hidden = false;
                            step = 14;
                        }
                        break;
                    }
                    case 14:
                    {
                        if (game.textBox.pos == 504)
                        {
                            game.textBox.hidden = true;
                            step = 15;
                            // sprites[0] turns to frame 16 as the dialogue closes; step 15 then
                            // waits 11 frames before reopening the box.
                            sprites[0].setFrame(16);
                        }
                        break;
                    }
                    case 15:
                    {
                        timer++;
                        if (timer > 10)
                        {
                            game.textBox.hidden = false;
                            timer = 0;
                            step = 16;
                        }
                        break;
                    }
                    case 16:
                    {
                        // Both characters get rightFrames as this dialogue ends, ready for the
                        // walk of step 17.
                        if (game.textBox.pos == 530)
                        {
                            game.textBox.hidden = true;
                            step = 17;
                            sprites[0].setSequence(rightFrames);
                            game.player.avatar.setSequence(rightFrames);
                        }
                        break;
                    }
                    case 17:
                    {
                        // They walk right 2 px a frame while the avatar's x is at most 125, then
                        // switch to downFrames; each branch ends in break, so step 18 never runs
                        // in the same frame.
                        if (game.player.avatar.getPosX() <= 125)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(2, 0);
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                            break;
                        }
                        else
                        {
                            step = 18;
                            sprites[0].setSequence(downFrames);
                            game.player.avatar.setSequence(downFrames);
                            break;
                        }
                    }
                    case 18:
                    {
                        // Only the map scrolls here, up by 2 a frame; the characters animate
                        // without moving, so they walk down the map while staying fixed on screen.
                        // The stop needs offsetY to hit -70 exactly.
                        game.level.offsetY -= 2;
                        game.player.avatar.nextFrame();
                        sprites[0].nextFrame();
                        if (game.level.offsetY == -70)
                        {
                            sprites[0].setSequence(rightFrames);
                            game.player.avatar.setSequence(rightFrames);
                            step = 19;
                        }
                        break;
                    }
                    case 19:
                    {
                        sprites[0].move(2, 0);
                        game.player.avatar.move(2, 0);
                        game.player.avatar.nextFrame();
                        sprites[0].nextFrame();
                        // Each character is hidden on its own once past x 157; the beat ends when
                        // sprites[0] gets there.
                        if (game.player.avatar.getPosX() >= 157) game.player.avatar.setVisible(false);
                        if (sprites[0].getPosX() >= 157)
                        {
                            sprites[0].setVisible(false);
                            step = 20;
                        }
                        break;
                    }
                    case 20:
                    {
                        // A 25-frame wipe to black, then the closing narration on a black screen.
                        if (drawWipeIn(g)) step = 21;
                        break;
                    }
                    case 21:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "两人进入炼丹房。"))
                        {
                            // Switches the reused game.level to map (26,1) and chains into scene
                            // 4.
                            game.level.enterMap(26, 1);
                            release(false);
                            loader.loadStage(4);
                            game.showTextBox(4, true, true);
                            sceneId = 4;
                            timer = 0;
                            step = 0;
                        }
                        break;
                    }
                }
                break;
            }

            case 4:
            {
                // Order: 0 to 6, then 70, then 7 to 10; step 70 reveals the scene again after the
                // text sheet of step 6.
                sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {
                        // The scene opens with the 25-frame reveal.
                        if (drawWipeOut(g)) step = 1;
                        break;
                    }
                    case 1:
                    {
                        // The narration opens the dialogue that runs to pos 350.
                        if (showText(g, "天台的面色有些苦恼。"))
                        {
                            step = 2;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (game.textBox.pos == 350)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                        }
                        break;
                    }
                    case 3:
                    {
                        // Two item narrations follow one dialogue; the second leads into the text
                        // sheet.
                        if (showText(g, "得到金丹决。"))
                        {
                            step = 4;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 4:
                    {
                        if (game.textBox.pos == 377)
                        {
                            game.textBox.hidden = true;
                            step = 5;
                        }
                        break;
                    }
                    case 5:
                    {
                        if (showText(g, "得到炼丹炉。")) step = 6;
                        break;
                    }
                    case 6:
                    {                        
                        // A text sheet unrolls: images[1] is drawn at (32,77) clipped to y 50 and
                        // below, then the clip height is set to timer, so the white lines show
                        // from the top down one pixel row per frame. timer starts from 0 here,
                        // since this scene has not used it yet.
                        g.setClip(0, 50, 240, 320);
                        g.drawImage(images[1], 32, 77, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 50, 240, timer);
                        g.setColor(0xFFFFFF);
                        g.drawString("《金丹决》", 120, 53, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("真意发真知 灵知也自应", 120, 77, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("三家合一家 倏尔身心定", 120, 97, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("虚室却生光 静中又复阳", 120, 117, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("采来勤锻炼 化就紫金霜", 120, 137, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("灵窍慧光生 性现尘情灭", 120, 157, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("朗朗夜明珠 无处不皎洁", 120, 177, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("噪性化真性 人心变道心", 120, 197, Graphics.TOP | Graphics.HCENTER);
                        g.drawString("若非神火锻 矿里怎分金", 120, 217, Graphics.TOP | Graphics.HCENTER);
                        timer++;
                        // timer is held at 260; from then on the wipe-in runs every frame on top
                        // of the finished sheet and reports done on its 25th call.
                        if (timer > 260) timer = 260;
                        if (timer == 260 && drawWipeIn(g)) step = 70;
                        break;
                    }
                    case 7:
                    {                        
                        // After the reveal of step 70 this narration opens the dialogue that runs
                        // to pos 500.
                        if (showText(g, "突然得到这些宝贝，旻天十分欣喜。"))
                        {
                            step = 8;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        if (game.textBox.pos == 500)
                        {
                            game.textBox.hidden = true;
                            step = 9;
                            // sprites[0] faces right for the walk of step 9.
                            sprites[0].setSequence(rightFrames);
                        }
                        break;
                    }
                    case 9:
                    {                        
                        // sprites[0] walks right 2 px a frame until its x is no longer below the
                        // avatar's, then it is hidden.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                            step = 10;
                        }
                        break;
                    }
                    case 10:
                    {                        
                        // overlayClosed is raised each time the hint finishes typing, and step
                        // stays 10.
                        if (showText(g, "提示：沿着山路一路向下就到桑野村了。")) game.overlayClosed = true;
                        break;
                    }
                    // Entered from step 6 once its wipe-in has covered the sheet.
                    case 70:
                    {
                        if (drawWipeOut(g)) step = 7;
                        break;
                    }
                }
                break;
            }
            
            case 5:
            {
                // This scene and scenes 9, 10 and 11 follow one pattern: the avatar walks up to y
                // 163, sprites[0] appears on it and walks left to x 84, a dialogue plays,
                // sprites[0] walks back right and vanishes, and a hint closes the scene with
                // game.stage incremented. Only the pos value and the hint differ.
                switch (step)
                {
                    case 0:
                    {                        
                        // The avatar moves up 2 a frame while its y is above 163, so it ends at
                        // 163 or just below; sprites[0] then starts on top of it.
                        if (game.player.avatar.getPosY() > 163)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {       
                            game.player.avatar.setFrame(6);
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            step = 1;
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        // sprites[0] is painted inside each case rather than before the switch, so
                        // it does not show in step 0 and is no longer drawn once step 3 ends,
                        // without setVisible.
                        sprites[0].paint(g);
                        if (sprites[0].getPosX() > 84)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            // Stopping on frame 6 at x 84 or below opens the dialogue, which ends
                            // at pos 245.
                            sprites[0].setFrame(6);
                            step = 2;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        sprites[0].paint(g);
                        if (game.textBox.pos == 245)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                            sprites[0].setSequence(rightFrames);
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // Painting only while it still moves means that once it reaches the
                        // avatar's x it is no longer drawn.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {
                            sprites[0].paint(g);
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // game.stage++ runs when the hint completes; step stays 4.
                        if (showText(g, "提示：去找铁匠领取武器。"))
                        {
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 6:
            {
                // Order: 0 to 5, then 8 and 9, then 6 and 7, placing the item narration between
                // the dialogue and sprites[0]'s walk back; sprites[0] is painted from step 3 on.
                if (step > 2) sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {
                        // The avatar walks up while its y is 200 or more, right until x 97, then
                        // up again until y 144, switching walk cycle at each turn.
                        if (game.player.avatar.getPosY() >= 200) 
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {
                            game.player.avatar.setSequence(rightFrames);
                            step = 1;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        if (game.player.avatar.getPosX() < 97)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(2, 0);
                        }
                        else 
                        {
                            game.player.avatar.setSequence(upFrames);
                            step = 2;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        if (game.player.avatar.getPosY() > 144) 
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        { 
                            // sprites[0] starts at the avatar's position, which then faces frame
                            // 6.
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            game.player.avatar.setFrame(6);
                            step = 3;
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // sprites[0] walks right 2 px a frame to x 124, then faces frame 6.
                        if (sprites[0].getPosX() < 124)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else 
                        {
                            sprites[0].setFrame(6);
                            step = 4;
                            break;
                        }
                        break;
                    }  
                    case 4:
                    {                        
                        // This pause counts from timer's current value and does not clear it.
                        timer++;
                        if (timer > 10)
                        {
                            game.textBox.hidden = false;
                            step = 5;
                        }
                        break;
                    } 
                    case 5:
                    {                        
                        // Goes to 8, not 6, so the item narration plays next.
                        if (game.textBox.pos == 28) 
                        {
                            game.textBox.hidden = true;
                            step = 8;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        if (sprites[0].getPosX() > game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else 
                        {
                            // sprites[0] hides once back at the avatar's x, and step 7 finishes
                            // with the hint.
                            sprites[0].setVisible(false);
                            step = 7;
                        }
                        break;
                    }   
                    
                    case 7:
                    {                        
                        if (showText(g, "提示：按左软键在道具栏中装备上武器。"))
                        {
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // After the item narration the dialogue runs on to pos 99.
                        if (showText(g, "得到：精钢剑、青竹弓。"))
                        {
                            step = 9;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 9:
                    {                        
                        // sprites[0] gets leftFrames here, and step 6 walks it back to the avatar.
                        if (game.textBox.pos == 99)
                        {
                            game.textBox.hidden = true;
                            step = 6;
                            sprites[0].setSequence(leftFrames);
                        }
                        break;
                    }                    
                }
                break;
            }
            case 7:
            {
                // sprites[0] is placed on the avatar in step 0 and painted only from step 1, so it
                // never shows at an old position.
                if (step > 0) sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {                        
                        sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                        step = 1;
                        break;
                    }
                    case 1:
                    {                        
                        // Walks right 2 px a frame until 25 px right of the avatar: from the same
                        // x that is 13 moves (26 px), then it faces frame 16.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX() + 25)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            step = 2;
                            sprites[0].setFrame(16);
                            break;
                        }
                        break;
                    }
                    case 2:
                    {
                        // Two narrations before the map scroll.
                        if (showText(g, "轰隆！！！")) step = 3;
                        break;
                    }
                    case 3:
                    {
                        if (showText(g, "巨声传来，二人随声看去…")) step = 4;
                        break;
                    }
                    case 4:
                    {
                        // The map scrolls left 2 px a frame and both characters move with it to
                        // stay on the map; the stop is an exact match on -113, so the starting
                        // offsetX must differ from it by a multiple of 2.
                        if (game.level.offsetX != -113)
                        {
                            game.level.offsetX -= 2;
                            sprites[0].move(-2, 0);
                            game.player.avatar.move(-2, 0);
                        }
                        else
                        {
                            step = 5;
                            break;
                        }
                        break;
                    }
                    case 5:
                    {
                        // Four narrations in a row; the last opens the dialogue ending at pos 26.
                        if (showText(g, "一头巨野猪傲然而立…")) step = 6;
                        break;
                    }
                    case 6:
                    {
                        if (showText(g, "但呼哧的喘息暴露出它的疲态…")) step = 7;
                        break;
                    }
                    case 7:
                    {
                        if (showText(g, "野猪身上烧痕累累…")) step = 8;
                        break;
                    }
                    case 8:
                    {
                        if (showText(g, "细看它身边全是扑腾着火焰的怪蛾…"))
                        {
                            step = 9;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 9:
                    {
                        // The final beat raises overlayClosed without changing step.
                        if (game.textBox.pos == 26)
                        {
                            game.textBox.hidden = true;
                            game.overlayClosed = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 8:
            {
                // sprites[0] is painted throughout; after the dialogues it walks down to the
                // avatar's y, then right to its x, and hides.
                sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {                        
                        // Two narrations, then an 11-frame pause if timer starts at 0; timer is
                        // not cleared afterwards.
                        if (showText(g, "消灭那些火蛾后…")) step = 1;
                        break;
                    }
                    case 1:
                    {                        
                        if (showText(g, "狂暴的野猪似乎平静下来…")) step = 2;
                        break;
                    }
                    case 2:
                    {                        
                        timer++;
                        if (timer > 10)
                        {
                            game.textBox.hidden = false;
                            step = 3;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // The dialogue waits of this scene match pos 35, 263 and 493 in turn, with
                        // a narration between each.
                        if (game.textBox.pos == 35)
                        {
                            game.textBox.hidden = true;
                            step = 4;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        if (showText(g, "旻天大吃一惊！"))
                        {
                            step = 5;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        if (game.textBox.pos == 263)
                        {
                            game.textBox.hidden = true;
                            step = 6;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        if (showText(g, "封豨言罢，愤恨不已。"))
                        {
                            step = 7;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 7:
                    {                        
                        if (game.textBox.pos == 493)
                        {
                            game.textBox.hidden = true;
                            step = 8;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // sprites[0] walks down 2 a frame while its y is below the avatar's, then
                        // faces right.
                        if (sprites[0].getPosY() < game.player.avatar.getPosY())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(0, 2);
                        }
                        else
                        {
                            step = 9;
                            sprites[0].setSequence(rightFrames);
                            break;
                        }
                        break;
                    }
                    case 9:
                    {                        
                        // Then it walks right 2 a frame until its x reaches the avatar's and is
                        // hidden.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                            step = 10;
                            break;
                        }
                        break;
                    }
                    case 10:
                    {                        
                        // The hint completes the scene with overlayClosed and a stage increment.
                        if (showText(g, "提示：去村里询问克制修蛇的办法。"))
                        {
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 9:
            {                
                // Same walk-in, dialogue and walk-out as scene 5, with the dialogue ending at pos
                // 109.
                switch (step)
                {
                    case 0:
                    {                        
                        // The avatar walks up to y 163 before sprites[0] appears on it.
                        if (game.player.avatar.getPosY() > 163)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {                            
                            game.player.avatar.setFrame(6);
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            step = 1;
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        sprites[0].paint(g);
                        if (sprites[0].getPosX() > 84)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(6);
                            step = 2;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        sprites[0].paint(g);
                        // 109 ends this dialogue and turns sprites[0] right for its walk back.
                        if (game.textBox.pos == 109)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                            sprites[0].setSequence(rightFrames);
                        }
                        break;
                    }
                    case 3:
                    {                        
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {
                            sprites[0].paint(g);
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // The hint ends the scene with overlayClosed and game.stage incremented;
                        // step stays 4.
                        if (showText(g, "提示：郎中家在村子西北方。"))
                        {
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 10:
            {
                // Same pattern as scene 5, with the dialogue ending at pos 114.
                switch (step)
                {
                    case 0:
                    {                        
                        if (game.player.avatar.getPosY() > 163)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {                            
                            game.player.avatar.setFrame(6);
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            step = 1;
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        sprites[0].paint(g);
                        if (sprites[0].getPosX() > 84)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(6);
                            step = 2;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        sprites[0].paint(g);
                        // 114 ends this dialogue and turns sprites[0] right.
                        if (game.textBox.pos == 114)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                            sprites[0].setSequence(rightFrames);
                        }
                        break;
                    }
                    case 3:
                    {                        
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {
                            sprites[0].paint(g);
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // The hint ends the scene and advances game.stage.
                        if (showText(g, "提示：到杂货店买酒。"))
                        {
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 11:
            {
                // Same pattern as scene 5, with the dialogue ending at pos 131.
                switch (step)
                {
                    case 0:
                    {                        
                        if (game.player.avatar.getPosY() > 163)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {                            
                            game.player.avatar.setFrame(6);
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            step = 1;
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        sprites[0].paint(g);
                        if (sprites[0].getPosX() > 84)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(6);
                            step = 2;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        sprites[0].paint(g);
                        // 131 ends this dialogue and turns sprites[0] right.
                        if (game.textBox.pos == 131)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                            sprites[0].setSequence(rightFrames);
                        }
                        break;
                    }
                    case 3:
                    {                        
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {
                            sprites[0].paint(g);
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // The hint ends the scene and advances game.stage.
                        if (showText(g, "提示：将雄黄粉与酒兑制成了驱蛇酒。"))
                        {                            
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 12:
            {
                // Like scene 7's opening: sprites[0] steps out from the avatar to 18 px right of
                // it, then the map scrolls left, here by 3 a frame, to offsetX -113.
                if (step > 0) sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {
                        // Placing sprites[0] before it is first painted means it appears on the
                        // avatar.
                        sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                        step = 1;
                        break;
                    }
                    case 1:
                    {                        
                        // From the avatar's x, moving 2 a frame stops after 9 moves at exactly
                        // +18.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX() + 18)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            step = 2;
                            sprites[0].setFrame(16);
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        // The narration starts once sprites[0] faces frame 16.
                        if (showText(g, "两人刚入洞，便听见洞中嘶嘶之声。")) step = 3;
                        break;
                    }
                    case 3:
                    {                        
                        // Moving by 3 needs the starting offsetX to differ from -113 by a multiple
                        // of 3 for the exact stop to be reached.
                        if (game.level.offsetX != -113)
                        {
                            sprites[0].move(-3, 0);
                            game.player.avatar.move(-3, 0);
                            game.level.offsetX -= 3;
                        }
                        else
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // Four narrations in a row before the pause.
                        if (showText(g, "远远望去只见一条庞然大蛇盘踞洞中。")) step = 5;
                        break;
                    }
                    case 5:
                    {
                        if (showText(g, "在大蛇嘶鸣声中间隙这一两声野兽的惊咆。")) step = 6;
                        break;
                    }
                    case 6:
                    {                        
                        if (showText(g, "细看便发现大蛇正盯着一头小猪…")) step = 7;
                        break;
                    }
                    case 7:
                    {                        
                        if (showText(g, "大蛇露出贪婪的眼神…")) step = 8;
                        break;
                    }
                    case 8:
                    {                        
                        // Counts from timer's current value; from 0 that is 11 frames.
                        timer++;
                        if (timer > 10)
                        {
                            game.textBox.hidden = false;
                            step = 9;
                        }
                        break;
                    }
                    case 9:
                    {                        
                        // 19 closes the dialogue and raises overlayClosed; step stays 9.
                        if (game.textBox.pos == 19)
                        {
                            game.textBox.hidden = true;
                            game.overlayClosed = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 13:
            {
                // Both sprites are painted every frame; each is hidden with setVisible(false) once
                // it reaches the avatar.
                sprites[0].paint(g);
                sprites[1].paint(g);
                switch (step)
                {
                    case 0:
                    {     
                        // Counts from timer's current value before opening the dialogue that ends
                        // at pos 37.
                        timer++;
                        if (timer > 10)
                        {
                            step = 1;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        if (game.textBox.pos == 37)
                        {
                            game.textBox.hidden = true;
                            step = 2;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        // sprites[1] walks down 2 a frame while its y is below 131, then faces
                        // left.
                        if (sprites[1].getPosY() < 131)
                        {            
                            sprites[1].nextFrame();
                            sprites[1].move(0, 2);
                        }
                        else
                        {
                            sprites[1].setSequence(leftFrames);
                            step = 3;
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // It walks left while its x is greater than the avatar's, then hides and
                        // opens the dialogue ending at pos 49.
                        if (sprites[1].getPosX() > game.player.avatar.getPosX())
                        {                            
                            sprites[1].nextFrame();
                            sprites[1].move(-2, 0);
                        }
                        else
                        {
                            step = 4;
                            sprites[1].setVisible(false);
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {
                        if (game.textBox.pos == 49)
                        {
                            game.textBox.hidden = true;
                            step = 5;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        // sprites[0] walks right 2 a frame to the avatar's x and hides.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {                            
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                            step = 6;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        // The hint ends the scene with a stage increment.
                        if (showText(g, "提示：将小野猪带给封豨。"))
                        {
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 14:
            {
                // Order runs 0 to 10 in sequence; sprites[0] is painted from step 3.
                if (step > 2) sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {
                        // The avatar walks right 2 a frame until x 55, then up until its y is
                        // below 132.
                        game.player.avatar.nextFrame();
                        game.player.avatar.move(2, 0);
                        if (game.player.avatar.getPosX() >= 55)
                        {
                            step = 1;
                            game.player.avatar.setSequence(upFrames);
                        }
                        break;
                    }
                    case 1:
                    {
                        game.player.avatar.nextFrame();
                        game.player.avatar.move(0, -2);
                        if (game.player.avatar.getPosY() < 132)
                        {
                            step = 2;
                            game.player.avatar.setSequence(rightFrames);
                        }
                        break;
                    }
                    case 2:
                    {
                        game.player.avatar.nextFrame();
                        // While the map scrolls the avatar only animates, walking across the map
                        // without moving on screen; once offsetX is exactly -113 it walks right
                        // itself until x 150.
                        if (game.level.offsetX != -113)
                        {
                            game.level.offsetX -= 3;
                        }
                        else if (game.player.avatar.getPosX() < 150)
                        {
                            game.player.avatar.move(3, 0);
                        }
                        else
                        {
                            // The avatar faces frame 16 and sprites[0] is placed on it.
                            step = 3;
                            game.player.avatar.setFrame(16);
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                        }
                        break;
                    }
                    case 3:
                    {
                        // sprites[0] walks left 2 a frame until 18 px left of the avatar.
                        if (sprites[0].getPosX() > game.player.avatar.getPosX() - 18)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(16);
                            step = 4;
                            // game.level.npcs.sprites[0] is made visible 5 px above the avatar on
                            // frame 1.
                            game.level.npcs.sprites[0].setVisible(true);
                            game.level.npcs.sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY() - 5);
                            game.level.npcs.sprites[0].setFrame(1);
                        }
                        break;
                    }
                    case 4:
                    {
                        // Counts from timer's current value; it is not cleared.
                        timer++;
                        if (timer > 10) step = 5;
                        break;
                    }
                    case 5:
                    {
                        // Narration, dialogue to pos 53, item narration, dialogue to pos 102, then
                        // the walk back.
                        if (showText(g, "看到孙儿安全无恙，封豨十分开心。"))
                        {
                            step = 6;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 6:
                    {
                        if (game.textBox.pos == 53)
                        {
                            game.textBox.hidden = true;
                            step = 7;
                        }
                        break;
                    }
                    case 7:
                    {
                        if (showText(g, "得到 千年雪莲×3、巨蛇胆×3"))
                        {
                            step = 8;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 8:
                    {
                        if (game.textBox.pos == 102)
                        {
                            game.textBox.hidden = true;
                            step = 9;
                            sprites[0].setSequence(rightFrames);
                        }
                        break;
                    }
                    case 9:
                    {
                        // sprites[0] walks right 2 a frame to the avatar's x and hides.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            step = 10;
                            sprites[0].setVisible(false);
                        }
                        break;
                    }
                    case 10:
                    {
                        // Closes with overlayClosed and a stage increment; no further step follows
                        // 10.
                        game.overlayClosed = true;
                        game.stage++;
                        break;
                    }
                }
                break;
            }
            case 15:
            {
                // Four sprites and four props are drawn each frame; the props' y adds
                // game.level.offsetY, so they scroll with the map in step 3.
                sprites[0].paint(g);
                sprites[1].paint(g);
                sprites[2].paint(g);
                sprites[3].paint(g);
                g.drawImage(images[5], 118, 365 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[5], 148, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], 118, 294 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], 66, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                switch (step)
                {
                    case 0:
                    {                        
                        // Two narrations, then the dialogue ending at pos 9.
                        if (showText(g, "两人进入道观，看到遍地的尸体。"))
                            step = 1;
                        break;
                    }
                    case 1:
                    {                        
                        if (showText(g, "旻天只觉一桶冰水浇下，直透心凉。"))
                        {
                            step = 2;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        if (game.textBox.pos == 9)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // Scrolls the map down 2 a frame to offsetY 0, moving all four sprites and
                        // the avatar the same amount so they stay on the map; an even negative
                        // start is needed for the exact 0.
                        if (game.level.offsetY != 0)
                        {
                            game.level.offsetY += 2;
                            sprites[0].move(0, 2);
                            sprites[1].move(0, 2);
                            sprites[2].move(0, 2);
                            sprites[3].move(0, 2);
                            game.player.avatar.move(0, 2);
                        }
                        else
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // Two narrations, then an 11-frame pause if timer starts at 0.
                        if (showText(g, "大殿前…")) step = 5;
                        break;
                    }
                    case 5:
                    {                        
                        if (showText(g, "两个形貌异常的人和师父对持着…"))
                        {
                            step = 6;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        timer++;
                        if (timer > 10)
                        {
                            game.textBox.hidden = false;
                            step = 7;
                            break;
                        }
                        break;
                    }
                    case 7:
                    {                        
                        // 99 ends this dialogue, after which sprites[2] walks up.
                        if (game.textBox.pos == 99)
                        {
                            game.textBox.hidden = true;
                            step = 8;
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // Order here is 0 to 8, then -1, then 9 and 10. sprites[2] walks up 2 a
                        // frame while its y is 122 or more, then faces frame 6 and opens the
                        // dialogue; both branches break, so -1 never runs in the same frame.
                        if (sprites[2].getPosY() >= 122)
                        {
                            sprites[2].nextFrame();
                            sprites[2].move(0, -2);
                            break;
                        }
                        else
                        {
                            sprites[2].setFrame(6);
                            game.textBox.hidden = false;
                            step = -1;
                            break;
                        } 
                    }  
                    case -1:
                    {                        
                        // 114 ends the dialogue and starts the wipe-in.
                        if (game.textBox.pos == 114)
                        {
                            game.textBox.hidden = true;
                            step = 9;
                            break;
                        }
                        break;
                    }      
                    case 9:
                    {                        
                        // A 25-frame wipe-in before the black narration.
                        if (drawWipeIn(g)) step = 10;
                        break;
                    }
                    case 10:
                    {                        
                        // Last beat of this block: the stage is released, music "zd3" starts and
                        // stage 28 is loaded, then the map, the player object and the menu's
                        // images are torn down; scene 28 draws only its own images and sprites,
                        // and its final beat rebuilds each of these before returning to scene 16.
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        
                    	if (showText(g, "那红衣人瞬间出手……"))
                    	{
                            release(false);
                            game.midlet.playMusic("zd3", true);
                            GameMidlet.applyVolume();
                            loader.loadStage(28);
                            game.showTextBox(28, true, true);
                            sceneId = 28;
                            timer = 0;
                            step = 0;
                            game.level.unload();
                            game.level = null;
                            game.player.release();
                            game.player = null;
                            game.menuScreen.releaseImages();
                            break;
                    	}
                    }
                }
                break;
            }
            case 16:
            {
                // Same props as scene 15 at map-relative y; sprites[2] is not painted during step
                // 12, while sprites[5] plays.
                sprites[0].paint(g);
                sprites[1].paint(g);
                if (step != 12) sprites[2].paint(g);
                sprites[3].paint(g);
                g.drawImage(images[5], 118, 365 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[5], 148, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], 118, 294 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], 66, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                // Order: 0 to 12, then 99, then 13 and 14; 99 plays sprites[4] after sprites[5].
                switch (step)
                {
                    case 0:
                    {                        
                        // The scene opens with the 25-frame reveal.
                        if (drawWipeOut(g)) step = 1;
                        break;
                    }
                    case 1:
                    {
                        // The avatar walks up every frame of step 1 while sprites[0] walks left
                        // until x 98, which ends the beat.
                        game.player.avatar.nextFrame();
                        game.player.avatar.move(0, -2);
                        if (sprites[0].getPosX() > 98)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setSequence(upFrames);
                            step = 2;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {
                        // Both walk up 2 a frame until the avatar's y is 130 or less; timer is
                        // cleared for use as a flag in step 3.
                        if (game.player.avatar.getPosY() > 130)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                            sprites[0].nextFrame();
                            sprites[0].move(0, -2);
                        }
                        else
                        {
                            step = 3;
                            timer = 0;
                        }
                        // After the sprites, two rectangles of mapImages[1] are redrawn over them
                        // at map-relative positions, so that part of the map covers them. The
                        // first window is 81x26 at (offsetX+79, offsetY+322) with the image at
                        // offsetY+281, showing image rows from 41; the second is 48x14 at
                        // (offsetX+96, offsetY+348) with the image at offsetY+334, showing rows
                        // from 14.
                        g.setClip(game.level.offsetX + 47 + 32, game.level.offsetY + 322, 84 - 3, 29 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 47 + 32, game.level.offsetY + 281, Graphics.TOP | Graphics.LEFT);
                        g.setClip(game.level.offsetX + 64 + 32, game.level.offsetY + 348, 51 - 3, 17 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 64 + 32, game.level.offsetY + 334, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 240, 320);
                        break;
                    }
                    case 3:
                    {                        
                        // The map scrolls down 2 a frame and sprites 1 to 3 move with it. Until
                        // offsetY reaches -61, sprites[0] and the avatar only animate; from then
                        // on both are carried down with the map, and sprites[0] walks right to 20
                        // px past the avatar and then up to its y. timer goes 0, 1, 2 so each new
                        // walk cycle is set once.
                        if (game.level.offsetY != 0)
                        {
                            game.level.offsetY += 2;
                            sprites[1].move(0, 2);
                            sprites[2].move(0, 2);
                            sprites[3].move(0, 2);
                            if (game.level.offsetY >= -61)
                            {
                                if (timer == 0)
                                {
                                    sprites[0].setSequence(rightFrames);
                                    timer = 1;
                                }
                                if (sprites[0].getPosX() < game.player.avatar.getPosX() + 20)
                                {
                                    sprites[0].nextFrame();
                                    sprites[0].move(2, 0);
                                }
                                else
                                {
                                    if (timer == 1)
                                    {
                                        sprites[0].setSequence(upFrames);
                                        timer = 2;
                                    }
                                    if (sprites[0].getPosY() > game.player.avatar.getPosY())
                                    {
                                        sprites[0].nextFrame();
                                        sprites[0].move(0, -2);
                                    }
                                    else sprites[0].setFrame(6);
                                }
                                sprites[0].move(0, 2);
                                game.player.avatar.move(0, 2);
                            }
                            else
                            {
                                game.player.avatar.nextFrame();
                                sprites[0].nextFrame();
                            }
                        }
                        else
                        {
                            // When the scroll ends at 0 the dialogue opens; timer still holds the
                            // flag value, which step 5 counts on from.
                            step = 4;
                            game.textBox.hidden = false;
                        }
                        g.setClip(game.level.offsetX + 47 + 32, game.level.offsetY + 322, 84 - 3, 29 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 47 + 32, game.level.offsetY + 281, Graphics.TOP | Graphics.LEFT);
                        g.setClip(game.level.offsetX + 64 + 32, game.level.offsetY + 348, 51 - 3, 17 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 64 + 32, game.level.offsetY + 334, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 240, 320);
                        break;
                    }
                    case 4:
                    {                        
                        // sprites[2] and sprites[3] face frame 1 as this dialogue closes.
                        if (game.textBox.pos == 4)
                        {
                            game.textBox.hidden = true;
                            sprites[2].setFrame(1);
                            sprites[3].setFrame(1);
                            step = 5;
                            break;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        // Counts on from the flag left by step 3, so with timer at 2 the pause is
                        // 29 frames; it is cleared at the end.
                        timer++;
                        if (timer > 30)
                        {
                            step = 6;
                            timer = 0;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        // 56 closes the dialogue and sends sprites[1] down in step 7.
                        if (game.textBox.pos == 56)
                        {
                            step = 7;
                            game.textBox.hidden = true;
                            break;
                        }
                        break;
                    }
                    case 7:
                    {                        
                        // sprites[1] walks down 4 a frame until its y passes 130, then stops on
                        // frame 1 and the dialogue opens.
                        sprites[1].nextFrame();
                        sprites[1].move(0, 4);
                        if (sprites[1].getPosY() > 130)
                        {
                            sprites[1].setFrame(1);
                            step = 8;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // 79 ends the dialogue and turns sprites[0] and the avatar right.
                        if (game.textBox.pos == 79)
                        {
                            step = 9;
                            game.textBox.hidden = true;
                            sprites[0].setSequence(rightFrames);
                            game.player.avatar.setSequence(rightFrames);
                            break;
                        }
                        break;
                    }
                    case 9:
                    {                        
                        // sprites[1] starts only after the avatar's x passes 112: it walks down 4
                        // a frame to y 200, spends one frame taking a local walk cycle (timer 0 to
                        // 1), then walks right 4 a frame and hides past x 162, which ends the
                        // beat. sprites[0] and the avatar walk right 4 a frame throughout, each
                        // hidden past 162.
                        if (game.player.avatar.getPosX() > 112)
                        {
                            if (sprites[1].getPosY() < 200)
                            {                                
                                sprites[1].nextFrame();
                                sprites[1].move(0, 4);
                            }
                            else
                            {
                                if (timer == 0)
                                {
                                    int[] sequence =
                                    {
                                            12, 12, 13, 13, 14, 14, 15, 15
                                    };
                                    sprites[1].setSequence(sequence);
                                    timer = 1;
                                }
                                else
                                {                                    
                                    sprites[1].nextFrame();
                                    sprites[1].move(4, 0);
                                    if (sprites[1].getPosX() > 162)
                                    {
                                        sprites[1].setVisible(false);
                                        step = 10;
                                    }
                                }
                            }
                        }
                        sprites[0].nextFrame();
                        sprites[0].move(4, 0);
                        game.player.avatar.nextFrame();
                        game.player.avatar.move(4, 0);
                        if (sprites[0].getPosX() > 162) sprites[0].setVisible(false);
                        if (game.player.avatar.getPosX() > 162)
                        {
                            game.player.avatar.setVisible(false);
                            break;
                        }
                        break;
                    }
                    case 10:
                    {
                        // A one-frame beat: sprites[2] faces frame 6 and the dialogue opens.
                        sprites[2].setFrame(6);
                        step = 11;
                        game.textBox.hidden = false;
                        break;
                    }
                    case 11:
                    {
                        // 87 ends the dialogue and starts the effect animations.
                        if (game.textBox.pos == 87)
                        {
                            step = 12;
                            game.textBox.hidden = true;
                            break;
                        }
                        break;
                    }
                    case 12:
                    {                        
                        sprites[5].paint(g);
                        sprites[5].nextFrame();
                        // sprites[5]'s animation ends when its sequence index is 14; then
                        // sprites[4] plays until index 8, and game.stage is incremented once as it
                        // finishes.
                        if (sprites[5].getSequenceIndex() == 14) step = 99;
                        break;
                    }
                    case 99:
                    {                        
                        sprites[4].nextFrame();
                        sprites[4].paint(g);
                        if (sprites[4].getSequenceIndex() == 8)
                        {
                            game.stage++;
                            step = 13;
                        }
                        break;
                    }
                    case 13:
                    {                        
                        // images[7] stays drawn at (101,106) beneath the wipe as it closes.
                        g.drawImage(images[7], 101, 106, Graphics.TOP | Graphics.LEFT);                        
                        if (drawWipeIn(g)) step = 14;
                        break;
                    }
                    case 14:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "与此同时，炼丹房内…"))
                        {
                            // Chains into scene 17 and unloads the map; scene 17 paints black and
                            // its own images instead of the level.
                            release(false);
                            loader.loadStage(17);
                            game.showTextBox(17, true, true);
                            sceneId = 17;
                            timer = 0;
                            step = 0;
                            game.level.unload();
                            game.level = null;
                        }
                        break;
                    }
                }
                break;
            }
            case 17:
            {
                // With the map gone this block paints black, its background and every sprite each
                // frame, and paints the avatar itself.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                if (step < 15)
                {
                    // The background's x is 39 plus offsetX, so the ±2 offsetX of step 14 shakes
                    // it; from step 15 on images[5] replaces images[0] at the same place.
                    g.drawImage(images[0], 7 + offsetX + 32, 78, Graphics.TOP | Graphics.LEFT);
                    // flashCount runs 1 to 5 and is zeroed below, so images[1] blinks at (100,174)
                    // on counts 1 and 2.
                    flashCount++;
                    if (flashCount >= 1 && flashCount <= 2)
                        g.drawImage(images[1], 68 + offsetX + 32, 174, Graphics.TOP | Graphics.LEFT); // shown on 2 of every 5 frames
                }
                else g.drawImage(images[5], 7 + offsetX + 32, 78, Graphics.TOP | Graphics.LEFT);
                // Every slot of sprites is painted, so each must be non-null while this scene
                // runs.
                for (int i = 0; i < sprites.length; i++)
                {
                    sprites[i].paint(g);
                }
                game.player.avatar.paint(g);
                // Cleared after drawing, so the next frame's increment starts the cycle at 1
                // again.
                if (flashCount == 5) flashCount = 0;
                switch (step)
                {
                    case 0:
                    {                        
                        // The scene opens with the reveal and the dialogue that ends at pos 92.
                        if (drawWipeOut(g))
                        {
                            step = 1;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        if (game.textBox.pos == 92)
                        {
                            game.textBox.hidden = true;
                            step = 2;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        // Two narrations, then the dialogue that ends at pos 122.
                        if (showText(g, "看着师叔决然的眼神…")) step = 3;
                        break;
                    }
                    case 3:
                    {
                        if (showText(g, "旻天再也无话可说…"))
                        {
                            step = 4;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 4:
                    {
                        if (game.textBox.pos == 122)
                        {
                            game.textBox.hidden = true;
                            step = 5;
                            break;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        // Two item narrations, then the dialogue that ends at pos 146.
                        if (showText(g, "得到雷虎丹。")) step = 6;
                        break;
                    }
                    case 6:
                    {                        
                        if (showText(g, "可以召唤雷虎战斗了。"))
                        {
                            step = 7;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 7:
                    {                        
                        // 146 ends the dialogue and turns both characters right.
                        if (game.textBox.pos == 146)
                        {
                            game.textBox.hidden = true;
                            step = 8;
                            sprites[0].setSequence(rightFrames);
                            game.player.avatar.setSequence(rightFrames);
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // sprites[0] walks right 2 a frame to x 162, spends one frame taking
                        // upFrames (timer 0 to 1), then walks up; the avatar walks right to 162
                        // and then turns up, which ends the beat. timer is 0 on entry, since the
                        // scene start cleared it and no earlier step uses it.
                        if (sprites[0].getPosX() < 162)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            if (timer == 0)
                            {
                                sprites[0].setSequence(upFrames);
                                timer = 1;
                            }
                            else
                            {
                                sprites[0].nextFrame();
                                sprites[0].move(0, -2);
                            }
                        }
                        if (game.player.avatar.getPosX() < 162)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(2, 0);
                        }
                        else
                        {
                            game.player.avatar.setSequence(upFrames);
                            step = 9;
                            break;
                        }
                        break;
                    }
                    case 9:
                    {                        
                        // Each walks up 2 a frame to y 108; sprites[0] hides on its own and the
                        // avatar's hiding ends the beat.
                        if (sprites[0].getPosY() > 108)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(0, -2);
                        }
                        else sprites[0].setVisible(false);
                        if (game.player.avatar.getPosY() > 108)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {
                            game.player.avatar.setVisible(false);
                            step = 10;
                            break;
                        }
                        break;
                    }
                    case 10:
                    {                        
                        // Two narrations; sprites[2] is made visible as the second completes.
                        if (showText(g, "两人进入秘道…")) step = 11;
                        break;
                    }
                    case 11:
                    {                        
                        if (showText(g, "祝炎楼紧随而至…")) 
                        {
                            step = 12;
                            sprites[2].setVisible(true);
                            break;
                        }
                        break;
                    }
                    case 12:
                    {                        
                        // timer is still 1 from step 8's flag, so this pause lasts 20 frames (2 to
                        // 21) before it is cleared.
                        timer++;
                        if (timer > 20)
                        {
                            game.textBox.hidden = false;
                            step = 13;
                            timer = 0;
                            break;
                        }
                        break;
                    }
                    case 13:
                    {                        
                        // sprites[1] faces frame 6 when the dialogue passes pos 164, before the
                        // box closes at 178.
                        if (game.textBox.pos == 164) sprites[1].setFrame(6);
                        if (game.textBox.pos == 178)
                        {
                            game.textBox.hidden = true;
                            step = 14;
                        }
                        break;
                    }
                    case 14:
                    {                        
                        // A 71-frame shake: offsetX and sprites 1 and 2 swing by 2 in alternate
                        // directions each frame, and from timer 52 every even frame is filled
                        // white over everything drawn so far.
                        timer++;
                        if (timer % 2 == 0)
                        {
                            offsetX = 2;
                            sprites[1].move(2, 0);
                            sprites[2].move(2, 0);
                        }
                        else
                        {
                            offsetX = -2;
                            sprites[1].move(-2, 0);
                            sprites[2].move(-2, 0);
                        }
                        if (timer > 50 && timer % 2 == 0)
                        {
                            g.setColor(0xFFFFFF);
                            g.fillRect(0, 0, 240, 320);
                        }
                        if (timer > 70)
                        {
                            step = 15;
                            // offsetX returns to 0 so the background settles; timer is left at 71.
                            offsetX = 0;
                            break;
                        }
                        break;
                    }
                    case 15:
                    {                        
                        // A white screen under the narration; sprites[1] is hidden when it
                        // completes.
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "一阵大爆炸过后…"))
                        {
                            step = 16;
                            sprites[1].setVisible(false);
                        }
                        break;
                    }
                    case 16:
                    {                        
                        // timer still holds 71 from the shake, so this wait is 20 frames (72 to
                        // 91).
                        timer++;
                        if (timer > 90)
                        {
                            step = 17;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 17:
                    {                        
                        // 221 ends the last dialogue and starts the wipe-in.
                        if (game.textBox.pos == 221)
                        {
                            game.textBox.hidden = true;
                            step = 18;
                        }
                        break;
                    }
                    case 18:
                    {                        
                        if (drawWipeIn(g)) 
                        {
                            step = 19;
                            // Music "sd" starts when the wipe ends; applyVolume is called only
                            // once the next narration completes.
                            game.midlet.playMusic("sd", true);
                        }
                        break;
                    }
                    case 19:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "秘道内…"))
                        {
                            // Chains into scene 18; game.level was nulled at the end of scene 16,
                            // so a new MapView for (15,1) is built and entered here.
                            release(false);
                            loader.loadStage(18);
                            game.showTextBox(18, true, true);
                            sceneId = 18;
                            timer = 0;
                            step = 0;
                            GameMidlet.applyVolume();
                            game.level = new MapView(15, 1, game);
                            game.level.enterMap(15, 1);
                            break;
                        }
                    }
                }
                break;
            }
            case 18:
            {
                // Order: 0 to 3, then -1 and -2, then 5 to 9; step 9 has no case, so the scene
                // idles after the hint. sprites[1] is shown until step -2 hides it and makes the
                // avatar visible.
                sprites[0].paint(g);
                sprites[1].paint(g);
                switch (step)
                {
                    case -2:
                    {                        
                        // Narration after the dialogue of step -1; it passes to step 5.
                        if (showText(g, "听到哭声，旻天挣扎的爬起来。"))
                        {
                            step = 5;
                            sprites[1].setVisible(false);
                            game.player.avatar.setVisible(true);
                            break;
                        }
                        break;
                    }
                    case -1:
                    {                        
                        // 8 closes the dialogue and leads to the narration of step -2.
                        if (game.textBox.pos == 8) 
                        {
                            step = -2;
                            game.textBox.hidden = true;
                            break;
                        }
                        break;
                    }
                    case 0:
                    {                        
                        // The scene opens with the reveal.
                        if (drawWipeOut(g)) step = 1;
                        break;
                    }
                    case 1:
                    {                        
                        if (showText(g, "爆炸后，两人皆被震昏许久。"))
                        {
                            step = 2;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        // sprites[1] faces frame 2 as this dialogue closes.
                        if (game.textBox.pos == 4)
                        {
                            step = 3;
                            game.textBox.hidden = true;
                            sprites[1].setFrame(2);
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // An 11-frame pause from timer 0; timer is not cleared, so step 5
                        // continues from 11.
                        timer++;
                        if (timer > 10)
                        {
                            game.textBox.hidden = false;
                            step = -1;
                            break;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        // Counts on from 11, so this wait is 20 frames.
                        timer++;
                        if (timer > 30)
                        {
                            game.textBox.hidden = false;
                            step = 6;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        // 153 closes the dialogue and starts sprites[0]'s walk.
                        if (game.textBox.pos == 153)
                        {
                            game.textBox.hidden = true;
                            step = 7;
                            break;
                        }
                        break;
                    }
                    case 7:
                    {                        
                        // sprites[0] walks left 2 a frame to the avatar's x and hides.
                        if (sprites[0].getPosX() > game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                            step = 8;
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // Setting step 9, which has no case, stops the hint from running again.
                        if (showText(g, "提示：在秘道中探索出路。"))
                        {
                            step = 9;
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 19:
            {
                // Order: 0 to 13, then 15; sprites[0] is painted from step 6, once it has been
                // placed on the avatar.
                if (step > 5) sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {                        
                        // The avatar walks right 2 a frame while its x is below 122, then faces
                        // frame 6.
                        if (game.player.avatar.getPosX() < 122)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(2, 0);
                        }
                        else
                        {
                            game.player.avatar.setFrame(6);
                            step = 1;
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        // Two narrations, then a pause.
                        if (showText(g, "在秘道中看到一个容貌枯燥的老人…")) step = 2;
                        break;
                    }
                    case 2:
                    {                        
                        if (showText(g, "刚发出一点动静，老人便发声问道…")) step = 3;
                        break;
                    }
                    case 3:
                    {                        
                        // Waits 16 frames if timer starts at 0.
                        timer++;
                        if (timer > 15)
                        {
                            game.textBox.hidden = false;
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // 11 closes the dialogue and turns the avatar up.
                        if (game.textBox.pos == 11)
                        {
                            step = 5;
                            game.textBox.hidden = true;
                            game.player.avatar.setSequence(upFrames);
                            break;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        // The avatar walks up 2 a frame while its y is above 150; sprites[0] is
                        // then placed on it.
                        if (game.player.avatar.getPosY() > 150)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {
                            game.player.avatar.setFrame(6);
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            step = 6;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        // sprites[0] steps out to 20 px right of the avatar, faces frame 6 and
                        // opens the dialogue.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX() + 20)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(6);
                            step = 7;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 7:
                    {                        
                        // Dialogues end at pos 206, 391 and 665, with narrations between.
                        if (game.textBox.pos == 206)
                        {
                            game.textBox.hidden = true;
                            step = 8;
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        if (showText(g, "听到老人原来是自己师祖辈高人…")) step = 9;
                        break;
                    }
                    case 9:
                    {                        
                        if (showText(g, "旻天十分震惊…"))
                        {
                            step = 10;
                            game.textBox.hidden = false;
                            break;
                        }    
                        break;
                    }
                    case 10:
                    {                        
                        if (game.textBox.pos == 391) 
                        {
                            game.textBox.hidden = true;
                            step = 11;
                            break;
                        }
                        break;
                    }
                    case 11:
                    {                        
                        if (showText(g, "青阳子沉思半响之后…"))
                        {
                            step = 12;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 12:
                    {
                        if (game.textBox.pos == 665)
                        {
                            game.textBox.hidden = true;
                            step = 13;
                        }
                        break;
                    }
                    case 13:
                    {                        
                        // The hint ends with sprites[0] facing left; no step 14 exists, so the
                        // next frame runs 15.
                        if (showText(g, "提示：寻找秘道中的宝库。"))
                        {
                            sprites[0].setSequence(leftFrames);
                            step = 15;
                            break;
                        }
                        break;
                    }
                    case 15:
                    {                        
                        // sprites[0] walks back to the avatar's x and hides, then the overlay is
                        // closed and game.stage incremented.
                        if (sprites[0].getPosX() > game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                            game.overlayClosed = true;
                            game.stage++;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 20:
            {
                // Order: 0, 99, then 1 to 6; the item narration comes first, then sprites[0] steps
                // out before the dialogue.
                if (step > 0) sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {
                        // sprites[0] is placed on the avatar as the narration completes, so its
                        // first painted frame is there.
                        if (showText(g, "得到：灵虚丹"))
                        {
                            step = 99;
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                        }
                        break;
                    }
                    case 1:
                    {
                        // 37 closes the dialogue and starts four narrations.
                        if (game.textBox.pos == 37)
                        {
                            step = 2;
                            game.textBox.hidden = true;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (showText(g, "旻天服下灵虚丹…")) step = 3;
                        break;
                    }
                    case 3:
                    {
                        if (showText(g, "只觉得耳目清明，一切变得清晰起来…")) step = 4;
                        break;
                    }
                    case 4:
                    {
                        if (showText(g, "突然感到背后一丝寒气扑体…")) step = 5;
                        break;
                    }
                    case 5:
                    {
                        if (showText(g, "一股阴毒恶意冲上背心…"))
                        {
                            step = 6;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 6:
                    {
                        // 48 ends the scene with overlayClosed and a stage increment.
                        if (game.textBox.pos == 48)
                        {
                            game.textBox.hidden = true;
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                    case 99:
                    {
                        // sprites[0] walks right 2 a frame to 20 px right of the avatar, faces
                        // frame 6 and opens the dialogue.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX() + 20)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(6);
                            step = 1;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                }
                break;
            }
            case 21:
            {
                sprites[0].paint(g);
                // Order: 0, 2, 1, 3; step 3 has no case, so the scene idles after sprites[0]
                // leaves.
                switch (step)
                {
                    case 0:
                    {
                        // The item narration opens the dialogue that ends at pos 17.
                        if (showText(g, "得到：银蛇角"))
                        {
                            step = 2;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 1:
                    {
                        // sprites[0] walks left 2 a frame to the avatar's x, hides, and the stage
                        // advances.
                        if (sprites[0].getPosX() > game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                            step = 3;
                            game.stage++;
                            game.overlayClosed = true;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (game.textBox.pos == 17)
                        {
                            step = 1;
                            game.textBox.hidden = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 22:
            {
                // sprites[0] is painted from step 2, after being placed on the avatar at the end
                // of step 1.
                if (step > 1) sprites[0].paint(g);
                switch (step)
                { 
                    case 0:
                    {                        
                        // The avatar walks right 2 a frame while below x 122, then turns up.
                        if (game.player.avatar.getPosX() < 122)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(2, 0);
                        }
                        else
                        {
                            step = 1;
                            game.player.avatar.setSequence(upFrames);
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        // It walks up while its y is above 150, then faces frame 6.
                        if (game.player.avatar.getPosY() > 150)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {
                            game.player.avatar.setFrame(6);
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            step = 2;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        // sprites[0] steps out to 20 px right of the avatar and opens the dialogue
                        // ending at pos 31.
                        if (sprites[0].getPosX() < game.player.avatar.getPosX() + 20)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(6);
                            step = 3;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        if (game.textBox.pos == 31)
                        {
                            game.textBox.hidden = true;
                            step = 4;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // Two narrations, then the dialogue ending at pos 49.
                        if (showText(g, "青阳使用炼丹炉…")) step = 5;
                        break;
                    }
                    case 5:
                    {                        
                        if (showText(g, "将雷虎之魂重新炼为金丹…"))
                        {
                            game.textBox.hidden = false;
                            step = 6;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        // game.stage is advanced here, as the dialogue closes, not in the final
                        // hint.
                        if (game.textBox.pos == 49)
                        {
                            game.textBox.hidden = true;
                            step = 7;
                            game.stage++;
                            sprites[0].setSequence(leftFrames);
                        }
                        break;
                    }
                    case 7:
                    {                        
                        if (sprites[0].getPosX() > game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else sprites[0].setVisible(false);
                        // sprites[0] walks back to the avatar and hides while sprites[1] walks
                        // down 2 a frame to the avatar's y; while it moves the avatar is painted
                        // again on top of it, and its arrival ends the beat.
                        sprites[1].paint(g);
                        if (sprites[1].getPosY() < game.player.avatar.getPosY())
                        {
                            sprites[1].move(0, 2);
                            sprites[1].nextFrame();
                            game.player.avatar.paint(g);
                        }
                        else
                        {
                            step = 8;
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // The final beat raises overlayClosed without touching game.stage.
                        if (showText(g, "提示：去岩石封堵的洞穴处。"))
                        {
                            game.overlayClosed = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 23:
            {
                // sprites[1] is painted before sprites[0], from step 3 on. Order: 0 to 14, then
                // 16, 15 and a final 17 with no case.
                if (step > 2)
                {                   
                    sprites[1].paint(g);
                    sprites[0].paint(g);
                }
                switch (step)
                {
                    case 0:
                    {                        
                        // The avatar walks right to x 122, up to y 102, then left to x 86.
                        if (game.player.avatar.getPosX() < 122)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(2, 0);
                        }
                        else
                        {
                            step = 1;
                            game.player.avatar.setSequence(upFrames);
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        if (game.player.avatar.getPosY() > 102)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                        }
                        else
                        {
                            game.player.avatar.setSequence(leftFrames);
                            step = 2;
                            break;
                        }
                        break;
                    }
                    case 2:
                    {
                        if (game.player.avatar.getPosX() > 86)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(-2, 0);
                        }
                        else
                        {
                            game.player.avatar.setFrame(6);
                            step = 3;
                            // sprites[0] starts on the avatar and sprites[1] 5 px below it.
                            sprites[0].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY());
                            sprites[1].setPosition(game.player.avatar.getPosX(), game.player.avatar.getPosY() + 5);
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // sprites[0] walks right 2 a frame until x 132, which ends the beat;
                        // sprites[1] walks right to x 110 and then holds frame 6 of upFrames. Both
                        // branches of the second test break, so step 4 does not run in the same
                        // frame.
                        if (sprites[0].getPosX() < 132)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setFrame(6);
                            step = 4;
                        }
                        if (sprites[1].getPosX() < 110)
                        {
                            sprites[1].nextFrame();
                            sprites[1].move(2, 0);
                            break;
                        }
                        else
                        {
                            sprites[1].setSequence(upFrames);
                            sprites[1].setFrame(6);
                            break;
                        }
                    }
                    case 4:
                    {                        
                        // sprites[1] walks up 2 a frame while its y is above 84, then faces down
                        // on frame 6.
                        if (sprites[1].getPosY() > 84)
                        {
                            sprites[1].nextFrame();
                            sprites[1].move(0, -2);
                            break;
                        }
                        else
                        {
                            sprites[1].setSequence(downFrames);
                            sprites[1].setFrame(6);
                            step = 5;
                            break;
                        }
                    }
                    case 5:
                    {                        
                        // A 16-frame pause counted from timer's current value, then cleared.
                        timer++;
                        if (timer > 15)
                        {
                            timer = 0;
                            step = 6;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        // 27 closes the dialogue and starts the shake.
                        if (game.textBox.pos == 27)
                        {
                            game.textBox.hidden = true;
                            step = 7;
                            break; // start shaking the map
                        }
                        break;
                    }
                    case 7:
                    {                        
                        timer++;
                        // A 31-frame shake: offsetX is set, not added, to -2 on even and 2 on odd
                        // timer values while both sprites and the avatar move 2 the same way.
                        if (timer % 2 == 0)
                        {
                            game.level.offsetX = -2;
                            sprites[0].move(-2, 0);
                            sprites[1].move(-2, 0);
                            game.player.avatar.move(-2, 0);
                        }
                        else
                        {
                            game.level.offsetX = 2;
                            sprites[0].move(2, 0);
                            sprites[1].move(2, 0);
                            game.player.avatar.move(2, 0);
                        }
                        if (timer > 30)
                        {
                            game.level.offsetX = 0; // stop shaking
                            step = 8;
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                                                
                        // A 25-frame wipe to black before two narrations.
                        if (drawWipeIn(g)) step = 9;
                        break;
                    }
                    case 9:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "青阳召唤雷虎…"))
                        {
                            step = 10;
                            break;
                        }
                        break;
                    }
                    case 10:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "巨响过后，岩石已经四分五裂。"))
                        {
                            step = 11;
                            // sprites[1] faces frame 1 and game.stage advances while the screen is
                            // still black.
                            sprites[1].setFrame(1);
                            game.stage++;
                            break;
                        }
                        break;
                    }
                    case 11:
                    {                        
                        // The reveal opens the dialogue ending at pos 117.
                        if (drawWipeOut(g))
                        {
                            game.textBox.hidden = false;
                            step = 12;
                            break;
                        }
                        break;
                    }
                    case 12:
                    {                        
                        // Both characters face frame 1 as this dialogue closes.
                        if (game.textBox.pos == 117)
                        {
                            game.textBox.hidden = true;
                            step = 13;
                            sprites[0].setFrame(1);
                            game.player.avatar.setFrame(1);
                            break;
                        }
                        break;
                    }
                    case 13:
                    {                        
                        // sprites[1] walks down 2 a frame to y 210, then left to x 42 and hides;
                        // both cases break on every path.
                        if (sprites[1].getPosY() < 210)
                        {
                            sprites[1].nextFrame();
                            sprites[1].move(0, 2);
                            break;
                        }
                        else
                        {
                            step = 14;
                            sprites[1].setSequence(leftFrames);
                            break;
                        }
                    }
                    case 14:
                    {                        
                        if (sprites[1].getPosX() > 42)
                        {
                            sprites[1].nextFrame();
                            sprites[1].move(-2, 0);
                            break;
                        }
                        else
                        {
                            // Jumps to 16 for the narration, which then passes to 15 for
                            // sprites[0]'s walk back.
                            step = 16;
                            sprites[1].setVisible(false);
                            sprites[0].setSequence(leftFrames);
                            break;
                        }
                    }
                    case 15:
                    {                        
                        // sprites[0] walks left 2 a frame to the avatar's x, hides and raises
                        // overlayClosed.
                        if (sprites[0].getPosX() > game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            step = 17;
                            sprites[0].setVisible(false);
                            // Step 17 has no case, so the scene idles after this.
                            game.overlayClosed = true;
                            break;
                        }
                        break;
                    }
                    case 16:
                    {                        
                        if (showText(g, "怀着一丝惆怅，目送青阳离开…"))
                        {
                            step = 15;
                        }
                        break;
                    }
                }
                break;
            }
            case 24:
            {
                // The dialogue opens on the first frame; after the hint sprites[0] walks left to
                // the avatar, hides and the stage advances.
                sprites[0].paint(g);
                switch (step)
                {
                    case 0:
                    {                        
                        game.textBox.hidden = false;
                        step = 1;
                        break;
                    }
                    case 1:
                    {                        
                        // 19 closes the dialogue and starts the hint.
                        if (game.textBox.pos == 19)
                        {
                            game.textBox.hidden = true;
                            step = 2;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        if (showText(g, "提示：立刻回道观帮助师父作战。"))
                        {
                            step = 3;
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // sprites[0] walks left 2 a frame to the avatar's x.
                        if (sprites[0].getPosX() > game.player.avatar.getPosX())
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                            game.overlayClosed = true;
                            game.stage++;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 25:
            {
                sprites[0].paint(g);
                sprites[1].paint(g);
                // Props come from images[2] to images[4] and are drawn at map-relative y. Order 0
                // to 17.
                g.drawImage(images[2], 118, 365 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[2], 148, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[3], 118, 294 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[3], 66, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], 101, 115 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                switch (step)
                {
                    case 0:
                    {                        
                        // sprites[1] is placed at map-relative (87, 153 + offsetY) and shown; this
                        // beat lasts one frame.
                        sprites[1].setPosition(87, 153 + game.level.offsetY);
                        step = 1;
                        sprites[1].setVisible(true);
                        break;
                    }
                    case 1:
                    {                        
                        // Scrolls the map by 1 a frame to offsetY 0, moving both sprites and the
                        // avatar with it; both branches break.
                        if (game.level.offsetY != 0)
                        {
                            game.level.offsetY += 1;
                            sprites[0].move(0, 1);
                            sprites[1].move(0, 1);
                            game.player.avatar.move(0, 1);
                            break;
                        }
                        else
                        {
                            step = 2;
                            game.textBox.hidden = false;
                            break;
                        }
                    }
                    case 2:
                    {                        
                        // 39 closes the dialogue and starts the scroll back.
                        if (game.textBox.pos == 39)
                        {
                            game.textBox.hidden = true;
                            step = 3;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // Scrolls back by 1 a frame until offsetY is exactly -120.
                        if (game.level.offsetY != -120)
                        {
                            game.level.offsetY -= 1;
                            sprites[0].move(0, -1);
                            sprites[1].move(0, -1);
                            game.player.avatar.move(0, -1);
                        }
                        else
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // The avatar walks up every frame while sprites[0] walks left until x 98,
                        // then turns up.
                        game.player.avatar.nextFrame();
                        game.player.avatar.move(0, -2);
                        if (sprites[0].getPosX() > 98)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(-2, 0);
                        }
                        else
                        {
                            sprites[0].setSequence(upFrames);
                            step = 5;
                            break;
                        }
                        break;
                    }
                    case 5:
                    {
                        // Both walk up 2 a frame until the avatar's y is 80 or less; the same two
                        // map rectangles as in scene 16 are redrawn over them.
                        if (game.player.avatar.getPosY() > 80)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(0, -2);
                            sprites[0].nextFrame();
                            sprites[0].move(0, -2);
                        }
                        else
                        {
                            step = 6;
                            timer = 0;
                        }
                        g.setClip(game.level.offsetX + 47 + 32, game.level.offsetY + 322, 84 - 3, 29 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 47 + 32, game.level.offsetY + 281, Graphics.TOP | Graphics.LEFT);
                        g.setClip(game.level.offsetX + 64 + 32, game.level.offsetY + 348, 51 - 3, 17 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 64 + 32, game.level.offsetY + 334, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 240, 320);
                        break;
                    }
                    case 6:
                    {                        
                        // Same catch-up as scene 16 step 3 with the threshold at -111 and only
                        // sprites[1] carried with the map. From -120 by 2s, offsetY first passes
                        // -111 at -110 on the fifth frame, and the scroll reaches 0 after 60
                        // frames.
                        if (game.level.offsetY != 0)
                        {
                            game.level.offsetY += 2;
                            sprites[1].move(0, 2);
                            if (game.level.offsetY >= -111)
                            {
                                if (timer == 0)
                                {
                                    sprites[0].setSequence(rightFrames);
                                    timer = 1;
                                }
                                if (sprites[0].getPosX() < game.player.avatar.getPosX() + 20)
                                {
                                    sprites[0].nextFrame();
                                    sprites[0].move(2, 0);
                                }
                                else
                                {
                                    if (timer == 1)
                                    {
                                        sprites[0].setSequence(upFrames);
                                        timer = 2;
                                    }
                                    if (sprites[0].getPosY() > game.player.avatar.getPosY())
                                    {
                                        sprites[0].nextFrame();
                                        sprites[0].move(0, -2);
                                    }
                                    else sprites[0].setFrame(6);
                                }
                                sprites[0].move(0, 2);
                                game.player.avatar.move(0, 2);
                            }
                            else
                            {
                                game.player.avatar.nextFrame();
                                sprites[0].nextFrame();
                            }
                        }
                        else
                        {
                            // The dialogue opens as the scroll ends at 0.
                            step = 7;
                            game.textBox.hidden = false;
                        }
                        g.setClip(game.level.offsetX + 47 + 32, game.level.offsetY + 322, 84 - 3, 29 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 47 + 32, game.level.offsetY + 281, Graphics.TOP | Graphics.LEFT);
                        g.setClip(game.level.offsetX + 64 + 32, game.level.offsetY + 348, 51 - 3, 17 - 3);
                        g.drawImage(game.level.mapImages[1], game.level.offsetX + 64 + 32, game.level.offsetY + 334, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, 240, 320);
                        break;
                    }
                    case 7:
                    {                        
                        // sprites[1] faces frame 1 as this dialogue closes.
                        if (game.textBox.pos == 49)
                        {
                            game.textBox.hidden = true;
                            sprites[1].setFrame(1);
                            step = 8;
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // Counts on from the flag value left in timer by step 6, then opens the
                        // dialogue ending at pos 150.
                        timer++;
                        if (timer > 15)
                        {
                            game.textBox.hidden = false;
                            step = 9;
                            break;
                        }
                        break;
                    }
                    case 9:
                    {                        
                        if (game.textBox.pos == 150)
                        {
                            game.textBox.hidden = true;
                            step = 10;
                            break;
                        }
                        break;
                    }
                    case 10:
                    {                        
                        // Five narrations in a row; the last opens the dialogue ending at pos 168.
                        if (showText(g, "看到师父的尸首…")) step = 11;
                        break;
                    }
                    case 11:
                    {                        
                        if (showText(g, "再听不见旁人的言语…")) step = 12;
                        break;
                    }
                    case 12:
                    {                        
                        if (showText(g, "只觉胸中一股热气澎湃不息…")) step = 13;
                        break;
                    }
                    case 13:
                    {                        
                        if (showText(g, "浑身青筋暴涨…")) step = 14;
                        break;
                    }
                    case 14:
                    {                        
                        // Both branches break, so step 15 never runs in the same frame.
                        if (showText(g, "欲将满身劲气发泄而空…"))
                        {
                            game.textBox.hidden = false;
                            step = 15;
                            break;
                        }
                        else break;
                    }
                    case 15:
                    {                        
                        if (game.textBox.pos == 168)
                        {
                            game.textBox.hidden = true;
                            step = 16;
                            break;
                        }
                        break;
                    }
                    case 16:
                    {                        
                        // A 25-frame wipe to black before the final narration.
                        if (drawWipeIn(g))
                        {
                            step = 17;
                            break;
                        }
                        break;
                    }
                    case 17:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        // The final narration on black is followed by a stage increment and
                        // overlayClosed, with step left at 17.
                        if (showText(g, "旻天：我一定要杀了你！"))
                        {
                            game.stage++;
                            game.overlayClosed = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 26:
            {
                // Props drawn at map-relative positions; after the dialogue both characters walk
                // right to x 162 and hide, and the avatar's arrival ends the beat.
                sprites[0].paint(g);
                g.drawImage(images[1], 97, 141 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[3], 118, 365 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[3], 148, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], 118, 294 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[4], 66, 124 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(images[2], 101, 115 + game.level.offsetY, Graphics.TOP | Graphics.LEFT);
                switch (step)
                {
                    case 0:
                    {                        
                        // The dialogue opens on the first frame and closes at pos 45.
                        game.textBox.hidden = false;
                        step = 1;
                        break;
                    }
                    case 1:
                    {                        
                        if (game.textBox.pos == 45)
                        {
                            game.textBox.hidden = true;
                            step = 2;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        if (sprites[0].getPosX() < 162)
                        {
                            sprites[0].nextFrame();
                            sprites[0].move(2, 0);
                        }
                        else
                        {
                            sprites[0].setVisible(false);
                        }
                        if (game.player.avatar.getPosX() < 162)
                        {
                            game.player.avatar.nextFrame();
                            game.player.avatar.move(2, 0);
                        }
                        else
                        {
                            game.player.avatar.setVisible(false);
                            step = 3;
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // A 25-frame wipe to black before two narrations.
                        if (drawWipeIn(g)) 
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "进入丹房，看到一片狼藉…")) 
                        {
                            step = 5;
                            break;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "但是师叔的身影却遍寻不到…"))
                        {
                            step = 6;
                            // Chains into scene 27 and unloads the map.
                            release(false);
                            loader.loadStage(27);
                            game.showTextBox(27, true, true);
                            sceneId = 27;
                            timer = 0;
                            step = 0;
                            game.level.unload();
                            game.level = null;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 27:
            {
                // With no map, the block paints black, images[2] at (39,78), both sprites and the
                // avatar itself every frame.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(images[2], 39, 78, Graphics.TOP | Graphics.LEFT);
                sprites[0].paint(g);
                sprites[1].paint(g);
                game.player.avatar.paint(g);
                switch (step)
                {
                    case 0:
                    {                        
                        // The reveal opens the dialogue ending at pos 41, after which sprites[1]
                        // is shown.
                        if (drawWipeOut(g))
                        {
                            step = 1;
                            game.textBox.hidden = false;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        if (game.textBox.pos == 41)
                        {
                            game.textBox.hidden = true;
                            step = 2;
                            sprites[1].setVisible(true);
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        // sprites[1] walks right 2 a frame to x 87 then down to y 170, each case
                        // breaking on every path.
                        if (sprites[1].getPosX() < 87)
                        {
                            sprites[1].nextFrame();
                            sprites[1].move(2, 0);
                            break;
                        }
                        else
                        {                            
                            sprites[1].setSequence(downFrames);
                            step = 3;
                            break;
                        }
                    }
                    case 3:
                    {                        
                        if (sprites[1].getPosY() < 170)
                        {
                            sprites[1].nextFrame();
                            sprites[1].move(0, 2);
                            break;
                        }
                        else
                        {                            
                            // sprites[1] faces frame 1 and the dialogue ending at pos 182 opens.
                            sprites[1].setFrame(1);
                            game.textBox.hidden = false;
                            step = 4;
                            break;
                        }
                    }
                    case 4:
                    {                        
                        if (game.textBox.pos == 182)
                        {
                            game.textBox.hidden = true;
                            step = 5;
                            sprites[1].setFrame(16);
                            break;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        // timer is not cleared between steps 5 and 6: sprites[1] keeps frame 16
                        // until timer passes 20 and frame 11 until it passes 40, so the second
                        // hold is also 20 frames.
                        timer++;
                        if (timer > 20)
                        {                            
                            sprites[1].setFrame(11);
                            step = 6;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        timer++;
                        if (timer > 40)
                        {
                            sprites[1].setFrame(1);
                            step = 7;
                            break;
                        }
                        break;
                    }
                    case 7:
                    {                        
                        // Three narrations, then the dialogue ending at pos 311.
                        if (showText(g, "青阳环顾四周…")) step = 8;
                        break;
                    }
                    case 8:
                    {                        
                        if (showText(g, "似已明白天台粉身碎骨…")) step = 9;
                        break;
                    }
                    case 9:
                    {                        
                        if (showText(g, "但欲言又止…"))
                        {
                            game.textBox.hidden = false;
                            step = 10;
                            break;
                        }
                        break;
                    }
                    case 10:
                    {                        
                        if (game.textBox.pos == 311)
                        {
                            game.textBox.hidden = true;
                            step = 11;
                            break;
                        }
                        break;
                    }
                    case 11:
                    {                        
                        if (drawWipeIn(g))
                        {
                            step = 12;
                            try
                            {
                                // The music player is stopped only when MainCanvas.musicOn is set;
                                // a MediaException from stop is printed and the beat still
                                // advances.
                                if (MainCanvas.musicOn) GameMidlet.musicPlayer.stop();
                            }
                            catch (MediaException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                        }
                        break;
                    }
                    case 12:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        // Two narrations on black; the second raises overlayClosed and advances
                        // the stage.
                        if (showText(g, "两人安葬了道观众人后…"))
                        {
                            step = 13;
                            break;
                        }
                        break;
                    }
                    case 13:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "踏上了前往舜城之路…"))
                        {
                            step = 14;
                            game.overlayClosed = true;
                            game.stage++;
                        }
                        break;
                    }
                }
                break;
            }
            case 28:
            {
                // A full-screen battle drawn without the map: images[0] at y bgY, masterSprite
                // animated every frame, foeSprite every frame outside step 7, and actorA in steps
                // 3 and 4. Order: 0 to 5, -6, 6, 7, 8, -9, 9 to 16.
                g.drawImage(images[0], 0, bgY, Graphics.TOP | Graphics.LEFT);
                masterSprite.nextFrame();
                masterSprite.paint(g);
                // Step 7 is handled before the switch: its first 30 frames shake the background
                // and both sprites, after which it paints its own black screen and effects.
                if (step == 7)
                {
                    timer++;
                    if (timer > 30)
                    {
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        foeSprite.paint(g);
                        // After its sequence index passes 12, actorA moves 30 left and 4 up each
                        // frame; from x 197 it passes -50 after nine moves (167, 137 and on to
                        // -73).
                        if (actorA.getSequenceIndex() > 12) actorA.move(-30, -4);
                        actorA.nextFrame();
                        actorA.paint(g);
                        actorB.nextFrame();
                        // One actorB sprite is drawn four times, at x 25, 85, 145 and 205 on y
                        // 260, by moving it between paints.
                        actorB.setPosition(25, 260);
                        actorB.paint(g);
                        actorB.setPosition(25 + 60, 260);
                        actorB.paint(g);
                        actorB.setPosition(25 + 60 * 2, 260);
                        actorB.paint(g);
                        actorB.setPosition(25 + 60 * 3, 260);
                        actorB.paint(g);
                        if (actorA.getPosX() < -50)
                        {
                            step = 8;
                            // owner is cleared before each reference is dropped; step 8 then
                            // starts with timer 0.
                            actorA.owner = null;
                            actorA = null;
                            actorB.owner = null;
                            actorB = null;
                            timer = 0;
                        }
                    }
                    else
                    {
                        foeSprite.paint(g);
                        // Odd timer values put the background at 0 and move both sprites up 2,
                        // even values at 2 and down 2; over timer 1 to 30 that is 15 of each, so
                        // the sprites end where they began.
                        if (timer % 2 == 0)
                        {
                            bgY = 2;
                            foeSprite.move(0, 2);
                            masterSprite.move(0, 2);
                        }
                        else
                        {
                            bgY = 0;
                            foeSprite.move(0, -2);
                            masterSprite.move(0, -2);
                        }
                    }
                }
                // foeSprite animates every frame but is painted here only outside step 7, which
                // paints it itself.
                foeSprite.nextFrame();
                if (step != 7) foeSprite.paint(g);
                if (step == 3 || step == 4)
                {
                    // actorA can be null late in step 4, after its animation ends, so the check
                    // keeps later frames of that step from using it.
                    if (actorA != null)
                    {
                        actorA.nextFrame();
                        actorA.paint(g);
                    }
                }
                switch (step)
                {
                    case 0:
                    {                        
                        // The reveal opens the dialogue ending at pos 6.
                        if (drawWipeOut(g))
                        {
                            game.textBox.hidden = false;
                            step = 1;
                            break;
                        }
                        break;
                    }
                    case 1:
                    {                        
                        if (game.textBox.pos == 6)
                        {
                            // actorA is created from resource paths at (190,244) and foeSprite
                            // switches to sequence 1; step 2 returns it to sequence 0 when that
                            // sequence reaches index 19.
                            actorA = new Sprite2("/action/lh.sprite", "/action/lh.png");
                            actorA.setPosition(190, 244);
                            game.textBox.hidden = true;
                            step = 2;
                            foeSprite.setSequence(1);
                            break;
                        }
                        break;
                    }
                    case 2:
                    {                        
                        if (foeSprite.getSequenceIndex() == 19)
                        {
                            foeSprite.setSequence(0);
                            step = 3;
                            timer = 0;
                            break;
                        }
                        break;
                    }
                    case 3:
                    {                        
                        // actorA reaching index 15 starts the jolt of step 4.
                        if (actorA.getSequenceIndex() == 15)
                        {
                            step = 4;
                            break;
                        }
                        break;
                    }
                    case 4:
                    {                        
                        // masterSprite jolts +2, -2, +2, -2 on timer 1 to 4 and the beat ends on 5
                        // with timer cleared, so its net move is zero; actorA is dropped when its
                        // sequence reaches 17.
                        timer++;
                        if (timer == 1 || timer == 3) masterSprite.move(2, 0);
                        else if (timer == 2 || timer == 4) masterSprite.move(-2, 0);
                        else if (timer == 5)
                        {
                            timer = 0;
                            step = 5;
                        }
                        if (actorA != null)
                        {
                            if (actorA.getSequenceIndex() == 17)
                            {
                                actorA.owner = null;
                                actorA = null;
                                break;
                            }
                            else break;
                        }
                        break;
                    }
                    case 5:
                    {                        
                        // Number pop: the value is drawn before bobOffset updates, and animStep is
                        // raised first, so the cases see 1 to 10. bobOffset goes +1, -1, +1, -1,
                        // +1, then 0, -1, -2, -3, -4, so the drawn y over ten frames is 150, 151,
                        // 149, 151, 149, 151, 150, 149, 148, 147.
                        drawNumber(g, 1500, 179, 92 + bobOffset + 58);
                        animStep++;
                        switch (animStep)
                        {
                            case 0:
                            case 2:
                            case 4:
                            {
                                bobOffset = -1;
                                break;
                            }
                            case 1:
                            case 3:
                            case 5:
                            {
                                bobOffset = 1;
                                break;
                            }
                            default:
                            {
                                bobOffset--;
                                break;
                            }
                        }
                        // After ten frames the pop ends and both fields are cleared for the next
                        // one.
                        if (animStep >= 10)
                        {
                            step = -6;
                            animStep = 0;
                            bobOffset = 0;
                            break;
                        }
                        break;
                    }
                    case -6:
                    {                        
                        // A 16-frame pause counted from timer 0, which step 4 left, before the
                        // dialogue ending at pos 17.
                        timer++;
                        if (timer > 15)
                        {
                            step = 6;
                            timer = 0;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 6:
                    {                        
                        if (game.textBox.pos == 17)
                        {
                            game.textBox.hidden = true;
                            step = 7;
                            // Both effect sprites for step 7 are created here; only actorA gets a
                            // position, since step 7 places actorB before each of its paints.
                            actorA = new Sprite2("/monspx/lh.sprite", "/monster/lh.png");
                            actorB = new Sprite2("/monspx/ld.sprite", "/monster/ld.png");
                            actorA.setPosition(197, 197);
                            break;
                        }
                        break;
                    }
                    case 8:
                    {                        
                        // The same pop for 3000 at x 46, drawn at y 87 plus bobOffset.
                        drawNumber(g, 3000, 46, 42 + bobOffset + 45);
                        animStep++;
                        switch (animStep)
                        {
                            case 0:
                            case 2:
                            case 4:
                            {
                                bobOffset = -1;
                                break;
                            }
                            case 1:
                            case 3:
                            case 5:
                            {
                                bobOffset = 1;
                                break;
                            }
                            default:
                            {
                                bobOffset--;
                                break;
                            }
                        }
                        if (animStep >= 10)
                        {
                            // timer is cleared here, so the pause of step -9 lasts 16 frames.
                            step = -9;
                            animStep = 0;
                            bobOffset = 0;
                            timer = 0;
                            break;
                        }
                        break;
                    }
                    case -9:
                    {                        
                        timer++;
                        if (timer > 15)
                        {
                            step = 9;
                            timer = 0;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 9:
                    {                        
                        if (game.textBox.pos == 41)
                        {
                            game.textBox.hidden = true;
                            step = 10;
                            // New effect sprites for step 10, at (82,118) and (196,239).
                            actorA = new Sprite2("/action/fh.sprite", "/action/fh.png");
                            actorB = new Sprite2("/action/hy.sprite", "/action/hy.png");
                            actorA.setPosition(82, 118);
                            actorB.setPosition(196, 239);
                            break;
                        }
                        break;
                    }
                    case 10:
                    {                        
                        timer++;
                        // timer starts at 0 from step -9: the first 30 frames shake as in step 7,
                        // then the screen is cleared to black, actorA plays and slides 40 right
                        // each frame after index 12, and index 17 passes to step 11. Every path
                        // breaks.
                        if (timer > 30)
                        {
                            g.setColor(0);
                            g.fillRect(0, 0, 240, 320);
                            masterSprite.paint(g);
                            actorA.nextFrame();
                            actorA.paint(g);
                            if (actorA.getSequenceIndex() > 12) actorA.move(40, 0);
                            if (actorA.getSequenceIndex() == 17)
                            {
                                step = 11;
                                timer = 0;
                                break;
                            }
                            break;
                        }
                        else
                        {                            
                            if (timer % 2 == 0)
                            {
                                bgY = 2;
                                foeSprite.move(0, 2);
                                masterSprite.move(0, 2);
                                break;
                            }
                            else
                            {
                                bgY = 0;
                                foeSprite.move(0, -2);
                                masterSprite.move(0, -2);
                                break;
                            }
                        }
                    }
                    case 11:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        masterSprite.paint(g);
                        // actorB plays on black while masterSprite jolts on a 5-frame cycle that
                        // repeats, timer being cleared at 5 without changing step; index 13 frees
                        // both effect sprites.
                        actorB.nextFrame();
                        actorB.paint(g);
                        if (actorB.getSequenceIndex() == 13)
                        {
                            step = 12;
                            actorB.owner = null;
                            actorB = null;
                            actorA.owner = null;
                            actorA = null;
                        }
                        timer++;
                        if (timer == 1 || timer == 3) masterSprite.move(2, 0);
                        else if (timer == 2 || timer == 4) masterSprite.move(-2, 0);
                        else if (timer == 5)
                        {
                            timer = 0;
                        }
                        break;
                    }
                    case 12:
                    {                        
                        // The third pop, for 8000 at the place of the first; the dialogue opens as
                        // it ends.
                        drawNumber(g, 8000, 179, 92 + bobOffset + 58);
                        animStep++;
                        switch (animStep)
                        {
                            case 0:
                            case 2:
                            case 4:
                            {
                                bobOffset = -1;
                                break;
                            }
                            case 1:
                            case 3:
                            case 5:
                            {
                                bobOffset = 1;
                                break;
                            }
                            default:
                            {
                                bobOffset--;
                                break;
                            }
                        }
                        if (animStep >= 10)
                        {
                            step = 13;
                            animStep = 0;
                            bobOffset = 0;
                            game.textBox.hidden = false;
                            break;
                        }
                        break;
                    }
                    case 13:
                    {                        
                        // 74 closes the last dialogue and starts the wipe-in.
                        if (game.textBox.pos == 74)
                        {
                            game.textBox.hidden = true;
                            step = 14;
                            break;
                        }
                        break;
                    }
                    case 14:
                    {                        
                        if (drawWipeIn(g))
                        {
                            step = 15;
                            // Music "dg2" starts when the wipe ends.
                            game.midlet.playMusic("dg2", true);
                            break;
                        }
                        break;
                    }
                    case 15:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        // Two narrations on black; the second rebuilds the game state.
                        if (showText(g, "眼看师父要被打败…"))
                        {
                            step = 16;
                            break;
                        }
                        break;
                    }
                    case 16:
                    {                        
                        g.setColor(0);
                        g.fillRect(0, 0, 240, 320);
                        if (showText(g, "旻天再按不住心中怒火…"))
                        {
                            // Drops the two battle sprites, sets game.stage to 18 outright and
                            // releases this stage, then rebuilds what scene 15 tore down: a new
                            // NpcController as game.player, the menu's extra images, and a MapView
                            // entering map (1,1). Only then is stage 16 loaded and its text box
                            // opened.
                            masterSprite.owner = null;
                            masterSprite = null;
                            foeSprite.owner = null;
                            foeSprite = null;
                            game.stage = 18;
                            release(false);
                            GameMidlet.applyVolume();
                            game.player = new NpcController(game);
                            game.menuScreen.loadExtraImages();
                            game.level = new MapView(1, 1, game);
                            game.level.enterMap(1, 1);
                            loader.loadStage(16);
                            game.showTextBox(16, true, true);
                            sceneId = 16;
                            timer = 0;
                            step = 0;
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }
    
}
