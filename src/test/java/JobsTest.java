/*
 * Drives the game end to end under MicroEmulator: each test starts a Phone, presses keys or sends
 * commands, and reads private fields by reflection to see what changed. Key and command effects
 * are checked after Phone's settle, while anything done by the game thread is awaited with
 * waitFor. Menu rows are reached by counting presses from row 0, wrapping at the ends; midlet
 * state 2 marks the opening menu and 3 the in-game one. stopTheGame pauses a running game after
 * each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

import javax.microedition.lcdui.game.Sprite;

/** One test a job of ../shared/JOBS.md, through the game as MicroEmulator runs it. */
public class JobsTest {
    private final Phone phone = new Phone();

    @After
    public void stopTheGame() {
        if (phone.current() instanceof GameScreen) {
            phone.midlet.pauseApp();
        }
    }

    @Test
    public void startShowsTheSplashThenTheOpeningMenu() throws Exception {
        Phone.waitFor("the splash", () -> phone.current() instanceof SplashCanvas);
        Phone.waitFor("the opening menu", () -> phone.current() instanceof MenuCanvas);
        assertEquals(2, phone.midlet.state);
    }

    @Test
    public void aKeySkipsTheSplash() throws Exception {
        Phone.waitFor("the splash", () -> phone.current() instanceof SplashCanvas);
        // Checked at once, not awaited, so the menu must come from the key rather than the splash
        // running its course.
        phone.key(Phone.FIRE);
        assertTrue(phone.current() instanceof MenuCanvas);
    }

    @Test
    public void theOpeningMenuWrapsOverItsSevenRows() throws Exception {
        MenuCanvas menu = phone.toMenu();
        // UP from row 0 wraps to row 6, and DOWN from 6 back to 0.
        phone.key(Phone.UP);
        assertRow(menu, 6);
        phone.key(Phone.DOWN);
        assertRow(menu, 0);
        phone.key(Phone.DOWN);
        assertRow(menu, 1);
    }

    private static void assertRow(MenuCanvas menu, int row) throws Exception {
        assertEquals(row, Phone.getInt(menu, "menuIndex"));
        // The cursor sits at y 80 plus 15 per row: row 2 at 110.
        assertEquals(80 + 15 * row, ((Sprite) Phone.get(menu, "cursor")).getY());
    }

    @Test
    public void theSoundSettingTurnsTheMusicOffAndOn() throws Exception {
        MenuCanvas menu = phone.toMenu();
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        // Row 2 is the sound setting: DOWN turns active off, DOWN again on, and UP off again, so
        // either key flips the choice.
        chooseSound(menu, Phone.DOWN);
        assertFalse(phone.midlet.active);
        chooseSound(menu, Phone.DOWN);
        assertTrue(phone.midlet.active);
        chooseSound(menu, Phone.UP);
        assertFalse(phone.midlet.active);

        // Back up to row 0; Start game with sound off makes no music.
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        GameScreen game = phone.play();
        assertNull(Phone.get(game, "music"));
    }

    private void chooseSound(MenuCanvas menu, int key) throws Exception {
        phone.key(Phone.FIRE);
        phone.key(key);
        phone.key(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.getInt(menu, "mode"));
    }

    @Test
    public void theStoryScrollsWithinItsLimitsAndTheRightSoftKeyReturns() throws Exception {
        MenuCanvas menu = phone.toMenu();
        for (int i = 0; i < 3; i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.FIRE);
        // Row 3 opens the story at scroll 30, which UP cannot raise; each DOWN lowers it 20 for
        // twelve steps, to 30 - 240 = -210, where the thirteenth does nothing, and one UP gives
        // back 20.
        phone.key(Phone.UP);
        assertEquals(30, Phone.getInt(menu, "scrollY"));
        for (int i = 0; i < 13; i++) {
            phone.key(Phone.DOWN);
        }
        assertEquals(30 - 12 * 20, Phone.getInt(menu, "scrollY"));
        phone.key(Phone.UP);
        assertEquals(30 - 11 * 20, Phone.getInt(menu, "scrollY"));
        phone.key(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.getInt(menu, "mode"));
    }

