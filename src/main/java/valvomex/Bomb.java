/*
 * Counts ticks from the moment the bomb is dropped. On the tick that reaches FUSE_TICKS it calls
 * Level.explode. exploding() stays true while GameRenderer draws the blast, and update returns
 * true after BLAST_TICKS more ticks so that Level removes the bomb.
 */
package valvomex;

/**
 * A dropped bomb: after two seconds it explodes over the 3x3 cells around it.
 */
class Bomb {
    static final int FUSE_TICKS = 2 * SigmaFrame.TICKS_PER_SECOND;
    /** How long the explosion stays on screen. */
    static final int BLAST_TICKS = SigmaFrame.TICKS_PER_SECOND / 2;

    final int cellX;
    final int cellY;
    int ticks;

    Bomb(int cellX, int cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
    }

    boolean exploding() {
        return ticks >= FUSE_TICKS;
    }

    /** True once the blast is over and the bomb can go. */
    boolean update(Level level) {
        // Pre-increment compared with == makes explode run exactly once, on tick FUSE_TICKS.
        if (++ticks == FUSE_TICKS) {
            level.explode(cellX, cellY);
        }
        // The bomb is removed after FUSE_TICKS + BLAST_TICKS ticks in all, that is two and a half
        // seconds' worth when TICKS_PER_SECOND is even.
        return ticks >= FUSE_TICKS + BLAST_TICKS;
    }
}
