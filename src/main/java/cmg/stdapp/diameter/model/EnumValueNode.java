package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 *  This class handles an Enumerated AvpDef in the XML file.
 *  (It should be noted that an enumerated field in the XML file does not have
 *  to be declared as an Enumerated AvpDef type. The ABNF type
 *  for enumerated fields may be Integer32 (which is declared as such in the
 *  XML file) but with a restricted set of values.)
 *  Ex : If the abnf for a field was Integer32 and the definition of the
 *  field was<p>
 *  <Enum id="2">
 *    <Mapping name="Enum1" value="0"/> <br>
 *    <Mapping name="Enum2" value="1"/> <br>
 *  <Enum> <p>
 *
 *  then in the map
 *  <ul>
 *  <li>A field set to Enum1 (int value 0) has the value Enum1.
 *  <li>A field set to Enum2 (int value 1) has the value Enum2.
 *  <li>A value without alias is represented by its Java object.
 *  </ul> <p>
 *
 *  This class is also containing the mapping between the string and
 *    the values for the enumerations.<p>
 */
class EnumValueNode extends FilterNode implements MapEntryInterface
{

    /**
     *  Mapping Java object of the Enumerated value (Integer or String or other)
     *  to its alias
     */
    private Map<Object, String> m_mapValueToAlias;

    /**
     *  Mapping String Alias for the enumerated value to the Java object representing
     *  the enumerated value (Integer or String or other).
     */
    private Map<String, Object> m_mapAliasToValue;

    /**
     *  Set of objects containing the valid values for this field.
     */
    private Set<Object> m_valueSet;

    /**
     *  SimpleDiameterNode referenced by this
     */
    private SimpleDiameterNode m_simpleDiameterNode;

    /**
     *  Array of EnumValue objects for toString() purposes.
     */
    private EnumValue[] m_enumValues;

    /**
     *  Create an EnumValueNode.
     *  The first attribute refers to a SimpleDiameterNode of the same model.
     *  <p>The enumerated values are normalized by this node and
     *  registered as the valid values of the field.
     */
    public EnumValueNode(
        SimpleDiameterNode simpleDiameterNode,
        EnumValue[] enumValues,
        Logger aLogger
    ) throws ModelException
    {
        super(simpleDiameterNode, aLogger);
        init(simpleDiameterNode, enumValues);
    }

    public EnumValueNode(
        String name,
        SimpleDiameterNode simpleDiameterNode,
        EnumValue[] enumValues,
        Logger aLogger
    ) throws ModelException
    {
        super(name, simpleDiameterNode, aLogger);
        init(simpleDiameterNode, enumValues);
    }
    private void init(
        SimpleDiameterNode simpleDiameterNode,
        EnumValue[] enumValues
    ) throws ModelException
    {
        // A null or empty array is rejected before any field is set, so every constructed node has
        // at least one valid value.
        if (enumValues == null || enumValues.length < 1)
            throw new IllegalStateException("enumValues empty");

        m_simpleDiameterNode = simpleDiameterNode;
        // The array is kept by reference; getEnumValues and toString read this same array.
        m_enumValues = enumValues;

        String valueDef;
        String aliasDef;
        Object value;

        // Using the node values to add the enumerated values
        m_mapValueToAlias = new HashMap<Object, String>(enumValues.length * 4, .5F);
        // The capacity of four times the value count with load factor 0.5 avoids rehashing while
        // filling. For 3 values the capacity of 12 becomes a 16-slot table, which holds 8 entries
        // before growing.
        m_mapAliasToValue = new HashMap<String, Object>(enumValues.length * 4, .5F);
        m_valueSet = new HashSet<Object>(enumValues.length * 4, .5F);
        // Read through the values defined in the enumValues array
        for (int i = 0; i < enumValues.length; ++i) {
            valueDef = enumValues[i].getValue();
            aliasDef = enumValues[i].getAlias();

            // Normalize string value to Java object representing the enumerated value
            value = simpleDiameterNode.normalizeMapValue(valueDef);

            // Add to the set of valid values
            m_valueSet.add(value);
            
            // Add the values in the maps
            if (aliasDef != null) {
                // A value without an alias is only in m_valueSet. When the same value or alias
                // appears twice, the later put wins in that map.
                m_mapValueToAlias.put(value, aliasDef);
                m_mapAliasToValue.put(aliasDef, value);
            }// end of test aliasDef not null
        }//end of loop on all enum values     
    }

