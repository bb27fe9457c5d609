/*
 * Plays the game end to end through Phone: each test starts its own emulated phone, drives it with
 * key taps, waits for the game's state number to change and reads the game's fields by reflection.
 * Some tests let the game's loop run and wait on real time; others hold the loop and paint frames
 * themselves, so every step is counted exactly. Tests that pass "file" keep the record store in
 * files, which wipeFileStore clears first, so saved progress can outlive one phone and be read by
 * the next. The @After method closes whichever phone the test left in the phone field.
 */
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** One test for each thing a player does, played on the phone as a player plays it. */
public class JobsTest {
    Phone phone;

    @After
    public void close() throws Exception {
        // A test can fail before its phone is made, leaving this null.
        if (this.phone != null) {
            this.phone.close();
        }
    }

    /**
     * Reads a numeric field of the running game screen object.
     */
    int num(String field) throws Exception {
        return Phone.num(this.phone.screen, field);
    }

    /**
     * The target is the GameScreen class itself, so Phone.get reads a static field.
     */
    Object game(String field) throws Exception {
        return Phone.get(this.phone.type("GameScreen"), field);
    }

    /**
     * The sound object's players are indexed by sound number; callers compare the result with
     * Player.STARTED.
     */
    int playerState(int sound) throws Exception {
        Player[] players = (Player[]) Phone.get(game("sound"), "players");
        return players[sound].getState();
    }

    /** Held frames: the ball is launched and dropped past the paddle until every life is gone. */
    void loseEveryBall() throws Exception {
        // The loop is held, so each FIRE tap returns at once and the frames below are the only
        // ones that run.
        while (num("lives") > 0) {
            this.phone.tap(Phone.FIRE);
            this.phone.frames(1);
            // 52480 is 205 pixels at 8 fraction bits.
            Phone.set(this.phone.ball(0), "y", 52480);
            this.phone.frames(1);
            assertEquals(0, num("ballCount"));
            // Frames run until a fresh ball is served or the state leaves 45, which happens once
            // the last life is gone and ends the outer loop.
            while (num("ballCount") == 0 && this.phone.state() == 45) {
                this.phone.frames(1);
            }
        }
    }

    @Test
    public void startShowsBothLogosTheLoadingBarTheTitleAndTheMenu() throws Exception {
        this.phone = Phone.start("memory");
        // The "memory" store keeps no data between phones.
        this.phone.waitState(5);
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(6);
        // Taken when state 6 appears, so the assertion below requires state 6 to last at least
        // 1000 ms.
        long shown = System.currentTimeMillis();
        this.phone.waitState(7);
        assertTrue(System.currentTimeMillis() - shown >= 20 * 50);
        this.phone.waitState(8);
        assertEquals(7, num("progress"));
        // The image in slot 11 must be loaded by the time state 8 is reached.
        assertNotNull(((Object[]) Phone.get(this.phone.type("Images"), "images"))[11]);
        this.phone.tap(Phone.DOWN);
        this.phone.waitState(15);
    }

    @Test
    public void menuTurnsWrapsAndPicksTheMiddleEntry() throws Exception {
        this.phone = Phone.atMenu("memory");
        // The array is kept and read again after each key, so the assertions rely on the game
        // updating this same array in place.
        int[] selection = (int[]) this.phone.screen("menuSelection");
        assertArrayEquals(new int[] {6, 0, 1}, selection);
        // The three visible entries wrap over indices 0 to 6: from a middle entry of 0, three UPs
        // go 0, 6, 5, 4, giving {3, 4, 5}; four DOWNs then go 5, 6, 0, 1, giving {0, 1, 2}.
        this.phone.tap(Phone.UP);
        this.phone.tap(Phone.UP);
        this.phone.tap(Phone.UP);
        assertArrayEquals(new int[] {3, 4, 5}, selection);
        for (int i = 0; i < 4; i++) {
            this.phone.tap(Phone.DOWN);
        }
        assertArrayEquals(new int[] {0, 1, 2}, selection);
        // One more DOWN puts entry 2 in the middle, and FIRE on it leads to state 30.
        this.phone.tap(Phone.DOWN);
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(30);
    }

