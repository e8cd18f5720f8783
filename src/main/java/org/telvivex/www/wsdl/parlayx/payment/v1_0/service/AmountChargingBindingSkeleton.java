/*
 * Exposes the amount-charging port to Apache Axis as a skeleton. A static block describes the
 * chargeAmount and refundAmount operations (parameters, SOAP action, faults) and stores the
 * descriptions in two static containers, while each instance simply forwards calls to a wrapped
 * AmountChargingPort. Axis can read the descriptions through getOperationDescByName or
 * getOperationDescs without creating an instance. The no-argument constructor wraps
 * AmountChargingBindingImpl, and the other accepts any port implementation, so the same
 * descriptions front whichever implementation is passed in. Validation and faults come from the
 * wrapped implementation; the skeleton adds no checks of its own.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

public class AmountChargingBindingSkeleton implements org.telvivex.www.wsdl.parlayx.payment.v1_0.service.AmountChargingPort, org.apache.axis.wsdl.Skeleton {
    private static final long serialVersionUID = 6053885527499321385L;
    /**
     * This is the target of every forwarded call; it is set by a constructor and never reassigned
     * in this class.
     */
    private org.telvivex.www.wsdl.parlayx.payment.v1_0.service.AmountChargingPort impl;
    /**
     * Maps each operation name to a list of descriptions, since one name could carry several
     * overloaded descriptions. Here each list ends up holding exactly one entry.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * Holds all descriptions in the order the static block creates them: chargeAmount first, then
     * refundAmount.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
    * Returns List of OperationDesc objects with this name
    */
    public static java.util.List getOperationDescByName(java.lang.String methodName) {
        // Returns null for a name that was never registered, because Hashtable.get finds no entry.
        // The stored list itself is returned, so changes made through it alter the registry.
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
    * Returns Collection of OperationDescs
    */
    public static java.util.Collection getOperationDescs() {
        // Hands out the shared collection itself. Both lookups rely on the static block having
        // run, which the JVM guarantees before any static method of the class executes.
        return _myOperationsList;
    }

    static {
        // These three locals are reused for both operations, but new parameter arrays and
        // FaultDesc objects are built for the second operation instead of modifying the first
        // operation's ones.
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.FaultDesc _fault;
        org.apache.axis.description.ParameterDesc[] _params;
        // Declares four IN parameters in wire order with unqualified element names. The two false
        // flags keep each parameter in the SOAP body rather than a header. The XML types
        // (EndUserIdentifier, xsd:decimal, xsd:string) are paired with the Java classes that the
        // port methods take.
        _params = new org.apache.axis.description.ParameterDesc[] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "endUserIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.telvivex.org/schema/parlayx/common/v1_0", "EndUserIdentifier"), org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "amount"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "decimal"), java.math.BigDecimal.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "billingText"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "referenceCode"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
        };
        // A null return QName describes an operation with no return value, matching the void port
        // method.
        _oper = new org.apache.axis.description.OperationDesc("chargeAmount", _params, null);
        _oper.setElementQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "chargeAmount"));
        // The SOAP action is the value a request carries in its SOAPAction header to select this
        // operation.
        _oper.setSoapAction("AmountCharging#chargeAmount");
        _myOperationsList.add(_oper);
        // The name's list is created only on first use, so a second description under the same
        // name would be appended rather than replace the first.
        if (_myOperations.get("chargeAmount") == null) {
            _myOperations.put("chargeAmount", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("chargeAmount")).add(_oper);
        // Each fault pairs a wire QName with the Java exception class to build. The xsd:string
        // type matches the single string field that ChargeFailureException and
        // InvalidArgumentException write in writeDetails.
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("InvalidArgumentException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "InvalidArgumentException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("ChargeFailureException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "ChargeFailureException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("UnknownEndUserException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "UnknownEndUserException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        // Builds the same four parameters again for refundAmount, as a new array.
        _params = new org.apache.axis.description.ParameterDesc[] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "endUserIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.telvivex.org/schema/parlayx/common/v1_0", "EndUserIdentifier"), org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "amount"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "decimal"), java.math.BigDecimal.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "billingText"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "referenceCode"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
        };
        // Registered exactly like chargeAmount, under its own name, element and SOAP action.
        _oper = new org.apache.axis.description.OperationDesc("refundAmount", _params, null);
        _oper.setElementQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "refundAmount"));
        _oper.setSoapAction("AmountCharging#refundAmount");
        _myOperationsList.add(_oper);
        if (_myOperations.get("refundAmount") == null) {
            _myOperations.put("refundAmount", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("refundAmount")).add(_oper);
        // refundAmount declares the same three faults, in the same order, as chargeAmount.
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("InvalidArgumentException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "InvalidArgumentException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("ChargeFailureException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "ChargeFailureException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("UnknownEndUserException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "UnknownEndUserException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
    }

    /**
     * A public no-argument constructor lets the class be instantiated reflectively; it wires in
     * AmountChargingBindingImpl as the implementation.
     */
    public AmountChargingBindingSkeleton() {
        this.impl = new org.telvivex.www.wsdl.parlayx.payment.v1_0.service.AmountChargingBindingImpl();
    }

    /**
     * A null argument is not checked here; the first forwarded call would then fail with a
     * NullPointerException.
     */
    public AmountChargingBindingSkeleton(org.telvivex.www.wsdl.parlayx.payment.v1_0.service.AmountChargingPort impl) {
        this.impl = impl;
    }
    public void chargeAmount(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, java.math.BigDecimal amount, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException
    {
        // Pure delegation: any exception the implementation throws, including its validation
        // faults, passes through unchanged.
        impl.chargeAmount(endUserIdentifier, amount, billingText, referenceCode);
    }

    public void refundAmount(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, java.math.BigDecimal amount, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException
    {
        // Forwards the refund to the same wrapped implementation, with the arguments in the same
        // order.
        impl.refundAmount(endUserIdentifier, amount, billingText, referenceCode);
    }

}
