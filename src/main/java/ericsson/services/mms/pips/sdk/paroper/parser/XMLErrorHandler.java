/*
 * Logs each SAX parse problem and rethrows it, so a warning, an error or a fatal error each ends
 * the parse. Warnings are logged at WARNING and the other two at SEVERE, and the logger must not
 * be null because every callback uses it.
 */
package ericsson.services.mms.pips.sdk.paroper.parser;

import java.util.logging.Logger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLErrorHandler
	implements ErrorHandler
{
	Logger    myLogger = null;

	public XMLErrorHandler(Logger myLogger)
	{
		this.myLogger    = myLogger;
	}
	public void warning(SAXParseException exception)throws SAXException
	{
		myLogger.warning(exception.toString());
		throw exception;
	}
	public void error(SAXParseException exception) throws SAXException
	{
		myLogger.severe(exception.toString());
		throw exception;
	}
	public void fatalError(SAXParseException exception) throws SAXException
	{
		myLogger.severe(exception.toString());
		throw exception;
	}
}
