/*
 * Sprite run by a small random state machine that updateState advances. Each state selects the
 * frameSequences row with its own index, so the rows must stay in the order of the state
 * constants. START loops frames 0 and 1 until a 1-in-130 chance starts WALK, and WALK plays its
 * eight frames once before moving to FALL. FALL holds frame 2 until a 1-in-150 chance starts
 * TURN_LEFT, which plays once and returns to START. No transition leads to SWIM; once set, it
 * leaves for FALL on a 1-in-130 chance.
 */
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.game.Sprite;

public class WalkerSprite
        extends Sprite {

    public final int STATE_START = 0;
    public final int STATE_TURN_LEFT = 1;
    public final int STATE_WALK = 2;
    public final int STATE_FALL = 3;
    public final int STATE_SWIM = 4;
    public int state;
    //在相同的状态下循环播放这些帧 
    private int[][] frameSequences =
    {
        {
            0, 1
        }, //state = 0
        {
            2, 2, 1, 1, 1, 1, 1, 0
        }, //state = 1
        {
            0, 0, 1, 1, 1, 1, 2, 2
        }, //state = 2
        {
            2
        }, //state = 3
        {
            3
        } //state = 4 
    };

    public WalkerSprite(Image img, int frameW, int frameH) {
        super(img, frameW, frameH);
        defineCollisionRectangle(0, 10, 30, 46);
        // No frame sequence is set here, so until the first transition START steps through the
        // Sprite's default sequence of all frames.
        state = STATE_START;
    }
    //advance the animation and update the state
    public void updateState() {
        switch (state) {
            case STATE_START:
                nextFrame();
                if (GameUtil.randomInRange(1, 130) == 125) {
                    state =STATE_WALK;
                    setFrameSequence(frameSequences[state]);
                }
                break;

            case STATE_TURN_LEFT:
                // The state ends once getFrame reaches getFrameSequenceLength() - 1.
                if (getFrame() < getFrameSequenceLength() - 1) {
                    nextFrame();
                } else {
                    state = STATE_START;
                    setFrameSequence(frameSequences[state]);
                }
                break;

            case STATE_WALK:
                if (getFrame() < getFrameSequenceLength() - 1) {
                    nextFrame();
                } else {
                    state = STATE_FALL;
                    setFrameSequence(frameSequences[state]);
                }
                break;
            case STATE_FALL:
                if (GameUtil.randomInRange(1, 150) == 125) {
                    state = STATE_TURN_LEFT;
                    setFrameSequence(frameSequences[state]);
                }
                break;
            case STATE_SWIM:
                if (GameUtil.randomInRange(1, 130) == 89) {
                    state = STATE_FALL;
                    setFrameSequence(frameSequences[state]);
                }
                break;
        }
    }

    public void setState(int state) {
        this.state = state;
        setFrameSequence(frameSequences[state]);
    }

    public int getState() {
        return state;
    }
}
