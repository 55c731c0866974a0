/*
 * An Enemy drawn with sprite 46 that picks random STRAIGHT steps. Its canStep accepts any target
 * inside the level, whatever the cell type there.
 */
package valvomex;

/**
 * Wanders through floors and walls alike.
 */
public class Worm extends Enemy {
    public Worm(Level level, int x, int y) {
        super(level, x, y);
    }

    @Override
    public int getIdSprite() {
        return 46;
    }

    @Override
    protected boolean canStep(int cx, int cy, int[] step) {
        return level.inside(cx + step[0], cy + step[1]);
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        return randomStep(cx, cy, STRAIGHT);
    }
}
