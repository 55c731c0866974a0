/*
 * Immutable event carrying a name, a text and a value, passed to the text and value handlers of
 * MenuListener.
 */
package link.sigma5.menu;

public record CustomEvent(String event, String text, String value) {
}
