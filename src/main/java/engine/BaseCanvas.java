package engine;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's canvas: MIDP 2.0's GameCanvas, with its off-screen graphics and key states.
 */
public abstract class BaseCanvas extends GameCanvas {

    protected BaseCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }
}
