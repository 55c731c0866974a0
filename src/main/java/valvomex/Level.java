/*
 * Owns the cell grid and everything in play on it, for both the editor and the game. The editor
 * uses newLevel, resize, addEnemy, removeEnemy, save and load; play starts with startPlay and then
 * calls update once per tick. Cells are indexed floors[x][y], with sizeX columns and sizeY rows,
 * and a pixel position is the cell times 32. blocksPlayer and isFreeForEnemy hold the movement
 * rules shared by players, enemies, balls and the AI search, and exitOpen is worked out from the
 * cells on each call. Sounds go to the audio consumer, which does nothing until setAudio is
 * called.
 */
package valvomex;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/**
 * A level: its cells, enemies, the two start cells and the skin its walls are drawn in.
 */
public class Level {
    /** Sprite ids of a skin's sheets: the wall tiles and the ice corners (0: the skin has none). */
    public record SkinTiles(int tile, int ice) {
    }

    /**
     * load rejects any file whose first line differs from this header.
     */
    private static final String FORMAT = "sigma5-level 1";
    /**
     * The sprite id shown for an EXIT cell during play while the exit is still closed.
     */
    static final int EXIT_CLOSED = 18;
    /**
     * addFlame sets a cell to this many ticks, and update counts them down to 0.
     */
    static final int FLAME_TICKS = 3 * SigmaFrame.TICKS_PER_SECOND;

    public int sizeX;
    public int sizeY;
    public List<Enemy> enemies = new ArrayList<>();
    /**
     * Two start cells, one per player, which newLevel, resize, load and startPlay replace or move.
     */
    public Position[] startPosition = {new Position(0, 0), new Position(1, 0)};
    public boolean EditMode;
    /** Game ticks since play began; drives the animation frames. */
    int tick;
    /** The players in play, the flames' ticks left per cell, the balls flying and bombs lying. */
    public final List<Player> players = new ArrayList<>();
    /**
     * Replaced with a sizeX by sizeY grid in startPlay; until then it has no cells.
     */
    int[][] flames = new int[0][0];
    final List<Ball> balls = new ArrayList<>();
    final List<Bomb> bombs = new ArrayList<>();
    /** Set when a player enters the open exit. */
    boolean won;
    /**
     * Shared by every enemy's randomStep.
     */
    Random random = new Random();
    private Floor[][] floors = new Floor[0][0];
    private Engine.Skin skin = Engine.Skin.sDefault;
    private Consumer<String> audio = name -> {
    };

    /** A level of plain floor with no items and no enemies; the skin stays. */
    public void newLevel(int width, int height) {
        sizeX = width;
        sizeY = height;
        floors = emptyFloors(width, height);
        enemies.clear();
        // The second start is 1,0, or 0,0 when the level is only one cell wide.
        startPosition = new Position[]{new Position(0, 0), new Position(Math.min(1, width - 1), 0)};
    }

