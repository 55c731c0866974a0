/*
 * Turns posted input and the floor underfoot into cell-by-cell movement. Input threads only write
 * the held list and the volatile request flags. update, once per game tick, spends those requests,
 * picks a direction whenever the player stands exactly on a cell, slides toward it, and applies
 * the entered cell. The direction comes from ice first, then a conveyor, then the AI or the last
 * held key. Lives, score, ammunition, shield and keys sit in package fields that the frame reads
 * and carries between levels.
 */
package valvomex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player in play. It steps cell by cell, a few pixels a tick, the way of the direction held
 * last; the keyboard and gamepad post those from their own threads.
 */
public class Player extends Mover implements PlayerControl {
    /**
     * At 4 pixels a tick, a 32-pixel step takes 8 ticks.
     */
    static final int SPEED = 4;
    /**
     * 10 x 50 = 500 ticks.
     */
    static final int SHIELD_TICKS = 10 * SigmaFrame.TICKS_PER_SECOND;

    private final Level level;
    private final int number;
    private Direction facing = Direction.DOWN;
    /** The direction of the step under way: ice keeps it. */
    private Direction moving;
    /**
     * A copy-on-write list, because input threads add and remove while the game tick reads it.
     * Order is kept, so the last element is the newest direction still held.
     */
    private final List<Direction> held = new CopyOnWriteArrayList<>();
    /**
     * Set by input threads and cleared by update on the next tick. A request made with no balls
     * left is dropped, not kept for later.
     */
    private volatile boolean throwRequest;
    private volatile boolean bombRequest;
    int lives = 3;
    int score;
    int balls;
    int bombs;
    int shieldTicks;
    /** Hurt and still touching something: that contact costs no more lives until it ends. */
    boolean touched;
    /**
     * Every item that is not a counted pickup lands here. Duplicates are kept, and a door uses up
     * one matching entry.
     */
    final List<Item> keys = new ArrayList<>();
    /** Player 2 moved by the game. */
    boolean ai;

    public Player(Level level, int number) {
        this.level = level;
        this.number = number;
        toStart();
    }

    public int getNumber() {
        return number;
    }

    public boolean isAlive() {
        return lives > 0;
    }

    public boolean hasShield() {
        return shieldTicks > 0;
    }

    void toStart() {
        // The player number indexes startPosition, so the level must have a start for every player
        // number in use.
        Position start = level.startPosition[number];
        place(start.getX() * 32, start.getY() * 32);
        // Clearing moving stops ice from carrying the old step on from the start cell.
        moving = null;
    }

    /** Costs a life and sends the player back to its start cell. */
    void hurt() {
        lives--;
        touched = true;
        level.play("hurt");
        toStart();
    }

    @Override
    public void postDirection(Direction direction) {
        // Removing first keeps one entry per direction and moves a repeat press to the end.
        // Holding LEFT, then RIGHT, then pressing LEFT again makes LEFT current.
        held.remove(direction);
        held.add(direction);
    }

    @Override
    public void removeDirection(Direction direction) {
        held.remove(direction);
    }

    @Override
    public void stopPlayer() {
        held.clear();
    }

    @Override
    public void setThrow() {
        throwRequest = true;
    }

    @Override
    public void dropBombRequest() {
        bombRequest = true;
    }

    /** One game tick: finish the step under way, or choose the next one. */
    void update() {
        if (shieldTicks > 0) {
            shieldTicks--;
        }
        // Each request is served at most once per tick, however many times it was posted. The ball
        // starts on the player's cell, heading the way last faced.
        if (throwRequest) {
            throwRequest = false;
            if (balls > 0) {
                balls--;
                level.balls.add(new Ball(this, getCellX(), getCellY(), facing));
                level.play("throw");
            }
        }
        if (bombRequest) {
            bombRequest = false;
            if (bombs > 0) {
                bombs--;
                level.bombs.add(new Bomb(getCellX(), getCellY()));
            }
        }
        // A new direction is chosen only on a cell boundary, so turns happen cell by cell. With no
        // step possible, moving is reset and nothing slides this tick.
        if (arrived()) {
            Direction next = nextDirection();
            if (next == null || !tryStep(next)) {
                moving = null;
                return;
            }
        }
        slide(SPEED);
        // Checked after the slide, so arrive runs once, on the tick the step completes, and not on
        // every tick spent standing still.
        if (arrived()) {
            arrive(level.getFloor(getCellX(), getCellY()));
        }
    }

