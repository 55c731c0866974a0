/*
 * Lists the cell items with their sprite ids. Level.save and load write each item as a capital
 * letter taken from its ordinal minus one, so MONEY is A and NOITEM has no letter. The order of
 * the constants is therefore part of the file format.
 */
package valvomex;

/**
 * What a cell can hold; the number is the item's sprite (Lists/sprites.lst).
 */
public enum Item {
    NOITEM(-1),
    MONEY(20),
    DIAMANT(21),
    SEPULKA(22),
    KEY_RED(23),
    KEY_BLUE(24),
    KEY_GREEN(25),
    KEY_YELLOW(26),
    BOWLBALL(27),
    SHIELD(28),
    BOMB(29);

    public final int idSprite;

    Item(int idSprite) {
        this.idSprite = idSprite;
    }
}
