/*
 * Lists the screens the game switches between, one constant per screen.
 */
package valvomex;

/**
 * Which screen the game shows and which keys it listens to.
 */
public enum StateGame {
    MENU_GAME,
    HI_SCORE,
    ENTER_PLAYER_NAME,
    HELP,
    PLAY,
    PAUSE
}