    @Test
    public void newGameShowsTheIntrosThenTheBoardWithAHeldBall() throws Exception {
        this.phone = Phone.atMenu("memory");
        // FIRE picks entry 0, the middle one at the start.
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(36);
        Phone.waitFor("the world's message", () -> this.phone.screen("textLines") != null);
        this.phone.tapUntil(36, 40);
        this.phone.tapUntil(40, 45);
        assertEquals(60, num("remainingBricks"));
        Object ball = this.phone.ball(0);
        assertSame(ball, game("activeBall"));
        assertEquals(0, Phone.num(ball, "state"));
        // The held ball sits 8 pixels above the paddle's top.
        assertEquals(Phone.num(this.phone.paddle(), "yPos") - 8 * 256, Phone.num(ball, "y"));
    }

    @Test
    public void paddleCarriesTheHeldBallAndFireLaunchesItAtTheBricks() throws Exception {
        this.phone = Phone.inGame();
        this.phone.hold();
        Object paddle = this.phone.paddle();
        Object ball = this.phone.ball(0);
        int start = Phone.num(paddle, "xPos");
        // The ball's offset from the paddle's left edge while the ball is held, in 256ths of a
        // pixel.
        int offset = Phone.num(ball, "x") - start;
        this.phone.press(Phone.LEFT);
        int[] steps = new int[5];
        for (int i = 0; i < 5; i++) {
            int before = Phone.num(paddle, "xPos");
            this.phone.frames(1);
            steps[i] = before - Phone.num(paddle, "xPos");
            // The carried ball may lag the paddle by up to 10 pixels during a move.
            assertTrue(Phone.num(ball, "x") - Phone.num(paddle, "xPos") <= offset + 2560);
        }
        // The step grows by 2 pixels each frame until it reaches its 8-pixel limit on the fourth
        // frame.
        assertArrayEquals(new int[] {512, 1024, 1536, 2048, 2048}, steps);
        this.phone.release(Phone.LEFT);
        assertEquals(0, Phone.num(paddle, "speedIndex"));
        this.phone.frames(10);
        // Ten frames after the key is let go, the ball is back at its starting offset.
        assertEquals(offset, Phone.num(ball, "x") - Phone.num(paddle, "xPos"));
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        assertNull(game("activeBall"));
        assertEquals(1, Phone.num(ball, "state"));
        // Up to 200 frames for the launched ball to break its first brick.
        for (int i = 0; i < 200 && num("remainingBricks") == 60; i++) {
            this.phone.frames(1);
        }
        assertEquals(59, num("remainingBricks"));
        assertTrue(num("pendingScore") > 0);
    }

    @Test
    public void aPickupFromItsBrickIsCaughtWithThePaddle() throws Exception {
        this.phone = Phone.inGame();
        this.phone.hold();
        Object paddle = this.phone.paddle();
        this.phone.press(Phone.RIGHT);
        this.phone.frames(20);
        this.phone.release(Phone.RIGHT);
        // After 20 frames to the right, the paddle's right edge is at 172 pixels, 44032 in fixed
        // point.
        assertEquals(44032, Phone.num(paddle, "xPos") + (Integer) Phone.call(paddle, "getFixedWidth"));
        // Row 4, column 11 of level 1 holds the longer-paddle pickup.
        Phone.call(this.phone.type("GameScreen"), "markCell", 4, 11, true);
        // Up to 300 frames for the pickup from the broken brick to reach the paddle, which it
        // changes from 2 segments to 3.
        for (int i = 0; i < 300 && Phone.num(paddle, "segments") == 2; i++) {
            this.phone.frames(1);
        }
        assertEquals(3, Phone.num(paddle, "segments"));
        assertEquals(100 + 500, num("pendingScore"));
        assertEquals(0, num("debrisCount"));
        // With ten pickups still falling, the next type 6 brick drops its own as well.
        for (int column = 0; column < 10; column++) {
            Phone.call(this.phone.screen, "addDebris", 7, 5, column);
        }
        Phone.call(this.phone.type("GameScreen"), "markCell", 4, 7, true);
        this.phone.frames(10);
        assertEquals(0, num("effectCount"));
        assertEquals(11, num("debrisCount"));
    }

