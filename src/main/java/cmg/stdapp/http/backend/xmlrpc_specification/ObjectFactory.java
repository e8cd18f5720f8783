/*
 * Is the JAXB registry of the element classes of the XML-RPC protocol definition: a JAXBContext
 * made for this package finds them through it. Each method returns a new element with no field
 * set.
 */
package cmg.stdapp.http.backend.xmlrpc_specification;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the elements of the XML-RPC protocol definition.
 */
@XmlRegistry
public class ObjectFactory {

    public Protocol createProtocol() {
        return new Protocol();
    }

    public Parameters createParameters() {
        return new Parameters();
    }

    public Param createParam() {
        return new Param();
    }

    public Structures createStructures() {
        return new Structures();
    }

    public Struct createStruct() {
        return new Struct();
    }

    public Member createMember() {
        return new Member();
    }

    /**
     * The Methods returned holds no list until its getMethod is first called, which creates an
     * empty one.
     */
    public Methods createMethods() {
        return new Methods();
    }

    public Method createMethod() {
        return new Method();
    }

    public Request createRequest() {
        return new Request();
    }

    public Args createArgs() {
        return new Args();
    }

    public Response createResponse() {
        return new Response();
    }

    public Output createOutput() {
        return new Output();
    }

}
