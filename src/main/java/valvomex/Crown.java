/*
 * Picks each step from all eight directions. It heads for the nearest live player when that
 * player's cell is within SIGHT on both axes, a square box rather than a circle, and otherwise
 * takes a random free step.
 */
package valvomex;

/**
 * The queen of monsters: chases the nearest player within five cells, else wanders in any of
 * eight directions.
 */
public class Crown extends Enemy {
    static final int SIGHT = 5;

    public Crown(Level level, int x, int y) {
        super(level, x, y);
    }

    @Override
    public int getIdSprite() {
        return 44;
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        Player target = level.nearestPlayer(x, y);
        if (target != null && Math.abs(target.getCellX() - cx) <= SIGHT && Math.abs(target.getCellY() - cy) <= SIGHT) {
            // stepToward returns null when no step gets closer, and the crown then stays where it
            // is for that step.
            return stepToward(cx, cy, ALL);
        }
        return randomStep(cx, cy, ALL);
    }
}
