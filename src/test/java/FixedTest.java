/*
 * Checks the Fixed helper's multiply, divide, sine, cosine and rounding on ints scaled by 256, so
 * 3 * ONE stands for 3.0 and 384 for 1.5. Each operation is tried with both signs, overflow and
 * division by zero must throw ArithmeticException, and sin and cos may be off by up to 3/256.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fixed-point maths at the 8 fraction bits the game sets up. */
public class FixedTest {
    static final int ONE = 256;

    @BeforeClass
    public static void precision() {
        new Fixed();
    }

    @Test
    public void mulKeepsSignsOnWholeAndFractionPaths() {
        assertEquals(-6 * ONE, Fixed.mul(3 * ONE, -2 * ONE));
        assertEquals(-6 * ONE, Fixed.mul(-3 * ONE, 2 * ONE));
        // 384 is 1.5 and -640 is -2.5, so the product -3.75 becomes -3.75 * 256 = -960.
        assertEquals(-960, Fixed.mul(384, -640));
        assertEquals(960, Fixed.mul(-384, -640));
        assertEquals(-960, Fixed.mul(-384, 640));
    }

    @Test(expected = ArithmeticException.class)
    public void mulThrowsOnOverflow() {
        // Each factor is just over 20000.0, so the product's whole part, about 400 million, cannot
        // fit in an int scaled by 256.
        Fixed.mul(20000 * ONE + 1, 20000 * ONE + 1);
    }

    @Test
    public void divKeepsSignsOnWholeAndFractionPaths() {
        // 7.0 / 2.0 = 3.5, and 3.5 * 256 = 896.
        assertEquals(896, Fixed.div(7 * ONE, 2 * ONE));
        assertEquals(-896, Fixed.div(-7 * ONE, 2 * ONE));
        assertEquals(5 * ONE, Fixed.div(5 * ONE, ONE));
        assertEquals(-2 * ONE, Fixed.div(3 * ONE, -384));
        assertEquals(2 * ONE, Fixed.div(-3 * ONE, -384));
    }

    @Test(expected = ArithmeticException.class)
    public void divByZeroThrows() {
        Fixed.div(ONE, 0);
    }

    @Test
    public void sinAndCosAtTheQuarterTurns() {
        int pi = Fixed.pi;
        // Each row holds an angle, its expected sine and its expected cosine.
        int[][] cases = {{0, 0, ONE}, {pi / 2, ONE, 0}, {pi, 0, -ONE}, {3 * pi / 2, -ONE, 0}};
        for (int[] c : cases) {
            assertEquals(c[1], Fixed.sin(c[0]), 3);
            assertEquals(c[2], Fixed.cos(c[0]), 3);
        }
    }

    @Test
    public void fixedToIntRoundsHalfAwayFromZero() {
        // 640 is 2.5 and rounds to 3, -640 to -3; 600 is about 2.34 and rounds to 2.
        assertEquals(3, Fixed.fixedToInt(640));
        assertEquals(-3, Fixed.fixedToInt(-640));
        assertEquals(2, Fixed.fixedToInt(600));
    }
}
