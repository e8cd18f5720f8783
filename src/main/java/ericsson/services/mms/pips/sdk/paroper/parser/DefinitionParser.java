/*
 * Turns parameter definition XML into a ParameterModel. A document is parsed either from bytes,
 * validated against a schema found on the class path, or from a file without schema validation.
 * readModel then walks the root element: Typedef entries register operation names and class names
 * with the OperationFactory singleton, and then operations, standalone parameters and parameter
 * groups are built. Each operation element is looked up in the factory by its own element name and
 * initialised with its node, so a name must be registered before any element using it is built.
 * Failures are reported as ConfigException.
 */
package ericsson.services.mms.pips.sdk.paroper.parser;

import cmg.util.FileEntityResolver;

import ericsson.services.mms.pips.sdk.paroper.exceptions.ConfigException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.DuplicateException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.InitException;
import ericsson.services.mms.pips.sdk.paroper.exceptions.PassedParameterException;
import ericsson.services.mms.pips.sdk.paroper.holders.BasicParameterGroup;
import ericsson.services.mms.pips.sdk.paroper.holders.ParameterImpl;
import ericsson.services.mms.pips.sdk.paroper.holders.ParameterModel;
import ericsson.services.mms.pips.sdk.paroper.interfaces.Parameter;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterGroup;
import ericsson.services.mms.pips.sdk.paroper.interfaces.ParameterOperation;
import ericsson.services.mms.pips.sdk.paroper.typedef.OperationFactory;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no state: the two getParameterDefinitionModel methods are instance methods that only
 * combine the static helpers below.
 */
public class DefinitionParser
{

	/** The <code>Parameter</code> tag */
	public static final String TAG_PARAMETER         = "Parameter";
	/** The <code>ParameterGroup</code> tag*/
	public static final String TAG_PARAMETERGROUP    = "ParameterGroup";

	/**
	 * Element name of an operation registration inside Typedef, and also of operation elements
	 * placed directly under the root.
	 */
	public static final String TAG_OPERATION         = "Operation";

	static final String JAXP_SCHEMA_LANGUAGE =
			"http://java.sun.com/xml/jaxp/properties/schemaLanguage";

	/**
	 * Passed to SchemaFactory to select W3C XML Schema for the validating parse of byte content.
	 */
	static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

	
	/**
	 * Each Operation child must carry name and classname attributes; a DuplicateException or
	 * PassedParameterException from the factory stops registration with a ConfigException.
	 */
	public static void registerOperations(Node operationsNode)
	   throws ConfigException
	{
		OperationFactory operationFactory = OperationFactory.getInstance();
	    for( Node operation : XMLMethods.getElementsByTagName( TAG_OPERATION, operationsNode) )
	    {
	        try
			{
	            operationFactory.registerOperation( XMLMethods.getAttributeValue( "name", operation ), XMLMethods.getAttributeValue( "classname", operation ));
			}
			catch( DuplicateException e )
			{
				throw new ConfigException( e.getMessage() );
			}
	        catch( PassedParameterException e )
	        {
	        	throw new ConfigException( e.getMessage() );
	        }
	    }
	}
	
    public ParameterModel getParameterDefinitionModel(byte[] fileContent,Logger logger,String schemaPath) throws ConfigException
	{
		// Byte content is validated against the schema at schemaPath, and parse problems are
		// logged through logger before the load fails.
		Document document = parseFile(fileContent,logger,schemaPath);
		return readModel(document);
	}
 
    public ParameterModel getParameterDefinitionModel(String fileName) throws ConfigException
    {
        // A file read by name is parsed without schema validation.
        Document document = parseFile(fileName);
        return readModel(document);
    }


