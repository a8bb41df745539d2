/*
 * Static helpers for draining streams, joining values and building string maps; toString and
 * toByteArray both read through copy, which lets any IOException escape unchecked via rethrow.
 */
package com.seldania.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public final class Util
{
    private static final int BUF_SIZE = 2048;
    
    public static String toString(InputStream input)
    {
        // Decodes with the platform default charset.
        return new String(toByteArray(input));        
    }
    
    public static byte[] toByteArray(InputStream input)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * Reads to end of stream in 2048-byte chunks and returns the byte total; neither stream is
     * closed.
     */
    public static long copy(InputStream input, OutputStream output)
    {
        try
        {
            long count = 0;
            int n = 0;
            byte[] buffer = new byte[BUF_SIZE];
            
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
                count += n;
            }
            
            return count;
        }
        catch (IOException e)
        {
            // rethrow never returns; the throw only satisfies the compiler while the original
            // IOException propagates unwrapped.
            throw rethrow(e);
        }
    }

    /**
     * Null items become empty text and the separator goes only between items, so join(",", "a",
     * null, "c") gives "a,,c".
     */
    public static <T> String join(String sep, T... toJoin) {
        StringBuilder stringBuilder = new StringBuilder();
        String currentSeparator = "";
        for (T obj : toJoin) {
            stringBuilder.append(currentSeparator).append(obj == null ? "" : obj.toString());
            currentSeparator = sep;
        }

        return stringBuilder.toString();
    }

    /**
     * Arguments are key, value pairs; an odd trailing key is dropped and a repeated key keeps its
     * last value, e.g. ("a","1","b") gives {a=1}.
     */
    public static Map<String, String> mapWithKeysValues(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>(keysAndValues.length / 2);
        for (int i = 0; i < keysAndValues.length / 2; ++i) {
            map.put(keysAndValues[i * 2], keysAndValues[i * 2 + 1]);
        }

        return map;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T
    {
       throw (T) e;        
    }

}
