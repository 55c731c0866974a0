/*
 * Builds the game's main menu and draws it, along with the hi-score table, a three-page help
 * screen and the player-name entry box. All of them are drawn on a fixed 1280x960 design surface
 * that is scaled into the viewport. The menu tree is read from a YAML resource into DumbMenu,
 * which calls back here: onValueEvent supplies item value strings, and onEvent handles selections.
 * Selections become EventGame values for the consumer, difficulty changes on the Scenario, sound
 * toggles or new per-player control records. next, prev, action and back drive the menu, and
 * action branches on Engine's current game state. The hi-score screen keeps marquee timing state
 * between frames.
 */
package valvomex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import link.sigma5.dreamscore.client.Score;
import link.sigma5.menu.CustomEvent;
import link.sigma5.menu.DumbMenu;
import link.sigma5.menu.MenuAction;
import link.sigma5.menu.MenuEvent;
import link.sigma5.menu.MenuItemView;
import link.sigma5.menu.MenuListener;

import net.java.games.input.Controller;

import valvomex.input.GamepadController;
import valvomex.input.KeyboardController;

import org.yaml.snakeyaml.Yaml;

public class MainMenu implements MouseListener, MouseMotionListener, MenuListener {
    public static final String MENU_FONT = "/spongeboy.otf";

    public static final Color HI_SCORE_BACKGROUND = new Color(0xfa, 0x98, 0x09, 187);
    public static final Color HI_SCORE_HEADER_COLOR = new Color(0xbc, 0x03, 0xfa, 255);
    public static final Color MENU_BACKGROUND = new Color(0xff, 0x8f, 0x2e, 105);
    public static final Color MENU_SELECTED = new Color(0x03, 0x98, 0xff, 150);
    public static final Color PLAYER_NAME_COLOR = new Color(0x03, 0x0B, 0xff, 150);
    public static final Color PLAYER_NAME_CARET_COLOR = Color.WHITE;
    /**
     * Drawn right after the typed name in showName, at the measured width of the text, so it acts
     * as the caret.
     */
    static final String PLAYER_NAME_CARET = "#";
    static final String MENU_STRUCTURE = "/menu.yaml";
    private final DumbMenu menu;
    /**
     * Slot 0 is the first player and slot 1 the second. The records are immutable, so onEvent
     * replaces a whole slot whenever either half of a player's controls changes.
     */
    private final PlayerControls[] playerControls = new PlayerControls[2];
    private final Font font;
    private final Font fontBox;
    private final Font fontDate;

    private final Scenario scenario;

    /**
     * Holds the last difficulty number picked through the Level event. An unrecognised parameter
     * leaves the previous value in place.
     */
    public int scenaryLevel;

    public int menuX = 192;
    public Level level;
    /**
     * Edit buffer for the name being typed. keyPress changes it and showName draws it; it is
     * separate from the stored playerNames slots.
     */
    public String playerName = "";

    Consumer<EventGame> eventGameConsumer;
    SoundController soundController;
    /**
     * Values served to the menu through onValueEvent; init overwrites these defaults with the
     * stored properties.
     */
    String[] playerNames = {"Dreamer", "Viola"};
    /**
     * Snapshot taken once in the constructor; onValueEvent indexes it by number to name a device.
     */
    private List<Controller> gamepads;
    /**
     * Demo mode appends a suffix to the header, labels level sets as locked and lets only
     * difficulty 1 start a game.
     */
    private final boolean demo;
    /**
     * Horizontal gap in design pixels between the name, date and level columns of the score table.
     */
    private static final int SCORE_COLUMN_GAP = 20;

    /**
     * Time the marquee holds still at each end of its sweep before moving again.
     */
    static final long MARQUEE_PAUSE_MS = 1500;
    /**
     * Sliding speed in design pixels per second; marqueeOffset turns it into a travel time of
     * overflow*1000/speed milliseconds.
     */
    static final int MARQUEE_SPEED = 40;
    
    /**
     * Reads the menu YAML and, for the web build, removes the Exit item before DumbMenu parses it.
     * Loads the three font sizes and sets the default controls: player one gets the main keyboard
     * half with gamepad 0, and player two the additional half with gamepad 1.
     */
    public MainMenu(Consumer<EventGame> eventGameConsumer, SoundController soundController, Scenario scenario,
                    boolean demo, boolean web) throws IOException, FontFormatException {
        this.demo = demo;
        this.eventGameConsumer = eventGameConsumer;
        this.soundController = soundController;
        this.scenario = scenario;
        InputStream resourceAsStream = this.getClass().getResourceAsStream(MENU_STRUCTURE);
        // Asserts run only with -ea; without it a missing resource instead fails in the
        // InputStreamReader constructor with a NullPointerException.
        assert resourceAsStream != null;
        Reader menuSource = new InputStreamReader(resourceAsStream);
        if (web) {
            // exiting the game doesn't make much sense in a browser
            menuSource = stripExitItem(menuSource);
        }
        menu = new DumbMenu(menuSource, this, Engine.properties);
        resourceAsStream.close(); // read whole by now, through whichever reader
        font = FontFactory.getInstance().getFont(FontFactory.FontType.MEDIUM);
        fontBox = FontFactory.getInstance().getFont(FontFactory.FontType.SMALL);
        fontDate = FontFactory.getInstance().getFont(FontFactory.FontType.TINY);
        playerControls[0] = new PlayerControls(KeyboardController.Part.MAIN, 0);
        playerControls[1] = new PlayerControls(KeyboardController.Part.ADDITIONAL, 1);
        gamepads = GamepadController.getControllers();
    }