    public static ParameterModel readModel( Document document )
    throws ConfigException
    {
        ParameterModel model = new ParameterModel();
        Node definitionNode = document.getDocumentElement();
		
        // Typedefs are registered first, because every later build step finds operations by the
        // element names registered here.
        for (Node node: XMLMethods.getElementsByTagName("Typedef",definitionNode))
        {
        	registerOperations(node);
        }
		
		// Each Operation element directly under the root is built and initialised by its element
		// name, so a configuration error in it fails the load; the returned operation is not kept.
		for (Node node: XMLMethods.getElementsByTagName(TAG_OPERATION,definitionNode))
		{
			buildParameterOperation(node);
		}
		
	    // Parameters directly under the root are built, which runs init on their operations, but
	    // only groups are added to the model.
	    for (Node node: XMLMethods.getElementsByTagName( TAG_PARAMETER , definitionNode))
        {
        	buildParameter( node );
        }
	    
	    for (Node node: XMLMethods.getElementsByTagName( TAG_PARAMETERGROUP , definitionNode))
	    {
	    	ParameterGroup group = buildParameterGroup(node);
	    	try 
	    	{
	    		// A DuplicateException from addGroup stops the load as a ConfigException.
	    		model.addGroup(group);
	    	}
	    	catch (DuplicateException e) 
	    	{
	    		throw new ConfigException(e.getMessage());
	    	}
	    }
	    return model;
    }

