/*
 * Picks a random free jump from eight L-shaped offsets with randomStep. canStep checks only the
 * landing cells, not the cells in between, and the horse stays when no landing cell is free.
 */
package valvomex;

/**
 * Moves like a knight: jumps in an L to a free cell.
 */
public class Horse extends Enemy {
    private static final int[][] JUMPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};

    public Horse(Level level, int x, int y) {
        super(level, x, y);
    }

    @Override
    public int getIdSprite() {
        return 43;
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        return randomStep(cx, cy, JUMPS);
    }
}
