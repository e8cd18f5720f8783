package cmg.stdapp.http.backend.xmlrpc_specification;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Parameters element of a protocol: the Param elements that name its parameters and their types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "param"
})
@XmlRootElement(name = "Parameters")
public class Parameters {

    @XmlElement(name = "Param", required = true)
    protected List<Param> param;

    /**
     * Gets the live list of the param elements, created empty on first use; add to it to add one.
     */
    public List<Param> getParam() {
        if (param == null) {
            param = new ArrayList<Param>();
        }
        return this.param;
    }

}
