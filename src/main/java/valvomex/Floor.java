/*
 * Holds the data of one cell, which Level reads to draw, collide, save and load. The items list is
 * returned as is, so Level's copying, clearing and lookups act on it directly. Animation frames
 * come from the Level's tick and are 0 in edit mode.
 */
package valvomex;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a level: its type, the items lying on it, an index (the number that ties buttons
 * to their doors and glass) and the "only for two players" flag.
 */
public class Floor {
    private final Level level;
    private final int x;
    private final int y;
    private TypeFloor type = TypeFloor.POL;
    private final List<Item> items = new ArrayList<>();
    /**
     * -1 means no index; Level.save writes an index only when it is 0 or more.
     */
    private int index = -1;
    private boolean onlyForTwoPlayers;

    public Floor(Level level, int x, int y) {
        this.level = level;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public TypeFloor getType() {
        return type;
    }

    public void setType(TypeFloor type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Item> getItems() {
        // The live list is returned, so callers change the cell's items directly.
        return items;
    }

    /** NOITEM stands for "nothing", so it adds nothing. */
    public void addItem(Item item) {
        // Keeping NOITEM out means an item list that is not empty always holds an item with a
        // sprite.
        if (item != Item.NOITEM) {
            items.add(item);
        }
    }

    public void delItem() {
        items.clear();
    }

    public boolean isOnlyForTwoPlayers() {
        return onlyForTwoPlayers;
    }

    public void setOnlyForTwoPlayers(boolean onlyForTwoPlayers) {
        this.onlyForTwoPlayers = onlyForTwoPlayers;
    }

    public boolean hasIceOverlay() {
        return type == TypeFloor.POL_LED;
    }

    /** The editor shows still pictures; in play the floor layer steps every eight ticks. */
    public int getFrameLow(int idSprite) {
        // At tick 20 this gives frame 2.
        return level.EditMode ? 0 : level.tick / 8;
    }

    public int getFrameMedium() {
        // Steps every four ticks, twice as fast as getFrameLow: tick 20 gives 5.
        return level.EditMode ? 0 : level.tick / 4;
    }
}
