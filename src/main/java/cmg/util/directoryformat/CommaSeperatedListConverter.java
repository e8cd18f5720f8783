/*
 * Normalises a comma-separated value by sorting its items, so the same items given in any order
 * are stored as the same text; reading back returns the text unchanged.
 */
package cmg.util.directoryformat;

import java.io.IOException;
import java.util.Arrays;

public class CommaSeperatedListConverter extends Converter
{
    @Override
    public String convert(String key, String parent, String subject, String var, String val, TouchedFileTracker subFiles) throws IOException {
        // Sorting is by plain string order: "b,c,a" becomes "a,b,c", and "9,10" becomes "10,9".
        String[] split = val.split(",");
        Arrays.sort(split);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length; i++)
        {
            sb.append(split[i]);
            if(i+1 < split.length)
            {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    @Override
    public String deconvert(String type, String arg, String parentPath) throws IOException {
        return arg;
    }
}
