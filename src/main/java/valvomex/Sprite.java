/*
 * Draws single frames cut from one sheet image. Every show variant ends in show with a frame
 * number, which maps that number to a cell of the sheet's grid and copies that rectangle to x,y at
 * its own size. showAlpha wraps the same drawing in a translucent composite and then puts the
 * previous one back.
 */
package valvomex;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * One picture of the sprite list: a sheet of equal frames, read left to right, top to bottom.
 */
public class Sprite {
    private final BufferedImage sheet;
    private final int frameWidth;
    private final int frameHeight;
    private final int frames;

    public Sprite(BufferedImage sheet, int frameWidth, int frameHeight) {
        this.sheet = sheet;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Only whole frames count: a 100x64 sheet of 32x32 frames gives 3 columns times 2 rows, 6
        // frames, and the leftover 4 pixels are never drawn.
        this.frames = Math.max(1, (sheet.getWidth() / frameWidth) * (sheet.getHeight() / frameHeight));
    }

    /** A frame number past the sheet wraps around, so animation counters can grow freely. */
    public void show(Graphics g, int x, int y, int frame) {
        // floorMod keeps negative numbers in range too: with 6 frames, frame 7 gives 1 and frame
        // -1 gives 5.
        int f = Math.floorMod(frame, frames);
        int columns = sheet.getWidth() / frameWidth;
        // With 3 columns and 32x32 frames, frame 4 is column 1, row 1, so the source rectangle
        // starts at 32,32.
        int sx = (f % columns) * frameWidth;
        int sy = (f / columns) * frameHeight;
        g.drawImage(sheet, x, y, x + frameWidth, y + frameHeight, sx, sy, sx + frameWidth, sy + frameHeight, null);
    }

    public void show(Graphics g, int x, int y) {
        show(g, x, y, 0);
    }

    public void showAlpha(Graphics g, int x, int y, float alpha) {
        Graphics2D g2 = (Graphics2D) g;
        Composite saved = g2.getComposite();
        // alpha must lie between 0 and 1; AlphaComposite.getInstance throws
        // IllegalArgumentException otherwise.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        show(g, x, y, 0);
        // Putting the saved composite back keeps later drawing on this Graphics free of the alpha.
        g2.setComposite(saved);
    }

    /** Tile sheets hold one frame per corner bitmask, so the tile code is the frame. */
    public void showAsTile(Graphics g, int x, int y, int tileCode) {
        show(g, x, y, tileCode);
    }

    /**
     * The menu screens draw in screen coordinates; the play view shifts its graphics to follow
     * the player, so both end in the same drawing.
     */
    public void showAbsolute(Graphics g, int x, int y, int frame) {
        show(g, x, y, frame);
    }
}
