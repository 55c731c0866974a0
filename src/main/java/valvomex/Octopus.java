/*
 * Declares an enemy kind only by overriding sprite, size, speed and step choice. Each step comes
 * from stepToward over the STRAIGHT set, the same set Robot turns among.
 */
package valvomex;

/**
 * A 3x3 body, built from its top-left cell, that moves slowly toward the nearest player.
 */
public class Octopus extends Enemy {
    public Octopus(Level level, int left, int top) {
        super(level, left, top);
    }

    @Override
    public int getIdSprite() {
        return 48;
    }

    @Override
    public int size() {
        return 3;
    }

    @Override
    protected int speed() {
        return 1;
    }

    @Override
    protected int[] nextStep(int cx, int cy) {
        return stepToward(cx, cy, STRAIGHT);
    }
}
