/*
 * Static helpers for reading DOM trees: finding direct child elements by name, reading the first
 * text or CDATA node of an element, reading attributes and parsing a file. Lookups go only one
 * level down and compare the full node name. An absent attribute or element never raises an error:
 * the readers return null and the list methods return an empty list, and parseFile also returns
 * null when parsing fails.
 */
package ericsson.services.mms.pips.sdk.paroper.parser;

import java.io.FileInputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class with static methods for reading XML
 */
public final class XMLMethods
{
    /**
	 * Get attribute value.
	 *
	 * @param attribute is the requested attribute name.
	 * @param node is a node in witch we seek the attribute
	 */
    public static String getAttributeValue( String attribute, Node node )
    {
        String sRet=null;
        try
        {
            NamedNodeMap hshAttribute=node.getAttributes();
            // getNamedItem returns null for an absent attribute, and getAttributes returns null
            // for non-element nodes; the resulting NullPointerException is caught, so either case
            // yields null.
            sRet=hshAttribute.getNamedItem(attribute).getNodeValue();
        }
        catch(Exception e)
        {
        }

        return sRet;
    }

    /**
	 * Get the child elements with the given name.
	 *
	 * @param nodeName is the requested element name.
	 * @param source is a node in witch we seek the element
	 */
    @SuppressWarnings("unchecked")
	public static Vector<Node> getElementsByTagName( String nodeName, Node source)
    {
        Vector<Node> vec = new Vector();
        // Unlike the DOM method of the same name, this searches only direct children and skips
        // non-element nodes such as text and comments.
        NodeList items = source.getChildNodes();
        for( int x = 0 ; x < items.getLength() ; ++x)
        {
            Node n = items.item(x);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                // getNodeName is the qualified name, so a prefixed element such as x:Delimiter
                // does not match Delimiter.
                if (n.getNodeName().equals(nodeName))
                {
                    vec.add(n);
                }
            }
        }
        return vec;
    }

    /**
	 * Get all child elements.
	 *
	 * @param source is the root node to be proseccet
	 * @return list of nodes.
	 */
    @SuppressWarnings("unchecked")
	public static List<Node> getElements( Node source)
    {
        // Returns every direct child element in document order, whatever its name.
        List<Node> vec = new Vector();
        NodeList items = source.getChildNodes();
        for( int x = 0 ; x < items.getLength() ; ++x)
        {
            Node n = items.item(x);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
            	vec.add(n);
            }
        }
        return vec;
    }


	public static String getElementValue(String nodeName, Node source)
	{
        NodeList items = source.getChildNodes();
        for( int x = 0 ; x < items.getLength() ; ++x)
        {
            Node n = items.item(x);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                if (n.getNodeName().equals(nodeName))
                {
                    // Only the first matching child is read, and later elements with the same name
                    // are ignored.
                    return getCurrentElementValue(n);
                }
            }
        }
        return null;
	}

	public static String getElementValueAndRemoveNode(String nodeName, Node source)
	{
	    NodeList items = source.getChildNodes();

	    for( int x = 0 ; x < items.getLength() ; ++x )
	    {
	        Node n = items.item(x);
	        if (n.getNodeType() == Node.ELEMENT_NODE)
	        {
	            if (n.getNodeName().equals(nodeName))
	            {
	                // The node is detached before it is read, but its children stay with it, so
	                // the value can still be read; the method returns at once, so the live child
	                // list is not walked after the change.
	                n.getParentNode().removeChild(n);
	                return getCurrentElementValue(n);
	            }
	        }
	    }
	    return null;
	}


	public static String getCDataElementValue(String nodeName, Node source)
	{
        NodeList items = source.getChildNodes();
        for( int x = 0 ; x < items.getLength() ; ++x)
        {
            Node n = items.item(x);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                if (n.getNodeName().equals(nodeName))
                {
                    // Plain text content is ignored here, and only a CDATA section inside the
                    // element is returned.
                    return getCurrentCDataElementValue(n);
                }
            }
        }
        return null;
	}


	public static String getCurrentElementValue(Node source)
	{
        NodeList insideElementList = source.getChildNodes();
        for( int insideIndex = 0 ; insideIndex < insideElementList.getLength() ; ++insideIndex)
        {
            Node insideNode = insideElementList.item(insideIndex);
            // Returns the first text node only: for <a>x<!--c-->y</a> this is "x", and an element
            // that holds only a CDATA section or child elements gives null.
            if (insideNode.getNodeType() == Node.TEXT_NODE)
            {
                return insideNode.getNodeValue();
            }
        }
        return null;
	}


	public static String getCurrentCDataElementValue(Node source)
	{
        NodeList insideElementList = source.getChildNodes();
        for( int insideIndex = 0 ; insideIndex < insideElementList.getLength() ; ++insideIndex)
        {
            Node insideNode = insideElementList.item(insideIndex);
            if (insideNode.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                return insideNode.getNodeValue();
            }
        }
        return null;
	}
	public static Document parseFile(String fileName)
	{
        DocumentBuilder builder = null;
        DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();
        Document document = null;
		try
		{
	        // do not resolve external entities
	        factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	        factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			//get the jaxp parser
	        builder = factory.newDocumentBuilder();
	        builder.setEntityResolver( new DefaultHandler() );
	        // try-with-resources closes the stream; any failure, including a missing file, is
	        // printed to standard output and null is returned.
	        try (FileInputStream in = new FileInputStream(fileName))
	        {
	            document = builder.parse( in );
	        }
		}
		catch (Exception sxe)
		{
		   System.out.println(sxe);
		   return null;
		}
		return document;
	}

    /**
     * No instances can be created, and all members are static.
     */
    private XMLMethods()
    {
    }
}