    protected static Document parseFile(byte[] fileContent, Logger logger, String SchemaPath ) throws ConfigException
    {
        DocumentBuilderFactory factory =
        	DocumentBuilderFactory.newInstance();
        // Only DTD validation is switched off; the schema set below still validates every parse
        // done with this factory.
        factory.setNamespaceAware(true);
		factory.setValidating(false);
		factory.setIgnoringComments(false);
		factory.setIgnoringElementContentWhitespace(false);
		factory.setCoalescing(false);
		factory.setExpandEntityReferences(false);

		SchemaFactory schemaFactory = SchemaFactory.newInstance(W3C_XML_SCHEMA);
		// SchemaPath is a class path resource name resolved through this class's loader; if the
		// resource is missing, the method fails before any parsing.
		URL schemaUrl = DefinitionParser.class.getClassLoader().getResource(SchemaPath);
		if (schemaUrl == null)
		{
			throw new ConfigException(SchemaPath+" not found. Validation not possible");
		}
		try
		{
			Schema schema = schemaFactory.newSchema(schemaUrl);
			factory.setSchema(schema);
		}
		catch (SAXException e)
		{
			throw new ConfigException("Failed to set new schema : " + e.getMessage());
		}
		catch (Exception e)
		{
			throw new ConfigException("Failed to set schema ; " + e.getMessage());
		}
        Document result = null;
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
		    builder.setEntityResolver(new FileEntityResolver());
           	// The error handler logs and rethrows warnings as well as errors, so any schema
           	// violation makes parse throw SAXException, which becomes a ConfigException that keeps
           	// the cause.
           	builder.setErrorHandler(new XMLErrorHandler(logger));
           	result = builder.parse(new ByteArrayInputStream(fileContent));
		}
		catch( ParserConfigurationException e )
		{
			 throw new ConfigException(e.getMessage(),e);
		}
		catch( IOException e )
		{
			 throw new ConfigException(e.getMessage(),e);
		}
		catch( SAXException e )
		{
			 throw new ConfigException(e.getMessage(),e);
		}
		return result;
    }

    protected static Document parseFile( String fileName )
    throws ConfigException
    {
    	try
		{
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // do not resolve external entities
	        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	        // External general and parameter entities are not loaded.
	        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        builder.setEntityResolver( new DefaultHandler() );
	        FileInputStream in = new FileInputStream(fileName);
	        try
	        {
	        	return builder.parse( in );
	        }
	        finally
	        {
	        	// The stream is closed after parse whether or not parsing succeeds; the exceptions
	        	// below keep only the message, not the cause.
	        	in.close();
	        }
		}
		catch (SAXException sxe)
		{
			throw new ConfigException( sxe.getMessage() );
		}
		catch (ParserConfigurationException pce)
		{
			throw new ConfigException( pce.getMessage() );
		}
		catch (IOException other)
		{
			throw new ConfigException( other.getMessage() );
		}
    }

    /**
     * Every direct child element of rootNode, except refid references, becomes an operation, in
     * document order.
     */
    public static List<ParameterOperation> buildParameterOperationArray( Node rootNode )
	throws ConfigException
	{
		return buildParameterOperationArray( XMLMethods.getElements(rootNode));
	}
     public static List<ParameterOperation> buildParameterOperationArray( List<Node> operationVec)
	 throws ConfigException
	{
		// An element carrying refid yields no operation and is skipped, as in buildParameter.
		List<ParameterOperation> array = new ArrayList<ParameterOperation>(operationVec.size());
		for( Node operationNode : operationVec)
		{
			ParameterOperation operation = buildParameterOperation( operationNode );
			if (operation != null)
			{
				array.add( operation );
			}
		}
		return array;
	}
  
    public static ParameterOperation buildParameterOperation( Node operationNode )
	    throws ConfigException
	{
		OperationFactory operationFactory = OperationFactory.getInstance();
		// An element with a refid attribute gives null instead of an operation, and the callers in
		// this class skip it.
		String refid = XMLMethods.getAttributeValue("refid", operationNode);
		if (refid != null)
		{
			return null;
		}
		// The element's own tag is the factory key, so an element <Foo> is looked up under the
		// name "Foo".
		String operationName = operationNode.getNodeName();
		ParameterOperation operation;
		try
		{
			// An unknown name gives null and a class that cannot be created gives
			// InstantiationException; both end as ConfigException, as does a failing init.
			operation = operationFactory.getOperation(operationName);
			if (operation == null)
			{
				throw new ConfigException("Operation '"+operationName+"' is not registred.");
			}
			// init receives the operation's own element, so settings such as a Tokenizer's
			// Delimiter are read from that element's children.
			operation.init( operationNode );
		}
		catch( InitException e)
		{
			throw new ConfigException( e.getMessage() );
		}
		catch( InstantiationException e )
		{
			throw new ConfigException( e.getMessage() );
		}
		
		return operation;
	}

	public static ParameterGroup buildParameterGroup(Node node)
		throws ConfigException
	{
    	BasicParameterGroup group = new BasicParameterGroup();
    	String name = XMLMethods.getAttributeValue("name", node);
    	// A group must be named; its direct Parameter children are added in document order, and a
    	// DuplicateException from addParameter becomes a ConfigException.
    	if (name == null)
    	{
    		throw new ConfigException("The attribute name is missing. ");
    	}
    	group.setGroupName(name);
    	for (Node parameterNode : XMLMethods.getElementsByTagName( TAG_PARAMETER, node))
    	{
    		try
    		{
    			Parameter parameter = buildParameter( parameterNode );
    			group.addParameter( parameter );
    		}
    		catch( DuplicateException e )
    		{
    			throw new ConfigException(e.getMessage());
    		}
    	}
    	return group;
	}

	public static Parameter parseDefinedParameter(Node n)
	    throws ConfigException
	{
		// Exactly one direct Parameter child is required; none or more than one is rejected, and
		// the parent's tag appears in the message.
		List<Node> parameterVec = XMLMethods.getElementsByTagName(TAG_PARAMETER, n);
		if (parameterVec.size() == 0)
		{
			throw new ConfigException( "No parameter specified for <"+n.getNodeName()+'>');
		}
		if (parameterVec.size() > 1)
		{
			throw new ConfigException( "Too many <"+TAG_PARAMETER+"> defined for <"+n.getNodeName()+"> only one is allowed.");
		}
		Node parameterToInit = parameterVec.get(0);
		return buildParameter(parameterToInit);
	}

	public static Parameter buildParameter(Node node)
	    throws ConfigException
	{
		ParameterImpl parameter = new ParameterImpl();
		// name and value are optional here, and a missing attribute is stored as null.
		parameter.setName(XMLMethods.getAttributeValue("name", node));
		parameter.setValue(XMLMethods.getAttributeValue("value", node));
		
		// Every child element is treated as an operation, so any child whose tag is not registered
		// fails the build; elements with refid are skipped.
		for (Node operationNode : XMLMethods.getElements(node))
		{
			ParameterOperation operation = buildParameterOperation(operationNode);
            if (operation != null)
            {
            	parameter.addOperation(operation);
            }
		}
		return parameter;
	}
}
