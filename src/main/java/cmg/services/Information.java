/*
 * Publishes product, version, build and vendor details from Version as system properties, along
 * with the start time. It can also print a short banner to standard output.
 */
package cmg.services;

import com.ericsson.cm.common.Version;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Information {

	public final static String DATE_FORMAT="dd MMM HH:mm:ss yyyy zzz";


	public static void setInformation() {
		// Keeps the version text up to its first dot, so "5.2.1" gives "5". A version without a
		// dot makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		String noDotVersion = Version.getInstance().getVersion().substring(0, Version.getInstance().getVersion().indexOf("."));
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

		// Records the time of this call, formatted with DATE_FORMAT in the default locale and time
		// zone.
		System.setProperty("cmg.starttime", dateFormat.format(new Date()));
		System.setProperty("emm.productname", Version.getInstance().getProductName());
		System.setProperty("emm.modulename", Version.getInstance().getModuleName());
		System.setProperty("emm.version", Version.getInstance().getVersion());
		System.setProperty("cmg.version", noDotVersion);
		System.setProperty("cmg.version.build", Version.getInstance().getBuildNumber());
		System.setProperty("cmg.version.productcode", Version.getInstance().getProductCode());
		System.setProperty("cmg.version.date", Version.getInstance().getBuildDate());
		System.setProperty("cmg.vendor", Version.getInstance().getVendorName());
		System.setProperty("cmg.vendor.url", Version.getInstance().getVendorUrl());
		System.setProperty("cmg.vendor.location", Version.getInstance().getVendorLocation());
		System.setProperty("cmg.vendor.copyright", Version.getInstance().getCopyrightText());
	}
	
	public static void printInformation() {
		System.out.println(Version.getInstance().getProductName());
		System.out.println(Version.getInstance().getModuleName() + " (" + Version.getInstance().getProductCode() + ")");
		System.out.println(Version.getInstance().getCopyrightText() + " " + Version.getInstance().getVendorUrl());
		System.out.println();
	}
	
}
