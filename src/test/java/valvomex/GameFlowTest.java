/*
 * Plays whole games through SigmaFrame with its timer stopped. started opens the default menu and
 * presses Enter on its first item, Start. winLevel and loseAll force a level's outcome, then run
 * one frame tick so the frame acts on it. The tests read the frame's level, players, save slot,
 * score tables and state. Settings put into Engine.properties before game(...) take effect in the
 * new frame, and GameTestBase clears them before every test.
 */
package valvomex;

import static java.awt.event.KeyEvent.VK_D;
import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ENTER;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import link.sigma5.dreamscore.client.Score;
import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;
import org.junit.jupiter.api.Test;

import valvomex.SaveGameRepository.SavedGame;
import valvomex.SaveGameRepository.SavedPlayer;
import valvomex.input.GamepadController;

/**
 * A game from the main menu: the Easy set, scores, save and load, two players, the AI partner
 * and gamepads.
 */
class GameFlowTest extends GameTestBase {
    private static SigmaFrame started() throws Exception {
        SigmaFrame frame = game(false);
        press(frame, VK_ENTER);
        return frame;
    }

    private static void winLevel(SigmaFrame frame) {
        // Setting won alone does nothing visible until the next tick moves the frame on.
        frame.level.won = true;
        frame.tick();
    }

    private static void loseAll(SigmaFrame frame) {
        frame.level.players.forEach(p -> p.lives = 0);
        frame.tick();
    }

    @Test
    void theEasySetIsPlayedThroughAndEndsWithTheCup() throws Exception {
        SigmaFrame frame = started();
        // The first Easy level is 16 by 10, and the second is 18 by 12.
        assertEquals(List.of(16, 10), List.of(frame.level.sizeX, frame.level.sizeY));
        player(frame, 0).score = 70;
        winLevel(frame);
        assertEquals(List.of(18, 12), List.of(frame.level.sizeX, frame.level.sizeY));
        assertEquals(70, player(frame, 0).score);
        // The slot holds level number 1, which is the second level, so numbering starts at 0, with
        // 3 lives and 70 points.
        assertEquals(new SavedGame(1, List.of(new SavedPlayer(3, 70))), frame.saves.load(SigmaFrame.SAVE_SLOT));
        winLevel(frame);
        assertEquals(StateGame.HI_SCORE, frame.engine.stateGame);
        Score row = frame.scoreList.get(0);
        // The new row carries the default name, the score carried over, levels -1, and is marked
        // as selected.
        assertEquals(List.of("Dreamer", 70, -1, true), List.of(row.getName(), row.getScore(), row.getLevels(), row.getSelected()));
    }

    @Test
    void gameOverSendsTheLevelsWonAndTheTableOutlivesARestart() throws Exception {
        SigmaFrame frame = started();
        // Twelve earlier rows, each with one level won and scores 1 to 12.
        for (int i = 1; i <= 12; i++) {
            frame.scores.submit("Easy", "p" + i, i, 1);
        }
        winLevel(frame);
        loseAll(frame);
        assertEquals(StateGame.HI_SCORE, frame.engine.stateGame);
        // the new row, 13th of 13, is on the page the screen opens on
        assertEquals(List.of(true, 1, 3), List.of(frame.scoreList.get(12).getSelected(), frame.scoreList.get(12).getLevels(),
                frame.scrollOffset));
        SigmaFrame restarted = game(false);
        restarted.onGameEvent(EventGame.ShowScore);
        assertEquals(13, restarted.scoreList.size());
        // A new frame reads the same 13 rows back, none of them selected.
        assertFalse(restarted.scoreList.get(12).getSelected());
    }

    @Test
    void loadResumesTheSavedLevelOrStaysInTheMenu() throws Exception {
        Engine.properties.put("Mode", "two");
        SigmaFrame frame = game(false);
        press(frame, VK_DOWN);
        // Load with no save yet leaves the menu as it is.
        press(frame, VK_ENTER);
        assertEquals(StateGame.MENU_GAME, frame.engine.stateGame);
        frame.saves.save(SigmaFrame.SAVE_SLOT, new SavedGame(1, List.of(new SavedPlayer(2, 120))));
        // with the locked Normal set chosen, Load does nothing, as Start does
        press(frame, VK_DOWN);
        // Down moves to Level, and Enter changes the set to Normal.
        press(frame, VK_ENTER);
        press(frame, VK_UP);
        press(frame, VK_ENTER);
        assertEquals(List.of(StateGame.MENU_GAME, 0), List.of(frame.engine.stateGame, frame.levelNumber));
        press(frame, VK_DOWN);
        // Four more presses cycle the set round to Easy again.
        for (int i = 0; i < 4; i++) {
            press(frame, VK_ENTER);
        }
        press(frame, VK_UP);
        press(frame, VK_ENTER);
        assertEquals(StateGame.PLAY, frame.engine.stateGame);
        // The save holds level 1, and Easy's level 1 is the 18-wide one.
        assertEquals(18, frame.level.sizeX);
        assertEquals(List.of(2, 120), List.of(player(frame, 0).lives, player(frame, 0).score));
        // the menu's mode stays: a one-player save is played by two
        assertEquals(2, frame.level.players.size());
    }

