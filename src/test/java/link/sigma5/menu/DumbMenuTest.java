package link.sigma5.menu;

import static link.sigma5.menu.MenuAction.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DumbMenuTest {
    private static final String YAML = """
            text: Root
            items:
              - {text: Go, type: action, event: go}
              - {text: Color, type: option, event: color, values: [red, green, blue]}
              - {text: Pad, type: value, event: pad, value: "7"}
              - {text: Name, type: custom, event: name}
              - text: Sub
                type: submenu
                items:
                  - {text: Size, type: option, event: size, values: [S, M]}
                  - {text: Back, type: action, event: Back}
            """;
    private final Preferences prefs = Preferences.userRoot().node("test-dumbmenu");
    private final List<String> events = new ArrayList<>();
    private String suffix = "";
    private final DumbMenu menu = new DumbMenu(new StringReader(YAML), new MenuListener() {
        @Override
        public void onEvent(MenuEvent e) {
            events.add(e.event() + "=" + e.param());
            if (e.event().equals("Back")) {
                menu.performAction(Back); // as MainMenu does
            }
        }

        @Override
        public String onValueEvent(CustomEvent e) {
            return e.event() + e.value() + suffix;
        }

        @Override
        public String onTextEvent(CustomEvent e) {
            return "T" + e.text();
        }
    }, prefs);

    @AfterEach
    void removeNode() throws Exception {
        prefs.removeNode();
    }

    private void act(MenuAction... actions) {
        for (MenuAction action : actions) {
            menu.performAction(action);
        }
    }

    private List<MenuItemView> items() {
        return menu.getCurrentLevel().getItemsText();
    }

    @Test
    void initReplaysStoredOptionsAndOptionsCycleWithWrap() {
        prefs.put("color", "blue");
        prefs.put("size", "XL"); // not a value, so the first one applies
        menu.init();
        assertEquals(List.of("color=blue", "size=S"), events);
        events.clear();
        act(Next, Enter, ScrollNext, ScrollPrevious, ScrollPrevious, ScrollPrevious);
        assertEquals(List.of("color=red", "color=green", "color=red", "color=blue", "color=green"), events);
        assertEquals("green", prefs.get("color", null));
        assertEquals(new MenuItemView(true, "Color", "green"), items().get(1));
    }

    @Test
    void itemsShowListenerValuesAndNavigationWraps() {
        menu.init();
        assertEquals(List.of(new MenuItemView(true, "Go", ""), new MenuItemView(false, "Color", "red"),
                new MenuItemView(false, "Pad", "pad7"), new MenuItemView(false, "TName", "name"),
                new MenuItemView(false, "Sub", "")), items());
        suffix = "!";
        assertEquals("pad7!", items().get(2).value());
        events.clear();
        act(Previous, Next, Enter, Next, Next, Enter, ScrollNext, Next, Enter);
        assertEquals(List.of("go=", "name="), events);
        assertEquals(true, items().get(3).active());
    }

    @Test
    void submenuOpensAndBackReturnsToParent() {
        menu.init();
        act(Back, Previous, Enter);
        assertEquals("Sub", menu.getCurrentLevel().getText());
        assertEquals(List.of(new MenuItemView(true, "Size", "S"), new MenuItemView(false, "Back", "")), items());
        act(Next, Enter);
        assertEquals("Root", menu.getCurrentLevel().getText());
        assertEquals(true, items().get(4).active());
    }
}
