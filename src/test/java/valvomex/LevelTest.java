/*
 * Checks the Level model the editor rests on. A save and load round trip covers a sample holding
 * each kind of content. Broken files must be refused with no partial change to the level. The
 * corner tile code is checked, and so are the rules for placing and removing enemies. text saves a
 * level to a string, so two texts compare whole levels; enemies and starts flatten those lists
 * into short strings.
 */
package valvomex;

import static org.junit.jupiter.api.Assertions.*;
import static valvomex.TypeFloor.*;

import java.io.*;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The level rules the editor rests on: its file, tiles, copies. */
class LevelTest {
    @Test
    void saveWritesEverythingLoadReadsBackAndSaveClosesTheWriter() throws IOException {
        var out = new StringWriter();
        var writer = new BufferedWriter(out);
        sample().save(writer);
        assertThrows(IOException.class, writer::flush); // closed, so the file is complete on disk
        Level copy = new Level();
        copy.load(new BufferedReader(new StringReader(out.toString())));
        assertEquals("4x3 sRock", copy.sizeX + "x" + copy.sizeY + " " + copy.getSkin());
        Floor glass = copy.getFloor(1, 0);
        Floor items = copy.getFloor(2, 1);
        // Glass keeps index 7 and the button keeps index 0.
        assertEquals(List.of(STENA_GLASS, 7, BUTTON, 0), List.of(glass.getType(), glass.getIndex(),
                copy.getFloor(3, 2).getType(), copy.getFloor(3, 2).getIndex()));
        assertEquals(List.of(Item.KEY_RED, Item.BOMB), items.getItems());
        assertEquals(List.of(true, false), List.of(items.isOnlyForTwoPlayers(), glass.isOnlyForTwoPlayers()));
        // Enemies come back in the order added, with the fire's vertical flag kept.
        assertEquals(List.of("Fire v 0,2", "Fire 3,0", "Octopus 0,0"), enemies(copy));
        assertEquals(List.of("3,2", "2,0"), starts(copy));
        // Saving the loaded copy gives the same text, so the round trip loses nothing.
        assertEquals(out.toString(), text(copy));
    }

    @Test
    void brokenFileThrowsAndLeavesTheLevelUnchanged() throws IOException {
        String good = text(sample());
        Level level = new Level(); // differs from the file in everything, so a partial read shows
        level.newLevel(1, 1);
        String before = text(level);
        // Bad inputs: an empty file, a size that is not a number, a cell token one character
        // short, a cell token with a stray character, and an unknown enemy name.
        for (String bad : List.of("", good.replace("size 4 3", "size 4 x"), good.replace("ap7aa", "ap7a"),
                good.replace("ap7aa", "ap7a#a"), good.replace("Octopus", "Dragon"))) {
            assertThrows(IOException.class, () -> level.load(new BufferedReader(new StringReader(bad))), bad);
            // After each failure the level must still save as its 1 by 1 self.
            assertEquals(before, text(level));
        }
    }

    @Test
    void tileCodeHasABitForEachOfTheFourCellsAroundTheCorner() {
        Level level = new Level();
        level.newLevel(3, 3);
        level.getFloor(0, 0).setType(WALL);
        level.getFloor(2, 2).setType(WALL);
        level.getFloor(2, 1).setType(STENA);
        // Bits: 1 up-left, 2 up-right, 4 down-left, 8 down-right; cells outside count as no wall.
        assertEquals(List.of(8, 4, 2, 1, 1, 0), List.of(level.getTileCode(0, 0, WALL), level.getTileCode(1, 0, WALL),
                level.getTileCode(0, 1, WALL), level.getTileCode(1, 1, WALL), level.getTileCode(3, 3, WALL),
                level.getTileCode(2, 1, WALL)));
        level.getFloor(1, 0).setType(WALL);
        level.getFloor(0, 1).setType(WALL);
        level.getFloor(1, 1).setType(WALL);
        assertEquals(15, level.getTileCode(1, 1, WALL));
        // For STENA, corner (3,1) has (2,1) as its down-left cell, which gives 4.
        assertEquals(4, level.getTileCode(3, 1, STENA));
    }

    @Test
    void enemiesOutsideAreRefusedRemovalCoversTheBodyAndStartsAreClampedForPlay() {
        Level level = new Level();
        level.newLevel(5, 5);
        level.addEnemy(new Worm(level, 5, 1));
        level.addEnemy(new Octopus(level, 1, 1));
        level.addEnemy(EnemyFactory.copyAt(new Fire(level, 0, 0, true), level, 4, 4));
        // The worm at x=5 lies outside the 5 by 5 level and is dropped.
        assertEquals(List.of("Octopus 1,1", "Fire v 4,4"), enemies(level));
        // Any cell of the body removes the enemy, not only its top-left cell.
        level.removeEnemy(3, 2); // the octopus's right column
        assertEquals(List.of("Fire v 4,4"), enemies(level));
        level.startPosition[1] = new Position(7, -2);
        level.startPlay(2);
        // Start (7,-2) is clamped to cell (4,0), which at 32 pixels a cell is (128,0).
        assertEquals(List.of(128, 0), List.of(level.players.get(1).getX(), level.players.get(1).getY()));
    }

    /** A level with something of each kind the file keeps. */
    private static Level sample() {
        Level level = new Level();
        level.newLevel(4, 3);
        level.setSkin(Engine.Skin.sRock);
        level.getFloor(1, 0).setType(STENA_GLASS);
        level.getFloor(1, 0).setIndex(7);
        level.getFloor(3, 2).setType(BUTTON);
        level.getFloor(3, 2).setIndex(0);
        level.getFloor(2, 1).addItem(Item.KEY_RED);
        level.getFloor(2, 1).addItem(Item.BOMB);
        level.getFloor(2, 1).setOnlyForTwoPlayers(true);
        level.addEnemy(new Fire(level, 0, 2, true));
        level.addEnemy(new Fire(level, 3, 0, false));
        level.addEnemy(new Octopus(level, 0, 0));
        level.startPosition = new Position[] {new Position(3, 2), new Position(2, 0)};
        return level;
    }

    private static String text(Level level) throws IOException {
        var out = new StringWriter();
        level.save(new BufferedWriter(out));
        return out.toString();
    }

    private static List<String> enemies(Level level) {
        return level.enemies.stream().map(e -> e.getClass().getSimpleName() + (e instanceof Fire fire
                && fire.isVertical() ? " v " : " ") + e.getCellX() + "," + e.getCellY()).toList();
    }

    private static List<String> starts(Level level) {
        return Stream.of(level.startPosition).map(p -> p.getX() + "," + p.getY()).toList();
    }
}
