/*
 * Immutable display state of one menu item: whether it is active, its label and its value.
 */
package link.sigma5.menu;

public record MenuItemView(boolean active, String text, String value) {
}
