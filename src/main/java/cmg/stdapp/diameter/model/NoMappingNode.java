package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.logging.Logger;

/**
 * Pass through filter node for No-Mapping Diameter Nodes. If node has child
 * node, it is taken into account during creation of internal objects, but it is
 * passed to user in original form.
 */
class NoMappingNode extends FilterNode {
	/**
	 * Constructs filter for given node.
	 * 
	 * @param childNode
	 *            child Diameter Model node
	 */
	public NoMappingNode(ModelNode childNode, Logger aLogger) {
		super(childNode, aLogger);
	}

    public NoMappingNode(String name, ModelNode childNode, Logger aLogger) {
        super(name, childNode, aLogger);
    }
    
	/**
	 * Do nothing. No-Mapping nodes always returns null.
	 */
	public Avp getAvp() {
		// Never yields an AVP, so MessageParser.getAvps adds nothing for this node.
		return null;
	}

	/**
	 * Do nothing. No-Mapping nodes ignore data in received AVP.
	 */
	public void setAvp(Avp avp) throws ModelException {
		/* this does nothing */
	}

	/**
	 * No impact on map.
	 */
	void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException {
		/* this does nothing */
	}

	/**
	 * The child is printed only when isNodeSet() is true, and node() is not called otherwise.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<NoMapping id=").append(getId()).append(">\n");
		if (isNodeSet())
			buffer.append(ModelNode.indent(node().toString()));
		buffer.append("</NoMapping>");
		return buffer.toString();
	}
}
