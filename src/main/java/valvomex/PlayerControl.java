/*
 * Input devices drive a player only through these calls. Player stores the requests and acts on
 * them during its own game tick.
 */
package valvomex;

/**
 * What an input device can ask of a player: the keyboard and gamepad controllers call these.
 */
public interface PlayerControl {
    /** The direction is held; the last one posted wins while several are held. */
    void postDirection(Direction direction);

    void removeDirection(Direction direction);

    /** Releases every held direction. */
    void stopPlayer();

    void setThrow();

    void dropBombRequest();
}
