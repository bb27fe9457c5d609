/*
 * Models the player's paddle: its position, its width in segments, its speed, and its blink,
 * sticky, falling and shattering states. Positions are fixed-point with 8 fraction bits, so the
 * code assumes Fixed runs at that precision: 1024 is 4 pixels, the left wall, and 44032 is 172
 * pixels, the right wall. paint both draws the paddle and advances its animations, ending in state
 * 6, after which nothing is drawn and moves are refused. The move methods, changeLength and reset
 * change position and size.
 */
import javax.microedition.lcdui.Graphics;

public final class Paddle {
    /**
     * A paddle is an 11-pixel left end, segments pieces of 10 pixels and an 11-pixel right end, so
     * widths[s] = 22 + 10s. fixedWidths are the same values shifted by 8, and speeds are 2, 4, 6
     * and 8 pixels.
     */
    static final int[] widths = new int[]{22, 32, 42, 52, 62};
    static final int[] fixedWidths = new int[]{5632, 8192, 10752, 13312, 15872};
    static final int[] speeds = new int[]{512, 1024, 1536, 2048};
    int speedIndex;
    byte segments;
    byte state;
    int xPos;
    int yPos;
    int frame;
    boolean blinkArmed;
    boolean blinking;
    boolean falling;
    boolean dead;
    boolean shifted = false;
    boolean sticky = false;
    long blinkTime;

    final void reset() {
        this.segments = 2;
        this.state = 0;
        // Two segments give 42 pixels, so the paddle is centred on x 88 and starts at 67 pixels.
        this.xPos = Fixed.toFixed(88 - this.getWidth() / 2);
        this.yPos = Fixed.toFixed(195);
        this.frame = 0;
        this.blinking = false;
        this.dead = false;
        this.falling = false;
        this.sticky = false;
        this.blinkArmed = false;
        this.speedIndex = 0;
    }

    final void paint(Graphics g) {
        if (this.state != 6) {
            int x = Fixed.fixedToInt(this.xPos);
            int y = Fixed.fixedToInt(this.yPos);
            // shifted lowers the paddle one pixel for this paint only.
            if (this.shifted) {
                ++y;
            }

            this.shifted = false;
            // While the paddle shatters, the paddle itself is not drawn on frame 2 of frames 0 to
            // 3.
            if (!this.dead || this.frame != SpriteData.shatterFrames.length - 2) {
                int sourceOffset = 0;
                // Image 8 stacks 9-pixel rows: 0 normal, 9 for state 1 or 2, 18 sticky, 27 sticky
                // in state 1 or 2.
                if (this.sticky) {
                    sourceOffset = this.state != 1 && this.state != 2 ? 18 : 27;
                } else if (this.state == 1 || this.state == 2) {
                    sourceOffset = 9;
                }

                // left end, middle segments, right end
                g.setClip(x, y, 11, 9);
                g.clipRect(4, 20, 168, 185);
                g.drawImage(Images.getImage((byte)8), x, y - sourceOffset, 20);
                x += 11;

                for(int segment = 0; segment < this.segments; ++segment) {
                    g.setClip(x, y, 10, 9);
                    g.clipRect(4, 20, 168, 185);
                    // Every middle piece copies the strip from 11 to 21 in image 8, and the right
                    // end copies the strip from 21.
                    g.drawImage(Images.getImage((byte)8), x - 11, y - sourceOffset, 20);
                    x += 10;
                }

                g.setClip(x, y, 11, 9);
                g.clipRect(4, 20, 168, 185);
                g.drawImage(Images.getImage((byte)8), x - 21, y - sourceOffset, 20);
                if (this.blinking) {
                    GameScreen.setFullClip(g);
                    x = Fixed.fixedToInt(this.xPos) + 1;

                    for(int segment = 0; segment < this.segments + 2; ++segment) {
                        g.clipRect(4, 20, 168, 185);
                        g.drawImage(Images.getImage((byte)10), x, y, 20);
                        x += 10;
                    }

                    // With blinkArmed set, the paddle alternates 3 seconds normal and 3 seconds
                    // blinking, timed only when paint runs. Movement is blocked while it blinks.
                    if (System.currentTimeMillis() - this.blinkTime >= 3000L) {
                        this.blinking = false;
                        this.blinkTime = System.currentTimeMillis();
                    }
                } else if (this.blinkArmed && System.currentTimeMillis() - this.blinkTime >= 3000L) {
                    this.blinking = true;
                    this.blinkTime = System.currentTimeMillis();
                }

                if (this.falling) {
                    // Falls 2 pixels per paint until it passes 205 pixels, then goes to state 6.
                    this.yPos += 512;
                    if (this.yPos > 52480) {
                        this.state = 6;
                    }
                }
            }

            if (this.dead) {
                x = Fixed.fixedToInt(this.xPos) + this.getWidth() / 2;
                // Each shatterFrames row is source x, source y, width and height in image 6. Three
                // copies are centred 10 pixels apart around the paddle's centre, and after the
                // last frame the paddle is gone.
                y += 4 - SpriteData.shatterFrames[this.frame][3] / 2;

                for(int column = -1; column < 2; ++column) {
                    int frameX = x + column * 10 - SpriteData.shatterFrames[this.frame][2] / 2;
                    g.setClip(frameX, y, SpriteData.shatterFrames[this.frame][2], SpriteData.shatterFrames[this.frame][3]);
                    g.clipRect(4, 20, 168, 185);
                    g.drawImage(Images.getImage((byte)6), frameX - SpriteData.shatterFrames[this.frame][0], y - SpriteData.shatterFrames[this.frame][1], 20);
                }

                ++this.frame;
                if (this.frame >= SpriteData.shatterFrames.length) {
                    this.state = 6;
                }

            }
        }
    }

