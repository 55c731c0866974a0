/*
 * Lists the requests MainMenu can pass on: starting or loading a game, screens, player modes,
 * exit, and entering or cancelling player names.
 */
package valvomex;

/**
 * What the main menu asks of the game; the game is the consumer handed to MainMenu.
 */
public enum EventGame {
    Start,
    Load,
    ShowScore,
    ShowHelp,
    OnePlayerMode,
    TwoPlayerMode,
    AiPartnerMode,
    EXIT,
    SET_PLAYER_NAME_1,
    SET_PLAYER_NAME_2,
    PLAYER_NAME_ENTERED,
    PLAYER_NAME_CANCELLED
}
