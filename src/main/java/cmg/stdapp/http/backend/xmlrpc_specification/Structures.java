package cmg.stdapp.http.backend.xmlrpc_specification;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Structures element of a protocol: its Struct elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "struct"
})
@XmlRootElement(name = "Structures")
public class Structures {

    @XmlElement(name = "Struct", required = true)
    protected List<Struct> struct;

    /**
     * Gets the live list of the struct elements, created empty on first use; add to it to add one.
     */
    public List<Struct> getStruct() {
        if (struct == null) {
            struct = new ArrayList<Struct>();
        }
        return this.struct;
    }

}
