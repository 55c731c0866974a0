/*
 * Resets every cell of this level to plain floor with no item and index -1, then raises walls in a
 * random diagonal pattern over 2x2 blocks. The constructor hands the level to the engine, and
 * createLab10Print works on whatever size the level already has.
 */
package valvomex;

/**
 * The editor's level, with a generator of random labyrinths.
 */
public class LevelGenerator extends Level {
    public LevelGenerator(Engine engine) {
        engine.loadLevel(this);
    }

    /**
     * The "10 PRINT" maze: each 2x2 block gets walls on one of its two diagonals, at random. The
     * size stays; items and indexes are cleared.
     */
    public void createLab10Print() {
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                Floor floor = getFloor(x, y);
                floor.delItem();
                floor.setIndex(-1);
                floor.setType(TypeFloor.POL);
            }
        }
        // Stepping by two visits each 2x2 block once. With an odd size the last block reaches past
        // the edge, and wall skips any cell for which getFloor gives null.
        for (int x = 0; x < sizeX; x += 2) {
            for (int y = 0; y < sizeY; y += 2) {
                // With falling true the walls go on (x, y) and (x+1, y+1); with false they go on
                // (x, y+1) and (x+1, y), the other diagonal.
                boolean falling = random.nextBoolean();
                wall(x, y + (falling ? 0 : 1));
                wall(x + 1, y + (falling ? 1 : 0));
            }
        }
    }

    private void wall(int x, int y) {
        Floor floor = getFloor(x, y);
        if (floor != null) {
            floor.setType(TypeFloor.WALL);
        }
    }
}
