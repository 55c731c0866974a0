/*
 * Names the four cell steps, with y growing downward so that UP has dy -1; Ball and
 * Level.aiDirection add dx and dy to cell coordinates.
 */
package valvomex;

/**
 * The four ways a player or a ball can go; dx and dy are the cell step.
 */
public enum Direction {
    UP(0, -1),
    DOWN(0, 1),
    LEFT(-1, 0),
    RIGHT(1, 0);

    public final int dx;
    public final int dy;

    Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
