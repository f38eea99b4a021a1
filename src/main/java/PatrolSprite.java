/*
 * A sprite that patrols horizontally between two x limits drawn from GameUtil.randomInRange. At
 * each limit it turns and jumps to a new height. Its size tier comes from the frame height and
 * decides which of two colliding sprites is hidden.
 */
import javax.microedition.lcdui.Image;

public class PatrolSprite extends javax.microedition.lcdui.game.Sprite {

	public byte tier;
  public int direction;
	private boolean turning = false;
	private int[][] frames;

	// 活动范围极限
	private int leftLimit;
	private int rightLimit;
	public byte phase;

	public boolean visible;

	public PatrolSprite(Image image, int frameW, int frameH) {
		super(image, frameW, frameH);

		// For example, a frame height of 40 gives tier 3, 20 gives tier 2, and 10 gives tier 1.
		if (frameH >= 30)
			tier = 3;

		if (frameH >= 16 && frameH < 30)
			tier = 2;

		if (frameH < 16)
			tier = 1;

		// 向右巡逻
		direction = 1;
		// 左走极限
		leftLimit = GameUtil.randomInRange(-80, -150);
		// 右走极限
		rightLimit = GameUtil.randomInRange(200, 250);
	}

	public void setFrameSequences(int frames[][]) {
		this.frames = frames;
	}

	public void update() {
		nextFrame();
		// Moves horizontally by direction pixels each call, so the starting direction of 1 means
		// one pixel to the right per update.
		move(direction, 0);

    if (direction > 0) {
      if(getX() > rightLimit)
				turning = true;
			else 
				turning = false;
    } else {
			if (getX() < leftLimit)
				turning = true;
			else
				turning = false;
		}

		// On a turn the frame sequence for the new heading is set, with tier 1 using different
		// frame indices from larger sprites, and y is redrawn from GameUtil.randomInRange(50,
		// 180).
		if (turning) {
			if (direction > 0) {			
				if (tier == 1) {
					setFrameSequence(new int[] { 3, 4, 5 });
				} else {
					setFrameSequence(new int[] { 0, 1, 2 });
				}			
				this.setPosition(getX(), GameUtil.randomInRange(50, 180));
			} else {
				if (tier == 1) {
					setFrameSequence(new int[] { 0, 1, 2 });
				} else {
					setFrameSequence(new int[] { 5, 6, 7 });
				}
				this.setPosition(getX(), GameUtil.randomInRange(50, 180));
			}
			direction = -direction;
		}

	}

	public void collideWith(PatrolSprite sprite) {
		// Passing false asks for a bounding-rectangle test; when the tiers are equal, this sprite
		// is the one hidden, not the other.
		if (this.collidesWith(sprite, false)) {
			if (this.tier > sprite.tier) {
				sprite.setVisible(false);
			} else {
				this.setVisible(false);
			}
		}
	}

}
