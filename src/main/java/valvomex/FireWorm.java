/*
 * Reuses Worm's movement and overrides only the sprite id and Enemy.leftCell. Enemy.update calls
 * leftCell with the cell being left before each step, and FireWorm marks that cell through
 * Level.addFlame.
 */
package valvomex;

/**
 * A worm that leaves flames on the cells it leaves.
 */
public class FireWorm extends Worm {
    public FireWorm(Level level, int x, int y) {
        super(level, x, y);
    }

    @Override
    public int getIdSprite() {
        return 47;
    }

    @Override
    protected void leftCell(int cx, int cy) {
        level.addFlame(cx, cy);
    }
}
