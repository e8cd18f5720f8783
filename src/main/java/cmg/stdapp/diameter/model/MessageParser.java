package cmg.stdapp.diameter.model;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.AvpValue;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiMap;
import org.apache.commons.collections.map.MultiValueMap;

/**
 * Defines Diameter Model for command AVP occurrences. Instances of this class
 * keep references to Model Nodes (@see ModelNode) that describe Diameter
 * Structure. This class is the root node of Diameter Model. Contains methods for
 * filling nodes with values received as Event Map and creating Diameter
 * messages body from Model, which contains values. State of ModelParser is
 * changed between filling values and ready for use state. So name methods in
 * way, which indicate direction of data transfer (EventMap <-> AVP).
 */
class MessageParser implements Cloneable {

   /** Message name. */
   private final String m_name;
   /** List of Diameter AVPs Model Nodes. */
   protected ModelNode[] m_nodes;
   /** Map of AVPs. */
   private Map<AvpId, ModelNode> m_nodeMap;
   /** Array of Nodes. */
   protected MapEntryArray m_mapEntryArray;
   /** Ignore received mandatory (M) bit set. */
   private final boolean m_ignoreMFlag;
   /** Set of accepted AVP. */
   private final Set<AvpId> m_recognizedAvpSet;
   /** DA execution state, see methods bellow... */
   private boolean m_isSetExecuted = false;
   /** DA execution state, see methods bellow... */
   private boolean m_isGetExecuted = false;
   private final Logger m_Logger;

   /**
    * This will keep copy of parsing hierarchy under Message/Envelope node in
    * case that while parsing alternative of HoldBack Structure which is defined
    * under complex Node eg: Avp node is missing in Msg definition, then we need
    * to find fallback options for the incoming x-Avp and if any match found
    * then again we need to add the Avp node to the parsed hierarchy which can
    * be later used for reverse parsing to create outgoing Avp with mandatory
    * Set as received value. ( Matching is only done against Avp Code and
    * Vendor-id.)
    */
   private MultiMap m_multiMap = new MultiValueMap();

   /**
    * Constructs Diameter Model and store AVPs Model Nodes provided by original
    * Diameter Model Nodes.
    * 
    * @param subNodes
    *           array of original Diameter AVPs Model Nodes
    * @throws ModelException
    *            wrong Diameter Structure, contains nodes with same Avp code but
    *            different vendor ids
    */
   public MessageParser(String name, ModelNode[] subNodes, Logger aLogger)
         throws ModelException {
      // Passes ignoreMFlag true and no recognized set, so through this constructor an unknown AVP
      // with the M bit set never raises a 5001 error.
      this(name, subNodes, true, null, aLogger);
   }

   /**
    * Constructs Diameter Model and store AVPs Model Nodes provided by original
    * Diameter Model Nodes.
    * 
    * @param subNodes
    *           array of original Diameter AVPs Model Nodes
    * @param ignoreMFlag
    *           ignore mandatory (M) bit set in received AVP
    * @throws ModelException
    *            wrong Diameter Structure, contains nodes with same Avp code but
    *            different vendor ids
    */
   public MessageParser(String name, ModelNode[] subNodes, boolean ignoreMFlag,
         Set<AvpId> recognizedAvpSet, Logger aLogger) throws ModelException {
      // The logger is stored as given. getEventMap always calls it, and setEventMap calls it when
      // it applies a default, so it must not be null.
      m_Logger = aLogger;
      m_name = name;
      try {
         m_nodes = subNodes;
         m_ignoreMFlag = ignoreMFlag;
         m_nodeMap = GroupedNode.buildNodeMap(subNodes);
         m_mapEntryArray = new MapEntryArray();
         // A null set becomes an empty one, so setAvps and subElementToString need no null checks.
         m_recognizedAvpSet = (recognizedAvpSet != null) ? recognizedAvpSet : new HashSet<AvpId>(0);
         // Must run last, because it walks m_nodes into the m_mapEntryArray created just above.
         fillMapEntryArray();
      } catch (ModelException me) {
         // The message name is attached before rethrowing, so getMessage starts with "[name] ".
         me.setModelName(m_name);
         throw me;
      }
   }

   /**
    * Returns message name.
    * 
    * @return message name or null if not specified during construction
    */
   public String getName() {
      return m_name;
   }

