/*
 * Checks single game rules by calling the game's own methods and setting its fields directly, then
 * painting single frames on a held loop. Each test starts from a fresh phone on level 1 with the
 * ball held on the paddle; the @Before method keeps references to the GameScreen class, the paddle
 * and the first ball. Positions are read and written in 256ths of a pixel, so x << 8 turns pixels
 * into fixed point and 44032 is 172 pixels. Brick hits are queued by one call and carried out by
 * the next painted frame, so most checks paint a frame between the two.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, checked on the game's own objects on the phone: a new game on the
 * board of level 1, whose loop is held so that each test paints its own frames.
 */
public class RulesTest {
    Phone phone;
    /**
     * Most of the game state used here is held in static fields of this class.
     */
    Class<?> game;
    Object paddle;
    Object ball;

    @Before
    public void board() throws Exception {
        this.phone = Phone.inGame();
        this.phone.hold();
        this.game = this.phone.type("GameScreen");
        this.paddle = this.phone.paddle();
        this.ball = this.phone.ball(0);
    }

    @After
    public void close() throws Exception {
        this.phone.close();
    }

    /**
     * Short name for Phone.num.
     */
    static int n(Object target, String field) throws Exception {
        return Phone.num(target, field);
    }

    static Object call(Object target, String method, Object... args) throws Exception {
        return Phone.call(target, method, args);
    }

    /**
     * The static brick grid, indexed [row][column]; each cell holds a brick type, and 0 marks an
     * empty cell.
     */
    byte[][] grid() throws Exception {
        return (byte[][]) Phone.get(this.game, "grid");
    }

    /** Launches the held ball and sets it moving from x, y (pixels) by dx, dy (fixed) a frame. */
    void fly(Object ball, int x, int y, int dx, int dy) throws Exception {
        // State 1 sets the ball free; clearing activeBall stops the game from treating it as held.
        Phone.set(ball, "state", (byte) 1);
        Phone.set(this.game, "activeBall", null);
        Phone.set(ball, "x", x << 8);
        Phone.set(ball, "y", y << 8);
        Phone.set(ball, "speedX", dx);
        Phone.set(ball, "speedY", dy);
    }

    @Test
    public void ballBouncesOffTheWallsAndTheCeiling() throws Exception {
        // An empty grid keeps bricks from turning the ball during the wall checks.
        for (byte[] row : grid()) {
            Arrays.fill(row, (byte) 0);
        }
        // Moving 2 pixels left from x = 5 would pass the left wall at 4 pixels, so x stays at 1024
        // and speedX flips.
        fly(this.ball, 5, 100, -512, -256);
        call(this.ball, "update");
        assertEquals(1024, n(this.ball, "x"));
        assertEquals(512, n(this.ball, "speedX"));
        // The right wall is at 172 pixels and the ball's x stops 9 pixels short of it, at 163.
        fly(this.ball, 162, 100, 512, 256);
        call(this.ball, "update");
        assertEquals(44032 - 2304, n(this.ball, "x"));
        assertEquals(-512, n(this.ball, "speedX"));
        // The ceiling is at 20 pixels, 5120 in fixed point.
        fly(this.ball, 80, 21, 256, -512);
        call(this.ball, "update");
        assertEquals(5120, n(this.ball, "y"));
        assertEquals(512, n(this.ball, "speedY"));
    }

