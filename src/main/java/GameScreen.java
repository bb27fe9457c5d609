/*
 * Runs a brick-breaking game on a 176x220 full-screen canvas. A background thread ticks about
 * every 50 ms and asks for repaints, and paint() both draws the frame and advances a state machine
 * keyed on the byte `state`. Key events only record the last key code and game action; each paint
 * case reads them and then clears them. Static arrays hold the 19x12 brick grid, its hit points,
 * its pickup types and the balls. An off-screen back buffer keeps the static board, so only
 * changed cells, counters and moving sprites are redrawn. Progress and high scores persist in a
 * record store, and a TextBox collects a player name for a new high score.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class GameScreen
extends Canvas
implements Runnable, CommandListener {
    // -555 means no key since the last frame
    int lastGameAction = -555;
    /**
     * Raw code of the last key pressed. Paint cases compare it with digit keys and with the
     * negative codes -6, -7 and -1001, and clearKeys resets it to -555.
     */
    int lastKeyCode = -555;
    // 11 while a key is held, 10 after release
    int keyState = 10;
    /**
     * Current screen or phase, which paint switches on. Most changes go through setState, but
     * several places assign it directly and so skip setState's per-state resets.
     */
    byte state;
    /**
     * State to return to after pause state 110 or after the in-game menu. setState(110) records
     * it, and so does handleMenuInput.
     */
    byte previousState;
    static Font font = null;
    static Font boldFont = null;
    static int fontHeight;
    static int boldFontHeight;
    Thread thread = null;
    /**
     * Gates the per-frame work in run(). hideNotify and showNameEntry clear it, while showNotify
     * and commandAction set it. While it is false the thread still sleeps each frame but loads
     * nothing and repaints nothing.
     */
    static boolean running = false;
    GameMidlet midlet = null;
    static Random random = new Random(System.currentTimeMillis());
    /**
     * Frame counter shared by two screens. The logo screens use it as a timeout and move on after
     * 21 frames. The menu uses it as an index into bounceOffsets.
     */
    int animFrame = 0;
    /**
     * Index of the first visible entry in drawList.
     */
    int listScroll;
    /**
     * True when the menu was opened from a running game, so that choosing entry 1 resumes
     * previousState instead of starting a level.
     */
    boolean pendingReturn = false;
    /**
     * Pixel y of the first visible list row. It slides 2 pixels per held-key frame between row
     * boundaries, which makes the list scroll smoothly.
     */
    int listY;
    /**
     * Kept even by the constructor, so that drawList's 2-pixel steps land exactly on a row
     * boundary. An odd height would step past the equality tests used there.
     */
    int lineHeight;
    /**
     * Indexes into Images.menuTexts for the three visible menu rows. Entry [1] is the highlighted
     * one, and all three move together and wrap at either end.
     */
    int[] menuSelection = new int[]{6, 0, 1};
    /**
     * Twelve offsets that rise to 5 and fall back, so the menu arrows bob by up to 5 pixels over
     * 12 frames.
     */
    static final int[] bounceOffsets = new int[]{0, 1, 2, 3, 4, 5, 5, 4, 3, 2, 1, 0};
    static SoundPlayer sound;
    /**
     * Off-screen image holding the board background, the bricks, the lives and the score. Gameplay
     * frames blit it first, and cleared or damaged cells are patched into it instead of redrawing
     * everything.
     */
    Image backBuffer;
    Graphics backGraphics;
    static Image levelImage;
    /**
     * Three levels make a world. loadScores derives world from level, and paint case 50 increments
     * world once level passes world * 3.
     */
    int world = 1;
    int level = 1;
    int score;
    /**
     * Points earned in the current level. They are added to score only when the level is cleared,
     * the game ends or the final world is reached, and drawScore shows score plus pendingScore.
     */
    int pendingScore;
    int lives = 5;
    static Paddle paddle;
    /**
     * The ball resting on the paddle and waiting for launch; null once it has been launched.
     */
    static Glider activeBall;
    /**
     * Up to 9 live balls, kept packed at the front; ballCount gives how many there are. Removal
     * shifts later entries down and nulls the freed tail slot.
     */
    static Glider[] balls = new Glider[9];
    int ballCount;
    /**
     * Start of the 20-second period after which updateBalls speeds up every ball. A launch or a
     * new ball restarts it.
     */
    long lastTime;
    Command okCommand;
    Command cancelCommand;
    TextBox nameBox;
    Images resources;
    String[] textLines = null;
    long frameStart;
    Image logoImage;
    /**
     * Loading-bar step from 0 to 7. Each step is 13 pixels wide, so step 7 fills 91 pixels, which
     * is the 95-pixel frame minus 2 pixels on each side.
     */
    int progress;
    static int hitCount = 0;
    /**
     * Cells hit during the current frame as {row, col}, with hitCount entries used. drawBoard
     * drains the queue once per gameplay frame.
     */
    static int[][] hits = new int[10][2];
    /**
     * Running brick effects as {row, col, brick type, kind 1 or 2, frame index}, with effectCount
     * entries used.
     */
    int[][] effects = new int[40][5];
    int effectCount;
    long lastShot;
    /**
     * Active shots as {x, y, shotType}, with shotCount entries used.
     */
    int[][] shots = new int[10][3];
    int shotCount;
    byte shotType = -1;
    /**
     * In single-gun mode, flips each shot between the paddle's left and right edge.
     */
    boolean alternate = false;
    /**
     * Falling pickups as {type, x, y}, with debrisCount entries used.
     */
    int[][] debris = new int[19 * 12][5];
    int debrisCount;
    /**
     * Brick type per cell, in 19 rows of 12 columns; 0 means empty. gridHitPoints holds the
     * remaining hits. gridColors holds the pickup type for type-6 bricks and -1 for all other
     * cells.
     */
    static byte[][] grid = new byte[19][12];
    static byte[][] gridHitPoints = new byte[19][12];
    static byte[][] gridColors = new byte[19][12];
    /**
     * Starting hit points, indexed by brick type minus 1. Type 5 starts at 25 and is never counted
     * in remainingBricks, so a level can be cleared without breaking it.
     */
    static final byte[] hitPointsTable = new byte[]{1, 2, 3, 4, 25, 1, 1};
    int remainingBricks;
    /**
     * Cycles 0, 1, 2 from the menu and is saved with the scores. Menu actions, showNotify and
     * level start read it to decide whether sound 0 plays or all sounds stop.
     */
    static byte mode = 0;
    /**
     * Ten scores, kept in descending order by insertScore, with the names of their holders in the
     * matching slots of highNames.
     */
    static int[] highScores = new int[10];
    static String[] highNames = new String[10];

    /**
     * Chooses the plain font from Images.fontSize, where "1" gives small, "3" gives large, and
     * null, "2" or any other value gives medium. It then computes the line height, stores the
     * midlet and starts the game thread at logo state 5. Any failure prints the error and exits
     * the game.
     */
    public GameScreen(GameMidlet gameMidlet) throws Exception {
        new Fixed();
        try {
            this.setFullScreenMode(true);
            this.resources = new Images();
            if (Images.fontSize == null || Images.fontSize.equals("2")) {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            } else if (Images.fontSize.equals("1")) {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            } else if (Images.fontSize.equals("3")) {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            } else {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            }
            boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            fontHeight = font.getHeight();
            boldFontHeight = boldFont.getHeight();
            this.lineHeight = fontHeight + 4;
            // Rounds the line height up to even. For example, a font height of 13 gives 17, which
            // becomes 18.
            int n2 = this.lineHeight % 2;
            if (n2 != 0) {
                this.lineHeight += 2 - n2;
            }
            this.midlet = gameMidlet;
            this.setState((byte)5);
            this.thread = new Thread(this);
            this.thread.start();
        }
        catch (Exception exception) {
            System.out.println("Error cons canvas " + exception);
            this.midlet.exitGame();
        }
    }

    final void clearKeys() {
        this.lastKeyCode = -555;
        this.lastGameAction = -555;
    }

    /**
     * Loops until thread is set to null. Heavy work runs here instead of in paint. State 7
     * performs the one-time resource load and then moves to state 8. State 35 prepares a level and
     * then moves to 36 or 40. Every running frame ends with a synchronous repaint, and any
     * exception exits the game.
     */
    public final void run() {
        while (this.thread != null) {
            try {
                this.frameStart = System.currentTimeMillis();
                if (running) {
                    if (this.state == 7) {
                        // Each setProgress call repaints synchronously, so the loading bar paints
                        // state 7 at every step while the resources load.
                        this.setProgress(0);
                        this.backBuffer = Image.createImage(176, 220);
                        this.backGraphics = this.backBuffer.getGraphics();
                        this.setProgress(1);
                        this.resources.loadImages();
                        this.setProgress(2);
                        this.loadScores();
                        this.setProgress(3);
                        sound = new SoundPlayer();
                        this.setProgress(4);
                        sound.play((byte)0);
                        this.setProgress(5);
                        this.okCommand = new Command(Images.getText((byte)11), Command.SCREEN, 1);
                        this.cancelCommand = new Command(Images.getText((byte)10), Command.BACK, 2);
                        this.nameBox = new TextBox(Images.getText((byte)12), null, 10, TextField.ANY);
                        this.nameBox.addCommand(this.okCommand);
                        this.nameBox.addCommand(this.cancelCommand);
                        this.nameBox.setCommandListener(this);
                        this.setProgress(6);
                        paddle = new Paddle();
                        this.setProgress(7);
                        this.setState((byte)8);
                    } else if (this.state == 35) {
                        // Switching to state 7 first lets the progress bar paint while the level
                        // is built. The state is assigned directly, so setState's resets do not
                        // run.
                        this.state = 7;
                        System.gc();
                        this.setProgress(0);
                        sound.stopAll();
                        hitCount = 0;
                        this.pendingScore = 0;
                        this.ballCount = 1;
                        this.effectCount = 0;
                        this.debrisCount = 0;
                        this.shotCount = 0;
                        this.shotType = -1;
                        paddle.reset();
                        int n2 = 0;
                        while (n2 < 9) {
                            balls[n2] = null;
                            ++n2;
                        }
                        System.gc();
                        GameScreen.balls[0] = new Glider();
                        GameScreen.balls[0].reset(true);
                        activeBall = balls[0];
                        this.textLines = null;
                        this.setProgress(2);
                        // Levels are numbered from 1, but loadLevel and the background index count
                        // from 0.
                        this.loadLevel(this.level - 1);
                        this.setProgress(3);
                        this.loadBackground();
                        this.setProgress(4);
                        System.gc();
                        this.redrawScreen();
                        this.setProgress(6);
                        if (mode == 2) {
                            sound.play((byte)0);
                        }
                        this.setProgress(7);
                        // The first level of each world shows the full-screen message state 36
                        // first. For example, world 2 starts at level (2-1)*3+1 = 4; other levels
                        // go straight to the intro box, state 40.
                        if ((this.world - 1) * 3 + 1 == this.level) {
                            this.state = 36;
                        } else {
                            this.state = 40;
                        }
                        this.lastTime = System.currentTimeMillis();
                    }
                    this.repaint();
                    this.serviceRepaints();
                }
                // Sleeps for the rest of a 50 ms frame. When fewer than 5 ms remain, for example
                // after a 47 ms frame, it only yields and starts the next frame.
                this.frameStart = System.currentTimeMillis() - this.frameStart;
                if (50L - this.frameStart < 5L) {
                    Thread.yield();
                    continue;
                }
                Thread.sleep(50L - this.frameStart);
            }
            catch (Exception exception) {
                System.out.println("error in run:" + exception);
                this.midlet.exitGame();
                break;
            }
        }
    }

    /**
     * Repaints and waits for the paint to finish, so each loading step becomes visible before the
     * next one begins.
     */
    final void setProgress(int n2) {
        this.progress = n2;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Draws the screen for the current state and runs that state's input handling in the same
     * pass. Most cases end with clearKeys, so a key press acts on a single frame. Any exception
     * exits the game.
     */
    public final void paint(Graphics graphics) {
        block74: {
            try {
                GameScreen.setFullClip(graphics);
                switch (this.state) {
                    case 5: 
                    case 6: {
                        // Logo images load lazily and are dropped when the logo screen moves on,
                        // which frees their memory before the main resources load.
                        if (this.logoImage == null) {
                            this.logoImage = Image.createImage(this.state == 5 ? "/logo1.png" : "/logo2.png");
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.fillRect(0, 0, 176, 220);
                        graphics.drawImage(this.logoImage, 88, 110, 3);
                        ++this.animFrame;
                        // Any key, or more than 20 frames, advances from state 5 to 6 and from 6
                        // to the loading state 7.
                        if (this.lastKeyCode != -555 || this.animFrame > 20) {
                            this.animFrame = 0;
                            this.logoImage = null;
                            System.gc();
                            if (this.state == 5) {
                                this.setState((byte)6);
                            } else {
                                this.setState((byte)7);
                                graphics.setColor(0xFFFFFFF);
                                graphics.fillRect(0, 0, 176, 220);
                                graphics.setColor(0);
                                graphics.drawString(Images.getText((byte)19), 88, 105, 17);
                            }
                        }
                        this.clearKeys();
                        break block74;
                    }
                    case 7: {
                        graphics.setColor(155, 0, 0);
                        graphics.fillRect(0, 0, 176, 220);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString(Images.getText((byte)19), 88, 100, 17);
                        int n3 = 41;
                        graphics.fillRect(n3, 120, 95, 7);
                        graphics.setColor(250, 80, 9);
                        graphics.fillRect(n3 + 1, 120 + 1, 95 - 2, 7 - 2);
                        graphics.setColor(250, 148, 0);
                        // The inner bar grows 13 pixels per progress step inside a 95x7 frame.
                        graphics.fillRect(n3 + 2, 120 + 2, this.progress * 13, 7 - 4);
                        this.clearKeys();
                        break block74;
                    }
                    case 8: {
                        graphics.drawImage(Images.getImage((byte)11), 0, 0, 20);
                        if (this.lastKeyCode != -555) {
                            this.setState((byte)15);
                        }
                        this.clearKeys();
                        break block74;
                    }
                    case 15: {
                        graphics.drawImage(Images.getImage((byte)11), 0, 0, 20);
                        int n5 = 110;
                        for (byte i3 = 0; i3 < 3; ++i3) {
                            // Only menu entry 3 gets a suffix, chosen by the current mode.
                            String string2 = Images.menuTexts[this.menuSelection[i3]];
                            if (this.menuSelection[i3] == 3) {
                                if (mode == 0) {
                                    string2 += Images.getText((byte)7);
                                } else if (mode == 1) {
                                    string2 += Images.getText((byte)8);
                                } else if (mode == 2) {
                                    string2 += Images.getText((byte)9);
                                }
                            }
                            // The highlighted middle row is drawn eight times in black, offset by
                            // one pixel in every direction, and then once in yellow on top, which
                            // gives it an outline.
                            if (i3 == 1) {
                                graphics.setColor(0);
                                graphics.setFont(font);
                                graphics.drawString(string2, 131, n5 - 1, 17);
                                graphics.drawString(string2, 133, n5 + 1, 17);
                                graphics.drawString(string2, 131, n5 + 1, 17);
                                graphics.drawString(string2, 133, n5 - 1, 17);
                                graphics.drawString(string2, 131, n5, 17);
                                graphics.drawString(string2, 133, n5, 17);
                                graphics.drawString(string2, 132, n5 + 1, 17);
                                graphics.drawString(string2, 132, n5 - 1, 17);
                                graphics.setColor(255, 255, 0);
                                graphics.drawString(string2, 132, n5, 17);
                            } else {
                                graphics.setColor(0xFFFFFF);
                                graphics.setFont(font);
                                graphics.drawString(string2, 132, n5, 17);
                            }
                            n5 += GameScreen.font.getHeight() + 5;
                        }
                        // The two arrows sit above and below the middle row and bob in opposite
                        // directions. Each is clipped to a 7x4 region, so one image supplies both
                        // the up and down arrow.
                        n5 = 110 + GameScreen.font.getHeight() + 3;
                        graphics.setClip(166, n5 - bounceOffsets[this.animFrame], 7, 4);
                        graphics.drawImage(Images.getImage((byte)1), 166, n5 - bounceOffsets[this.animFrame], 20);
                        n5 += GameScreen.font.getHeight();
                        graphics.setClip(166, n5 + bounceOffsets[this.animFrame], 7, 4);
                        graphics.drawImage(Images.getImage((byte)1), 166, n5 + bounceOffsets[this.animFrame] - 4, 20);
                        if (++this.animFrame > bounceOffsets.length - 1) {
                            this.animFrame = 0;
                        }
                        if (this.lastKeyCode == Canvas.KEY_NUM2 || this.lastGameAction == Canvas.UP) {
                            --this.menuSelection[0];
                            if (this.menuSelection[0] < 0) {
                                this.menuSelection[0] = Images.menuTexts.length - 1;
                            }
                            --this.menuSelection[1];
                            if (this.menuSelection[1] < 0) {
                                this.menuSelection[1] = Images.menuTexts.length - 1;
                            }
                            --this.menuSelection[2];
                            if (this.menuSelection[2] < 0) {
                                this.menuSelection[2] = Images.menuTexts.length - 1;
                            }
                        } else if (this.lastKeyCode == Canvas.KEY_NUM8 || this.lastGameAction == Canvas.DOWN) {
                            ++this.menuSelection[0];
                            if (this.menuSelection[0] > Images.menuTexts.length - 1) {
                                this.menuSelection[0] = 0;
                            }
                            ++this.menuSelection[1];
                            if (this.menuSelection[1] > Images.menuTexts.length - 1) {
                                this.menuSelection[1] = 0;
                            }
                            ++this.menuSelection[2];
                            if (this.menuSelection[2] > Images.menuTexts.length - 1) {
                                this.menuSelection[2] = 0;
                            }
                        } else if (this.lastKeyCode == Canvas.KEY_NUM5 || this.lastGameAction == Canvas.FIRE) {
                            // Entry 3 cycles mode from 0 to 1 to 2 and back to 0. Leaving mode 1
                            // starts sound 0, and entering mode 1 stops all sound.
                            if (this.menuSelection[1] == 3) {
                                byte by2 = mode;
                                mode = (byte)(mode + 1);
                                if (mode > 2) {
                                    mode = 0;
                                }
                                if (by2 == 1) {
                                    sound.play((byte)0);
                                } else if (mode == 1) {
                                    sound.stopAll();
                                }
                            } else if (this.menuSelection[1] == 6) {
                                sound.release();
                                this.midlet.exitGame();
                                return;
                            }
                            // Entry 0 starts a new game from world 1. Entry 1 resumes a paused
                            // game when pendingReturn is set, and otherwise builds a level from
                            // the current progress, which may have been loaded from the record
                            // store. Entries 4, 5 and 2 open the three list screens.
                            if (this.menuSelection[1] == 0) {
                                this.resetProgress();
                                System.gc();
                                this.pendingReturn = false;
                                this.setState((byte)35);
                            } else if (this.menuSelection[1] == 1) {
                                if (mode == 0) {
                                    sound.stopAll();
                                }
                                if (this.pendingReturn) {
                                    this.loadBackground();
                                    // Assigned directly, without setState, so the resumed state
                                    // keeps its own frame counters and text.
                                    this.state = this.previousState;
                                    this.pendingReturn = false;
                                } else {
                                    this.setState((byte)35);
                                }
                            } else if (this.menuSelection[1] == 4) {
                                this.setState((byte)25);
                            } else if (this.menuSelection[1] == 5) {
                                this.setState((byte)20);
                            } else if (this.menuSelection[1] == 2) {
                                this.setState((byte)30);
                            }
                        } else if (this.lastKeyCode == -1001) {
                            sound.release();
                            this.saveScores();
                            this.midlet.exitGame();
                            break;
                        }
                        this.clearKeys();
                        break block74;
                    }
                    case 20: {
                        this.drawList(graphics, Images.getText((byte)5), Images.aboutLines, 17);
                        // Key code -6 or -1001 returns from the list to the menu. Any other key is
                        // left for drawList to handle as scrolling, which is why this case does
                        // not clear the keys.
                        if (this.lastKeyCode == -6 || this.lastKeyCode == -1001) {
                            this.setState((byte)15);
                        }
                        break block74;
                    }
                    case 25: {
                        this.drawList(graphics, Images.getText((byte)4), Images.helpLines, 20);
                        if (this.lastKeyCode == -6 || this.lastKeyCode == -1001) {
                            this.setState((byte)15);
                        }
                        break block74;
                    }
                    case 30: {
                        this.drawList(graphics, Images.getText((byte)2), highNames, 20);
                        if (this.lastKeyCode == -6 || this.lastKeyCode == -1001) {
                            this.setState((byte)15);
                        }
                        break block74;
                    }
                    case 36: {
                        graphics.drawImage(levelImage, 0, 0, 20);
                        // The message is chosen once per visit and kept in textLines until the
                        // screen is left. It depends on whether lives remain and on which world
                        // has been reached.
                        if (this.textLines == null) {
                            if (this.lives <= 0) {
                                this.textLines = Images.randomMessage(5);
                            } else {
                                sound.play((byte)4);
                                if (this.world == 1) {
                                    this.textLines = Images.randomMessage(0);
                                } else if (this.world == 5) {
                                    this.textLines = Images.randomMessage(3);
                                } else if (this.world >= 17) {
                                    this.textLines = Images.randomMessage(4);
                                } else {
                                    this.textLines = Images.randomMessage(1);
                                }
                            }
                        }
                        graphics.setColor(0);
                        graphics.setFont(boldFont);
                        int n7 = 110;
                        for (int i4 = 0; i4 < this.textLines.length; ++i4) {
                            graphics.setColor(0);
                            int n8 = -1;
                            // Eight black copies around the white text give it an outline against
                            // the background image.
                            while (n8 < 2) {
                                int n3 = -1;
                                while (n3 < 2) {
                                    if (!(n8 == 0 && n3 == 0)) {
                                        graphics.drawString(this.textLines[i4], 5 + n8, n7 + n3, 20);
                                    }
                                    ++n3;
                                }
                                ++n8;
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(this.textLines[i4], 5, n7, 20);
                            n7 += boldFontHeight + 4;
                        }
                        graphics.setFont(font);
                        graphics.setColor(0);
                        int n9 = -1;
                        while (n9 < 2) {
                            int n10 = -1;
                            while (n10 < 2) {
                                if (!(n9 == 0 && n10 == 0)) {
                                    graphics.drawString(Images.getText((byte)24), 88 + n9, 220 - boldFontHeight + n10, 33);
                                }
                                ++n10;
                            }
                            ++n9;
                        }
                        graphics.setColor(0xFFFFFF);
                        graphics.drawString(Images.getText((byte)24), 88, 220 - boldFontHeight, 33);
                        // Because && binds tighter than ||, key 5 alone is enough, while FIRE
                        // counts only when the key code is not -6 or -7. The same test appears on
                        // every confirm screen.
                        if (this.lastKeyCode == Canvas.KEY_NUM5 || this.lastGameAction == Canvas.FIRE && this.lastKeyCode != -6 && this.lastKeyCode != -7) {
                            // Goes on to the level intro while lives remain and world is below 17;
                            // otherwise it shows the final score screen, state 55.
                            if (this.world < 17 && this.lives > 0) {
                                this.state = 40;
                            } else {
                                this.state = 55;
                            }
                            this.textLines = null;
                        }
                        this.clearKeys();
                        break block74;
                    }
                    case 40: {
                        if (this.textLines == null) {
                            this.textLines = Images.randomMessage(1);
                        }
                        graphics.drawImage(this.backBuffer, 0, 0, 20);
                        // The box grows with the number of message lines. For example, with
                        // boldFontHeight 14 and 2 lines it is 19*5+20 = 115 pixels tall, and its
                        // top is at (220-115)/2 = 52.
                        int n12 = (boldFontHeight + 5) * (3 + this.textLines.length) + 20;
                        int n14 = (220 - n12) / 2;
                        graphics.setColor(155, 0, 0);
                        graphics.fillRect(3, n14, 170, n12);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawRect(3, n14, 170, n12);
                        graphics.setFont(boldFont);
                        n14 += 10;
                        for (int i5 = 0; i5 < this.textLines.length; ++i5) {
                            graphics.drawString(this.textLines[i5], 88, n14, 17);
                            n14 += boldFontHeight + 5;
                        }
                        graphics.drawString(Images.getText((byte)22) + this.world, 88, n14, 17);
                        int n15 = n14 + (boldFontHeight + 5);
                        // Level within the world, from 1 to 3. For example, level 6 gives 6 % 3 =
                        // 0, which is shown as 3.
                        int n16 = this.level % 3;
                        if (n16 == 0) {
                            n16 = 3;
                        }
                        graphics.drawString(Images.getText((byte)14) + n16, 88, n15, 17);
                        n15 += boldFontHeight + 10;
                        graphics.setFont(font);
                        graphics.drawString(Images.getText((byte)24), 88, n15, 17);
                        if (this.lastKeyCode == Canvas.KEY_NUM5 || this.lastGameAction == Canvas.FIRE && this.lastKeyCode != -6 && this.lastKeyCode != -7) {
                            this.textLines = null;
                            this.state = 45;
                        }
                        this.clearKeys();
                        break block74;
                    }
                    // Gameplay frame. It blits the back buffer, applies the queued brick hits,
                    // then draws the paddle, balls, falling pickups and shots in that order, so
                    // shots appear on top. Each step logs a tag and rethrows, which ends in the
                    // outer handler.
                    case 45: {
                        graphics.drawImage(this.backBuffer, 0, 0, 20);
                        this.drawBoard(graphics);
                        try {
                            paddle.paint(graphics);
                        }
                        catch (Exception exception) {
                            System.out.println("e padd " + exception);
                            throw exception;
                        }
                        try {
                            this.updateBalls(graphics);
                        }
                        catch (Exception exception) {
                            System.out.println("e bal " + exception);
                            throw exception;
                        }
                        try {
                            this.drawDebris(graphics);
                        }
                        catch (Exception exception) {
                            System.out.println("e pow " + exception);
                            throw exception;
                        }
                        try {
                            this.drawShots(graphics);
                        }
                        catch (Exception exception) {
                            System.out.println("e bullet " + exception);
                            throw exception;
                        }
                        // The level ends only after the last countable brick is gone and every
                        // break effect and falling pickup has finished.
                        if (this.remainingBricks <= 0 && this.effectCount == 0 && this.debrisCount == 0) {
                            this.textLines = null;
                            this.score += this.pendingScore;
                            this.state = 50;
                            ++this.level;
                        }
                        // With no balls left, nothing happens until paddle.state reaches 6. Then
                        // the game is over if no lives remain; otherwise a new ball is placed on
                        // the paddle.
                        if (this.ballCount == 0) {
                            if (paddle.state == 6) {
                                if (this.lives <= 0) {
                                    this.textLines = null;
                                    this.score += this.pendingScore;
                                    this.state = 36;
                                    sound.play((byte)1);
                                } else {
                                    this.resetBall();
                                }
                            }
                            this.clearKeys();
                            return;
                        }
                        // Movement keys only count while held; key 4 moves left and 6 moves right.
                        if ((this.lastKeyCode == Canvas.KEY_NUM4 || this.lastGameAction == Canvas.LEFT) && this.keyState == 11) {
                            if (paddle.moveLeft()) {
                                if (activeBall != null) {
                                    activeBall.clampScrollRight();
                                }
                            } else if (activeBall != null) {
                                activeBall.wrapScroll();
                            }
                        } else if ((this.lastKeyCode == Canvas.KEY_NUM6 || this.lastGameAction == Canvas.RIGHT) && this.keyState == 11) {
                            if (paddle.moveRight()) {
                                if (activeBall != null) {
                                    activeBall.clampScrollLeft();
                                }
                            } else if (activeBall != null) {
                                activeBall.wrapScroll();
                            }
                        } else if (this.lastKeyCode == Canvas.KEY_NUM5 || this.lastGameAction == Canvas.FIRE && this.lastKeyCode != -6 && this.lastKeyCode != -7) {
                            this.launchBall();
                            this.clearKeys();
                        } else {
                            this.handleMenuInput();
                        }
                        // While no key is held, wrapScroll is applied to the waiting ball every
                        // frame.
                        if (this.keyState == 10 && activeBall != null) {
                            activeBall.wrapScroll();
                        }
                        return;
                    }
                    case 50: {
                        int n17;
                        if (this.textLines == null) {
                            // level has already been incremented here, so (level-1) % 3 == 0 means
                            // a world's third level was just finished. For example, completing
                            // level 3 gives level 4, and (4-1) % 3 = 0.
                            if ((this.level - 1) % 3 == 0) {
                                sound.play((byte)3);
                            }
                            this.textLines = Images.randomMessage(2);
                        }
                        graphics.drawImage(this.backBuffer, 0, 0, 20);
                        int n18 = (boldFontHeight + 5) * (2 + this.textLines.length) + 20;
                        int n20 = (220 - n18) / 2;
                        graphics.setColor(155, 0, 0);
                        graphics.fillRect(3, n20, 170, n18);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawRect(3, n20, 170, n18);
                        graphics.setFont(boldFont);
                        n20 += 10;
                        for (n17 = 0; n17 < this.textLines.length; ++n17) {
                            graphics.drawString(this.textLines[n17], 88, n20, 17);
                            n20 += boldFontHeight + 5;
                        }
                        graphics.drawString(Images.getText((byte)23), 88, n20, 17);
                        int n21 = n20 + (boldFontHeight + 5);
                        graphics.drawString(Images.getText((byte)21) + this.score, 88, n21, 17);
                        if (this.lastKeyCode == Canvas.KEY_NUM5 || this.lastGameAction == Canvas.FIRE && this.lastKeyCode != -6 && this.lastKeyCode != -7) {
                            // For example, when level becomes 4 in world 1, 4 > 3 and world
                            // becomes 2. Reaching world 17 goes to the closing message screen
                            // instead of another level.
                            if (this.level > this.world * 3) {
                                ++this.world;
                            }
                            if (this.world >= 17) {
                                this.textLines = null;
                                this.score += this.pendingScore;
                                this.loadBackground();
                                this.state = 36;
                            } else {
                                this.state = 35;
                            }
                        }
                        this.clearKeys();
                        break block74;
                    }
                    case 55: {
                        graphics.drawImage(levelImage, 0, 0, 20);
                        int n23 = (boldFontHeight + 5) * 3 + 30;
                        int n25 = (220 - n23) / 2;
                        graphics.setColor(155, 0, 0);
                        graphics.fillRect(8, n25, 160, n23);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawRect(8, n25, 160, n23);
                        graphics.setFont(boldFont);
                        n25 += 15;
                        graphics.drawString(Images.getText((byte)13), 88, n25, 17);
                        int n26 = n25 + (boldFontHeight + 5);
                        graphics.drawString(Images.getText((byte)21) + this.score, 88, n26, 17);
                        int n27 = n26 + (boldFontHeight + 5);
                        // The high-score line shows only when the score would enter the table, and
                        // confirming then opens the name entry instead of the menu.
                        if (this.findScoreSlot(this.score) != -1) {
                            graphics.drawString(Images.getText((byte)15), 88, n27, 17);
                        }
                        if (this.lastKeyCode == Canvas.KEY_NUM5 || this.lastGameAction == Canvas.FIRE && this.lastKeyCode != -6 && this.lastKeyCode != -7) {
                            if (this.findScoreSlot(this.score) != -1) {
                                this.showNameEntry();
                            } else {
                                this.resetProgress();
                                sound.play((byte)0);
                                this.setState((byte)15);
                            }
                        } else {
                            this.handleMenuInput();
                        }
                        this.clearKeys();
                        break block74;
                    }
                    // Paused screen. Any key restores previousState through setState, which does
                    // nothing else while the state is 110, so the previous screen's counters are
                    // kept.
                    case 110: {
                        GameScreen.setFullClip(graphics);
                        graphics.drawImage(levelImage, 0, 0, 20);
                        if (this.lastKeyCode != -555) {
                            this.setState(this.previousState);
                        }
                        this.clearKeys();
                    }
                }
            }
            catch (Exception exception) {
                System.out.println("e paint " + exception);
                this.midlet.exitGame();
            }
        }
    }

    /**
     * Key code -6 pauses the game, and setState records the current state. Key codes -7 and -1001
     * open the menu with rows 0, 1, 2, which highlights entry 1, and set pendingReturn so that
     * choosing it resumes the game.
     */
    final void handleMenuInput() {
        if (this.lastKeyCode == -6) {
            this.setState((byte)110);
            this.clearKeys();
        } else if (this.lastKeyCode == -7 || this.lastKeyCode == -1001) {
            sound.play((byte)0);
            this.previousState = this.state;
            this.setState((byte)15);
            this.pendingReturn = true;
            this.menuSelection[0] = 0;
            this.menuSelection[1] = 1;
            this.menuSelection[2] = 2;
            System.gc();
            this.clearKeys();
        }
    }

    /**
     * Queues a brick hit for drawBoard. When balls[0] has frame 1 and bl2 is true, hit points drop
     * to 1 first, so the queued hit breaks the brick at once. Callers must keep hitCount below the
     * 10 queue slots in one frame.
     */
    static final void markCell(int n2, int n3, boolean bl2) {
        if (balls[0] != null && balls[0].frame == 1 && bl2) {
            gridHitPoints[n2][n3] = 1;
        }
        GameScreen.hits[hitCount][0] = n2;
        GameScreen.hits[hitCount][1] = n3;
        ++hitCount;
    }

    /**
     * Applies each queued hit by removing one hit point. At 0 or below it starts a break effect,
     * kind 2 for type 7 and kind 1 otherwise, and empties the cell. A brick left with 1 to 4
     * points is redrawn in the back buffer to show its damage, so a type-5 brick starting at 25
     * shows no change until it drops below 5.
     */
    final void drawBoard(Graphics graphics) {
        int n2 = 0;
        while (n2 < hitCount) {
            int n3 = hits[n2][0];
            int n4 = hits[n2][1];
            --gridHitPoints[n3][n4];
            if (gridHitPoints[n3][n4] <= 0) {
                // addEffect reads the brick type from the grid, so the cell must be emptied only
                // after this call.
                this.addEffect(hits[n2][0], hits[n2][1], grid[hits[n2][0]][hits[n2][1]] == 7 ? 2 : 1);
                grid[hits[n2][0]][hits[n2][1]] = 0;
            } else if (gridHitPoints[n3][n4] > 0 && gridHitPoints[hits[n2][0]][hits[n2][1]] < 5) {
                this.drawCellFlash(hits[n2][0], hits[n2][1]);
            }
            ++n2;
        }
        hitCount = 0;
        try {
            this.drawEffects(graphics);
        }
        catch (Exception exception) {
            System.out.println("oh  " + exception);
        }
    }

    /**
     * Cell geometry used throughout is x = 4 + col*14 and y = 20 + row*8, for 14x8 pixel cells;
     * row 3, col 2 is at (32, 44). The sprite strip is offset by (hit points - 1) * 14 to select
     * the damage frame.
     */
    final void drawCellFlash(int n2, int n3) {
        int n4 = 4 + n3 * 14;
        int n5 = 20 + n2 * 8;
        this.backGraphics.setClip(n4, n5, 14, 8);
        this.backGraphics.drawImage(Images.getImage((byte)4), n4 - (gridHitPoints[n2][n3] - 1) * 14, n5, 20);
    }

    /**
     * Appends an effect starting at frame 0, even for an empty cell, which then earns nothing. A
     * countable brick lowers remainingBricks, and when that reaches 0 every ball is set to state
     * 3. The brick's score from SpriteData.brickScores is added to pendingScore and redrawn.
     */
    final void addEffect(int n2, int n3, int n4) {
        this.effects[this.effectCount][0] = n2;
        this.effects[this.effectCount][1] = n3;
        this.effects[this.effectCount][2] = grid[n2][n3];
        this.effects[this.effectCount][3] = n4;
        this.effects[this.effectCount][4] = 0;
        ++this.effectCount;
        if (grid[n2][n3] <= 0) {
            return;
        }
        if (grid[n2][n3] != 5) {
            --this.remainingBricks;
            if (this.remainingBricks <= 0) {
                int n5 = 0;
                while (n5 < this.ballCount) {
                    GameScreen.balls[n5].state = 3;
                    ++n5;
                }
            }
        }
        if (grid[n2][n3] > 0) {
            this.pendingScore += SpriteData.brickScores[grid[n2][n3] - 1];
            this.drawScore();
        }
    }

    /**
     * Advances every effect by one frame, centring each frame's source rectangle {x, y, w, h} on
     * the cell centre at (x+7, y+4). Kind 1 uses blastFrames and kind 2 uses shatterFrames.
     * Effects appended during the loop, such as chained shatters, are processed in the same pass.
     */
    final void drawEffects(Graphics graphics) {
        int i2 = 0;
        while (i2 < this.effectCount) {
            int n2;
            int n3;
            int n4;
            int n5 = 0;
            if (this.effects[i2][3] == 1) {
                // The cell is wiped from the back buffer at the second-to-last frame, so the brick
                // disappears while the animation is still covering it.
                if (this.effects[i2][4] == SpriteData.blastFrames.length - 2) {
                    this.clearCell(this.effects[i2][0], this.effects[i2][1]);
                }
                n4 = 4 + this.effects[i2][1] * 14 + 7 - SpriteData.blastFrames[this.effects[i2][4]][2] / 2;
                n3 = 20 + this.effects[i2][0] * 8 + 4 - SpriteData.blastFrames[this.effects[i2][4]][3] / 2;
                graphics.setClip(n4, n3, SpriteData.blastFrames[this.effects[i2][4]][2], SpriteData.blastFrames[this.effects[i2][4]][3]);
                graphics.drawImage(Images.getImage((byte)3), n4 - SpriteData.blastFrames[this.effects[i2][4]][0], n3 - SpriteData.blastFrames[this.effects[i2][4]][1], 20);
                ++this.effects[i2][4];
                if (this.effects[i2][4] >= SpriteData.blastFrames.length) {
                    n5 = 1;
                }
            } else if (this.effects[i2][3] == 2) {
                if (this.effects[i2][4] == SpriteData.shatterFrames.length - 2) {
                    this.clearCell(this.effects[i2][0], this.effects[i2][1]);
                    // A type-7 brick's shatter spreads to all 8 neighbours that are inside the
                    // grid and not empty. Each one gets its own shatter, so neighbouring type-7
                    // bricks continue the chain.
                    if (this.effects[i2][2] == 7) {
                        n2 = 0;
                        while (n2 < 8) {
                            n4 = this.effects[i2][0] + SpriteData.neighborOffsets[n2][0];
                            n3 = this.effects[i2][1] + SpriteData.neighborOffsets[n2][1];
                            if (n4 >= 0 && n3 >= 0 && n4 < 19 && n3 < 12 && grid[n4][n3] != 0) {
                                this.addEffect(n4, n3, 2);
                                grid[n4][n3] = 0;
                            }
                            ++n2;
                        }
                    }
                }
                n4 = 4 + this.effects[i2][1] * 14 + 7 - SpriteData.shatterFrames[this.effects[i2][4]][2] / 2;
                n3 = 20 + this.effects[i2][0] * 8 + 4 - SpriteData.shatterFrames[this.effects[i2][4]][3] / 2;
                graphics.setClip(n4, n3, SpriteData.shatterFrames[this.effects[i2][4]][2], SpriteData.shatterFrames[this.effects[i2][4]][3]);
                graphics.drawImage(Images.getImage((byte)6), n4 - SpriteData.shatterFrames[this.effects[i2][4]][0], n3 - SpriteData.shatterFrames[this.effects[i2][4]][1], 20);
                ++this.effects[i2][4];
                if (this.effects[i2][4] >= SpriteData.shatterFrames.length) {
                    n5 = 1;
                }
            }
            if (n5 != 0) {
                // A finished type-6 brick drops the pickup type stored in gridColors for its cell.
                if (this.effects[i2][2] == 6) {
                    this.addDebris(gridColors[this.effects[i2][0]][this.effects[i2][1]], this.effects[i2][0], this.effects[i2][1]);
                }
                // Removal shifts later entries down and keeps i2 unchanged, so the entry moved
                // into this slot is processed next.
                n2 = i2;
                while (n2 < this.effectCount - 1) {
                    this.effects[n2][0] = this.effects[n2 + 1][0];
                    this.effects[n2][1] = this.effects[n2 + 1][1];
                    this.effects[n2][2] = this.effects[n2 + 1][2];
                    this.effects[n2][3] = this.effects[n2 + 1][3];
                    this.effects[n2][4] = this.effects[n2 + 1][4];
                    ++n2;
                }
                --this.effectCount;
                continue;
            }
            ++i2;
        }
    }

    /**
     * Restores one cell of the back buffer by redrawing the level background and then image 7
     * within a clip, so only that 14x8 area changes.
     */
    final void clearCell(int n2, int n3) {
        this.backGraphics.setClip(4 + n3 * 14, 20 + n2 * 8, 14, 8);
        this.backGraphics.drawImage(levelImage, 0, 0, 20);
        this.backGraphics.drawImage(Images.getImage((byte)7), 0, 0, 20);
    }

    /**
     * When a ball is waiting, fire launches it and restarts the speed-up timer. Otherwise it fires
     * shots, but only when the paddle is in gun state 1 or 2, is not blinking, has room for more
     * shots and has not fired in the last 500 ms.
     */
    final void launchBall() {
        if (activeBall != null) {
            activeBall.launch();
            activeBall = null;
            this.lastTime = System.currentTimeMillis();
            return;
        }
        // State 2 adds two shots at once, so its limit is 8 and the count never exceeds the 10
        // slots.
        if (paddle.blinking || paddle.state != 1 && paddle.state != 2 || (paddle.state == 1 && this.shotCount >= 10) || (paddle.state == 2 && this.shotCount >= 8)) return;
        if (System.currentTimeMillis() - this.lastShot < 500L) return;
        int n2 = Fixed.fixedToInt(paddle.xPos) + 1;
        int n3 = Fixed.fixedToInt(paddle.yPos);
        // shotType comes from the last gun pickup; modes 1 and 2 are only set where it is
        // also set to 0..2, so it is a valid index here.
        int n4 = paddle.getWidth() - SpriteData.shotFrames[this.shotType][2] - 2;
        if (paddle.state == 1) {
            this.shots[this.shotCount][0] = n2 + (this.alternate ? n4 : 0);
            this.shots[this.shotCount][1] = n3;
            this.shots[this.shotCount][2] = this.shotType;
            ++this.shotCount;
            this.alternate = !this.alternate;
        } else if (paddle.state == 2) {
            this.shots[this.shotCount][0] = n2;
            this.shots[this.shotCount][1] = n3;
            this.shots[this.shotCount][2] = this.shotType;
            ++this.shotCount;
            this.shots[this.shotCount][0] = n2 + n4;
            this.shots[this.shotCount][1] = n3;
            this.shots[this.shotCount][2] = this.shotType;
            ++this.shotCount;
        }
        this.lastShot = System.currentTimeMillis();
    }

    /**
     * Draws each shot clipped to its frame and to the play area, x 4 to 171 and y 20 to 195, then
     * moves it up 4 pixels. Shots above y 20 or that report a hit are removed by shifting later
     * entries down.
     */
    final void drawShots(Graphics graphics) {
        int n2 = 0;
        while (n2 < this.shotCount) {
            graphics.setClip(this.shots[n2][0], this.shots[n2][1], SpriteData.shotFrames[this.shots[n2][2]][2], SpriteData.shotFrames[this.shots[n2][2]][3]);
            graphics.clipRect(4, 20, 168, 176);
            graphics.drawImage(Images.getImage((byte)5), this.shots[n2][0] - SpriteData.shotFrames[this.shots[n2][2]][0], this.shots[n2][1] - SpriteData.shotFrames[this.shots[n2][2]][1], 20);
            this.shots[n2][1] -= 4;
            if (this.shots[n2][1] >= 20 && !this.shotHitsBrick(this.shots[n2])) {
                ++n2;
                continue;
            }
            int n3 = n2;
            while (n3 < this.shotCount - 1) {
                this.shots[n3][0] = this.shots[n3 + 1][0];
                this.shots[n3][1] = this.shots[n3 + 1][1];
                this.shots[n3][2] = this.shots[n3 + 1][2];
                ++n3;
            }
            --this.shotCount;
        }
    }

    /**
     * Maps the shot to a cell, using row = (y-20)/8 and col = (x+offset-4)/14, where the offset is
     * 1 for type 0 and 3 otherwise. For example, a type-0 shot at x 50 is in column (51-4)/14 = 3.
     * Type 0 queues a normal hit, type 2 breaks the brick, and type 1 blasts the brick and its 8
     * neighbours. The return value tells drawShots to remove the shot; type 2 keeps flying.
     */
    final boolean shotHitsBrick(int[] nArray) {
        int n2 = (nArray[1] - 20) / 8;
        int n3 = (nArray[0] + (nArray[2] == 0 ? 1 : 3) - 4) / 14;
        if (n2 >= 0 && n3 >= 0 && n2 < 19 && n3 < 12) {
            if (grid[n2][n3] == 0) {
                return false;
            }
            if (nArray[2] == 0) {
                GameScreen.markCell(n2, n3, false);
            } else if (nArray[2] == 2) {
                // Setting its hit points to 1 makes the queued hit break the brick in one step.
                gridHitPoints[n2][n3] = 1;
                GameScreen.markCell(n2, n3, false);
            } else if (nArray[2] == 1) {
                int n4 = 0;
                while (n4 < 8) {
                    int n5 = n2 + SpriteData.neighborOffsets[n4][0];
                    int n6 = n3 + SpriteData.neighborOffsets[n4][1];
                    if (n5 >= 0 && n6 >= 0 && n5 < 19 && n6 < 12 && grid[n5][n6] != 0) {
                        this.addEffect(n5, n6, 2);
                        grid[n5][n6] = 0;
                    }
                    ++n4;
                }
                this.addEffect(n2, n3, 2);
                grid[n2][n3] = 0;
            }
            return nArray[2] == 0 || nArray[2] == 1;
        }
        return false;
    }

    /**
     * Debris is centred on its cell; the debris table holds an entry for each cell of the grid, as
     * each brick drops at most one in a level.
     */
    final void addDebris(int n2, int n3, int n4) {
        // Parameters are pickup type, row and column. For example, row 2, col 3 with a 10x6 frame
        // gives x = 4+42+7-5 = 48 and y = 20+16+4-3 = 37.
        this.debris[this.debrisCount][0] = n2;
        this.debris[this.debrisCount][1] = 4 + n4 * 14 + 7 - SpriteData.debrisFrames[n2][2] / 2;
        this.debris[this.debrisCount][2] = 20 + n3 * 8 + 4 - SpriteData.debrisFrames[n2][3] / 2;
        ++this.debrisCount;
    }

    /**
     * Drops each pickup 1 pixel per frame, or 4 for type 12, clipped to the play area. A pickup is
     * removed once its y passes 195 or the paddle catches it, and later entries shift down.
     */
    final void drawDebris(Graphics graphics) {
        int n2 = 0;
        while (n2 < this.debrisCount) {
            graphics.setClip(this.debris[n2][1], this.debris[n2][2], SpriteData.debrisFrames[this.debris[n2][0]][2], SpriteData.debrisFrames[this.debris[n2][0]][3]);
            graphics.clipRect(4, 20, 168, 185);
            graphics.drawImage(Images.getImage((byte)9), this.debris[n2][1] - SpriteData.debrisFrames[this.debris[n2][0]][0], this.debris[n2][2] - SpriteData.debrisFrames[this.debris[n2][0]][1], 20);
            this.debris[n2][2] += this.debris[n2][0] == 12 ? 4 : 1;
            if (this.debris[n2][2] <= 195 && !this.debrisHitsPaddle(this.debris[n2])) {
                ++n2;
                continue;
            }
            int n3 = n2;
            while (n3 < this.debrisCount - 1) {
                this.debris[n3][0] = this.debris[n3 + 1][0];
                this.debris[n3][1] = this.debris[n3 + 1][1];
                this.debris[n3][2] = this.debris[n3 + 1][2];
                ++n3;
            }
            --this.debrisCount;
        }
    }

    /**
     * Catches a pickup when its frame box overlaps the paddle box, whose width comes from getWidth
     * and whose height is 9, unless the paddle is falling, dead or in state 6. Each catch adds 500
     * points and then applies the effect for the pickup type.
     */
    final boolean debrisHitsPaddle(int[] nArray) {
        if (!paddle.falling && paddle.state != 6 && !paddle.dead) {
            if (nArray[1] + SpriteData.debrisFrames[nArray[0]][2] < Fixed.fixedToInt(paddle.xPos)) return false;
            if (nArray[1] > Fixed.fixedToInt(paddle.xPos) + paddle.getWidth()) return false;
            if (nArray[2] + SpriteData.debrisFrames[nArray[0]][3] < Fixed.fixedToInt(paddle.yPos)) return false;
            if (nArray[2] > Fixed.fixedToInt(paddle.yPos) + 9) return false;
            this.pendingScore += 500;
            this.drawScore();
            // once the level is cleared only types 12 and 7 still take effect
            if (this.remainingBricks <= 0 && nArray[0] != 12 && nArray[0] != 7) {
                return true;
            }
            int n2 = nArray[0];
            switch (n2) {
                case 0: {
                    paddle.sticky = true;
                    break;
                }
                case 1: {
                    // Picking up the gun type that is already fitted gives two guns (state 2); any
                    // other gun type gives one gun (state 1). Types 1, 10 and 11 do this for shot
                    // types 0, 2 and 1.
                    if (this.shotType == 0) {
                        paddle.state = 2;
                    } else {
                        paddle.state = 1;
                    }
                    this.shotType = 0;
                    break;
                }
                case 2: {
                    int n3 = 0;
                    while (n3 < this.ballCount) {
                        GameScreen.balls[n3].frame = 1;
                        ++n3;
                    }
                    if (activeBall == null) break;
                    // Resizing the balls also puts the waiting ball on top of the paddle, using
                    // the new frame's height.
                    activeBall.y = paddle.yPos - Glider.frameSizes[1][2];
                    break;
                }
                case 3: {
                    int n4 = 0;
                    while (n4 < this.ballCount) {
                        GameScreen.balls[n4].frame = 0;
                        ++n4;
                    }
                    if (activeBall == null) break;
                    activeBall.y = paddle.yPos - Glider.frameSizes[0][2];
                    break;
                }
                case 4: {
                    paddle.changeLength(true);
                    break;
                }
                case 5: {
                    paddle.changeLength(false);
                    break;
                }
                case 6: {
                    this.spawnBalls();
                    break;
                }
                case 7: {
                    ++this.lives;
                    this.drawLives();
                    break;
                }
                case 8: {
                    int n5 = 0;
                    while (n5 < this.ballCount) {
                        GameScreen.balls[n5].accelerate(true);
                        ++n5;
                    }
                    break;
                }
                case 9: {
                    int n6 = 0;
                    while (n6 < this.ballCount) {
                        GameScreen.balls[n6].accelerate(false);
                        ++n6;
                    }
                    break;
                }
                case 10: {
                    if (this.shotType == 2) {
                        paddle.state = 2;
                    } else {
                        paddle.state = 1;
                    }
                    this.shotType = 2;
                    break;
                }
                case 11: {
                    if (this.shotType == 1) {
                        paddle.state = 2;
                    } else {
                        paddle.state = 1;
                    }
                    this.shotType = 1;
                    break;
                }
                // Type 12 sets the paddle falling and removes the waiting ball from the ball
                // array, keeping the array packed, so it cannot be launched.
                case 12: {
                    sound.play((byte)2);
                    paddle.falling = true;
                    if (activeBall == null) break;
                    if (this.ballCount <= 0) break;
                    int n7 = 0;
                    while (n7 < this.ballCount && activeBall != balls[n7]) {
                        ++n7;
                    }
                    if (n7 != this.ballCount) {
                        int i2 = n7;
                        while (i2 < this.ballCount - 1) {
                            GameScreen.balls[i2] = balls[i2 + 1];
                            ++i2;
                        }
                        balls[this.ballCount - 1] = null;
                        --this.ballCount;
                    }
                    activeBall = null;
                    break;
                }
                case 13: {
                    paddle.blinkArmed = true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Adds up to two balls copied from balls[0], with directions one step on either side of its
     * direction, wrapping within 1 to 4. Direction 4 gives 1 and 3, direction 1 gives 2 and 4, and
     * direction -1 gives 4 and 1. It stops as soon as 9 balls exist.
     */
    final void spawnBalls() {
        if (this.ballCount >= 9) {
            return;
        }
        int n2 = balls[0].getDirection();
        int n3 = n2 == -1 ? 4 : n2 + 1;
        if (n3 > 4) {
            n3 = 1;
        }
        balls[this.ballCount] = new Glider(balls[0], n3);
        ++this.ballCount;
        if (this.ballCount >= 9) {
            return;
        }
        n3 = n2 == -1 ? 1 : n2 - 1;
        if (n3 <= 0) {
            n3 = 4;
        }
        balls[this.ballCount] = new Glider(balls[0], n3);
        ++this.ballCount;
    }

    /**
     * Paints and then updates every ball, removing those that reach state 2 and stepping the index
     * back so the shifted ball is not skipped. When the last ball goes, it marks the paddle dead
     * and takes a life.
     */
    final void updateBalls(Graphics graphics) {
        // Once the paddle is dead with no balls, the early return keeps later frames from taking
        // more lives before case 45 resets the ball.
        if (this.ballCount <= 0 && paddle.dead) {
            return;
        }
        // Every 20 s of play with balls[0] in state 1, all balls speed up once.
        if (GameScreen.balls[0] != null && GameScreen.balls[0].state == 1 && System.currentTimeMillis() - this.lastTime >= 20000L) {
            int n2 = 0;
            while (n2 < this.ballCount) {
                GameScreen.balls[n2].accelerate(true);
                ++n2;
            }
            this.lastTime = System.currentTimeMillis();
        }
        int n3 = 0;
        while (n3 < this.ballCount) {
            GameScreen.balls[n3].paint(graphics);
            GameScreen.balls[n3].update();
            if (GameScreen.balls[n3].state == 2) {
                int n4 = n3;
                while (n4 < this.ballCount - 1) {
                    GameScreen.balls[n4] = balls[n4 + 1];
                    ++n4;
                }
                balls[this.ballCount - 1] = null;
                --this.ballCount;
                --n3;
            }
            ++n3;
        }
        if (this.ballCount != 0) return;
        paddle.dead = true;
        --this.lives;
        this.drawLives();
    }

    final void resetProgress() {
        this.score = 0;
        this.pendingScore = 0;
        this.lives = 5;
        this.world = 1;
        this.level = 1;
    }

    /**
     * Starts a new life with one fresh ball waiting on the reset paddle and no guns fitted.
     */
    final void resetBall() {
        this.shotType = -1;
        this.ballCount = 1;
        paddle.reset();
        GameScreen.balls[0] = null;
        System.gc();
        GameScreen.balls[0] = new Glider();
        GameScreen.balls[0].reset(true);
        activeBall = balls[0];
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * levels.pak stores levels one after another, each as a short byte count followed by that many
     * bytes. Skipping n2 counts reaches the wanted level. Rows = count / 12, so 120 bytes fill 10
     * rows and the rest stay empty.
     */
    final void loadLevel(int n2) throws Exception {
        this.remainingBricks = 0;
        DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/levels.pak"));
        int n3 = 0;
        while (n3 < n2) {
            dataInputStream.skipBytes(dataInputStream.readShort());
            ++n3;
        }
        n3 = 0;
        while (n3 < 19) {
            int n4 = 0;
            while (n4 < 12) {
                grid[n3][n4] = 0;
                gridHitPoints[n3][n4] = 0;
                gridColors[n3][n4] = -1;
                ++n4;
            }
            ++n3;
        }
        short s2 = dataInputStream.readShort();
        int n5 = s2 / 12;
        n3 = 0;
        while (n3 < n5) {
            int n6 = 0;
            while (n6 < 12) {
                GameScreen.grid[n3][n6] = dataInputStream.readByte();
                // A byte whose last digit is 6 is a pickup brick. It becomes type 6 and keeps
                // value/10 + 6 as its pickup type, so 26 gives 8 and -16 gives 5.
                if (Math.abs(GameScreen.grid[n3][n6] % 10) == 6) {
                    gridColors[n3][n6] = (byte)(grid[n3][n6] / 10 + 6);
                    GameScreen.grid[n3][n6] = 6;
                }
                if (grid[n3][n6] > 0) {
                    // Hit points start at the brick type's entry in hitPointsTable; values
                    // outside 1..7 would index out of range.
                    gridHitPoints[n3][n6] = hitPointsTable[grid[n3][n6] - 1];
                    if (grid[n3][n6] != 5) {
                        ++this.remainingBricks;
                    }
                }
                ++n6;
            }
            ++n3;
        }
        dataInputStream.close();
    }

    /**
     * Rebuilds the whole back buffer from the level background, image 7, the bricks, the lives and
     * the score. Bricks already broken are not drawn because their cells are 0.
     */
    final void redrawScreen() {
        GameScreen.setFullClip(this.backGraphics);
        this.backGraphics.drawImage(levelImage, 0, 0, 20);
        this.backGraphics.drawImage(Images.getImage((byte)7), 0, 0, 20);
        this.drawGrid();
        this.drawLives();
        this.drawScore();
    }

    final void drawGrid() {
        int n2 = 0;
        while (n2 < 19) {
            int n3 = 0;
            while (n3 < 12) {
                if (grid[n2][n3] > 0) {
                    int n4 = 4 + n3 * 14;
                    int n5 = 20 + n2 * 8;
                    this.backGraphics.setClip(n4, n5, 14, 8);
                    // The brick sprite strip holds one 14-pixel frame per brick type, starting at
                    // type 1.
                    this.backGraphics.drawImage(Images.getImage((byte)4), n4 - (grid[n2][n3] - 1) * 14, n5, 20);
                }
                ++n3;
            }
            ++n2;
        }
    }

    final void drawLives() {
        this.drawNumber(2, this.lives, 29, 4);
    }

    final void drawScore() {
        this.drawNumber(8, this.score + this.pendingScore, 162, 4);
    }

    /**
     * Draws n2 digits right to left, ending at x n4, clearing each 10x11 slot with image 7 before
     * drawing its digit. Leading zeros are kept, so a score of 345 with 8 digits shows as
     * 00000345.
     */
    final void drawNumber(int n2, int n3, int n4, int n5) {
        int n6 = 0;
        while (n6 < n2) {
            this.backGraphics.setClip(n4, n5, 10, 11);
            this.backGraphics.drawImage(Images.getImage((byte)7), 0, 0, 20);
            this.backGraphics.drawImage(Images.getImage((byte)0), n4 - n3 % 10 * 10, n5, 20);
            n4 -= 10;
            n3 /= 10;
            ++n6;
        }
    }

    /**
     * Stops the loop's repaints and shows the name box; commandAction resumes the canvas.
     */
    final void showNameEntry() {
        GameScreen.running = false;
        this.midlet.display.setCurrent(this.nameBox);
    }

    final void setState(byte by2) {
        // While paused (state 110), no reset runs, so leaving the pause returns to the earlier
        // state with its counters unchanged. Otherwise lists start at the top, the menu restarts
        // its arrow animation, and pausing records the state it came from.
        if (this.state != 110) {
            switch (by2) {
                case 20: 
                case 25: 
                case 30: {
                    this.listY = GameScreen.font.getHeight() + 15;
                    this.listScroll = 0;
                    break;
                }
                case 15: {
                    this.animFrame = 0;
                    break;
                }
                case 110: {
                    this.previousState = this.state;
                    break;
                }
            }
        }
        this.state = by2;
        this.clearKeys();
    }

    /**
     * Drops the old image and collects garbage before loading the next one, so the two backgrounds
     * are never both held.
     */
    final void loadBackground() {
        levelImage = null;
        System.gc();
        levelImage = Images.getBackground(this.level - 1);
    }

    /**
     * Draws the title, a rule and the back label, then as many rows as fit, plus one extra row
     * used while a line is half scrolled. For example, with font height 16 and lineHeight 20, n3 =
     * 220-32-20 = 168, n5 = 9, and the clip is 160 pixels tall. Anchor 17 centres entries at x 88;
     * anchor 20 left-aligns them at x 2.
     */
    private final void drawList(Graphics graphics, String string, String[] stringArray, int n2) {
        GameScreen.setFullClip(graphics);
        graphics.setColor(155, 0, 0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.setFont(font);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(string, 88, 3, 17);
        graphics.drawLine(0, font.getHeight() + 5, 176, font.getHeight() + 5);
        graphics.drawString(Images.getText((byte)10), 2, 218, 36);
        int n3 = 220 - font.getHeight() * 2 - 20;
        int n4 = font.getHeight() + 5 + 10;
        int n5 = n3 / this.lineHeight + 1;
        graphics.setClip(0, n4, 176, (n5 - 1) * this.lineHeight);
        graphics.setFont(font);
        int n6 = this.listY;
        int n7 = 0;
        while (n7 < n5) {
            if (this.listScroll + n7 >= 0 && this.listScroll + n7 < stringArray.length) {
                graphics.drawString(stringArray[this.listScroll + n7], n2 == 20 ? 2 : 88, n6, n2);
                // The high-score list also draws each score right-aligned at x 171.
                if (this.state == 30) {
                    graphics.drawString(String.valueOf(highScores[this.listScroll + n7]), 171, n6, 24);
                }
            }
            n6 += this.lineHeight;
            ++n7;
        }
        n7 = 0;
        // The up arrow shows when earlier rows exist or a row is partly scrolled; the down arrow
        // shows while later entries remain.
        if (this.listScroll > 0 || this.listY < n4) {
            graphics.setClip(83, 213, 7, 4);
            graphics.drawImage(Images.getImage((byte)1), 83, 213, 20);
        }
        if (this.listScroll + n5 - 1 < stringArray.length) {
            graphics.setClip(93, 213, 7, 4);
            graphics.drawImage(Images.getImage((byte)1), 93, 209, 20);
        }
        // Holding down moves the rows up 2 pixels per frame until the top row has fully left, then
        // advances listScroll and snaps listY back to the top. Holding up does the reverse.
        // Scrolling stops at either end of the list.
        if (this.lastKeyCode != Canvas.KEY_NUM2) if (this.lastGameAction != Canvas.UP) {
            if (this.lastKeyCode != Canvas.KEY_NUM8) if (this.lastGameAction != Canvas.DOWN) return;
            if (!(this.keyState == 11 && n5 - 1 < stringArray.length)) return;
            if (this.listY + this.lineHeight != n4) {
                this.listY -= 2;
                return;
            }
            if (this.listScroll + n5 - 1 >= stringArray.length) return;
            this.listY = n4;
            ++this.listScroll;
            return;
        }
        if (!(this.keyState == 11)) return;
        if (this.listY != n4) {
            this.listY += 2;
            return;
        }
        if (this.listScroll <= 0) return;
        this.listY = n4 - this.lineHeight;
        --this.listScroll;
    }

    /**
     * Reads record 1 of "sb_rms", which holds mode, score, lives, level and ten pairs of score and
     * name. world is derived from level, so level 7 gives world 3. Any failure, including a
     * missing record on first run, resets everything and writes fresh defaults.
     */
    public final void loadScores() {
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("sb_rms", true);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            GameScreen.mode = dataInputStream.readByte();
            this.score = dataInputStream.readInt();
            this.lives = dataInputStream.readByte();
            this.level = dataInputStream.readByte();
            this.world = (this.level - 1) / 3 + 1;
            int n2 = 0;
            while (n2 < highScores.length) {
                GameScreen.highScores[n2] = dataInputStream.readInt();
                GameScreen.highNames[n2] = dataInputStream.readUTF();
                ++n2;
            }
            dataInputStream.close();
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            // When the store failed to open, recordStore is null and the close call's exception is
            // swallowed here.
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception exception2) {
            }
            this.resetScores();
        }
    }

    /**
     * Restores default progress and ten empty score entries, then saves at once so the store holds
     * a readable record.
     */
    final void resetScores() {
        mode = 0;
        int n2 = 0;
        while (n2 < highScores.length) {
            GameScreen.highScores[n2] = 0;
            GameScreen.highNames[n2] = Images.getText((byte)20);
            ++n2;
        }
        this.score = 0;
        this.lives = 5;
        this.world = 1;
        this.level = 1;
        this.pendingScore = 0;
        this.saveScores();
    }

    /**
     * Writes the layout that loadScores reads, in the same order. The first addRecord in an empty
     * store creates record ID 1, which later saves overwrite. Errors are only printed.
     */
    public final void saveScores() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(256);
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(mode);
            dataOutputStream.writeInt(this.score);
            dataOutputStream.writeByte(this.lives);
            dataOutputStream.writeByte(this.level);
            int n2 = 0;
            while (n2 < highScores.length) {
                dataOutputStream.writeInt(highScores[n2]);
                dataOutputStream.writeUTF(highNames[n2]);
                ++n2;
            }
            byte[] byArray = byteArrayOutputStream.toByteArray();
            RecordStore recordStore = RecordStore.openRecordStore("sb_rms", true);
            if (recordStore.getNumRecords() <= 0) {
                recordStore.addRecord(byArray, 0, byArray.length);
            } else {
                recordStore.setRecord(1, byArray, 0, byArray.length);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception exception) {
            System.out.println("Exception " + exception);
        }
    }

    // index of the first table entry the score beats, or -1
    public final int findScoreSlot(int n2) {
        // Stops at the first entry lower than the score, so a tie does not qualify. For example,
        // with [500, 300, 0, ...], 300 gives index 2. A score of 0 against a table of zeros gives
        // -1.
        int n3;
        for (n3 = 0; n3 < highScores.length && n2 <= highScores[n3]; ++n3) {
        }
        if (n3 == highScores.length) {
            return -1;
        }
        return n3;
    }

    /**
     * Shifts the entries below the slot down by one, dropping the last, writes the new score and
     * name, and saves. A score that does not qualify changes nothing.
     */
    public final void insertScore(int n2, String string) {
        int n3;
        block2: {
            if ((n3 = this.findScoreSlot(n2)) < 0) break block2;
            int n4 = highScores.length - 1;
            while (n4 > n3) {
                GameScreen.highScores[n4] = highScores[n4 - 1];
                GameScreen.highNames[n4] = highNames[n4 - 1];
                --n4;
            }
            GameScreen.highScores[n3] = n2;
            GameScreen.highNames[n3] = string;
            this.saveScores();
        }
    }

    /**
     * Records the key and its game action, and marks the key as held. If getGameAction throws for
     * the code, lastGameAction keeps its old value.
     */
    public final void keyPressed(int n2) {
        this.lastKeyCode = n2;
        try {
            this.lastGameAction = this.getGameAction(n2);
        }
        catch (Exception exception) {
            // key codes without a game action are ignored
        }
        // '*' clears the remaining bricks
        if (this.lastKeyCode == Canvas.KEY_STAR) {
            this.remainingBricks = 0;
        }
        this.keyState = 11;
    }

    /**
     * Marks the key released. Movement then stops, and the paddle's speed index restarts at 0 for
     * the next press.
     */
    public final void keyReleased(int n2) {
        this.keyState = 10;
        if (paddle != null) {
            paddle.speedIndex = 0;
        }
    }

    static final void setFullClip(Graphics graphics) {
        graphics.setClip(0, 0, 176, 220);
    }

    /**
     * Stops all sound and pauses the loop when the canvas is hidden.
     */
    protected final void hideNotify() {
        try {
            sound.stopAll();
            GameScreen.running = false;
        }
        catch (Exception exception) {
        }
    }

    /**
     * On return, sound 0 plays on the menu and list screens, and elsewhere only in mode 2. The
     * loop then resumes.
     */
    protected final void showNotify() {
        try {
            if (this.state == 15 || this.state == 25 || this.state == 20 || this.state == 30) {
                sound.play((byte)0);
            } else if (mode == 2) {
                sound.play((byte)0);
            }
            GameScreen.running = true;
        }
        catch (Exception exception) {
        }
    }

    /**
     * Takes the absolute value of a random int modulo n2; n2 must not be zero.
     */
    static final int randomInt(int n2) {
        return Math.abs(random.nextInt()) % n2;
    }

    /**
     * OK counts only when the name is not empty. It inserts the score and opens the high-score
     * list, while cancel returns to the menu. Either way progress resets, sound 0 plays, and the
     * canvas is shown again with the loop resumed.
     */
    public final void commandAction(Command command, Displayable displayable) {
        try {
            if (command == this.okCommand && this.nameBox.size() > 0 || command == this.cancelCommand) {
                if (command != this.cancelCommand) {
                    this.insertScore(this.score, this.nameBox.getString());
                    this.setState((byte)30);
                } else {
                    this.setState((byte)15);
                }
                this.resetProgress();
                sound.play((byte)0);
                GameScreen.running = true;
                this.midlet.display.setCurrent(this);
            }
        }
        catch (Exception exception) {
            System.out.println("E123 " + exception);
        }
    }
}
