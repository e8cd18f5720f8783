package cmg.stdapp.modulewrapper.configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class which represents the configuration of a single module,
 * given as a &lt;Module&gt; element, e.g.:
 * <p>
 * <pre><code>
 * &lt;Module
 *     load=&quot;Yes&quot;
 *     className=&quot;ericsson.services.mms.shared.pips.modules.common.CDRMLogModuleHandler&quot;
 *     name=&quot;CDR1&quot;
 *     version=&quot;1.0&quot;
 *     ppsMachineId=&quot;MCC208MNC01/TEST_IN_CMW/TEST_IN_CM&quot;
 *     numberOfModules=&quot;1&quot;&gt;
 * &lt;DebugFile&gt;debug_input.txt&lt;/DebugFile&gt;
 * &lt;OutputMode&gt;File&lt;/OutputMode&gt;
 * &lt;TimeInterval&gt;&lt;/TimeInterval&gt;
 * &lt;/Module&gt;
 * </code></pre>
 * </p>
 * <p>
 * The attributes of the element are interpreted as follows:
 * <ul>
 * <li>
 * load
 * [mandatory]: the module is marked to be loaded if the value is "yes" (case-insensitive).
 * </li>
 * <li>
 * className
 * [optional]: the class name for the module handler.
 * </li>
 * <li>
 * name
 * [mandatory]: the name of the module.
 * </li>
 * <li>
 * version
 * [mandatory]: the version of the module.
 * </li>
 * <li>
 * ppsMachineId
 * [optional]: the ppsMachineId(s) served by the module.
 * </li>
 * <li>
 * numberOfModules
 * [optional]: the number of module instances, an integer.
 * </li>
 * </ul>
 * </p>
 * <p>
 * Every child element becomes an entry of the configuration map: its content
 * (text, with nested elements written back as XML) is the value, an empty element
 * is associated with an empty string value.
 * </p>
 * @see PipsModuleSpecificConfigParser
 */
public class PipsModuleSpecificConfig {
	
	/**
	 * Holds only child elements. Attributes go to the fields below, never into this map.
	 */
	private final Map<String,String> configMap;
	private boolean   load;
	private String className;
	private String name;
	private String version;
	private String ppsMachineId;
	private int    numberOfModules;

	/**
	 * These flags record only that an attribute is present, whatever its value. checkAttributes
	 * reads them, so it is meaningful only after construction.
	 */
	private boolean   chk_load = false;   //this is changed, if corresponding XML attribute exists
	private boolean   chk_name = false;   //this is changed, if corresponding XML attribute exists
	private boolean   chk_version = false;  //this is changed, if corresponding XML attribute exists
	
	/**
	 * The whole node is read here. A non-numeric numberOfModules makes the constructor throw
	 * NumberFormatException.
	 */
	public PipsModuleSpecificConfig(Node n) {
		super();
		configMap=readModuleNode(n);
	}
	
	private Map<String,String> readModuleNode(Node n) {
		Map<String,String> resultMap=new HashMap<String,String>();
		NodeList childList=n.getChildNodes();
		NodeList  valueList = null;
		
		// 1. attributes
		NamedNodeMap atts = n.getAttributes();
		Node att = null;
		// Attributes with names other than the six known ones are ignored.
		for (int i = 0; i < atts.getLength(); i++) {
			att = atts.item(i);
			readModuleAttribute(att);
		}
		
		
		// 2. sub elements
		for (int ii=0; ii<childList.getLength(); ii++) {
			Node moduleParameterNameNode=childList.item(ii);
			String moduleParameterName=moduleParameterNameNode.getNodeName();
			// Only element children become entries; text and comment nodes directly under Module
			// are skipped. With repeated child names, the last one wins.
			if(moduleParameterNameNode.getNodeType()==Node.ELEMENT_NODE) {
				// Both <A/> and <A></A> have no child nodes and map to "".
				if(!moduleParameterNameNode.hasChildNodes()) {
					resultMap.put(moduleParameterName,"");
				}
				else {
					// The stored value is the full content of the element, built from all its
					// child nodes at once.
					valueList = moduleParameterNameNode.getChildNodes();
					for (int aa=0; aa<valueList.getLength(); aa++) {
						resultMap.put(moduleParameterName,getChildNodesAsText(valueList));
					}
			}//sub element handling
			
		} // sub elements
		}
		
		return resultMap;
	}
	