   /**
    * Creates independent copy of self.
    * 
    * @return cloned instance of Diameter Model
    * @throws CloneNotSupportedException
    *            object contains wrong Diameter Model structure
    */
   public Object clone() throws CloneNotSupportedException {
      // super.clone copies fields shallowly. The node array, node map, multimap and entry array
      // are replaced below. m_recognizedAvpSet stays shared with the source.
      MessageParser clone = (MessageParser) super.clone();
      // create copy of list of nodes
      ModelNode[] subNodes = new ModelNode[m_nodes.length];
      for (int i = 0; i < m_nodes.length; i++) {
         subNodes[i] = (ModelNode) m_nodes[i].clone();
      }
      // create copy of node map
      Map<AvpId, ModelNode> map;
      try {
         // The map is rebuilt from the cloned nodes, so lookups in the clone reach its own nodes
         // and not the source's.
         map = GroupedNode.buildNodeMap(subNodes);
      } catch (ModelException e) {
         e.setModelName(m_name);
         throw new CloneNotSupportedException("buildNodeMap failed: "
               + e.getMessage());
      }
      // m_recognizedAvpSet remain same
      // set clones of object members
      clone.m_nodes = subNodes;
      // This is a separate multimap with the same entries, so a clear() on one instance leaves the
      // other's entries in place.
      clone.m_multiMap = new MultiValueMap();
      clone.m_multiMap.putAll(m_multiMap);
      clone.m_nodeMap = map;
      clone.m_mapEntryArray = new MapEntryArray();
      try {
         clone.fillMapEntryArray();
         // The clone must register exactly as many entries as the source. A different count means
         // its index-based key lookup would not match.
         if (clone.m_mapEntryArray.getSize() != m_mapEntryArray.getSize())
            throw new CloneNotSupportedException(
                  "Failed to clone MapEntryArray (" + getName()
                        + ") - wrong size "
                        + clone.m_mapEntryArray.getSize() + "/"
                        + m_mapEntryArray.getSize());
      } catch (ModelException e) {
         e.setModelName(m_name);
         throw new CloneNotSupportedException(e.getMessage());
      }
      // reset execution states
      clone.m_isGetExecuted = false;
      clone.m_isSetExecuted = false;
      return clone;
   }

   /**
    * Delete object resources.
    */
   void delete() {
      // Afterwards m_nodes and m_mapEntryArray are null, so any further set, get, clear or clone
      // on this instance fails.
      if (m_nodeMap != null) {
         m_nodeMap.clear();
         m_nodeMap = null;
      }
      m_mapEntryArray = null;
      if (m_nodes != null) {
         for (int i = 0; i < m_nodes.length; i++) {
            if (m_nodes[i] != null)
               m_nodes[i].delete();
         }
      }
      m_nodes = null;
   }

