/*
 * Moves one walking character on a MIDP game canvas: handleKey picks a direction, update runs one
 * tick of obstacle testing, movement and animation, and draw paints the avatar. The controller
 * keeps its own state (0 idle, 1 to 4 a direction), a hit flag and a stop request, and reads and
 * writes scroll and blocking fields on world.level. A walk can start only from idle and goes on
 * each tick until stopRequested is seen at the end of an update. Each tick first tests for an
 * obstacle, using rectangles from world.level.walls when present, otherwise pixel-level probes
 * against the level's collision images. If there is no hit, it either moves the avatar 3 pixels or
 * hands the move to the level through moveDir.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NpcController{

    private Image avatarImage;
    /**
     * Shared with other code because the field is package-private; update moves it and uses its
     * position to place the probes.
     */
    SpriteAnimator avatar;
    /**
     * Each frame index appears twice, so each walking pose lasts two sequence steps; the right,
     * down and left sequences follow the same pattern.
     */
    private int[] upFrames = {7,7,8,8,9,9,10,10};
    int[] downFrames = {2,2,3,3,4,4,5,5};
    int[] leftFrames = {12,12,13,13,14,14,15,15};
    private int[] rightFrames = {17,17,18,18,19,19,20,20};

    /**
     * Indexed by state-1, so up shows 6, down 1, left 11 and right 16; each is the frame just
     * before that direction's walking frames.
     */
    private int[] standFrames = {6,1,11,16};

    private GameScreen world;
    private Image coImage,co1Image;
    /**
     * coSprite is an 8x1 probe used when moving up or down, and co1Sprite is a 1x5 probe used when
     * moving left or right.
     */
    private Sprite coSprite,co1Sprite;
    
    /**
     * Once set, it stays true until a stop request clears it, so the avatar neither moves nor
     * animates for the rest of that walk.
     */
    public boolean hit;
    // 0 idle, 1 moving up, 2 moving down, 3 moving left, 4 moving right
    int state;
    /**
     * Set from outside; update acts on it only after that tick's movement has run.
     */
    boolean stopRequested;

    public NpcController(GameScreen world){
        this.world = world;

        // A failed load is only printed; the constructors below still run with whatever image
        // fields were assigned.
        try {
            avatarImage = Image.createImage("/npc/mt.png");
            coImage = Image.createImage("/npc/co.png");
            co1Image = Image.createImage("/npc/co1.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The avatar is cut into 20x34 frames, and the probes use 8x1 and 1x5 frames of their own
        // images.
        avatar = new SpriteAnimator(avatarImage, 20, 34);
        coSprite = new Sprite(coImage,8,1);
        co1Sprite = new Sprite(co1Image,1,5);
    }

    /**
     * Only the avatar and its image are dropped. draw and moveAvatar use avatar every time, so
     * they must not run after this.
     */
    public final void release() {
        avatar = null;
        avatarImage = null;
    }
    /**
     * Ignored unless idle, so a second direction key during a walk changes nothing until a stop
     * resets state to 0.
     */
    private void startState(int s, int[] frames) {
        if (state == 0) {
            state = s;
            avatar.setSequence(frames);
        }
    }

    /**
     * Each direction accepts a negative code or a numeric keypad key, for example -1 or KEY_NUM2
     * starts state 1. Any other code is ignored.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case Canvas.KEY_NUM2:
                startState(1, upFrames);
                break;
            case -3:
            case Canvas.KEY_NUM4:
                startState(3, leftFrames);
                break;
            case -2:
            case Canvas.KEY_NUM8:
                startState(2, downFrames);
                break;
            case -4:
            case Canvas.KEY_NUM6:
                startState(4, rightFrames);
                break;
        }
    }

    /**
     * Places the avatar and sets its frame directly, without touching state, hit or stopRequested.
     */
    public final void moveAvatar(int x, int y, int frame) {
        avatar.setPosition(x, y);
        avatar.setFrame(frame);
    }

    public final void draw(Graphics g) {
        avatar.paint(g);

    }

    /**
     * Call once per game tick. The order is: stand frame if blocked, obstacle test for the current
     * direction, move or scroll, animate, then stop handling.
     */
    public final void update() {

        // While blocked, the stand frame is forced again each tick, so an earlier nextFrame cannot
        // leave a walking pose showing.
        if(this.hit && state != 0){
             avatar.setFrame(standFrames[state-1]);
        }
        switch (state) {
            case 0:
                break;
            case 1:                   
                // With a walls layout, obstacles are axis-aligned boxes. Without one, the probe
                // sprite is tested pixel by pixel against the level's collision images.
                if(world.level.walls != null)
                {
                    SpriteLayout block = world.level.walls;
                    final int px = avatar.getPosX();
                    // The test point is the avatar's left edge, 24 pixels below its top.
                    final int py = avatar.getPosY()+24;

                    for(int i=0; i<block.upMinX.length; i++){
                        // The left bound is widened by 16. With upMinX 100 and upMaxX 140, any px
                        // from 84 to 140 falls inside.
                        if(px >= block.upMinX[i]-16 && px <= block.upMaxX[i]){
                            if(py <= block.upMaxY[i] && py >= block.upMinY[i])
                            {
                                // The flag is set on the object reached through
                                // block.map.game.player, while the !hit test below reads this
                                // object's own field.
                                block.map.game.player.hit = true;
                            }
                        }
                    }
                }
                else{
                    // The probe sits 3 pixels higher when offsetY is exactly -219 or 0 than at any
                    // other offset.
                    if(world.level.offsetY == -219 || world.level.offsetY == 0)
                    {
                        coSprite.setPosition(avatar.getPosX()+6, avatar.getPosY()+20);
                    }
                    else{
                        coSprite.setPosition(avatar.getPosX()+6, avatar.getPosY()+23);
                    }

                    // Map ids outside the three groups get no pixel test, so only the walls
                    // layout, if any, can block them.
                    switch(world.level.mapId)
                    {
                        case 5:
                        case 3:
                        case 1:
                        case 22:
                            // For example, offsetY -150 is below -90, so the second image is
                            // placed at y -150+219 = 69. With offsetY -50, the first image is
                            // placed at y -50.
                            if(world.level.offsetY < -90){
                                if(coSprite.collidesWith(world.level.secondCollisionImage,32,world.level.offsetY+219,true)){
                                    this.hit = true;
                                }
                            }
                            else{
                                // Map 22 places the first collision image at x 0, while the other
                                // maps in this group use x 32.
                                if(world.level.mapId == 22){
                                    if(coSprite.collidesWith(world.level.collisionImage,0,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }else{
                                    if(coSprite.collidesWith(world.level.collisionImage,32,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }
                            }
                            break;
                        case 13:
                        case 17:
                        case 20:
                        case 15:
                        case 7:
                        case 9:
                            // This group chooses the image by horizontal offset, and the images
                            // always sit at y 50.
                            if(world.level.offsetX < -83){
                                // At offsetX -113 exactly, the image sits at x -113+176 = 63.
                                if(world.level.offsetX == -113){
                                    if(coSprite.collidesWith(world.level.collisionImage,world.level.offsetX+176,50,true)){
                                        this.hit = true;
                                    }      
                                }else{
                                    // For example, with offsetX -100 and a player avatar at x 40,
                                    // the image sits at -100+40+80+16 = 36.
                                    if(coSprite.collidesWith(world.level.collisionImage,world.level.offsetX+world.player.avatar.getPosX()+80+16,50,true)){
                                        this.hit = true;
                                    } 
                                }
                            }
                            else{
                                if(coSprite.collidesWith(world.level.secondCollisionImage,world.level.offsetX,50,true)){
                                    this.hit = true;
                                }
                            }
                            break;
                        case 19:
                        case 24:
                        case 25:
                            // These maps use one image, shifted 50 pixels below the vertical
                            // offset.
                            if(coSprite.collidesWith(world.level.collisionImage,32,world.level.offsetY+50,true)){
                                this.hit = true;
                            }
                            break;
                    }
                }

                if(!hit){
                    // At or above y 100, the avatar stays put and moveDir 4 hands the move to the
                    // level, unless downBlocked is set. For example, at y 102 the avatar moves to
                    // 99, and on the next tick it hands off.
                    if(this.avatar.getPosY() <= 100 && !world.level.downBlocked)
                    {
                        world.level.moveDir = 4;                    }
                    else{
                        // Before the avatar moves itself, upBlocked is cleared, but only when
                        // zoneType is 2.
                        if(world.level.upBlocked && world.level.zoneType == 2){
                            world.level.upBlocked = false;
                        }
                        this.avatar.move(0,-3);
                    }
                }
                break;
            case 2:
                if(world.level.walls != null)
                {                   
                    SpriteLayout block = world.level.walls;
                    final int px = avatar.getPosX();
                    // Moving down, the test point is 32 pixels below the avatar's top, and its x
                    // range is widened by 16 as for up.
                    final int py = avatar.getPosY()+32;

                    for(int i=0; i<block.downMinX.length; i++){
                        if(px >= block.downMinX[i]-16 && px <= block.downMaxX[i]){
                            if(py >= block.downMinY[i] && py <= block.downMaxY[i])
                            {
                                block.map.game.player.hit = true;
                            }
                        }
                    }
                }
                else{
                    // The down probe sits 3 pixels lower at offsetY -219 or 0.
                    if(world.level.offsetY == -219 || world.level.offsetY == 0)
                    {
                        coSprite.setPosition(avatar.getPosX()+6, avatar.getPosY()+37);
                    }
                    else{
                        coSprite.setPosition(avatar.getPosX()+6, avatar.getPosY()+34);
                    }

                    switch(world.level.mapId)
                    {
                        case 5:
                        case 3:
                        case 1:
                        case 22:
                            // The down threshold is -100 rather than the -90 used when moving up,
                            // so offsets from -100 to -91 use the first image here but the second
                            // one going up.
                            if(world.level.offsetY < -100){
                                if(coSprite.collidesWith(world.level.secondCollisionImage,32,world.level.offsetY+219,true)){
                                    this.hit = true;
                                }
                            }
                            else{
                                if(world.level.mapId == 22){
                                    if(coSprite.collidesWith(world.level.collisionImage,0,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }else{
                                    if(coSprite.collidesWith(world.level.collisionImage,32,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }
                            }
                            break;
                        case 13:
                        case 17:
                        case 20:
                        case 15:
                        case 7:
                        case 9:
                            // Same offsetX rules as for up, with the same threshold of -83.
                            if(world.level.offsetX < -83){
                                if(world.level.offsetX == -113){
                                    if(coSprite.collidesWith(world.level.collisionImage,world.level.offsetX+176,50,true)){
                                        this.hit = true;
                                    }      
                                }else{
                                    if(coSprite.collidesWith(world.level.collisionImage,world.level.offsetX+world.player.avatar.getPosX()+80+16,50,true)){
                                        this.hit = true;
                                    } 
                                }
                            }
                            else{
                                if(coSprite.collidesWith(world.level.secondCollisionImage,world.level.offsetX,50,true)){
                                    this.hit = true;
                                }
                            }
                            break;
                        case 19:
                        case 24:
                        case 25:
                            if(coSprite.collidesWith(world.level.collisionImage,32,world.level.offsetY+50,true)){
                                this.hit = true;
                            }
                            break;
                    }
                
                }

                if(!hit){
                    // A y of exactly 100 also hands off here, so at y 100 the avatar moves itself
                    // in neither direction unless the opposite blocking flag is set.
                    if(this.avatar.getPosY() >= 100 && !world.level.upBlocked)
                    {
                        world.level.moveDir = 5;
                    }else{
                        // Mirrors the up case: downBlocked is cleared only when zoneType is 2.
                        if(world.level.downBlocked && world.level.zoneType == 2){
                            world.level.downBlocked = false;
                        }
                        this.avatar.move(0,3 );
                    }
                }
                break;
            case 3:
                if(world.level.walls != null)
                {
                    SpriteLayout block = world.level.walls;
                    final int px = avatar.getPosX();
                    // Moving left, the test point is the avatar's left edge, 26 pixels down. The
                    // loop bound comes from leftMaxX, so the other left arrays must be at least
                    // that long.
                    final int py = avatar.getPosY()+26;
                    for(int i=0; i<block.leftMaxX.length; i++){
                        if(px >= block.leftMinX[i] && px <= block.leftMaxX[i]){
                            // Here the vertical range is widened by 5 above the block, and x is
                            // not widened.
                            if(py >= block.leftMinY[i]-5 && py <= block.leftMaxY[i])
                            {
                                block.map.game.player.hit = true;
                            }
                        }
                    }
                }
                else{
                    // The vertical probe sits 1 pixel left of the avatar and 29 pixels down.
                    co1Sprite.setPosition(avatar.getPosX()-1, avatar.getPosY()+29);
                    switch(world.level.mapId)
                    {
                        case 5:
                        case 3:
                        case 1:
                        case 22:
                            // Horizontal moves use <= -90 and place the second image at
                            // offsetY+220, one pixel lower than the vertical cases.
                            if(world.level.offsetY <= -90){
                                if(co1Sprite.collidesWith(world.level.secondCollisionImage,32,world.level.offsetY+220,true)){
                                    this.hit = true;
                                }
                            }
                            else{
                                if(world.level.mapId == 22){
                                    if(co1Sprite.collidesWith(world.level.collisionImage,0,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }else{
                                    if(co1Sprite.collidesWith(world.level.collisionImage,32,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }
                            }
                            break;
                        case 13:
                        case 17:
                        case 20:
                        case 15:
                        case 7:
                        case 9:
                            // The threshold for horizontal moves is -80 rather than -83.
                            if(world.level.offsetX < -80){
                                if(world.level.offsetX == -113){
                                    if(co1Sprite.collidesWith(world.level.collisionImage,world.level.offsetX+176,50,true)){
                                        this.hit = true;
                                    }      
                                }else{
                                    if(co1Sprite.collidesWith(world.level.collisionImage,world.level.offsetX+world.player.avatar.getPosX()+80+16,50,true)){
                                        this.hit = true;
                                    } 
                                }
                            }
                            else{
                                if(co1Sprite.collidesWith(world.level.secondCollisionImage,world.level.offsetX,50,true)){
                                    this.hit = true;
                                }
                            }
                            break;
                        case 19:
                        case 24:
                        case 25:
                            if(co1Sprite.collidesWith(world.level.collisionImage,32,world.level.offsetY+50,true)){
                                this.hit = true;
                            }
                            break;
                    }
                }

                if(!hit){
                    // At x 80 or less, the level takes the move through moveDir 1, unless
                    // rightBlocked is set.
                    if(this.avatar.getPosX() <= 80 && !world.level.rightBlocked)
                    {
                        world.level.moveDir = 1;                    
                    }
                    else{
                        // Before the avatar moves itself, leftBlocked is cleared, but only when
                        // zoneType is 1.
                        if(world.level.leftBlocked && world.level.zoneType == 1){
                            world.level.leftBlocked = false;
                        }
                        this.avatar.move( -3, 0);
                    }
                }
                break;
            case 4:
                if(world.level.walls != null)
                {
                    SpriteLayout block = world.level.walls;
                    // The test point is 17 pixels right of the avatar's left edge, so the box test
                    // looks ahead on the side it is walking toward.
                    final int px = avatar.getPosX()+17;
                    final int py = avatar.getPosY()+26;

                    for(int i=0; i<block.rightMinX.length; i++){
                        if(px >= block.rightMinX[i] && px <= block.rightMaxX[i]){
                            // Same 5-pixel widening above the block as for the left case.
                            if(py >= block.rightMinY[i]-5 && py <= block.rightMaxY[i])
                            {
                                block.map.game.player.hit = true;
                            }
                        }
                    }
                }
                else{
                    // The probe sits 20 pixels right of the avatar, just past its 20-pixel frame
                    // width.
                    co1Sprite.setPosition(avatar.getPosX()+20, avatar.getPosY()+29);
                    switch(world.level.mapId)
                    {
                        case 5:
                        case 3:
                        case 1:
                        case 22:
                            if(world.level.offsetY <= -90){
                                if(co1Sprite.collidesWith(world.level.secondCollisionImage,32,world.level.offsetY+220,true)){
                                    this.hit = true;
                                }
                            }
                            else{
                                if(world.level.mapId == 22){
                                    if(co1Sprite.collidesWith(world.level.collisionImage,0,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }else{
                                    if(co1Sprite.collidesWith(world.level.collisionImage,32,world.level.offsetY,true)){
                                        this.hit = true;
                                    }
                                }
                            }
                            break;
                        case 13:
                        case 17:
                        case 20:
                        case 15:
                        case 7:
                        case 9:
                            if(world.level.offsetX < -80){
                                if(world.level.offsetX == -113){
                                    if(co1Sprite.collidesWith(world.level.collisionImage,world.level.offsetX+176,50,true)){
                                        this.hit = true;
                                    }      
                                }else{
                                    if(co1Sprite.collidesWith(world.level.collisionImage,world.level.offsetX+world.player.avatar.getPosX()+80+16,50,true)){
                                        this.hit = true;
                                    } 
                                }
                            }
                            else{
                                if(co1Sprite.collidesWith(world.level.secondCollisionImage,world.level.offsetX,50,true)){
                                    this.hit = true;
                                }
                            }
                            break;
                        case 19:
                        case 24:
                        case 25:
                            if(co1Sprite.collidesWith(world.level.collisionImage,32,world.level.offsetY+50,true)){
                                this.hit = true;
                            }
                            break;

                    }
                }
                if(!hit){
                    // The test is strict here: at x exactly 80, a right move is done by the avatar
                    // itself, while a left move is handed to the level.
                    if(this.avatar.getPosX() > 80 && !world.level.leftBlocked)
                    {
                        world.level.moveDir = 2;                    
                    }
                    else{
                        // Before the avatar moves itself, rightBlocked is cleared, but only when
                        // zoneType is 1.
                        if(world.level.rightBlocked && world.level.zoneType == 1){
                            world.level.rightBlocked = false;
                        }
                        this.avatar.move( 3, 0 );
                    }
                }
                break;
        }

        // an idle avatar is not animated
        if(state != 0 && !hit)
        {
            // Steps through the sequence set by startState, so each pose lasts two ticks.
            avatar.nextFrame();
        }

        // Runs after this tick's movement. It sets moveDir 3 for the level, shows the stand frame
        // for the direction just walked, and returns to idle with hit cleared, so the next key can
        // start a new walk.
        if(stopRequested){
           world.level.moveDir = 3;
           if(state != 0){
             // Needs state to still be nonzero, so it must come before state is reset.
             avatar.setFrame(standFrames[state-1]);
            }
            this.stopRequested = false;
            state = 0;
            hit = false;
        }
    }
}
