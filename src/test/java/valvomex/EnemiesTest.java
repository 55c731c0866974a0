/*
 * Runs each enemy kind through Level.update on small hand-drawn maps, and checks their paths, what
 * touching them costs and what the player's ball and bomb do to them. map builds and starts a
 * level from letter rows; add places enemies; record samples every enemy's cell at fixed tick
 * intervals into trails. assertSteps and assertChases then judge those trails by step shape, by
 * blocking cells and by distance to a goal. All helpers share the level and trails fields, so map
 * must come first, and the level's Random is reseeded after startPlay so that runs repeat exactly.
 */
package valvomex;

import static org.junit.jupiter.api.Assertions.*;
import static valvomex.TypeFloor.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import valvomex.input.KeyboardController;

class EnemiesTest {
    /**
     * Ticks per second, so timings below read as seconds of game time.
     */
    private static final int SECOND = SigmaFrame.TICKS_PER_SECOND;
    /** What the spec keeps enemies off (not Level's), by map letter "#Wbgdef". */
    private static final List<TypeFloor> BLOCKING =
            List.of(STENA, WALL, BLACK, STENA_GLASS, DOOR_RED, EXIT, STENA_FIRE);
    /**
     * Squared length of one step: 1 for a single orthogonal cell, such as (1,0); 2 for a single
     * diagonal cell, such as (1,1).
     */
    private static final Predicate<Point> STRAIGHT = step -> step.distanceSq(0, 0) == 1;
    private static final Predicate<Point> DIAGONAL = step -> step.distanceSq(0, 0) == 2;
    private Level level;
    /**
     * Keyed by enemy instance. Each record call replaces the lists of all enemies present at that
     * moment.
     */
    private final HashMap<Enemy, List<Point>> trails = new HashMap<>();