    /**
     * Parses the YAML into plain maps and lists, then drops every entry of the top-level items
     * list whose text is exactly Exit. The result is serialised back to text for DumbMenu to
     * parse. Items in nested submenus are not inspected.
     */
    static Reader stripExitItem(Reader menuYaml) {
        Yaml yaml = new Yaml();
        Map<String, Object> root = yaml.load(menuYaml);
        // If there is no items key, or it is not a list, nothing is removed and the document is
        // only re-dumped.
        if (root.get("items") instanceof List<?> items) {
            items.removeIf(item -> item instanceof Map<?, ?> m && "Exit".equals(m.get("text")));
        }
        return new StringReader(yaml.dump(root));
    }

    /**
     * init the menu screen
     */
    public void init() {
        // Fills both name slots from the stored properties, falling back to defaults when a key is
        // absent, and only then initialises the menu.
        setPlayerName(Engine.properties.get("playerName1", "Dreamer"), 0);
        setPlayerName(Engine.properties.get("playerName2", "Viola"), 1);
        menu.init();
    }

    /**
     * the menu is displayed
     *
     * @param g the graphics context
     */
    public void show(Graphics g, int vw, int vh) {
        // the designed 1280x960 surface, centered and scaled uniformly
        java.awt.geom.AffineTransform saved = beginDesignScale(g, vw, vh);
        // Same logical size as designScale assumes, so every coordinate below is in design pixels.
        int width = 1280;
        int height = 960;
        g.setColor(Color.MAGENTA);
        g.setFont(font);

        // Add "Sigma 5" text at the top
        String header = demo ? "Sigma 5 - Demo" : "Sigma 5";
        java.awt.geom.Rectangle2D rect = font.getStringBounds(header, g.getFontMetrics().getFontRenderContext());
        // getX of the string bounds is added back so the glyphs' visible box, not the pen origin,
        // is centred across the 1280 width.
        long hx = Math.round((width - rect.getWidth()) / 2 + rect.getX());
        // Centres the text box vertically within the top eighth (120 px). getY is the negative
        // ascent, so subtracting it moves the baseline down: a height of 40 with y -32 gives
        // (120-40)/2 + 32 = 72.
        double hy = Math.round((height / 8.0 - rect.getHeight()) / 2) - rect.getY();
        g.drawString(header, (int) hx, (int) hy);

        // DumbMenu calls this lambda with the level currently shown; all item drawing happens
        // inside it.
        menu.drawMenu(menuLevel -> {
            int step = 60;
            // Centres the block of rows inside the middle half of the screen. With 5 items: 240 +
            // (480 - 300)/2 = 330 for the first row's top.
            int y = height / 4 + (height / 2 - step * menuLevel.getItemCount()) / 2;
            g.setColor(MENU_BACKGROUND);
            // Widest "text: value" label plus 128 px of padding (a tenth of the width); an empty
            // level yields 0.
            long textWidth = menuLevel.getItemsText().stream()
                    .map(item -> item.value().isEmpty() ? item.text() : item.text() + ": " + item.value())
                    .mapToLong(itemText -> Math.round(font.getStringBounds(itemText, g.getFontMetrics().getFontRenderContext()).getWidth()) + width / 10)
                    .max().orElse(0);
            // The background is never narrower than a third of the screen (426 px), even for short
            // labels.
            int backgroundWidth = Math.max(width / 3, (int) textWidth);
            // The band is shifted 5 px above the first text top and is one step tall per item.
            g.fillRect((width - backgroundWidth) / 2, y - 5, backgroundWidth, step * menuLevel.getItemCount());
            for (MenuItemView menuItem : menuLevel.getItemsText()) {
                String text = menuItem.value().isEmpty() ? menuItem.text() : menuItem.text() + ": " + menuItem.value();
                java.awt.geom.Rectangle2D rectItem = font.getStringBounds(text, g.getFontMetrics().getFontRenderContext());
                long x = Math.round((width - rectItem.getWidth()) / 2 + rectItem.getX());
                // The highlight band is painted over the background but before the text, so the
                // label stays on top.
                if (menuItem.active()) {
                    g.setColor(MENU_SELECTED);
                    g.fillRect((width - backgroundWidth) / 2, y - 5, backgroundWidth, step);
                }
                g.setColor(menuItem.active() ? Color.yellow : Color.blue);
                // Subtracting the bound's negative y puts the text's top edge at y instead of its
                // baseline.
                g.drawString(text, (int) x, (int) Math.round(y - rectItem.getY()));
                y += step;
            }
        });
        ((Graphics2D) g).setTransform(saved); // Restore original transform
    }