   /**
    * Fill nodes with values store in Event Map.
    * 
    * @param eventMap
    *           event map, with values of different types
    * @throws ModelException
    *            wrong event map, contains mapping for wrong type or Diameter
    *            Structure
    */
   void setEventMap(Map eventMap) throws ModelException {
      try {
         // Each entry is looked up in this order: plain key, then string-access key, then the
         // node's default value. An empty-string default is never applied. setEventMap and setAvps
         // share this flag, so only one of them runs per cycle until clear().
         if (m_isSetExecuted)
            throw new IllegalStateException(m_name
                  + ": Multiple set calls not allowed");
         // The flag is set before the loop, so a ModelException thrown midway still leaves the
         // parser marked as set.
         m_isSetExecuted = true;
         int size = m_mapEntryArray.getSize();
         for (int i = 0; i < size; i++) {
            // fetch key and Object
            String key = m_mapEntryArray.getKey(i);
            // A key mapped to null is handled exactly like an absent key.
            Object o = eventMap.get(key);
            if (o != null) {
               // fetch node
               MapEntryInterface node = m_mapEntryArray.getMapNode(i);

               node.setMapValue(key, o, m_mapEntryArray.getReferenceNodes(i),
                     0);
            } else {
               if (m_mapEntryArray.isStringAccessSupported(i)) {
                  // check existence of string access
                  key = m_mapEntryArray.getKeyStringAccess(i);
                  o = eventMap.get(key);
                  if (o != null) {
                     // get string access to node
                     MapEntryStringInterface nodeStringAccess = m_mapEntryArray
                           .getMapNodeStringAccess(i);
                     // assign value via string access
                     nodeStringAccess.setMapValueAsString(key, o.toString(),
                           m_mapEntryArray.getReferenceNodes(i), 0);
                  }
                  // checking for default value.
                  else {
                     // get string access to node
                     MapEntryStringInterface nodeStringAccess = m_mapEntryArray
                           .getMapNodeStringAccess(i);
                     // assign value via string access
                     if (((ModelNode) nodeStringAccess).isDefaultValueSet()
                           && !(((ModelNode) nodeStringAccess)
                                 .getDefaultValue().equals(""))) {
                        // The default goes in as text under the string-access key, the same path a
                        // received string value takes.
                        o = ((ModelNode) nodeStringAccess).getDefaultValue();
                        nodeStringAccess.setMapValueAsString(key, o.toString(),
                              m_mapEntryArray.getReferenceNodes(i), 0);
                     }
                  }
               } else {
                  // checking for default value.
                  MapEntryInterface node = m_mapEntryArray.getMapNode(i);
                  // Same default rule for nodes without string access, but here the value is set
                  // under the plain key.
                  if (((ModelNode) node).isDefaultValueSet()
                        && !(((ModelNode) node).getDefaultValue().equals(""))) {
                     o = ((ModelNode) node).getDefaultValue();
                     node.setMapValue(key, o, m_mapEntryArray
                           .getReferenceNodes(i), 0);
                     if (m_Logger.isLoggable(Level.FINER)) {
                        m_Logger
                              .log(
                                    Level.FINER,
                                    "Found Default Value specified for ["
                                          + key
                                          + "]. Therefore setting it.");
                     }
                  }
               }
            }
         }
      } catch (ModelException me) {
         me.setModelName(m_name);
         throw me;
      }
   }

   /**
    * Fetch values from nodes and fill an Event Map with them.
    * 
    * @return event map, with captured values from nodes
    */
   Map<String, Object> getEventMap() {
      // A second call before clear() returns null, not an empty map.
      if (m_isGetExecuted)
         return null;
      m_isGetExecuted = true;
      Map<String, Object> eventMap = new HashMap<String, Object>();
      int size = m_mapEntryArray.getSize();
      for (int i = 0; i < size; i++) {
         // fetch entry
         MapEntryInterface node = m_mapEntryArray.getMapNode(i);
         if (m_Logger.isLoggable(Level.FINER)) {
            m_Logger.log(Level.FINER, "Node at [" + i + "] is " + node);
         }
         String key = m_mapEntryArray.getKey(i);

         Object o = node.getMapValue(key, m_mapEntryArray.getReferenceNodes(i),
               0);
         if (o != null) {
            List<String> separators = m_mapEntryArray.getSeparators(i);
            // With separators, the value is wrapped in AvpValue so the separators travel with it.
            if (separators != null && separators.size() > 0) {
               AvpValue avpValue = new AvpValue(o, separators);
               o = avpValue;
            }

            // Keys gathered in m_multiMap by setAvps are skipped here and written by the loop
            // after this one, so repeated occurrences are not replaced by the node's last value.
            if (!m_multiMap.containsKey(key)) {
               // add to map
               eventMap.put(key, o);
               // add string access if set
               if (m_mapEntryArray.isStringAccessSupported(i)) {
                  MapEntryStringInterface nodeStringAccess = m_mapEntryArray
                        .getMapNodeStringAccess(i);
                  o = nodeStringAccess.getMapValueAsString(key, m_mapEntryArray
                        .getReferenceNodes(i), 0);
                  if (o != null) {
                     key = m_mapEntryArray.getKeyStringAccess(i);
                     eventMap.put(key, o);
                  }
               }
            }
         }
         // Need to check if a Default Value is set, then Put default Value in
         // the Map.
         else if (((ModelNode) node).isDefaultValueSet()) {
            // this to check if users has specified "" as default Value, then
            // put it as null;
            if (((ModelNode) node).getDefaultValue().equals(""))
               eventMap.put(key, null);
            else
               eventMap.put(key, ((ModelNode) node).getDefaultValue());
         }
      } /* end of for loop */

      // Iterate through map to see if there exist a key with more than one
      // value.
      Set<String> aMultiMapKeySet = m_multiMap.keySet();
      Iterator<String> aIterator = aMultiMapKeySet.iterator();
      while (aIterator.hasNext()) {
         String aKey = aIterator.next();
         int aValueCounter = 1;
         Collection aValues = (Collection) m_multiMap.get(aKey);

         if (aValues != null) {
            if (aValues.size() > 1) {
               boolean firstValue = true;
               for (Object aValue : aValues) {
                  if (firstValue) {
                     if (aValue != null) {
                        // to be processed easily at the Decoder an creating
                        // back Site message.
                        eventMap.put(aKey, aValue.toString());
                     }
                     firstValue = false;
                     continue;
                  }
                  if (aValue != null) {
                     eventMap.put(aKey + "-" + aValueCounter, aValue.toString());
                  }
                  aValueCounter++;
               }
            } else {
               // A single value prints as "[v]", and stripping the brackets leaves v. A null, or
               // text that reads "null", is not written, so any value from the node loop stays.
               String aMapValue = aValues.toString();
               // to remove [] from the above eventMap value.
               aMapValue = aMapValue.substring(1, aMapValue.length() - 1);
               if (!aMapValue.equals("null")) {
                  eventMap.put(aKey, aMapValue);
               }
            }
         }
      }// end of while loop.
      return eventMap;
   }

