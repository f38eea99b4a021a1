/*
 * Animates a group of identical sprites as one swarm: it enters from a random side, crosses the
 * screen and turns back at the edges, with a single PatrolSprite drawing and collision-testing
 * every member. Each member is a row in slots holding an alive flag, x and y. spawnWave picks the
 * side and places every member, update moves the living ones and reverses the whole swarm when
 * asked to turn, and checkHits and checkHeroHits remove the members the shark or hero touch. When
 * the alive count reaches zero, the next update starts a fresh wave.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import javax.microedition.lcdui.game.Sprite;

public class SpriteSwarm {
    private PatrolSprite sprite;
    /**
     * One row per member: [0] is the alive flag (non-zero means alive), [1] is x and [2] is y.
     */
    private int[][] slots;
    /**
     * Members not yet eaten; update respawns the wave when this reaches 0.
     */
    private byte aliveCount;
    public int side;
    public int speed;
    public static final byte DIR_NONE = 0;
    public static final byte DIR_UP = 1;
    public static final byte DIR_DOWN = 2;
    private int width;
    private int height;

    /**
     * Size rank taken from the frame height; checkHeroHits compares it with the hero's sizeLevel.
     */
    public byte level;
    /**
     * flip asks the next alive member handled in update to reverse the swarm. firstRun lets the
     * first kill after each edge turn ask for one extra reversal.
     */
    private boolean flip = false;
    private boolean firstRun = true;

    public SpriteSwarm(Image image, int width, int height, int count) {
        this.sprite = new PatrolSprite(image, width, height);
        this.width = width;
        this.height = height;
        // A height of 30 or more ranks 3, 17 to 29 ranks 2, and 16 or less ranks 1; the 10-pixel
        // swarm in GameScreen ranks 1.
        if (height >= 30) {
            this.level = 3;
        } else if (height > 16 && height < 30) {
            this.level = 2;
        } else {
            this.level = 1;
        }
        this.sprite.defineReferencePixel(width / 2, height / 2);
        this.aliveCount = (byte) count;
        this.slots = new int[count][3];
        this.speed = 1;
    }

    public void spawnWave() {
        // Side 1 moves the swarm right at speed 1 from x values drawn between -200 and -80. Side 2
        // moves it left at speed -1 from x values between 200 and 250.
        this.side = GameUtil.randomInRange(1, 2);
        switch (this.side) {
            case 1:
                if (this.level == 1) {
                    this.sprite.setFrameSequence(new int[]{0, 1, 2});
                } else if (this.level == 2) {
                    this.sprite.setFrameSequence(new int[]{5, 6, 7});
                } else if (this.level == 3) {

                    this.sprite.setFrameSequence(new int[]{5, 6, 7});
                }
                this.speed = 1;
                break;
            case 2:
                if (this.level == 1) {

                    this.sprite.setFrameSequence(new int[]{3, 4, 5});
                } else if (this.level == 2) {
                    this.sprite.setFrameSequence(new int[]{0, 1, 2});
                } else if (this.level == 3) {

                    this.sprite.setFrameSequence(new int[]{0, 1, 2});
                }
                this.speed = -1;
                break;
        }

        for (int i = 0; i < this.slots.length; i++) {
            this.placeSlot(i);
        }
    }

    private void placeSlot(int idx) {
        this.slots[idx][0] = 1;
        switch (this.side) {
            case 1: //左到右
                this.slots[idx][1] = GameUtil.randomInRange(-200, -80);
                this.slots[idx][2] = GameUtil.randomInRange(50, 160);
                break;
            case 2: //右到左
                this.slots[idx][1] = GameUtil.randomInRange(200, 250);
                this.slots[idx][2] = GameUtil.randomInRange(50, 160);
                break;
        }
    }

    public void update() {
        // The respawn call only places the new wave; movement starts on the next call.
        if (this.aliveCount <= 0) {
            this.spawnWave();
            this.aliveCount = (byte) this.slots.length;
            return;
        }
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i][0] != 0) {
                this.slots[i][1] += this.speed;

                // The reversal is applied while handling the member after the one that set flip,
                // which may fall on the next call; speed is shared, so every member turns.
                if (flip) {
                    if (this.speed > 0) {
                        // The new sequence is the one spawnWave uses for the direction being
                        // turned to.
                        if (level == 1) {
                            sprite.setFrameSequence(new int[]{3, 4, 5});
                        } else {
                            sprite.setFrameSequence(new int[]{0, 1, 2});
                        }

                    } else {
                        if (level == 1) {
                            sprite.setFrameSequence(new int[]{0, 1, 2});
                        } else {
                            sprite.setFrameSequence(new int[]{5, 6, 7});
                        }

                    }
                    this.speed = -this.speed;

                }
                // Moving right past 220 or left past -80 asks for a turn and re-arms firstRun; a
                // member still inside the range sets flip back to false after any reversal it
                // applied.
                if (this.speed > 0) {
                    if (this.slots[i][1] > 220) {
                        flip = true;
                        firstRun = true;
                    } else {
                        flip = false;
                    }
                } else {
                    if (this.slots[i][1] < -80) {
                        flip = true;
                        firstRun = true;
                    } else {
                        flip = false;
                    }
                }
            }
        }
    }

    public void render(Graphics g, int originX, int originY) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i][0] != 0) {
                this.renderSlot(g, i, originX, originY);
            }
        }
    }

    private void renderSlot(Graphics g, int idx, int originX, int originY) {
        // Members outside x 0 to 176 or y 0 to 208 are not drawn, but they still move and can
        // still be hit.
        if (this.slots[idx][1] < 0 || this.slots[idx][1] > 176) {
            return;
        }
        if (this.slots[idx][2] < 0 || this.slots[idx][2] > 208) {
            return;
        }
        this.sprite.setPosition(this.slots[idx][1] + originX, this.slots[idx][2] + originY);
        // The shared sprite's frame advances once for each member drawn, so neighbouring members
        // show successive frames.
        this.sprite.nextFrame();
        this.sprite.paint(g);
    }

    /**
     * Removes every living member that overlaps eater (the shark in GameScreen); the first removal
     * after each edge turn also starts a reversal.
     */
    public void checkHits(Sprite eater) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i][0] != 0 && this.collides(eater, i)) {
                this.slots[i][0] = 0;
                if (firstRun) {
                    flip = true;
                    firstRun = false;
                }
                this.aliveCount--;
            }
        }
    }

    public void checkHeroHits(PlayerSprite hero) {
        // While the swarm outranks the hero, each call takes a life and hides the hero, and no
        // member is tested.
        if (level > hero.sizeLevel) {
            hero.lives--;
            hero.setVisible(false);
            return;
        }
        // No break, so one call can eat several overlapping members, each worth a point.
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i][0] != 0 && this.collides(hero, i)) {
                this.slots[i][0] = 0;
                if (firstRun) {
                    flip = true;
                    firstRun = false;
                }
                hero.active = true;
                hero.phase = 1;
                if (hero.facing == 1) {
                    hero.setFrameSequence(new int[]{8, 9, 9, 9, 9, 9, 8, 9, 9, 9, 9, 9, 8, 9});
                } else {
                    hero.setFrameSequence(new int[]{3, 4, 4, 4, 4, 4, 3, 4, 4, 4, 3});
                }

                this.aliveCount--;
                // Each swarm member eaten adds one to the score.
                hero.score++;
            }
        }
    }

    private boolean collides(Sprite other, int idx) {
        // Moving the shared sprite to the member's position before the test lets one sprite stand
        // in for every member; the test compares collision rectangles, not pixels.
        this.sprite.setPosition(this.slots[idx][1], this.slots[idx][2]);

        return other.collidesWith(this.sprite, false);
    }
}
