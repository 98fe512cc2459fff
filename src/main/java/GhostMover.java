/**
 * Moves one sprite a step each time move is called, choosing among three modes. It can copy the
 * player's facing frame in reverse, sit out a pause, or walk one unit in a randomly drawn
 * direction. A new direction is drawn only while the sprite is not moving, and it is dropped if
 * the sprite already sits at that side's bound plus the level's scroll offset. A walk ends when
 * the sequence index reaches 12 or the player blocks the way. A coin flip then decides whether the
 * sprite pauses facing its last direction.
 */
public final class GhostMover
{
    /**
     * When true, walking skips the MapView proximity checks, so the sprite can step into the
     * player.
     */
    private boolean ignorePlayer;
    private boolean paused;
    
    private int minY;
    private int maxY;
    private int minX;
    private int maxX;
    private boolean directionChosen;
    private boolean moving;
    /**
     * Counts calls spent paused, and the pause ends on the call where it passes 10. Counting from
     * 0, that is the 11th call, which only clears the pause and does nothing else.
     */
    private byte pauseTicks;
    /**
     * 0 is up, 1 down, 2 left and 3 right, matching the move deltas below.
     */
    private int direction;
    
    /**
     * The bounds are stored without scroll; move adds the current level offset on one axis each
     * time it tests them.
     */
    public GhostMover(boolean ignorePlayer, StageNpcs stageNpcs, int minX, int maxX, int minY, int maxY)
    {
        npcs = stageNpcs;
        
        this.ignorePlayer = ignorePlayer;
        
        this.minX = minX;
        this.maxX = maxX;
        
        this.minY = minY;
        this.maxY = maxY;
    }
    
    public final void move(SpriteAnimator anim)
    {
        // In mirror mode only the four facing frames are swapped, 6 with 1 and 11 with 16. Any
        // other player frame leaves the sprite's frame as it is, and no walking or pause counting
        // happens.
        if (mirrorMode)
        {
            // face the opposite way of the player
            if (npcs.game.player.avatar.getFrameIndex() == 6)
                anim.setFrame(1);
            if (npcs.game.player.avatar.getFrameIndex() == 1)
                anim.setFrame(6);
            
            if (npcs.game.player.avatar.getFrameIndex() == 11)
                anim.setFrame(16);
            if (npcs.game.player.avatar.getFrameIndex() == 16)
                anim.setFrame(11);
        }
        else if (!paused)
        {
            if (!moving)
            {
                // The remainder of nextInt by 4 runs from -3 to 3, and abs folds it into 0 to 3.
                // For example, -7 % 4 is -3, which becomes 3.
                direction = Math.abs(npcs.random.nextInt() % 4);
                
                int scrollX = 0;
                int scrollY = 0;
                
                // Only one axis scrolls, so the offset is added to both bounds of that axis alone.
                if (npcs.scrollsVertically)
                {
                    scrollY = npcs.game.level.offsetY;
                }
                else
                {
                    scrollX = npcs.game.level.offsetX;
                }
                // stay put when the chosen direction would leave the allowed area
                if (((direction == 0) && (anim.getPosY() <= minY + scrollY)) || ((direction == 1) && (anim.getPosY() >= maxY + scrollY)) || ((direction == 2) && (anim.getPosX() <= minX + scrollX)) || ((direction == 3) && (anim.getPosX() >= maxX + scrollX)))
                {
                    // Returning leaves moving false, so the next call draws a direction again.
                    return;
                }
                // The flag lets the block below set the walking sequence once, at the start of the
                // walk.
                directionChosen = true;
            }
            if (directionChosen)
            {
                switch (direction)
                {
                    case 0:
                        anim.setSequence(npcs.upFrames);
                        break;
                    case 1:
                        anim.setSequence(npcs.downFrames);
                        break;
                    case 2:
                        anim.setSequence(npcs.leftFrames);
                        break;
                    case 3:
                        anim.setSequence(npcs.rightFrames);
                        break;
                }
                moving = true;
                directionChosen = false;
            }
            if (moving)
            {
                // Can only become true when ignorePlayer is false.
                boolean blocked = false;
                
                switch (direction)
                {
                    case 0:
                        if (ignorePlayer)
                        {
                            anim.nextFrame();
                            anim.move(0, -1);
                        }
                        else
                        if (!MapView.isNearFront(anim, npcs.game.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(0, -1);
                        } 
                        else
                            blocked = true;
                        break;
                    case 1:
                        if (ignorePlayer)
                        {
                            anim.nextFrame();
                            anim.move(0, 1);
                        } 
                        else
                        if (!MapView.isNearBack(anim, npcs.game.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(0, 1);
                        } 
                        else
                            blocked = true;
                        break;
                    case 2:
                        if (ignorePlayer)
                        {
                            anim.nextFrame();
                            anim.move(-1,  0);
                        } 
                        else
                        if (!MapView.isOnRight(anim, npcs.game.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(-1,  0);
                        } 
                        else
                            blocked = true;
                        break;
                    case 3:
                        if (ignorePlayer)
                        {
                            anim.nextFrame();
                            anim.move(1,  0);
                        } 
                        else
                        if (!MapView.isOnLeft(anim, npcs.game.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(1,  0);
                        } 
                        else
                            blocked = true;
                }
                // Reaching sequence index 12 ends a normal walk, while blocked ends it early.
                if ((anim.getSequenceIndex() == 12) || (blocked))
                {
                    // On the other branch no pause is set, so the very next call draws a new
                    // direction.
                    if (Math.abs(npcs.random.nextInt() % 2) == 0)
                    {
                        paused = true;
                        switch (direction)
                        {
                            case 0:
                                anim.setFrame(6);
                                break;
                            case 1:
                                anim.setFrame(1);
                                break;
                            case 2:
                                anim.setFrame(11);
                                break;
                            case 3:
                                anim.setFrame(16);
                        }
                    }
                    // Cleared on both branches, so a walk never continues past this check.
                    moving = false;
                }
            }
        }
        else
        {
            if (++pauseTicks > 10)
            {
                pauseTicks = 0;
                paused = false;
            }
        }
    }
    
    
    /**
     * Not set by the constructor, so it starts false until code outside this class changes it.
     */
    boolean mirrorMode;
    /**
     * Supplies the random source, the game and level state, and the four walking sequences.
     */
    StageNpcs npcs;
}
