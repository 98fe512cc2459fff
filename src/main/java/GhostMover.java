public final class GhostMover
{
    private boolean ignoreWalls;
    private boolean paused;
    
    private int bitmapAnimationOffsetY;
    private int bitmapAnimationOffsetX;
    private int dy;
    private int dx;
    private boolean directionChosen;
    private boolean moving;
    private byte pauseTicks;
    private int direction;
    
    public GhostMover(boolean bln, StageNpcs stageNpcs, int i, int j, int k, int l)
    {
        npcs = stageNpcs;
        
        ignoreWalls = bln;
        
        dy = i;
        dx = j;
        
        bitmapAnimationOffsetY = k;
        bitmapAnimationOffsetX = l;
    }
    
    public final void move(SpriteAnimator anim)
    {
        if (mirrorMode)
        {
            // face the opposite way of the player
            if (npcs.level.player.avatar.getFrameIndex() == 6)
                anim.setFrame(1);
            if (npcs.level.player.avatar.getFrameIndex() == 1)
                anim.setFrame(6);
            
            if (npcs.level.player.avatar.getFrameIndex() == 11)
                anim.setFrame(16);
            if (npcs.level.player.avatar.getFrameIndex() == 16)
                anim.setFrame(11);
        }
        else if (!paused)
        {
            if (!moving)
            {
                direction = Math.abs(npcs.random.nextInt() % 4);
                
                int scrollX = 0;
                int scrollY = 0;
                
                if (npcs.active)
                {
                    scrollY = npcs.level.level.offsetY;
                }
                else
                {
                    scrollX = npcs.level.level.offsetX;
                }
                // stay put when the chosen direction would leave the allowed area
                if (((direction == 0) && (anim.getPosY() <= bitmapAnimationOffsetY + scrollY)) || ((direction == 1) && (anim.getPosY() >= bitmapAnimationOffsetX + scrollY)) || ((direction == 2) && (anim.getPosX() <= dy + scrollX)) || ((direction == 3) && (anim.getPosX() >= dx + scrollX)))
                {
                    return;
                }
                directionChosen = true;
            }
            if (directionChosen)
            {
                switch (direction)
                {
                    case 0:
                        anim.setSequence(npcs.frameSetA);
                        break;
                    case 1:
                        anim.setSequence(npcs.frameSetB);
                        break;
                    case 2:
                        anim.setSequence(npcs.frameSetC);
                        break;
                    case 3:
                        anim.setSequence(npcs.frameSetD);
                        break;
                }
                moving = true;
                directionChosen = false;
            }
            if (moving)
            {
                boolean blocked = false;
                
                switch (direction)
                {
                    case 0:
                        if (ignoreWalls)
                        {
                            anim.nextFrame();
                            anim.move(0, -1);
                        }
                        else
                        if (!MapView.isNearFront(anim, npcs.level.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(0, -1);
                        } 
                        else
                            blocked = true;
                        break;
                    case 1:
                        if (ignoreWalls)
                        {
                            anim.nextFrame();
                            anim.move(0, 1);
                        } 
                        else
                        if (!MapView.isNearBack(anim, npcs.level.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(0, 1);
                        } 
                        else
                            blocked = true;
                        break;
                    case 2:
                        if (ignoreWalls)
                        {
                            anim.nextFrame();
                            anim.move(-1,  0);
                        } 
                        else
                        if (!MapView.isOnRight(anim, npcs.level.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(-1,  0);
                        } 
                        else
                            blocked = true;
                        break;
                    case 3:
                        if (ignoreWalls)
                        {
                            anim.nextFrame();
                            anim.move(1,  0);
                        } 
                        else
                        if (!MapView.isOnLeft(anim, npcs.level.player.avatar))
                        {
                            anim.nextFrame();
                            anim.move(1,  0);
                        } 
                        else
                            blocked = true;
                }
                if ((anim.getSequenceIndex() == 12) || (blocked))
                {
                    int roll = 0;
                    
                    if ((roll = Math.abs(npcs.random.nextInt() % 2)) == 0)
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
    
    
    boolean mirrorMode;
    StageNpcs npcs;
}
