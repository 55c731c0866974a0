/*
 * Draws a frame in order. It moves the Graphics2D transform so the followed player is in view,
 * draws the level layers and restores the transform. It then draws the status band below the view,
 * and PAUSE on top when paused. Sprites are looked up in Engine by id or by name, and animation
 * frames come from Level.tick.
 */
package valvomex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Draws a level in play: the part around player 1 that fits the view, then the status line of
 * each player below it.
 */
final class GameRenderer {
    private static final Font STATUS_FONT = new Font(Font.MONOSPACED, Font.BOLD, 20);

    private GameRenderer() {
    }

    static void render(Graphics g, Level level, int width, int height, MainMenu menu, boolean paused) {
        Graphics2D g2 = (Graphics2D) g;
        // The transform is saved so that the status band and PAUSE are drawn in screen
        // coordinates.
        AffineTransform saved = g2.getTransform();
        // camera gives the view's left or top edge in level pixels, and translating by its
        // negative moves that edge to 0.
        g2.translate(-camera(level.sizeX * 32, width, followed(level).getX()),
                -camera(level.sizeY * 32, height, followed(level).getY()));
        drawLevel(g, level);
        g2.setTransform(saved);
        // the status line's band covers whatever of the level reaches below the view
        menu.status(g, 0, height, width, SigmaFrame.STATUS_HEIGHT);
        int x = 10;
        for (Player p : level.players) {
            g.setColor(p.getNumber() == 0 ? Color.YELLOW : Color.CYAN);
            // Takes the fifth letter of each key's name, "R" from KEY_RED, so the keys show as a
            // string like "RB".
            String keys = p.keys.stream().map(k -> k.name().substring(4, 5)).reduce("", String::concat);
            String text = menu.getPlayerName(p.getNumber()) + (p.ai ? " (AI)" : "") + "  Lives " + p.lives
                    + "  Score " + p.score + "  Keys " + (keys.isEmpty() ? "-" : keys)
                    + "  Balls " + p.balls + "  Bombs " + p.bombs + (p.hasShield() ? "  Shield" : "");
            // each player has half the band; a long name, score or set of keys takes a smaller font
            Font font = STATUS_FONT;
            // The lower bound of 8 ends the loop even when the text never fits.
            while (g.getFontMetrics(font).stringWidth(text) > width / 2 - 20 && font.getSize() > 8) {
                font = font.deriveFont(font.getSize2D() - 1);
            }
            g.setFont(font);
            // The baseline sits 27 pixels into the band that starts at height.
            g.drawString(text, x, height + 27);
            // The second player's text starts at half the width.
            x += width / 2;
        }
        if (paused) {
            g.setColor(Color.WHITE);
            g.setFont(STATUS_FONT.deriveFont(64f));
            // The text starts 100 pixels left of the centre, at mid-height.
            g.drawString("PAUSE", width / 2 - 100, height / 2);
        }
    }

    /** The view follows player 1 while alive, else player 2. */
    private static Player followed(Level level) {
        // With no player alive, the view stays on player 1.
        return level.players.stream().filter(Player::isAlive).findFirst().orElse(level.players.get(0));
    }

    /** The view's left (or top) edge: centred on the player, kept inside the level; a small level is centred. */
    static int camera(int levelSize, int viewSize, int playerPos) {
        if (levelSize <= viewSize) {
            // A level 320 wide in a 640 view gives -160, so the level is drawn 160 pixels in from
            // the left.
            return -(viewSize - levelSize) / 2;
        }
        // Adding 16, half a cell, centres the player's cell. Level 1000, view 640, player at 500:
        // 500 + 16 - 320 = 196, which lies within 0..360 and is kept.
        return Math.max(0, Math.min(levelSize - viewSize, playerPos + 16 - viewSize / 2));
    }

    private static void drawLevel(Graphics g, Level level) {
        // Wall corners come from the skin's tile sheet, each tile picked by getTileCode.
        Sprite tiles = Engine.getSprite(level.skinTiles().tile());
        // There is one more corner than cells on each axis, and each corner tile is drawn half a
        // cell up and left so it sits where four cells meet.
        for (int x = 0; x <= level.sizeX; x++) {
            for (int y = 0; y <= level.sizeY; y++) {
                tiles.showAsTile(g, x * 32 - 16, y * 32 - 16, level.getTileCode(x, y, TypeFloor.WALL));
                IceOverlay.drawCorner(g, level, x, y, x * 32 - 16, y * 32 - 16);
            }
        }
        for (int x = 0; x < level.sizeX; x++) {
            for (int y = 0; y < level.sizeY; y++) {
                Floor floor = level.getFloor(x, y);
                // Skins without an ice corner sheet show ice as the ICE_OVERLAY sprite at 30%
                // opacity.
                if (floor.hasIceOverlay() && !IceOverlay.supports(level.getSkin())) {
                    Engine.getSprite("ICE_OVERLAY").showAlpha(g, x * 32, y * 32, 0.3f);
                }
                int floorId = level.getIdSprite(x, y, 0);
                // A floor sprite id of 0 means nothing is drawn.
                if (floorId > 0) {
                    Engine.getSprite(floorId).show(g, x * 32, y * 32, floor.getFrameLow(floorId));
                }
                int itemId = level.getIdSprite(x, y, 1);
                // An item id of -1 means the cell has no items.
                if (itemId >= 0) {
                    Engine.getSprite(itemId).show(g, x * 32, y * 32, floor.getFrameMedium());
                }
                if (level.flames[x][y] > 0) {
                    Engine.getSprite("FLAME").show(g, x * 32, y * 32, level.tick / 4);
                }
            }
        }
        // An exploding bomb draws EXPLOSION on all nine cells around it; otherwise the bomb itself
        // is drawn.
        for (Bomb bomb : level.bombs) {
            if (bomb.exploding()) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        Engine.getSprite("EXPLOSION").show(g, (bomb.cellX + dx) * 32, (bomb.cellY + dy) * 32);
                    }
                }
            } else {
                Engine.getSprite("BOMB").show(g, bomb.cellX * 32, bomb.cellY * 32);
            }
        }
        // Later draws cover earlier ones, so balls, then enemies, then players appear in front of
        // the cells.
        level.balls.forEach(ball -> Engine.getSprite("BOWLBALL").show(g, ball.x, ball.y));
        level.enemies.forEach(e -> Engine.getSprite(e.getIdSprite()).show(g, e.getX(), e.getY(), e.getFrame()));
        for (Player p : level.players) {
            if (p.isAlive()) {
                Engine.getSprite(p.getNumber() == 0 ? "player_down" : "player2_down").show(g, p.getX(), p.getY());
                if (p.hasShield()) {
                    Engine.getSprite("SHIELD").showAlpha(g, p.getX(), p.getY(), 0.5f);
                }
            }
        }
    }
}