    /**
     * Paints black over the rectangle given as x, y, width, height, covering the area outside the
     * scaled game view.
     */
    public void status(Graphics g, int sx, int sy, int wx, int wy) {
        // Fill the hidden area outside the scaled game view (viewport gap / side letterboxing)
        g.setColor(Color.black);
        g.fillRect(sx, sy, wx, wy);
    }

    /** Uniform scale for a logical {@code 1280x960} design surface on a {@code vw x vh} viewport. */
    static float designScale(int width, int height) {
        // Picks the smaller axis ratio so the whole surface fits: 1920x1080 gives min(1.5, 1.125)
        // = 1.125.
        return Math.min(width / 1280f, height / 960f);
    }

    /**
     * Moves the graphics into design space and returns the previous transform; every caller must
     * restore it with setTransform. At 1920x1080 the surface scales to 1440x1080 and is translated
     * by (240, 0), which centres it horizontally.
     */
    private static java.awt.geom.AffineTransform beginDesignScale(Graphics g, int width, int height) {
        Graphics2D g2 = (Graphics2D) g;
        java.awt.geom.AffineTransform saved = g2.getTransform();
        float s = designScale(width, height);
        g2.translate((width - 1280f * s) / 2, (height - 960f * s) / 2);
        g2.scale(s, s);
        return saved;
    }

