/*
 * Routes the key events of one Part of the keyboard to a PlayerControl. A pressed direction key
 * posts that direction and its release removes it; the throw and bomb keys act only on press. The
 * two Parts use disjoint key codes, so each controller ignores the other's keys.
 */
package valvomex.input;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import valvomex.Direction;
import valvomex.PlayerControl;

/**
 * Turns the keys of one part of the keyboard into a player's moves: MAIN the arrows, Space
 * throws and B drops a bomb; ADDITIONAL W A S D, Shift throws and Ctrl drops a bomb.
 */
public class KeyboardController extends KeyAdapter {
    public enum Part {
        MAIN(KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE, KeyEvent.VK_B),
        ADDITIONAL(KeyEvent.VK_W, KeyEvent.VK_S, KeyEvent.VK_A, KeyEvent.VK_D, KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL);

        /** Key codes in the order of Direction's constants, then throw and bomb. */
        private final int[] keys;

        Part(int... keys) {
            this.keys = keys;
        }
    }

    private final Part part;
    private final PlayerControl playerControl;

    public KeyboardController(Part part, PlayerControl playerControl) {
        this.part = part;
        this.playerControl = playerControl;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Direction keys are checked first, so a code that is both a direction and an action key
        // would only move.
        Direction direction = direction(e.getKeyCode());
        if (direction != null) {
            playerControl.postDirection(direction);
        } else if (e.getKeyCode() == part.keys[4]) {
            playerControl.setThrow();
        } else if (e.getKeyCode() == part.keys[5]) {
            playerControl.dropBombRequest();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        Direction direction = direction(e.getKeyCode());
        if (direction != null) {
            // A release also removes a direction whose press this controller never saw.
            playerControl.removeDirection(direction);
        }
    }

    private Direction direction(int keyCode) {
        // A linear scan over Direction's constants: the first one whose slot holds the code wins,
        // and null means the key is not a direction key.
        for (Direction d : Direction.values()) {
            if (part.keys[d.ordinal()] == keyCode) {
                return d;
            }
        }
        return null;
    }
}