    @Test
    public void bricksTakeTheirHitPointsAndTheBallTurnsOffThem() throws Exception {
        // A ball rising into the type 1 brick at row 4, column 5 turns down and queues a hit.
        fly(this.ball, 76, 61, 256, -512);
        call(this.ball, "update");
        assertTrue(n(this.ball, "speedY") > 0);
        // The hit is queued, and the brick goes only when the next frame is painted.
        assertEquals(1, n(this.game, "hitCount"));
        this.phone.frames(1);
        assertEquals(0, grid()[4][5]);
        assertEquals(59, n(this.phone.screen, "remainingBricks"));
        // A ball within column 5 between the bricks of rows 2 and 3 turns off that column; the
        // brick beside it in column 4, which it does not touch, takes no part.
        fly(this.ball, 76, 38, 256, -256);
        call(this.ball, "update");
        // The ball is put back at 65 pixels and sent up and to the left.
        assertEquals(65 << 8, n(this.ball, "x"));
        assertTrue(n(this.ball, "speedX") < 0 && n(this.ball, "speedY") < 0);
        Phone.set(this.ball, "state", (byte) 3);
        this.phone.frames(1);
        // The type 4 brick at row 0 takes four hits and scores 200.
        int score = n(this.phone.screen, "pendingScore");
        // Three hits leave the type 4 brick in place with one hit point left.
        for (int hit = 0; hit < 3; hit++) {
            call(this.game, "markCell", 0, 0, true);
            this.phone.frames(1);
        }
        assertEquals(4, grid()[0][0]);
        assertEquals(1, ((byte[][]) Phone.get(this.game, "gridHitPoints"))[0][0]);
        call(this.game, "markCell", 0, 0, true);
        this.phone.frames(1);
        assertEquals(0, grid()[0][0]);
        assertEquals(score + 200, n(this.phone.screen, "pendingScore"));
        // A big ball breaks a brick with one hit.
        Phone.set(this.ball, "frame", (byte) 1);
        call(this.game, "markCell", 0, 1, true);
        this.phone.frames(1);
        assertEquals(0, grid()[0][1]);
    }

    @Test
    public void typeFiveTakes25UncountedHitsAndTypeSevenShattersItsNeighbours() throws Exception {
        // loadLevel takes a 0-based index, so 1 loads level 2.
        call(this.phone.screen, "loadLevel", 1);
        call(this.phone.screen, "redrawScreen");
        // Level 2 starts with type 5 bricks in row 0.
        for (int hit = 1; hit <= 25; hit++) {
            assertEquals(5, grid()[0][0]);
            call(this.game, "markCell", 0, 0, true);
            this.phone.frames(1);
        }
        assertEquals(0, grid()[0][0]);
        // Breaking it leaves the count at 48, because type 5 bricks are not counted.
        assertEquals(48, n(this.phone.screen, "remainingBricks"));
        // Level 2 has a type 7 brick at row 2, column 1.
        call(this.game, "markCell", 2, 1, true);
        // Six frames let the shattering reach the neighbours.
        this.phone.frames(6);
        // The 3 x 3 block around row 2, column 1 is cleared; the brick at row 1, column 3, outside
        // it, is not.
        for (int row = 1; row <= 3; row++) {
            for (int column = 0; column <= 2; column++) {
                assertEquals(0, grid()[row][column]);
            }
        }
        assertEquals(2, grid()[1][3]);
        // All nine cleared cells count against the 48.
        assertEquals(48 - 9, n(this.phone.screen, "remainingBricks"));
    }

    @Test
    public void whereTheBallLandsOnThePaddleSetsItsAngle() throws Exception {
        int left = n(this.paddle, "xPos") >> 8;
        int top = n(this.paddle, "yPos") >> 8;
        // The ball comes down onto the paddle's left end, 4 pixels past its edge.
        fly(this.ball, left - 4, top - 8, 256, 512);
        call(this.ball, "update");
        assertTrue(n(this.ball, "speedX") < 0 && n(this.ball, "speedY") < 0);
        // It leaves up and to the left at angle 40, flatter than 45 degrees, and the paddle's
        // shifted flag is set.
        assertEquals(40, n(this.ball, "angle"));
        assertTrue(-n(this.ball, "speedX") > -n(this.ball, "speedY"));
        assertTrue((Boolean) Phone.get(this.paddle, "shifted"));
        // Landing 18 pixels in gives angle 88, steeper than 45 degrees, sending the ball up and to
        // the right.
        fly(this.ball, left + 18, top - 8, -256, 512);
        call(this.ball, "update");
        assertTrue(n(this.ball, "speedX") > 0);
        assertEquals(88, n(this.ball, "angle"));
        assertTrue(-n(this.ball, "speedY") > n(this.ball, "speedX"));
    }