    @Test
    public void aGunShootsAlternatingSidesAndTwiceWhenDoubled() throws Exception {
        this.phone = Phone.inGame();
        this.phone.hold();
        Object paddle = this.phone.paddle();
        // The kind 1 pickup is dropped straight onto the paddle; 40 frames are allowed for it to
        // land and set paddle state 1.
        Phone.call(this.phone.screen, "addDebris", 1, 18, 4);
        this.phone.frames(40);
        assertEquals(1, Phone.num(paddle, "state"));
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        int[][] shots = (int[][]) this.phone.screen("shots");
        int left = Phone.num(paddle, "xPos") / 256 + 1;
        // Two taps produce just one shot, fired from the paddle's left side, one pixel in from its
        // edge.
        assertEquals(1, num("shotCount"));
        assertEquals(left, shots[0][0]);
        // A tap right after a shot adds none; after 500 ms the next one does.
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        assertEquals(1, num("shotCount"));
        Thread.sleep(500);
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        assertEquals(2, num("shotCount"));
        // The second shot leaves from the right side: 42 pixels of paddle less 3 and 2, 37 pixels
        // right of the first.
        assertEquals(left + 42 - 3 - 2, shots[1][0]);
        // A second kind 1 pickup raises paddle state to 2, where each FIRE tap adds two shots.
        Phone.call(this.phone.screen, "addDebris", 1, 18, 4);
        this.phone.frames(40);
        assertEquals(2, Phone.num(paddle, "state"));
        Thread.sleep(500);
        int before = num("shotCount");
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        assertEquals(before + 2, num("shotCount"));
    }

    @Test
    public void levelsRunThroughSixteenWorldsToTheEnd() throws Exception {
        this.phone = Phone.inGame();
        Class<?> images = this.phone.type("Images");
        // Counts how many boards were shown with each backgroundIndex, 0 to 5.
        int[] stages = new int[6];
        int intros = 0;
        while (true) {
            this.phone.waitState(45);
            stages[Phone.num(images, "backgroundIndex")]++;
            // Three levels to a world: levels 1 to 3 are world 1 and level 4 is world 2.
            assertEquals((num("level") - 1) / 3 + 1, num("world"));
            // STAR clears the level, leading to state 50, and FIRE leaves it.
            this.phone.tap(Phone.STAR);
            this.phone.waitState(50);
            this.phone.tap(Phone.FIRE);
            Phone.waitFor("an intro", () -> this.phone.state() == 36 || this.phone.state() == 40);
            // After the last level the world reads 17, and the game has gone to an intro state;
            // the loop stops there.
            if (num("world") == 17) {
                break;
            }
            // State 36 is shown only when the world changes; otherwise the game goes to state 40
            // directly.
            if (this.phone.state() == 36) {
                intros++;
                this.phone.tapUntil(36, 40);
            }
            this.phone.tapUntil(40, 45);
        }
        // Level counts one past the last level played, so 48 levels were played.
        assertEquals(48, num("level") - 1);
        // Sixteen worlds, but the first world's intro was passed by Phone.inGame before the loop
        // began.
        assertEquals(15, intros);
        // The 48 boards split as three for each of backgrounds 1 to 4 and 36 for background 5;
        // background 0 is never shown.
        assertArrayEquals(new int[] {0, 3, 3, 3, 3, 36}, stages);
        this.phone.tapUntil(36, 55);
    }

