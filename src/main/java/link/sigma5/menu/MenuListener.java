/*
 * Receives menu events; the default custom-event handlers return the event's own value or text
 * unchanged unless overridden.
 */
package link.sigma5.menu;

public interface MenuListener {
    void onEvent(MenuEvent event);

    default String onValueEvent(CustomEvent event) {
        return event.value();
    }

    default String onTextEvent(CustomEvent event) {
        return event.text();
    }
}
