/*
 * Stand-in for FullCanvas of the Nokia UI API, which no registry here serves: a Canvas that takes
 * the whole screen, as it does on a Nokia phone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, whereas Nokia's FullCanvas throws IllegalStateException from
 * addCommand.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        super();
        setFullScreenMode(true);
    }
}
