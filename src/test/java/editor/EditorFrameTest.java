/*
 * Drives the level editor window end to end on the Swing event thread. Each test opens a fresh
 * EditorFrame, fakes mouse drags over cells, and clicks buttons or sends keys to the canvas. It
 * then checks the level's cells, enemies and start positions, or its saved text. Buttons are found
 * by tooltip, text or icon file. Modal dialogs are handled by posting the click and filling the
 * window from a second event-thread task. Files go to a per-test temporary folder, and the
 * editor's stored preferences are cleared before each test.
 */
package editor;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static valvomex.TypeFloor.*;

import java.awt.*;
import java.awt.event.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.function.Consumer;
import java.util.prefs.Preferences;
import java.util.stream.*;
import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import valvomex.*;

/**
 * Each test gets 60 seconds on a separate thread, so a dialog left waiting fails that test instead
 * of hanging the run.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EditorFrameTest {
    // Tooltips in TypeFloor order and Item order from MONEY; key buttons go by icon file.
    private static final String[] FLOORS = {"обычный пол", "стена", "ледяной пол", "огненная стена",
            "красная дверь", "синяя дверь", "зеленая дверь", "желтая дверь", "Черная дверь", "транспортер вверх",
            "транспортер вниз", "транспортер влево", "транспортер вправо", "выход", "Черный блок",
            "разбиваемый блок", "Тайловая стенка", "Тайная кнопка"};
    /**
     * Entry i pairs with Item.values()[i + 1] in the item test.
     */
    private static final String[] ITEMS = {"монетка", "бриллиант", "Жизнь", "key_red2.png", "key_blue2.png",
            "key_green2.png", "key_yellow2.png", "шар", "Защита от огня", "Бомба"};
    /**
     * Maps a tooltip to the text that enemies() prints: the simple class name, with v added for a
     * vertical Fire. Map.of has no fixed order, which the enemy test does not need because it
     * clears the list before each button.
     */
    private static final Map<String, String> ENEMIES = Map.of("Горизонтальный огонек", "Fire",
            "вертикальный огонек", "Fire v", "Враг - ходит как ладья", "Robot", "Враг - \"слон\"", "Slon",
            "враг - ходит как конь", "Horse", "Королева монстров", "Crown", "Преследующий монстр", "EnemyKing",
            "Зеленый червяк", "Worm", "Огненный червяк", "FireWorm", "Octopus", "Octopus");

    /**
     * JUnit makes a new empty folder for each test, so no file carries over from one test to the
     * next.
     */
    @TempDir
    Path dir;
    /**
     * The frame under test; every call to open() replaces it.
     */
    private EditorFrame f;

    @BeforeEach
    void start() throws Exception {
        Preferences.userNodeForPackage(EditorFrame.class).clear(); // else the last test's file reopens
        open();
    }

    @AfterEach
    void closeAll() {
        // also ends a modal loop a failed test left open
        edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void startsPlainAndReopensTheLastFile() throws Exception {
        // A fresh editor starts as a 30 by 20 level of plain floor with no items.
        assertEquals("30x20", size());
        assertTrue(area(0, 0, 29, 19).allMatch(c -> c.getType() == POL && c.getItems().isEmpty()));
        act("стена");
        choose("Сохранить как...", "start.lvl");
        String saved = text();
        // Saving stored the file in the preferences, so the new frame loads it and yields the same
        // text.
        open();
        assertEquals(saved, text());
    }

    @Test
    void dragSelectsAndArrowsMoveTheSelectionInside() {
        select(2, 1, 4, 3);
        LevelCanvas c = canvas();
        // These are canvas pixel corners at 32 pixels per cell: 2*32=64 and 1*32=32. The far
        // corner includes the last cell: (4+1)*32=160 and (3+1)*32=128.
        assertEquals(List.of(64, 32, 160, 128), List.of(c.x1, c.y1, c.x2, c.y2));
        act(VK_RIGHT, VK_DOWN);
        assertEquals(List.of(new Point(3, 2), new Point(5, 4)), List.of(f.p1, f.p2));
        // Four lefts from x 3 stop at 0 after three steps, with the rectangle keeping its width.
        // Three ups from y 2 stop at 0 after two.
        act(VK_LEFT, VK_LEFT, VK_LEFT, VK_LEFT, VK_UP, VK_UP, VK_UP);
        assertEquals(List.of(new Point(0, 0), new Point(2, 2)), List.of(f.p1, f.p2));
        // The corners are reversed at the far edge. The move is refused because p1 already sits on
        // the last column and row.
        select(29, 19, 28, 18);
        act(VK_RIGHT, VK_DOWN);
        assertEquals(List.of(new Point(29, 19), new Point(28, 18)), List.of(f.p1, f.p2));
    }

    @Test
    void floorButtonsAndWPaintTheSelection() {
        select(2, 2, 1, 1); // dragged up-left: the same rectangle
        // One pass per floor button, plus one final pass for the W key, which paints WALL.
        for (int i = 0; i <= FLOORS.length; i++) {
            TypeFloor type = i < FLOORS.length ? TypeFloor.values()[i] : WALL;
            // Index 5 is set before each paint to see which types keep, reset or clear it.
            area(1, 1, 2, 2).forEach(c -> c.setIndex(5));
            act(i < FLOORS.length ? FLOORS[i] : VK_W);
            // BUTTON sets the index to 0, STENA_GLASS keeps the 5, and every other type sets -1.
            int index = type == BUTTON ? 0 : type == STENA_GLASS ? 5 : -1;
            assertTrue(area(1, 1, 2, 2).allMatch(c -> c.getType() == type && c.getIndex() == index), type.name());
        }
        // 3,3 lies outside the selection and stays plain floor.
        assertEquals(POL, type(3, 3));
    }

    @Test
    void itemButtonsAndKeysReplaceItemsAndClearRemovesThem() {
        select(1, 1, 2, 2);
        // A bomb outside the selection must survive both the replacing and the clearing.
        f.level.getFloor(3, 3).addItem(Item.BOMB);
        // then M and D repeat the first two items
        for (int i = 0; i < ITEMS.length + 2; i++) {
            // i % 10 + 1: i from 0 to 9 gives the ten buttons' items, then i 10 and 11 wrap to
            // values 1 and 2 for the M and D keys.
            Item item = Item.values()[i % ITEMS.length + 1];
            act(i < ITEMS.length ? ITEMS[i] : i == ITEMS.length ? VK_M : VK_D);
            assertTrue(area(1, 1, 2, 2).allMatch(c -> c.getItems().equals(List.of(item))), item.name());
        }
        act("Убрать предмет");
        assertTrue(area(1, 1, 2, 2).allMatch(c -> c.getItems().isEmpty()));
        assertEquals(List.of(Item.BOMB), f.level.getFloor(3, 3).getItems());
    }

    @Test
    void enemyButtonsPlaceOnTheFirstCellAndRemoveClearsTheSelection() {
        select(3, 4, 5, 6);
        for (var e : ENEMIES.entrySet()) {
            // The list is cleared on the event thread, like every other change the editor sees.
            edt(f.level.enemies::clear);
            // With the selection from 3,4 to 5,6, each enemy goes only on the first corner, 3,4.
            act(e.getKey());
            // the 3x3 octopus is centred on it
            assertEquals(List.of(e.getValue() + (e.getValue().equals("Octopus") ? " 2,3" : " 3,4")), enemies());
        }
        edt(f.level.enemies::clear);
        // Worms go on 3,4, 5,6 and 7,8. The first two lie inside the 3,4 to 5,6 selection and are
        // removed; 7,8 stays.
        for (int xy : new int[] {3, 5, 7}) {
            select(xy, xy + 1, xy, xy + 1);
            act("Зеленый червяк");
        }
        select(3, 4, 5, 6);
        act("Убрать врага");
        assertEquals(List.of("Worm 7,8"), enemies());
    }

    @Test
    void playerButtonsMoveTheStartsToTheFirstCell() {
        select(4, 5, 6, 6);
        // Only the selection's first cell counts, so a 3x2 selection puts player 1 on 4,5.
        act("Игрок 1 (@)");
        select(7, 2, 7, 2);
        act("Игрок 2 (?)");
        assertEquals(List.of("4,5", "7,2"), starts());
    }

    @Test
    void indexCountsAndClearsAndJFlipsTheTwoPlayerFlag() {
        select(1, 1, 2, 1);
        // The first click gives 0 and each later click adds one, so the eleventh click (i = 10)
        // wraps from 9 back to 0.
        for (int i = 0; i <= 10; i++) {
            act("Индекс");
            int index = i % 10; // 9 wraps to 0
            assertTrue(area(1, 1, 2, 1).allMatch(c -> c.getIndex() == index));
        }
        act("Сброс индекса");
        assertTrue(area(1, 1, 2, 1).allMatch(c -> c.getIndex() == -1));
        // J flips each cell on its own: 1,1 goes from false to true and 2,1 from true to false.
        f.level.getFloor(2, 1).setOnlyForTwoPlayers(true);
        act(VK_J);
        assertEquals(List.of(true, false), area(1, 1, 2, 1).map(Floor::isOnlyForTwoPlayers).toList());
    }

    @Test
    void spaceRepeatsAndBackspaceUndoesOneActionAtATime() throws Exception {
        // states[k] is the text after k actions, and states[0] is the untouched level.
        var states = new ArrayList<>(List.of(text()));
        // Each action works on the one cell selected, and Space repeats the previous action on the
        // new cell. The wall goes on 1,1 then 2,2, the coin on 2,2 then 3,3, and the octopus
        // around 5,5 then 9,9. The removal happens at 4,4 then 8,8.
        int[] cells = {1, 2, 2, 3, 5, 9, 4, 8};
        Object[] actions = {"стена", VK_SPACE, "монетка", VK_SPACE, "Octopus", VK_SPACE, "Убрать врага", VK_SPACE};
        for (int i = 0; i < cells.length; i++) {
            select(cells[i], cells[i], cells[i], cells[i]);
            act(actions[i]);
            states.add(text());
        }
        assertEquals(STENA, type(2, 2));
        assertEquals(List.of(Item.MONEY), f.level.getFloor(3, 3).getItems());
        // Repeated, the octopus is stamped centred on 9,9 and the removal clears it.
        assertTrue(states.get(6).endsWith("enemy Octopus 4 4\nenemy Octopus 8 8\n"));
        assertEquals(List.of(), enemies());
        // Backspace walks back from states[7] to states[0]. The extra press at i = -1 must still
        // leave states[0].
        for (int i = states.size() - 2; i >= -1; i--) {
            act(VK_BACK_SPACE); // the last finds nothing left to undo
            assertEquals(states.get(Math.max(i, 0)), text(), "undo to state " + i);
        }
    }

    @Test
    void newMakesALevelOfTheGivenSizeAndCancelKeepsIt() {
        act("стена");
        // Cancel keeps the level, including the wall the first button painted on 0,0 without any
        // drag.
        fill("Новый", "Отмена", 5, 5);
        assertEquals("30x20 STENA", size() + " " + type(0, 0));
        // Create builds a fresh level of plain floor, 12 by 7 as set in the spinners.
        fill("Новый", "Создать", 12, 7);
        assertEquals("12x7", size());
        assertTrue(area(0, 0, 11, 6).allMatch(c -> c.getType() == POL));
    }

    @Test
    void saveAsksForANameOnceThenSaveAndLoadKeepTheLevel() throws Exception {
        act("стена");
        choose("Сохранить", "a.lvl"); // no file yet, so Save asks for one
        assertEquals("a.lvl", f.getTitle());
        assertEquals(text(), Files.readString(dir.resolve("a.lvl")));
        act("выход");
        // The level now has a file, so Save is posted and ends without opening any window.
        SwingUtilities.invokeLater(() -> button("Сохранить").doClick(0));
        edt(() -> { }); // a name asked for again would leave the old file
        String saved = text();
        assertEquals(saved, Files.readString(dir.resolve("a.lvl")));
        act("обычный пол");
        choose("Загрузить", "a.lvl");
        assertEquals(saved, text());
        fill("Новый", "Создать", 2, 2);
        // A new level forgets its file, so the title goes blank.
        assertEquals("", f.getTitle());
        choose("Сохранить как...", "none/b.lvl"); // no such folder: the failed write is told,
        // Closes the window that reports the failed write.
        edt(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w != f).findFirst()
                .orElseThrow().dispose());
        dialog("Сохранить", Window::dispose); // and so is Save, which now goes to that file
    }

    @Test
    void themeIsSavedAndSelectedAgainOnLoad() {
        String[] names = {"По умолчанию", "Песок", "Камень", "Лес"};
        // Each theme is saved, another theme is chosen, then the file is loaded, which must select
        // the saved theme again.
        for (int i = 0; i < 4; i++) {
            act(names[i]);
            choose("Сохранить как...", i + ".lvl");
            act(names[(i + 1) % 4]);
            choose("Загрузить", i + ".lvl");
            assertTrue(button(names[i]).isSelected(), names[i]);
        }
    }

    @Test
    void resizeAddsAndCutsAndShiftsContents() throws Exception {
        select(5, 5, 5, 5);
        // A wall, a Robot and player 1 all go on 5,5.
        act("стена", "Враг - ходит как ладья", "Игрок 1 (@)");
        select(29, 19, 29, 19);
        act("Игрок 2 (?)");
        // This text is kept for the undo check. Resizing with top 2, left -3, right -2 and bottom
        // 1 gives 30 - 3 - 2 = 25 by 20 + 2 + 1 = 23 and shifts 5,5 to 2,7. Player 2 would land on
        // 26,21 and is pulled in to the last column, 24,21.
        String before = text();
        // The spinners in grid order: top, left, right, bottom.
        fill("Изменить размер", "Применить", 2, -3, -2, 1);
        // Player 2 stood on a cut column.
        assertEquals("25x23 STENA POL [Robot 2,7] [2,7, 24,21]",
                size() + " " + type(2, 7) + " " + type(2, 0) + " " + enemies() + " " + starts());
        act(VK_BACK_SPACE); // one undo step
        assertEquals(before, text());
    }

    @Test
    void generateWallsOneDiagonalOfEach2x2Block() {
        // The wall and bomb on 0,0 to 3,3 must be wiped by the generation and come back with a
        // single undo.
        select(0, 0, 3, 3);
        act("стена", "Бомба", "Генерация");
        // area lists every aligned 2x2 block as x,y, x,y+1, x+1,y, x+1,y+1. One diagonal must be
        // WALL and the other POL, with no items; null marks a cell that kept items.
        for (int x = 0; x < 30; x += 2) {
            for (int y = 0; y < 20; y += 2) {
                var cells = area(x, y, x + 1, y + 1).map(c -> c.getItems().isEmpty() ? c.getType() : null).toList();
                assertTrue(Set.of(List.of(WALL, POL, POL, WALL), List.of(POL, WALL, WALL, POL)).contains(cells),
                        x + "," + y);
            }
        }
        act(VK_BACK_SPACE); // the labyrinth is an undo step of its own
        assertTrue(area(0, 0, 3, 3).allMatch(c -> c.getType() == STENA && c.getItems().equals(List.of(Item.BOMB))));
    }

    @Test
    void platformIsRememberedAcrossRestarts() {
        // Android is the platform a cleared preference store starts with.
        assertTrue(button("Андроид").isSelected());
        for (String platform : List.of("Компьютер", "Андроид")) {
            act(platform);
            // A new frame must read the stored platform back.
            open();
            assertTrue(button(platform).isSelected(), platform);
        }
    }

    @Test
    void exitAndCtrlQCloseTheEditor() {
        // Ctrl+Q must dispose the frame.
        key(CTRL_DOWN_MASK, VK_Q);
        assertFalse(f.isDisplayable());
        open();
        // Both dialogs are cancelled first, so their windows must also be gone when the exit is
        // checked.
        fill("Новый", "Отмена");
        fill("Изменить размер", "Отмена");
        act("Выйти");
        // no window left, so nothing keeps the program alive
        assertTrue(Arrays.stream(Window.getWindows()).noneMatch(Window::isDisplayable));
    }

    private void open() {
        edt(() -> {
            // Swing components are built and shown on the event thread.
            f = new EditorFrame();
            f.setVisible(true); // key bindings fire only in a showing window
        });
    }

    private static void edt(Runnable step) {
        try {
            // invokeAndWait blocks until the step has run, so the test sees its effects. A failure
            // inside the step comes back wrapped and is rethrown unchecked.
            SwingUtilities.invokeAndWait(step);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** c and all under it, menu items in their menu's popup too. */
    private static Stream<Component> tree(Component c) {
        // A JMenu keeps its items in its popup, not among its children, so getMenuComponents is
        // used for it.
        Component[] kids = c instanceof JMenu m ? m.getMenuComponents()
                : c instanceof Container box ? box.getComponents() : new Component[0];
        return Stream.concat(Stream.of(c), Arrays.stream(kids).flatMap(EditorFrameTest::tree));
    }

    /** The T under root with this tooltip, text or icon file; any T for a null name. */
    private static <T extends Component> T find(Component root, Class<T> type, String name) {
        // The first match in tree order wins, and orElseThrow fails the test when nothing matches.
        // Icons match on the end of their description, so key_red2.png matches a description
        // ending in /key_red2.png.
        return tree(root).filter(type::isInstance).map(type::cast).filter(c -> name == null
                || c instanceof AbstractButton b && (name.equals(b.getToolTipText()) || name.equals(b.getText())
                || b.getIcon() instanceof ImageIcon i && String.valueOf(i.getDescription()).endsWith("/" + name)))
                .findFirst().orElseThrow();
    }

    private AbstractButton button(String name) {
        return find(f, AbstractButton.class, name);
    }

    private LevelCanvas canvas() {
        // The frame's first LevelCanvas.
        return find(f, LevelCanvas.class, null);
    }

    /**
     * Integers are key codes sent to the canvas without modifiers. Anything else is a button name,
     * clicked with no press delay.
     */
    private void act(Object... steps) {
        for (Object step : steps) {
            if (step instanceof Integer code) {
                key(0, code);
            } else {
                edt(() -> button((String) step).doClick(0));
            }
        }
    }

    private void key(int modifiers, int code) {
        // The event is dispatched straight to the canvas, so the frame's key handling runs as for
        // a real press; only KEY_PRESSED is sent.
        edt(() -> canvas().dispatchEvent(new KeyEvent(canvas(), KEY_PRESSED, 0, modifiers, code, CHAR_UNDEFINED)));
    }

    /** Drags from cell to cell, as the canvas reports it to the frame. */
    private void select(int x1, int y1, int x2, int y2) {
        edt(() -> {
            // The frame is called directly with events that have the canvas as their source.
            f.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1));
            f.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2));
            f.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2));
        });
    }

    /**
     * Cell 4,3 becomes pixel 133,101, inside the 32-pixel cell that starts at 128,96.
     */
    private MouseEvent mouse(int id, int x, int y) {
        // a pixel well inside the cell
        return new MouseEvent(canvas(), id, 0, 0, x * 32 + 5, y * 32 + 5, 1, false, MouseEvent.BUTTON1);
    }

    private Stream<Floor> area(int x1, int y1, int x2, int y2) {
        // Cells in column order, x outer and y inner, with both ends included.
        return IntStream.rangeClosed(x1, x2).boxed()
                .flatMap(x -> IntStream.rangeClosed(y1, y2).mapToObj(y -> f.level.getFloor(x, y)));
    }

    private TypeFloor type(int x, int y) {
        return f.level.getFloor(x, y).getType();
    }

    private String size() {
        return f.level.sizeX + "x" + f.level.sizeY;
    }

    private List<String> enemies() {
        // A vertical Fire prints as Fire v 3,4; every other enemy prints as its class name and
        // cell, such as Worm 7,8.
        return f.level.enemies.stream().map(e -> e.getClass().getSimpleName() + (e instanceof Fire fire
                && fire.isVertical() ? " v " : " ") + e.getCellX() + "," + e.getCellY()).toList();
    }

    private List<String> starts() {
        // One entry per start position, in array order.
        return Stream.of(f.level.startPosition).map(p -> p.getX() + "," + p.getY()).toList();
    }

    /** The level as its file text: equal texts, equal levels. */
    private String text() throws IOException {
        var out = new StringWriter();
        // The level is saved into memory rather than to a file.
        f.level.save(new BufferedWriter(out));
        return out.toString();
    }

    /** Posts the click, as a modal window blocks it; the fill runs in its modal loop. */
    private void dialog(String item, Consumer<Window> fill) {
        SwingUtilities.invokeLater(() -> button(item).doClick(0));
        // This runs after the posted click has opened its modal window, whose loop keeps handling
        // events. The first showing window other than the frame is taken as the dialog.
        edt(() -> fill.accept(Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w != f)
                .findFirst().orElseThrow()));
        edt(() -> { }); // runs once the item's action has ended
    }

    private void choose(String item, String file) {
        dialog(item, window -> {
            // Setting the file and approving it closes the chooser as if its approve button had
            // been pressed.
            var chooser = find(window, JFileChooser.class, null);
            chooser.setSelectedFile(dir.resolve(file).toFile());
            chooser.approveSelection();
        });
    }

    /** Sets the spinners of the item's window in order and presses the button. */
    private void fill(String item, String button, int... values) {
        dialog(item, window -> {
            // Spinners are taken in tree order; any beyond the values given keep their defaults.
            var spinners = tree(window).filter(JSpinner.class::isInstance).map(JSpinner.class::cast).toList();
            for (int i = 0; i < values.length; i++) {
                spinners.get(i).setValue(values[i]);
            }
            // The button is found by its text.
            find(window, JButton.class, button).doClick(0);
        });
    }
}
