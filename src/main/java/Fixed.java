/**
 * Provides fixed-point arithmetic and trigonometry on ints that hold a number times 2 to the power
 * fractionBits. All state is static, so setPrecision rescales every caller. Constructing a Fixed
 * selects 8 bits and sets degreeToRadian, which is 0 before that. mul and div strip signs, drop
 * low bits while the operands are too large, then shift the result back. sin, cos, scaledSin and
 * scaledCos build on them.
 */
public final class Fixed {
    private static int fractionBits = 12;
    private static int digits = 4;
    private static int one;
    private static int fractionMask = 4095;
    private static int decimalScale = 10000;
    private static int precisionLoss = 0;
    private static int basePi;
    private static int[] exponentTable;
    public static int pi;
    public static int degreeToRadian;

    static {
        one = 4096;
        basePi = 12868;
        exponentTable = new int[]{one, 11134, 30266, 82270, 223636};
        pi = basePi;
    }

    public Fixed() {
        setPrecision(8);
        // At 8 bits pi is 804 and 180 is an exact integer, so div returns 804 / 180 = 4, about
        // 0.0156 per degree.
        degreeToRadian = div(pi, toFixed(180));
    }

    /**
     * Bits outside 0 to 12 change nothing. digits counts divisions of one by 10 until it reaches
     * 0: 256 gives 25, 2, 0, so digits is 3.
     */
    public static final int setPrecision(int bits) {
        if (bits <= 12 && bits >= 0) {
            fractionBits = bits;
            one = 1 << bits;
            precisionLoss = 12 - bits;
            digits = 0;
            decimalScale = 1;
            fractionMask = one - 1;
            pi = basePi >> precisionLoss;

            int remaining = one;
            while (remaining != 0) {
                remaining /= 10;
                ++digits;
                decimalScale *= 10;
            }

            return digits;
        }

        return digits;
    }

    public static final int fixedToInt(int value) {
        // Adds a signed half (128 at 8 bits) before the arithmetic shift: 1.5 is 384, becomes 512
        // and yields 2.
        return round(value, 0) >> fractionBits;
    }

    public static final int toFixed(int value) {
        return value << fractionBits;
    }

    public static final int max(int first, int second) {
        if (first >= second) {
            return first;
        }
        return second;
    }

    public static final int round(int value, int decimals) {
        int scale = 10;

        for(int index = 0; index < decimals; ++index) {
            scale *= 10;
        }

        // half is 5 over 10 to the power decimals + 1. With decimals 1 at 8 bits that is 1280 /
        // 100 = 12. Only the addition is made.
        int half = div(toFixed(5), toFixed(scale));
        if (value < 0) {
            half = -half;
        }

        return value + half;
    }

    public static final int mul(int first, int second) {
        int negative = 0;
        int shift = fractionBits;
        int mask = fractionMask;
        if ((first & mask) == 0) {
            return (first >> shift) * second;
        }

        if ((second & mask) == 0) {
            return first * (second >> shift);
        }

        if (first < 0 && second > 0 || first > 0 && second < 0) {
            negative = 1;
        }

        if (first < 0) {
            first = -first;
        }

        if (second < 0) {
            second = -second;
        }

        // reduce precision until the operands can be multiplied without overflow
        for(; max(first, second) >= 1 << 31 - shift; --shift) {
            first >>= 1;
            second >>= 1;
            mask >>= 1;
        }

        // Sums the integer-by-integer product and three products involving fraction bits. At 8
        // bits, 1.5 × 2.5 is 512 + 64 + 128 + 256 = 960, or 3.75. A negative sum means it wrapped.
        int result = (((first >> shift) * (second >> shift) << shift)
                + ((first & mask) * (second & mask) >> shift)
                + ((first & ~mask) * (second & mask) >> shift)
                + ((first & mask) * (second & ~mask) >> shift))
                << fractionBits - shift;
        if (result < 0) {
            throw new ArithmeticException("Overflow");
        } else if (negative != 0) {
            return -result;
        } else {
            return result;
        }
    }

    public static final int div(int dividend, int divisor) {
        int negative = 0;
        int shift = fractionBits;
        if (divisor == one) {
            return dividend;
        } else if ((divisor & fractionMask) == 0) {
            // A zero divisor also has no fraction bits, reaches this integer division and throws
            // ArithmeticException.
            return dividend / (divisor >> shift);
        } else {
            if (dividend < 0 && divisor > 0 || dividend > 0 && divisor < 0) {
                negative = 1;
            }

            if (dividend < 0) {
                dividend = -dividend;
            }

            if (divisor < 0) {
                divisor = -divisor;
            }

            while(max(dividend, divisor) >= 1 << 31 - shift) {
                dividend >>= 1;
                divisor >>= 1;
                --shift;
            }

            // Shifting the dividend first keeps fraction bits. 1 / 1.5 at 8 bits is (256 << 8) /
            // 384 = 170, about 0.664.
            int result = (dividend << shift) / divisor << fractionBits - shift;
            if (negative != 0) {
                return -result;
            } else {
                return result;
            }
        }
    }

    // polynomial approximation of the sine of an angle given in radians
    public static final int sin(int radians) {
        // Degrees per radian come out as 14672 at 8 bits (about 57.31). Java's % keeps the sign,
        // so negative angles are moved up by 360.
        int degrees = mul(radians, div(toFixed(180), pi)) % toFixed(360);
        if (degrees < 0) {
            degrees = toFixed(360) + degrees;
        }

        int folded = degrees;
        if (degrees >= toFixed(90) && degrees < toFixed(270)) {
            folded = toFixed(180) - degrees;
        } else if (degrees >= toFixed(270) && degrees < toFixed(360)) {
            folded = -(toFixed(360) - degrees);
        }

        // After folding onto -90 to 90 degrees, x is the angle as a fraction of a quarter turn,
        // from -1 to 1.
        int x = folded / 90;
        int squared = mul(x, x);

        // The coefficients are 12-bit values shifted down by precisionLoss. At 8 bits and 90
        // degrees, x and squared are 256 and the Horner steps give 18, -147 and 255, that is
        // 255/256.
        return mul(mul(mul(mul(-18 >> precisionLoss, squared) + (326 >> precisionLoss), squared) - (2646 >> precisionLoss), squared) + (6434 >> precisionLoss), x);
    }

    public static final int cos(int radians) {
        return sin(pi / 2 - radians);
    }

    static final int scaledCos(int length, int degrees) {
        return mul(toFixed(length), cos(mul(toFixed(degrees), degreeToRadian)));
    }

    static final int scaledSin(int length, int degrees) {
        return mul(toFixed(length), sin(mul(toFixed(degrees), degreeToRadian)));
    }
}
