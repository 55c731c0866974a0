/*
 * nextStep keeps the current direction while canStep allows it; otherwise it swaps in a random one
 * from STRAIGHT. leftCell adds a flame to each cell the robot vacates.
 */
package valvomex;

/**
 * Moves like a rook: runs one way until blocked, then picks another, and leaves a flame on each
 * cell it leaves.
 */
public class Robot extends Enemy {
    private int[] direction = STRAIGHT[3];

    public Robot(Level level, int x, int y) {
        super(level, x, y);
    }

    @Override
    public int getIdSprite() {
        return 41;
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        if (!canStep(cx, cy, direction)) {
            int[] turn = randomStep(cx, cy, STRAIGHT);
            // With no open direction the robot stays put this step and keeps its old direction, to
            // try it again next time.
            if (turn == null) {
                return null;
            }
            direction = turn;
        }
        return direction;
    }

    @Override
    protected void leftCell(int cx, int cy) {
        level.addFlame(cx, cy);
    }
}
