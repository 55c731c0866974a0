/*
 * Checks two DumbMenu behaviours on a small YAML tree holding an action, a three-value option and
 * a submenu with its own option. First, init replays each option's stored preference as an event,
 * and falls back to the first value when the stored one is not listed. Second, scrolling backwards
 * wraps round. Every event the menu fires is kept in a list as "event=param", and the Preferences
 * node is removed after each test, so stored values never carry over into the next run.
 */
package link.sigma5.menu;

import static link.sigma5.menu.MenuAction.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * What the game's menu keys never reach: scrolling an option back and a stored value that is no
 * longer one of the option's. The rest is tried through the game in MenuScreensTest.
 */
class DumbMenuTest {
    private static final String YAML = """
            text: Root
            items:
              - {text: Go, type: action, event: go}
              - {text: Color, type: option, event: color, values: [red, green, blue]}
              - text: Sub
                type: submenu
                items:
                  - {text: Size, type: option, event: size, values: [S, M]}
            """;
    /**
     * A node of its own under the user root, so the test's color and size keys stay apart from the
     * game's settings.
     */
    private final Preferences prefs = Preferences.userRoot().node("test-dumbmenu");
    private final List<String> events = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh menu, event list and
     * node.
     */
    private final DumbMenu menu = new DumbMenu(new StringReader(YAML), e -> events.add(e.event() + "=" + e.param()), prefs);

    @AfterEach
    void removeNode() throws Exception {
        prefs.removeNode();
    }

    private void act(MenuAction... actions) {
        for (MenuAction action : actions) {
            menu.performAction(action);
        }
    }

    @Test
    void initReplaysStoredOptionsAndOptionsCycleWithWrap() {
        prefs.put("color", "blue");
        prefs.put("size", "XL"); // not a value, so the first one applies
        menu.init();
        assertEquals(List.of("color=blue", "size=S"), events);
        events.clear();
        // From blue, Enter wraps forward to red and ScrollNext gives green. The three
        // ScrollPrevious then give red, blue (wrapping back past the first value) and green. The
        // last value is both stored and shown as the item's text.
        act(Next, Enter, ScrollNext, ScrollPrevious, ScrollPrevious, ScrollPrevious);
        assertEquals(List.of("color=red", "color=green", "color=red", "color=blue", "color=green"), events);
        assertEquals("green", prefs.get("color", null));
        assertEquals(new MenuItemView(true, "Color", "green"), menu.getCurrentLevel().getItemsText().get(1));
    }
}
