/*
 * Before each test the game is started, halted and its creatures hidden through Rig; a test then
 * sets the hero's score, lives, size or position, runs one update or private game method, and
 * reads the result. leave ends the MIDlet after each.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules that play rests on, one tick at a time in a halted level 1. */
public class RulesTest {
    private final Phone phone = new Phone();
    private Rig rig;
    private PlayerSprite hero;

    @Before
    public void haltLevelOne() throws Exception {
        GameScreen game = phone.play();
        phone.halt(game);
        rig = new Rig(game);
        hero = rig.hero;
    }

    @After
    public void leave() {
        phone.midlet.exitGame();
    }

    @Test
    public void losingALifeDropsTheScoreToTheStartOfItsBand() throws Exception {
        // Bands start at 0, 22 and 44, so a lost life drops 21 to 0 and 43 to 22; lives fall by
        // one from 5 each call.
        int[][] bands = {{21, 0}, {22, 22}, {43, 22}, {44, 44}};
        for (int i = 0; i < bands.length; i++) {
            hero.score = bands[i][0];
            Phone.call(rig.game, "loseLife");
            assertEquals(bands[i][1], hero.score);
            assertEquals(4 - i, hero.lives);
        }
    }

    @Test
    public void theHeroGrowsAt22And44() throws Exception {
        hero.setVisible(false);
        // The update sets size from score: under 22 size 1, 16 wide; from 22 size 2, 24 wide; from
        // 44 size 3, 32 wide.
        int[][] sizes = {{21, 1, 16}, {22, 2, 24}, {43, 2, 24}, {44, 3, 32}};
        for (int[] size : sizes) {
            hero.score = size[0];
            rig.update();
            assertEquals(size[1], hero.sizeLevel);
            assertEquals(size[2], hero.getWidth());
        }
    }

    @Test
    public void thePearlGivesOrTakesByItsState() throws Exception {
        Field dice = GameUtil.class.getDeclaredField("random");
        dice.setAccessible(true);
        Object fair = dice.get(null);
        // no roll of 1 in 130 or 150 comes up, so the pearl keeps the state that it is given
        dice.set(null, new Random() {
            public int nextInt() {
                return 0;
            }
        });
        try {
            hero.lives = 2;
            // State 0 gives a life and 5 points and moves the pearl to state 4; state 1 gives 5
            // points only, state 3 nothing, and state 2 takes a life.
            touchPearl(0);
            assertEquals(3, hero.lives);
            assertEquals(5, hero.score);
            assertEquals(4, rig.pearl.state);
            touchPearl(1);
            assertEquals(3, hero.lives);
            assertEquals(10, hero.score);
            touchPearl(3);
            assertEquals(3, hero.lives);
            assertEquals(10, hero.score);
            touchPearl(2);
            assertEquals(2, hero.lives);
        } finally {
            dice.set(null, fair);
        }
    }

    private void touchPearl(int state) throws Exception {
        rig.pearl.setState(state);
        rig.meet(rig.pearl);
        rig.update();
    }

    @Test
    public void theTurtleTakesTwoOnlyAboveTwo() throws Exception {
        // Above 2, the turtle takes 2: 3 becomes 1.
        hero.score = 3;
        rig.meet(rig.turtle);
        rig.update();
        assertEquals(1, hero.score);

        // Exploding is cleared and the hero shown again so the second touch counts like the first;
        // at score 2 the turtle takes nothing.
        Phone.set(rig.game, "exploding", false);
        hero.setVisible(true);
        hero.score = 2;
        rig.meet(rig.turtle);
        rig.update();
        assertEquals(2, hero.score);
    }

    @Test
    public void theSwarmSendsANewWaveAfterItsLastFish() throws Exception {
        // Fish lie 40 apart and are touched in turn, checkHits marking each slot 0; an update with
        // one fish left revives none, and only after all are hit does update set every slot to 1.
        int[][] slots = (int[][]) Phone.get(rig.swarm, "slots");
        rig.swarmFish.setVisible(true);
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new int[] {1, 40 * i, 60};
        }
        for (int i = 0; i < slots.length; i++) {
            if (i == slots.length - 1) {
                rig.swarm.update();
                assertEquals(0, slots[0][0]);
            }
            hero.setPosition(slots[i][1], slots[i][2]);
            rig.swarm.checkHits(hero);
            assertEquals(0, slots[i][0]);
        }
        rig.swarm.update();
        for (int[] slot : slots) {
            assertEquals(1, slot[0]);
        }
    }

    @Test
    public void aSwarmOfMidSizedFishTakesALifeOnlyFromASmallerHero() throws Exception {
        SpriteSwarm swarm = new SpriteSwarm(Image.createImage("/level1/zhongyu.png"), 24, 24, 5);
        int lives = hero.lives;
        // Only sizeLevel changes between the two checks: size 2 is safe from these 24-pixel fish,
        // size 1 loses a life.
        hero.sizeLevel = 2;
        swarm.checkHeroHits(hero);
        assertEquals(lives, hero.lives);
        hero.sizeLevel = 1;
        swarm.checkHeroHits(hero);
        assertEquals(lives - 1, hero.lives);
    }

    @Test
    public void aPatrolTurnsPastItsLimits() throws Exception {
        PatrolSprite fish = new PatrolSprite(Image.createImage("/level1/xiaoyu.png"), 13, 10);
        int right = Phone.getInt(fish, "rightLimit");
        // One pixel short of the right limit, the first update still heads right and the second
        // turns it; the y it then has lies within 50..180.
        fish.setPosition(right - 1, 100);
        fish.update();
        assertEquals(1, fish.direction);
        fish.update();
        assertEquals(-1, fish.direction);
        assertTrue(fish.getY() >= 50 && fish.getY() <= 180);

        fish.setPosition(Phone.getInt(fish, "leftLimit"), 100);
        fish.update();
        assertEquals(1, fish.direction);
    }

    @Test
    public void thePearlWalksAndTurnsThroughOnce() throws Exception {
        WalkerSprite pearl = rig.pearl;
        // Each state holds through seven updates and changes on the eighth: walking to falling,
        // turning left to start.
        int[][] passes = {{pearl.STATE_WALK, pearl.STATE_FALL}, {pearl.STATE_TURN_LEFT, pearl.STATE_START}};
        for (int[] pass : passes) {
            pearl.setState(pass[0]);
            for (int i = 0; i < 7; i++) {
                pearl.updateState();
            }
            assertEquals(pass[0], pearl.state);
            pearl.updateState();
            assertEquals(pass[1], pearl.state);
        }
    }

    @Test
    public void onlySuccessInTheRegRecordRegisters() throws Exception {
        // No store, then a Failed record, both leave it unregistered; only Success in record 1
        // registers.
        RecordStore.deleteRecordStore("Reg");
        AuthScreen auth = new AuthScreen(phone.midlet);
        assertFalse(auth.isRegistered());
        RecordStore store = RecordStore.openRecordStore("Reg", true);
        store.addRecord("Failed".getBytes(), 0, 6);
        assertFalse(auth.isRegistered());
        store.setRecord(1, "Success".getBytes(), 0, 7);
        assertTrue(auth.isRegistered());
    }
}
