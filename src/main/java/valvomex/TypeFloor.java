/*
 * Lists the cell types, each with the sprite number it draws. POL_LED and WALL carry 0, and
 * callers read idSprite directly as a public final field.
 */
package valvomex;

/**
 * Cell types. The number is the sprite drawn for the cell (Lists/sprites.lst); 0 draws nothing:
 * WALL is drawn as tiles of the skin and ice as its overlay.
 */
public enum TypeFloor {
    POL(1),
    STENA(2),
    POL_LED(0),
    STENA_FIRE(4),
    DOOR_RED(5),
    DOOR_BLUE(6),
    DOOR_GREEN(7),
    DOOR_YELLOW(8),
    DOOR_BLACK(9),
    E_UP(10),
    E_DOWN(11),
    E_LEFT(12),
    E_RIGHT(13),
    EXIT(14),
    BLACK(15),
    STENA_GLASS(16),
    WALL(0),
    BUTTON(17);

    public final int idSprite;

    TypeFloor(int idSprite) {
        this.idSprite = idSprite;
    }
}
