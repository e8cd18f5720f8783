package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for Diameter Model nodes.
 */
abstract class ModelNode implements Cloneable {

   /** Id counter used during creation. */
   private static int c_id = 0;

   /** Lock used during Ids assignment. */
   private static final Object c_lock = new Object();

   /** Node id value. */
   private int m_id;

   /** Node key value. */
   private String m_mapKey = null;

   /** Node default value. */
   private String m_defaultValue = null;

   /** Node Default Value specified flag. */
   private boolean m_isDefaultValueSet = false;

   /** Node Date Format value. */
   private String m_dateFormat = null;

   /** Node Date Format specified flag. */
   private boolean m_isDateFormatSet = false;

   /** Node Occurrence value. */
   private String m_occurrenceValue = null;

   /** Node Occurrence specified flag. */
   private boolean m_isOccurrenceFlagSet = false;

   protected Logger myLogger;

   /**
    * This flag is shared by all nodes. Only the logger-only constructor writes it, and every such
    * construction overwrites it.
    */
   protected static boolean loggerLevelOn = false;
   
   private static final String DIAMETER_PARSER_LOGGGING_ON = "diameter.parser.log"; 
   
   /** In case the node is of listType. */
   protected boolean listTypeAvpsReturned;
   /**
    * Constructs ModelNode with unique id value.
    */
   public ModelNode(Logger aLogger) {
      // True only when the logger accepts FINER and the system property diameter.parser.log equals
      // "true". A null logger turns it off for every node.
      loggerLevelOn = 
         aLogger != null ? (aLogger.isLoggable(Level.FINER) && 
               "true".equals(System.getProperty(DIAMETER_PARSER_LOGGGING_ON)))  : false;
      myLogger = aLogger;
      // Ids come from one static counter under c_lock, so nodes built on different threads still
      // get distinct ids.
      synchronized (c_lock) {
         m_id = c_id++;
      }
   }

   /**
    * Constructs ModelNode with given key and unique id value.
    * 
    * @param mapKey
    *           key value
    */
   public ModelNode(String mapKey, Logger aLogger) {
      // Leaves loggerLevelOn as the last logger-only construction set it.
      myLogger = aLogger;
      synchronized (c_lock) {
         m_id = c_id++;
      }
      m_mapKey = mapKey;

   }

   /**
    * Returns ModelNode id value.
    * 
    * @return id value.
    */
   public int getId() {
      return m_id;
   }

   /**
    * Returns key value.
    * 
    * @return key value
    */
   public String getKey() {
      return m_mapKey;
   }

   /**
    * Sets key value.
    * 
    * @param key
    *           key value
    */
   public void setKey(String key) {
      m_mapKey = key;
   }

   /**
    * Sets Default Value.
    * 
    * @param value
    *           default Value
    */
   public void setDefaultValue(String value) {
      m_defaultValue = value;
      // The flag is set even for a null or empty value. MessageParser checks both the flag and the
      // value, and treats "" as no default when setting.
      m_isDefaultValueSet = true;
   }

   /**
    * Sets DateFormat Value. This currently applies only to Datatype AvpType
    * 
    * @param value
    *           dateFormat Value
    */
   public void setDateFormat(String value) {
      m_dateFormat = value;
      m_isDateFormatSet = true;
   }

   /**
    * @return Returns the DefaultValue.
    */
   public String getDefaultValue() {
      return m_defaultValue;
   }

   /**
    * @return Returns true if DefaultValue is set.
    */
   public boolean isDefaultValueSet() {
      return m_isDefaultValueSet;
   }

   /**
    * @return Returns the DateFormat Value..
    */
   public String getDateFormatValue() {
      return m_dateFormat;
   }

   /**
    * @return Returns true if DateFormat is set.
    */
   public boolean isDateFormatSet() {
      return m_isDateFormatSet;
   }

   /**
    * Sets Occurrence Value.
    * 
    * @param value
    *           Occurrence Value
    */
   public void setOccurrenceValue(String value) {
      m_occurrenceValue = value;
      m_isOccurrenceFlagSet = true;
   }

   /**
    * @return Returns the OccurrenceValue.
    */
   public String getOccurrenceValue() {
      return m_occurrenceValue;
   }

   /**
    * @return Returns true if OccurrenceValue is set otherwise false.
    */
   public boolean isOccurrenceSet() {
      return m_isOccurrenceFlagSet;
   }

