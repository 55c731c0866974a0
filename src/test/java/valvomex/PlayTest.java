/*
 * Checks how a level plays in SigmaFrame by sending key presses and then reading the first
 * player's pixel position, its counters and the level's floor cells. The first test reaches the
 * game through the editor's menus. The others build a level with testLevel and open it with
 * game(true), both from GameTestBase.
 */
package valvomex;

import static java.awt.event.KeyEvent.VK_DOWN;
import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_LEFT;
import static java.awt.event.KeyEvent.VK_P;
import static java.awt.event.KeyEvent.VK_RIGHT;
import static java.awt.event.KeyEvent.VK_UP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import editor.EditorFrame;
import org.junit.jupiter.api.Test;

/**
 * Playing one level as the editor's Play item starts it. Cells are written as in a level file:
 * a floor, b rock, c ice, d fire wall, e red door, i black door, m conveyor right, n exit, o
 * black block, p glass, q wall, r button (then its index); items A coin, B crystal, C heart,
 * D red key, H ball, I shield, J bomb. Player 1 starts on cell 1,1.
 */
class PlayTest extends GameTestBase {
    /**
     * Searches every menu instead of stopping at the first hit, so each item whose text equals the
     * label exactly is clicked. getItem gives null for separators, which the null check skips.
     */
    private static void click(EditorFrame editor, String text) {
        for (int i = 0; i < editor.getJMenuBar().getMenuCount(); i++) {
            JMenu menu = editor.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                AbstractButton item = menu.getItem(j);
                if (item != null && text.equals(item.getText())) {
                    item.doClick();
                }
            }
        }
    }

    /**
     * A game that was already closed is no longer displayable and is skipped. orElseThrow fails
     * the test when no open game is found. The found frame's timer is stopped before it is
     * returned.
     */
    private static SigmaFrame openedGame() {
        SigmaFrame game = (SigmaFrame) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof SigmaFrame && w.isDisplayable()).findFirst().orElseThrow();
        game.timer.stop();
        return game;
    }

    /**
     * Positions are in pixels at 32 per cell, so cell 2,1 must be at 64,32. Both coordinates are
     * compared as one list, so a failure shows the pair.
     */
    private static void at(SigmaFrame frame, int x, int y) {
        assertEquals(List.of(x * 32, y * 32), List.of(player(frame, 0).getX(), player(frame, 0).getY()));
    }

    @Test
    void playItemOpensTheLevelInThePlatformsViewAndClosingLeavesTheEditor() throws Exception {
        EditorFrame editor = new EditorFrame();
        click(editor, "Андроид");
        click(editor, "Играть на уровне");
        SigmaFrame game = openedGame();
        assertEquals(StateGame.PLAY, game.engine.stateGame);
        assertEquals(new Dimension(1280, 720), game.getContentPane().getSize());
        // A WINDOW_CLOSING event must dispose only the game, so the editor stays displayable and
        // can start a second game.
        game.dispatchEvent(new WindowEvent(game, WindowEvent.WINDOW_CLOSING));
        assertFalse(game.isDisplayable());
        assertTrue(editor.isDisplayable());
        click(editor, "Компьютер");
        click(editor, "Играть на уровне");
        assertEquals(new Dimension(1280, 960), openedGame().getContentPane().getSize());
    }

    @Test
    void wallsBlackBlocksGlassAndClosedDoorsBlock() throws Exception {
        testLevel("qqqqq", "qaaoq", "qpeaq", "qqqqq");
        SigmaFrame frame = game(true);
        // Traced from cell 1,1: up meets the wall at 1,0. Three steps right stop at 2,1, before
        // the black block at 3,1. Down is refused by the red door at 2,2 because no key is
        // carried. Left returns to 1,1, and down is refused by the glass at 1,2.
        walk(frame, VK_UP, 1);
        walk(frame, VK_RIGHT, 3);
        at(frame, 2, 1);
        walk(frame, VK_DOWN, 1);
        at(frame, 2, 1);
        walk(frame, VK_LEFT, 1);
        walk(frame, VK_DOWN, 1);
        at(frame, 1, 1);
    }

    @Test
    void itemsArePickedUp() throws Exception {
        // An item letter follows its floor letter. So after plain floor at 1,1, the cells 2 to 8
        // hold coin, crystal, heart, red key, ball, shield and bomb, and seven steps right walk
        // over all of them.
        testLevel("qqqqqqqqqq", "qaaAaBaCaDaHaIaJq", "qqqqqqqqqq");
        SigmaFrame frame = game(true);
        walk(frame, VK_RIGHT, 7);
        Player player = player(frame, 0);
        assertEquals(List.of(60, 4, 1, 1), List.of(player.score, player.lives, player.balls, player.bombs));
        assertEquals(List.of(Item.KEY_RED), player.keys);
        assertTrue(player.hasShield());
        assertTrue(frame.level.getFloor(2, 1).getItems().isEmpty());
    }

    @Test
    void doorsButtonsIceAndConveyors() throws Exception {
        // Row 1 holds the key on 2,1, the red door on 3,1 and ice on 5,1 to 7,1. Row 2 holds
        // button 0 on 1,2, black door 0 on 2,2, glass 0 on 3,2, glass 1 on 4,2 and the conveyor on
        // 6,2.
        testLevel("qqqqqqqqq", "qaaDeacccq", "qr0i0p0p1amaq", "qqqqqqqqq");
        SigmaFrame frame = game(true);
        // the key opens the red door and is used up; the ice then slides on to the wall
        walk(frame, VK_RIGHT, 3);
        assertEquals(TypeFloor.POL, frame.level.getFloor(3, 1).getType());
        assertTrue(player(frame, 0).keys.isEmpty());
        // This step lands on the ice at 5,1, and the ticks let the player slide on to 7,1, the
        // last cell before the wall.
        walk(frame, VK_RIGHT, 1);
        ticks(frame, 40);
        at(frame, 7, 1);
        // the button opens the black door and glass of its index only
        Player player = player(frame, 0);
        player.toStart();
        walk(frame, VK_DOWN, 1);
        assertEquals(List.of(TypeFloor.POL, TypeFloor.POL, TypeFloor.STENA_GLASS),
                List.of(frame.level.getFloor(2, 2).getType(), frame.level.getFloor(3, 2).getType(),
                        frame.level.getFloor(4, 2).getType()));
        // the conveyor carries one cell
        frame.level.getFloor(4, 2).setType(TypeFloor.POL);
        // Five steps right from 1,2 end on the conveyor at 6,2, and the ticks let it move the
        // player to 7,2.
        walk(frame, VK_RIGHT, 5);
        ticks(frame, 16);
        at(frame, 7, 2);
    }

    @Test
    void aFireWallCostsALifeUnlessShielded() throws Exception {
        testLevel("qqqqqq", "qadaaq", "qaIdaaq", "qqqqqq");
        SigmaFrame frame = game(true);
        // The fire wall at 2,1 refuses the step and costs one life.
        walk(frame, VK_RIGHT, 1);
        at(frame, 1, 1);
        assertEquals(2, player(frame, 0).lives);
        walk(frame, VK_DOWN, 1);
        walk(frame, VK_RIGHT, 2);
        at(frame, 3, 2);
        assertEquals(2, player(frame, 0).lives);
        // losing the last life ends the editor's test play
        player(frame, 0).lives = 1;
        player(frame, 0).shieldTicks = 0;
        // Up to 3,1, then left into the fire at 2,1 with neither shield nor a spare life.
        walk(frame, VK_UP, 1);
        walk(frame, VK_LEFT, 1);
        assertFalse(frame.isDisplayable());
    }

    @Test
    void theExitOpensWithTheLastCrystalAndWinsTheLevel() throws Exception {
        // The one crystal lies on 2,1 and the exit on 3,1, so the first step right takes the last
        // crystal.
        testLevel("qqqqq", "qaaBnq", "qqqqq");
        SigmaFrame frame = game(true);
        assertEquals(Level.EXIT_CLOSED, frame.level.getIdSprite(3, 1, 0));
        walk(frame, VK_RIGHT, 1);
        assertEquals(TypeFloor.EXIT.idSprite, frame.level.getIdSprite(3, 1, 0));
        walk(frame, VK_RIGHT, 1);
        assertFalse(frame.isDisplayable());
    }

    @Test
    void pOrEscPauses() throws Exception {
        testLevel("qqqqq", "qaaaq", "qqqqq");
        SigmaFrame frame = game(true);
        // P and Escape each toggle the state: while paused the step right is ignored, and either
        // key resumes or pauses again.
        press(frame, VK_P);
        walk(frame, VK_RIGHT, 1);
        at(frame, 1, 1);
        press(frame, VK_ESCAPE);
        walk(frame, VK_RIGHT, 1);
        at(frame, 2, 1);
        press(frame, VK_ESCAPE);
        assertEquals(StateGame.PAUSE, frame.engine.stateGame);
        press(frame, VK_P);
        assertEquals(StateGame.PLAY, frame.engine.stateGame);
    }
}
