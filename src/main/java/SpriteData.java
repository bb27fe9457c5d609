/**
 * Holds constant tables: scores per brick type, the level thresholds Images.getBackground uses to
 * pick backgrounds, animation frame rectangles, and the eight offsets around a grid cell, listed
 * in ring order.
 */
public final class SpriteData {
    static final int[] brickScores = new int[]{50, 100, 150, 200, 500, 100, 100};
    static final int[] levelLimits = new int[]{0, 3, 6, 9, 12};
    /**
     * Frame rows are source x, source y, width and height, as Paddle reads shatterFrames.
     */
    static final int[][] shatterFrames = new int[][]{{0, 0, 6, 6}, {6, 0, 12, 12}, {18, 0, 13, 13}, {31, 0, 16, 16}};
    static final int[][] blastFrames = new int[][]{{0, 0, 17, 15}, {17, 0, 19, 15}, {36, 0, 18, 15}};
    static final int[][] debrisFrames = new int[][]{{0, 0, 9, 10}, {9, 0, 21, 12}, {30, 0, 17, 17}, {48, 0, 17, 17}, {0, 12, 15, 9}, {1, 22, 13, 9}, {0, 32, 21, 17}, {23, 37, 11, 11}, {30, 17, 9, 17}, {40, 17, 9, 17}, {16, 12, 13, 20}, {46, 34, 19, 13}, {37, 34, 9, 15}, {54, 18, 9, 12}};
    static final int[][] shotFrames = new int[][]{{0, 0, 3, 7}, {0, 7, 7, 10}, {7, 0, 7, 20}};
    static final int[][] neighborOffsets = new int[][]{{-1, -1}, {-1, 0}, {-1, 1}, {0, 1}, {1, 1}, {1, 0}, {1, -1}, {0, -1}};
}
