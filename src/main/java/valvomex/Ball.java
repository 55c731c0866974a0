/*
 * Moves a ball in pixels, SPEED per Level.update tick, along its direction. Each tick it first
 * checks the enemies for one to knock out. Only when it stands exactly on a cell does it look one
 * cell ahead for glass or a blocking cell. The done flag tells Level to drop the ball.
 */
package valvomex;

/**
 * A thrown ball: it flies a cell every few ticks the way it was thrown, knocks out the first
 * enemy it meets (not a fire), breaks glass and stops at anything else that blocks.
 */
class Ball {
    static final int SPEED = 8;
    static final int KNOCK_OUT_SCORE = 100;

    private final Player owner;
    private final Direction direction;
    int x;
    int y;
    boolean done;

    Ball(Player owner, int cellX, int cellY, Direction direction) {
        this.owner = owner;
        this.direction = direction;
        // The thrower's cell in pixels, so the ball starts aligned to a cell.
        x = cellX * 32;
        y = cellY * 32;
    }

    void update(Level level) {
        for (Enemy enemy : level.enemies) {
            if (enemy.canBeKnockedOut() && enemy.touches(x, y)) {
                // The method returns right after removing the enemy, so the loop never continues
                // over the changed list.
                level.enemies.remove(enemy);
                owner.score += KNOCK_OUT_SCORE;
                done = true;
                return;
            }
        }
        // SPEED 8 divides 32, so from an aligned start the ball is aligned again every 4 ticks,
        // and the look-ahead runs once per cell.
        if (x % 32 == 0 && y % 32 == 0) {
            int cx = x / 32 + direction.dx;
            int cy = y / 32 + direction.dy;
            Floor ahead = level.getFloor(cx, cy);
            // Glass in front turns into POL and uses up the ball; the ball itself never enters
            // that cell.
            if (ahead != null && ahead.getType() == TypeFloor.STENA_GLASS) {
                ahead.setType(TypeFloor.POL);
                done = true;
                return;
            }
            if (level.blocksPlayer(cx, cy)) {
                done = true;
                return;
            }
        }
        x += direction.dx * SPEED;
        y += direction.dy * SPEED;
    }
}