    @Test
    public void stickyPaddleHoldsOneBallAndAFallingPaddleLetsItThrough() throws Exception {
        // spawnBalls adds balls, so a second ball exists at index 1.
        call(this.phone.screen, "spawnBalls");
        Object second = this.phone.ball(1);
        Phone.set(this.paddle, "sticky", true);
        int left = n(this.paddle, "xPos") >> 8;
        int top = n(this.paddle, "yPos") >> 8;
        // On a sticky paddle the first ball to land is held: it becomes activeBall and its state
        // goes back to 0.
        fly(this.ball, left + 10, top - 8, 256, 512);
        call(this.ball, "update");
        assertSame(this.ball, Phone.get(this.game, "activeBall"));
        assertEquals(0, n(this.ball, "state"));
        // With a ball already held, a second landing ball bounces up and stays free.
        fly(second, left + 20, top - 8, 256, 512);
        Phone.set(this.game, "activeBall", this.ball);
        call(second, "update");
        assertEquals(1, n(second, "state"));
        assertTrue(n(second, "speedY") < 0);
        // A falling paddle lets the ball through; ten updates take it to state 2.
        Phone.set(this.paddle, "falling", true);
        fly(second, left + 20, top - 8, 256, 512);
        for (int i = 0; i < 10; i++) {
            call(second, "update");
        }
        assertEquals(2, n(second, "state"));
    }

    @Test
    public void ballsSpeedUpEveryTwentySecondsWithinTheirLimits() throws Exception {
        // The loop is held, so the tap returns at once and the next frame launches the ball at
        // speed level 4.
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        assertEquals(4, n(this.ball, "level"));
        // 19 s since lastTime changes nothing; 20 s raises the level by one.
        Phone.set(this.phone.screen, "lastTime", System.currentTimeMillis() - 19000);
        this.phone.frames(1);
        assertEquals(4, n(this.ball, "level"));
        Phone.set(this.phone.screen, "lastTime", System.currentTimeMillis() - 20000);
        this.phone.frames(1);
        assertEquals(5, n(this.ball, "level"));
        // Three speed-ups from 5 stop at 6; six slow-downs from 6 stop at 2.
        for (int i = 0; i < 3; i++) {
            call(this.ball, "accelerate", true);
        }
        assertEquals(6, n(this.ball, "level"));
        for (int i = 0; i < 6; i++) {
            call(this.ball, "accelerate", false);
        }
        assertEquals(2, n(this.ball, "level"));
    }

    @Test
    public void paddleStopsAtTheWalls() throws Exception {
        // 1100 is about 4.3 pixels: a move left stops at the wall, 4 pixels, and returns true; the
        // next move returns false.
        Phone.set(this.paddle, "xPos", 1100);
        assertTrue((Boolean) call(this.paddle, "moveLeft"));
        assertEquals(1024, n(this.paddle, "xPos"));
        assertFalse((Boolean) call(this.paddle, "moveLeft"));
        // With a 42-pixel paddle at 2 segments, the right limit is 172 - 42 = 130 pixels.
        Phone.set(this.paddle, "xPos", 44032 - 42 * 256 - 100);
        assertTrue((Boolean) call(this.paddle, "moveRight"));
        assertEquals(44032 - 42 * 256, n(this.paddle, "xPos"));
        assertFalse((Boolean) call(this.paddle, "moveRight"));
    }

    @Test
    public void paddleGrowsWithinTheWallsAndShrinksAroundTheHeldBall() throws Exception {
        // Growing against the right wall moves the paddle left so that its 52 pixels at 3 segments
        // still fit.
        Phone.set(this.paddle, "xPos", 44032 - 42 * 256);
        call(this.paddle, "changeLength", true);
        assertEquals(44032 - 52 * 256, n(this.paddle, "xPos"));
        // At the left wall it grows to the right, reaching 4 segments, 62 pixels, without moving.
        Phone.set(this.paddle, "xPos", 1024);
        call(this.paddle, "changeLength", true);
        assertEquals(1024, n(this.paddle, "xPos"));
        assertEquals(4, n(this.paddle, "segments"));
        // Shrinking from the wall keeps the centre; the held ball at the right end is put back on.
        Phone.set(this.ball, "x", 1024 + 55 * 256);
        call(this.paddle, "changeLength", false);
        assertEquals(3, n(this.paddle, "segments"));
        // Shrinking from 62 to 52 pixels keeps the centre, so the left edge moves 5 pixels right.
        assertEquals(1024 + 5 * 256, n(this.paddle, "xPos"));
        int right = n(this.paddle, "xPos") + 52 * 256;
        // The ball, held 55 pixels in and so past the shorter paddle, is put back 9 pixels in from
        // its right end.
        assertEquals(right - 9 * 256, n(this.ball, "x"));
    }