    final boolean moveLeft() {
        if (!this.blinking && !this.dead && !this.falling && this.state != 6) {
            if (this.xPos <= 1024) {
                return false;
            } else {
                this.xPos -= speeds[this.speedIndex];
                if (this.xPos < 1024) {
                    this.xPos = 1024;
                }

                // Each successful move speeds up the next, up to 8 pixels; releasing the key or reset
                // restores the slowest step.
                ++this.speedIndex;
                if (this.speedIndex >= 4) {
                    this.speedIndex = 3;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    final boolean moveRight() {
        if (!this.blinking && !this.dead && !this.falling && this.state != 6) {
            int width = this.getWidth() << 8;
            // width << 8 converts pixels to fixed point. With 2 segments the furthest xPos is
            // 44032 - 10752 = 33280, or 130 pixels. A false result tells the caller that no step
            // was taken.
            if (this.xPos + width >= 44032) {
                return false;
            } else {
                this.xPos += speeds[this.speedIndex];
                if (this.xPos + width > 44032) {
                    this.xPos = 44032 - width;
                }

                ++this.speedIndex;
                if (this.speedIndex >= 4) {
                    this.speedIndex = 3;
                }

                return true;
            }
        } else {
            return false;
        }
    }

    final int getWidth() {
        return widths[this.segments];
    }

    final int getFixedWidth() {
        return fixedWidths[this.segments];
    }

    /**
     * Grows or shrinks by one segment around the current centre. Growing is clamped to the walls.
     * Shrinking stays inside the old span and calls reset(false) on the active ball, if any.
     */
    final void changeLength(boolean grow) {
        int center;
        if (grow) {
            if (this.segments < 4) {
                center = Fixed.fixedToInt(this.xPos) + this.getWidth() / 2;
                ++this.segments;
                // The shift applies after the subtraction. Growing from 2 segments at 67 keeps the
                // centre at 88 and moves the paddle to 62 with width 52.
                this.xPos = center - this.getWidth() / 2 << 8;
                if (this.xPos + this.getFixedWidth() >= 44032) {
                    this.xPos = 44032 - this.getFixedWidth();
                } else if (this.xPos < 1024) {
                    this.xPos = 1024;
                }
            }
        } else if (this.segments > 0) {
            center = Fixed.fixedToInt(this.xPos) + this.getWidth() / 2;
            --this.segments;
            this.xPos = center - this.getWidth() / 2 << 8;
            if (GameScreen.activeBall != null) {
                GameScreen.activeBall.reset(false);
            }
        }

    }
}
