/*
 * Keeps a pixel position and a target position. stepTo sets the target to a cell's corner, slide
 * closes the gap by a capped amount per call, and arrived reports when the two match. place sets
 * both at once, so the mover stands still until the next stepTo.
 */
package valvomex;

/**
 * What steps from cell to cell in play, players and enemies: it slides a few pixels a tick
 * toward the cell it is stepping to. Coordinates are pixels, 32 to a cell.
 */
public abstract class Mover {
    protected int x;
    protected int y;
    private int targetX;
    private int targetY;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** The cell it stands on, or is nearest to while stepping. */
    public int getCellX() {
        // Adding half a cell rounds to the nearest cell: x 47 gives floorDiv(63, 32) = 1 and x 48
        // gives 2. floorDiv also rounds negative pixels down.
        return Math.floorDiv(x + 16, 32);
    }

    public int getCellY() {
        return Math.floorDiv(y + 16, 32);
    }

    /** Puts it at the pixel position, standing still. */
    void place(int px, int py) {
        x = targetX = px;
        y = targetY = py;
    }

    boolean arrived() {
        return x == targetX && y == targetY;
    }

    void stepTo(int cellX, int cellY) {
        targetX = cellX * 32;
        targetY = cellY * 32;
    }

    /** Moves toward the target cell, at most speed pixels along each axis. */
    void slide(int speed) {
        // The gap is clamped to the range -speed..speed, so the mover never overshoots. With
        // target 64, x 62 and speed 4 it moves 2 and lands exactly on the target.
        x += Math.max(-speed, Math.min(speed, targetX - x));
        y += Math.max(-speed, Math.min(speed, targetY - y));
    }
}
