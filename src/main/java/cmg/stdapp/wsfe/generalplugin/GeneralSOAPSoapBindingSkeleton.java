/*
 * Gives Axis a description of the single execute operation and forwards calls to an
 * implementation. The static block builds that operation's metadata once per class load and
 * registers it in a flat list and in a name-keyed map, where the two static getters expose it.
 * Instances hold only the delegate chosen by the constructor.
 */
package cmg.stdapp.wsfe.generalplugin;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.wsdl.Skeleton;

public class GeneralSOAPSoapBindingSkeleton implements GeneralSOAPport, Skeleton {

    private static final long serialVersionUID = 3072311644645716551L;

    private GeneralSOAPport impl;

    /**
     * Keyed by name to a list so several operations can share one name; a name that was never
     * registered yields null from getOperationDescByName.
     */
    private static Map<String, List<OperationDesc>> operations = new Hashtable<String, List<OperationDesc>>();
    private static Collection<OperationDesc> operationsList = new ArrayList<OperationDesc>();

    static {
        FaultDesc fault;
        ParameterDesc[] params;
        org.apache.axis.description.OperationDesc _oper;
        // One input part named parameters, typed as the Apache SOAP Map and bound to
        // java.util.HashMap.
        params = new ParameterDesc[] {
                new ParameterDesc(new QName("", "parameters"), ParameterDesc.IN,
                        new QName("http://xml.apache.org/xml-soap", "Map"),
                        java.util.HashMap.class, false, false) };
        _oper = new org.apache.axis.description.OperationDesc("execute", params,
                new QName("", "executeReturn"));

        _oper.setReturnType(new QName("http://xml.apache.org/xml-soap", "Map"));

        _oper.setElementQName(new QName("urn:ericsson.com", "execute"));
        _oper.setSoapAction("");

        operationsList.add(_oper);
        // The list for a name is created on first registration, then the operation is appended to
        // it.
        if (operations.get("execute") == null) {
            operations.put("execute", new ArrayList<OperationDesc>());
        }
        operations.get("execute").add(_oper);

        // Declares ServiceFailedException as a fault of execute so Axis can map the exception to
        // this fault element and XML type.
        fault = new FaultDesc();
        fault.setName("ServiceFailedException");
        fault.setQName(new javax.xml.namespace.QName("urn:ericsson.com", "fault"));
        fault.setClassName(ServiceFailedException.class.getName());
        fault.setXmlType(new javax.xml.namespace.QName(
                "http://generalplugin.webservices.stdapp.cmg",
                "ServiceFailedException"));
        _oper.addFault(fault);
    }

    public static List<OperationDesc> getOperationDescByName(String methodName) {
        return operations.get(methodName);
    }

    public static Collection getOperationDescs() {
        return operationsList;
    }

    /**
     * Constructor
     */
    public GeneralSOAPSoapBindingSkeleton() {
        // The no-argument constructor wires in GeneralSOAPSoapBindingImpl, which does the session
        // work.
        impl = new GeneralSOAPSoapBindingImpl();
    }

    /**
     * Constructor
     */
    public GeneralSOAPSoapBindingSkeleton(GeneralSOAPport impl) {
        this.impl = impl;
    }

    /**
     * Method called on execution
     */
    public HashMap execute(HashMap parameters) throws RemoteException,
            ServiceFailedException {
        // Pure delegation: results and exceptions pass through unchanged.
        HashMap ret = impl.execute(parameters);
        return ret;
    }
}
