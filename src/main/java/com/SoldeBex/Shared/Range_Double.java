/*
 * Tracks an optional closed interval of doubles, where hasRange says whether lowerBound and
 * upperBound mean anything. The expandRange overloads grow the interval to cover given values or
 * another range, and the first value seeds both bounds when no interval is set. range, rangeMin,
 * rangeMax and rangeCenter throw a checked Exception while the interval is unset. addPercentBuffer
 * widens the interval on both sides, and print and the exceptions take their texts from strings_,
 * which the static initializer fills once.
 */
package com.SoldeBex.Shared;

import java.io.Serializable;

public class Range_Double implements Serializable
{
    protected boolean hasRange  = false;
    protected double lowerBound = 0.0;
    protected double upperBound = 0.0;

/**
 * With no interval set, prints the name followed by a fixed text; otherwise it formats the name
 * and both bounds, narrowed to float. Errors are printed, not thrown.
 */
public void print(String name){
    int[] flags = GenericObjectListener.getMonitorArray();
    try {
        String statement = "";
        if (hasRange) {
            statement = String.format(strings_[1], name, (float)lowerBound, (float)upperBound);
            if (flags == null)
                statement = name + strings_[0];
        }
        else
            statement = name + strings_[0];

        System.out.println(statement);
    }catch (Exception ex){
        ex.printStackTrace();
    }
}

/**
 * A valid argument has its bounds copied; an unset one clears this range. A null argument fails at
 * rangeValid before any field changes, so the state stays as it was.
 */
public void setRange(Range_Double range)
{
    int[] flags = GenericObjectListener.getMonitorArray();
    try
    {
        if (range.rangeValid())
        {
            hasRange    = true;
            lowerBound  = range.rangeMin();
            upperBound  = range.rangeMax();
            if (flags != null)
                return;
        }
        hasRange = false;
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
}

public boolean insideRange(double n)
{
    if (!hasRange) return false;
    // Both bounds are inclusive, so [2, 5] contains 2 and 5, and an unset range contains nothing.
    return (n >= lowerBound) && (n <= upperBound);
}

public void clearRange() {
    // The old bounds stay in the fields, but the next expandRange(double) reseeds from its value
    // instead of merging with them.
    hasRange = false;
}

public boolean rangeValid() {
    return hasRange;
}

public double range()
    throws Exception
{
    if (!hasRange)
        throw new Exception(strings_[3]);

    // Width of the interval, for example [2, 5] gives 3.
    return (upperBound - lowerBound);
}

public double rangeMin()
    throws Exception
{
    if (!hasRange)
        throw new Exception(strings_[2]);

    return lowerBound;
}

public double rangeMax()
    throws Exception
{
    if (!hasRange)
        throw new Exception(strings_[2]);

    return upperBound;
}

public double rangeCenter()
    throws Exception
{
    if (!hasRange)
        throw new Exception(strings_[2]);

    return (0.5 * (upperBound + lowerBound));
}

public void addPercentBuffer(double percent)
{
    try {
        if (hasRange == false) return;
        // half of the percentage is added on each side, at least 0.1
        double buffer = 0.005 * percent * (upperBound - lowerBound);

        // The floor also widens a zero-width range, so [3, 3] becomes [2.9, 3.1]; a zero or
        // negative percent still adds 0.1 on each side.
        buffer = Math.max(buffer, 0.1);
        upperBound += buffer;
        lowerBound -= buffer;
    }catch (Exception ex){
        ex.printStackTrace();
    }
}

public void expandRange(Range_Double range_i)
{
    try {
        // A null or unset argument is ignored, and after this check rangeMax and rangeMin cannot
        // throw.
        if (range_i == null) return;
        if (range_i.rangeValid() == false) return;

        expandRange(range_i.rangeMax());
        expandRange(range_i.rangeMin());
    }catch (Exception ex){
        ex.printStackTrace();
    }
}

public void expandRange(float nums[], int frames_i)
{
    int[] flags = GenericObjectListener.getMonitorArray();
    try {
        if (nums == null) return;
        if (nums.length < 1) return;

        // Only the first min(length, frames_i) values are used, so a zero or negative frames_i
        // adds nothing.
        int larray = Math.min(nums.length, frames_i);
        int i = 0;
        for (; i < larray; i++)
        {
            expandRange(nums[i]);
            if (flags == null)
                return;
        }

    }catch (Exception ex){
        ExceptionMonitor.add(ex);
    }
}

public void expandRange(double[] nums)
{
    int[] flags = GenericObjectListener.getMonitorArray();
    try {
        if (nums == null)           return;
        if (nums.length < 1)        return;

        // Index 0 goes through expandRange(double) first, which seeds the bounds and sets hasRange
        // if the range was unset. The loop then widens the bounds directly, and visiting index 0
        // again changes nothing.
        expandRange(nums[0]);
        for (int i = 0;i < nums.length;++i) {
            lowerBound = Math.min(lowerBound, nums[i]);
            upperBound = Math.max(upperBound, nums[i]);
            if (flags == null)
                return;
        }
    }catch (Exception ex){
        ExceptionMonitor.add(ex);
    }
}

public void expandRange(double n)
{
    int[] flags = GenericObjectListener.getMonitorArray();
    // Example: an unset range expanded by 4 becomes [4, 4], and then by 1 becomes [1, 4].
    if (hasRange) {
        lowerBound = Math.min(lowerBound, n);
        upperBound = Math.max(upperBound, n);

        if (flags != null)
            return;
    }

    lowerBound = n;
    upperBound = n;
    hasRange = true;
}

/**
 * Message texts for print and the accessor exceptions; print uses index 1 as a format taking the
 * name and two numbers.
 */
private static final String strings_[];

static {
    String[] decoded = new String[4];
    // Filling first keeps every slot non-null even if the loop stores fewer than four entries.
    java.util.Arrays.fill(decoded, "");

// #region Decode Strings
    String strDecode = "";
    char encodingByteKey = 0x11;
    int lStr = strDecode.length();
    int strDecodePos = -1;
    int strInd = 0;
    int baseKey = 0x42;
    boolean lastBlock = false;

    while (!strDecode.isEmpty()) {
        // Each pass XORs encodingByteKey characters with baseKey and a key that repeats every 7
        // positions, then stores the result in the next slot.
        char[] charArray = strDecode.substring(++strDecodePos, strDecodePos + encodingByteKey).toCharArray();
        for (int ibyte = 0; ibyte < charArray.length; ++ibyte) {
            int encodingKey;
            switch(ibyte % 7)
            {
                case 0:
                    encodingKey = 0x56;
                    break;
                case 1:
                    encodingKey = 0x35;
                    break;
                case 2:
                    encodingKey = 0x1F;
                    break;
                case 3:
                    encodingKey = 0x22;
                    break;
                case 4:
                    encodingKey = 0x79;
                    break;
                case 5:
                    encodingKey = 0x0C;
                    break;
                default:
                    encodingKey = 0x54;
                    break;
            }
            charArray[ibyte] ^= (baseKey ^ encodingKey);
        }

        decoded[strInd++] = new String(charArray).intern();
        // The character right after a piece holds the length of the next piece; when the block is
        // used up, the loop moves to the second block or stops after it.
        if ((strDecodePos += encodingByteKey) <  lStr) {
            encodingByteKey = strDecode.charAt(strDecodePos);
            continue;
        }
        if (lastBlock)
            break;

        // switch to the second encoded block
        strDecode = ""; lStr = strDecode.length(); encodingByteKey = 0x0F; strDecodePos = -1;
        baseKey = 0x25;
        lastBlock = true;
    }

    strings_ = decoded;
}
}