    /**
     *  Clones the SimpleDiameterNode referenced by this EnumValueNode.
     *  The enumerated mapping is shared by all clones of an Enumerated AvpDef
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone deep-clones the wrapped node, so this field is repointed at that copy and
        // does not write into the original's node. The maps, value set and array stay shared.
        EnumValueNode clone = (EnumValueNode) super.clone();
        clone.m_simpleDiameterNode = (SimpleDiameterNode) clone.node();
        return clone;
    }

    @Override
    public void fillMapEntryArray(MapEntryArray mapEntryArray) throws ModelException
    {
        // A node without a key adds no entry.
        if (getKey() != null)
            mapEntryArray.add(getKey(), this, null, null);
    }

    public void fillMapEntryArray(
        MapEntryArray mapEntryArray,
        MapEntryInterface topRefNode,
        List<ModelNode> nodes,
        List<String> separators) throws ModelException
    {
        if (getKey() != null) {
            // This node is appended to the caller's list, which is then registered under
            // topRefNode rather than under this node.
            nodes.add(this);
            mapEntryArray.add(getKey(), topRefNode, nodes, separators);
        }
    }

    /**
     *  This method is called after a MessageParser
     *    has assigned an Avp to the ModelNode. It is used to enforce the
     *    Enumerated Value restrictions: a value outside the defined
     *    enumerated values is rejected.
     */
    public void setAvp(Avp avp) throws ModelException
    {
        // The Avp is stored before the check, so the simple node still holds a rejected value when
        // the exception is thrown.
        m_simpleDiameterNode.setAvp(avp);
        // Getting the value of the field
        Object value = m_simpleDiameterNode.getMapValue(null, null, 0);
        
        // No defined enumerated value !!! (5004: invalid Avp value)
        if (!m_valueSet.contains(value))
            throw new ParseExceptionWithFailedAvp(avp, 
                    5004,
                    m_simpleDiameterNode.getName() +
                    ": Undefined enumerated value in Avp [" + value.toString() + ']');
    }


    /**
     *  Get the Object (mapping) stored in this node.
     *  If the Avp has the value matching a defined alias for it, the value
     *  returned will be the String alias. If no alias is
     *  defined for the value, the object
     *  representation is returned as defined by the ABNF.
     */
    public Object getMapValue(
        String key,
        List<ModelNode> referenceNodes,
        int index )
    {
        // Get the Object/String value of the enumerated type 
        Object value = m_simpleDiameterNode.getMapValue( key, referenceNodes, index );

        // Is there an alias defined for the given value
        Object alias = (Object) m_mapValueToAlias.get(value);
        
        // Callers may get either the String alias or the normalized ABNF object, depending on
        // whether an alias exists.
        if (alias == null)
            return value;
        else
            return alias;
    }// end of function


    /**
     *  Set the object (mapping) stored in this node.
     *  <p>An alias is translated to its enumerated value. Any other
     *  non-empty value is normalized by the simple diameter node and
     *  must be one of the defined enumerated values, else an exception
     *  is thrown. A null or empty value is set as null.
     */
     public void setMapValue(
        String key,
        Object o,
        List<ModelNode> referenceNodes,
        int index
    ) throws ModelException {
        // Initializing the value to set by using the alias table
        Object value = o == null ? null : m_mapAliasToValue.get(o.toString());
        
        // The alias lookup matches on toString, so any object whose string equals an alias is
        // accepted. An alias hit skips the set check because aliased values are in the set by
        // construction.
        if( value == null ) {
            // A whitespace-only string counts as empty and passes null down to the simple node.
            if (o == null || o.toString().trim().equals(""))
                value = null;
            else
	      value = m_simpleDiameterNode.normalizeMapValue(o);
            
            // Reject values that are not defined as enumerated values
            if (value != null && !m_valueSet.contains(value))
                throw new ParseException(
                   m_simpleDiameterNode.getName() +
                            ": Undefined enumerated value [" + o.toString() + ']');
        }
        
        // Set the value 
        m_simpleDiameterNode.setMapValue( key, value, referenceNodes, index );
    }/// end of set


    /**
     * Method used by the formatter to get the enumerated values
     *
     */
    public EnumValue[] getEnumValues()
    {
      // This returns the internal array, so changes to it also show in toString.
      return m_enumValues;
    }

    /**
      * Represents the EnumValueNode as a tagged string.
      */
     public String toString()
     {
         StringBuilder buffer = new StringBuilder();
         buffer.append("<Enum id=").append(getId());
         if (getKey() != null)
             buffer.append(" key=\"").append(getKey()).append('"');
         buffer.append(">\n");
         for (int i = 0; i < m_enumValues.length; ++i)
             buffer.append(ModelNode.indent(m_enumValues[i].toString()));
         // The wrapped node's own tagged form is nested inside the Enum element.
         if (isNodeSet())
             buffer.append(ModelNode.indent(node().toString()));
         buffer.append("</Enum>");
         return buffer.toString();
     }
}
