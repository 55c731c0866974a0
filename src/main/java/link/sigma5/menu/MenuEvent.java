package link.sigma5.menu;

/**
 * What the menu tells its listener: the item's event name and a parameter, which is the chosen
 * value for options and "" for everything else.
 */
public record MenuEvent(String event, String param) {
}
