/*
 * Holds the chosen difficulty as a 1-based number. That number names the set and picks its level
 * list; only the first set has files here, so every other set gives an empty list.
 */
package valvomex;

import java.util.List;

/**
 * The level sets and their level files. The demo ships the Easy set only; the others are
 * played by the full game.
 */
public class Scenario {
    /**
     * Indexed by difficult - 1, so a value outside 1..5 throws as soon as a name is asked for.
     */
    private static final String[] NAMES = {"Easy", "Normal", "Hard", "Vault", "Tower"};
    private static final List<String> EASY = List.of("Levels/easy1.lvl", "Levels/easy2.lvl");

    private int difficult = 1;

    public int getDifficult() {
        return difficult;
    }

    /** 1 Easy, 2 Normal, 3 Hard, 4 Vault, 5 Tower. */
    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public String getDifficultName() {
        return NAMES[difficult - 1];
    }

    /** The level files of the current set, in the order they are played. */
    public List<String> getLevels() {
        // An empty list is what makes Load refuse a saved game and Start fail to find a level
        // file.
        return difficult == 1 ? EASY : List.of();
    }
}
