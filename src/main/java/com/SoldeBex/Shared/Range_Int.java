/*
 * Integer counterpart of the double interval: hasRange marks whether the bounds mean anything, and
 * the expandRange overloads grow the closed interval to cover the given values, with the first
 * value seeding both bounds. range, rangeMin and rangeMax throw a checked Exception while the
 * interval is unset, with messages taken from strings_, which the static initializer fills once.
 * Unlike the double version, it has no buffer, printing or setter and is not Serializable.
 */
package com.SoldeBex.Shared;

public class Range_Int
{
    protected boolean hasRange  = false;
    protected int lowerBound    = 0;
    protected int upperBound    = 0;

    public boolean insideRange(int i)
    {
        if (!hasRange) return false;
        // Both bounds are inclusive, and an unset range contains nothing.
        return (i >= lowerBound) && (i <= upperBound);
    }
    public void clearRange() {
        hasRange    = false;
    }
    public boolean rangeValid() {
        return hasRange;
    }
    public int range()
        throws Exception
    {
        if (!hasRange)
            throw new Exception(strings_[0]);
        // Computed in int arithmetic, so [-3, 4] gives 7, but bounds that are far apart, such as
        // Integer.MIN_VALUE and Integer.MAX_VALUE, overflow to a negative width.
        return (upperBound - lowerBound);
    }

    public int rangeMin()
        throws Exception
    {
        if (!hasRange)
            throw new Exception(strings_[1]);
        return lowerBound;
    }
    public int rangeMax()
        throws Exception
    {
        if (!hasRange)
            throw new Exception(strings_[0]);
        return upperBound;
    }

    public void expandRange(Range_Int range_i)
    {
        try {
            // A null or unset argument is ignored; the max and then the min are fed through
            // expandRange(int).
            if (range_i == null) return;
            if (range_i.rangeValid() == false) return;
            expandRange(range_i.rangeMax());
            expandRange(range_i.rangeMin());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void expandRange(int[] nums)
    {
        int[] flags = GenericObjectListener.getMonitorArray();
        try {
            if (nums == null)           return;
            if (nums.length < 1)        return;
            // Seeds or merges nums[0] through expandRange(int) so hasRange is set before the loop
            // compares against the bounds directly.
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
    public void expandRange(int n)
    {
        int[] flags = GenericObjectListener.getMonitorArray();
        // Example: an unset range expanded by 7 becomes [7, 7], and then by 9 becomes [7, 9].
        if (hasRange)
        {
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
     * Exception texts for range, rangeMin and rangeMax, indexed 0 and 1.
     */
    private static final String strings_[];

static {
    String[] decoded = new String[2];
		// Filling first keeps both slots non-null even if the loop stores fewer entries.
		java.util.Arrays.fill(decoded, "");

// #region Decode Strings
        String strDecode = "";
        char encodingByteKey = 0x0F;
        int lStr = strDecode.length();
        int strDecodePos = -1;
        int strInd = 0;

        while (!strDecode.isEmpty()) {
            // Each pass XORs encodingByteKey characters with 0x3E and a key that repeats every 7
            // positions, and stores the result in the next slot.
            char[] charArray = strDecode.substring(++strDecodePos, strDecodePos + encodingByteKey).toCharArray();
            for (int ibyte = 0; ibyte < charArray.length; ++ibyte) {
                int encodingKey;
                switch(ibyte % 7)
                {
                    case 0:
                        encodingKey = 0x27;
                        break;
                    case 1:
                        encodingKey = 0x3C;
                        break;
                    case 2:
                        encodingKey = 0x6F;
                        break;
                    case 3:
                        encodingKey = 0x25;
                        break;
                    case 4:
                        encodingKey = 0x51;
                        break;
                    case 5:
                        encodingKey = 0x7A;
                        break;
                    default:
                        encodingKey = 0x66;
                        break;
                }
                charArray[ibyte] ^= (0x3E ^ encodingKey);
            }

            decoded[strInd++] = new String(charArray).intern();
            // The character after a piece gives the next piece's length; the loop stops once the
            // string is used up.
            if ((strDecodePos += encodingByteKey) <  lStr)
                encodingByteKey = strDecode.charAt(strDecodePos);
            else
                break;
        }

    strings_ = decoded;
}
}
