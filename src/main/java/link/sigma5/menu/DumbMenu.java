/*
 * Builds a tree of Item nodes from the YAML once, in the constructor, and keeps a stack of Level
 * entries for moving through it. performAction changes the top entry's active index, scrolls or
 * enters the active item, or pops back. getCurrentLevel turns the top entry into a new MenuLevel
 * of MenuItemView rows and asks the listener for the text of value and custom items on every call.
 * An option keeps its chosen index while the user moves around the menu. Until init runs, every
 * option shows its first value and the listener has heard nothing.
 */
package link.sigma5.menu;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.prefs.Preferences;
import java.util.stream.IntStream;

import org.yaml.snakeyaml.Yaml;

/**
 * A keyboard-driven menu read from YAML. The root is a map with "text" and "items"; each item
 * has "text", "type" (a MenuType name), "event", plus "values" (option), "value" (value) or
 * "items" (submenu). Option choices are stored in the given preferences under their event name
 * and replayed by init(), so the game starts with the saved settings.
 * Next/Previous wrap around, so the last item is one step away from the first.
 */
public class DumbMenu {
    private final MenuListener listener;
    private final Preferences properties;
    private final Item root;
    /** Open levels, the current one on top; the root is never popped. */
    private final Deque<Level> levels = new ArrayDeque<>();

    public DumbMenu(Reader yaml, MenuListener listener, Preferences properties) {
        this.listener = listener;
        this.properties = properties;
        // A YAML root that is not a mapping fails on this assignment. A root without "items" gives
        // an empty menu, because items() returns an empty list for anything that is not a list.
        Map<?, ?> map = new Yaml().load(yaml);
        // The root is built as a submenu with empty event and value, so the same Level and view
        // code handles it like any nested submenu.
        root = new Item(MenuType.submenu, text(map.get("text")), "", "", List.of(), items(map.get("items")));
        // Pushing the root here lets getCurrentLevel work before init; init clears the stack and
        // pushes the root again.
        levels.push(new Level(root));
    }

    /** Shows the root level and announces every option's stored (or first) value once. */
    public void init() {
        levels.clear();
        levels.push(new Level(root));
        // Walks the whole tree, so options at any depth get their stored value and are announced
        // in YAML order.
        replayOptions(root.items);
    }

    public void drawMenu(Consumer<MenuLevel> drawer) {
        drawer.accept(getCurrentLevel());
    }

    public MenuLevel getCurrentLevel() {
        // peek never returns null, because Back never pops the last entry.
        Level level = levels.peek();
        List<Item> items = level.menu.items;
        // Only the row whose index equals the stored active index is marked active; with active 2
        // of 4 items, only the third row is marked.
        return new MenuLevel(level.menu.text,
                IntStream.range(0, items.size()).mapToObj(i -> view(items.get(i), i == level.active)).toList());
    }

    public void performAction(MenuAction action) {
        Level level = levels.peek();
        // In an empty submenu only Back acts, which keeps the modulo and the list lookup below
        // away from a zero count.
        int count = level.menu.items.size();
        if (action == MenuAction.Back) {
            // the root has no parent, so Back there does nothing
            if (levels.size() > 1) {
                levels.pop();
            }
        } else if (count > 0) {
            Item item = level.menu.items.get(level.active);
            switch (action) {
                case Next -> level.active = (level.active + 1) % count;
                // Adding count before % keeps the result non-negative, because Java's % keeps the
                // sign: with 4 items and active 0, (0 + 4 - 1) % 4 = 3, the last item.
                case Previous -> level.active = (level.active + count - 1) % count;
                case ScrollNext -> turn(item, 1);
                case ScrollPrevious -> turn(item, -1);
                case Enter -> enter(item);
            }
        }
    }

    private void enter(Item item) {
        switch (item.type) {
            // Action and custom items fire their event with an empty parameter; a value item
            // ignores Enter.
            case action, custom -> listener.onEvent(new MenuEvent(item.event, ""));
            // The new Level starts at active 0, while the parent Level keeps its own active index
            // below it on the stack.
            case submenu -> levels.push(new Level(item));
            case option -> turn(item, 1);
            case value -> { }
        }
    }

