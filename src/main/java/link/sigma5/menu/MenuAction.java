/*
 * Navigation commands for a menu: confirm, go back, step between items and scroll.
 */
package link.sigma5.menu;

public enum MenuAction {
    Enter,
    Back,
    Next,
    Previous,
    ScrollNext,
    ScrollPrevious
}
