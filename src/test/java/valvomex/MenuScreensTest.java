/*
 * Drives the main menu with nothing but key presses, reaching a root item with down(frame, n),
 * where n is its index counted from Start: Mode is 4, Settings 5, Hi score 6 and Help 7. Moving
 * wraps at both ends: Up from Start selects Exit, and 2 + 7 Downs comes back to Start. Each test
 * opens a fresh frame and reads its state and Engine.properties. A second game(false) shows what a
 * new start reads back.
 */
package valvomex;

import static java.awt.event.KeyEvent.VK_BACK_SPACE;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import link.sigma5.menu.CustomEvent;
import org.junit.jupiter.api.Test;

/**
 * The game's start and its menu screens, driven with the keys a player uses. Root items: Start,
 * Load, Level, the locked sets, Mode, Settings, Hi score, Help, Exit.
 */
class MenuScreensTest extends GameTestBase {
    static void down(SigmaFrame frame, int times) {
        for (int i = 0; i < times; i++) {
            // Presses Down the given number of times, so from Start the count is the item's index.
            press(frame, VK_DOWN);
        }
    }

    @Test
    void startShowsTheMenuWithTheSavedSettings() throws Exception {
        Engine.properties.put("Mode", "two");
        Engine.properties.put("Level", "Hard");
        SigmaFrame frame = game(false);
        assertEquals(StateGame.MENU_GAME, frame.engine.stateGame);
        // Mode "two" gives two players, and Level "Hard" gives difficulty 3.
        assertEquals(2, frame.playerCount);
        assertEquals(3, frame.scenario.getDifficult());
        BufferedImage screen = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
        frame.mainMenu.show(screen.getGraphics(), 1280, 960);
        // the header is drawn in magenta at the top
        boolean header = false;
        for (int x = 0; x < 1280; x++) {
            header |= screen.getRGB(x, 60) == 0xFFFF00FF;
        }
        assertTrue(header);
    }

    @Test
    void optionsCycleAndAreKeptForTheNextStart() throws Exception {
        SigmaFrame frame = game(false);
        down(frame, 4);
        // From the default one, each Enter cycles the mode through two, ai, one and two again,
        // storing it at every step.
        press(frame, VK_ENTER);
        press(frame, VK_ENTER);
        assertTrue(frame.aiPartner);
        press(frame, VK_ENTER);
        assertEquals(1, frame.playerCount);
        press(frame, VK_ENTER);
        assertEquals("two", Engine.properties.get("Mode", null));
        // Esc at the root stays there: Enter on the same item still cycles the mode
        press(frame, VK_ESCAPE);
        press(frame, VK_ENTER);
        assertTrue(frame.aiPartner);
        // The last choice, ai, was stored, and a new frame reads it back as two players.
        assertEquals(2, game(false).playerCount);
    }

    @Test
    void submenuBackAndSettingsReachTheSound() throws Exception {
        SigmaFrame frame = game(false);
        down(frame, 5);
        // Enter opens Settings; its first item is music, and one Enter turns it Off.
        press(frame, VK_ENTER);
        press(frame, VK_ENTER);
        assertEquals("Off", Engine.properties.get("music", null));
        press(frame, VK_DOWN);
        press(frame, VK_ENTER);
        assertEquals("Off", Engine.properties.get("sound", null));
        // the Back item, then Esc from the submenu, both return to the root at Settings
        press(frame, VK_UP);
        press(frame, VK_UP);
        press(frame, VK_ENTER);
        press(frame, VK_ESCAPE);
        // Up from Settings selects Mode, and one Enter from the default gives two.
        press(frame, VK_UP);
        press(frame, VK_ENTER);
        assertEquals("two", Engine.properties.get("Mode", null));
        // With no gamepads found, the option's label reports that.
        assertEquals("Gamepad 1 not found", frame.mainMenu.onValueEvent(new CustomEvent("gamepad", "Gamepad 1", "0")));
    }

