/*
 * Maps a kind name to a constructor. create serves Level.load, which reads the class simple name
 * that Level.save writes. copyAt serves the editor's stamping by passing an existing enemy's
 * simple name to create, with special handling for Octopus.
 */
package valvomex;

/**
 * Makes enemies by kind: the editor's repeat stamps a copy of the last one, and a level file
 * names each enemy's kind.
 */
public final class EnemyFactory {
    private EnemyFactory() {
    }

    /**
     * A new enemy of the template's kind at cell x,y, or null when the cell is outside the
     * level. A fire keeps its direction; an octopus is centred on the cell, as its button places
     * it.
     */
    public static Enemy copyAt(Enemy template, Level level, int x, int y) {
        // A cell outside the level gives null before any enemy is built.
        if (level.getFloor(x, y) == null) {
            return null;
        }
        if (template instanceof Octopus) {
            // The new octopus's cell is one up and one left of x,y, clamped at 0: at 5,5 it starts
            // at 4,4, and at 0,0 it stays at 0,0.
            return new Octopus(level, Math.max(0, x - 1), Math.max(0, y - 1));
        }
        // Only Fire reads the vertical flag; for every other kind it is false.
        return create(template.getClass().getSimpleName(), level, x, y,
                template instanceof Fire fire && fire.isVertical());
    }

    /** The enemy of the kind named as its class, at cell x,y; null for an unknown kind. */
    static Enemy create(String kind, Level level, int x, int y, boolean vertical) {
        // These strings must match getSimpleName exactly, because that is what Level.save writes.
        return switch (kind) {
            case "Fire" -> new Fire(level, x, y, vertical);
            case "Robot" -> new Robot(level, x, y);
            case "Slon" -> new Slon(level, x, y);
            case "Horse" -> new Horse(level, x, y);
            case "Crown" -> new Crown(level, x, y);
            case "EnemyKing" -> new EnemyKing(level, x, y);
            case "Worm" -> new Worm(level, x, y);
            case "FireWorm" -> new FireWorm(level, x, y);
            case "Octopus" -> new Octopus(level, x, y);
            default -> null;
        };
    }
}