    /** Steps an option's value with wrap-around; other item types ignore scrolling. */
    private void turn(Item item, int step) {
        if (item.type != MenuType.option) {
            return;
        }
        int count = item.values.size();
        // Adding count keeps the index non-negative on step -1: with 3 values and chosen 0, (0 - 1
        // + 3) % 3 = 2. items() rejects options without values, so count is never 0 here.
        item.chosen = (item.chosen + step + count) % count;
        String value = item.values.get(item.chosen);
        // The value is put into the preferences before the listener is told about it.
        properties.put(item.event, value);
        listener.onEvent(new MenuEvent(item.event, value));
    }

    private void replayOptions(List<Item> items) {
        for (Item item : items) {
            if (item.type == MenuType.option) {
                // indexOf gives -1 when nothing is stored or the stored text is no longer one of
                // the values, and the next line then falls back to index 0.
                int stored = item.values.indexOf(properties.get(item.event, null));
                item.chosen = Math.max(stored, 0);
                listener.onEvent(new MenuEvent(item.event, item.values.get(item.chosen)));
            }
            // Every item type recurses, because items that are not submenus get an empty list from
            // items().
            replayOptions(item.items);
        }
    }

    private MenuItemView view(Item item, boolean active) {
        return switch (item.type) {
            // Value items pass their YAML "value" to onValueEvent on each draw; custom items ask
            // the listener for both their text and their value.
            case option -> new MenuItemView(active, item.text, item.values.get(item.chosen));
            case value -> new MenuItemView(active, item.text,
                    listener.onValueEvent(new CustomEvent(item.event, item.text, item.value)));
            case custom -> {
                CustomEvent event = new CustomEvent(item.event, item.text, "");
                yield new MenuItemView(active, listener.onTextEvent(event), listener.onValueEvent(event));
            }
            case action, submenu -> new MenuItemView(active, item.text, "");
        };
    }

    private static List<Item> items(Object yaml) {
        if (!(yaml instanceof List<?> list)) {
            return List.of();
        }
        return list.stream().map(entry -> {
            // Each entry must be a mapping. MenuType.valueOf throws IllegalArgumentException for a
            // type that is not a MenuType name, and a missing type arrives here as "".
            Map<?, ?> map = (Map<?, ?>) entry;
            MenuType type = MenuType.valueOf(text(map.get("type")));
            // A "values" key that is missing or is not a list gives an empty list; each value is
            // turned into text, so 10 becomes "10".
            List<String> values = map.get("values") instanceof List<?> v
                    ? v.stream().map(DumbMenu::text).toList() : List.of();
            if (type == MenuType.option && values.isEmpty()) {
                // caught here because the menu would otherwise fail later, while drawing
                throw new IllegalArgumentException("Option without values: " + map.get("text"));
            }
            return new Item(type, text(map.get("text")), text(map.get("event")), text(map.get("value")),
                    values, items(map.get("items")));
        }).toList();
    }

    /** YAML scalars may come back as numbers or booleans; the menu works with their text. */
    private static String text(Object yaml) {
        // A missing key comes back as null and becomes "", so absent events and values are empty
        // strings.
        return yaml == null ? "" : String.valueOf(yaml);
    }

    /** A parsed item; chosen is the option's current value index, the only state it carries. */
    private static final class Item {
        final MenuType type;
        final String text;
        final String event;
        final String value;
        final List<String> values;
        final List<Item> items;
        /**
         * Only option items use chosen; it starts at 0 and turn and replayOptions change it.
         */
        int chosen;

        Item(MenuType type, String text, String event, String value, List<String> values, List<Item> items) {
            this.type = type;
            this.text = text;
            this.event = event;
            this.value = value;
            this.values = values;
            this.items = items;
        }
    }

    /** An open submenu and its active item, kept while deeper levels are open so Back restores it. */
    private static final class Level {
        final Item menu;
        /**
         * Starts at 0, the first item, each time a submenu is entered.
         */
        int active;

        Level(Item menu) {
            this.menu = menu;
        }
    }
}
