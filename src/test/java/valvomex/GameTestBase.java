/*
 * Shared harness for the frame tests. Before each test it wipes the game's stored settings; after
 * each test it disposes every window and deletes the test level file. game builds a SigmaFrame and
 * stops its timer at once, and the static helpers feed that frame key events, ticks and a level
 * file, so each test decides exactly when time passes and which keys reach the game.
 */
package valvomex;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.BackingStoreException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the game as its users do, with the loop's timer stopped so that a test moves time on
 * by calling tick() itself, and drives it with key events.
 */
abstract class GameTestBase {
    @BeforeEach
    void clearSettings() throws BackingStoreException {
        // clear removes only this node's own keys, so child nodes are removed one by one as well.
        Engine.properties.clear();
        for (String child : Engine.properties.childrenNames()) {
            Engine.properties.node(child).removeNode();
        }
    }

    @AfterEach
    void closeWindows() throws IOException {
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
        // deleteIfExists, so tests that never wrote a level end quietly.
        Files.deleteIfExists(Path.of(SigmaFrame.TEST_LEVEL));
    }

    static SigmaFrame game(boolean test) throws IOException {
        SigmaFrame frame = new SigmaFrame(test, false);
        // Stopped right after construction, so from then on only explicit tick calls move the game
        // on.
        frame.timer.stop();
        return frame;
    }

    /** Writes the editor's level for test mode: rows of cell tokens, then "enemy" lines. */
    static void testLevel(String... rows) throws IOException {
        // a cell starts with its lower-case type letter; items and indexes follow it
        long width = rows[0].chars().filter(Character::isLowerCase).count();
        // Header: format line, size, skin, and two starts at cells (1,1) and (1,2). For example,
        // testLevel("aa", "aa") gives size 2 2.
        StringBuilder text = new StringBuilder("sigma5-level 1\nsize " + width + " ");
        // Rows that start with "enemy" do not count toward the height.
        long height = java.util.Arrays.stream(rows).filter(r -> !r.startsWith("enemy")).count();
        text.append(height).append("\nskin sDefault\nstart 1 1 1 2\n");
        for (String row : rows) {
            text.append(row).append('\n');
        }
        Files.writeString(Path.of(SigmaFrame.TEST_LEVEL), text);
    }

    static void press(SigmaFrame frame, int key) {
        // The second argument is true for a press and false for a release.
        frame.onKey(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED), true);
    }

    static void release(SigmaFrame frame, int key) {
        frame.onKey(new KeyEvent(frame, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED), false);
    }

    static void type(SigmaFrame frame, String text) {
        for (char c : text.toCharArray()) {
            // Sends the char along with its extended key code, so typed letters reach name entry
            // as text.
            frame.onKey(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c), true);
        }
    }

    static void ticks(SigmaFrame frame, int count) {
        for (int i = 0; i < count; i++) {
            // Calls tick directly, in the test's own thread.
            frame.tick();
        }
    }

    /** Holds the key for the ticks a player needs to walk the given number of cells. */
    static void walk(SigmaFrame frame, int key, int cells) {
        press(frame, key);
        ticks(frame, cells * 32 / Player.SPEED);
        release(frame, key);
    }

    static Player player(SigmaFrame frame, int number) {
        return frame.level.players.get(number);
    }
}