    private Floor[][] emptyFloors(int width, int height) {
        Floor[][] cells = new Floor[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                cells[x][y] = new Floor(this, x, y);
            }
        }
        return cells;
    }

    public boolean inside(int x, int y) {
        return x >= 0 && y >= 0 && x < sizeX && y < sizeY;
    }

    public Floor getFloor(int x, int y) {
        return inside(x, y) ? floors[x][y] : null;
    }

    /**
     * Layer 0 is the floor's sprite (0 for none), layer 1 the sprite of the item on top (-1 for
     * none).
     */
    public int getIdSprite(int x, int y, int layer) {
        Floor floor = getFloor(x, y);
        if (floor == null) {
            return -1;
        }
        if (layer == 0) {
            // In the editor an EXIT always shows its own sprite; in play a closed exit shows
            // EXIT_CLOSED instead.
            return floor.getType() == TypeFloor.EXIT && !EditMode && !exitOpen() ? EXIT_CLOSED : floor.getType().idSprite;
        }
        List<Item> items = floor.getItems();
        // The item added last is on top and is the one drawn.
        return items.isEmpty() ? -1 : items.get(items.size() - 1).idSprite;
    }

    /**
     * The tile drawn on the corner x,y: bit 1 for the cell up-left of it, 2 up-right, 4
     * down-left, 8 down-right, each set when that cell is of the type.
     */
    public int getTileCode(int x, int y, TypeFloor type) {
        // Corner x,y touches cells x-1..x and y-1..y. With walls at 2,1 and 3,2, corner 3,2 gives
        // 1 | 8 = 9; cells outside the level never count as the type.
        return (isType(x - 1, y - 1, type) ? 1 : 0) | (isType(x, y - 1, type) ? 2 : 0)
                | (isType(x - 1, y, type) ? 4 : 0) | (isType(x, y, type) ? 8 : 0);
    }

    private boolean isType(int x, int y, TypeFloor type) {
        Floor floor = getFloor(x, y);
        return floor != null && floor.getType() == type;
    }

    public static SkinTiles skinTiles(Engine.Skin skin) {
        return switch (skin) {
            // sSand and sWood have ice 0, so IceOverlay.supports is false for them.
            case sDefault -> new SkinTiles(50, 54);
            case sSand -> new SkinTiles(51, 0);
            case sRock -> new SkinTiles(52, 54);
            case sWood -> new SkinTiles(53, 0);
        };
    }

    public SkinTiles skinTiles() {
        return skinTiles(skin);
    }

    public Engine.Skin getSkin() {
        return skin;
    }

    public void setSkin(Engine.Skin skin) {
        this.skin = skin;
    }

    /** True when both points, moved by dx,dy, stay inside the level. */
    public boolean move(Point p1, Point p2, int dx, int dy) {
        // Only checks the move; the points themselves are not changed.
        return inside(p1.x + dx, p1.y + dy) && inside(p2.x + dx, p2.y + dy);
    }

    /** An enemy whose cell is outside the level is not added, as the editor may select there. */
    public void addEnemy(Enemy enemy) {
        if (inside(enemy.getCellX(), enemy.getCellY())) {
            enemies.add(enemy);
        }
    }

    /** Removes every enemy whose body covers the cell x,y. */
    public void removeEnemy(int x, int y) {
        // The body's size counts: a size-2 enemy at 3,3 is removed by a click on 4,4.
        enemies.removeIf(e -> x >= e.getCellX() && x < e.getCellX() + e.size()
                && y >= e.getCellY() && y < e.getCellY() + e.size());
    }

    /**
     * Adds cells on each side, or cuts them when the amount is negative. What falls outside is
     * dropped; a start cell outside is brought back to the nearest edge. At least one cell stays.
     */
    public void resize(int top, int bottom, int left, int right) {
        Floor[][] old = floors;
        int oldX = sizeX;
        int oldY = sizeY;
        // A width of 10 with left -3 and right 2 becomes 9; the size never goes below 1.
        sizeX = Math.max(1, oldX + left + right);
        sizeY = Math.max(1, oldY + top + bottom);
        floors = emptyFloors(sizeX, sizeY);
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                // With left 2, new column 2 takes old column 0, and new columns 0 and 1 stay plain
                // floor.
                int ox = x - left;
                int oy = y - top;
                if (ox >= 0 && oy >= 0 && ox < oldX && oy < oldY) {
                    copyCell(old[ox][oy], floors[x][y]);
                }
            }
        }
        // Enemies move by the same shift in pixels, and those whose top-left cell ends up outside
        // are dropped.
        enemies.forEach(e -> e.moveBy(left * 32, top * 32));
        enemies.removeIf(e -> !inside(e.getCellX(), e.getCellY()));
        // The start cells get the same shift as the cells, clamped to the new size.
        clampStarts(left, top);
    }

    /** Moves the start cells by dx,dy, bringing one outside back to the nearest edge. */
    private void clampStarts(int dx, int dy) {
        for (int i = 0; i < startPosition.length; i++) {
            Position p = startPosition[i];
            // With sizeX 5, a start at x 3 shifted by 4 gives 7, which is clamped to 4.
            startPosition[i] = new Position(Math.max(0, Math.min(sizeX - 1, p.getX() + dx)),
                    Math.max(0, Math.min(sizeY - 1, p.getY() + dy)));
        }
    }

    private static void copyCell(Floor from, Floor to) {
        to.setType(from.getType());
        // Items are added one by one into the new cell's own list, so the old and new cells share
        // no list.
        from.getItems().forEach(to::addItem);
        to.setIndex(from.getIndex());
        to.setOnlyForTwoPlayers(from.isOnlyForTwoPlayers());
    }

    public void setAudio(Consumer<String> audio) {
        this.audio = audio;
    }

    void play(String sound) {
        audio.accept(sound);
    }

    /**
     * Writes the level as text and closes the writer. A cell is one token: a lower-case letter
     * for its type, a capital letter for each item, its index digit and * when it is only for two
     * players.
     */
    public void save(BufferedWriter out) throws IOException {
        // The writer is closed even when a write fails.
        try (out) {
            // Header lines: the format line, "size W H", the skin's enum name, and "start"
            // followed by both start cells.
            out.write(FORMAT + "\nsize " + sizeX + " " + sizeY + "\nskin " + skin + "\nstart");
            for (Position p : startPosition) {
                out.write(" " + p.getX() + " " + p.getY());
            }
            out.newLine();
            for (int y = 0; y < sizeY; y++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < sizeX; x++) {
                    Floor f = floors[x][y];
                    // The type letter is 'a' plus the ordinal, so changing the order of TypeFloor
                    // changes what saved files mean.
                    row.append((char) ('a' + f.getType().ordinal()));
                    // The ordinal minus one gives MONEY (ordinal 1) the letter 'A'; NOITEM
                    // (ordinal 0) never reaches this list because Floor.addItem ignores it.
                    f.getItems().forEach(item -> row.append((char) ('A' + item.ordinal() - 1)));
                    if (f.getIndex() >= 0) {
                        // readRow reads a single digit per index, so an index reads back as
                        // written only when it is 0 to 9.
                        row.append(f.getIndex());
                    }
                    if (f.isOnlyForTwoPlayers()) {
                        row.append('*');
                    }
                }
                out.write(row.toString());
                out.newLine();
            }
            for (Enemy e : enemies) {
                // One line per enemy, "enemy Kind x y", with " v" added for a vertical fire.
                out.write("enemy " + e.getClass().getSimpleName() + " " + e.getCellX() + " " + e.getCellY()
                        + (e instanceof Fire fire && fire.isVertical() ? " v" : ""));
                out.newLine();
            }
        }
    }

    /**
     * Reads a level written by save and closes the reader. Nothing changes unless the whole file
     * reads.
     */
    public void load(BufferedReader in) throws IOException {
        // The reader is closed on every path, including the exceptions below.
        try (in) {
            if (!FORMAT.equals(in.readLine())) {
                throw new IOException("Not a level file");
            }
            // Each header line must have the exact field count and name; "size 20 15" has three
            // fields.
            String[] size = fields(in, "size", 3);
            String[] skinLine = fields(in, "skin", 2);
            String[] start = fields(in, "start", 5);
            int width = Integer.parseInt(size[1]);
            int height = Integer.parseInt(size[2]);
            // An unknown skin name throws IllegalArgumentException, which the catch turns into an
            // IOException.
            Engine.Skin newSkin = Engine.Skin.valueOf(skinLine[1]);
            // Parsing fills local variables only, so a failure leaves the current level unchanged.
            Floor[][] cells = emptyFloors(width, height);
            for (int y = 0; y < height; y++) {
                // A missing row gives null, and the NullPointerException from it leaves as "Broken
                // level file".
                readRow(in.readLine(), cells, y);
            }
            List<Enemy> loaded = new ArrayList<>();
            // Enemy lines are read until the end of the file or the first blank line.
            for (String line = in.readLine(); line != null && !line.isBlank(); line = in.readLine()) {
                String[] f = line.split(" ");
                // The fifth field "v" makes a vertical fire; every other kind ignores it.
                Enemy enemy = EnemyFactory.create(f[1], this, Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                        f.length > 4 && f[4].equals("v"));
                if (enemy == null) {
                    throw new IOException("Unknown enemy: " + line);
                }
                loaded.add(enemy);
            }
            // The fields change only here, after the whole file has been read.
            sizeX = width;
            sizeY = height;
            floors = cells;
            skin = newSkin;
            startPosition = new Position[]{new Position(Integer.parseInt(start[1]), Integer.parseInt(start[2])),
                    new Position(Integer.parseInt(start[3]), Integer.parseInt(start[4]))};
            enemies.clear();
            enemies.addAll(loaded);
        } catch (RuntimeException e) {
            throw new IOException("Broken level file", e);
        }
    }

    private static String[] fields(BufferedReader in, String name, int count) throws IOException {
        String line = in.readLine();
        // End of file gives an empty array, which fails the check and is reported with the line as
        // null.
        String[] f = line == null ? new String[0] : line.split(" ");
        if (f.length != count || !f[0].equals(name)) {
            throw new IOException("Expected " + name + ": " + line);
        }
        return f;
    }

    private static void readRow(String row, Floor[][] cells, int y) throws IOException {
        // A lower-case letter starts the next cell, and the marks after it belong to that cell:
        // "abA3*c" is a, then b with item A, index 3 and the two-player flag, then c. A mark
        // before any letter uses index -1 and fails.
        int x = -1;
        for (char c : row.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                cells[++x][y].setType(TypeFloor.values()[c - 'a']);
            } else if (c >= 'A' && c <= 'Z') {
                cells[x][y].addItem(Item.values()[c - 'A' + 1]);
            } else if (Character.isDigit(c)) {
                cells[x][y].setIndex(c - '0');
            } else if (c == '*') {
                cells[x][y].setOnlyForTwoPlayers(true);
            } else {
                throw new IOException("Bad cell in row " + y + ": " + row);
            }
        }
        // A row must have exactly the level's width in cells; a row that is too long has already
        // failed on ++x.
        if (x != cells.length - 1) {
            throw new IOException("Row " + y + " has " + (x + 1) + " cells");
        }
    }

    /**
     * Readies the loaded level for play: cells only for two players lose their items in a
     * one-player game, and the players take their start cells, brought inside the level when the
     * editor set them outside.
     */
    public void startPlay(int playerCount) {
        EditMode = false;
        for (Floor[] column : floors) {
            for (Floor floor : column) {
                // Only the items go; the cells keep their two-player flag.
                if (playerCount < 2 && floor.isOnlyForTwoPlayers()) {
                    floor.delItem();
                }
            }
        }
        // Flames start empty on every play.
        flames = new int[sizeX][sizeY];
        // A zero shift only clamps the start cells into the level.
        clampStarts(0, 0);
        players.clear();
        for (int i = 0; i < playerCount; i++) {
            // Players are numbered from 0 in list order, so players.get(0) is player 1.
            players.add(new Player(this, i));
        }
    }

    /** The exit opens once no crystal is left. */
    public boolean exitOpen() {
        // Scans every cell on each call, and both getIdSprite and blocksPlayer call it.
        for (Floor[] column : floors) {
            for (Floor floor : column) {
                if (floor.getItems().contains(Item.DIAMANT)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether a player (or a ball) cannot enter the cell. */
    public boolean blocksPlayer(int x, int y) {
        Floor floor = getFloor(x, y);
        if (floor == null) {
            // Cells outside count as blocked, which keeps balls and the AI search inside the
            // level.
            return true;
        }
        return switch (floor.getType()) {
            case STENA, WALL, BLACK, STENA_GLASS, DOOR_RED, DOOR_BLUE, DOOR_GREEN, DOOR_YELLOW, DOOR_BLACK -> true;
            case EXIT -> !exitOpen();
            default -> false;
        };
    }

    /** Enemies keep off whatever blocks players and off fire walls. */
    public boolean isFreeForEnemy(int x, int y) {
        // blocksPlayer is already true for cells outside, so getFloor here never returns null.
        return !blocksPlayer(x, y) && getFloor(x, y).getType() != TypeFloor.STENA_FIRE;
    }

    public Player nearestPlayer(int px, int py) {
        Player nearest = null;
        // Squared pixel distances are computed as long, so they cannot overflow int; on a tie the
        // first player in the list is kept.
        long best = Long.MAX_VALUE;
        for (Player player : players) {
            long dx = player.getX() - px;
            long dy = player.getY() - py;
            if (player.isAlive() && dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = player;
            }
        }
        return nearest;
    }

    public void addFlame(int x, int y) {
        if (inside(x, y)) {
            flames[x][y] = FLAME_TICKS;
        }
    }

    /** A button turns every black door and glass of its index into floor. */
    void pressButton(int index) {
        for (Floor[] column : floors) {
            for (Floor floor : column) {
                // Only black doors and glass with the same index open; the sound plays even when
                // nothing matched.
                if (floor.getIndex() == index
                        && (floor.getType() == TypeFloor.DOOR_BLACK || floor.getType() == TypeFloor.STENA_GLASS)) {
                    floor.setType(TypeFloor.POL);
                }
            }
        }
        play("door");
    }

    /** Rock and glass around the cell become floor; enemies there are destroyed, players hurt. */
    void explode(int cx, int cy) {
        play("bomb");
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int y = cy - 1; y <= cy + 1; y++) {
                Floor floor = getFloor(x, y);
                // Only STENA and glass break; every other wall type stays.
                if (floor != null && (floor.getType() == TypeFloor.STENA || floor.getType() == TypeFloor.STENA_GLASS)) {
                    floor.setType(TypeFloor.POL);
                }
            }
        }
        // An enemy goes when its centre cell is within 1 + size/2 of the blast on both axes: a
        // size-3 enemy at 4,4 has its centre at 5,5 and is hit by bombs on 3..7.
        enemies.removeIf(e -> Math.abs(e.getCellX() + e.size() / 2 - cx) <= 1 + e.size() / 2
                && Math.abs(e.getCellY() + e.size() / 2 - cy) <= 1 + e.size() / 2);
        for (Player player : players) {
            // Each player in the 3x3 area is hurt once per explosion.
            if (player.isAlive() && Math.abs(player.getCellX() - cx) <= 1 && Math.abs(player.getCellY() - cy) <= 1) {
                player.hurt();
            }
        }
    }

    /** One game tick of everything that moves, then what touches whom. */
    public void update() {
        // The order is players, enemies, balls, bombs and flames, and hits are checked last
        // against the new positions.
        tick++;
        for (Player player : players) {
            if (player.isAlive()) {
                player.update();
            }
        }
        enemies.forEach(Enemy::update);
        balls.forEach(ball -> ball.update(this));
        // Spent balls are removed after the forEach, so the list is not changed while it is
        // iterated.
        balls.removeIf(ball -> ball.done);
        // A bomb whose update returns true is removed in the same pass.
        bombs.removeIf(bomb -> bomb.update(this));
        for (int[] column : flames) {
            for (int y = 0; y < column.length; y++) {
                // Flames count down one tick at a time and stop at 0.
                column[y] = Math.max(0, column[y] - 1);
            }
        }
        for (Player player : players) {
            if (!player.isAlive()) {
                continue;
            }
            // one life at most a tick, however many things touch the player
            boolean burning = flames[player.getCellX()][player.getCellY()] > 0;
            // A flame on the player's cell, or a touching enemy that burns, sets burning; any
            // other touching enemy sets caught.
            boolean caught = false;
            for (Enemy enemy : enemies) {
                if (enemy.touches(player.getX(), player.getY())) {
                    burning |= enemy.burns();
                    caught |= !enemy.burns();
                }
            }
            // && binds tighter than ||, so being caught always harms, while burning harms only
            // without a shield.
            boolean harmed = caught || burning && !player.hasShield();
            // A tick with harm hurts only while touched is false; every other tick stores harmed
            // in touched, so touched becomes false again on the first tick without harm.
            if (harmed && !player.touched) {
                player.hurt();
            } else {
                player.touched = harmed;
            }
        }
    }

    /**
     * Whether every player moved by a person has lost the last life: an AI partner left alone
     * ends the game.
     */
    public boolean lost() {
        // With the only human dead and the AI partner alive, the game is lost.
        return players.stream().noneMatch(p -> p.isAlive() && !p.ai);
    }

    /**
     * The AI partner's step: the first step of the shortest way to the nearest item, or toward
     * player 1 when none is left; null when there is no way or it is already there.
     */
    Direction aiDirection(Player partner) {
        Player leader = players.get(0);
        // A breadth-first search from the partner's cell. first holds, for each cell reached, the
        // first step of the shortest path to it.
        Direction[][] first = new Direction[sizeX][sizeY];
        boolean[][] seen = new boolean[sizeX][sizeY];
        Deque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{partner.getCellX(), partner.getCellY()});
        seen[partner.getCellX()][partner.getCellY()] = true;
        Direction toLeader = null;
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            Direction way = first[cell[0]][cell[1]];
            // way is null only on the partner's own cell, so an item there is skipped. The first
            // cell with items taken from the queue is the nearest one in steps.
            if (way != null && !floors[cell[0]][cell[1]].getItems().isEmpty()) {
                return way;
            }
            // The first step toward the leader is remembered, but the search goes on in case an
            // item is reachable.
            if (way != null && toLeader == null && cell[0] == leader.getCellX() && cell[1] == leader.getCellY()) {
                toLeader = way;
            }
            for (Direction d : Direction.values()) {
                int nx = cell[0] + d.dx;
                int ny = cell[1] + d.dy;
                // blocksPlayer is checked first and is true outside the level, so seen and floors
                // are never indexed out of range. Fire walls are also avoided, though they do not
                // block players.
                if (!blocksPlayer(nx, ny) && !seen[nx][ny] && floors[nx][ny].getType() != TypeFloor.STENA_FIRE) {
                    seen[nx][ny] = true;
                    // A cell next to the start gets its own direction as the first step, and
                    // farther cells inherit the first step of the cell they were reached from.
                    first[nx][ny] = way == null ? d : way;
                    queue.add(new int[]{nx, ny});
                }
            }
        }
        // Null when the leader is dead, cannot be reached or stands on the partner's cell.
        return leader.isAlive() ? toLeader : null;
    }
}
