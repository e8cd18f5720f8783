/*
 * Accepts files ending with the suffix whose yyyyMMdd date, between the first underscore and the
 * next dot, falls on a day overlapping the start to stop range.
 */
package cmg.services.event.local;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class LocalFilenameFilter implements FilenameFilter {

	private final long startTime;
	private final long stopTime;
	private final String suffix;

	public LocalFilenameFilter(final long start, final long stop, final String fileSuffix) {
		startTime = start;
		stopTime = stop;
		suffix = fileSuffix;
	}

	@Override
	public boolean accept(final File dir, final String name) {
		if (name.endsWith(suffix) == false) {
			return false;
		}
	
		try {
			final String datePart = name.substring(name.indexOf("_") + 1);
			final String aDate = datePart.substring(0, datePart.indexOf("."));
			final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			final long time = dateFormat.parse(aDate).getTime();

			// A day spans its midnight, read in the default time zone, plus 86,399,999 ms, so a
			// day starting exactly at stopTime is kept.
			if ((time > stopTime) || (time + (24 * 60 * 60 * 1000) - 1) < startTime) {
				return false;
			}

			return true;
		} catch (final ParseException pe) {
			return false;
		}
	}
}