    /** Ice keeps the step going, a conveyor carries, else the player's own choice. */
    private Direction nextDirection() {
        TypeFloor type = level.getFloor(getCellX(), getCellY()).getType();
        // Ice carries on only while a step is under way and the next cell along it is not blocked.
        // Otherwise the conveyor or the player decides.
        if (type == TypeFloor.POL_LED && moving != null && !level.blocksPlayer(getCellX() + moving.dx, getCellY() + moving.dy)) {
            return moving;
        }
        Direction carried = switch (type) {
            case E_UP -> Direction.UP;
            case E_DOWN -> Direction.DOWN;
            case E_LEFT -> Direction.LEFT;
            case E_RIGHT -> Direction.RIGHT;
            default -> null;
        };
        // A conveyor pointing into a blocked cell gives way to the player's own choice.
        if (carried != null && !level.blocksPlayer(getCellX() + carried.dx, getCellY() + carried.dy)) {
            return carried;
        }
        // An AI player ignores held directions entirely.
        if (ai) {
            return level.aiDirection(this);
        }
        // No held direction means the player stands.
        return held.isEmpty() ? null : held.get(held.size() - 1);
    }

    /** Faces the way and steps there when the cell lets the player in; a door opens with its key. */
    private boolean tryStep(Direction direction) {
        // Facing turns even when the step fails, so a ball thrown next goes toward the blocked
        // cell.
        facing = direction;
        int cx = getCellX() + direction.dx;
        int cy = getCellY() + direction.dy;
        Floor floor = level.getFloor(cx, cy);
        // A null floor yields no key, so stepping toward a missing cell relies on blocksPlayer
        // alone.
        Item key = floor == null ? null : switch (floor.getType()) {
            case DOOR_RED -> Item.KEY_RED;
            case DOOR_BLUE -> Item.KEY_BLUE;
            case DOOR_GREEN -> Item.KEY_GREEN;
            case DOOR_YELLOW -> Item.KEY_YELLOW;
            default -> null;
        };
        // A key is spent only at a door of its own colour. The door turns to plain floor before
        // the blocksPlayer check below, so the player walks through in the same call.
        if (key != null && keys.remove(key)) {
            floor.setType(TypeFloor.POL);
            level.play("door");
        }
        if (level.blocksPlayer(cx, cy)) {
            return false;
        }
        moving = direction;
        stepTo(cx, cy);
        return true;
    }

    /** What entering a cell does: items are picked up, then the floor acts. */
    private void arrive(Floor floor) {
        // Each item on the cell counts and plays the pickup sound. delItem then clears them all at
        // once.
        for (Item item : floor.getItems()) {
            switch (item) {
                case MONEY -> score += 10;
                case DIAMANT -> score += 50;
                case SEPULKA -> lives++;
                case BOWLBALL -> balls++;
                case BOMB -> bombs++;
                case SHIELD -> shieldTicks = SHIELD_TICKS;
                default -> keys.add(item);
            }
            level.play("pickup");
        }
        floor.delItem();
        // The floor acts after the items, so a shield picked up on a fire cell already protects
        // there.
        switch (floor.getType()) {
            case BUTTON -> level.pressButton(floor.getIndex());
            case STENA_FIRE -> {
                // hurt sends the player back to the start, so one fire cell costs one life per
                // entry.
                if (!hasShield()) {
                    hurt();
                }
            }
            case EXIT -> {
                level.won = true;
                level.play("win");
            }
            default -> {
            }
        }
    }
}
