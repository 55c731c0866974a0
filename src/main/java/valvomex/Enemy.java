/*
 * Base class of all enemies; the position is held through Mover. On each update, once Mover's
 * arrived() is true, it asks the subclass's nextStep for a cell offset, calls leftCell for the
 * cell being left and passes the new cell to stepTo. It then calls slide with speed(). randomStep
 * and stepToward choose from one of the step tables, and both use canStep so that the whole
 * size-by-size body lands on cells that Level.isFreeForEnemy accepts. Level and Ball use touches
 * and size for hits.
 */
package valvomex;

/**
 * An enemy steps cell by cell: standing on a cell it picks the next one (nextStep), then slides
 * there a few pixels each game tick. Coordinates are pixels, 32 to a cell.
 */
public abstract class Enemy extends Mover {
    /** The four straight steps and the four diagonal ones, as {dx, dy}. */
    static final int[][] STRAIGHT = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
    static final int[][] DIAGONAL = {{-1, -1}, {1, -1}, {-1, 1}, {1, 1}};
    static final int[][] ALL = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}};

    protected final Level level;
    /**
     * Counts updates and drives only the animation frame.
     */
    private int ticks;

    protected Enemy(Level level, int cellX, int cellY) {
        this.level = level;
        // Turns the cell coordinates into pixels, 32 to a cell.
        moveBy(cellX * 32, cellY * 32);
    }

    public int getFrame() {
        // The frame advances every 8 updates: tick 20 gives frame 2.
        return ticks / 8;
    }

    public abstract int getIdSprite();

    /** Pixels a step advances per tick; a divisor of 32. */
    protected int speed() {
        return 2;
    }

    /** Cells along each side of the enemy's body. */
    public int size() {
        return 1;
    }

    /** A ball knocks out every kind but the fire. */
    public boolean canBeKnockedOut() {
        return true;
    }

    /** A shield protects from what burns. */
    public boolean burns() {
        return false;
    }

    public void moveBy(int dx, int dy) {
        place(x + dx, y + dy);
    }

    /** One game tick. */
    public void update() {
        ticks++;
        if (arrived()) {
            int[] step = nextStep(getCellX(), getCellY());
            // A null step returns before slide, so the enemy does not move this tick.
            if (step == null) {
                return;
            }
            // leftCell runs before stepTo, so the hook gets the cell the enemy is leaving;
            // FireWorm puts a flame there.
            leftCell(getCellX(), getCellY());
            stepTo(getCellX() + step[0], getCellY() + step[1]);
        }
        slide(speed());
    }

    /** The step {dx, dy} from the cell the enemy stands on, or null to stay this tick. */
    protected abstract int[] nextStep(int cx, int cy);

    protected void leftCell(int cx, int cy) {
    }

    /** Whether the body, moved by dx,dy from cell cx,cy, fits on cells the enemy may enter. */
    protected boolean canStep(int cx, int cy, int[] step) {
        // Checks every cell of the body at its destination: a size-2 enemy at 3,4 stepping {1,0}
        // checks cells 4..5 by 4..5.
        for (int i = 0; i < size(); i++) {
            for (int j = 0; j < size(); j++) {
                if (!level.isFreeForEnemy(cx + step[0] + i, cy + step[1] + j)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected int[] randomStep(int cx, int cy, int[][] steps) {
        // Starting at a random index and wrapping tries each step once, so the first free step
        // after a random point wins; the result is null when all are blocked.
        int start = level.random.nextInt(steps.length);
        for (int i = 0; i < steps.length; i++) {
            int[] step = steps[(start + i) % steps.length];
            if (canStep(cx, cy, step)) {
                return step;
            }
        }
        return null;
    }

    /**
     * Of the steps that can be taken, the one that brings the body closest to the nearest
     * player; null when none brings it closer or no player is left.
     */
    protected int[] stepToward(int cx, int cy, int[][] steps) {
        Player target = level.nearestPlayer(x, y);
        if (target == null) {
            return null;
        }
        int[] best = null;
        // Starting from the current distance means only a step that is strictly closer is taken.
        int bestDistance = distance(cx, cy, target);
        for (int[] step : steps) {
            int d = distance(cx + step[0], cy + step[1], target);
            // On equal distances the earlier step in table order is kept.
            if (d < bestDistance && canStep(cx, cy, step)) {
                best = step;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Squared distance from the body's centre cell to the player's cell. */
    private int distance(int cx, int cy, Player player) {
        // size/2 uses integer division: a size-3 body at 5,5 measures from 6,6, and a size-1 body
        // measures from its own cell.
        int dx = cx + size() / 2 - player.getCellX();
        int dy = cy + size() / 2 - player.getCellY();
        return dx * dx + dy * dy;
    }

    /** True when the body overlaps the 32-pixel square at px,py by more than a quarter cell. */
    public boolean touches(int px, int py) {
        int side = size() * 32;
        // For a size-1 enemy at x 64, the test on px holds only from 41 to 87.
        return px > x - 24 && px < x + side - 8 && py > y - 24 && py < y + side - 8;
    }
}
