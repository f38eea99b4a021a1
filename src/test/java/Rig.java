/*
 * Takes a halted GameScreen's hero and creatures by reflection and hides every creature, so
 * nothing touches the hero until a test calls meet or meetSwarmFish; update then runs one call of
 * the game's private updateGame. Build it only after Phone.halt, or the game thread would keep
 * moving things.
 */
import javax.microedition.lcdui.game.Sprite;

/**
 * A halted game with every creature hidden, so that a test decides what meets the hero and moves
 * the game one tick at a time.
 */
class Rig {
    final GameScreen game;
    final PlayerSprite hero;
    final PatrolSprite[] enemies;
    final SpriteSwarm swarm;
    final Sprite swarmFish;
    final SwimmerSprite shark;
    final WalkerSprite pearl;
    final Sprite turtle;

    Rig(GameScreen game) throws Exception {
        this.game = game;
        hero = (PlayerSprite) Phone.get(game, "hero");
        enemies = (PatrolSprite[]) Phone.get(game, "enemies");
        swarm = (SpriteSwarm) Phone.get(game, "swarm");
        swarmFish = (Sprite) Phone.get(swarm, "sprite");
        shark = (SwimmerSprite) Phone.get(game, "shark");
        pearl = (WalkerSprite) Phone.get(game, "pearl");
        turtle = (Sprite) Phone.get(game, "turtle");
        for (Sprite enemy : enemies) {
            enemy.setVisible(false);
        }
        for (Sprite creature : new Sprite[] {swarmFish, shark, pearl, turtle}) {
            creature.setVisible(false);
        }
    }

    /** The creature, shown, where the hero is. */
    void meet(Sprite creature) {
        creature.setPosition(hero.getX(), hero.getY());
        creature.setVisible(true);
    }

    void meetSwarmFish() throws Exception {
        int[][] slots = (int[][]) Phone.get(swarm, "slots");
        // Each slot is {live flag, x, y}; slot 0 set live at the hero's spot becomes the fish that
        // meets it.
        slots[0] = new int[] {1, hero.getX(), hero.getY()};
        swarmFish.setVisible(true);
    }

    void update() throws Exception {
        Phone.call(game, "updateGame");
    }
}
