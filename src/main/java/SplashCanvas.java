/*
 * Splash screen that shows a centered logo, then a welcome picture, then opens the main menu. A
 * timer ticks every 500 ms after a one-second delay, raising timeTick and requesting a repaint.
 * paint draws into an off-screen buffer and copies it to the screen. Ticks 0 to 2 show the logo
 * and ticks 3 to 5 the welcome image; at tick 6 paint stops the timer and finishes, and any key
 * press finishes at once.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends FullCanvas {
    private GameMIDlet midlet;
    private int screenWidth;
    private int screenHeight;
    private Image logoImage, welcomeImage;
    private int initWork, leftWork;
    private int timeTick;
    private Timer timer; //定时器
    private Image buffer;
    private Graphics bufferGraphics;

    public SplashCanvas(GameMIDlet main) {
        super();
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (screenHeight < 208) {
            screenHeight = 208;
        }
        //初始化双缓冲
        buffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = buffer.getGraphics();

        initWork = 0;
        leftWork = 0;
        timeTick = 0;

        midlet = main;
        try {
            logoImage = Image.createImage("/xiangtone.png");
            welcomeImage = Image.createImage("/wel.png");
        } catch (Exception e) {
        }
        timer = new Timer();
        //定时执行任务
        timer.schedule(new TickTask(this), 1000L, 500L);
    }

    private void stopTimer() {
        if (timer != null) {
            // Clearing the field makes a second call find timer null and do nothing.
            timer.cancel();
            timer = null;
        }
    }

    public void paint(Graphics g) {
        // 设置绘制区域
        bufferGraphics.setClip(0, 0, screenWidth, screenHeight);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

        // 前三个周期居中显示标志
        if (timeTick < 3) {
            // Centering example: a 100-pixel-wide logo on a 176-pixel-wide screen is drawn at x
            // 38.
            bufferGraphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        // 随后显示欢迎画面
        else if (timeTick < 6) {
            bufferGraphics.drawImage(welcomeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (bufferGraphics != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // At tick 6 neither image is drawn, so a blank white frame is copied to the screen before
        // the menu is shown.
        if (timeTick >= 6) {
            stopTimer();
            finishSplash();
        }

    }

    private static class TickTask extends
            TimerTask { //定时任务实现类

        private final SplashCanvas splash;

        public void run() {
            // This runs on the timer's thread, while paint reads timeTick on the UI thread.
            splash.timeTick++;
            splash.repaint();
        }

        private TickTask(SplashCanvas splash) {
            super();
            this.splash = splash;
        }
    }

//-------------------------------------钩子----------------------------------//
    protected void keyPressed(int keyCode) {
        stopTimer();
        finishSplash();
    }

//-------------------------------内部方法------------------------------------//
    /**
     * 关闭欢迎画面,进入主菜单
     */
    private void finishSplash() {
        // Drops the splash images and buffer before the menu takes over; paint must not run
        // afterwards, since it uses bufferGraphics.
        if (logoImage != null) {
            logoImage = null;
        }
        if (welcomeImage != null) {
            welcomeImage = null;
        }
        if (buffer != null) {
            buffer = null;
        }
        if (bufferGraphics != null) {
            bufferGraphics = null;
        }
        System.gc();
        // STATE_MAIN_MENU must be set before showMenu so the opening menu is drawn.
        midlet.state = GameMIDlet.STATE_MAIN_MENU;
        midlet.showMenu();
    }
}
