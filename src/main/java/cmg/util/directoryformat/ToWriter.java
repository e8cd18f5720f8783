/*
 * Callback that writes content into a Writer its caller opens and closes.
 */
package cmg.util.directoryformat;

import java.io.IOException;
import java.io.Writer;

public interface ToWriter
{

    public void run(Writer out) throws IOException;

}