    @Test
    void twoPlayersShareTheKeyboardAndTheirOwnItems() throws Exception {
        // Both starts come from the header: player 2 at cell (1,2), which is pixels (32,64). The
        // starred item sits at cell (2,1).
        testLevel("qqqqqq", "qaaA*aaq", "qaaaaq", "qqqqqq");
        Engine.properties.put("Mode", "two");
        SigmaFrame frame = game(true);
        assertEquals(List.of(32, 64), List.of(player(frame, 1).getX(), player(frame, 1).getY()));
        // D moves only player 2, from x 32 to 96, and its path misses the item cell, so the item
        // is still lying there.
        walk(frame, VK_D, 2);
        assertEquals(96, player(frame, 1).getX());
        assertEquals(32, player(frame, 0).getX());
        assertEquals(List.of(Item.MONEY), frame.level.getFloor(2, 1).getItems());
        Engine.properties.put("Mode", "one");
        // With one player the starred item is not placed at all.
        assertTrue(game(true).level.getFloor(2, 1).getItems().isEmpty());
    }

    @Test
    void theAiPartnerFetchesItemsThenFollowsAndScoresInItsOwnTable() throws Exception {
        // The partner starts at (1,2), the black block is at (2,2), and the item is at (4,2).
        testLevel("qqqqqqq", "qaaaaaq", "qaoaaAaq", "qqqqqqq");
        Engine.properties.put("Mode", "ai");
        SigmaFrame frame = game(true);
        // the black block stands in the straight way, so the partner goes round it
        ticks(frame, 5 * 8);
        // After 40 ticks the partner is on the item cell with 10 points.
        assertEquals(List.of(4, 2, 10), List.of(player(frame, 1).getCellX(), player(frame, 1).getCellY(), player(frame, 1).score));
        ticks(frame, 3 * 8);
        // 24 ticks later it stands at (2,1), next to player 1 at (1,1).
        assertEquals(List.of(2, 1), List.of(player(frame, 1).getCellX(), player(frame, 1).getCellY()));
        // with a long score, keys and shield each status text still ends inside its half of the band
        player(frame, 0).score = 1234;
        player(frame, 0).keys.addAll(List.of(Item.KEY_RED, Item.KEY_BLUE, Item.KEY_GREEN, Item.KEY_YELLOW));
        player(frame, 0).shieldTicks = 9;
        BufferedImage screen = new BufferedImage(1280, 960, BufferedImage.TYPE_INT_RGB);
        // The level is drawn 920 pixels high, which leaves the rows from 920 to 959 as the status
        // band.
        GameRenderer.render(screen.getGraphics(), frame.level, 1280, 920, frame.mainMenu, false);
        int[] right = new int[2];
        for (int x = 0; x < 1280; x++) {
            for (int y = 920; y < 960; y++) {
                // Keeps the rightmost column where each colour appears in the band.
                right[0] = screen.getRGB(x, y) == Color.YELLOW.getRGB() ? x : right[0];
                right[1] = screen.getRGB(x, y) == Color.CYAN.getRGB() ? x : right[1];
            }
        }
        assertTrue(right[0] < 630 && right[1] > 640 && right[1] < 1270, Arrays.toString(right));
        // the game is over once player 1 is out, whatever the partner does
        SigmaFrame menu = started();
        player(menu, 0).lives = 0;
        menu.tick();
        assertEquals(StateGame.HI_SCORE, menu.engine.stateGame);
        assertEquals(1, menu.scores.getScores("Easy (AI)").size());
        assertTrue(menu.scores.getScores("Easy").isEmpty());
    }

    /** A pad whose hat is pushed right once. */
    private static Controller padPushedRight() {
        // Its own reading is always 0; the pushed value reaches the game only through the event
        // below.
        Component hat = new AbstractComponent("Hat Switch", Component.Identifier.Axis.POV) {
            @Override
            protected float poll() {
                return 0;
            }

            @Override
            public boolean isRelative() {
                return false;
            }
        };
        return new AbstractController("Test pad", new Component[]{hat}, new Controller[0], new Rumbler[0]) {
            private boolean pushed;

            // Returns exactly one event, then reports no more.
            @Override
            protected boolean getNextDeviceEvent(Event event) {
                if (pushed) {
                    return false;
                }
                pushed = true;
                // 0.5f is JInput's POV value for right.
                event.set(hat, 0.5f, 0);
                return true;
            }
        };
    }

    @Test
    void aChosenGamepadMovesItsPlayerUntilPlayEnds() throws Exception {
        SigmaFrame frame = game(false);
        // Set before Start, so play builds a controller for this pad.
        frame.gamepads = List.of(padPushedRight());
        press(frame, VK_ENTER);
        GamepadController pad = frame.gamepadControllers.get(0);
        // The controller runs on its own thread, so the test waits for that thread to read the
        // event before ticking.
        Thread.sleep(300);
        ticks(frame, 8);
        assertEquals(2, player(frame, 0).getCellX());
        loseAll(frame);
        // Ending play stops the pad's thread; the test waits up to two seconds for it to end.
        pad.join(2000);
        assertFalse(pad.isAlive());
    }
}