    /**
     * Draws up to ten rows starting at the clamped scroll offset, plus triangles that signal more
     * rows above or below. Scrolling and marquee state carry over between calls.
     */
    public void showScore(Graphics g, int vw, int vh, List<Score> scoreList, int scrollOffset, boolean aiMode) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, vw, vh);

        java.awt.geom.AffineTransform saved = beginDesignScale(g, vw, vh);
        Dimension screenSize = new Dimension(1280, 960);

        String title = "Hi score: " + getLevelText() + (aiMode ? " (AI)" : "");
        // An empty list replaces the title, but the panel is still drawn.
        if (scoreList.isEmpty()) title = "Hi score is not available yet.";
        g.setColor(HI_SCORE_HEADER_COLOR);
        g.setFont(fontBox);
        java.awt.geom.Rectangle2D stringBounds = fontBox.getStringBounds(title, g.getFontMetrics().getFontRenderContext());
        g.drawString(title, (screenSize.width - (int) stringBounds.getWidth()) / 2,
                (int) (screenSize.height / 16 + stringBounds.getHeight() / 2));

        g.setColor(HI_SCORE_BACKGROUND);
        // The panel is inset by an eighth on each side: left 160, top 120, 960 wide, 720 tall.
        int height = screenSize.height - screenSize.height / 4;
        int y1 = screenSize.height / 8;
        int left = screenSize.width / 8;
        int width = screenSize.width * 3 / 4;
        g.fillRect(left, y1, width, height);

        Graphics2D g2 = (Graphics2D) g;
        java.awt.FontMetrics boxMetrics = g.getFontMetrics(fontBox);
        java.awt.FontMetrics dateMetrics = g.getFontMetrics(fontDate);
        // Reserves room for the wider of the two date lines, using the fixed "00.00" and "0000"
        // templates.
        int dateWidth = Math.max(dateMetrics.stringWidth("00.00"), dateMetrics.stringWidth("0000"));

        // Columns are laid out right to left from the score: the score at 970, levels at 840, the
        // date dateWidth+20 before that, and names ending 20 px before the date.
        int posX1 = left + 50;
        int posX2 = left + width - 150;
        int posXLevels = posX2 - 130;
        int posXDate = posXLevels - SCORE_COLUMN_GAP - dateWidth;
        int nameRight = posXDate - SCORE_COLUMN_GAP;
        // 720/11 = 65 px per row, so rows 1 to 10 fall inside the panel with space left for the
        // arrows.
        int delta = height / 11;

        // Clamps the offset between 0 and size-10 so the last page is always full. With 25 scores
        // and an offset of 30, rows 15 to 24 are shown; with fewer than 10 scores it is 0.
        int startIndex = Math.max(0, Math.min(scrollOffset, Math.max(0, scoreList.size() - 10)));
        // Identity comparison: a new list object or a changed scroll position restarts the
        // timeline, so all names begin again from their left edge together.
        if (scoreList != marqueeList || startIndex != marqueeStartIndex) {
            marqueeList = scoreList;
            marqueeStartIndex = startIndex;
            marqueeStartedAtMs = clock.getAsLong();
        }
        long marqueeElapsedMs = clock.getAsLong() - marqueeStartedAtMs;

        g.setFont(fontBox);
        for (int i = startIndex; i < startIndex + 10 && scoreList.size() > i; i++) {
            Score score = scoreList.get(i);
            // Boolean.TRUE.equals treats a null selection flag as not selected.
            if (Boolean.TRUE.equals(score.getSelected())) {
                g.setColor(Color.RED);
            } else {
                g.setColor(Color.blue);
            }
            // rowIndex starts at 1, so the first row's baseline sits one row height below the
            // panel top.
            int rowIndex = i + 1 - startIndex;
            int y = y1 + rowIndex * delta;
            String place = score.getPosition() + ". ";
            g.drawString(place, posX1, y);

            // long names drift inside their clipped column rather than overlapping the date column
            int nameLeft = posX1 + boxMetrics.stringWidth(place);
            int nameWidth = nameRight - nameLeft;
            String name = score.getName() == null ? "" : score.getName();
            int offset = marqueeOffset(boxMetrics.stringWidth(name), nameWidth, marqueeElapsedMs);
            java.awt.Shape savedClip = g.getClip();
            // The clip spans a row height above and below the baseline so ascenders and descenders
            // stay visible. clipRect intersects with the current clip, which is put back right
            // after the name is drawn.
            g2.clipRect(nameLeft, y - delta, nameWidth, delta * 2);
            g.drawString(name, nameLeft - offset, y);
            g.setClip(savedClip);

            if (score.getDate() != null) {
                String[] lines = dateLines(score.getDate());
                // The two small date lines are placed above and below the vertical middle of the
                // name's ascent, so together they line up with the row.
                int middle = y - boxMetrics.getAscent() / 2;
                g.setFont(fontDate);
                g.drawString(lines[0], posXDate, middle - 2);
                g.drawString(lines[1], posXDate, middle + dateMetrics.getAscent() + 2);
                g.setFont(fontBox);
            }
            // The equals call also covers a null level count, which then falls through to the next
            // branch.
            if (Integer.valueOf(-1).equals(score.getLevels())) { // display certificate for beating the Game=Level -1
                Engine.getSprite("WIN_CUP").showAbsolute(g, posXLevels, y - 54, 0);
            } else if (score.getLevels() != null) {
                g.drawString("Lvl " + score.getLevels(), posXLevels, y);
            }
            g.drawString(String.valueOf(score.getScore()), posX2, y);
        }

        // An upward triangle near the panel top appears when rows are hidden above; a downward one
        // near the bottom appears when more rows follow.
        int arrowSize = delta / 3;
        int arrowCenterX = left + width / 2;
        if (startIndex > 0) {
            g.setColor(Color.YELLOW);
            int arrowY = y1 + delta / 2;
            g.fillPolygon(new int[]{arrowCenterX, arrowCenterX - arrowSize, arrowCenterX + arrowSize},
                    new int[]{arrowY - arrowSize, arrowY, arrowY}, 3);
        }
        if (startIndex + 10 < scoreList.size()) {
            g.setColor(Color.YELLOW);
            int arrowY = y1 + height - delta / 3;
            g.fillPolygon(new int[]{arrowCenterX, arrowCenterX - arrowSize, arrowCenterX + arrowSize},
                    new int[]{arrowY + arrowSize, arrowY, arrowY}, 3);
        }
        ((Graphics2D) g).setTransform(saved);
    }

    /**
     * page must be 0, 1 or 2. Other values draw no content, and nav[page] would then throw
     * ArrayIndexOutOfBoundsException.
     */
    public void showHelp(Graphics g, int vw, int vh, int page) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, vw, vh);

        java.awt.geom.AffineTransform saved = beginDesignScale(g, vw, vh);
        int w = 1280;
        int h = 960;

        // Title
        g.setColor(HI_SCORE_HEADER_COLOR);
        g.setFont(fontBox);
        String title = "\u2014 HELP \u2014";
        java.awt.geom.Rectangle2D tb = fontBox.getStringBounds(title, ((Graphics2D) g).getFontRenderContext());
        g.drawString(title, (w - (int) tb.getWidth()) / 2, h / 16 + (int) tb.getHeight());

        // Panel
        g.setColor(HI_SCORE_BACKGROUND);
        // Same panel geometry as the hi-score screen: 160, 120, 960x720.
        int pl = w / 8;
        int pt = h / 8;
        int pw = w * 3 / 4;
        int ph = h * 3 / 4;
        g.fillRect(pl, pt, pw, ph);

        int cx = pl + 30;   // content x
        int cy = pt + 40;   // content y

        switch (page) {
            case 0 -> drawHelpControls(g, cx, cy);
            case 1 -> drawHelpItems(g, cx, cy, pw, pl);
            case 2 -> drawHelpEnemies(g, cx, cy, pw);
        }

        // Navigation hint at the bottom of the panel
        String[] nav = {
                "[->] Next page      ESC Close      [1 / 3]",
                "[<-] Prev      [->] Next      ESC Close      [2 / 3]",
                "[<-] Prev page      ESC Close      [3 / 3]",
        };
        g.setColor(new Color(255, 255, 255, 160));
        g.setFont(fontBox);
        java.awt.geom.Rectangle2D nb = fontBox.getStringBounds(nav[page], ((Graphics2D) g).getFontRenderContext());
        // The hint's baseline sits 15 px above the panel's bottom edge.
        g.drawString(nav[page], (w - (int) nb.getWidth()) / 2, pt + ph - 15);

        ((Graphics2D) g).setTransform(saved);
    }

    /**
     * Draws the header in white and underlines it 3 px below the baseline, across the measured
     * text width.
     */
    private void drawHelpSectionHeader(Graphics g, int x, int y, String text) {
        g.setColor(Color.WHITE);
        g.setFont(fontBox);
        g.drawString(text, x, y);
        java.awt.geom.Rectangle2D b = fontBox.getStringBounds(text, ((Graphics2D) g).getFontRenderContext());
        g.drawLine(x, y + 3, x + (int) b.getWidth(), y + 3);
    }

    /**
     * Draws a fixed table whose four columns start at offsets 0, 250, 520 and 750 from x. Rows are
     * 54 px apart, and each section header is followed by a 42 px gap.
     */
    private void drawHelpControls(Graphics g, int x, int y) {
        int lh = 54;
        drawHelpSectionHeader(g, x, y, "Movement & Actions");
        y += 42;

        int[] colX = {x, x + 250, x + 520, x + 750};
        g.setColor(Color.WHITE);
        g.setFont(fontBox);
        String[] headers = {"Action", "Player 1", "Player 2", "Gamepad"};
        for (int i = 0; i < headers.length; i++)
            g.drawString(headers[i], colX[i], y);
        y += lh;

        String[][] rows = {
                {"Move", "Arrow keys", "W  A  S  D", "Left stick"},
                {"Throw ball", "Space", "Shift", "A button"},
                {"Use bomb", "B", "Ctrl", "B button"},
        };
        g.setColor(Color.YELLOW);
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++)
                g.drawString(row[i], colX[i], y);
            y += lh;
        }

        // The extra 15 px separates sections more than plain rows.
        y += 15;
        drawHelpSectionHeader(g, x, y, "Game");
        y += 42;
        g.setColor(Color.YELLOW);
        g.drawString("Pause", colX[0], y);
        g.drawString("P  or  Esc", colX[1], y);
        y += lh + 15;

        drawHelpSectionHeader(g, x, y, "Goal");
        y += 42;
        g.setColor(Color.YELLOW);
        g.drawString("Collect all crystals to open the exit door, then reach it.", x, y);
        y += lh;
        g.drawString("Knock enemies out with a bowling ball.", x, y);
        y += lh;
        g.drawString("Keys open matching colored doors.", x, y);
    }

    /**
     * Draws the sprite 24 px above the baseline when the engine has one by that name, and the
     * description 38 px to its right. It returns the baseline for the next row so calls can be
     * chained.
     */
    private int drawHelpSpriteRow(Graphics g, int x, int y, int lh, String spriteName, String label, String desc) {
        Sprite spr = Engine.getSprite(spriteName);
        if (spr != null) spr.showAbsolute(g, x, y - 24, 0);
        g.setFont(fontBox);
        g.setColor(Color.YELLOW);
        g.drawString(desc, x + 38, y);
        return y + lh;
    }

    private void drawHelpItems(Graphics g, int x, int y, int panelWidth, int panelLeft) {
        int lh = 66;
        // The right column starts at the panel's horizontal middle: 160 + 480 = 640.
        int col2x = panelLeft + panelWidth / 2;
        int ly = y;

        // Left column: collectibles + keys
        drawHelpSectionHeader(g, x, ly, "Collectibles");
        ly += 42;
        ly = drawHelpSpriteRow(g, x, ly, lh, "DIAMANT", "Crystal", "Collect all to open exit");
        ly = drawHelpSpriteRow(g, x, ly, lh, "MONEY", "Coin", "Bonus points");
        ly = drawHelpSpriteRow(g, x, ly, lh, "SEPULKA", "Heart", "Extra life");

        drawHelpSectionHeader(g, x, ly, "Keys");
        ly += 42;
        ly = drawHelpSpriteRow(g, x, ly, lh, "KEY_RED", "Red key", "Opens red door");
        ly = drawHelpSpriteRow(g, x, ly, lh, "KEY_GREEN", "Green key", "Opens green door");
        ly = drawHelpSpriteRow(g, x, ly, lh, "KEY_BLUE", "Blue key", "Opens blue door");
        // The returned baseline is dropped because nothing follows in the left column.
        drawHelpSpriteRow(g, x, ly, lh, "KEY_YELLOW", "Yellow key", "Opens yellow door");

        // Right column: power-ups + weapons
        int ry = y;
        drawHelpSectionHeader(g, col2x, ry, "Bonuses");
        ry += 42;
        ry = drawHelpSpriteRow(g, col2x, ry, lh, "SHIELD", "Shield", "Shield");
        ry = drawHelpSpriteRow(g, col2x, ry, lh, "MAGNET", "Magnet", "Pulls nearby items");
        ry = drawHelpSpriteRow(g, col2x, ry, lh, "HOURGLASS", "Hourglass", "Time is slowed down");

        drawHelpSectionHeader(g, col2x, ry, "Weapons");
        ry += 42;
        ry = drawHelpSpriteRow(g, col2x, ry, lh, "BOWLBALL", "Bowl ball", "Knocks out enemies");
        drawHelpSpriteRow(g, col2x, ry, lh, "BOMB", "Bomb", "Destroys walls and enemies");
    }

    /**
     * Draws one enemy per row, 70 px apart and starting 10 px below y. Each row shows the sprite,
     * the name in white 38 px to the right and the description in yellow 200 px further on.
     */
    private void drawHelpEnemies(Graphics g, int x, int y, int panelWidth) {
        int lh = 70;
        int col2x = x + panelWidth / 2 - 30;

        String[][] enemies = {
                {"FIRE", "Fire", "Can't be knocked out"},
                {"ENEMY_BLUE", "Dummy", "Moves diagonally toward you"},
                {"ENEMY_GREEN", "Tommy", "Chasing you when you're close"},
                {"ENEMY_RED", "Funny", "All side movement and leaves a fire"},
                {"ENEMY_ORANGE", "Bunny", "Jumps in an L-shape"},
                {"ENEMY_WORM", "Wormy", "Burrows through floors"},
                {"ENEMY_FIRE_WORM", "Hotly", "Burrows and leaves a fires"},
                {"ENEMY_KING", "Yammy", "Chasing you"},
        };

        for (int i = 0; i < enemies.length; i++) {
            int ex = x;
            int ey = y + i * lh + 10;
            Sprite spr = Engine.getSprite(enemies[i][0]);
            spr.showAbsolute(g, ex, ey - 24, 0);
            g.setColor(Color.WHITE);
            g.setFont(fontBox);
            g.drawString(enemies[i][1], ex + 38, ey);
            g.setColor(Color.YELLOW);
            g.drawString(enemies[i][2], ex + 38 + 200, ey);
        }
    }

    /**
     * Two-digit day and month, then a four-digit year, for the two stacked date lines.
     */
    private static final DateTimeFormatter DAY_MONTH_FORMAT = DateTimeFormatter.ofPattern("dd.MM");
    private static final DateTimeFormatter YEAR_FORMAT = DateTimeFormatter.ofPattern("yyyy");

    /** Injectable clock driving the marquee timeline. */
    java.util.function.LongSupplier clock = System::currentTimeMillis;
    /**
     * Together with the start index, identifies which list and page the current marquee timeline
     * belongs to.
     */
    private List<Score> marqueeList;
    /**
     * -1 is never a clamped start index, so the first showScore call always starts a fresh
     * timeline.
     */
    private int marqueeStartIndex = -1;
    private long marqueeStartedAtMs;

    /** Day.month above year. */
    static String[] dateLines(Date date) {
        // Converts the instant to the JVM's default time zone before formatting, so the shown day
        // depends on the host's zone.
        ZonedDateTime local = date.toInstant().atZone(ZoneId.systemDefault());
        return new String[]{DAY_MONTH_FORMAT.format(local), YEAR_FORMAT.format(local)};
    }

    /** Horizontal pan offset for a name wider than its column: pause, slide out, pause, slide back. */
    static int marqueeOffset(int textWidth, int columnWidth, long elapsedMs) {
        // Example: overflow 80 px at speed 40 gives travel 2000 ms and a cycle of 2*(1500+2000) =
        // 7000 ms. At 2500 ms the offset is 80*1000/2000 = 40 going out; at 6000 ms it is 80 - 40
        // = 40 coming back.
        int overflow = textWidth - columnWidth;
        // Names that fit their column, and timelines that have not advanced, are never shifted.
        if (overflow <= 0 || elapsedMs <= 0) return 0;
        // Keeps the divisor positive; any positive overflow already gives at least 25 ms.
        long travelMs = Math.max(1, overflow * 1000L / MARQUEE_SPEED);
        long cycleMs = 2 * (MARQUEE_PAUSE_MS + travelMs);
        long phase = elapsedMs % cycleMs;
        if (phase < MARQUEE_PAUSE_MS) return 0;               // pause showing the start
        phase -= MARQUEE_PAUSE_MS;
        if (phase < travelMs) return (int) (overflow * phase / travelMs);
        phase -= travelMs;
        if (phase < MARQUEE_PAUSE_MS) return overflow;        // pause showing the end
        phase -= MARQUEE_PAUSE_MS;
        return (int) (overflow - overflow * phase / travelMs);
    }

    /**
     * Draws the current edit buffer with the caret after it inside a box at x 320, y 120, 640 wide
     * and 120 tall.
     */
    public void showName(Graphics g, int vw, int vh, String name) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, vw, vh);

        java.awt.geom.AffineTransform saved = beginDesignScale(g, vw, vh);
        g.setFont(fontBox);
        Dimension screenSize = new Dimension(1280, 960);

        String title = "Player name:  ";
        g.setColor(HI_SCORE_HEADER_COLOR);
        java.awt.geom.Rectangle2D stringBounds = fontBox.getStringBounds(title, g.getFontMetrics().getFontRenderContext());
        g.drawString(title, (screenSize.width - (int) stringBounds.getWidth()) / 2,
                (int) (screenSize.height / 16 + stringBounds.getHeight() / 2));

        g.setColor(HI_SCORE_BACKGROUND);
        int height = screenSize.height / 8;
        int y1 = screenSize.height / 8;
        g.fillRect(screenSize.width / 4, y1, screenSize.width / 2, height);

        int posX = screenSize.width / 4 + 50;

        // 120 + 80 = 200, placing the baseline in the lower part of the 120 to 240 box.
        int posY = height + (int) Math.round(height / 1.5);
        g.setColor(PLAYER_NAME_COLOR);
        g.drawString(playerName, posX, posY);
        g.setColor(PLAYER_NAME_CARET_COLOR);
        g.drawString(PLAYER_NAME_CARET, posX + g.getFontMetrics(fontBox).stringWidth(playerName), posY);
        ((Graphics2D) g).setTransform(saved); // Restore original transform
    }

    /**
     * Enter confirms and Escape cancels through the event consumer; any other key goes to
     * editName. The buffer is left untouched on confirm or cancel.
     */
    public void keyPress(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) { // Check if Enter key is pressed
            eventGameConsumer.accept(EventGame.PLAYER_NAME_ENTERED);
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) { // Check if Esc key is pressed
            eventGameConsumer.accept(EventGame.PLAYER_NAME_CANCELLED);
            return;
        }
        playerName = editName(playerName, e.getKeyCode(), e.getKeyChar());
    }

    /** A blank or whitespace-only name is discarded in favour of the one already stored. */
    static String acceptedName(String typed, String previous) {
        // Example: "  Bo " becomes "Bo"; null, "" or "   " keep the previous name.
        String trimmed = typed == null ? "" : typed.trim();
        return trimmed.isEmpty() ? previous : trimmed;
    }

    /** Applies one keystroke to the name being typed; length-capped at 20 characters. */
    static String editName(String name, int keyCode, char keyChar) {
        // Backspace on an empty name is a no-op rather than an error.
        if (keyCode == KeyEvent.VK_BACK_SPACE) {
            return name.isEmpty() ? name : name.substring(0, name.length() - 1);
        }
        // Keys without a character, such as arrows, report CHAR_UNDEFINED; control characters such
        // as tab are also rejected. Once 20 characters are reached, further input is ignored.
        if (keyChar != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(keyChar) && name.length() < 20) {
            return name + keyChar;
        }
        return name;
    }

    public void next() {
        menu.performAction(MenuAction.Next);
    }

    public void prev() {
        menu.performAction(MenuAction.Previous);
    }

    /**
     * In the menu state Enter selects the item, then the properties are flushed and the menu sound
     * plays. On the hi-score screen it returns to the menu; during name entry it confirms the
     * name. Other states ignore it.
     */
    public void action() {
        if (Engine.instance.stateGame == StateGame.MENU_GAME) {
            menu.performAction(MenuAction.Enter);
            Engine.flushProperties(); // so the saved values persist in the next run
            Engine.playSound("menu");
        } else if (Engine.instance.stateGame == StateGame.HI_SCORE) {
            Engine.instance.stateGame = StateGame.MENU_GAME;
        } else if (Engine.instance.stateGame == StateGame.ENTER_PLAYER_NAME) {
            eventGameConsumer.accept(EventGame.PLAYER_NAME_ENTERED);
        }
    }

    public void back() {
        // The root level is recognised by its title, so Back does nothing there.
        if(!"Sigma 5".equals(menu.getCurrentLevel().getText())) {
            menu.performAction(MenuAction.Back);
        }
    }
    /**
     * Mouse input is received but ignored; these empty bodies only satisfy the listener
     * interfaces.
     */
    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}

    @Override
    public void mouseDragged(MouseEvent e) {}

    @Override
    public void mouseMoved(MouseEvent e) {}

    void setScreenPosition(int x, int y) {
    }

    @Override
    public String onValueEvent(CustomEvent event) {
        // Supplies the value text DumbMenu shows next to an item. Unlisted events echo the value
        // they came with.
        return switch (event.event()) {
            case "gamepad" -> {
                // The value must be a decimal index; anything else throws NumberFormatException.
                int num = Integer.parseInt(event.value());
                // With one gamepad connected, value "1" yields "Gamepad 2 not found".
                yield gamepads.size() > num ? gamepads.get(num).getName() : "Gamepad " + (num + 1) + " not found";
            }
            case "playerName1" -> playerNames[0];
            case "playerName2" -> playerNames[1];
            case "levelSet" -> demo ? (event.value() + " (Locked in the Demo)") : event.value();

            default -> event.value();
        };
    }

    @Override
    public void onEvent(MenuEvent event) {
        // Every event is logged to standard output before it is handled.
        System.out.println("Event: " + event.event() + " param: " + event.param());
        switch (event.event()) {
            case "Start":
                // Demo shows only easy level
                if (!demo || scenario.getDifficult() == 1) eventGameConsumer.accept(EventGame.Start);
                break;
            case "load":
                eventGameConsumer.accept(EventGame.Load);
                break;
            case "Level":
                switch (event.param()) {
                    case "Easy":
                        scenaryLevel = 1;
                        break;
                    case "Normal":
                        scenaryLevel = 2;
                        break;
                    case "Hard":
                        scenaryLevel = 3;
                        break;
                    case "Vault":
                        scenaryLevel = 4;
                        break;
                    case "Tower":
                        scenaryLevel = 5;
                        break;
                }
                // Applied even when the parameter matched no case, which re-sets the previous
                // difficulty.
                scenario.setDifficult(scenaryLevel);
                break;
            case "score":
                eventGameConsumer.accept(EventGame.ShowScore);
                break;
            case "help":
                eventGameConsumer.accept(EventGame.ShowHelp);
                break;
            case "Mode":
                switch (event.param()) {
                    case "one" -> eventGameConsumer.accept(EventGame.OnePlayerMode);
                    case "two" -> eventGameConsumer.accept(EventGame.TwoPlayerMode);
                    case "ai" -> eventGameConsumer.accept(EventGame.AiPartnerMode);
                }
                break;
            case "music":
                // The comparison is exact and case-sensitive, so any value other than "On" turns
                // music off.
                soundController.setMusic(event.param().equals("On"));
                break;
            case "sound":
                soundController.setSound(event.param().equals("On"));
                break;
            case "Exit":
                eventGameConsumer.accept(EventGame.EXIT);
                break;
            case "Back":
                menu.performAction(MenuAction.Back);
                break;
            case "playerOneGamepad":
                // A new record keeps the player's keyboard half and replaces only the gamepad
                // index.
                playerControls[0] = new PlayerControls(playerControls[0].keyboard(), getGamepad(event.param()));
                break;
            case "playerTwoGamepad":
                playerControls[1] = new PlayerControls(playerControls[1].keyboard(), getGamepad(event.param()));
                break;
            case "playerOneKeyboard":
                // A new record keeps the gamepad index and replaces only the keyboard half.
                playerControls[0] = new PlayerControls(getKeyboardPart(event.param()), playerControls[0].gamepad());
                break;
            case "playerTwoKeyboard":
                playerControls[1] = new PlayerControls(getKeyboardPart(event.param()), playerControls[1].gamepad());
                break;
            case "playerName1":
                eventGameConsumer.accept(EventGame.SET_PLAYER_NAME_1);
                break;
            case "playerName2":
                eventGameConsumer.accept(EventGame.SET_PLAYER_NAME_2);
                break;
            default:
                // Unrecognised events are reported on standard error and otherwise ignored.
                System.err.println("Unknown event: " + event.event() + " param: " + event.param());
        }
    }

    private KeyboardController.Part getKeyboardPart(String eventParam) {
        // The parameter must match an enum constant name exactly, or valueOf throws
        // IllegalArgumentException.
        return KeyboardController.Part.valueOf(eventParam);
    }

    private int getGamepad(String eventParam) {
        // A case-insensitive "g1" anywhere selects index 0; everything else selects 1, so "G1"
        // gives 0 and "g2" gives 1.
        return eventParam.toLowerCase().contains("g1") ? 0 : 1;
    }

    PlayerControls getPlayerControl(int player) {
        // Valid players are 0 and 1; other indexes throw ArrayIndexOutOfBoundsException.
        return playerControls[player];
    }

    String getLevelText() {
        return scenario.getDifficultName();
    }

    public void setPlayerName(String playerName, int playerNum) {
        // Changes only the in-memory slot that the menu reads; no property is written here.
        playerNames[playerNum] = playerName;
    }

    public String getPlayerName(int playerNum) {
        return playerNames[playerNum];
    }

    /**
     * A player's input binding: which keyboard half to use and which gamepad index.
     */
    public record PlayerControls(KeyboardController.Part keyboard, int gamepad) {
    }


}