   /**
    * Fill nodes with values store in Diameter Message AVPs.
    * 
    * @param avps
    *           array of AVPs which will be used for filling information in
    *           model nodes
    * @throws ModelException
    *            wrong AVPs in list or Diameter Structure
    */
   void setAvps(List<Avp> avps) throws ModelException {
      // Clearing the multimap first keeps occurrences from an earlier message out of this one's
      // event map.
      try {
         if (m_isSetExecuted)
            throw new IllegalStateException(m_name
                  + ": Multiple set calls not allowed");
         m_isSetExecuted = true;
         m_multiMap.clear();
         for (Avp avp : avps) {
            AvpId avpId = new AvpId(avp);
            ModelNode node = m_nodeMap.get(avpId);
            // The node is matched by AVP code and vendor id. An AvpDefaultNode counts only when
            // isNodeSet() is true. A node with code -2 skips AVPs that are in the recognized set.
            if (node != null
                  && (!(node instanceof AvpDefaultNode) || ((AvpDefaultNode) node)
                        .isNodeSet()))
               if (node.getAvpCode() == -2 && m_recognizedAvpSet.contains(avpId))
                  continue;
               else {
                  // An AVP with empty data is not given to the node, but it still counts as
                  // matched, so it never triggers 5001.
                  if (avp.getData().length != 0)
                     node.setAvp(avp);
                  // For repeatable plain nodes ("0+" or "1+"), each occurrence's values are copied
                  // into m_multiMap and the node is cleared, so the next occurrence cannot
                  // overwrite them. getEventMap later writes them as K, K-1 and so on.
                  if (!(node instanceof AvpDefaultNode)
                        && !(node instanceof ListNode)
                        && node.isOccurrenceSet()
                        && (node.getOccurrenceValue().equals("0+") || node
                              .getOccurrenceValue().equals("1+"))
                        && (avp.getData().length > 0)) {
                     fetch(node);
                     node.clear();
                  }
               }
            else {
               // An unmatched AVP is skipped if M-flag checking is off, its M bit is clear, or it
               // is in the recognized set. Otherwise it is rejected with the AVP attached.
               if (m_ignoreMFlag || !avp.getMBit() || m_recognizedAvpSet.contains(avpId))
                  continue;
               // 5001: AVP unsupported
               throw new ParseExceptionWithFailedAvp(avp,
                     5001,
                     " received an AVP [" + avpId
                           + "] in request with mandatory bit set which is not defined in XML configuration.");
            }
         }
      } catch (ModelException me) {
         me.setModelName(m_name);
         throw me;
      }

   }

