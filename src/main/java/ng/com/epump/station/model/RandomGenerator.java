/*
 * Produces random strings of a fixed length by drawing each character independently from a symbol
 * set. The default constructor chain gives 21 characters from digits, drawn with SecureRandom.
 */
package ng.com.epump.station.model;

import java.security.SecureRandom;
import java.util.Random;

public class RandomGenerator {
    /**
     * Contains 1 through 9 but no 0, so each default character has 9 equally likely values.
     */
    private static final String digits = "123456789";

    private final Random random;

    private final char[] symbols;
    private final char[] buf;



    public String nextString() {

        // buf is overwritten on every call, and new String copies it, so strings already returned
        // do not change.
        for (int idx = 0; idx < buf.length; ++idx) {
            buf[idx] = symbols[random.nextInt(symbols.length)];
        }
        return new String(buf);
    }

    public RandomGenerator(int length, Random random, String symbols) {
        // Lengths below 1 and symbol sets shorter than 2 characters throw
        // IllegalArgumentException. A null symbols string throws NullPointerException at the
        // second check.
        if (length < 1) throw new IllegalArgumentException();
        if (symbols.length() < 2) throw new IllegalArgumentException();
        this.random = random;
        this.symbols = symbols.toCharArray();
        this.buf = new char[length];
    }

    public RandomGenerator(int length, Random random) {
        this(length, random, digits);
    }

    public RandomGenerator(int length) {
        this(length, new SecureRandom());
    }

    public RandomGenerator() {
        this(21);
    }

}