    @Test
    public void helpReturnsOnTheLeftSoftKey() throws Exception {
        MenuCanvas menu = phone.toMenu();
        // Two UPs wrap to row 5, help, opened as mode 5.
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        assertEquals(5, Phone.getInt(menu, "mode"));
        phone.key(Phone.SOFT_LEFT);
        assertEquals(0, Phone.getInt(menu, "mode"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        phone.toMenu();
        // One UP wraps to row 6, exit; the emulator no longer has this MIDlet current once it
        // ends.
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        assertEnded();
    }

    private void assertEnded() {
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startGameUnregisteredAsksForACode() throws Exception {
        phone.toMenu();
        // Unregistered, Start game shows the code request; cancel returns to the menu, still state
        // 2, and OK goes on to the verification list.
        phone.key(Phone.FIRE);
        assertEquals("请购买验证码", phone.current().getTitle());
        phone.command(phone.midlet.authScreen.cancelCommand);
        assertTrue(phone.current() instanceof MenuCanvas);
        assertEquals(2, phone.midlet.state);

        phone.key(Phone.FIRE);
        phone.command(phone.midlet.authScreen.okCommand);
        assertEquals("验证系统", phone.current().getTitle());
    }

    private AuthScreen toAuthList() throws Exception {
        phone.toMenu();
        phone.key(Phone.FIRE);
        AuthScreen auth = phone.midlet.authScreen;
        phone.command(auth.okCommand);
        return auth;
    }

    private void select(int row) {
        ((List) phone.current()).setSelectedIndex(row, true);
        phone.command(List.SELECT_COMMAND);
    }

    private String text() {
        return ((StringItem) ((Form) phone.current()).get(0)).getText();
    }

    @Test
    public void theVerificationListOpensItsFormsAndReturns() throws Exception {
        AuthScreen auth = toAuthList();
        // Rows 0 and 2 open text forms whose OK returns to the list; row 3 leaves for the menu.
        select(0);
        assertTrue(text().contains("购买验证码"));
        phone.command(auth.okCommand);
        assertTrue(phone.current() instanceof List);

        select(2);
        assertEquals(auth.helpText, text());
        phone.command(auth.okCommand);
        assertTrue(phone.current() instanceof List);

        select(3);
        assertTrue(phone.current() instanceof MenuCanvas);
    }

    @Test
    public void theLicenceServerRefusesEveryCode() throws Exception {
        AuthScreen auth = toAuthList();
        // A numeric code and an empty one get the same failure text; the answer comes later, so it
        // is awaited.
        for (String code : new String[] {"20261216", ""}) {
            select(1);
            auth.codeField.setString(code);
            phone.command(auth.okCommand);
            Phone.waitFor("the answer", () -> "计费认证失败".equals(text()));
            phone.command(auth.okCommand);
            assertTrue(phone.current() instanceof List);
        }
        // Cancel on the code form also returns to the list, and the phone stays unregistered.
        select(1);
        phone.command(auth.cancelCommand);
        assertTrue(phone.current() instanceof List);
        assertFalse(auth.isRegistered());
    }

    @Test
    public void startGameRegisteredLoadsLevelOne() throws Exception {
        phone.register();
        phone.toMenu();
        phone.key(Phone.FIRE);
        Phone.waitFor("the game screen", () -> phone.current() instanceof GameScreen);
        GameScreen game = (GameScreen) phone.current();
        Set<Integer> bar = new HashSet<Integer>();
        Phone.waitFor("play", () -> {
            // While loading, blue at 5,5 is read as the bar drawn; the counter values seen then
            // must include 1, 2 and 3, so each loading step reaches the screen.
            if (Phone.getInt(game, "state") == GameScreen.STATE_LOADING && Phone.shown(game, 5, 5) == 0x0000ff) {
                bar.add(Phone.getInt(game, "counter"));
            }
            return Phone.getInt(game, "state") == GameScreen.STATE_RUN;
        });
        assertTrue(bar.toString(), bar.contains(1) && bar.contains(2) && bar.contains(3));
        Phone.waitFor("play to clear the whole loading screen",
                () -> Phone.shown(game, 5, game.getHeight() - 1) == 0xffffff);
        PlayerSprite hero = (PlayerSprite) Phone.get(game, "hero");
        assertEquals(1, Phone.getInt(game, "level"));
        assertEquals(5, hero.lives);
        assertEquals(0, hero.score);
        assertNotNull(Phone.get(game, "music"));
    }

    @Test
    public void playMovesTheHeroEatsAndLosesLives() throws Exception {
        GameScreen game = phone.play();
        PlayerSprite hero = (PlayerSprite) Phone.get(game, "hero");
        int x = hero.getX();
        phone.key(Phone.RIGHT);
        Phone.waitFor("the hero to move right", () -> hero.getX() > x);

        // Halted with all creatures hidden, each update is one tick: the first enemy adds 2, the
        // swarm fish 1, the third enemy costs a life, and the shark another once the hero is shown
        // again.
        phone.halt(game);
        Rig rig = new Rig(game);
        rig.meet(rig.enemies[0]);
        rig.update();
        assertEquals(2, hero.score);
        rig.meetSwarmFish();
        rig.update();
        assertEquals(3, hero.score);
        rig.meet(rig.enemies[2]);
        rig.update();
        assertEquals(4, hero.lives);
        hero.setVisible(true);
        rig.meet(rig.shark);
        rig.update();
        assertEquals(3, hero.lives);

        // With the hero and shark hidden, score 33 is half of 66, so after one render the backdrop
        // shows at 100,100 and the bar's pixels 20 and 40 in show different images, the fill
        // ending between them.
        hero.setVisible(false);
        rig.shark.setVisible(false);
        hero.score = 33;
        rig.update();
        Phone.call(game, "render", Phone.get(game, "screenGraphics"));
        assertEquals(Phone.colour("/level1/beijing.png"), Phone.shown(game, 100, 100));
        assertEquals(Phone.colour("/level1/j2.png"), Phone.shown(game, 61 + 20, 10));
        assertEquals(Phone.colour("/level1/j4.png"), Phone.shown(game, 61 + 40, 10));
    }

    @Test
    public void sixtySixPointsWinTheLevelAndLevelThreeEndsTheGame() throws Exception {
        GameScreen game = phone.play();
        // Score 66 with the hero hidden wins each level; levels 1 and 2 lead on to the next in
        // play, and winning level 3 returns to the opening menu.
        for (int level = 1; level <= 3; level++) {
            final int next = level + 1;
            assertEquals(level, Phone.getInt(game, "level"));
            PlayerSprite hero = (PlayerSprite) Phone.get(game, "hero");
            hero.setVisible(false);
            hero.score = 66;
            if (level < 3) {
                Phone.waitFor("the next level", () -> Phone.getInt(game, "level") == next
                        && Phone.getInt(game, "state") == GameScreen.STATE_RUN);
            }
        }
        Phone.waitFor("the opening menu", () -> phone.current() instanceof MenuCanvas);
        assertEquals(2, phone.midlet.state);
    }

    @Test
    public void gameOverShowsTheFailImageThenAMenuThatStartsANewGame() throws Exception {
        GameScreen game = phone.play();
        PlayerSprite hero = (PlayerSprite) Phone.get(game, "hero");
        hero.setVisible(false);
        // No lives ends the game; the fail image stays in the last drawn frame under the menu, and
        // FIRE there builds a new game screen with 5 lives.
        hero.lives = 0;
        Phone.waitFor("the opening menu", () -> phone.current() instanceof MenuCanvas);
        assertEquals(Phone.colour("/shibai.png"), Phone.shown(game, game.getWidth() / 2, game.getHeight() / 2));

        phone.key(Phone.FIRE);
        GameScreen next = phone.playing();
        assertNotSame(game, next);
        assertEquals(5, ((PlayerSprite) Phone.get(next, "hero")).lives);
    }

    @Test
    public void theRightSoftKeyPausesAndResumesPlay() throws Exception {
        GameScreen game = phone.play();
        Sprite enemy = ((PatrolSprite[]) Phone.get(game, "enemies"))[0];
        // While paused the first enemy must not move in 200 ms; the second press sets it moving
        // again.
        phone.key(Phone.SOFT_RIGHT);
        assertEquals(GameScreen.STATE_PAUSED, Phone.getInt(game, "state"));
        int x = enemy.getX();
        Phone.sleep(200);
        assertEquals(x, enemy.getX());
        phone.key(Phone.SOFT_RIGHT);
        Phone.waitFor("play to go on", () -> enemy.getX() != x);
    }

    @Test
    public void theInGameMenuResumesLeavesOrExits() throws Exception {
        GameScreen game = phone.play();
        // The left soft key opens the in-game menu; its first row returns to the same game with
        // its thread still alive.
        phone.key(Phone.SOFT_LEFT);
        assertTrue(phone.current() instanceof MenuCanvas);
        assertEquals(3, phone.midlet.state);
        phone.key(Phone.FIRE);
        Phone.waitFor("the same game to come back", () -> phone.current() == game);
        assertTrue(((Thread) Phone.get(game, "thread")).isAlive());

        // Row 2 leaves the game: opening menu, no game screen kept, cursor on row 2.
        phone.key(Phone.SOFT_LEFT);
        phone.key(Phone.DOWN);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        assertTrue(phone.current() instanceof MenuCanvas);
        assertEquals(2, phone.midlet.state);
        assertNull(Phone.get(phone.midlet, "gameScreen"));
        assertRow((MenuCanvas) phone.current(), 2);

        // A new game comes from Start game; in its in-game menu UP wraps to the last row, exit.
        phone.key(Phone.UP);
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        assertNotSame(game, phone.playing());
        phone.key(Phone.SOFT_LEFT);
        phone.key(Phone.UP);
        phone.key(Phone.FIRE);
        assertEnded();
    }

    @Test
    public void hostPauseStopsTheGameAndStartAppResumesIt() throws Exception {
        // Halting closes the music and stops the enemies; startApp alone must set play going
        // again.
        GameScreen game = phone.play();
        Sprite enemy = ((PatrolSprite[]) Phone.get(game, "enemies"))[0];
        phone.halt(game);
        assertEquals(Player.CLOSED, ((Player) Phone.get(game, "music")).getState());
        int x = enemy.getX();
        Phone.sleep(200);
        assertEquals(x, enemy.getX());
        phone.midlet.startApp();
        Phone.waitFor("play to go on", () -> enemy.getX() != x);
    }
}
