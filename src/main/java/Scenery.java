/*
 * Keeps the level's backdrop, score-bar images, lives and score, and paints them in one pass:
 * backdrop, bar frame, the fill cut to the score, then white text at the top corners. All three
 * images must be set before paint, which calls methods on each of them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level's backdrop, with the lives, the score and the score bar drawn over it.
 */
public class Scenery {

    private Image background;
    private Image fillImage;
    private Image frameImage;
    private int lives;
    private int score;

    public void setBackground(Image background) {
        this.background = background;
    }

    public void setFillImage(Image fillImage) {
        this.fillImage = fillImage;
    }

    public void setFrameImage(Image frameImage) {
        this.frameImage = frameImage;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void paint(Graphics g) {
        // drawImageClipped sets the clip to the whole 176x208 play area first and last.
        GameUtil.drawImageClipped(g, this.background, 0, 0, 176, 208, 0, 0);

        // 66 wins the level, so the fill shows score/66 of the bar.
        g.drawImage(this.frameImage, 61, 4, Graphics.TOP | Graphics.LEFT);
        // Multiplying before dividing keeps the share exact to the pixel: an 80-pixel fill at
        // score 33 shows 80 * 33 / 66 = 40 pixels, and score 0 shows none.
        GameUtil.drawImageClipped(g, this.fillImage, 0, 0,
                this.fillImage.getWidth() * this.score / 66, this.fillImage.getHeight(), 61, 4);

        g.setColor(0xffffff);
        g.drawString("生命:" + this.lives, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("分数:" + this.score, 174, 2, Graphics.TOP | Graphics.RIGHT);
    }
}
