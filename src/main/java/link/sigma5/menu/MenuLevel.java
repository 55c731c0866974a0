/*
 * Holds one level's title and rows as getCurrentLevel built them for the drawer. Only code in the
 * menu package can construct it, and getItemsText returns the list built with Stream.toList, so
 * callers cannot change the rows.
 */
package link.sigma5.menu;

import java.util.List;

/**
 * A snapshot of the submenu being shown. It is rebuilt on every request, so item texts and
 * values asked from the listener are fresh each time it is drawn.
 */
public final class MenuLevel {
    private final String text;
    private final List<MenuItemView> items;

    MenuLevel(String text, List<MenuItemView> items) {
        this.text = text;
        this.items = items;
    }

    /** The submenu's title; the root level carries the title of the whole menu. */
    public String getText() {
        return text;
    }

    public int getItemCount() {
        return items.size();
    }

    public List<MenuItemView> getItemsText() {
        return items;
    }
}