    @Test
    public void aFallingFrozenOrBurstPaddleRefusesMoves() throws Exception {
        // Each flag is set alone and cleared again, so each one refuses both moves by itself.
        for (String flag : new String[] {"falling", "blinking", "dead"}) {
            Phone.set(this.paddle, flag, true);
            assertFalse(flag, (Boolean) call(this.paddle, "moveLeft"));
            assertFalse(flag, (Boolean) call(this.paddle, "moveRight"));
            Phone.set(this.paddle, flag, false);
        }
        assertTrue((Boolean) call(this.paddle, "moveLeft"));
    }

    @Test
    public void loadLevelDecodesPickupKindsAndLeavesRowsPastTheCountEmpty() throws Exception {
        byte[][] colors = (byte[][]) Phone.get(this.game, "gridColors");
        // For each level: the row of its pickups, then pairs of column and pickup kind. Level 1's
        // row 4, for example, has kind 0 at column 1 and kind 2 at column 7.
        int[][] kinds = {{4, 1, 0, 4, 1, 7, 2, 10, 3, 11, 4}, {4, 0, 5, 3, 6, 6, 7, 9, 8, 11, 9}, {3, 1, 10, 4, 11, 7, 12, 10, 13}};
        for (int level = 0; level < 3; level++) {
            call(this.phone.screen, "loadLevel", level);
            int row = kinds[level][0];
            for (int i = 1; i < kinds[level].length; i += 2) {
                // Pickup bricks are type 6, and gridColors holds their kind.
                assertEquals(6, grid()[row][kinds[level][i]]);
                assertEquals(kinds[level][i + 1], colors[row][kinds[level][i]]);
            }
            // A cell that is not a pickup holds -1 in gridColors.
            assertEquals(-1, colors[row - 1][0]);
            // Rows after the last loaded one, up to row 18, have all 12 cells empty.
            for (int empty = row + 1; empty < 19; empty++) {
                assertArrayEquals(new byte[12], grid()[empty]);
            }
        }
        // Level 2's six type 5 bricks are not counted.
        call(this.phone.screen, "loadLevel", 1);
        assertEquals(48, n(this.phone.screen, "remainingBricks"));
    }

    @Test
    public void shotsHitShatterOrPierce() throws Exception {
        // Row 0 holds type 4 bricks: a plain shot costs one hit point, a piercing one breaks it.
        assertTrue((Boolean) call(this.phone.screen, "shotHitsBrick", new int[] {4, 22, 0}));
        assertEquals(1, n(this.game, "hitCount"));
        // A type 2 shot breaks the brick at column 2 outright and returns false.
        assertFalse((Boolean) call(this.phone.screen, "shotHitsBrick", new int[] {32, 22, 2}));
        this.phone.frames(1);
        // After the frame the plain shot's brick at column 0 has 3 of its 4 hit points left.
        assertEquals(3, ((byte[][]) Phone.get(this.game, "gridHitPoints"))[0][0]);
        assertEquals(0, grid()[0][2]);
        // A type 1 shot at 74, 38 clears rows 1 to 3, columns 4 to 6.
        assertTrue((Boolean) call(this.phone.screen, "shotHitsBrick", new int[] {74, 38, 1}));
        for (int row = 1; row <= 3; row++) {
            for (int column = 4; column <= 6; column++) {
                assertEquals(0, grid()[row][column]);
            }
        }
        // A shot at y = 100 is below the bricks and hits nothing.
        assertFalse((Boolean) call(this.phone.screen, "shotHitsBrick", new int[] {74, 100, 0}));
        // A shot leaving the list hands its place, type and all, to the next.
        int[][] shots = (int[][]) Phone.get(this.phone.screen, "shots");
        // A shot is {x, y, type}; the first is placed on a brick and the second in open space.
        shots[0] = new int[] {60, 22, 0};
        shots[1] = new int[] {100, 150, 2};
        Phone.set(this.phone.screen, "shotCount", 2);
        this.phone.frames(1);
        // The first is used up; the second moves into slot 0 and keeps type 2.
        assertEquals(1, n(this.phone.screen, "shotCount"));
        assertEquals(2, shots[0][2]);
    }

