/*
 * Supplies the "Memory Watcher" title plus labels and help texts for warning and stop, both
 * described as percentages of the server's maximum memory.
 */
package cmg.services.config;

import java.util.ListResourceBundle;

public class MemoryWatcherProfileRB extends ListResourceBundle {

    public Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
            { "name", "Memory Watcher" },
            { "warning.name", "Warning Level" },
            { "warning.help", "Sets the value of warning level as percentage of the maximum memory of server" },
            { "stop.name", "Stop Level" },
            { "stop.help", "Sets the value of stop level as percentage of the maximum memory of server"}
    };
}
