package cmg.stdapp.http.validation;

import cmg.util.FileEntityResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class HttpXML_RPC_ProtocolDefinitionParser {

	static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	/**
	 * Load the XML file and validate with the XSD. If the validation fails it
	 * will throw an exception. Otherwise it returns the Document object.
	 * 
	 * @return the Document object.
	 */
	public static Document parseFile(byte[] fileContent, Logger myLogger) throws ParserConfigurationException, IOException, SAXException {
		// Validation is done against the bundled XSD, not a DTD. Any schema error or fatal error
		// ends in an exception instead of a returned document.
		Document xmlDocument = null;

		// create a new instance of the xml factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Enable namespaces.
        dbf.setNamespaceAware(true);

        // Do not enable Validating.  Load the xmlSchema and add it to the DocumentBuilderFactory - it's validating that way
        dbf.setValidating(false);

        // Here are the properties
        dbf.setIgnoringComments(false);
        // Comments, whitespace, CDATA boundaries and entity references are all kept as parsed.
        // Code reading the DOM therefore sees text split across several nodes.
        dbf.setIgnoringElementContentWhitespace(false);
        dbf.setCoalescing(false);
        dbf.setExpandEntityReferences(false);

        // Create a schema factory for reading XSD files.
        SchemaFactory schemaFactory = SchemaFactory.newInstance(W3C_XML_SCHEMA);

        // The schema is read from the classpath. If it is absent, nothing can be validated, so
        // parsing stops with a SAXException.
        URL schemafile = HttpXML_RPC_ProtocolDefinitionParser.class.getClassLoader().getResource("com/ericsson/cm/common/configurationmanagement/onlineconfig/stdapp/http/validation/xmlrpc_backend.xsd");

        //Search for the schema file.
        if (schemafile == null) {
            // Something went wrong because we know that the schema file is in jar.
            if (myLogger.isLoggable(Level.WARNING)) {
                myLogger.severe("Error: com/ericsson/cm/common/configurationmanagement/onlineconfig/stdapp/http/validation/xmlrpc_backend.xsd not found. Validation not possible!");
            }
            throw new SAXException("com/ericsson/cm/common/configurationmanagement/onlineconfig/stdapp/http/validation/xmlrpc_backend.xsd not found.");
        }

        // Compile the schema. Contains Schemas to validate the SW  configurations file
        Schema schema = schemaFactory.newSchema(schemafile);

        // Add schema to DocumentBuilderFactory to support validation.
        dbf.setSchema(schema);

	    // Now get a builder object
		DocumentBuilder builder = dbf.newDocumentBuilder();

		// Set an error handler that counts and logs the errors.
		// The error() method counts and logs serious errors,
		// the warning() method logs warnings, and
		// the fatalError() method throws an exception immediately.
		MyErrorHandler errorHandler = new MyErrorHandler(myLogger);
        // Non-fatal schema errors are only counted here, so the parse runs to the end and logs
        // every error before the count check below.
        builder.setErrorHandler(errorHandler);

        // Set an entity resolver.
        builder.setEntityResolver(new FileEntityResolver());

		// use the builder to parse the XML file.
        ByteArrayInputStream bainput = new ByteArrayInputStream(fileContent);
        // The input is a bare byte stream with no system id. Relative references are resolved only
        // through the entity resolver set above.
        xmlDocument = builder.parse(bainput);

        // A non-zero count rejects the document even though parse() returned normally. An error
        // must not be treated as a warning.
        if(errorHandler.getNumberOfErrors()>0){
        	throw new ParserConfigurationException("There are "+ errorHandler.getNumberOfErrors() +" errors during the validation. It is not possible to continue. Validate the XML");
        }

		return xmlDocument;
	}

	/**
	 * A new handler is made per parse, so the error count starts at zero for each document.
	 */
	private static class MyErrorHandler implements ErrorHandler {
		private Logger myLogger;
		private int errors;

        MyErrorHandler(Logger myLogger) {
            this.myLogger = myLogger;
        }

        public int getNumberOfErrors(){
        	return errors;
        }

        public void resetErrorCounter(){
        	errors = 0;
        }

        /**
         * Returns a string describing parse exception details
         */
        private String getParseExceptionInfo(SAXParseException spe) {
            String systemId = spe.getSystemId();
            // Byte-array input has no system id, so messages read like "URI=null Line=12: ...".
            if (systemId == null) {
                systemId = "null";
            }
            String info = "URI=" + systemId + " Line="
                + spe.getLineNumber() + ": " + spe.getMessage();
            return info;
        }

        // The following methods are standard SAX ErrorHandler methods.
        // See SAX documentation for more info.
        @Override
		public void warning(SAXParseException spe) throws SAXException {
        	// Warnings are logged only and never affect the result.
        	myLogger.warning(getParseExceptionInfo(spe));
        }

        @Override
		public void error(SAXParseException spe) throws SAXException {
        	errors++;
        	myLogger.severe(getParseExceptionInfo(spe));
        }

        @Override
		public void fatalError(SAXParseException spe) throws SAXException {
            // Throwing here aborts the parse at once. The caller receives this SAXException, not
            // the error count.
            String message = "Fatal Error: " + getParseExceptionInfo(spe);
            errors++;
            throw new SAXException(message);
        }
    }
}