    @Test
    public void eachPickupTakesItsEffect() throws Exception {
        int x = n(this.paddle, "xPos") >> 8;
        int y = n(this.paddle, "yPos") >> 8;
        Object screen = this.phone.screen;
        // The bomb, kind 12, comes last, so every other pickup is taken before the paddle falls.
        int[] kinds = {0, 1, 10, 11, 2, 3, 4, 5, 6, 7, 8, 9, 13, 12};
        int[] paddleStates = new int[14];
        for (int i = 0; i < kinds.length; i++) {
            assertTrue((Boolean) call(screen, "debrisHitsPaddle", new int[] {kinds[i], x, y}));
            paddleStates[i] = n(this.paddle, "state");
            if (kinds[i] == 2) {
                // Kind 2 gives the big ball and lifts the held ball to 12 pixels above the paddle;
                // kind 3 turns it back.
                assertEquals(1, n(this.ball, "frame"));
                assertEquals(n(this.paddle, "yPos") - 12 * 256, n(this.ball, "y"));
            } else if (kinds[i] == 3) {
                assertEquals(0, n(this.ball, "frame"));
            } else if (kinds[i] == 4) {
                assertEquals(3, n(this.paddle, "segments"));
            } else if (kinds[i] == 5) {
                assertEquals(2, n(this.paddle, "segments"));
            } else if (kinds[i] == 6) {
                // Kind 6 brings the balls to 3, kind 7 the lives to 6, and kinds 8 and 9 raise
                // then lower the ball's speed level by one.
                assertEquals(3, n(screen, "ballCount"));
            } else if (kinds[i] == 7) {
                assertEquals(6, n(screen, "lives"));
            } else if (kinds[i] == 8) {
                assertEquals(5, n(this.ball, "level"));
            } else if (kinds[i] == 9) {
                assertEquals(4, n(this.ball, "level"));
            }
        }
        assertTrue((Boolean) Phone.get(this.paddle, "sticky"));
        // Kind 0 leaves the paddle state at 0 and makes it sticky; kind 1 sets state 1, which
        // kinds 10 and 11 keep.
        assertArrayEquals(new int[] {0, 1, 1, 1}, Arrays.copyOf(paddleStates, 4));
        assertEquals(1, n(screen, "shotType"));
        assertTrue((Boolean) Phone.get(this.paddle, "blinkArmed"));
        // The bomb drops the paddle and loses the held ball.
        assertTrue((Boolean) Phone.get(this.paddle, "falling"));
        assertNull(Phone.get(this.game, "activeBall"));
        // Of the three balls, the bomb loses the held one and leaves 2.
        assertEquals(2, n(screen, "ballCount"));
        // Each of the 14 pickups scored 500.
        assertEquals(14 * 500, n(screen, "pendingScore"));
        // A falling paddle catches nothing.
        assertFalse((Boolean) call(screen, "debrisHitsPaddle", new int[] {7, x, y}));
    }

    @Test
    public void onceTheLevelIsClearedOnlyTheBombAndALifeTakeEffect() throws Exception {
        int x = n(this.paddle, "xPos") >> 8;
        int y = n(this.paddle, "yPos") >> 8;
        // No bricks left: the sticky pickup is ignored while the extra life is given, and both
        // still score 500.
        Phone.set(this.phone.screen, "remainingBricks", 0);
        call(this.phone.screen, "debrisHitsPaddle", new int[] {0, x, y});
        call(this.phone.screen, "debrisHitsPaddle", new int[] {7, x, y});
        assertFalse((Boolean) Phone.get(this.paddle, "sticky"));
        assertEquals(6, n(this.phone.screen, "lives"));
        assertEquals(1000, n(this.phone.screen, "pendingScore"));
    }

