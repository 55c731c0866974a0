/*
 * Keeps shared state in static fields: the latest Engine in instance, the sprite registry that
 * loadSprites fills and getSprite reads, the preferences node and the optional sound controller.
 * An Engine object also holds the current Level set by loadLevel and the stateGame value.
 */
package valvomex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

/**
 * Holds what the editor and the game share: the sprites, the current level, the game's state,
 * its settings and its sound.
 */
public class Engine {
    public enum Skin {
        sDefault,
        sSand,
        sRock,
        sWood
    }

    public static Engine instance;
    /** Null until the game creates one; the editor plays nothing. */
    public static SoundController sound;
    /** The game's settings: menu options, player names and the saved game. */
    public static final Preferences properties = Preferences.userNodeForPackage(Engine.class);

    private static final Map<Integer, Sprite> spritesById = new HashMap<>();
    private static final Map<String, Sprite> spritesByName = new HashMap<>();

    public StateGame stateGame = StateGame.MENU_GAME;
    private Level level;

    public Engine() {
        // Each new Engine replaces the previous one in the static field.
        instance = this;
    }

    /** Reads a text resource from the classpath. */
    public String loadTextFile(String name) throws IOException {
        // The leading "/" makes the name absolute from the classpath root rather than relative to
        // the package of Engine.
        try (InputStream in = Engine.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new FileNotFoundException(name);
            }
            // Reads the whole resource and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Registers each sprite of the list: a line holds id, name, image path and frame size;
     * blank lines and lines starting with # are skipped.
     */
    public void loadSprites(String list) throws IOException {
        for (String line : list.split("\n")) {
            // After trim a blank line yields one empty field, which the check below skips. A data
            // line needs five fields: fewer throw ArrayIndexOutOfBoundsException, and fields that
            // are not numbers throw NumberFormatException.
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            try (InputStream in = Engine.class.getResourceAsStream("/" + f[2])) {
                if (in == null) {
                    throw new FileNotFoundException(f[2]);
                }
                Sprite sprite = new Sprite(ImageIO.read(in), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
                // The same sprite goes into both maps so it can be fetched by id or by name; a
                // repeated id or name replaces the earlier entry.
                spritesById.put(Integer.parseInt(f[0]), sprite);
                spritesByName.put(f[1], sprite);
            }
        }
    }

    public static Sprite getSprite(int id) {
        // HashMap.get gives null for an id that was never loaded.
        return spritesById.get(id);
    }

    public static Sprite getSprite(String name) {
        return spritesByName.get(name);
    }

    public void loadLevel(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static void playSound(String name) {
        // With no controller set, playing a sound does nothing.
        if (sound != null) {
            sound.play(name);
        }
    }

    public static void flushProperties() {
        try {
            // A failed flush is only reported on stderr, and the settings stay in memory.
            properties.flush();
        } catch (BackingStoreException e) {
            System.err.println("Settings not saved: " + e.getMessage());
        }
    }
}
