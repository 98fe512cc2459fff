/*
 * Draws one frame at a time from a sprite sheet split into a grid of equal frames, and steps
 * through a frame sequence. The constructor works out the grid size from the image size. setFrame
 * turns a 1-based frame number into a row and column. nextFrame walks the array given to
 * setSequence and wraps at the end. paint clips to one frame cell at the current position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimator {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int columnCount;
    private int rowCount;
    private int posX;
    private int posY;
    private int curColumn;
    private int curRow;
    private int frameIndex;
    private int[] sequence;
    private int sequenceIndex;
    private boolean visible = true;

    public SpriteAnimator(Image image, int width, int height) {
        this.image = image;
        this.frameWidth = width;
        this.frameHeight = height;
        // Integer division drops any part of a cell at the image edge, so a 100-pixel-wide sheet
        // with 32-pixel frames has 3 columns.
        this.columnCount = image.getWidth() / width;
        this.rowCount = image.getHeight() / height;
    }

    public final int getFrameHeight() {
        return this.frameHeight;
    }

    public final void paint(Graphics g) {
        if(this.visible) {
            g.setClip(this.posX, this.posY, this.frameWidth, this.frameHeight);
            // The whole sheet is shifted left and up by the frame's offset so that only the chosen
            // cell falls inside the clip.
            g.drawImage(this.image, this.posX - this.frameWidth * this.curColumn, this.posY - this.frameHeight * this.curRow, Graphics.TOP | Graphics.LEFT);
        }

        // The clip is reset to a 240×320 region from the origin even when the sprite is hidden.
        g.setClip(0, 0, 240, 320);
    }

    public final void setFrame(int frame) {
        // Numbers above the cell count are clamped to the last frame. Frame 0 or a negative number
        // matches no row, so the previous row and column are kept.
        if(frame > this.columnCount * this.rowCount) {
            frame = this.columnCount * this.rowCount;
        }

        this.frameIndex = frame;

        // frames are numbered from 1, row by row
        for(int row = 0; row < this.rowCount; ++row) {
            // With 4 columns and 2 rows, frame 6 falls in row 1 because 4 < 6 ≤ 8, and its column
            // is 6 − 4 − 1 = 1.
            if(frame > this.columnCount * row && frame <= this.columnCount * (row + 1)) {
                this.curRow = row;
                this.curColumn = frame - this.columnCount * row - 1;
            }
        }

    }

    /**
     * Copies the frames and restarts at the first entry, so later changes to the caller's array
     * have no effect.
     */
    public final void setSequence(int[] frames) {
        this.sequence = null;
        this.sequenceIndex = 0;
        this.sequence = new int[frames.length];

        for(int i = 0; i < this.sequence.length; ++i) {
            this.sequence[i] = frames[i];
        }

    }

    /**
     * setSequence must have set a non-empty sequence first. The index wraps to 0 only when it
     * reaches the length, so a sequence of three frames plays 0, 1, 2, 0.
     */
    public final void nextFrame() {
        if(this.sequenceIndex == this.sequence.length) {
            this.sequenceIndex = 0;
        }

        this.setFrame(this.sequence[this.sequenceIndex++]);
    }

    public final int getSequenceIndex() {
        return this.sequenceIndex;
    }

    public final int getFrameIndex() {
        return this.frameIndex;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public final void setVisible(boolean visible) {
        if(!visible) {
            this.visible = false;
        } else {
            this.visible = true;
        }

    }
}