    @Test
    public void losingTheLastBallCostsALifeAndTheLastLifeEndsTheGame() throws Exception {
        this.phone = Phone.inGame();
        // The game is started again from its own menu, so that none is left paused.
        this.phone.tap(Phone.SOFT_RIGHT);
        this.phone.tap(Phone.UP);
        this.phone.tap(Phone.FIRE);
        this.phone.tapUntil(36, 40);
        this.phone.tapUntil(40, 45);
        this.phone.hold();
        // The bomb takes the held ball, the only one, with the paddle: that too costs a life.
        Phone.call(this.phone.screen, "addDebris", 12, 18, 5);
        // Losing the paddle and its only ball takes one of the 5 lives.
        this.phone.frames(10);
        assertEquals(4, num("lives"));
        // Up to 100 frames for the next ball to be served.
        for (int i = 0; i < 100 && num("ballCount") == 0; i++) {
            this.phone.frames(1);
        }
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        // With the only ball dropped out of play, a second life is lost and the paddle is marked
        // dead.
        Phone.set(this.phone.ball(0), "y", 52480);
        this.phone.frames(1);
        assertEquals(3, num("lives"));
        assertTrue((Boolean) Phone.get(this.phone.paddle(), "dead"));
        // Six frames later a new ball is served and held on the paddle.
        this.phone.frames(6);
        assertEquals(1, num("ballCount"));
        assertSame(this.phone.ball(0), game("activeBall"));
        loseEveryBall();
        // With no lives left the game goes to state 36; one frame later sound 1 is playing, and
        // FIRE moves on to state 55.
        assertEquals(36, this.phone.state());
        this.phone.frames(1);
        assertEquals(Player.STARTED, playerState(1));
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        assertEquals(55, this.phone.state());
        // The bomb's points made a high score; left out, the menu's Continue starts a game, as
        // none is paused.
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        this.phone.settle();
        // The cancel command is sent to the current displayable as the host would send it, then
        // the loop is let run again to return to state 15.
        this.phone.display.commandAction((Command) this.phone.screen("cancelCommand"), this.phone.display.getCurrent());
        this.phone.resume();
        this.phone.waitState(15);
        this.phone.tap(Phone.DOWN);
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(36);
    }

    @Test
    public void aHighScoreAsksForANameAndEntersTheTable() throws Exception {
        this.phone = Phone.inGame();
        this.phone.hold();
        // Breaking the brick at row 4, column 0 scores 50, enough to enter the empty table.
        Phone.call(this.phone.type("GameScreen"), "markCell", 4, 0, true);
        this.phone.frames(5);
        loseEveryBall();
        this.phone.frames(1);
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        // The second FIRE leads to the name box; settle lets the display switch to it.
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        this.phone.settle();
        TextBox name = (TextBox) this.phone.screen("nameBox");
        assertSame(name, this.phone.display.getCurrent());
        Command ok = (Command) this.phone.screen("okCommand");
        // OK with an empty name leaves the box on screen.
        this.phone.display.commandAction(ok, name);
        this.phone.settle();
        assertSame(name, this.phone.display.getCurrent());
        name.setString("ANN");
        // With a name given, OK returns to the game screen in state 30 and puts 50 points for ANN
        // at the top of the table.
        this.phone.display.commandAction(ok, name);
        this.phone.settle();
        assertSame(this.phone.screen, this.phone.display.getCurrent());
        assertEquals(30, this.phone.state());
        assertEquals(50, ((int[]) game("highScores"))[0]);
        assertEquals("ANN", ((String[]) game("highNames"))[0]);
    }

