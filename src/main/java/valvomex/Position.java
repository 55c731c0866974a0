/*
 * An immutable pair of cell coordinates. Player multiplies them by 32 to get its starting pixels.
 */
package valvomex;

/**
 * A cell of the level.
 */
public class Position {
    private final int x;
    private final int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
