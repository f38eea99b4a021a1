/*
 * Full-screen menu canvas whose screen is chosen by mode: the opening or in-game main menu, a
 * sound on/off choice, a scrolling story and controls text, and a help text. keyPressed routes
 * each key to the handler for the current mode. The handlers change menuIndex, soundIndex, scrollY
 * or mode and request a repaint, and paint draws the screen that mode and mainGame.state select.
 * mainGame.state is read on every key press and paint to decide between the opening and in-game
 * menu, so it must be set before this canvas is shown. Choosing the first entry drops the
 * opening-menu images and passes control on through mainGame.checkAuthAndStart.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.game.Sprite;

public class MenuCanvas extends FullCanvas {

    /**
     * The opening menu's FIRE handling reuses 2, 3 and 5 as both entry indexes and modes, and
     * MODE_RESERVED doubles as that menu's last index.
     */
    private final int MODE_MAIN = 0;
    private final int MODE_SOUND = 2;
    private final int MODE_STORY = 3;
    private final int MODE_BLANK = 4;    
    private final int MODE_HELP = 5;
    private final int MODE_RESERVED = 6;
    private GameMIDlet mainGame;
    private int screenWidth;
    private int screenHeight;
    private Image imageBackground;
    private Image imageCursor;
    private Image imageText1;
    private Image imageText2;
    private Image ingameMenuImage1;
    private Image ingameMenuImage2;
    private Image ingameCursorImage;
    private Sprite cursor;
    private byte menuIndex = 0;//菜单中光标选中的索引
    private int mode;//菜单模式
    private int exitCode;
    private byte soundIndex = 0;
    /**
     * Raw key codes, compared directly in the sound and story handlers, which, unlike
     * handleMainKey, do not go through getGameAction.
     */
    private final short KEY_LEFT_SOFT = -6;
    private final short KEY_RIGHT_SOFT = -7;
    private final short KEY_UP = -1;
    private final short KEY_DOWN = -2;
    private final short KEY_LEFT = -3;
    private final short KEY_RIGHT = -4;
    private final short KEY_FIRE = -5;
    private int tick = 0;
    private Image nextArrow;
    private Image okImage;
    private Font smallFont = null;
    private Font largeFont = null;
    private Font defaultFont = null;
    /**
     * Story layout: each line takes lineHeight pixels and text is shown between textTop and
     * textBottom. scrollY is the y of the first line; it starts at textTop and decreases as the
     * text scrolls up.
     */
    private int lineHeight = 20;
    private int textTop = 30;
    private int textBottom = 150;
    private int scrollY = textTop;

    public MenuCanvas(GameMIDlet main) {
        super();
        screenWidth = getWidth();
        screenHeight = getHeight();
        mainGame = main;

        // Heights under 208 are raised to 208, so everything placed relative to screenHeight
        // assumes at least that height.
        if (screenHeight < 208) {
            screenHeight = 208;
        }
        menuIndex = 0;
        soundIndex = 0;

        imageBackground = GameMIDlet.loadImage("/caidan.png");
        imageCursor = GameMIDlet.loadImage("/guangbiao.png");
        imageText1 = GameMIDlet.loadImage("/ziti1.png");
        imageText2 = GameMIDlet.loadImage("/ziti2.png");
        nextArrow = GameMIDlet.loadImage("/prenext.png");
        okImage = GameMIDlet.loadImage("/ok.png");
        // The cursor image is cut into 19 by 10 frames, and nextFrame steps through them on each
        // key in the opening menu.
        cursor = new Sprite(imageCursor, 19, 10);
        cursor.setPosition(80, 80);

        ingameMenuImage1 = GameMIDlet.loadImage("/menuIngame1.png");
        ingameMenuImage2 = GameMIDlet.loadImage("/menuIngame2.png");
        ingameCursorImage = GameMIDlet.loadImage("/guangbiao2.png");

        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        defaultFont = Font.getDefaultFont();
        // With exitCode 10, the right soft key in sound or story mode returns to the main menu. Any
        // other value uses up one press and resets it to 10.
        exitCode = 10;


        mode = MODE_MAIN;
    }

    protected void keyPressed(int keyCode) {
        switch (mode) {
            case MODE_MAIN:
                handleMainKey(keyCode);
                break;
            case MODE_SOUND:
                handleSoundKey(keyCode);
                break;
            case MODE_STORY:
                handleStoryKey(keyCode);
                break;

            case MODE_BLANK:
                if (keyCode == KEY_LEFT_SOFT) {
                    mode = MODE_MAIN;
                }
                break;
            // Help mode is left with the left soft key, which matches the label drawn at the
            // bottom left.
            case MODE_HELP:
                if (keyCode == KEY_LEFT_SOFT) {
                    mode = MODE_MAIN;
                }
                repaint();
            default:
                break;
        }
    }

    //处理游戏菜单画面，游戏菜单现在分为两类，一类是第一次执行的菜单，一类是ingame菜单
    private void handleMainKey(int keyCode) {
        // getGameAction turns the device key code into UP, DOWN or FIRE, so both main menus follow
        // the device's key mapping rather than raw codes.
        int code = getGameAction(keyCode);
        //如果当前游戏状态是主菜单
        if (mainGame.state == GameMIDlet.STATE_MAIN_MENU) {
            switch (code) {
                case UP:
                    // The opening menu has seven rows, 0 to 6, and wraps at both ends: UP from 0
                    // goes to 6, and DOWN from 6 goes to 0.
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = MODE_RESERVED;
                    }
                    break;
                case Canvas.DOWN:
                    menuIndex++;
                    if (menuIndex > MODE_RESERVED) {
                        menuIndex = 0;
                    }
                    break;
                case Canvas.FIRE:
                    // Entries 1 and 4 have no action, so FIRE on them only advances the cursor
                    // frame and repaints.
                    switch (menuIndex) {
                        case 0:
                            // Returning here skips the cursor update and repaint below, which
                            // matters because releaseImages sets cursor to null.
                            releaseImages();
                            return;                            
                        case 2:
                            mode = MODE_SOUND;
                            break;
                        case 3:
                            mode = MODE_STORY;
                            break;
                        case 5:
                            mode = MODE_HELP;
                            break;
                        case 6:
                            mainGame.exitGame();
                            return;
                    }
                    break;
            }
            // Rows are 15 pixels apart starting at y 80, so entry 3 puts the cursor at y 125.
            cursor.setPosition(80, 80 + menuIndex * 15);
            cursor.nextFrame();
        } else if (mainGame.state == GameMIDlet.STATE_INGAME_MENU) {
            //游戏进行中的菜单
            switch (code) {
                case Canvas.UP:
                    // The in-game menu has four rows, 0 to 3, and wraps the same way.
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 3;
                    }
                    break;
                case Canvas.DOWN:
                    menuIndex++;
                    if (menuIndex > 3) {
                        menuIndex = 0;
                    }
                    break;
                case Canvas.FIRE:
                    switch (menuIndex) {
                        case 0:
                        	  releaseImages();
                            return;                            
                        case 1:
                            mode = MODE_STORY;
                            break;
                        case 2:
                            // STATE_MAIN_MENU must be set before showMenu so that paint picks the
                            // opening menu.
                            mainGame.state = GameMIDlet.STATE_MAIN_MENU;
                            cursor.setPosition(80, 80 + menuIndex * 15);
                            mainGame.showMenu();
                            break;
                        case 3:
                            mainGame.exitGame();
                            return;

                    }
                    break;
            }
        }

        // Reached on every path that does not return, so cursor moves and mode changes are drawn
        // at once.
        repaint();
    }

    private void handleSoundKey(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
                // soundIndex only takes the values 0 and 1, so UP and DOWN both just toggle it.
                soundIndex--;
                if (soundIndex < 0) {
                    soundIndex = 1;
                }
                break;
            case KEY_DOWN:
                soundIndex++;
                if (soundIndex > 1) {
                    soundIndex = 0;
                }
                break;
            case KEY_RIGHT_SOFT:
                // The right soft key confirms the choice: entry 0 sets mainGame.active true, and
                // entry 1 sets it false.
                switch (soundIndex) {
                    case 0:
                        mainGame.active = true;
                        break;
                    case 1:
                        mainGame.active = false;
                        break;
                }
                if (exitCode == 10) {
                    mode = MODE_MAIN;
                } else {
                    exitCode = 10;
                }
                break;
        }
        repaint();
    }

    private void handleStoryKey(int keyCode) {
        switch (keyCode) {
            case KEY_UP:
                // UP scrolls back one line but is clamped at textTop, so the first line never
                // moves below y 30.
                if (scrollY < textTop) {
                    scrollY += lineHeight;
                }
                if (scrollY > textTop) {
                    scrollY = textTop;
                }
                break;
            case KEY_DOWN:
                // DOWN scrolls while the end of the text lies below textBottom. With 18 lines of
                // 20 pixels the test is scrollY + 360 > 150, so scrollY stops at -210, which
                // leaves the last line at y 130.
                if (scrollY + lineHeight * storyLines.length > textBottom) {
                    scrollY -= lineHeight;
                }
                break;
            case KEY_RIGHT_SOFT:
                if (exitCode == 10) {
                    mode = MODE_MAIN;
                } else {
                    exitCode = 10;
                }
                break;
        }
        repaint();
    }

    /*
     * 绘制音乐开关设置菜单
     */
    private void drawSoundMenu(Graphics g) {
        g.setColor(0, 191, 255);//填充矩形背景色
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Only the currently chosen label is drawn, at one fixed spot; the bottom-right label
        // matches the right soft key that confirms the choice.
        String[] menu = {"声音开", "声音关"};
        g.setColor(240, 128, 128);
        g.drawString(menu[soundIndex], 70, 77, Graphics.TOP | Graphics.LEFT);//绘制字符串菜单

        g.setColor(255, 0, 0);//设置菜单标识颜色
        g.drawString("确定", screenWidth - 30, screenHeight - 25, Graphics.TOP | Graphics.LEFT);//绘制每个菜单的标识
    }

    /*
     * 绘制空白页面
     */
    private void drawBlank(Graphics g) {
    }
    private String[] helpLines = {"发行商：示例软件",
        "网址：www.publisher.example", "客服电话:         ",
        "   000－0000000", "客服手机:             ", "   10000000000",
        "客服邮箱：            ", "customer@publisher.example",
        "开发商：             ", "示例软件开发", "有限公司"};
    /*
     * 绘制帮助画面
     */

    private void drawHelp(Graphics g) {
        g.setColor(0, 0, 205);//填充矩形背景色
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(240, 128, 128);//设置菜单字体颜色
        for (int i = 0; i < helpLines.length; i++) {
            // The 11 lines run from y 20 to y 170.
            g.drawString(helpLines[i], 5, 20 + i * 15, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(255, 0, 0);//设置菜单标识颜色
        g.drawString("返回", 10, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
    }
    private String[] storyLines = {"             游戏背景", "炎热的夏天，神秘的海洋，",
        "一群色彩斑斓的热带鱼在", "悠闲地游着,突然一个神", "秘的来客，搅乱了它们的",
        "平静.来吧，来一点冰凉和", "悠闲，和我们一起,      ", "游翔在海底的世界吧。",
        "                     ", "                     ", "          游戏操作",
        "2/上方向键：上移", "4/左方向键：左移", "6/右方向键：右移", "8/下方向键：下移",
        "5/确定键：攻击", "右软键：暂停", "左软键：调出游戏菜单"};

    /*
     * 游戏故事背景
     */
    private void drawStory(Graphics g) {
        g.setColor(0, 0, 205);//填充矩形背景色
        g.fillRect(0, 0, screenWidth, screenHeight);

        //绘制上下翻页标记
        if (scrollY < textTop) {
            // The up marker appears only after scrolling. The clip covers an 11 by 6 area at y 4,
            // and the image is also drawn at y 4, so only the top six rows of nextArrow show.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(screenWidth / 2 - 5, 4, 11, 6);
            g.drawImage(nextArrow, screenWidth / 2 - 5, 4, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(defaultFont);
        g.setColor(240, 128, 128);

        for (int i = 0; i < storyLines.length; i++) {
            int y = scrollY + i * lineHeight;
            // 文字在视图最上一行的时候停止渲染文字（防止文字叠加）
            // textTop - 5 : 文字在最上一行的时候，底部超出一点点的效果
            if (y + defaultFont.getHeight() >= textTop - 5) {
                // 文字在视图最下一行的时候停止渲染文字（防止文字叠加）
                if (y > textBottom) {
                    break;
                }
                g.drawString(storyLines[i], 6, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The down marker shows while text remains below textBottom, which is the same test
        // handleStoryKey uses. The image is drawn 5 pixels above its 6-pixel clip, so rows 5 to 10
        // of nextArrow show rather than the top rows.
        if (scrollY + storyLines.length * lineHeight > textBottom) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.clipRect(screenWidth / 2 - 5, screenHeight - 8, 11, 6);
            g.drawImage(nextArrow, screenWidth / 2 - 5, screenHeight - 8 - 5, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The clip is the 15 by 15 bottom-right corner, while okImage starts 30 pixels from the
        // right edge, so only the part of it from x offset 15 onward shows.
        g.clipRect(screenWidth - 15, screenHeight - 15, 15, 15);
        g.drawImage(okImage, screenWidth - 30, screenHeight - 15, Graphics.TOP | Graphics.LEFT);
    }
    //绘制游戏开始菜单
    private void drawMainMenu(Graphics g) {
        g.setColor(0xffffee);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(imageBackground, 0, 0, Graphics.TOP | Graphics.LEFT);//绘制游戏背景图片
        // Both label images share the position 100, 80. imageText1 is the full list, and
        // imageText2 is drawn over it through a 57 by 15 clip on row menuIndex, so only the chosen
        // row shows the second image.
        g.drawImage(imageText1, 100, 80, Graphics.TOP | Graphics.LEFT);// 绘制没有被选中的菜单字符串
        cursor.paint(g);//绘制光标
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(100, 80 + menuIndex * 15, 57, 15);
        // The clip is left on that row when this method returns.
        g.drawImage(imageText2, 100, 80, Graphics.TOP | Graphics.LEFT);
    }

    //绘制游戏运行过程中需要显示的菜单
    private void drawInGameMenu(Graphics g) {
        g.setColor(0xffffee);
        g.fillRect(0, 0, screenWidth, screenHeight);// 填充整个画面的背景色
        g.drawImage(imageBackground, 0, 0, Graphics.TOP | Graphics.LEFT); // 绘制游戏背景图片
        // Row highlighting works as in drawMainMenu, with ingameMenuImage1 shown through a 71 by
        // 15 clip over ingameMenuImage2; here the cursor is a plain image placed by menuIndex
        // rather than the Sprite.
        g.drawImage(ingameCursorImage, 80, 80 + menuIndex * 15, Graphics.TOP | Graphics.LEFT); //绘制光标
        g.drawImage(ingameMenuImage2, 100, 80, Graphics.TOP | Graphics.LEFT);// 绘制没有被选中的菜单字符串

        g.setClip(100, 80 + menuIndex * 15, 71, 15);// 截取指定图片区域，然后进行绘制                
        g.drawImage(ingameMenuImage1, 100, 80, Graphics.TOP | Graphics.LEFT);

        // Unlike drawMainMenu, this method restores the full-screen clip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    //绘制屏幕
    public void paint(Graphics g) {

        switch (mode) {
            case MODE_MAIN:
                // 状态2为主菜单，否则为游戏中菜单
                if (mainGame.state == GameMIDlet.STATE_MAIN_MENU) {
                    drawMainMenu(g);
                    return;
                } else {
                    drawInGameMenu(g);
                    return;
                }
            case MODE_SOUND:
                drawSoundMenu(g);
                break;
            case MODE_STORY:
                drawStory(g);
                break;            
            case MODE_BLANK:
                drawBlank(g);
                break;
            case MODE_HELP:
                drawHelp(g);
                break;
        }

    }

    //释放资源
    private void releaseImages() {

        // Drops the opening-menu images and cursor so they can be reclaimed. The in-game images
        // and fonts are kept. After this call, the main-menu drawing and key paths must not run,
        // since they dereference these fields.
        if (imageBackground != null) {
            imageBackground = null;
        }
        if (imageCursor != null) {
            imageCursor = null;
        }
        if (cursor != null) {
            cursor = null;
        }
      	if (imageText1 != null) {
            imageText1 = null;
        }
        if (imageText2 != null) {
            imageText2 = null;
        }
        System.gc();        
        mainGame.checkAuthAndStart();        
    }
}
