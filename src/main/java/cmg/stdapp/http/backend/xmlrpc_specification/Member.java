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
 *       &lt;attribute name="array" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="paramName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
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
@XmlRootElement(name = "Member")
public class Member {

    /**
     * Boolean keeps an absent attribute as null. The schema default of false is applied only in
     * isArray.
     */
    @XmlAttribute
    protected Boolean array;
    /**
     * Required is enforced only when the unmarshaller validates against the schema, so this can be
     * null.
     */
    @XmlAttribute(required = true)
    protected String paramName;
    @XmlAttribute
    protected String elementName;
    @XmlAttribute
    protected BigInteger counterStart;

    /**
     * Gets the value of the array property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isArray() {
        // Null maps to false. StructureParamType uses this to choose between an array member and a
        // plain member.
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
        // Null restores the default of false as seen through isArray.
        this.array = value;
    }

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
     * Gets the value of the elementName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getElementName() {
        if (elementName == null) {
            // Mirrors the schema default, and is passed as the element name for array members.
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
            // A missing counterStart reads as zero, and a fresh instance is built on each call.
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