   /**
    * Assigns to node a key value with prefix.
    * 
    * @param prefix
    *           prefix of key value
    * @param lengthOfIndex
    *           length of index value (n characters)
    */
   public void prefixKey(String prefix, int lengthOfIndex) {
      if (m_mapKey == null || prefix == null)
         return;
      // The last lengthOfIndex characters of prefix are the index, and every occurrence of the
      // rest is replaced by the full prefix. Example: prefix "Item2", length 1 turns "Item.Value"
      // into "Item2.Value". lengthOfIndex must not exceed prefix length.
      String prefixToReplace = prefix.substring(0, prefix.length() - lengthOfIndex);
      m_mapKey = m_mapKey.replace(prefixToReplace, prefix);
   }

   /**
    * Constructs and returns clone of self.
    * 
    * @return clone of self
    * @throws CloneNotSupportedException
    *            an other exception thrown during cloning
    */
   public Object clone() throws CloneNotSupportedException {
      ModelNode clone = (ModelNode) super.clone();
      synchronized (c_lock) {
         // A clone receives a fresh id so ids stay unique across copies. All other fields are
         // copied shallowly.
         clone.m_id = c_id++;
      }
      return clone;
   }

   /**
    * Returns AVP code specified in XML configuration file for this node. It
    * could be -1 (no avp cod set) or -2 (unknown )
    * 
    * @return avp code
    */
   abstract int getAvpCode();

   /**
    * Returns Vendor Id specified in XML configuration file for this node.
    * 
    * @return vendor id
    */
   abstract int getVendorId();

   /**
    * Returns true if Mandatory (M) bit is set. It returns false also when flag
    * is not set or node can't have this flag. Be careful with this values
    * authenticity.
    * 
    * @return <code>true</code>: mandatory flag set,<code>false</code>:
    *         mandatory flag not set or node has no this flag
    */
   abstract boolean isMFlagSet();

   /**
    * Return Diameter AVP from self node if it is set.
    * 
    * @return diameter avp structure, it returns null if node has no values to
    *         create Diameter AVP
    */
   abstract Avp getAvp();

   /**
    * MessageParser.getAvps calls this instead of getAvp when listTypeAvpsReturned is true.
    */
   abstract List<Avp> getAvpList();
   
   /**
    * Returns empty AVP which is used for creating real AVPs from model nodes.
    * 
    * @return sample (empty) AVP
    */
   abstract Avp emptyAvp();

   /**
    * Fetches values for self node form avp for which parser is created.
    * 
    * @param avp
    *           current processed avp structure
    * @throws ModelException
    *            wrong avp structure
    */
   abstract void setAvp(Avp avp) throws ModelException;

   /**
    * Fills map entry array with key-node pairs on this level.
    * 
    * @param mapEntryArray
    *           array to fill
    * @throws ModelException
    *            at least two nodes with same key values or non-unique keys
    */
   abstract void fillMapEntryArray(MapEntryArray mapEntryArray)
         throws ModelException;

   /**
    * Updates Map Entry array with new child node.
    * 
    * @param mapEntryArray
    *           array to update
    * @param node
    *           node to be inserted
    * @param references
    *           list of references from previous Model levels
    * @param separators
    *           list of value separators
    * @throws ModelException
    *            node has no key or non-unique key detected
    */
   abstract void fillMapEntryArray(MapEntryArray mapEntryArray,
         MapEntryInterface node, List<ModelNode> references, List<String> separators)
         throws ModelException;

   abstract void clear();

   /**
    * Default implementation is empty.
    */
   void delete() { /* this does nothing */
   }

   /**
    * Returns String value with added extra indentation. Provide utility for
    * creating structured string representation. Used from Nodes toString
    * methods.
    * 
    * @param s
    *           String which is subject of indentation
    * @return indented string value
    */
   static String indent(String s) {
      StringBuilder buffer = new StringBuilder();
      // StringTokenizer drops empty tokens, so blank lines vanish. Example: "a\n\nb" becomes " a\n
      // b\n".
      StringTokenizer tokenizer = new StringTokenizer(s, "\n");
      while (tokenizer.hasMoreTokens()) {
         buffer.append(' ').append(tokenizer.nextToken()).append('\n');
      }
      return buffer.toString();
   }
}
