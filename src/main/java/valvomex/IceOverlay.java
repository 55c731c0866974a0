/*
 * Looks up whether a skin has an ice corner sheet, which means an ice id above 0 in its SkinTiles.
 * If it does, the corner tile for corner x,y is drawn with the code Level.getTileCode computes for
 * POL_LED cells. GameRenderer calls this for every corner and draws the translucent overlay
 * instead when the skin has no sheet.
 */
package valvomex;

import java.awt.Graphics;

/**
 * Ice drawn as corner tiles, like walls, for the skins that have an ice corner sheet.
 */
public final class IceOverlay {
    private IceOverlay() {
    }

    public static boolean supports(Engine.Skin skin) {
        return Level.skinTiles(skin).ice() > 0;
    }

    public static void drawCorner(Graphics g, Level level, int x, int y, int drawX, int drawY) {
        if (supports(level.getSkin())) {
            Engine.getSprite(level.skinTiles().ice()).showAsTile(g, drawX, drawY, level.getTileCode(x, y, TypeFloor.POL_LED));
        }
    }
}
