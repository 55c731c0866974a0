/*
 * Loads a TrueType font once from the classpath path in MainMenu.MENU_FONT, on the first
 * getInstance call, and keeps it in a static field. getFont derives a copy at a FontType's point
 * size. getInstance is synchronized, so two threads cannot both load the font.
 */
package valvomex;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The menu font, loaded once, at the three sizes the screens use.
 */
public final class FontFactory {
    public enum FontType {
        MEDIUM(40f),
        SMALL(28f),
        TINY(16f);

        final float size;

        FontType(float size) {
            this.size = size;
        }
    }

    private static FontFactory instance;
    private final Font font;

    private FontFactory(Font font) {
        this.font = font;
    }

    /**
     * When loading fails, instance stays null and the next call tries again.
     */
    public static synchronized FontFactory getInstance() throws IOException, FontFormatException {
        if (instance == null) {
            try (InputStream in = FontFactory.class.getResourceAsStream(MainMenu.MENU_FONT)) {
                if (in == null) {
                    throw new IOException("Missing font " + MainMenu.MENU_FONT);
                }
                instance = new FontFactory(Font.createFont(Font.TRUETYPE_FONT, in));
            }
        }
        return instance;
    }

    public Font getFont(FontType type) {
        // deriveFont(float) returns a new Font at that size and leaves the loaded one unchanged.
        return font.deriveFont(type.size);
    }
}
