/*
 * Draws a Level into an AWT Graphics for the editor in layered passes on a 32-pixel grid: wall
 * tiles, then floor overlays and low sprites, then medium sprites with index and two-player
 * labels, then enemies and start positions. Black strips are painted last over the extra row and
 * column. Each pass paints over the earlier ones, so the order of the passes decides what stays
 * visible.
 */
package editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import valvomex.Enemy;
import valvomex.Engine;
import valvomex.Fire;
import valvomex.Floor;
import valvomex.IceOverlay;
import valvomex.Level;
import valvomex.Position;
import valvomex.TypeFloor;

public final class EditorLevelRenderer {
    private static final Font INDEX_FONT = new Font("Monospaced", Font.BOLD, 28);

    private EditorLevelRenderer() {
    }

    /**
     * A null graphics returns before any drawing, but level must not be null because every pass
     * reads it.
     */
    public static void render(Graphics graphics, Level level) {
        if (graphics == null) {
            return;
        }
        // The bounds use <= so the tile grid has one more column and row than the level, e.g.
        // sizeX 20 gives x from 0 to 20, 21 columns, because drawTile centres each tile on a cell
        // corner.
        for (int x = 0; x <= level.sizeX; x++) {
            for (int y = 0; y <= level.sizeY; y++) {
                drawTile(graphics, level, x, y);
            }
        }
        for (int x = 0; x < level.sizeX; x++) {
            for (int y = 0; y < level.sizeY; y++) {
                Floor floor = level.getFloor(x, y);
                if (floor != null) {
                    // The translucent ice sprite at 30% alpha is drawn only when the current skin
                    // is not supported by IceOverlay.
                    if (floor.hasIceOverlay() && !IceOverlay.supports(level.getSkin())) {
                        Engine.getSprite("ICE_OVERLAY").showAlpha(graphics, x * 32, y * 32, 0.3f);
                    }
                    int id = level.getIdSprite(x, y, 0);
                    // On layer 0 an id of 0 draws nothing, while the layer 1 pass below draws id 0
                    // and skips only negative ids.
                    if (id > 0) {
                        Engine.getSprite(id).show(graphics, x * 32, y * 32, floor.getFrameLow(id));
                    }
                }
            }
        }
        for (int x = 0; x < level.sizeX; x++) {
            for (int y = 0; y < level.sizeY; y++) {
                Floor floor = level.getFloor(x, y);
                int id = level.getIdSprite(x, y, 1);
                if (id >= 0) {
                    if (floor != null) {
                        Engine.getSprite(id).show(graphics, x * 32, y * 32, floor.getFrameMedium());
                    } else {
                        Engine.getSprite(id).show(graphics, x * 32, y * 32);
                    }
                }
                if (floor != null) {
                    // A negative index means the floor has no label; the index and the two-player
                    // label share the same cell and can overlap.
                    if (floor.getIndex() >= 0) {
                        graphics.setFont(INDEX_FONT);
                        graphics.setColor(Color.cyan);
                        graphics.drawString(String.valueOf(floor.getIndex()), x * 32 + 8, y * 32 + 24);
                    }
                    if (floor.isOnlyForTwoPlayers()) {
                        graphics.setFont(INDEX_FONT);
                        graphics.setColor(Color.yellow);
                        graphics.drawString("two", x * 32 + 8, y * 32 + 20);
                    }
                }
            }
        }
        for (int i = 0; i < level.enemies.size(); i++) {
            Enemy enemy = level.enemies.get(i);
            // Enemies are placed by their own pixel coordinates, not multiplied by 32 like the
            // grid cells.
            Engine.getSprite(editorSpriteId(enemy)).show(graphics, enemy.getX(), enemy.getY(), enemy.getFrame());
        }
        Position[] startPosition = level.startPosition;
        for (int i = 0; i < startPosition.length; i++) {
            Position position = startPosition[i];
            // The first start position gets the player sprite and every later one gets the second
            // player's sprite.
            Engine.getSprite(i == 0 ? "player_down" : "player2_down")
                    .show(graphics, position.getX() * 32, position.getY() * 32);
        }
        graphics.setColor(Color.BLACK);
        // These strips cover the half tiles that the extra grid row and column spill past the
        // level's bottom and right edges, e.g. sizeY 15 fills from y 480, 32 pixels high.
        graphics.fillRect(0, level.sizeY * 32, (level.sizeX + 1) * 32, 32);
        graphics.fillRect(level.sizeX * 32, 0, 32, (level.sizeY + 1) * 32);
    }

    /**
     * Shifts by half a cell, so corner (0,0) is drawn at (-16,-16), and the tile code is taken
     * from the wall neighbourhood.
     */
    private static void drawTile(Graphics graphics, Level level, int x, int y) {
        int tileCode = level.getTileCode(x, y, TypeFloor.WALL);
        int sprite = level.skinTiles().tile();
        int drawX = x * 32 - 16;
        int drawY = y * 32 - 16;
        Engine.getSprite(sprite).showAsTile(graphics, drawX, drawY, tileCode);
        IceOverlay.drawCorner(graphics, level, x, y, drawX, drawY);
    }

    /**
     * Fire with positive horizontal speed gets sprite 2100, and zero or negative speed gets 2101;
     * every other enemy uses its own sprite id.
     */
    private static int editorSpriteId(Enemy enemy) {
        if (enemy instanceof Fire fire) {
            return fire.getSpeedX() > 0 ? 2100 : 2101;
        }
        return enemy.getIdSprite();
    }

}
