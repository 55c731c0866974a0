/*
 * An Enemy drawn with sprite 42 whose every next step comes from stepToward over the DIAGONAL
 * moves, starting from its current cell.
 */
package valvomex;

/**
 * Moves like a bishop: steps diagonally toward the nearest player.
 */
public class Slon extends Enemy {
    public Slon(Level level, int x, int y) {
        super(level, x, y);
    }

    @Override
    public int getIdSprite() {
        return 42;
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        return stepToward(cx, cy, DIAGONAL);
    }
}
