import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Sprite2: 替代外部的精灵动画运行库（原库不在本项目中，也没有可用的包）。
 * A small working replacement for the outside sprite-animation runtime, which no package
 * serves. Own code, written from its callers (BattleScreen, Scene, StageLoader, Monster,
 * RolePanel); it is not the original library.
 *
 * .sprite format (DataInputStream, big-endian):
 *   u8 F;  F x { s16 sx, sy, w, h, dx, dy }   frame = rectangle (sx,sy,w,h) of the PNG,
 *                                              drawn at (x+dx, y+dy)
 *   u8 A;  A x { u8 L; L x u8 frame }          action = list of frame numbers
 * nextFrame() moves one step along the current action and wraps; paint() never advances.
 */
public final class Sprite2 {
    Image owner;
    private short[] frames = new short[0];
    private int[][] actions = { { 0 } };
    private int sequence;
    private int index;
    private int posX;
    private int posY;
    private boolean visible = true;

    public Sprite2(String spx, String png) {
        try {
            this.owner = Image.createImage(png);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            InputStream in = getClass().getResourceAsStream(spx);
            if (in == null) {
                throw new IOException("missing " + spx);
            }
            DataInputStream data = new DataInputStream(in);
            short[] f = new short[data.readUnsignedByte() * 6];
            for (int i = 0; i < f.length; i++) {
                f[i] = data.readShort();
            }
            int[][] a = new int[data.readUnsignedByte()][];
            for (int i = 0; i < a.length; i++) {
                a[i] = new int[data.readUnsignedByte()];
                for (int j = 0; j < a[i].length; j++) {
                    a[i][j] = data.readUnsignedByte();
                }
            }
            data.close();
            this.frames = f;
            this.actions = a;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void move(int dx, int dy) {
        this.posX += dx;
        this.posY += dy;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    // 当前动作内的帧序号（从0开始）
    public final int getSequenceIndex() {
        return this.index;
    }

    // 切换动作并回到第0步
    public final void setSequence(int action) {
        this.sequence = action;
        this.index = 0;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void nextFrame() {
        this.index = (this.index + 1) % this.actions[this.sequence].length;
    }

    public final void paint(Graphics g) {
        if (!this.visible || this.owner == null) {
            return;
        }
        int f = this.actions[this.sequence][this.index] * 6;
        if (f + 6 > this.frames.length) {
            return;
        }
        int x = this.posX + this.frames[f + 4];
        int y = this.posY + this.frames[f + 5];
        g.setClip(x, y, this.frames[f + 2], this.frames[f + 3]);
        g.drawImage(this.owner, x - this.frames[f], y - this.frames[f + 1], Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
