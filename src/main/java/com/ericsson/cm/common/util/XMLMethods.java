/*
 * Forwards each XML lookup, with its arguments unchanged and in the same order, to the same-named
 * static method of the parameter operations parser's XMLMethods, and returns that result as it is;
 * nothing is added here.
 */
package com.ericsson.cm.common.util;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Reads XML definitions; hands on to the XML reader of the parameter operations.
 */
public final class XMLMethods {

	private XMLMethods() {
	}

	public static String getAttributeValue(String anAttribute, Node aNode) {
		return ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods.getAttributeValue(anAttribute, aNode);
	}

	public static List<Node> getElementsByTagName(String aName, Node aSource) {
		return ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods.getElementsByTagName(aName, aSource);
	}

	public static String getCurrentElementValue(Node aSource) {
		return ericsson.services.mms.pips.sdk.paroper.parser.XMLMethods.getCurrentElementValue(aSource);
	}
}
