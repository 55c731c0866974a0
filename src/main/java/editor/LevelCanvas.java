/*
 * Canvas that shows the level currently edited in EditorFrame with a red selection rectangle drawn
 * on top. Updates go through an offscreen image, and setSelected turns a range of cells into the
 * pixel rectangle and requests a repaint.
 */
package editor;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class LevelCanvas extends Canvas {
    private final EditorFrame editorFrame;
    /**
     * The offscreen image is reused between updates until the canvas size changes.
     */
    private Image buffer;
//координаты для рисования рамки выделения - красной линии
    int x1, y1, x2, y2;

    LevelCanvas(EditorFrame editorFrame) {
        this.editorFrame = editorFrame;
    }

    @Override
    public void paint(Graphics graphics) {
        EditorLevelRenderer.render(graphics, editorFrame.editedLevel());
        graphics.setColor(Color.red);
        graphics.drawRect(x1, y1,
                x2 - x1,
                y2 - y1
        );
    }

    /**
     * Перегруженный метод для паинта с двойной буферизацией.
     */
    @Override
    public void update(Graphics graphics) {
        if (buffer == null || buffer.getWidth(null) != getWidth() || buffer.getHeight(null) != getHeight()) {
            buffer = createImage(getWidth(), getHeight());
        }
        Graphics bufferGraphics = buffer.getGraphics();
        try {
            // The background is cleared to black first, since the renderer does not fill empty
            // areas.
            bufferGraphics.setColor(Color.BLACK);
            bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
            paint(bufferGraphics);
        } finally {
            bufferGraphics.dispose();
        }
        // Copying the finished image in one draw avoids showing a half-painted frame.
        graphics.drawImage(buffer, 0, 0, null);
    }

    /**
     * Corners may come in any order and the range is inclusive, e.g. cells (3,5) and (1,2) give x1
     * 32, y1 64, x2 128, y2 192.
     */
    public void setSelected(int x1, int y1, int x2, int y2) {
        this.x1 = Math.min(x1, x2) * 32;
        this.y1 = Math.min(y1, y2) * 32;
        this.x2 = (Math.max(x1, x2) + 1) * 32;
        this.y2 = (Math.max(y1, y2) + 1) * 32;
        repaint();
    }
}
