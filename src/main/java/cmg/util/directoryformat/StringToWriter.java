/*
 * Writes one fixed string to the writer it is given; FileConverter uses it to fill a side file.
 */
package cmg.util.directoryformat;

import java.io.IOException;
import java.io.Writer;

public class StringToWriter implements ToWriter
{
    private final String towrite;

    public StringToWriter(String towrite)
    {
        this.towrite = towrite;
    }

    @Override
    public void run(Writer out) throws IOException
    {
        out.write(towrite);
    }

}
