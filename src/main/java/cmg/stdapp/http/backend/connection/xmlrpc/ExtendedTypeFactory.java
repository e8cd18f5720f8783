/*
 * Customizes Apache XML-RPC type handling so that dateTime.iso8601 values travel as plain text in
 * both directions, and strings can be written inside an explicit string element. getParser gives
 * each dateTime.iso8601 element to StringDateParser, which returns the element's text unchanged.
 * getSerializer picks StringDateSerializer for DateTimeParamType.DateTypeValueHolder objects and,
 * when the constructor flag is set, TaggedStringSerializer for strings. All other types use the
 * library defaults.
 */
package cmg.stdapp.http.backend.connection.xmlrpc;

import cmg.stdapp.http.backend.connection.xmlrpc.type.DateTimeParamType;

import javax.xml.namespace.QName;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.parser.TypeParserImpl;
import org.apache.xmlrpc.serializer.StringSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.apache.xmlrpc.serializer.TypeSerializerImpl;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ExtendedTypeFactory extends TypeFactoryImpl
{
	/**
	 * Set once at construction; when true, String values get TaggedStringSerializer instead of the
	 * library default.
	 */
	boolean shouldTagStringType = false;
	
	public ExtendedTypeFactory(XmlRpcController pController, boolean aShouldTagStringType)
	{
		super(pController);
		shouldTagStringType = aShouldTagStringType;
	}
	
	
	@Override
	public TypeParser getParser(XmlRpcStreamConfig pConfig, 
	        NamespaceContextImpl pContext, String pURI, String pLocalName)
	{
		 // Matched on the local name alone, so any namespace URI is accepted; the value then
		 // reaches the caller as a String, not as a parsed date.
		 if ("dateTime.iso8601".equals(pLocalName)) 
		 {
			 return new StringDateParser();
		 }
		 return super.getParser(pConfig, pContext, pURI, pLocalName);
	}
	
	@Override
	public TypeSerializer getSerializer(XmlRpcStreamConfig pConfig, 
	        Object pObject) throws SAXException 
	{
		
		if (pObject instanceof DateTimeParamType.DateTypeValueHolder) 
		{
			return new StringDateSerializer();
		}
		
		if (shouldTagStringType && pObject instanceof java.lang.String)
		{
			return new TaggedStringSerializer();
		}
		return super.getSerializer(pConfig, pObject);
	}
	
	private class TaggedStringSerializer extends StringSerializer
	{
		public void write(ContentHandler pHandler, java.lang.Object pObject) throws SAXException 
		{
			this.write(pHandler,"string",pObject.toString());
		}
	}
	
	 private class StringDateSerializer extends TypeSerializerImpl
     {
		 public void write(ContentHandler pHandler, java.lang.Object pObject) throws SAXException 
		 { 
		 	// The holder's value is written verbatim as the element text.
		 	this.write(pHandler, "dateTime.iso8601", ((DateTimeParamType.DateTypeValueHolder) pObject).getValue()); 
		 }
	 }
	 
	 private class StringDateParser extends TypeParserImpl
     {
		    /**
		     * Element nesting depth: 1 while inside the atomic element, 0 before it starts and
		     * after it closes.
		     */
		    private int level;
		    protected StringBuffer sb;

		    /** Creates a new instance.
		     */
		    protected StringDateParser()
		    {
		        // Does nothing
		    }

		    protected void setResult(String pResult) throws SAXException
		    {
		    	super.setResult(pResult);
		    }

		    /**
		     * Overridden to reset the parser state.
		     */
		    public void startDocument() throws SAXException
		    {
		        level = 0;
		    }

		    public void characters(char[] pChars, int pStart, int pLength)
		        throws SAXException
		    {
		        // Before the start tag there is no buffer, so only whitespace is tolerated; any
		        // other text raises a parse error at the current location.
		        if (sb == null)
		        {
		            if (!isEmpty(pChars, pStart, pLength))
		            {
		                throw new SAXParseException("Unexpected non-whitespace characters",
		                                            getDocumentLocator());
		            }
		        }
		        else
		        {
		            sb.append(pChars, pStart, pLength);
		        }
		    }

		    public void endElement(String pURI, String pLocalName, String pQName)
		        throws SAXException
		    {
		        // For <dateTime.iso8601>X</dateTime.iso8601>, start moves the depth from 0 to 1
		        // and opens the buffer, X is appended, and end moves the depth from 1 to 0, so the
		        // result is "X".
		        if (--level == 0)
		        {
		            setResult(sb.toString());
		        }
		        else
		        {
		            throw new SAXParseException("Unexpected end tag in atomic element: "
		                                        + new QName(pURI, pLocalName),
		                                        getDocumentLocator());
		        }
		    }

		    public void startElement(String pURI, String pLocalName,
		                             String pQName, Attributes pAtts)
		        throws SAXException
		    {
		        // Only the first element opens a buffer; a nested start tag finds depth 1 and is
		        // rejected, which keeps the value atomic.
		        if (level++ == 0)
		        {
		            sb = new StringBuffer();
		        }
		        else
		        {
		            throw new SAXParseException("Unexpected start tag in atomic element: "
		                                        + new QName(pURI, pLocalName),
		                                        getDocumentLocator());
		        }
		    }
		}
}
