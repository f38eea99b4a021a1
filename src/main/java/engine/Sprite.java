package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's sprite: MIDP 2.0's Sprite, with the few names the game's sprites use beside it.
 */
public class Sprite extends javax.microedition.lcdui.game.Sprite {

    /** -1 facing left, 1 facing right. */
    public int facing;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(image, frameWidth, frameHeight);
    }

    public void draw(Graphics g) {
        paint(g);
    }

    /** The collision box. */
    public void setBounds(int x, int y, int width, int height) {
        defineCollisionRectangle(x, y, width, height);
    }

    public void setSequence(int[] sequence) {
        setFrameSequence(sequence);
    }

    /** The length of the current frame sequence. */
    public int getFrameCount() {
        return getFrameSequenceLength();
    }
}
