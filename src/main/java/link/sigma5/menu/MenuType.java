/*
 * Lowercase constants naming the kinds of entry a menu can hold.
 */
package link.sigma5.menu;

public enum MenuType {
    action,
    submenu,
    option,
    value,
    custom
}