   /**
    * Helper method to fetch the parser hierarchy from received x-AVPs
    * (including fallback AVPs for Holdback).
    * Will be called from setAvps method. This will then later be used by getAvps
    * method to retrieve any sibling Avp for holdback Structure
    */
   private void fetch(ModelNode modelNode) {
      // Leaf values are added to m_multiMap under each node's key. Repeated calls for the same key
      // accumulate values instead of replacing them.
      if (modelNode instanceof GroupedNode) {
         Map<AvpId, ModelNode> aSubNodeMap = ((GroupedNode) modelNode)
               .getSubNodeMap();
         for (ModelNode aTempNode : aSubNodeMap.values()) {
            fetch(aTempNode);
         }
      } else if (modelNode instanceof ArrayNode) {
         ModelNode[] childNodes = ((ArrayNode) modelNode).getChildren();
         for (ModelNode aTempNode : childNodes) {
            fetch(aTempNode);
         }
      } else if (modelNode instanceof CounterNode) {
         // A counter node records its own value, then descends into the node it wraps.
         Object aChildValue = ((MapEntryInterface) modelNode).getMapValue(
               modelNode.getKey(), m_mapEntryArray
                     .getReferenceNodes(modelNode.getKey()), 0);
         m_multiMap.put(modelNode.getKey(), aChildValue);
         ModelNode aTempNode = ((CounterNode) modelNode).getModelNode();
         fetch(aTempNode);
      } else if (modelNode instanceof MapEntryInterface
            && !(modelNode instanceof ListNode && ((ListNode) modelNode)
                  .getChild() instanceof GroupedNode)) {
         // List nodes whose child is a grouped node are excluded, so their values are not gathered
         // here.
         Object aChildValue = ((MapEntryInterface) modelNode).getMapValue(
               modelNode.getKey(), m_mapEntryArray
                     .getReferenceNodes(modelNode.getKey()), 0);
         m_multiMap.put(modelNode.getKey(), aChildValue);
      }
   }

   /**
    * Creates Diameter message AVPs list from values fetch by nodes.
    * 
    * @return Diameter AVP list
    */
   List<Avp> getAvps() {
      // A second call before clear() returns null. Output follows m_nodes order.
      if (m_isGetExecuted)
         return null;
      List<Avp> avpList = new LinkedList<Avp>();
      m_isGetExecuted = true;
      for (int i = 0; i < m_nodes.length; i++) {
         // List-type nodes contribute all their AVPs. Other nodes contribute at most one, and null
         // means nothing to send.
         if (!m_nodes[i].listTypeAvpsReturned){
            Avp avp = m_nodes[i].getAvp();
            if (avp != null)
               avpList.add(avp);
         }
         else{
            List<Avp> list = m_nodes[i].getAvpList();
            if (list != null)
               avpList.addAll(list);
         }
      }

      return avpList;
   }

   /**
    * Entries are added in m_nodes order. clone() relies on the resulting count matching the
    * source.
    */
   private void fillMapEntryArray() throws ModelException {
      for (int i = 0; i < m_nodes.length; i++) {
         m_nodes[i].fillMapEntryArray(m_mapEntryArray);
      }
   }

   /**
    * Resets node values and both flags for the next set/get pair. m_multiMap is left as it is and
    * is emptied only by the next setAvps.
    */
   void clear() {
      for (int i = 0; i < m_nodes.length; i++) {
         m_nodes[i].clear();
      }
      m_isGetExecuted = false;
      m_isSetExecuted = false;
   }

   protected String attributesToString() {
      StringBuilder buffer = new StringBuilder();
      buffer.append(" name=\"").append(m_name).append("\"");
      buffer.append(" subNodeCount=\"").append(m_nodes.length).append("\"");
      buffer.append(" ignoreMFlag=\"").append(m_ignoreMFlag).append("\"");
      buffer.append(" setExecuted=\"").append(m_isSetExecuted).append("\"");
      buffer.append(" getExecuted=\"").append(m_isGetExecuted).append("\"");
      return buffer.toString();
   }

   /**
    * Recognized AVP ids are listed one per line, indented one space by ModelNode.indent.
    */
   protected String subElementToString() {
      StringBuilder buffer = new StringBuilder();
      buffer.append(m_mapEntryArray.toString()).append('\n');
      buffer.append("<RecognizedAvpSet count=\"").append(
            m_recognizedAvpSet.size()).append("\">\n");
      StringBuilder buffer2 = new StringBuilder();

      for (AvpId avpId : m_recognizedAvpSet) {
         buffer2.append(avpId.toString()).append('\n');
      }
      buffer.append(ModelNode.indent(buffer2.toString()));
      buffer2 = null;
      buffer.append("</RecognizedAvpSet>\n");

      for (int i = 0; i < m_nodes.length; i++) {
         buffer.append(m_nodes[i].toString()).append('\n');
      }
      return buffer.toString();
   }

}
