/*
 * Runs a whole play session on a MIDP GameCanvas. A thread started by start() runs tick and then
 * render about every 25 ms until stop() clears running. tick is a state machine over the STATE_
 * constants: it loads a level behind a short loading screen, runs input and game rules during
 * play, moves through three levels on wins, and returns control to the midlet menu on a loss or
 * after the last level. updateGame moves the hero, enemies, swarm, pearl, shark and turtle and
 * turns their collisions into score, lives and scripted hero phases; render draws the result into
 * the off-screen buffer and flushes it, while two MIDI players loop the play and win tunes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class GameScreen
        extends GameCanvas
        implements Runnable {

    private GameMIDlet midlet;
    private int screenWidth;
    private int screenHeight;

    private Thread thread;
    private boolean running = false;
    private Graphics screenGraphics;
    private Scenery scenery;
    private Image smallImage, mediumImage, bigImage;
    /**
     * Working copy of the hero's top-left position: input, phase 3 and loseLife change these and
     * then push them into hero with setPosition.
     */
    private int heroX, heroY;
    /**
     * Holds the last direction key bit. 100 matches none of GameCanvas's LEFT, RIGHT, UP or DOWN
     * bits, so the first press takes the reset branch in handleInput.
     */
    private int lastDirection = 100;
    private byte moveSpeed = 1;
    public GameUtil random;

    private PlayerSprite hero;
    /**
     * Five fixed enemy slots, filled by each loadLevel method and set to null by releaseImages
     * between levels.
     */
    private PatrolSprite enemies[] = new PatrolSprite[5];
    private SpriteSwarm swarm;

    /**
     * One bubble sprite shared by hero phases 1, 2 and 3. It is built in the constructor rather
     * than per level, so it outlives releaseImages.
     */
    private Sprite bullet;

    private WalkerSprite pearl;

    private Sprite turtle;

    private Sprite explosion;
    private SwimmerSprite shark;

    private byte state;
    public static final byte STATE_START = 0;
    public static final byte STATE_PAUSED = 3;
    public static final byte STATE_RUN = 1;
    public static final byte STATE_OVER = 4;
    public static final byte STATE_LOADING = 2;
    public static final byte STATE_WIN = 5;
    public static final byte STATE_END = 6;

    /**
     * Current level, 1 to 3: initLevel switches on it and the win branch of tick advances it.
     */
    private byte level;
    private Image loadingImage, loadingBar;
    /**
     * Ticks spent on the loading screen, 0 to 3; renderLoading turns it into the progress bar
     * width.
     */
    private int counter;
    /**
     * Index into enemies of the one that bit the hero; phase 2 reads it.
     */
    private int hitIndex;
    /**
     * Decorative sprite that renderShot moves upward and respawns at the bottom; nothing in this
     * class tests it for collisions.
     */
    private Sprite shot;
    private int shotX, shotY;
    /**
     * Key codes compared with keyPressed's argument for the two soft keys.
     */
    private final short KEY_SOFT_LEFT =-6;
    private final short KEY_SOFT_RIGHT =-7;
    /**
     * Tracks whether the right soft key last paused or resumed.
     */
    private boolean paused =false;

    public GameScreen(GameMIDlet midlet) {
        // Passing false keeps key events flowing to keyPressed, which the soft-key handling needs;
        // getKeyStates polling works either way.
        super(false);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // GameCanvas.getGraphics draws into the off-screen buffer, and nothing appears until
        // flushGraphics, which render's drawing paths call.
        this.screenGraphics = getGraphics();
        this.loadingImage =  GameMIDlet.loadImage("/level1/j2.png");
        this.loadingBar =  GameMIDlet.loadImage("/level1/j4.png");
        this.bullet = new Sprite( GameMIDlet.loadImage("/pao.png"), 16, 16);

        this.counter = 0;
        this.random = new GameUtil();
        this.state = STATE_START;
    }

    private void startGame() {
        // Entering STATE_LOADING first shows the loading screen before the first tick of play.
        state=STATE_LOADING;
        level = 1;
        initLevel();
    }

    private void initLevel() {

        this.heroX = 10;
        this.heroY = 110;

        // A fresh PlayerSprite is built each level at (10, 110) with speed 2, so any growth from
        // the previous level is dropped along with its larger image.
        this.hero = new PlayerSprite( GameMIDlet.loadImage("/nomo.png"), 16, 16);
        this.hero.setPosition(this.heroX, this.heroY);
        this.hero.speed=2;
        this.hero.setFrameSequence(new int[]{0, 1, 2});
        this.hero.lives = 5;
        this.hero.score = 0;
        // A level outside 1 to 3 matches no case and loads nothing.
        switch (level) {
            case 1:
                loadLevel1();
                break;
            case 2:
                loadLevel2();
                break;
            case 3:
                loadLevel3();
        }

    }

    private void loadLevel1() {

        this.scenery = new Scenery();
        // The hero is rebuilt in initLevel, so each level starts at 5 lives and 0 score.
        this.scenery.setLives(this.hero.lives);
        this.scenery.setScore(this.hero.score);

        this.scenery.setBackground(GameMIDlet.loadImage("/level1/beijing.png"));
        this.scenery.setFillImage(GameMIDlet.loadImage("/level1/j2.png"));
        this.scenery.setFrameImage(GameMIDlet.loadImage("/level1/j4.png"));


        // The three enemy sizes share these images, and releaseImages drops them before the next
        // level loads its own set.
        smallImage =  GameMIDlet.loadImage("/level1/xiaoyu.png");
        mediumImage =  GameMIDlet.loadImage("/level1/zhongyu.png");
        bigImage =  GameMIDlet.loadImage("/level1/dayu.png");

        // The pearl, shot, turtle, shark and explosion are built only here. loadLevel2 and
        // loadLevel3 reuse them, so level 1 must load first, and releaseImages leaves them in
        // place.
        pearl = new WalkerSprite( GameMIDlet.loadImage("/zhenzhu.png"), 37, 46);
        pearl.setPosition(17,170);

        // Slot 0 starts at x -10, inside the range renderEnemies draws (-20 to 200); slots 3 and 4
        // start left of it at -40 and -70, and slots 1 and 2 start right of it at 210 and 220.
        enemies[0] = new PatrolSprite(smallImage, 13, 10);
        enemies[0].setPosition(-10, 140);
        enemies[0].setFrameSequence(new int[]{0, 1, 2});
        enemies[0].phase = 1;
        enemies[0].setFrameSequences(new int[][]{{0, 1, 2}, {3, 4, 5}});


        enemies[1] = new PatrolSprite(mediumImage, 24, 24);
        enemies[1].setPosition(210, 100);
        enemies[1].phase = -1;
        enemies[1].setFrameSequence(new int[]{0, 1, 2});
        enemies[1].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});


        enemies[2] = new PatrolSprite(bigImage, 30, 30);
        enemies[2].setPosition(220, 150);
        enemies[2].setFrameSequence(new int[]{0, 1, 2});
        enemies[2].phase = -1;
        enemies[2].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});

        enemies[3] = new PatrolSprite(mediumImage, 24, 24);
        enemies[3].setPosition(-40, 130);
        enemies[3].phase = 1;
        enemies[3].setFrameSequence(new int[]{5, 6, 7});
        enemies[3].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});


        enemies[4] = new PatrolSprite(bigImage, 30, 30);
        enemies[4].setPosition(-70, 130);
        enemies[4].phase = 1;
        enemies[4].setFrameSequence(new int[]{5, 6, 7});
        enemies[4].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});


        // The swarm uses the small image with a 10-pixel frame height, which SpriteSwarm ranks as
        // level 1.
        swarm = new SpriteSwarm(smallImage, 13, 10, 5);
        swarm.spawnWave();

       shot=new Sprite( GameMIDlet.loadImage("/pao.png"),16,16);
        shotX=120;
        shotY=220;
        shot.setPosition(shotX,shotY);

        turtle = new Sprite(GameMIDlet.loadImage("/wugui.png"), 22, 22);
        turtle.setPosition(100, 220);


        // The shark starts at x 335, beyond the 176 limit render uses to decide whether to draw
        // it.
        shark =new SwimmerSprite(GameMIDlet.loadImage("/shayu.png"),88,57);
        shark.endX = -300;
        shark.startX = 600;
        shark.setPosition(335,150);



        // The explosion starts hidden: the turtle collision in updateGame shows it, and phase 4
        // plays its four frames.
        explosion=new Sprite( GameMIDlet.loadImage("/baozha.png"),56,50);
        explosion.setVisible(false);
        explosion.setFrameSequence(new int[]{0, 1, 2, 3});

    }

    private void loadLevel2() {
        this.scenery = new Scenery();
        this.scenery.setLives(this.hero.lives);
        this.scenery.setScore(this.hero.score);

        this.scenery.setBackground(GameMIDlet.loadImage("/level2/beijing.png"));
        this.scenery.setFillImage(GameMIDlet.loadImage("/level2/j2.png"));
        this.scenery.setFrameImage(GameMIDlet.loadImage("/level2/j4.png"));

        smallImage =  GameMIDlet.loadImage("/level2/xiaoyu.png");
        mediumImage =  GameMIDlet.loadImage("/level2/zhongyu.png");
        bigImage =  GameMIDlet.loadImage("/level2/dayu.png");


        enemies[0] = new PatrolSprite(smallImage, 13, 10);
        enemies[0].setPosition(-10, 140);
        enemies[0].setFrameSequence(new int[]{0, 1, 2});
        enemies[0].phase = 0;
        enemies[0].setFrameSequences(new int[][]{{0, 1, 2}, {3, 4, 5}});


        enemies[1] = new PatrolSprite(mediumImage, 24, 24);
        enemies[1].setPosition(210, 100);
        enemies[1].phase = 1;
        enemies[1].setFrameSequence(new int[]{0, 1, 2});
        enemies[1].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});


        enemies[2] = new PatrolSprite(bigImage, 30, 30);
        enemies[2].setPosition(220, 150);
        enemies[2].setFrameSequence(new int[]{0, 1, 2});
        enemies[2].phase = 1;
        enemies[2].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});

        enemies[3] = new PatrolSprite(mediumImage, 24, 24);
        enemies[3].setPosition(-40, 130);
        enemies[3].phase = 1;
        enemies[3].setFrameSequence(new int[]{5, 6, 7});
        enemies[3].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});


        enemies[4] = new PatrolSprite(bigImage, 30, 30);
        enemies[4].setPosition(-70, 130);
        enemies[4].phase = 1;
        enemies[4].setFrameSequence(new int[]{5, 6, 7});
        enemies[4].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});

        swarm = new SpriteSwarm(smallImage, 13, 10, 5);
        swarm.spawnWave();
        // shark is the one loadLevel1 built; only its endX and startX change from level to level.
        shark.endX = -200;
        shark.startX = 500;
    }

    private void loadLevel3() {
        this.scenery = new Scenery();
        this.scenery.setLives(this.hero.lives);
        this.scenery.setScore(this.hero.score);
        this.scenery.setBackground(GameMIDlet.loadImage("/level3/beijing.png"));
        this.scenery.setFillImage(GameMIDlet.loadImage("/level3/j2.png"));
        this.scenery.setFrameImage(GameMIDlet.loadImage("/level3/j4.png"));

        smallImage =  GameMIDlet.loadImage("/level3/xiaoyu.png");
        mediumImage =  GameMIDlet.loadImage("/level3/zhongyu.png");
        bigImage =  GameMIDlet.loadImage("/level3/dayu.png");


        enemies[0] = new PatrolSprite(smallImage, 13, 10);
        enemies[0].setPosition(-10, 140);
        enemies[0].setFrameSequence(new int[]{0, 1, 2});
        enemies[0].phase = 0;
        enemies[0].setFrameSequences(new int[][]{{0, 1, 2}, {3, 4, 5}});


        enemies[1] = new PatrolSprite(mediumImage, 24, 24);
        enemies[1].setPosition(210, 100);
        enemies[1].phase = 1;
        enemies[1].setFrameSequence(new int[]{0, 1, 2});
        enemies[1].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});


        enemies[2] = new PatrolSprite(bigImage, 30, 30);
        enemies[2].setPosition(220, 150);
        enemies[2].setFrameSequence(new int[]{0, 1, 2});
        enemies[2].phase = 1;
        enemies[2].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});

        enemies[3] = new PatrolSprite(mediumImage, 24, 24);
        enemies[3].setPosition(-40, 130);
        enemies[3].phase = 1;
        enemies[3].setFrameSequence(new int[]{5, 6, 7});
        enemies[3].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});


        enemies[4] = new PatrolSprite(bigImage, 30, 30);
        enemies[4].setPosition(-70, 130);
        enemies[4].phase = 1;
        enemies[4].setFrameSequence(new int[]{5, 6, 7});
        enemies[4].setFrameSequences(new int[][]{{0, 1, 2}, {5, 6, 7}});

        swarm = new SpriteSwarm(smallImage, 13, 10, 5);
        swarm.spawnWave();

        shark.endX = -200;
        shark.startX = 400;
    }

    /**
     * Drops the per-level scenery, images, enemies and swarm so they can be collected before the
     * next level loads; the hero, bubble and level-1 extras stay referenced.
     */
    private void releaseImages() {
        if (this.scenery != null) {
            this.scenery = null;
        }

        if (this.smallImage != null) {
            this.smallImage = null;
        }
        if (this.mediumImage != null) {
            this.mediumImage = null;
        }
        if (this.bigImage != null) {
            this.bigImage = null;
        }
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i] != null) {
                this.enemies[i] = null;
            }
        }
        if (this.swarm != null) {
            this.swarm = null;
        }
    }

    public void start() {
        // Players are built only while the midlet is active; otherwise music and winMusic keep
        // whatever they held, possibly null.
        if(this.midlet.active){
            try {
                music = Manager
                        .createPlayer(getClass().getResourceAsStream("/Music.mid"),
                                "audio/midi");
                music.prefetch();
                winMusic = Manager
                        .createPlayer(getClass().getResourceAsStream("/win.mid"),
                                "audio/midi");
                winMusic.prefetch();
                music.realize();
                music.setLoopCount(-1);//设置循环播放次数，-1为无限循环
                winMusic.realize();
                winMusic.setLoopCount(-1);//设置循环播放次数，-1为无限循环
            } catch (IOException e) {
            } catch (MediaException e) {
            }
        }
        // Each call starts a new loop thread. stop ends a thread only by clearing running, which
        // the loop checks once per pass.
        this.running = true;
        this.thread = new Thread(this);
        this.thread.start();

        // The catch-all also absorbs the NullPointerException thrown when no player exists, and
        // the game then runs without music.
        try {
            music.prefetch();
            music.start();
        } catch (Exception ex) {

        }
    }

    public void stop() {
        // Clearing running lets run finish its current pass and exit. State, level and game
        // objects are left as they are, so a later start continues from them.
        this.running = false;
        this.releaseMusic();
    }

    /**
     * Each pass updates before it draws, so render shows the state tick just produced. The sleeps
     * in the loading and fail screens make a pass last longer than 25 ms.
     */
    public void run() {
        while (this.running) {

            this.tick();
            this.render(this.screenGraphics);

            try {
                Thread.sleep(25L);
            } catch (InterruptedException interruptedException) {
            }
        }
    }

    private void tick() {
        switch (this.state) {
            case STATE_START:
                // Runs once: startGame moves from STATE_START to STATE_LOADING.
                this.startGame();
                break;
            case STATE_RUN:
                // Input is read before the rules run, so collisions in updateGame see this tick's
                // movement.
                this.handleInput();
                this.updateGame();
                break;
            case STATE_LOADING:
                // show the loading screen for a few ticks before play resumes
                if (this.counter < 3) {
                    this.counter++;
                } else {
                    this.state = STATE_RUN;
                    this.counter = 0;
                    try {
                        winMusic.stop();
                        music.start();
                    } catch (Exception ex) {

                    }
                }
                return;
            case STATE_OVER:

                // The fail screen stays up for this pause plus the one in render before the midlet
                // menu takes over.
                try {
                    Thread.sleep(325);
                } catch (InterruptedException ex) {

                }
                stop();
                releaseImages();
                midlet.state = GameMIDlet.STATE_MAIN_MENU;
                midlet.showMenu();
                break;
            case STATE_WIN:
                // Switching to STATE_LOADING before loading the next level shows the loading screen
                // again. counter was reset to 0 when play last resumed.
                this.state = STATE_LOADING;
                // The per-level objects are dropped here before initLevel rebuilds them for the
                // next level.
                releaseImages();
                try {
                    music.stop();
                    winMusic.start();
                } catch (Exception ex) {

                }
                // Wins on levels 1 and 2 advance the level. A win on level 3 moves to STATE_END,
                // which replaces the STATE_LOADING set above.
                if (level < 3) {
                    level++;
                    initLevel();
                } else {
                    state=STATE_END;

                }
                return;
            case STATE_END:
                // stop ends the loop after this pass, so this branch runs only once.
                stop();
                releaseImages();
                midlet.state = GameMIDlet.STATE_MAIN_MENU;
                midlet.showMenu();
            break;
        }
    }

    private void handleInput() {

        // getKeyStates also reports keys pressed since the last call, so a quick tap between ticks
        // still moves the hero one step.
        int k = this.getKeyStates();

        // The else-if chain handles only one direction per tick, checking left first.
        if ((k & LEFT_PRESSED) != 0) {
            // lastDirection keeps the last direction bit, so the walk sequence is reset only when
            // the direction changes.
            if (this.lastDirection != LEFT_PRESSED) {
                this.lastDirection = LEFT_PRESSED;
                this.hero.facing = -1;
                this.hero.setFrameSequence(new int[]{0, 1, 2});
            } else {
                this.hero.nextFrame();
            }
            // Horizontal movement has no bound here.
            this.heroX -= this.hero.speed;
        } else if ((k & RIGHT_PRESSED) != 0) {
            if (this.lastDirection != RIGHT_PRESSED) {
                this.lastDirection = RIGHT_PRESSED;
                this.hero.facing = 1;
                this.hero.setFrameSequence(new int[]{5, 6, 7});
            } else {
                this.hero.nextFrame();

            }
            this.heroX += this.hero.speed;
        } else if ((k & UP_PRESSED) != 0) {
            if (this.lastDirection != UP_PRESSED) {
                // Recording UP means the next left or right press takes the reset branch again,
                // even if it repeats the earlier horizontal direction.
                this.lastDirection = UP_PRESSED;
            }
            this.hero.nextFrame();
            // Vertical moves are bounded: at speed 2 from y 110 the hero stops at 40 going up and
            // at 200 going down.
            if (this.heroY > 40) {
                heroY -= this.hero.speed;
            }
        } else if ((k & DOWN_PRESSED) != 0) {

            if (this.lastDirection != DOWN_PRESSED) {
                this.lastDirection = DOWN_PRESSED;
            }
            this.hero.nextFrame();
            if (this.heroY < 200) {
                heroY += this.hero.speed;
            }
        }
        // The sprite follows heroX and heroY on every play tick, also while a scripted phase runs.
        this.hero.setPosition(this.heroX, this.heroY);
    }

    public void keyPressed(int keyCode) {
        if (keyCode == KEY_SOFT_RIGHT) {
            if(!this.paused) {
                // tick has no branch for STATE_PAUSED, so nothing updates while render keeps
                // drawing. Pressing the right soft key again resumes STATE_RUN.
                this.state=STATE_PAUSED;
                this.paused=true;
            }else{
                this.state=STATE_RUN;
                this.paused=false;
            }

        } else if (keyCode == KEY_SOFT_LEFT) {
            // Leaving for the in-game menu only stops the loop and the music; the level objects
            // stay for a later start.
            stop();
            midlet.state=GameMIDlet.STATE_INGAME_MENU;
            this.midlet.showMenu();
        } else {
            super.keyPressed(keyCode);
        }
    }

    private void updateGame() {
        // This check runs first, so on the tick that takes the last life render still shows one
        // play frame before STATE_OVER takes effect.
        if (this.hero.lives <= 0) {
            this.state = STATE_OVER;

            return;
        }
        // Keeps the score from falling below the floor of the hero's size band: a turtle penalty
        // that takes a size-2 hero from 23 to 21 is raised back to 22 on the next tick.
        if (hero.sizeLevel == 2 && hero.score < 22) {
            hero.score = 22;

        }
        if (hero.sizeLevel == 3 && hero.score < 44) {
            hero.score = 44;

        }
        if (this.hero.active) {

            // While hero.active is set, hero.phase selects a scripted phase: 1 is the eating
            // animation with the bullet rising, 2 is the biting enemy's animation, 3 is the hero
            // sinking back in, and 4 is the turtle explosion. Each phase clears active itself when
            // done.
            switch (this.hero.phase) {
                case 1:
                    // Plays the eating sequence to its last frame at one frame per tick, while the
                    // bubble starts just above the hero and rises 1 pixel per tick.
                    if (this.hero.getFrame() < this.hero.getFrameSequenceLength() - 1) {
                        this.hero.nextFrame();

                        if (!bullet.isVisible()) {
                            bullet.setPosition(hero.getX(), hero.getY() - 10);
                            bullet.setVisible(true);
                        }
                        bullet.nextFrame();
                        bullet.move(0,-1);

                    } else {
                        // Restores the walking sequence for the current facing, the same one
                        // handleInput uses for left or right.
                        if(hero.facing==1){
                            hero.setFrameSequence(new int[]{5, 6, 7});
                        }else{
                            hero.setFrameSequence(new int[]{0, 1, 2});
                        }

                        hero.active = false;
                        hero.phase = 0;
                        bullet.setVisible(false);
                    }
                    break;
                case 2:
                    // hitIndex is set just before loseLife starts this phase, and phase 2 always
                    // hands over to phase 3. The shark and the pearl are no enemies: their bubble
                    // starts where they bit, and they go straight to phase 3.
                    if (this.enemies[this.hitIndex].getFrame() < this.enemies[this.hitIndex].getFrameSequenceLength() - 1) {

                        this.enemies[this.hitIndex].nextFrame();

                        if (!bullet.isVisible()) {
                            bullet.setPosition(this.enemies[this.hitIndex].getX(), this.enemies[this.hitIndex].getY() - 10);
                            bullet.setVisible(true);
                        }
                        bullet.nextFrame();
                        // The bubble drifts sideways each tick by the biter's direction.
                        bullet.move(this.enemies[this.hitIndex].direction, 0);
                    } else {
                        bullet.setVisible(false);

                        this.hero.phase = 3;
                    }
                    break;

                case 3:
                    // hero sinks back into view after losing a life
                    if (this.hero.getY() < screenHeight / 2) {
                        this.hero.setVisible(true);
                        bullet.setVisible(true);
                        // From the respawn height of -60, a screen 208 pixels high means 164 ticks
                        // to reach 104; down presses in handleInput shorten this.
                        this.heroY++;
                        this.hero.setPosition(this.heroX, this.heroY);
                        this.hero.nextFrame();
                        bullet.move(0, 1);
                        bullet.nextFrame();
                        if (this.hero.getY() > 40) {
                            this.hero.setVisible(true);
                        }
                    } else {
                        bullet.setVisible(false);
                        this.hero.active = false;
                        this.hero.phase = 0;
                    }
                    break;
                case 4:
                    // Plays the four explosion frames at one per tick, then rewinds the sprite and
                    // shows the turtle and hero again.
                    if (this.explosion.getFrame() < this.explosion.getFrameSequenceLength() - 1) {
                        this.explosion.nextFrame();
                    } else {
                        this.explosion.setVisible(false);
                        this.explosion.setFrame(0);
                        this.turtle.setVisible(true);
                        this.hero.setVisible(true);
                        this.hero.active = false;
                        this.hero.phase = 0;
                        this.exploding=false;
                    }
                    break;

            }

        }
        // An enemy that touches the shark jumps off screen: a positive direction sends it to x
        // 200, any other to x -50, and both lie outside the range renderEnemies draws.
        for (int i = 0; i < this.enemies.length; i++) {

            this.enemies[i].update();
            if (this.enemies[i].collidesWith(this.shark, false)) {

                if (this.enemies[i].direction > 0) {
                    this.enemies[i].setPosition(200, this.enemies[i].getY());
                } else {

                    this.enemies[i].setPosition(-50, this.enemies[i].getY());

                }

            }
            if (this.enemies[i].collidesWith(this.hero, false)) {

                // The hero eats an enemy whose tier is no higher than its sizeLevel and scores 2
                // points; otherwise the enemy bites.
                if (this.hero.sizeLevel >= this.enemies[i].tier) {
                    if (this.enemies[i].direction > 0) {
                        this.enemies[i].setPosition(200, this.enemies[i].getY());
                    } else {
                        this.enemies[i].setPosition(-50, this.enemies[i].getY());
                    }
                    this.hero.score += 2;
                    this.hero.active = true;
                    this.hero.phase = 1;
                    if(this.hero.facing==1){
                        this.hero.setFrameSequence(new int[]{8, 9, 9,9,9,9,8,9,9,9,9,9,8, 9});
                    }else{
                        this.hero.setFrameSequence(new int[]{3, 4, 4,4,4,4,3,4,4,4,3});
                    }
                    // Leaving the loop here means enemies after i are neither updated nor tested
                    // this tick.
                    break;
                } else {
                    // No break is needed: loseLife hides the hero, and MIDP collidesWith returns
                    // false for hidden sprites, so later enemies in this pass cannot bite again.
                    this.hitIndex = i;
                    if (this.enemies[i].direction > 0) {
                        this.enemies[i].setFrameSequence(new int[]{8, 9, 9,9,9,9,8,9,9,9,8});
                    } else {
                        this.enemies[i].setFrameSequence(new int[]{3, 4, 4,4,4,4,3,4,4,4,3});
                    }
                    this.loseLife();
                }
            }

        }

        // Swarm, pearl and shark move after the enemies, and then each is tested against the hero.
        this.swarm.update();
        this.pearl.updateState();
        this.shark.updateMovement();
        this.swarm.checkHeroHits(this.hero);
        // exploding blocks a second trigger until phase 4 finishes.
        if(this.turtle.collidesWith(this.hero,false)&&!this.exploding){
            this.hero.setVisible(false);
            this.turtle.setVisible(false);
            this.explosion.setPosition(hero.getX(),hero.getY());
            this.explosion.setVisible(true);
            this.hero.active=true;
            this.hero.phase=4;
            this.exploding=true;
            // The 2-point penalty applies only above 2: a score of 2 stays 2, and a score of 3
            // drops to 1.
            if (this.hero.score > 2) {
                this.hero.score -= 2;
            }
        }
        if(this.shark.collidesWith(this.hero,false)){
            this.loseLife();
            this.bullet.setPosition(this.shark.getX(), this.shark.getY() - 10);
            this.hero.phase = 3;
        }
        swarm.checkHits(this.shark);
        if(pearl!=null&&pearl.collidesWith(this.hero,false)&&pearl.state!=3){
            // Pearl states 0 and 1 give 5 points and a life, but the life only below 3: 2 lives
            // become 3, while 3 or more stay as they are. State 2 costs a life, and state 3 is
            // skipped.
            if(pearl.state==0||pearl.state==1){

                if(this.hero.lives < 3) {
                    this.hero.lives++;
                }
                this.hero.score += 5;

                pearl.setState(4);

            }else if(pearl.state==2){

                this.loseLife();
                this.bullet.setPosition(pearl.getX(), pearl.getY() - 10);
                this.hero.phase = 3;
            }
        }

        // Scenery gets this tick's final lives and score, after all rewards and penalties.
        this.scenery.setLives(this.hero.lives);
        this.scenery.setScore(this.hero.score);

        // The hero grows at 22 and again at 44 points, swapping in frames 24 and then 32 pixels
        // square, and 66 points wins the level.
        if (this.hero.sizeLevel == 1 && this.hero.score >= 22) {
            this.hero.setImage(GameMIDlet.loadImage("/nomo2.png"), 24, 24);
            this.hero.sizeLevel = 2;

        }
        if (this.hero.sizeLevel == 2 && this.hero.score >= 44) {
            this.hero.setImage(GameMIDlet.loadImage("/nomo3.png"), 32, 32);
            this.hero.sizeLevel = 3;

        }
        if (this.hero.score >= 66) {
            this.state = STATE_WIN;
        }
    }

    private void loseLife() {

        // The score falls to the floor of its band: 10 becomes 0, 30 becomes 22, 50 becomes 44.
        // sizeLevel is left as it is.
        if (this.hero.score < 22) {
            this.hero.score = 0;
        } else if (this.hero.score >= 22 && this.hero.score < 44) {
            this.hero.score = 22;
        } else {
            this.hero.score = 44;
        }
        this.hero.lives--;
        this.hero.active = true;
        this.hero.phase = 2;
        // Hiding the hero also makes collidesWith tests against it fail until phase 3 shows it
        // again.
        this.hero.setVisible(false);
        // respawn above the top edge, centered horizontally
        this.heroX = this.screenWidth / 2;
        this.heroY = -60;
        this.hero.setPosition(this.heroX, this.heroY);
    }

    private void render(Graphics g) {

        if (this.state == STATE_LOADING) {
            this.renderLoading(g);
            return;
        }
        // The images are released once the last level is won, and nothing is left to draw.
        if (this.state == STATE_END) {
            return;
        }
        // The fail image is drawn over the last play frame, since nothing clears the screen first,
        // and the sleep holds it on screen.
        if(this.state==STATE_OVER){
            this.renderFail(g);
            try {
                Thread.sleep(325);
            } catch (InterruptedException ex) {

            }
            return;
        }

        // Play frames clear to white and draw from back to front: scenery, pearl, hero, shot,
        // enemies, swarm, bubble, turtle, explosion, shark.
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        
        this.scenery.paint(g);
        if (this.pearl != null && this.pearl.isVisible()) {
            this.pearl.paint(g);
        }

        this.hero.paint(g);

        if (this.shot != null && this.shot.isVisible()) {
            this.renderShot(g);
        }
        this.renderEnemies(g);



        this.swarm.render(g, 0, 0);

        if (this.bullet != null && this.bullet.isVisible()) {
            this.bullet.paint(g);
        }

        if (this.turtle != null) {
            this.renderTurtle(g);
        }
        if (this.explosion != null && this.explosion.isVisible()) {
            this.explosion.paint(g);
        }
        if (this.shark != null && this.shark.isVisible()) {
            int x = this.shark.getX();
            // The shark is drawn only while its x lies strictly between minus its width and 176.
            if (x > -this.shark.getWidth() && x < 176) {
                this.shark.paint(g);
            }
        }



        
        this.flushGraphics();
    }

    private void renderTurtle(Graphics g) {

        // The turtle rises 1 pixel per frame from y 220 and, once at y 40 or less, returns to y
        // 220 at a random x. It keeps moving while hidden, so after an explosion it can reappear
        // somewhere else.
        if (this.turtle.getY() > 40) {
            this.turtle.move(0, -1);
        } else {
            this.turtle.setPosition(GameUtil.randomInRange(0, 176), 220);
        }
        this.turtle.nextFrame();
        if (this.turtle.isVisible()) {
            this.turtle.paint(g);
        }
    }

    private void renderEnemies(Graphics g) {
        for (int i = 0; i < this.enemies.length; i++) {
            int x = this.enemies[i].getX();
            // Only enemies with x strictly between -20 and 200 are drawn.
            if (this.enemies[i] != null && this.enemies[i].isVisible() && x > -20 && x < 200) {
                this.enemies[i].paint(g);
            }
        }
    }

    private void renderShot(Graphics g) {
        // From y 220 the shot climbs 1 pixel per frame and reaches 30 after 190 frames, then
        // restarts at y 220 at a random x.
        if(shotY>30){
            shotY--;
        }else{
            shotY=220;
            shotX= GameUtil.randomInRange(0,176);
        }
        this.shot.setPosition(shotX,shotY);
        this.shot.nextFrame();
        this.shot.paint(g);
    }

    private void renderLoading(Graphics g) {
        g.setColor(0,0,255);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(218, 112, 214);
        g.drawString("请稍候....",60,80,Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.loadingBar,60,100,Graphics.TOP | Graphics.LEFT);

        // progress fill grows with the counter
        g.setClip(60, 100, counter * 18, 14);
        g.drawImage(this.loadingImage, 60, 100, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        this.flushGraphics();
        // Each loading frame sleeps 330 ms on top of the loop's 25 ms, so the four frames with
        // clip widths 0, 18, 36 and 54 last about 1.4 seconds.
        try {
            Thread.sleep(330);
        } catch (InterruptedException ex) {

        }

    }
    private void renderFail(Graphics g) {

       // Loads the fail image on each call and centres it on the screen.
       g.drawImage(GameMIDlet.loadImage("/shibai.png"),screenWidth/2,screenHeight/2,Graphics.HCENTER | Graphics.VCENTER);
        this.flushGraphics();

    }
    /**
     * Looping main and win tunes: start creates them and releaseMusic releases them.
     */
    private Player music;
    private Player winMusic;
    /**
     * Set while the turtle explosion plays and cleared at the end of phase 4.
     */
    private boolean  exploding=false;
    /**
     * Stops, deallocates and closes each player. A closed Player cannot be started again, so start
     * builds new ones.
     */
    public void releaseMusic() {
        try
        {
            if (music!= null) {
                music.stop();
                music.deallocate();
                music.close();
            }
            if (winMusic != null) {
                winMusic.stop();
                winMusic.deallocate();
                winMusic.close();
            }
        }
        catch (Exception e)
        {
            music= null;
        }
    }
}
