package cmg.stdapp.http.backend.xmlrpc_specification;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="paramName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="alias" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="default" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="array" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="elementName" type="{http://www.w3.org/2001/XMLSchema}string" default="element" />
 *       &lt;attribute name="counterStart" type="{http://www.w3.org/2001/XMLSchema}integer" default="0" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Args")
public class Args {

    /**
     * Without schema validation during unmarshalling, required is not enforced, so paramName can
     * still be null.
     */
    @XmlAttribute(required = true)
    protected String paramName;
    @XmlAttribute
    protected String alias;
    /**
     * The field is named _default because default is a Java keyword. The XML name is therefore
     * given explicitly.
     */
    @XmlAttribute(name = "default")
    protected String _default;
    /**
     * Boolean rather than boolean keeps an absent attribute as null. Defaults are applied only in
     * the getters, so the field stays null and is omitted when marshalled.
     */
    @XmlAttribute
    protected Boolean array;
    @XmlAttribute
    protected String elementName;
    @XmlAttribute
    protected BigInteger counterStart;

    /**
     * Gets the value of the paramName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParamName() {
        return paramName;
    }

    /**
     * Sets the value of the paramName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParamName(String value) {
        this.paramName = value;
    }

    /**
     * Gets the value of the alias property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the value of the alias property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlias(String value) {
        this.alias = value;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        // There is no fallback here, unlike the other optional attributes, so this returns null
        // when the attribute is absent.
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

    /**
     * Gets the value of the array property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isArray() {
        // Null maps to false, matching the schema default for array.
        if (array == null) {
            return false;
        } else {
            return array;
        }
    }

    /**
     * Sets the value of the array property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setArray(Boolean value) {
        // Passing null restores the schema default as seen through isArray.
        this.array = value;
    }

    /**
     * Gets the value of the elementName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getElementName() {
        if (elementName == null) {
            // This literal mirrors the schema default and must be kept in step with it.
            return "element";
        } else {
            return elementName;
        }
    }

    /**
     * Sets the value of the elementName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setElementName(String value) {
        this.elementName = value;
    }

    /**
     * Gets the value of the counterStart property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCounterStart() {
        if (counterStart == null) {
            // A fresh zero is built on each call, equal to BigInteger.ZERO, so compare with
            // equals, not ==.
            return new BigInteger("0");
        } else {
            return counterStart;
        }
    }

    /**
     * Sets the value of the counterStart property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCounterStart(BigInteger value) {
        this.counterStart = value;
    }

}
