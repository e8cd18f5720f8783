/*
 * Turns the raw bytes of a protocol definition into a DOM document and drops XML comments. The
 * parser's warnings are only logged, with the line number where they occur. Errors and fatal
 * errors are rethrown, so that parsing stops with a SAXException.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.protocols;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses the XML protocol definition of a Diameter front or back end into a DOM document.
 */
public class DiameterProtocolDefinitionParser {

	public static Document parseFile(byte[] fileContent, final Logger myLogger)
			throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringComments(true);
		DocumentBuilder builder = dbf.newDocumentBuilder();
		builder.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
				myLogger.warning("Protocol definition, line " + e.getLineNumber() + ": " + e.getMessage());
			}

			public void error(SAXParseException e) throws SAXException {
				// Rethrowing makes a recoverable error end the parse instead of letting it go on.
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXException {
				throw e;
			}
		});
		// Reads from an in-memory stream, so the caller must pass the whole file as bytes.
		return builder.parse(new ByteArrayInputStream(fileContent));
	}
}
