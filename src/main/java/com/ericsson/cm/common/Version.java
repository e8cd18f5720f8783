package com.ericsson.cm.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The version of this build: module and product names, version, build number and date, product
 * codes and vendor. Read once from the resource com/ericsson/cm/common/version.properties; a
 * value that the resource does not hold is taken from the manifest of the jar that holds this
 * class (the attribute of the same name), and is empty if neither holds it.
 */
public final class Version {

	private static final String RESOURCE = "version.properties";

	private static Version theInstance;

	private final Properties myValues = new Properties();

	private Attributes myManifest;

	private Version() {
		InputStream theStream = Version.class.getResourceAsStream(RESOURCE);
		if (theStream != null) {
			try {
				myValues.load(theStream);
			} catch (IOException e) {
				// the manifest is used instead
			} finally {
				try {
					theStream.close();
				} catch (IOException e) {
				}
			}
		}
		String theClass = Version.class.getName().replace('.', '/') + ".class";
		URL theUrl = Version.class.getClassLoader() == null ? null : Version.class.getClassLoader().getResource(theClass);
		if (theUrl != null && "jar".equals(theUrl.getProtocol())) {
			String theJar = theUrl.toString();
			try {
				InputStream theManifest = new URL(theJar.substring(0, theJar.indexOf("!/") + 2) + "META-INF/MANIFEST.MF").openStream();
				try {
					myManifest = new Manifest(theManifest).getMainAttributes();
				} finally {
					theManifest.close();
				}
			} catch (IOException e) {
				myManifest = null;
			}
		}
	}

	public static synchronized Version getInstance() {
		if (theInstance == null) {
			theInstance = new Version();
		}
		return theInstance;
	}

	private String get(String aName) {
		String theValue = myValues.getProperty(aName);
		if (theValue == null && myManifest != null) {
			theValue = myManifest.getValue(aName);
		}
		return theValue == null ? "" : theValue.trim();
	}

	public String getModuleName() {
		return get("Module-Name");
	}

	public String getProductName() {
		return get("Product-Name");
	}

	public String getVersion() {
		return get("Version");
	}

	/** The version that configuration files written by this build are stamped with. */
	public String getNewVersion() {
		return get("New-Version");
	}

	public String getBuildNumber() {
		return get("Build-Number");
	}

	public String getBuildDate() {
		return get("Build-Date");
	}

	/** The product revision, such as R1A. */
	public String getProductCode() {
		return get("Product-Code");
	}

	/** The revision and build number that the registries of one installation must share. */
	public String getProductBuildId() {
		return getProductCode() + ".b" + getBuildNumber();
	}

	/** The code of the manager that a server registers with; it names the manager's servlet path. */
	public String getManagerProductCode() {
		return get("Manager-Product-Code");
	}

	public String getManagerProductNumber() {
		return get("Manager-Product-Number");
	}

	public String getVendorName() {
		return get("Vendor-Name");
	}

	public String getVendorUrl() {
		return get("Vendor-Url");
	}

	public String getVendorLocation() {
		return get("Vendor-Location");
	}

	public String getCopyrightText() {
		return get("Copyright-Text");
	}
}