	// allow also XML sub-tags, in order to permit tree-like configurations
	private String getChildNodesAsText(NodeList nodeList) {
		StringBuilder result=new StringBuilder();
		Node thisNode;
		
		for (int i=0; i < nodeList.getLength(); i++) {
			thisNode = nodeList.item(i);
			
			if (thisNode.getNodeType() == Node.TEXT_NODE) {
				result.append(thisNode.getNodeValue());
			}
			else
			if (thisNode.getNodeType() == Node.ELEMENT_NODE) {
				result.append("<").append(thisNode.getNodeName());
				
				NamedNodeMap atts = thisNode.getAttributes();
				if (atts.getLength()>0) {
					Node attr;
					for (int n=0; n<atts.getLength(); n++) {
						attr = atts.item(n);
						result.append(" ").append(attr.getNodeName());
						result.append("=\"").append(attr.getNodeValue()).append("\"");
					}
				}
				result.append(">");
				
				NodeList children = thisNode.getChildNodes();
				if(children.getLength()>0) {
					result.append(getChildNodesAsText(children));
				}
				
				result.append("</").append(thisNode.getNodeName()).append(">");
			}
			
		}
		return result.toString();
	}
	
	// store the configuration information
	private void readModuleAttribute(Node n) {
		if (n.getNodeName().equals("load")) {
			chk_load = true;
			// Only "yes" in any case sets load to true. Any other value leaves it false but still
			// counts as present for checkAttributes.
			if (n.getNodeValue().toUpperCase().equals("YES")) {
				this.load = true;
			}
		}
		else
			if (n.getNodeName().equals("className")) {
				this.className = n.getNodeValue();
			}
			else
				if (n.getNodeName().equals("name")) {
					chk_name = true;
					this.name = n.getNodeValue();
				}
				else
					if (n.getNodeName().equals("version")) {
						chk_version = true;
						this.version = n.getNodeValue();
					}
					else
						if (n.getNodeName().equals("ppsMachineId")) {
							this.ppsMachineId = n.getNodeValue();
						}
						else
							if (n.getNodeName().equals("numberOfModules")) {
								// If the attribute is absent, numberOfModules stays 0.
								this.numberOfModules = Integer.parseInt(n.getNodeValue());
							}
	}
	
	// check whether all mandatory attributes exists
	public void checkAttributes() throws Exception {
		String expText = " NOT init";
		// The checks run in the order load, name, version, and only the first missing one is
		// reported, e.g. "load NOT init".
		if (chk_load != true) {
			throw new Exception("load" + expText);
		}
		else
			if (chk_name != true) {
				throw new Exception("name" + expText);
			}
			else
				if (chk_version != true) {
					throw new Exception("version" + expText);
				}
	}
	
	/**
	 * Returns the internal map itself, so changes made by a caller are seen by this config.
	 */
	public Map<String,String> getConfig() {
		return configMap;
	}
	public String toString(){
		StringBuilder retStr= new StringBuilder();
		retStr.append("load             =  ").append(load).append("\n");
		retStr.append("className        = ").append(className).append("\n");
		retStr.append("name             = ").append(name).append("\n");
		retStr.append("version          = ").append(version).append("\n");
		retStr.append("ppsMachineId     = ").append(ppsMachineId).append("\n");
		retStr.append("numberOfModules  = ").append(numberOfModules).append("\n");
		retStr.append("-----------------------------------------------------\n");
		// Entries come out in HashMap order, not in document order.
		Iterator<String>keys=configMap.keySet().iterator();
		String currentValue;
		while (keys.hasNext()){
			currentValue=keys.next();
			retStr.append(currentValue).append(" = ").append(configMap.get(currentValue)).append("\n");
		}
		return retStr.toString();
	}
	
}
