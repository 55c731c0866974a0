/*
 * Chooses each step with stepToward over the four straight steps only, so it stays put when no
 * straight step brings it closer.
 */
package valvomex;

/**
 * The pursuer: always steps toward the nearest player.
 */
public class EnemyKing extends Enemy {
    public EnemyKing(Level level, int x, int y) {
        super(level, x, y);
    }

    @Override
    public int getIdSprite() {
        return 45;
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        return stepToward(cx, cy, STRAIGHT);
    }
}
