package cmg.stdapp.http.backend.xmlrpc_specification;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Request element of a method: the Args elements that name the parameters of the call, in order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "args"
})
@XmlRootElement(name = "Request")
public class Request {

    @XmlElement(name = "Args")
    protected List<Args> args;

    /**
     * Gets the live list of the args elements, created empty on first use; add to it to add one.
     */
    public List<Args> getArgs() {
        if (args == null) {
            args = new ArrayList<Args>();
        }
        return this.args;
    }

}
