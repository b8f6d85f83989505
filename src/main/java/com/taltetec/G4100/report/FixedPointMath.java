/*
 * Fixed-point arithmetic on long values scaled by 1,000,000 (millionths) or by 100 (hundredths),
 * plus conversion of typed text into DecimalValue, CurrencyValue and IntValue. Products go through
 * BigInteger and round half away from zero, while quotients go through double and Math.round, and
 * a zero divisor gives 0. The eval methods first test the text against a character whitelist and
 * then hand it to a JavaScript ScriptEngine, with commas turned into dots; input they cannot use
 * gives zero, or the original text in evalText. The methods after evalText each forward to one of
 * the earlier ones, and the only state is the compiled pattern.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;

import java.math.BigInteger;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class FixedPointMath {

    /**
     * Whitelist for the eval methods: digits, e/E, dot, comma, + - * / %, parentheses and
     * whitespace, so any letter other than e or any quote rejects the text; the trailing * lets
     * the empty string pass.
     */
    private static final Pattern EXPRESION_ARITMETICA = Pattern.compile("[0-9eE.,+\\-*/%()\\s]*");

    private static boolean esAritmetica(String val) {
        return val != null && EXPRESION_ARITMETICA.matcher(val).matches();
    }

    /**
     * Rescales the product of two millionths values by 1,000,000, adding ±500,000 with the
     * product's sign before BigInteger.divide truncates toward zero, which rounds half away from
     * zero. Example: 1,500,000 × 1,000,001 = 1,500,001,500,000, plus 500,000, divided gives
     * 1,500,002. BigInteger keeps the product from overflowing, and longValue keeps only the low
     * 64 bits of the quotient.
     */
    public static Long multiplyRoundMicros(Long pr_1, Long pr_2) {
        BigInteger bi1 = BigInteger.valueOf(pr_1);
        BigInteger bi2 = BigInteger.valueOf(pr_2);
        BigInteger pro = bi1.multiply(bi2);
        if (pro.compareTo(BigInteger.ZERO) > 0) {
            pro = pro.add(BigInteger.valueOf(500000l));
        } else {
            pro = pro.add(BigInteger.valueOf(-500000l));
        }
        return pro.divide(BigInteger.valueOf(1000000)).longValue();
    }

    /**
     * Same rounding at a scale of 100: 2100 × 1500 = 3,150,000, plus 50, divided by 100 gives
     * 31,500.
     */
    public static Long multiplyRoundCents(Long pr_1, Long pr_2) {
        BigInteger bi1 = BigInteger.valueOf(pr_1);
        BigInteger bi2 = BigInteger.valueOf(pr_2);
        BigInteger pro = bi1.multiply(bi2);
        if (pro.compareTo(BigInteger.ZERO) > 0) {
            pro = pro.add(BigInteger.valueOf(50l));
        } else {
            pro = pro.add(BigInteger.valueOf(-50l));
        }
        return pro.divide(BigInteger.valueOf(100)).longValue();
    }

    /**
     * Same computation as multiplyRoundCents; addCents uses this one.
     */
    public static Long multiplyRoundCentsAlt(Long pr_1, Long pr_2) {
        BigInteger bi1 = BigInteger.valueOf(pr_1);
        BigInteger bi2 = BigInteger.valueOf(pr_2);
        BigInteger pro = bi1.multiply(bi2);
        if (pro.compareTo(BigInteger.ZERO) > 0) {
            pro = pro.add(BigInteger.valueOf(50l));
        } else {
            pro = pro.add(BigInteger.valueOf(-50l));
        }
        return pro.divide(BigInteger.valueOf(100)).longValue();
    }

    /**
     * Divides in double, so precision is what a double holds, then scales to millionths with
     * Math.round: 5 / 3 gives 1.666… and then 1,666,667.
     */
    public static Long divideToMicros(Long pr_1, Long pr_2) {
        double res;
        res = (pr_2 != 0) ? (double) pr_1 / (double) pr_2 : 0d;
        return Math.round(res * 1000000d);
    }

    /**
     * At a scale of 100, Math.round takes halves toward positive infinity: 1 / 8 gives 12.5 and
     * then 13, while -1 / 8 gives -12.5 and then -12.
     */
    public static Long divideToCents(Long pr_1, Long pr_2) {
        double res;
        res = (pr_2 != 0) ? (double) pr_1 / (double) pr_2 : 0d;
        return Math.round(res * 100d);
    }

    /**
     * Divides by pr_2 × 10,000 before scaling by 1,000,000, which nets out to the ratio times 100:
     * 1 / 4 becomes 1 / 40,000 = 0.000025 and then 25.
     */
    public static Long divideToMicrosPercent(Long pr_1, Long pr_2) {
        double res;
        res = (pr_2 != 0) ? (double) pr_1 / (pr_2 * 10000L) : 0d;
        return Math.round(res * 1000000d);
    }

    public static DecimalValue fromMicros(long val, int dec) {
        return new DecimalValue(val, dec);
    }

    /**
     * Reads a decimal written with a comma or a dot: "1,5" gives 1,500,000. An empty string gives
     * 0. Text that Double.parseDouble rejects, such as "1.234,56" (sent as "1.234.56"), prints the
     * text and stack trace to stderr and also gives 0. A null val throws at isEmpty.
     */
    public static DecimalValue parseMicros(String val, int dec) {
        long micros = 0;
        if (!val.isEmpty()) {
            try {
                micros = Math.round(Double.parseDouble(val.replace(",", ".").trim()) * 1000000d);
            } catch (Exception ex) {
                System.err.println(val);
                ex.printStackTrace();
            }
        }
        return fromMicros(micros, dec);
    }

    public static CurrencyValue fromCents(long val, int dec) {
        return new CurrencyValue(val, dec);
    }

    /**
     * Same parsing scaled to hundredths, so "12,34" gives 1234. A failure prints only the stack
     * trace.
     */
    public static CurrencyValue parseCents(String val, int dec) {
        long cents = 0;
        if (!val.isEmpty()) {
            try {
                cents = Math.round(Double.parseDouble(val.replace(",", ".").trim()) * 100d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fromCents(cents, dec);
    }

    /**
     * Anything Integer.parseInt rejects, including null, a comma or a decimal point, leaves 0.
     */
    public static IntValue parseCount(String val) {
        int count = 0;
        try {
            count = Integer.parseInt(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new IntValue(count);
    }

    // Combines two percentages in hundredths: a + b - a * b.
    public static CurrencyValue addCents(CurrencyValue cva, CurrencyValue cvb) {
        long avl = cva.getCents();
        long bvl = cvb.getCents();
        // The inner call gives round(a × b / 100), and the outer one, multiplying by 1, divides by
        // 100 again, which brings a × b back to hundredths with two roundings. Example: a = 1000
        // and b = 2000 give 2,000,000, then 20,000, then 200, so 1000 + 2000 - 200 = 2800. The
        // result keeps cva's decimals.
        avl += bvl - multiplyRoundCentsAlt(
                multiplyRoundCentsAlt(avl, bvl),
                1l);
        return new CurrencyValue(avl, cva.getDecimals());
    }

    /**
     * Each call builds a new engine. The result comes back in millionths, so "2*3,5" is evaluated
     * as "2*3.5" and returns 7,000,000. Failing the whitelist, a ScriptException, or an infinite
     * result such as "1/0" gives 0, and so does a result that is neither Double nor Integer.
     */
    public static DecimalValue evalMicros(String val, int dec) {
        if (!esAritmetica(val)) {
            return new DecimalValue(0, dec);
        }
        ScriptEngine eng1 = new ScriptEngineManager().getEngineByName("JavaScript");
        double mic = 0;
        Object res;
        try {
            // Every comma becomes a decimal point, so "1,000" evaluates as 1, not one thousand.
            res = eng1.eval(val.replace(",", "."));
            if (res instanceof Double) {
                mic = (double) res;
            }
            if (res instanceof Integer) {
                mic = (int) res;
            }
        } catch (ScriptException ex) {
            return new DecimalValue(0, dec);
        }
        if (mic == Double.POSITIVE_INFINITY || mic == Double.NEGATIVE_INFINITY || mic == Double.NaN) {
            return new DecimalValue(0, dec);
        }
        return fromMicros(Math.round(mic * 1000000d), dec);
    }

    /**
     * Same evaluation, rounded to hundredths: "10/3" gives 333.
     */
    public static CurrencyValue evalCents(String val, int dec) {
        if (!esAritmetica(val)) {
            return new CurrencyValue(0, dec);
        }
        ScriptEngine eng1 = new ScriptEngineManager().getEngineByName("JavaScript");
        double mic = 0;
        Object res;
        try {
            res = eng1.eval(val.replace(",", "."));
            if (res instanceof Double) {
                mic = (double) res;
            }
            if (res instanceof Integer) {
                mic = (int) res;
            }
        } catch (ScriptException ex) {
            return new CurrencyValue(0, dec);
        }
        if (mic == Double.POSITIVE_INFINITY || mic == Double.NEGATIVE_INFINITY || mic == Double.NaN) {
            return new CurrencyValue(0, dec);
        }
        return fromCents(Math.round(mic * 100d), dec);
    }

    /**
     * Rounds to the nearest whole number, so "7/2" gives 3.5 and then 4; the long from Math.round
     * is cast to int.
     */
    public static IntValue evalCount(String val) {
        if (!esAritmetica(val)) {
            return new IntValue(0);
        }
        ScriptEngine eng1 = new ScriptEngineManager().getEngineByName("JavaScript");
        double itm = 0;
        Object res;
        try {
            res = eng1.eval(val.replace(",", "."));
            if (res instanceof Double) {
                itm = (double) res;
            }
            if (res instanceof Integer) {
                itm = (int) res;
            }
        } catch (ScriptException ex) {
            return new IntValue(0);
        }
        if (itm == Double.POSITIVE_INFINITY || itm == Double.NEGATIVE_INFINITY || itm == Double.NaN) {
            return new IntValue(0);
        }
        return new IntValue((int) Math.round(itm));
    }

    /**
     * Text that fails any check comes back unchanged. A result comes back as String.valueOf of a
     * double, so "2+3" gives "5.0" even when the engine returns an Integer, and a result of
     * another type gives "0.0".
     */
    public static String evalText(String val) {
        if (!esAritmetica(val)) {
            return val;
        }
        ScriptEngine eng1 = new ScriptEngineManager().getEngineByName("JavaScript");
        double itm = 0;
        Object res;
        try {
            res = eng1.eval(val.replace(",", "."));
            if (res instanceof Double) {
                itm = (double) res;
            }
            if (res instanceof Integer) {
                itm = (int) res;
            }
        } catch (ScriptException ex) {
            return val;
        }
        if (itm == Double.POSITIVE_INFINITY || itm == Double.NEGATIVE_INFINITY || Double.isNaN(itm)) {
            return val;
        }
        return String.valueOf(itm);
    }

    /*
     * The names callers use for the operations above. Amounts and factors are in millionths
     * (1,000,000 = 1) and percentages in hundredths (2100 = 21.00 %) unless a name says otherwise.
     */

    /** Product of two values in millionths, rounded: multiplyRoundMicros. */
    public static Long multiply(long pr_1, long pr_2) {
        return multiplyRoundMicros(pr_1, pr_2);
    }

    /** Same as multiply: the rounded product of two values in millionths. */
    public static Long multiplyMicros(Long pr_1, Long pr_2) {
        return multiplyRoundMicros(pr_1, pr_2);
    }

    /** The product of two values in millionths, as the VAT totals take it (base × 10000 before the rate division). */
    public static Long multiplyUnscaled(long pr_1, long pr_2) {
        return multiplyRoundMicros(pr_1, pr_2);
    }

    /** Quotient in millionths: divideToMicros, so 1 / 3 gives 333333 and a zero divisor 0. */
    public static Long divide(long pr_1, long pr_2) {
        return divideToMicros(pr_1, pr_2);
    }

    /** Same as divide: the quotient in millionths. */
    public static Long divideRoundMicros(Long pr_1, Long pr_2) {
        return divideToMicros(pr_1, pr_2);
    }

    /** The ratio in hundredths: divideToCents, so margin × 100 over the sale gives the percentage. */
    public static Long toCents(long pr_1, long pr_2) {
        return divideToCents(pr_1, pr_2);
    }

    /** The ratio times 100: divideToMicrosPercent. */
    public static Long divideToMicrosPercentValue(Long pr_1, long pr_2) {
        return divideToMicrosPercent(pr_1, pr_2);
    }

    /**
     * The given share of a value, the share in millionths (a percentage in hundredths times 100, as
     * the amortisation passes it): 1,000,000 at 100,000 (10.00 %) gives 100,000. Rounds half away
     * from zero like multiplyRoundMicros.
     */
    public static Long percentOf(Long value, Long percentage) {
        return multiplyRoundMicros(value, percentage);
    }

    /** A value in millionths as a DecimalValue shown with dec decimals: fromMicros. */
    public static DecimalValue toDecimal(long val, int dec) {
        return fromMicros(val, dec);
    }

    /** Same as toDecimal. */
    public static DecimalValue extract(long val, int dec) {
        return fromMicros(val, dec);
    }

    /** Same as toDecimal. */
    public static DecimalValue toValue(long val, int dec) {
        return fromMicros(val, dec);
    }

    /** Same as toDecimal. */
    public static DecimalValue create(long val, int dec) {
        return fromMicros(val, dec);
    }

    /** Same as toDecimal. */
    public static DecimalValue fromScaled(long val, int dec) {
        return fromMicros(val, dec);
    }

    /** A value in hundredths (a percentage) as a CurrencyValue: fromCents. */
    public static CurrencyValue toPercent(long val, int dec) {
        return fromCents(val, dec);
    }

    /** Same as toPercent. */
    public static CurrencyValue extractPercent(long val, int dec) {
        return fromCents(val, dec);
    }

    /** Same as toPercent: an amount in hundredths. */
    public static CurrencyValue toCurrency(long val, int dec) {
        return fromCents(val, dec);
    }

    /** Text read as a DecimalValue in millionths: parseMicros. */
    public static DecimalValue parse(String val, int dec) {
        return parseMicros(val, dec);
    }

    /** Same as parse. */
    public static DecimalValue parseNumber(String val, int dec) {
        return parseMicros(val, dec);
    }

    /** Chains a further discount percentage onto one already applied: addCents (a + b - a × b). */
    public static CurrencyValue applyDiscount(CurrencyValue cva, CurrencyValue cvb) {
        return addCents(cva, cvb);
    }
}
