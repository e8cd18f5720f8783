/*
 * Parses a module configuration with DOM, from a file path or from the XML text itself. The
 * constructor runs every step in order: getNodeList parses the input and counts the Module
 * elements, and createModuleConfig wraps the single element. checkModuleConfig then verifies its
 * mandatory attributes before the entry is appended to moduleList. Each failure on that path
 * surfaces as a PipsException, so a successfully constructed parser holds exactly one checked
 * entry.
 */
package cmg.stdapp.modulewrapper.configuration;

import ericsson.services.mms.common.pips.exceptions.PipsException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The ModuleHandler parser.
 * The parser reads a module XML configuration, given either as a file name or as
 * the XML text itself, using a DOM parser. Exactly one &lt;Module&gt; element is expected;
 * it is turned into a {@link PipsModuleSpecificConfig} and its mandatory attributes
 * are checked. Every problem is reported as a PipsException.
 * @see PipsModuleSpecificConfig
 */
public class PipsModuleSpecificConfigParser {
	
	/**
	 * Filled only by the constructor and returned as is by getModuleList, so callers share this
	 * same list.
	 */
	private final List<PipsModuleSpecificConfig> moduleList= new Vector<PipsModuleSpecificConfig>();
	
	public PipsModuleSpecificConfigParser(String fileName, boolean isFile) throws PipsException {

		PipsModuleSpecificConfig data;
		
		NodeList list = getNodeList(fileName, isFile);
		
		Node node;
		// Runs exactly once, since getNodeList rejects any count other than one.
		for (int i=0; i<list.getLength(); i++) {
			node = list.item(i);
			data = createModuleConfig(node);
			checkModuleConfig(data);
			moduleList.add(data);
		}
	}
		
	private NodeList getNodeList(String fileName, boolean isFile) throws PipsException {
		NodeList list = null;
		
		try {
			// 1. phase: parsing
			DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
			Document document = doXmlParse(dBF, fileName, isFile);

			// 2. phase: getting the Module elements
			list = document.getElementsByTagName("Module");
			
		} catch(Exception f) {
			// Wraps any failure, the PipsException from doXmlParse included, so the prefix can
			// appear twice, e.g. "PipsModuleSpecificConfigParser: PipsModuleSpecificConfigParser:
			// (doXmlParse sxe) : ...".
			throw new PipsException("PipsModuleSpecificConfigParser: " + f.getMessage());
		}

		// 3. phase: checking
		if (list.getLength() <1) 
			throw new PipsException("PipsModuleSpecificConfigParser: No <Module> - tag found in " + fileName +".");
		// getElementsByTagName counts Module elements anywhere in the tree, nested ones included,
		// so a second Module at any depth is rejected. The list is non-null here because a parse
		// failure has already thrown.
		if (list.getLength() >1)
			throw new PipsException("PipsModuleSpecificConfigParser: To many <Module> - tags found in " + fileName +". Only one is expected.");
		return list;
	}
	
	private PipsModuleSpecificConfig createModuleConfig(Node node) throws PipsException {
		PipsModuleSpecificConfig config = null;
		try {
			// Any exception from the constructor is printed and replaced by this fixed message,
			// for example a NumberFormatException when numberOfModules is not an integer.
			config = new PipsModuleSpecificConfig(node);
		} catch(Exception u) {
			u.printStackTrace();
			throw new PipsException("PipsModuleSpecificConfigParser: Probably FilePermissionError, check policy files!");
		}
		return config;
	}
	
	private void checkModuleConfig(PipsModuleSpecificConfig data) throws PipsException {
		try {
			// Missing attributes are reported one at a time in the order load, name, version. For
			// example, "name NOT init" becomes "PipsModuleSpecificConfigParser: name NOT init".
			data.checkAttributes();
		}
		catch (Exception e) {
			throw new PipsException("PipsModuleSpecificConfigParser: " + e.getMessage());
		}
	}
	
	public List<PipsModuleSpecificConfig> getModuleList() {
		return moduleList;
	}
	
	private Document doXmlParse(DocumentBuilderFactory dBF, String fileName, boolean isFile) throws PipsException {
		InputStream iStream = null;
		try {
			// do not resolve external entities or load external DTDs
			dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dBF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dBF.setExpandEntityReferences(false);

			DocumentBuilder dB = dBF.newDocumentBuilder();					
			dB.setEntityResolver(new DefaultHandler());
			
			// With isFile false, the fileName argument is the XML document itself, turned into
			// bytes with the platform default charset.
			iStream = isFile ? new FileInputStream(fileName) : new ByteArrayInputStream(fileName.getBytes()) ;
			
			return dB.parse(iStream);
		}
		catch (SAXException sxe) {
			throw new PipsException("PipsModuleSpecificConfigParser: (doXmlParse sxe) : " + sxe.getMessage());
		}
		catch (ParserConfigurationException pce) {
			throw new PipsException("PipsModuleSpecificConfigParser: (doXmlParse pce) : " + pce.getMessage());
		}
		catch (IOException ioe) {
			throw new PipsException("PipsModuleSpecificConfigParser: (doXmlParse IOException) : " + ioe.getMessage());
		}
		catch (Exception other) {
			throw new PipsException("PipsModuleSpecificConfigParser: (doXmlParse other) : " + other.getMessage());
		}
		finally {
			// Closes the stream after a successful parse or any failure. An error while closing is
			// ignored, so it cannot replace the returned document or the thrown exception.
			try {
				if(null != iStream)
					iStream.close();
			} catch (IOException ignore) {
			}
		}
	}

}
