package com.lorvadex.smartcard.utilities;

public class ArrayUtil {

    /**
     * Concatenates the first array with the first elements of the second array.
     * @param _array1 Array placed at the start of the result.
     * @param _array2 Array whose leading elements are appended.
     * @param _array2ActualLength Number of elements of the second array to append.
     * @return The concatenated array; the second array itself if the first one is empty and all of it is used.
     */
    public static byte[] concatenateByteArrays(final byte[] _array1, final byte[] _array2, final int _array2ActualLength) {
        int i;
        byte[] result;
        final int array1_Length = _array1.length;

        // When nothing is prepended and all of the second array is used, the caller's own array is
        // returned rather than a copy, so writes to the result also change _array2.
        if (array1_Length == 0 && _array2ActualLength == _array2.length) {
            return _array2;
        } else {
            // The length is the full first array plus only the counted part of the second; for
            // example, 3 bytes plus an actual length of 2 from a 5-byte array gives 5.
            final int resultLength = array1_Length + _array2ActualLength;
            result = new byte[resultLength];
            for (i = 0; i < array1_Length; i++) {
                result[i] = _array1[i];
            }

            // This throws if _array2ActualLength is negative or larger than _array2.length.
            System.arraycopy(_array2, 0, result, array1_Length, _array2ActualLength);
        }

        return result;
    }
}
