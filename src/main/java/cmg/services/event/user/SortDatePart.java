package cmg.services.event.user;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Comparator based on SimpleDateFormat where date is in the format
 * <i>yyyyMMdd</i>. The format of filename on which comparison takes place is 
 * <i>*_yyyyMMdd.* </i> . 
 */
class SortDatePart  implements Comparator<File> { 

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	public int compare(File o1, File o2) { 
		// The key is the text between the first '_' and the first '.' after it, so
		// name_yyyyMMdd.log yields yyyyMMdd.
		String s1 = o1.getName().substring(o1.getName().indexOf("_") + 1); 
		String s2 = o2.getName().substring(o2.getName().indexOf("_") + 1); 
		s1 = s1.substring(0, s1.indexOf(".")); 
		s2 = s2.substring(0, s2.indexOf(".")); 
		// Lenient parsing rolls out-of-range fields over, for example month 13 into the next year,
		// instead of rejecting them.
		dateFormat.setLenient(true); 
		Date d1 = dateFormat.parse(s1, new ParsePosition(0));
		Date d2 = dateFormat.parse(s2, new ParsePosition(0));
		// A name whose date part does not parse orders first.
		if (d1 == null || d2 == null)
			return (d1 == null ? 0 : 1) - (d2 == null ? 0 : 1);
		return d1.compareTo(d2); 
	}
}