    /** A level in play, a player per digit; the exit e stays closed while a D lies. */
    private void map(String... rows) {
        level = new Level();
        // Width comes from the first row, height from the number of rows.
        level.newLevel(rows[0].length(), rows.length);
        int players = 0;
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                char c = rows[y].charAt(x);
                Floor floor = level.getFloor(x, y);
                // The position of the letter in "#Wbgdef" picks the BLOCKING entry at the same
                // position, so 'g' (index 3) gives STENA_GLASS. "Doxs" maps the same way to
                // diamond, bowling ball, bomb and shield. A '.' matches neither and keeps the new
                // level's floor.
                int type = "#Wbgdef".indexOf(c);
                int item = "Doxs".indexOf(c);
                if (type >= 0) {
                    floor.setType(BLOCKING.get(type));
                } else if (item >= 0) {
                    floor.addItem(List.of(Item.DIAMANT, Item.BOWLBALL, Item.BOMB, Item.SHIELD).get(item));
                } else if (Character.isDigit(c)) {
                    // Digits are counted in reading order, top row first, so the first digit met
                    // is player 0 whatever its value.
                    level.startPosition[players++] = new Position(x, y);
                }
            }
        }
        level.startPlay(players);
        // Reseeded after startPlay, so the seeding does not depend on what setup consumed from the
        // generator.
        level.random = new Random(5); // a failure replays the same way
    }

    private Enemy add(Enemy enemy) {
        level.addEnemy(enemy);
        return enemy;
    }

    private void tick(int ticks) {
        IntStream.range(0, ticks).forEach(i -> level.update());
    }

    private void walk(Direction direction, int cells) {
        level.players.get(0).postDirection(direction);
        // A cell is 32 pixels, so this is the tick count for the given cells at Player.SPEED
        // pixels per tick, rounded down. The direction is withdrawn afterwards so the player
        // stops.
        tick(cells * 32 / Player.SPEED);
        level.players.get(0).removeDirection(direction);
    }

    private void press(int code, int ticks) {
        // A new controller for the main keys of player 0 on each call. The key is pressed but
        // never released before the level runs.
        new KeyboardController(KeyboardController.Part.MAIN, level.players.get(0))
                .keyPressed(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
        tick(ticks);
    }

    private TypeFloor type(int x, int y) {
        return level.getFloor(x, y).getType();
    }

    private void record(int periods, int period) {
        level.enemies.forEach(e -> trails.put(e, new ArrayList<>()));
        // Takes periods + 1 samples: the first at the start without ticking, then one after each
        // period. For example, record(7, 16) gives 8 cells over 112 ticks.
        for (int i = 0; i <= periods; i++) {
            tick(i == 0 ? 0 : period);
            trails.forEach((e, trail) -> trail.add(new Point(e.getCellX(), e.getCellY())));
        }
    }

    /** Each step has the kind's shape; the body stays inside, off blocking cells but for worms. */
    private List<Point> assertSteps(Enemy enemy, Predicate<Point> shape) {
        List<Point> trail = trails.get(enemy);
        // Differences of consecutive samples: (2,1) followed by (3,1) gives the step (1,0).
        List<Point> steps = IntStream.range(1, trail.size()).mapToObj(i -> new Point(
                trail.get(i).x - trail.get(i - 1).x, trail.get(i).y - trail.get(i - 1).y)).toList();
        assertTrue(steps.stream().allMatch(shape), trail.toString());
        for (Point at : trail) {
            // Checks every cell of the size-by-size body whose top-left corner is the sampled
            // cell. j % size is the column offset and j / size the row offset, so for size 2, j =
            // 3 checks (x+1, y+1). A null floor means the body left the map.
            for (int j = 0; j < enemy.size() * enemy.size(); j++) {
                Floor floor = level.getFloor(at.x + j % enemy.size(), at.y + j / enemy.size());
                assertTrue(floor != null && (enemy instanceof Worm || !BLOCKING.contains(floor.getType())),
                        trail.toString());
            }
        }
        return steps;
    }

    /** A chaser may wait when blocked, but ends up closer to the goal. */
    private void assertChases(Enemy enemy, Predicate<Point> shape, Point goal) {
        // Standing still is accepted as a step besides the kind's own shape.
        assertSteps(enemy, shape.or(new Point(0, 0)::equals));
        List<Point> trail = trails.get(enemy);
        // Only the first and last samples are compared, by straight-line distance.
        assertTrue(trail.get(trail.size() - 1).distance(goal) < trail.get(0).distance(goal), trail.toString());
    }

    @Test
    void firesBounceAndTheRobotTurnsOnlyWhenBlockedLeavingFlames() {
        // One-line pens fix the paths; the robot must pass the opening at x=2.
        map("1WWWWWg", "b...fW.", "WWWWWW.", "W....Wd", "WW.WWWW");
        Enemy across = add(new Fire(level, 1, 1, false));
        Enemy down = add(new Fire(level, 6, 1, true));
        Enemy robot = add(new Robot(level, 1, 3));
        // Sampled every 16 ticks; each sample shows one cell of movement for both fires and the
        // robot.
        record(7, 16);
        // The across fire turns at x=3 because the fire wall at x=4 blocks it. The down fire is
        // held between the glass above and the red door below, so it bounces between rows 1 and 2.
        assertEquals(List.of(1, 2, 3, 2, 1, 2, 3, 2), trails.get(across).stream().map(p -> p.x).toList());
        assertEquals(List.of(1, 2, 1, 2, 1, 2, 1, 2), trails.get(down).stream().map(p -> p.y).toList());
        assertEquals(List.of(1, 2, 3, 4, 3, 2, 1, 2), trails.get(robot).stream().map(p -> p.x).toList());
        // flames is indexed [x][y]; (1,3) is the robot's start cell.
        assertTrue(level.flames[1][3] > 0, "the robot leaves flames");
        // With the robot gone nothing relights the cell, so five seconds later its count is back
        // to 0.
        level.enemies.remove(robot);
        tick(5 * SECOND);
        assertEquals(0, level.flames[1][3], "burnt out");
    }

    @Test
    void slonKingAndCrownInSightStepTowardTheNearestPlayer() {
        // Each goal is the nearest player; a block lies on each best way.
        map("1.........", "g.........", "......d...", "..........", ".......b..", ".........2");
        Enemy slon = add(new Slon(level, 3, 4));
        Enemy king = add(new EnemyKing(level, 6, 1));
        Enemy crown = add(new Crown(level, 5, 2));
        // Worked distances: the slon at (3,4) is 5 from (0,0) and about 6.1 from (9,5). The king
        // at (6,1) is 5 from (9,5) and about 6.1 from (0,0). The crown at (5,2) is 5 from (9,5)
        // and about 5.4 from (0,0).
        record(3, 16);
        assertChases(slon, DIAGONAL, new Point(0, 0));
        assertChases(king, STRAIGHT, new Point(9, 5));
        assertChases(crown, STRAIGHT.or(DIAGONAL), new Point(9, 5));
    }

    @Test
    void octopusBodyCreepsACellPer32TicksTowardThePlayer() {
        // Left is the one way closer; from x=3 the body would land on the black cell.
        map(".........", ".........", "1........", "..b......", ".........");
        Enemy octopus = add(new Octopus(level, 5, 1));
        record(3, 32);
        // Each 32-tick period moves the body one cell left, until the last period leaves it at
        // (3,1).
        assertEquals(List.of(new Point(5, 1), new Point(4, 1), new Point(3, 1), new Point(3, 1)), trails.get(octopus));
    }

    @Test
    void crownOutOfSightHorseAndWormsWanderWithoutStopping() {
        // The crown is seven cells and more from the player.
        map("1.....W.......WWWW", "..b...W..g....W#bW", ".#..e.W.....D.Wd#W", "..b.f.W.e.....WgfW",
                ".d....W....f..WWWW");
        Enemy crown = add(new Crown(level, 10, 2));
        Enemy horse = add(new Horse(level, 3, 2));
        Enemy worm = add(new Worm(level, 15, 1));
        Enemy fireWorm = add(new FireWorm(level, 16, 3));
        // Sixty periods of 16 ticks give the wanderers time to try every way open to them.
        record(60, 16);
        // The worm and fire worm are checked only for step shape, because assertSteps lets worms
        // stand on blocking cells.
        assertEquals(8, assertSteps(crown, STRAIGHT.or(DIAGONAL)).stream().distinct().count(), "all eight ways");
        assertSteps(worm, STRAIGHT);
        assertSteps(fireWorm, STRAIGHT);
        // Index 59 is the second-to-last of the 61 samples, a cell the fire worm has already left.
        Point left = trails.get(fireWorm).get(59);
        assertTrue(level.flames[left.x][left.y] > 0, "the fire worm leaves flames");
        // A new record call starts fresh trails for every enemy, so the horse is judged on this
        // run alone.
        record(30, 32); // the horse lands every 32 ticks
        assertSteps(horse, step -> step.distanceSq(0, 0) == 5); // 1 by 2 cells
    }

    /** Player 1 walks three cells toward the enemy, over the shield if any. */
    private Player meet(String corridor, Function<Level, Enemy> enemy) {
        // A one-cell corridor between two wall rows, so the enemy and player can only meet
        // head-on.
        map("WWWWWWWW", corridor, "WWWWWWWW");
        add(enemy.apply(level));
        walk(Direction.RIGHT, 3);
        tick(46); // the enemy reaches the player in about 53 ticks, and not the start by 70
        return level.players.get(0);
    }

    @Test
    void touchCostsALifeAndTheStartWhileAShieldOnlyKeepsOffFire() {
        // One touch of a fire takes one life.
        assertEquals(2, meet("1.......", l -> new Fire(l, 7, 1, false)).lives);
        Player player = meet("1s......", l -> new EnemyKing(l, 7, 1));
        // After the king's touch the player is back at the start cell (0,1).
        assertEquals(List.of(2, 0, 1), List.of(player.lives, player.getCellX(), player.getCellY()),
                "a shield does not keep off the king");
        // The king comes to the start and stands on the player, yet only one life goes while that
        // contact lasts.
        tick(10 * SECOND);
        assertEquals(List.of(1, 0, 0), List.of(player.lives, level.enemies.get(0).getCellX(), player.getCellX()),
                "the king standing on the start costs one life, not all");
        // Taking the king away for one tick ends the contact, so putting it back counts as a new
        // meeting.
        Enemy king = level.enemies.remove(0);
        tick(1);
        level.enemies.add(king);
        tick(1);
        assertTrue(level.lost(), "meeting it again after the contact ended costs the next");
        // A fresh level, so the player again has three lives and the shield picked up on the way.
        player = meet("1s......", l -> new Fire(l, 7, 1, false));
        assertEquals(3, player.lives, "the fire passed through");
        level.enemies.clear();
        // (3,1) is where the player stands after walking three cells from x=0.
        level.addFlame(3, 1);
        tick(1);
        assertEquals(3, player.lives, "nor does a flame burn");
        // Ten seconds later the same flame costs a life.
        tick(10 * SECOND);
        level.addFlame(3, 1);
        tick(1);
        assertEquals(2, player.lives, "after ten seconds the shield is gone");
    }

    @Test
    void spaceThrowsABallThatKnocksOutARobotSparesAFireAndBreaksGlass() {
        // The fire is held by walls, the robot by fire walls, which balls fly over.
        map("WWWWWWWWWW", "1oo.f.fggW", "WWWWWWWWWW");
        Enemy fire = add(new Fire(level, 3, 1, true));
        add(new Robot(level, 5, 1));
        // Two cells right picks up both balls and ends at x=2, facing the fire and the robot.
        walk(Direction.RIGHT, 2);
        press(KeyEvent.VK_SPACE, 40);
        assertEquals(List.of(fire), level.enemies);
        // Knocking out the robot is worth 100 points.
        assertEquals(100, level.players.get(0).score);
        press(KeyEvent.VK_SPACE, 40);
        assertEquals(List.of(POL, STENA_GLASS), List.of(type(7, 1), type(8, 1)), "the ball breaks one glass");
        press(KeyEvent.VK_SPACE, 40);
        assertEquals(STENA_GLASS, type(8, 1), "no ball left, no throw");
    }

    @Test
    void bDropsABombThatClearsTheCellsAroundAfterTwoSeconds() {
        // Both fires are held between a rock and a wall; only the left one is in the blast.
        map("......", ".g.#..", "1.x##.", "......", "...WW.");
        add(new Fire(level, 3, 3, true));
        Enemy outside = add(new Fire(level, 4, 3, true));
        // Pressed with no bomb in hand; three seconds pass and the glass at (1,1) still stands.
        press(KeyEvent.VK_B, 3 * SECOND);
        assertEquals(STENA_GLASS, type(1, 1), "no bomb, nothing dropped");
        walk(Direction.RIGHT, 2);
        // Two cells right picks up the bomb at (2,2), and it is dropped on that cell.
        press(KeyEvent.VK_B, 0);
        walk(Direction.LEFT, 1); // off the bomb, still in the blast
        // The ticks of the walk back already count toward the two seconds; the next ten ticks pass
        // that mark.
        tick(2 * SECOND - 13);
        assertEquals(STENA, type(3, 2), "not before two seconds");
        tick(10);
        // The blast covers x 1 to 3 and y 1 to 3 around the bomb, so (4,2) keeps its rock and only
        // the fire at (3,3) dies.
        assertEquals(List.of(POL, POL, POL, STENA), List.of(type(1, 1), type(3, 1), type(3, 2), type(4, 2)), "3x3");
        assertEquals(List.of(outside), level.enemies);
        // The player at (1,2) stood in the blast and lost one life.
        assertEquals(2, level.players.get(0).lives);
    }
}
