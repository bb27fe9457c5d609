/*
 * Moves one ball in fixed point with 8 fraction bits (frameSizes holds frameBytes times 256). The
 * ball bounces off the walls of a 168 by 185 pixel field at (4,20), off the paddle, and off a 19
 * by 12 grid of 14 by 8 pixel cells. In state 0 it is held on the paddle: reset places it there
 * and the clamp and wrap methods only adjust its offset. launch sets it moving as state 1, and
 * update advances it, calling resolveCollision, which picks cells for isBlocked and tryTurn; once
 * it falls below the field it becomes state 2, which paint and update skip. Directions 1 to 4 use
 * one numbering across getDirection, the split constructor, resolveCollision and tryTurn.
 */
import javax.microedition.lcdui.Graphics;

public final class Glider {
  /**
   * Per frame, element 2 is the ball's side in pixels (9 or 12); frameSizes holds the same side in
   * fixed point.
   */
  static final byte[][] frameBytes = {{0, 0, 9}, {9, 0, 12}};
  static final int[][] frameSizes = {{0, 0, 2304}, {9, 0, 3072}};
  byte frame;
  /**
   * 0 is held on the paddle, 1 moving and 2 gone; update also skips 3.
   */
  byte state;
  /**
   * scrollX, scrollMin and scrollMax are fixed-point offsets from the paddle's xPos, used while
   * the ball is held; level picks the speed passed to Fixed.scaledCos and scaledSin and stays in
   * 2..6 under accelerate.
   */
  int x, y, scrollX, scrollMax, scrollMin, speedX, speedY, angle, level;
  final int[] angles = {40,50,55,60,65,70,75,80,85,88,88,85,80,75,70,65,60,55,50,40}, speedSigns = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,1,1,1,1,1,1,1,1,1,1};
  /**
   * Splits a ball by copying position, level, frame and held offsets from _g, and starts it
   * moving. _d picks the quadrant with getDirection's numbering, e.g. _d 3 gives a negative speedX
   * and a positive speedY. With an angle of 70 the copy gets 90 - 70 = 20, which is raised to 40.
   */
  public Glider(Glider _g, int _d) {
    // The split ball takes the complementary angle, 90 minus the original, but never less than 40.
    angle = 90 - _g.angle;
    if(angle < 40) angle = 40;
    level = _g.level;
    x = _g.x;
    y = _g.y;
    state = 1;
    frame = _g.frame;
    scrollX = _g.scrollX;
    scrollMax = _g.scrollMax;
    scrollMin = _g.scrollMin;
    final int _vx = Fixed.scaledCos(level, angle), _vy = Fixed.scaledSin(level, angle);
    // A _d outside 1..4 leaves both speeds at 0, so getDirection then returns -1.
    switch(_d) {
      case 1: speedX = _vx; speedY = -1*_vy; break;
      case 2: speedX = _vx; speedY = _vy; break;
      case 3: speedX = -1*_vx; speedY = _vy; break;
      case 4: speedX = -1*_vx; speedY = -1*_vy; break;
    }
  }
  public Glider() {
  }
  /**
   * Puts the ball back on the paddle in the held state. With _reset it restarts at frame 0 and
   * level 4, centred: a paddle 30 wide gives an offset of 30/2 - 9/2 = 11 pixels. Otherwise it
   * keeps its x but is pulled inside the paddle's span.
   */
  final void reset(boolean _reset) {
    state = 0;
    final int _pw = GameScreen.paddle.getWidth();
    if(_reset) {
      frame = 0;
      level = 4;
      x = GameScreen.paddle.xPos + Fixed.toFixed(_pw/2 - frameBytes[frame][2]/2);
    } else {
      if(x < GameScreen.paddle.xPos) x = GameScreen.paddle.xPos;
      if(x + frameSizes[frame][2] > GameScreen.paddle.xPos + GameScreen.paddle.getFixedWidth()) x = GameScreen.paddle.xPos + GameScreen.paddle.getFixedWidth() - frameSizes[frame][2];
    }
    // The ball's bottom edge sits at pixel row 196.
    y = Fixed.toFixed(196 - frameBytes[frame][2]);
    scrollX = x - GameScreen.paddle.xPos;
    // The offset is kept between 0 and paddle width minus ball size; a window of 10 pixels (2560)
    // on each side, cut to the same range, then bounds the clamp methods.
    if(scrollX > Fixed.toFixed(_pw - frameBytes[frame][2])) {
      scrollX = Fixed.toFixed(_pw - frameBytes[frame][2]);
    }
    if(scrollX < 0) scrollX = 0;
    scrollMax = scrollX +2560;
    if(scrollMax > Fixed.toFixed(_pw - frameBytes[frame][2])) {
      scrollMax = Fixed.toFixed(_pw-frameBytes[frame][2]);
    }
    scrollMin = scrollX-2560;
    if(scrollMin < 0) scrollMin = 0;
  }
  /**
   * Clips to the ball's square and to the field, so only one frame of the image shows (anchor 20
   * is TOP|LEFT); for frame 1 the image is shifted left by frame 0's size.
   */
  final void paint(Graphics _g) {
    if(state == 2) return;
    final int _a = Fixed.fixedToInt(x), _b = Fixed.fixedToInt(y);
    _g.setClip(_a, _b, frameBytes[frame][2], frameBytes[frame][2]);
    _g.clipRect(4,20,168,185);
    _g.drawImage(Images.getImage((byte) 2), _a - (frame == 1 ? frameBytes[0][2]:0), _b, 20);
  }
  /**
   * While held, keeps the ball's offset from passing scrollMax; clampScrollLeft does the same for
   * scrollMin.
   */
  final void clampScrollRight() {
    if(state != 0) return;
    if(x - GameScreen.paddle.xPos > scrollMax) x = scrollMax + GameScreen.paddle.xPos;
  }
  final void clampScrollLeft() {
    if(state != 0) return;
    if(x - GameScreen.paddle.xPos < scrollMin) x = scrollMin + GameScreen.paddle.xPos;
  }
  /**
   * While held, moves the ball 4 pixels (1024) per call back toward offset scrollX, snapping to it
   * instead of overshooting.
   */
  final void wrapScroll() {
    if(state != 0) return;
    if(x - GameScreen.paddle.xPos < scrollX) {
      x += 1024;
      if(x - GameScreen.paddle.xPos > scrollX) x = scrollX + GameScreen.paddle.xPos;
    } else if(x - GameScreen.paddle.xPos > scrollX) {
      x -= 1024;
      if(x - GameScreen.paddle.xPos < scrollX) x = scrollX + GameScreen.paddle.xPos;
    }
  }
  final void launch() {
    state = 1;
    // Maps the ball centre's offset across the paddle to one of 20 slots; the left half bounces
    // left and the right half bounces right, with the steepest angles (88) in the middle
    // slots.
    int _a = ((Fixed.fixedToInt(x - GameScreen.paddle.xPos) + frameBytes[frame][2]/2) * angles.length)/GameScreen.paddle.getWidth();
    // A centre past either paddle end can give an index outside 0..19, so it is clamped before
    // indexing angles.
    if(_a < 0) _a = 0;
    if(_a > angles.length - 1) _a = angles.length - 1;
    // Example: paddle 30 wide, ball at offset 11: (11 + 4) * 20 / 30 = 10 gives angle 88 moving
    // right; at offset 0, (0 + 4) * 20 / 30 = 2 gives 55 moving left.
    angle = angles[_a];
    speedX = speedSigns[_a] * Fixed.scaledCos(level, angle);
    speedY = -1 * Fixed.scaledSin(level, angle);
    GameScreen.paddle.shifted = true;
  }
  /**
   * Advances a moving ball one step and reflects it off the left (4 px), right (172 px) and top
   * (20 px) walls. Below row 172 it tests the paddle; otherwise resolveCollision handles the
   * cells.
   */
  final void update() {
    if(state == 2 || state == 0 || state == 3) return;
    x += speedX;
    y += speedY;
    if(x < 1024) {
      x = 1024;
      speedX*=-1;
    }
    if(x + frameSizes[frame][2] > 44032) {
      x = 44032 - frameSizes[frame][2];
      speedX*=-1;
    }
    if(y < 5120) {
      y = 5120;
      speedY*=-1;
    }
    final int dir = getDirection();
    // Paddle tests act only while moving down (directions 2 and 3) with the paddle alive and not
    // falling; past row 172 the cell test is not run.
    if(y > 44032 && !GameScreen.paddle.dead && !GameScreen.paddle.falling) {
      if(dir == 2) {
        // Moving right-down: an overlap with the paddle of at least half the ball's side, within 9
        // px (2304) of yPos, bounces through launch from the hit position. A smaller overlap on
        // the paddle's left end is a side hit, so the ball is pushed left and speedX flips.
        if(x + frameSizes[frame][2] - GameScreen.paddle.xPos >= Fixed.toFixed(frameBytes[frame][2]/2) && GameScreen.paddle.xPos + GameScreen.paddle.getFixedWidth() - x >= Fixed.toFixed(frameBytes[frame][2]/2) && y + frameSizes[frame][2] >= GameScreen.paddle.yPos && y < GameScreen.paddle.yPos + 2304) {
          // A sticky paddle catches the ball only when no ball is held yet; activeBall is set
          // before reset, so the held ball is this one.
          if(GameScreen.paddle.sticky && GameScreen.activeBall == null) {
            GameScreen.activeBall = this;
            reset(false);
            GameScreen.paddle.shifted = true;
          }else {
            y = GameScreen.paddle.yPos - frameSizes[frame][2];
            launch();
          }
        } else if(x + frameSizes[frame][2] - GameScreen.paddle.xPos < Fixed.toFixed(frameBytes[frame][2]/2) && x + frameSizes[frame][2] - GameScreen.paddle.xPos > 0 && y + frameSizes[frame][2] >= GameScreen.paddle.yPos && y < GameScreen.paddle.yPos + 2304) {
          if(GameScreen.paddle.sticky && GameScreen.activeBall == null) {
            GameScreen.activeBall = this;
            reset(false);
            GameScreen.paddle.shifted = true;
          } else {
            x = GameScreen.paddle.xPos - frameSizes[frame][2];
            speedX*=-1;
          }
        }
      } else if(dir == 3) {
        // Mirror of direction 2 for moving left-down, with the side hit on the paddle's right end.
        if(GameScreen.paddle.xPos + GameScreen.paddle.getFixedWidth() - x >= Fixed.toFixed(frameBytes[frame][2]/2) && x + frameSizes[frame][2] - GameScreen.paddle.xPos >= Fixed.toFixed(frameBytes[frame][2]/2) && y + frameSizes[frame][2] >= GameScreen.paddle.yPos && y < GameScreen.paddle.yPos + 2304) {
          if(GameScreen.paddle.sticky && GameScreen.activeBall == null) {
            GameScreen.activeBall = this;
            reset(false);
            GameScreen.paddle.shifted = true;
          } else {
            y = GameScreen.paddle.yPos - frameSizes[frame][2];
            launch();
          }
        } else if(GameScreen.paddle.xPos + GameScreen.paddle.getFixedWidth() - x < Fixed.toFixed(frameBytes[frame][2]/2) && GameScreen.paddle.xPos + GameScreen.paddle.getFixedWidth() - x > 0 && y + frameSizes[frame][2] >= GameScreen.paddle.yPos && y < GameScreen.paddle.yPos + 2304) {
          if(GameScreen.paddle.sticky && GameScreen.activeBall == null) {
            GameScreen.activeBall = this;
            reset(false);
            GameScreen.paddle.shifted = true;
          } else {
            x = GameScreen.paddle.xPos + GameScreen.paddle.getFixedWidth();
            speedX*=-1;
          }
        }
      }
    } else resolveCollision(dir,false);
    // Once the bottom edge reaches 205 px (52480), the bottom of the field's clip, the ball is
    // gone.
    if(y + frameSizes[frame][2] >= 52480) {
      state = 2;
    }
  }
  /**
   * Checks the cell under the ball's leading corner for _d (b) and its two neighbours back toward
   * the ball: a is beside it horizontally and c vertically. Rows are 8 px from y 20 and columns 14
   * px from x 4, and the 256 taken off puts the corner on the ball's last pixel. Returns 0 when no
   * cell is blocked, otherwise a direction code or -1.
   */
  final int resolveCollision(int _d, boolean _probe) {
    int _ax=0, _ay=0, _bx=0, _by=0, _cx=0, _cy=0;
    switch(_d) {
      case 1: //sag ust
        _bx = Fixed.fixedToInt(y - 5120)/8;
        _by = Fixed.fixedToInt(x + frameSizes[frame][2] - 256 - 1024)/14;
        _ax = _bx;
        _ay = _by - 1;
        _cx = _bx + 1;
        _cy = _by;
      break;
      case 2: //sag alt
        _bx = Fixed.fixedToInt(y + frameSizes[frame][2] - 256 - 5120)/8;
        _by = Fixed.fixedToInt(x + frameSizes[frame][2] - 256 - 1024)/14;
        _cx = _bx - 1;
        _cy = _by;
        _ax = _bx;
        _ay = _by - 1;
      break;
      case 3: //sol alt
        _bx = Fixed.fixedToInt(y + frameSizes[frame][2] - 256 - 5120)/8;
        _by = Fixed.fixedToInt(x - 1024)/14;
        _ax = _bx;
        _ay = _by + 1;
        _cx = _bx - 1;
        _cy = _by;
      break;
      case 4: //sol ust
        _bx = Fixed.fixedToInt(y - 5120)/8;
        _by = Fixed.fixedToInt(x - 1024)/14;
        _cx = _bx + 1;
        _cy = _by;
        _ax = _bx;
        _ay = _by + 1;
      break;
    }
    boolean _a = isBlocked(_ax, _ay), _b = isBlocked(_bx, _by), _c = isBlocked(_cx, _cy);
    // A probe only reports whether the corner cell is blocked and moves nothing.
    if(_probe) return _b ? -1:0;
    if(!_a && !_b && !_c) return 0;
    // With both neighbours blocked the ball is in an inner corner, so b is ignored and the result
    // below becomes the reverse direction.
    if(_a && _c) _b = false;
    int _ret = -1;
    // a and b blocked form a horizontal row; only the first cell that yields a turn is marked.
    if(_a && _b) {
      if((_ret = tryTurn(_ax, _ay, _d)) == -1) {
        if((_ret = tryTurn(_bx, _by, _d)) != -1) {
          GameScreen.markCell(_bx, _by, true);
        }
      } else GameScreen.markCell(_ax, _ay, true);
      return _ret;
    } else if(_b && _c) {
      final int _left = 4+_by*14<<8;
      if(_d == 1 || _d == 2) {
        x = _left - frameSizes[frame][2]; speedX*=-1;
      }
      if(_d == 3 || _d == 4) {
        x = _left + 3584; speedX*=-1;
      }
      GameScreen.markCell(_cx, _cy, true);
      return -1;
    }
    // Each blocked cell is tried in the order a, b, c; a later try overwrites _ret, even with -1.
    if(_a) if((_ret = tryTurn(_ax, _ay, _d)) != -1) GameScreen.markCell(_ax, _ay, true);
    if(_b) if((_ret = tryTurn(_bx, _by, _d)) != -1) GameScreen.markCell(_bx, _by, true);
    if(_c) if((_ret = tryTurn(_cx, _cy, _d)) != -1) GameScreen.markCell(_cx, _cy, true);
    // Reverse direction: d + 2 wrapped into 1..4, e.g. 3 gives 5 - 4 = 1.
    if(_a && _c) if((_ret = (_d + 2)) > 4) _ret-=4;
    return _ret;
  }
  /**
   * Bounces off the cell at row _x and column _y, whose pixel edges are _rx and _ry, for a ball
   * moving in _d. An overlap across the cell of at least half the ball's size, reaching 2 px
   * inside the far end, is a top or bottom hit: y is set against that face and speedY turns away
   * from it. A smaller overlap at the near end is a side hit: x is set against the side and speedX
   * flips. Returns the new direction, or -1 when neither holds.
   */
  final int tryTurn(int _x, int _y, int _d) {
    final int _rx = 4+_y*14<<8, _ry = 20+_x*8<<8;
    switch(_d) {
      case 1: // to sag ust
        if(x + frameSizes[frame][2] - _rx >= Fixed.toFixed(frameBytes[frame][2]/2) && _rx+3584-x >= Fixed.toFixed(2)) {
            // Set just below the cell's bottom face (8 px, 2048) and now heading down, so
            // direction 1 becomes 2.
            y = _ry+2048; speedY = Math.abs(speedY);
            return 2;
        } else if(x + frameSizes[frame][2] - _rx < Fixed.toFixed(frameBytes[frame][2]/2) && x + frameSizes[frame][2] - _rx > 0) {
          x = _rx - frameSizes[frame][2]; speedX*=-1;
          return 4;
        }
        break;
      case 2: // to sag alt
        if(x + frameSizes[frame][2] - _rx >= Fixed.toFixed(frameBytes[frame][2]/2) && _rx+3584-x >= Fixed.toFixed(2)) {
          y = _ry - frameSizes[frame][2]; speedY = -1*  Math.abs(speedY);
          return 1;
        } else if(x + frameSizes[frame][2] - _rx < Fixed.toFixed(frameBytes[frame][2]/2) && x + frameSizes[frame][2] - _rx > 0) {
          x = _rx - frameSizes[frame][2]; speedX*=-1;
          return 3;
        }
        break;
      case 3: // to sol alt
        if(_rx+3584-x >= Fixed.toFixed(frameBytes[frame][2]/2) && x + frameSizes[frame][2] - _rx >= Fixed.toFixed(2)) {
          y = _ry - frameSizes[frame][2]; speedY = -1* Math.abs(speedY);
          return 4;
        } else if(_rx+3584-x < Fixed.toFixed(frameBytes[frame][2]/2) && _rx+3584-x > 0) {
          x = _rx+3584; speedX*=-1;
          return 2;
        }
        break;
      case 4: // to sol ust
        if(_rx+3584-x >= Fixed.toFixed(frameBytes[frame][2]/2) && x + frameSizes[frame][2] - _rx >= Fixed.toFixed(2)) {
          y = _ry+2048; speedY = Math.abs(speedY);
          return 3;
        } else if(_rx+3584-x < Fixed.toFixed(frameBytes[frame][2]/2) && _rx+3584-x > 0) {
          x = _rx+3584; speedX*=-1;
          return 1;
        }
      break;
    }
    return -1;
  }
  /**
   * True only for an in-range, nonzero cell whose 14 by 8 pixel rectangle overlaps the ball's
   * square in whole pixels; grid is indexed by row (19) then column (12).
   */
  final boolean isBlocked(int _x, int _y) {
    if(_x < 0 || _y < 0 || _x >= 19 || _y >= 12 || GameScreen.grid[_x][_y] == 0) return false;
		final int _fx = Fixed.fixedToInt(x), _fy = Fixed.fixedToInt(y), _w = (_fx + getSize() - 1), _h = (_fy + getSize() - 1);
		final int _sx = 4+_y*14;
    final int _sy = 20+_x*8;
		if(_w >= _sx && _fx <= _sx+14-1 && _h >= _sy && _fy <= _sy+8-1) return true;
    return false;
  }
  /**
   * Steps level by one within 2..6 and recomputes both speeds for the current angle, keeping their
   * signs; a zero component comes out positive.
   */
  final void accelerate(boolean _faster) {
    if(_faster) {
      if(level < 6) ++level;
    } else {
      if(level > 2) --level;
    }
    speedX = (speedX < 0 ? -1:1) * Fixed.scaledCos(level, angle);
    speedY = (speedY < 0 ? -1:1) * Fixed.scaledSin(level, angle);
  }
  final int getSize() {
    return frameBytes[frame][2];
  }
  /**
   * Codes: 1 right-up, 2 right-down, 3 left-down, 4 left-up, with y growing downward; -1 when
   * either speed is 0.
   */
  final int getDirection() {
    if(speedX > 0 && speedY > 0) return 2;
    if(speedX < 0 && speedY < 0) return 4;
    if(speedX > 0 && speedY < 0) return 1;
    if(speedX < 0 && speedY > 0) return 3;
    return -1;
  }
}
