package com.ericsson.cm.common.util;

import java.nio.charset.Charset;

/**
 * The character set that text is stored in where the settings name none.
 */
public final class I18nUtil {

	private I18nUtil() {
	}

	public static String getDefaultCharsetName() {
		return Charset.defaultCharset().name();
	}
}