    @Test
    public void helpAndAboutScrollAndTheSoftKeyLeavesThem() throws Exception {
        this.phone = Phone.atMenu("memory");
        // Three UPs from the start put entry 4 in the middle, as traced in the menu test; FIRE on
        // it leads to state 25.
        for (int i = 0; i < 3; i++) {
            this.phone.tap(Phone.UP);
        }
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(25);
        // DOWN stays pressed while the loop runs, and the test polls for up to 5 s until the list
        // has scrolled at least two steps.
        this.phone.press(Phone.DOWN);
        long end = System.currentTimeMillis() + 5000;
        while (num("listScroll") < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        this.phone.release(Phone.DOWN);
        assertTrue(num("listScroll") >= 2);
        this.phone.tap(Phone.SOFT_LEFT);
        this.phone.waitState(15);
        // One entry down from there leads to state 20, whose list opens back at the top.
        this.phone.tap(Phone.DOWN);
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(20);
        assertEquals(0, num("listScroll"));
        this.phone.tap(Phone.SOFT_LEFT);
        this.phone.waitState(15);
    }

    @Test
    public void soundEntryCyclesItsModesAndTheMusicFollows() throws Exception {
        this.phone = Phone.atMenu("memory");
        assertEquals(Player.STARTED, playerState(0));
        // Three DOWNs put entry 3 in the middle; each FIRE on it steps the sound mode.
        for (int i = 0; i < 3; i++) {
            this.phone.tap(Phone.DOWN);
        }
        Class<?> screen = this.phone.type("GameScreen");
        int[] modes = new int[3];
        for (int i = 0; i < 3; i++) {
            this.phone.tap(Phone.FIRE);
            Thread.sleep(200);
            // The 200 ms sleep lets the game's loop handle the tap before mode and music are read.
            modes[i] = Phone.num(screen, "mode");
            // Music, player 0, plays in every mode but mode 1.
            assertEquals(modes[i] != 1, playerState(0) == Player.STARTED);
        }
        // The mode goes from 0 to 1, to 2, then back to 0.
        assertArrayEquals(new int[] {1, 2, 0}, modes);
        for (int i = 0; i < 3; i++) {
            this.phone.tap(Phone.UP);
        }
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(36);
        Thread.sleep(200);
        // After three UPs put entry 0 back in the middle, a new game starts and sound 4 plays.
        assertEquals(Player.STARTED, playerState(4));
    }

    @Test
    public void pauseAndTheInGameMenuReturnToTheSameGame() throws Exception {
        this.phone = Phone.inGame();
        Object ball = this.phone.ball(0);
        this.phone.tap(Phone.SOFT_LEFT);
        // SOFT_LEFT leads to state 110; 200 ms later the game is still there, so it waits for a
        // key.
        this.phone.waitState(110);
        Thread.sleep(200);
        assertEquals(110, this.phone.state());
        // Any key, here LEFT, goes back to state 45.
        this.phone.tap(Phone.LEFT);
        this.phone.waitState(45);
        this.phone.tap(Phone.SOFT_RIGHT);
        this.phone.waitState(15);
        // SOFT_RIGHT opens the menu with entry 1 in the middle; FIRE on it returns to the same
        // game, with the same ball object and all 60 bricks.
        assertArrayEquals(new int[] {0, 1, 2}, (int[]) this.phone.screen("menuSelection"));
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(45);
        assertSame(ball, this.phone.ball(0));
        assertEquals(60, num("remainingBricks"));
    }

    /** A fresh file record store, kept under the tests' own user.home. */
    static void wipeFileStore() {
        // The emulator's file record store lives in this directory.
        wipe(new File(System.getProperty("user.home"), ".microemulator"));
    }

    /**
     * Children are deleted first because File.delete fails on a directory that is not empty;
     * listFiles gives null for a plain file or a missing path.
     */
    static void wipe(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                wipe(child);
            }
        }
        file.delete();
    }

    /** Plays a new game, breaks one brick and clears the first level with the * key. */
    void playToLevelTwo() throws Exception {
        // Expects the menu with entry 0 in the middle.
        this.phone.tap(Phone.FIRE);
        this.phone.tapUntil(36, 40);
        this.phone.tapUntil(40, 45);
        this.phone.hold();
        // One brick, worth 50, is broken in held frames; the loop then runs again so that the STAR
        // tap is handled by the game.
        Phone.call(this.phone.type("GameScreen"), "markCell", 4, 0, true);
        this.phone.frames(5);
        this.phone.resume();
        this.phone.tap(Phone.STAR);
        // Level 2 is in the same world, so no world intro comes before state 40.
        this.phone.tapUntil(50, 40);
        this.phone.tapUntil(40, 45);
    }

    void waitClosed() throws Exception {
        // Gives up silently after 5 s, leaving the checks that follow to fail.
        long end = System.currentTimeMillis() + 5000;
        while (Phone.get(this.phone.midlet, "gameScreen") != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void continueStartsAtTheLevelSavedWhenTheGameLastClosed() throws Exception {
        wipeFileStore();
        this.phone = Phone.atMenu("file");
        playToLevelTwo();
        this.phone.tap(Phone.SOFT_RIGHT);
        this.phone.waitState(15);
        this.phone.tap(Phone.UP);
        this.phone.tap(Phone.UP);
        this.phone.tap(Phone.FIRE);
        waitClosed();
        // A second phone reads the same file store; one DOWN from {6, 0, 1} puts entry 1 in the
        // middle, and FIRE on it resumes at level 2 with the saved score and 5 lives.
        this.phone = Phone.atMenu("file");
        this.phone.tap(Phone.DOWN);
        this.phone.tap(Phone.FIRE);
        this.phone.waitState(40);
        assertEquals(2, num("level"));
        assertEquals(50, num("score"));
        assertEquals(5, num("lives"));
    }

    @Test
    public void closingTheGameSavesTheTableTheSoundAndTheProgress() throws Exception {
        wipeFileStore();
        this.phone = Phone.atMenu("file");
        // Three DOWNs and FIRE step the sound mode from 0 to 1, as in the sound test; three UPs
        // bring entry 0 back to the middle for playToLevelTwo.
        for (int i = 0; i < 3; i++) {
            this.phone.tap(Phone.DOWN);
        }
        this.phone.tap(Phone.FIRE);
        for (int i = 0; i < 3; i++) {
            this.phone.tap(Phone.UP);
        }
        playToLevelTwo();
        Phone.call(this.phone.screen, "insertScore", 700, "BEA");
        // Closing goes through destroyApp; the next phone finds the mode, progress and table saved
        // in the file store.
        this.phone.close();
        this.phone = Phone.atMenu("file");
        assertEquals(1, Phone.num(this.phone.type("GameScreen"), "mode"));
        assertEquals(2, num("level"));
        assertEquals(50, num("score"));
        assertEquals("BEA", ((String[]) game("highNames"))[0]);
        assertEquals(700, ((int[]) game("highScores"))[0]);
    }

    @Test
    public void starClearsTheLevelAndTheScoreCountsOnce() throws Exception {
        this.phone = Phone.inGame();
        this.phone.hold();
        Phone.call(this.phone.type("GameScreen"), "markCell", 4, 0, true);
        this.phone.frames(5);
        // STAR clears the level at once: state 50 follows in one frame, with the level at 2 and
        // the 50 points added to the score.
        this.phone.tap(Phone.STAR);
        this.phone.frames(1);
        assertEquals(50, this.phone.state());
        assertEquals(2, num("level"));
        assertEquals(50, num("score"));
        this.phone.tap(Phone.FIRE);
        this.phone.frames(1);
        this.phone.resume();
        this.phone.waitState(40);
        this.phone.tapUntil(40, 45);
        // Level 2 has 48 counted bricks.
        assertEquals(48, num("remainingBricks"));
        this.phone.hold();
        // Clearing level 2 with no bricks broken leaves the score at 50, so the level 1 points
        // were not added again.
        this.phone.tap(Phone.STAR);
        this.phone.frames(1);
        assertEquals(50, num("score"));
    }

    @Test
    public void hidingTheGameStopsTheSoundAndHaltsItUntilShown() throws Exception {
        this.phone = Phone.atMenu("memory");
        assertEquals(Player.STARTED, playerState(0));
        // A Form replaces the game screen as a call would; the music stops and animFrame does not
        // advance over 300 ms.
        this.phone.display.setCurrent(new Form("call"));
        this.phone.settle();
        Thread.sleep(100);
        assertFalse(Player.STARTED == playerState(0));
        int frame = num("animFrame");
        Thread.sleep(300);
        assertEquals(frame, num("animFrame"));
        // Putting the game screen back starts the music again and lets the frames go on.
        this.phone.display.setCurrent((javax.microedition.lcdui.Displayable) this.phone.screen);
        this.phone.settle();
        Thread.sleep(300);
        assertEquals(Player.STARTED, playerState(0));
        assertNotEquals(frame, num("animFrame"));
    }
}
