/*
 * Top-level MIDlet that owns the Display and switches between the splash, menu, licence and game
 * screens, creating each one lazily and dropping references so their memory can be reclaimed. The
 * menu and the game screen are not meant to be held together: checkAuthAndStart drops the menu,
 * and showMenu drops the game when state is STATE_MAIN_MENU.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public Display display;
    private MenuCanvas menuScreen;
    private GameScreen gameScreen;
    private SplashCanvas splashScreen;
    public boolean active = true;
    AuthScreen authScreen;

    public GameMIDlet() {
        super();
        display = Display.getDisplay(this);
    }

    public static final byte STATE_RUNNING = 1;
    public static final byte STATE_MAIN_MENU = 2;
    public static final byte STATE_INGAME_MENU = 3;
    public byte state;

    /**
     * With nothing current this is a first launch, so the splash is shown. When resumed over the
     * game screen the game restarts, and any other screen is left as it was.
     */
    public void startApp() {
        Displayable currentDisplayable = display.getCurrent();

            if (currentDisplayable == null) {
                splashScreen = new SplashCanvas(this);
                display.setCurrent(splashScreen);

            } else if (currentDisplayable == gameScreen) {
                state = STATE_RUNNING;
                gameScreen.start();
            }

    }

    public void pauseApp() {

        Displayable currentDisplayable = display.getCurrent();

        if (currentDisplayable == gameScreen)
            //pause the game
            gameScreen.stop();
    }


    public void showMenu() {
        if (splashScreen != null)
            splashScreen = null;

        // A game is stopped and discarded only when state is STATE_MAIN_MENU; in other states the
        // game screen object is kept.
        if (gameScreen != null && state == STATE_MAIN_MENU) {
            gameScreen.stop();
            gameScreen = null;
        }

        //show the menu
        if (menuScreen == null)
            menuScreen = new MenuCanvas(this);

        display.setCurrent(menuScreen);
    }

    public void checkAuthAndStart() {

        if (menuScreen!=null)
        menuScreen = null;
        System.gc();

        authScreen = new AuthScreen(this);
        // A stored registration skips the purchase screen and starts the game at once, and
        // authScreen is dropped because the game no longer needs it.
        if (authScreen.isRegistered() ) //是否已经注册
        {
            if (gameScreen == null)
                gameScreen = new GameScreen(this);

            state = STATE_RUNNING;

            authScreen = null;

            display.setCurrent(gameScreen); //显示游戏屏幕
            gameScreen.start();
        } else {
            // 显示购买表单
            authScreen.showPurchaseForm();  
        }
    }

    public void exitGame() {

        System.gc();
        destroyApp(false);
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Returns null instead of throwing when the image cannot be read, so callers must check the
     * result.
     */
    public static Image loadImage(String imageURL) {
        Image image = null;
        try {
            image = Image.createImage(imageURL);
        } catch (IOException e) {
        }
        return image;
    }
}