    @Test
    public void scoreTableKeepsOrderAndSurvivesASaveAndLoad() throws Exception {
        Object screen = this.phone.screen;
        int[] scores = (int[]) Phone.get(this.game, "highScores");
        String[] names = (String[]) Phone.get(this.game, "highNames");
        // A missing record gave the defaults.
        assertEquals(0, n(this.game, "mode"));
        assertEquals(5, n(screen, "lives"));
        assertArrayEquals(new int[10], scores);
        assertEquals(call(this.phone.type("Images"), "getText", (byte) 20), names[9]);
        // A score of 0 finds no slot in the table.
        assertEquals(-1, call(screen, "findScoreSlot", 0));
        // 500 goes above the first 300, and the second 300 goes after the equal score already
        // there.
        call(screen, "insertScore", 300, "A");
        call(screen, "insertScore", 500, "B");
        call(screen, "insertScore", 300, "C");
        assertArrayEquals(new int[] {500, 300, 300, 0}, Arrays.copyOf(scores, 4));
        assertArrayEquals(new String[] {"B", "A", "C"}, Arrays.copyOf(names, 3));
        Phone.set(this.game, "mode", (byte) 2);
        Phone.set(screen, "level", 7);
        Phone.set(screen, "score", 1234);
        call(screen, "saveScores");
        Phone.set(this.game, "mode", (byte) 0);
        call(screen, "resetProgress");
        // The top score is cleared in memory, so the 500 read back must come from the saved
        // record.
        scores[0] = 0;
        call(screen, "loadScores");
        assertEquals(2, n(this.game, "mode"));
        assertEquals(7, n(screen, "level"));
        // The world is worked out from the saved level: (7 - 1) / 3 + 1 = 3.
        assertEquals(3, n(screen, "world"));
        assertEquals(1234, n(screen, "score"));
        assertEquals(500, scores[0]);
    }

    @Test
    public void cancelLeavesTheScoreOutOfTheTable() throws Exception {
        Phone.set(this.phone.screen, "score", 900);
        // 900 would enter the table; cancel goes back to state 15 without adding it.
        call(this.phone.screen, "showNameEntry");
        this.phone.settle();
        this.phone.display.commandAction((Command) Phone.get(this.phone.screen, "cancelCommand"), this.phone.display.getCurrent());
        this.phone.settle();
        assertEquals(15, this.phone.state());
        assertEquals(0, ((int[]) Phone.get(this.game, "highScores"))[0]);
    }

    @Test
    public void soundModesMuteAllOrAllButTheMusic() throws Exception {
        Object sound = Phone.get(this.game, "sound");
        Player[] players = (Player[]) Phone.get(sound, "players");
        // In mode 2 sound 4 is muted while the music, sound 0, still plays; stopAll first makes
        // sure no player is left running.
        Phone.set(this.game, "mode", (byte) 2);
        call(sound, "stopAll");
        call(sound, "play", (byte) 4);
        assertNotEquals(Player.STARTED, players[4].getState());
        call(sound, "play", (byte) 0);
        assertEquals(Player.STARTED, players[0].getState());
        // Mode 1 mutes the music too.
        Phone.set(this.game, "mode", (byte) 1);
        call(sound, "stopAll");
        call(sound, "play", (byte) 0);
        assertNotEquals(Player.STARTED, players[0].getState());
    }

    @Test
    public void wrapTextKeepsNewlinesSplitsLongWordsAndStaysWithin160Pixels() throws Exception {
        Object font = Phone.get(this.game, "font");
        StringBuffer longWord = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            longWord.append('w');
        }
        // A blank line between "one" and "two", and a 40-letter word too wide for any single line.
        String text = "one\n\ntwo three four five six seven eight nine ten " + longWord + " end";
        String[] lines = (String[]) call(Phone.get(this.phone.screen, "resources"), "wrapText", text, font);
        assertEquals("one", lines[0]);
        assertEquals("", lines[1]);
        StringBuffer joined = new StringBuffer();
        for (String line : lines) {
            // Every line must be under 160 pixels in the game's own font.
            assertTrue(line, ((Font) font).stringWidth(line) < 160);
            joined.append(line);
        }
        assertTrue(lines.length > 4);
        // With spaces and newlines removed, the joined lines match the text, so wrapping loses and
        // adds no characters.
        assertEquals(text.replace(" ", "").replace("\n", ""), joined.toString().replace(" ", ""));
    }
}