    @Test
    void aLockedSetDoesNotStartAndEasyDoes() throws Exception {
        SigmaFrame frame = game(false);
        down(frame, 2);
        // Enter on Level changes the set to Normal, difficulty 2.
        press(frame, VK_ENTER);
        assertEquals(2, frame.scenario.getDifficult());
        assertEquals("Normal (Locked in the Demo)", frame.mainMenu.onValueEvent(new CustomEvent("levelSet", "", "Normal")));
        // Two plus seven Downs wraps round the nine root items back to Start.
        down(frame, 7);
        press(frame, VK_ENTER);
        assertEquals(StateGame.MENU_GAME, frame.engine.stateGame);
        press(frame, VK_DOWN);
        press(frame, VK_DOWN);
        // Four Enters cycle the set back to Easy, difficulty 1.
        for (int i = 0; i < 4; i++) {
            press(frame, VK_ENTER);
        }
        assertEquals(1, frame.scenario.getDifficult());
        press(frame, VK_UP);
        press(frame, VK_UP);
        press(frame, VK_ENTER);
        assertEquals(StateGame.PLAY, frame.engine.stateGame);
    }

    @Test
    void hiScoreScreenScrollsAndReturns() throws Exception {
        SigmaFrame frame = game(false);
        for (int i = 0; i < 12; i++) {
            // Twelve rows, so the table is longer than one screen.
            frame.scores.submit("Easy", "p" + i, i, 1);
        }
        down(frame, 6);
        press(frame, VK_ENTER);
        assertEquals(StateGame.HI_SCORE, frame.engine.stateGame);
        assertEquals(12, frame.scoreList.size());
        down(frame, 5);
        // Scrolling stops at offset 2 for 12 rows, and Up takes it back one.
        assertEquals(2, frame.scrollOffset);
        press(frame, VK_UP);
        assertEquals(1, frame.scrollOffset);
        press(frame, VK_ENTER);
        assertEquals(StateGame.MENU_GAME, frame.engine.stateGame);
        // Enter on Hi score reopens the screen, and Esc leaves it too.
        press(frame, VK_ENTER);
        press(frame, VK_ESCAPE);
        assertEquals(StateGame.MENU_GAME, frame.engine.stateGame);
    }

    @Test
    void helpHasThreePages() throws Exception {
        SigmaFrame frame = game(false);
        down(frame, 7);
        press(frame, VK_ENTER);
        assertEquals(StateGame.HELP, frame.engine.stateGame);
        // Left on the first page stays on page 0, and three Rights stop at the last page, 2.
        press(frame, VK_LEFT);
        assertEquals(0, frame.helpPage);
        for (int i = 0; i < 3; i++) {
            press(frame, VK_RIGHT);
        }
        assertEquals(2, frame.helpPage);
        press(frame, VK_ESCAPE);
        assertEquals(StateGame.MENU_GAME, frame.engine.stateGame);
    }

    @Test
    void playerNamesAreTypedKeptAndCancelled() throws Exception {
        SigmaFrame frame = game(false);
        down(frame, 5);
        press(frame, VK_ENTER);
        // The third item of Settings opens name entry for player 1.
        down(frame, 2);
        press(frame, VK_ENTER);
        assertEquals(StateGame.ENTER_PLAYER_NAME, frame.engine.stateGame);
        // Seven backspaces clear the default name, one for each letter.
        for (int i = 0; i < "Dreamer".length(); i++) {
            press(frame, VK_BACK_SPACE);
        }
        type(frame, "Anna!");
        // The backspace drops the "!", so the name kept is "Anna".
        press(frame, VK_BACK_SPACE);
        press(frame, VK_ENTER);
        assertEquals(StateGame.MENU_GAME, frame.engine.stateGame);
        assertEquals("Anna", frame.mainMenu.getPlayerName(0));
        // a blank name keeps the old one; Esc drops what was typed
        press(frame, VK_ENTER);
        for (int i = 0; i < 4; i++) {
            press(frame, VK_BACK_SPACE);
        }
        type(frame, "  ");
        press(frame, VK_ENTER);
        // Entry opens once more, and "Bob" is typed and then dropped with Esc.
        press(frame, VK_ENTER);
        type(frame, "Bob");
        press(frame, VK_ESCAPE);
        assertEquals("Anna", frame.mainMenu.getPlayerName(0));
        // A new frame reads the stored name back.
        assertEquals("Anna", game(false).mainMenu.getPlayerName(0));
    }

    @Test
    void exitClosesTheGame() throws Exception {
        // The test mode window only disposes itself on close, so the test's JVM lives on.
        testLevel("aa", "aa");
        SigmaFrame frame = game(true);
        // The test-mode frame is put into the menu by hand, so Up wraps from Start to Exit.
        frame.engine.stateGame = StateGame.MENU_GAME;
        press(frame, VK_UP);
        press(frame, VK_ENTER);
        assertFalse(frame.isDisplayable());
    }
}
