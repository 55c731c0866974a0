/*
 * Moves along one axis, chosen by vertical, with direction +1 or -1. nextStep tries the current
 * direction, flips it and tries once more. When both ends are blocked the second flip brings the
 * direction back to where it started, and the fire stays still.
 */
package valvomex;

/**
 * Runs straight, horizontally or vertically, and turns back when blocked. It cannot be knocked
 * out, and a shield protects from it.
 */
public class Fire extends Enemy {
    private final boolean vertical;
    /**
     * Starts at +1, which is right for a horizontal fire and down for a vertical one.
     */
    private int direction = 1;

    public Fire(Level level, int x, int y, boolean vertical) {
        super(level, x, y);
        this.vertical = vertical;
    }

    public boolean isVertical() {
        return vertical;
    }

    /** Positive while a horizontal fire runs right; 0 for a vertical one. */
    public int getSpeedX() {
        // A horizontal fire running left at speed 2 gives -2.
        return vertical ? 0 : direction * speed();
    }

    @Override
    public int getIdSprite() {
        return 40;
    }

    @Override
    public boolean canBeKnockedOut() {
        return false;
    }

    @Override
    public boolean burns() {
        return true;
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        for (int turn = 0; turn < 2; turn++) {
            int[] step = vertical ? new int[]{0, direction} : new int[]{direction, 0};
            if (canStep(cx, cy, step)) {
                return step;
            }
            // The flip persists, so after one bounce the fire keeps going the new way on later
            // steps.
            direction = -direction;
        }
        // Reached only after two flips, so direction is as it was before this call.
        return null;
    }
}
