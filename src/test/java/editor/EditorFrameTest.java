package editor;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;
import static valvomex.TypeFloor.*;

import java.awt.*;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import java.util.stream.*;
import java.util.prefs.Preferences;
import javax.swing.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import valvomex.*;

/**
 * Drives a shown editor as a user does: buttons, menus, keys sent to the canvas, mouse presses.
 * Swing work runs on the event thread; an item that opens a modal dialog is only posted there,
 * because the dialog blocks its caller. The timeout ends a test stuck anyway.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class EditorFrameTest {
    // Tooltips in the order of TypeFloor and of Item from MONEY; the key buttons have no
    // tooltip, so their icon file names them.
    private static final String[] FLOORS = {"обычный пол", "стена", "ледяной пол", "огненная стена",
            "красная дверь", "синяя дверь", "зеленая дверь", "желтая дверь", "Черная дверь", "транспортер вверх",
            "транспортер вниз", "транспортер влево", "транспортер вправо", "выход", "Черный блок",
            "разбиваемый блок", "Тайловая стенка", "Тайная кнопка"};
    private static final String[] ITEMS = {"монетка", "бриллиант", "Жизнь", "key_red2.png", "key_blue2.png",
            "key_green2.png", "key_yellow2.png", "шар", "Защита от огня", "Бомба"};
    // What each enemy button puts on a selection starting at 3,4.
    private static final Map<String, String> ENEMIES = Map.of("Горизонтальный огонек", "Fire 3,4",
            "вертикальный огонек", "Fire 3,4 v", "Враг - ходит как ладья", "Robot 3,4", "Враг - \"слон\"", "Slon 3,4",
            "враг - ходит как конь", "Horse 3,4", "Королева монстров", "Crown 3,4", "Преследующий монстр",
            "EnemyKing 3,4", "Зеленый червяк", "Worm 3,4", "Огненный червяк", "FireWorm 3,4", "Octopus", "Octopus 2,3");

    @TempDir
    Path dir;
    private EditorFrame f;

    @BeforeEach
    void start() throws Exception {
        Preferences.userNodeForPackage(EditorFrame.class).clear(); // or the last test's file reopens
        f = open();
    }

    @AfterEach
    void closeAll() throws Exception {
        // Disposing also closes a dialog a failed test left open, ending its modal loop.
        edt(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    void startsPlainAndReopensTheLastFile() throws Exception {
        assertEquals("30x20", f.level.sizeX + "x" + f.level.sizeY);
        assertTrue(area(0, 0, 29, 19).allMatch(c -> c.getType() == POL && c.getItems().isEmpty()));
        select(3, 4, 3, 4);
        click("стена");
        choose("Сохранить как...", "start.lvl");
        String saved = text();
        f = open();
        assertEquals("start.lvl", f.getTitle());
        assertEquals(saved, text());
    }

    @Test
    void dragSelectsAndArrowsMoveTheSelectionInside() throws Exception {
        select(2, 1, 4, 3);
        LevelCanvas c = canvas();
        assertEquals(List.of(64, 32, 160, 128), List.of(c.x1, c.y1, c.x2, c.y2));
        keys(VK_RIGHT, VK_DOWN);
        assertEquals(List.of(new Point(3, 2), new Point(5, 4)), List.of(f.p1, f.p2));
        keys(VK_LEFT, VK_LEFT, VK_LEFT, VK_LEFT, VK_UP, VK_UP, VK_UP);
        assertEquals(List.of(new Point(0, 0), new Point(2, 2)), List.of(f.p1, f.p2));
        select(29, 19, 29, 19);
        keys(VK_RIGHT, VK_DOWN);
        assertEquals(List.of(new Point(29, 19), new Point(29, 19)), List.of(f.p1, f.p2));
    }

    @Test
    void floorButtonsAndWPaintTheSelection() throws Exception {
        select(2, 2, 1, 1); // dragged up-left: the same rectangle
        for (TypeFloor type : TypeFloor.values()) {
            area(1, 1, 2, 2).forEach(c -> c.setIndex(5));
            click(FLOORS[type.ordinal()]);
            int index = type == BUTTON ? 0 : type == STENA_GLASS ? 5 : -1;
            assertTrue(area(1, 1, 2, 2).allMatch(c -> c.getType() == type && c.getIndex() == index), type.name());
        }
        assertEquals(POL, f.level.getFloor(3, 3).getType());
        click("обычный пол");
        keys(VK_W);
        assertTrue(area(1, 1, 2, 2).allMatch(c -> c.getType() == WALL));
    }

    @Test
    void itemButtonsAndKeysReplaceItemsAndClearRemovesThem() throws Exception {
        select(1, 1, 2, 2);
        area(1, 1, 2, 2).forEach(c -> c.addItem(Item.SHIELD));
        f.level.getFloor(3, 3).addItem(Item.BOMB);
        for (int i = 0; i < ITEMS.length + 2; i++) {
            // After the buttons come the keys M and D.
            Item item = i < ITEMS.length ? Item.values()[i + 1] : i == ITEMS.length ? Item.MONEY : Item.DIAMANT;
            if (i < ITEMS.length) {
                click(ITEMS[i]);
            } else {
                keys(item == Item.MONEY ? VK_M : VK_D);
            }
            assertTrue(area(1, 1, 2, 2).allMatch(c -> c.getItems().equals(List.of(item))), item.name());
        }
        click("Убрать предмет");
        assertTrue(area(1, 1, 2, 2).allMatch(c -> c.getItems().isEmpty()));
        assertEquals(List.of(Item.BOMB), f.level.getFloor(3, 3).getItems());
    }

    @Test
    void enemyButtonsPlaceOnTheFirstCellAndRemoveClearsTheSelection() throws Exception {
        select(3, 4, 5, 6);
        for (var e : ENEMIES.entrySet()) {
            edt(f.level.enemies::clear);
            click(e.getKey());
            assertEquals(List.of(e.getValue()), enemies());
        }
        edt(f.level.enemies::clear);
        click("Зеленый червяк");
        select(5, 6, 5, 6);
        click("Зеленый червяк");
        select(7, 7, 7, 7);
        click("Зеленый червяк");
        select(3, 4, 5, 6);
        click("Убрать врага");
        assertEquals(List.of("Worm 7,7"), enemies());
    }

    @Test
    void playerButtonsMoveTheStartsToTheFirstCell() throws Exception {
        select(4, 5, 6, 6);
        click("Игрок 1 (@)");
        select(7, 2, 7, 2);
        click("Игрок 2 (?)");
        assertEquals(List.of("4,5", "7,2"), starts());
    }

    @Test
    void indexCountsAndClearsAndJFlipsTheTwoPlayerFlag() throws Exception {
        select(1, 1, 2, 1);
        for (int i = 0; i <= 10; i++) {
            click("Индекс");
            int index = i % 10; // 9 wraps to 0
            assertTrue(area(1, 1, 2, 1).allMatch(c -> c.getIndex() == index));
        }
        click("Сброс индекса");
        assertTrue(area(1, 1, 2, 1).allMatch(c -> c.getIndex() == -1));
        f.level.getFloor(2, 1).setOnlyForTwoPlayers(true);
        keys(VK_J);
        assertEquals(List.of(true, false), area(1, 1, 2, 1).map(Floor::isOnlyForTwoPlayers).toList());
    }

    @Test
    void spaceRepeatsAndBackspaceUndoesOneActionAtATime() throws Exception {
        var states = new ArrayList<>(List.of(text()));
        Object[] steps = {1, "стена", 2, VK_SPACE, "монетка", 3, VK_SPACE, 5, "Octopus", 9, VK_SPACE, 4, "Убрать врага"};
        for (Object step : steps) {
            // A number below 10 selects that diagonal cell, a string clicks, a key code presses.
            if (step instanceof String name) {
                click(name);
            } else if ((int) step < 10) {
                select((int) step, (int) step, (int) step, (int) step);
                continue;
            } else {
                keys((int) step);
            }
            states.add(text());
        }
        assertEquals(STENA, f.level.getFloor(2, 2).getType());
        assertEquals(List.of(Item.MONEY), f.level.getFloor(3, 3).getItems());
        // The repeated octopus is stamped centred on the new cell, and the first one is removed.
        assertEquals(List.of("Octopus 8,8"), enemies());
        select(8, 8, 8, 8);
        keys(VK_SPACE);
        assertEquals(List.of(), enemies());
        for (int i = states.size() - 1; i >= 0; i--) {
            keys(VK_BACK_SPACE);
            assertEquals(states.get(i), text(), "undo to state " + i);
        }
        keys(VK_BACK_SPACE); // nothing left to undo
        assertEquals(states.get(0), text());
    }

    @Test
    void newMakesALevelOfTheGivenSizeAndCancelKeepsIt() throws Exception {
        select(0, 0, 0, 0);
        click("стена");
        newLevel("Отмена", 5, 5);
        assertEquals("30x20 STENA", f.level.sizeX + "x" + f.level.sizeY + " " + f.level.getFloor(0, 0).getType());
        newLevel("Создать", 12, 7);
        assertEquals("12x7", f.level.sizeX + "x" + f.level.sizeY);
        assertTrue(area(0, 0, 11, 6).allMatch(c -> c.getType() == POL));
    }

    @Test
    void saveAsksForANameOnceThenSaveAndLoadKeepTheLevel() throws Exception {
        Path file = dir.resolve("a.lvl");
        select(1, 1, 2, 1);
        click("стена");
        click("монетка");
        click("Горизонтальный огонек");
        choose("Сохранить", "a.lvl"); // no file yet, so Save asks for one
        assertEquals("a.lvl", f.getTitle());
        assertEquals(text(), Files.readString(file));
        click("выход");
        later("Сохранить");
        assertTrue(showing(JFileChooser.class).isEmpty(), "Save of a named level asked for a name");
        String saved = text();
        assertEquals(saved, Files.readString(file));
        click("обычный пол");
        choose("Загрузить", "a.lvl");
        assertEquals(saved, text());
    }

    @Test
    void themeIsSavedAndSelectedAgainOnLoad() throws Exception {
        String[] names = {"По умолчанию", "Песок", "Камень", "Лес"}; // in the order of Engine.Skin
        for (int i = 0; i < 4; i++) {
            click(names[i]);
            assertEquals(Engine.Skin.values()[i], f.level.getSkin());
            choose("Сохранить как...", i + ".lvl");
        }
        for (int i = 0; i < 4; i++) {
            click(names[(i + 1) % 4]);
            choose("Загрузить", i + ".lvl");
            assertEquals(Engine.Skin.values()[i], f.level.getSkin());
            assertTrue(button(names[i]).isSelected(), names[i]);
        }
    }

    @Test
    void resizeAddsAndCutsAndShiftsContents() throws Exception {
        select(5, 5, 5, 5);
        click("стена");
        click("Враг - ходит как ладья");
        click("Игрок 1 (@)");
        select(29, 19, 29, 19);
        click("Игрок 2 (?)");
        click("Изменить размер");
        SizeLevel sizes = await(SizeLevel.class);
        edt(() -> {
            // Grid order of the spinners: top, left, right, bottom.
            var spinners = tree(sizes).filter(JSpinner.class::isInstance).map(JSpinner.class::cast).toList();
            int[] amounts = {2, -3, -2, 1};
            for (int i = 0; i < 4; i++) {
                spinners.get(i).setValue(amounts[i]);
            }
            find(sizes, JButton.class, "Применить").doClick(0);
        });
        assertEquals("25x23", f.level.sizeX + "x" + f.level.sizeY);
        assertEquals(List.of(STENA, POL), List.of(f.level.getFloor(2, 7).getType(), f.level.getFloor(2, 0).getType()));
        assertEquals(List.of("Robot 2,7"), enemies());
        assertEquals(List.of("2,7", "24,21"), starts()); // player 2 stood on a cut column
    }

    @Test
    void generateWallsOneDiagonalOfEach2x2Block() throws Exception {
        select(0, 0, 3, 3);
        click("стена");
        click("Бомба");
        click("Генерация");
        for (int x = 0; x < 30; x += 2) {
            for (int y = 0; y < 20; y += 2) {
                // area goes column by column: x,y then x,y+1 then x+1,y then x+1,y+1.
                var walls = area(x, y, x + 1, y + 1).map(c -> c.getType() == WALL).toList();
                assertTrue(walls.equals(List.of(true, false, false, true)) || walls.equals(List.of(false, true, true, false)));
            }
        }
        assertTrue(area(0, 0, 29, 19).allMatch(c -> c.getItems().isEmpty() && (c.getType() == POL || c.getType() == WALL)));
    }

    @Test
    void platformIsRememberedAcrossRestarts() throws Exception {
        assertTrue(button("Андроид").isSelected());
        click("Компьютер");
        f = open();
        assertTrue(button("Компьютер").isSelected());
        click("Андроид");
        f = open();
        assertTrue(button("Андроид").isSelected());
    }

    @Test
    void exitAndCtrlQCloseTheEditor() throws Exception {
        edt(() -> canvas().dispatchEvent(new KeyEvent(canvas(), KEY_PRESSED, 0, CTRL_DOWN_MASK, VK_Q, CHAR_UNDEFINED)));
        assertFalse(f.isDisplayable());
        f = open();
        click("Выйти");
        assertFalse(f.isDisplayable());
    }

    private static EditorFrame open() throws Exception {
        var made = new EditorFrame[1];
        edt(() -> {
            made[0] = new EditorFrame();
            made[0].setVisible(true); // key bindings fire only in a showing window
        });
        return made[0];
    }

    private static void edt(Runnable step) throws Exception {
        SwingUtilities.invokeAndWait(step);
    }

    /** Every component under c; menu items sit in their menu's popup, not among its children. */
    private static Stream<Component> tree(Component c) {
        Component[] kids = c instanceof JMenu m ? m.getMenuComponents()
                : c instanceof Container box ? box.getComponents() : new Component[0];
        return Stream.concat(Stream.of(c), Arrays.stream(kids).flatMap(EditorFrameTest::tree));
    }

    /** The T under root named so by its tooltip, text or icon file; any T for a null name. */
    private static <T extends Component> T find(Component root, Class<T> type, String name) {
        return tree(root).filter(type::isInstance).map(type::cast).filter(c -> name == null
                || c instanceof AbstractButton b && (name.equals(b.getToolTipText()) || name.equals(b.getText())
                || b.getIcon() instanceof ImageIcon i && String.valueOf(i.getDescription()).endsWith("/" + name)))
                .findFirst().orElseThrow(() -> new AssertionError("no " + name));
    }

    private AbstractButton button(String name) {
        return find(f, AbstractButton.class, name);
    }

    private void click(String name) throws Exception {
        edt(() -> button(name).doClick(0));
    }

    /** Posts the click without waiting, for items that open a modal dialog. */
    private void later(String name) {
        SwingUtilities.invokeLater(() -> button(name).doClick(0));
    }

    private LevelCanvas canvas() {
        return find(f, LevelCanvas.class, null);
    }

    /** Key presses on the canvas, which has the focus while the user edits. */
    private void keys(int... codes) throws Exception {
        for (int code : codes) {
            edt(() -> canvas().dispatchEvent(new KeyEvent(canvas(), KEY_PRESSED, 0, 0, code, CHAR_UNDEFINED)));
        }
    }

    /** Press on one cell and drag to the other, as the canvas reports it to the frame. */
    private void select(int x1, int y1, int x2, int y2) throws Exception {
        edt(() -> {
            f.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x1, y1));
            f.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, x2, y2));
            f.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, x2, y2));
        });
    }

    private MouseEvent mouse(int id, int x, int y) {
        // A pixel inside the cell, not on its first row or column.
        return new MouseEvent(canvas(), id, 0, 0, x * 32 + 5, y * 32 + 5, 1, false, MouseEvent.BUTTON1);
    }

    /** The cells of the rectangle, column by column. */
    private Stream<Floor> area(int x1, int y1, int x2, int y2) {
        return IntStream.rangeClosed(x1, x2).boxed()
                .flatMap(x -> IntStream.rangeClosed(y1, y2).mapToObj(y -> f.level.getFloor(x, y)));
    }

    private List<String> enemies() {
        return f.level.enemies.stream().map(e -> e.getClass().getSimpleName() + " " + e.getCellX() + ","
                + e.getCellY() + (e instanceof Fire fire && fire.isVertical() ? " v" : "")).toList();
    }

    private List<String> starts() {
        return Stream.of(f.level.startPosition).map(p -> p.getX() + "," + p.getY()).toList();
    }

    /** The level as its file text: equal texts, equal levels. */
    private String text() throws IOException {
        var out = new StringWriter();
        f.level.save(new BufferedWriter(out));
        return out.toString();
    }

    private static <T extends Component> Optional<T> showing(Class<T> type) throws Exception {
        var found = new ArrayList<T>();
        edt(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(EditorFrameTest::tree)
                .filter(type::isInstance).map(type::cast).findFirst().ifPresent(found::add));
        return found.stream().findFirst();
    }

    private static <T extends Component> T await(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            var found = showing(type);
            if (found.isPresent()) {
                return found.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with a " + type.getSimpleName());
    }

    /** Picks the file in the chooser the menu item opens. */
    private void choose(String item, String file) throws Exception {
        later(item);
        JFileChooser chooser = await(JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(dir.resolve(file).toFile());
            chooser.approveSelection();
        });
        edt(() -> { }); // comes after the dialog's modal loop and the item's action have ended
    }

    private void newLevel(String button, int x, int y) throws Exception {
        later("Новый");
        NewLevelDialog dialog = await(NewLevelDialog.class);
        edt(() -> {
            var spinners = tree(dialog).filter(JSpinner.class::isInstance).map(JSpinner.class::cast).toList();
            spinners.get(0).setValue(x);
            spinners.get(1).setValue(y);
            find(dialog, JButton.class, button).doClick(0);
        });
        edt(() -> { }); // as in choose
    }
}
