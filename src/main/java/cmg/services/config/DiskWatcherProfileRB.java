/*
 * Supplies the display title plus the label and help text for diskWatcherProperties, keyed by the
 * field name with ".name" or ".help" like the other profile bundles.
 */
package cmg.services.config;

import java.util.ListResourceBundle;

public class DiskWatcherProfileRB extends ListResourceBundle {

    public Object[][] getContents() {
	return contents;
    }

    static final Object[][] contents = {
	    { "name", "Disk Watcher" },
	    { "diskWatcherProperties.name", "Disk Watcher Properties" },
	    {
		    "diskWatcherProperties.help",
		    "Indicates which volume will be checked and what is warning/stop level in percentage. Choosen volumes will be checked every 15 sec." }, };
}
