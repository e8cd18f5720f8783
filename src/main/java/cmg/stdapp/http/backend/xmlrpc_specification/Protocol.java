package cmg.stdapp.http.backend.xmlrpc_specification;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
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
 *       &lt;sequence>
 *         &lt;element ref="{}Parameters"/>
 *         &lt;element ref="{}Structures" minOccurs="0"/>
 *         &lt;element ref="{}Methods"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "parameters",
    "structures",
    "methods"
})
@XmlRootElement(name = "Protocol")
public class Protocol {

    // The propOrder above fixes the element order as Parameters, then Structures, then Methods.
    @XmlElement(name = "Parameters", required = true)
    protected Parameters parameters;
    // Structures has minOccurs 0, so this may be null for a protocol without structures.
    @XmlElement(name = "Structures")
    protected Structures structures;
    // Required by the schema, but it may be null when unmarshalling without validation.
    @XmlElement(name = "Methods", required = true)
    protected Methods methods;
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *     possible object is
     *     {@link Parameters }
     *     
     */
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link Parameters }
     *     
     */
    public void setParameters(Parameters value) {
        this.parameters = value;
    }

    /**
     * Gets the value of the structures property.
     * 
     * @return
     *     possible object is
     *     {@link Structures }
     *     
     */
    public Structures getStructures() {
        // Can return null, so callers must check before reading structures.
        return structures;
    }

    /**
     * Sets the value of the structures property.
     * 
     * @param value
     *     allowed object is
     *     {@link Structures }
     *     
     */
    public void setStructures(Structures value) {
        this.structures = value;
    }

    /**
     * Gets the value of the methods property.
     * 
     * @return
     *     possible object is
     *     {@link Methods }
     *     
     */
    public Methods getMethods() {
        return methods;
    }

    /**
     * Sets the value of the methods property.
     * 
     * @param value
     *     allowed object is
     *     {@link Methods }
     *     
     */
    public void setMethods(Methods value) {
        this.methods = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

}
