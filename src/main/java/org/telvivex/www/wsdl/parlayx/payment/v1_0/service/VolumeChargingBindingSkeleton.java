/*
 * Describes the three SOAP operations of a volume charging port for Apache Axis and forwards each
 * call to a delegate that implements the same port interface. A static initializer runs once per
 * class load and fills two shared static collections with one OperationDesc per operation. Each
 * description gives the operation's parameter names and XML types, its element name, its SOAP
 * action and the faults it may raise. Axis can read these through the two static getters. The
 * instance methods pass their arguments unchanged to the delegate, which is fixed at construction.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

/**
 * Volume charging Web Service
 *  @see org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException
 *  @see org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException
 */
public class VolumeChargingBindingSkeleton implements org.telvivex.www.wsdl.parlayx.payment.v1_0.service.VolumeChargingPort, org.apache.axis.wsdl.Skeleton {
    private static final long serialVersionUID = 3405100781078887783L;

    /**
     * Delegate that receives every call. It is set once by a constructor and never replaced, so a
     * null passed to the one-argument constructor makes each operation throw a
     * NullPointerException.
     */
    private org.telvivex.www.wsdl.parlayx.payment.v1_0.service.VolumeChargingPort impl;
    /**
     * Maps an operation name to a list of its descriptions, so several operations sharing one name
     * would each be kept. Being a Hashtable, it is synchronized and rejects null keys and values.
     */
    private static java.util.Map _myOperations = new java.util.Hashtable();
    /**
     * All operation descriptions in registration order: chargeVolume, getAmount, refundVolume. It
     * is shared by every instance and filled only in the static initializer.
     */
    private static java.util.Collection _myOperationsList = new java.util.ArrayList();

    /**
     * Returns the list held in the map for that name itself, not a copy, or null when no operation
     * of that name was registered; changing the returned list alters the shared description.
     */
    public static java.util.List getOperationDescByName(java.lang.String methodName) {
        return (java.util.List)_myOperations.get(methodName);
    }

    /**
     * Returns the shared collection itself, not a copy, holding the three descriptions built
     * below.
     */
    public static java.util.Collection getOperationDescs() {
        return _myOperationsList;
    }

    static {
        // These three locals are reused for each operation in turn. Each assignment creates a new
        // object, so a description already registered keeps its own parameters and faults.
        org.apache.axis.description.OperationDesc _oper;
        org.apache.axis.description.FaultDesc _fault;
        org.apache.axis.description.ParameterDesc[] _params;
        // Four body parameters for chargeVolume, in the order of the Java method's arguments.
        // Their names are unqualified (empty namespace), and both trailing false flags keep them
        // out of the SOAP headers.
        _params = new org.apache.axis.description.ParameterDesc[] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "endUserIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.telvivex.org/schema/parlayx/common/v1_0", "EndUserIdentifier"), org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "volume"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"), long.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "billingText"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "referenceCode"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
        };
        // A null return QName marks the operation as having no return value, matching the void
        // Java method.
        _oper = new org.apache.axis.description.OperationDesc("chargeVolume", _params, null);
        // Element name used for the operation's wrapper in the message body, qualified by the
        // payment WSDL namespace.
        _oper.setElementQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "chargeVolume"));
        // SOAP action in the form service#operation; the other two operations follow the same
        // pattern.
        _oper.setSoapAction("VolumeCharging#chargeVolume");
        // The description goes both into the flat list and into the per-name list below. The null
        // check creates the per-name list only on the first use of a name.
        _myOperationsList.add(_oper);
        if (_myOperations.get("chargeVolume") == null) {
            _myOperations.put("chargeVolume", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("chargeVolume")).add(_oper);
        // Faults are attached after the description has been registered. This works because the
        // list and the map hold the same object, so the registered entry sees them. chargeVolume
        // declares InvalidArgumentException, ChargeFailureException and UnknownEndUserException.
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("InvalidArgumentException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "InvalidArgumentException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException");
        // Each fault's detail is typed as an XML string, and setClassName names the Java exception
        // that fault maps to.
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
        // getAmount takes only the end user and the volume, the first two parameters of
        // chargeVolume.
        _params = new org.apache.axis.description.ParameterDesc[] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "endUserIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.telvivex.org/schema/parlayx/common/v1_0", "EndUserIdentifier"), org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "volume"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"), long.class, false, false), 
        };
        // Unlike the other two operations, this one names a return part, result. Its XML decimal
        // type corresponds to the BigDecimal returned by the Java method.
        _oper = new org.apache.axis.description.OperationDesc("getAmount", _params, new javax.xml.namespace.QName("", "result"));
        _oper.setReturnType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "decimal"));
        _oper.setElementQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "getAmount"));
        _oper.setSoapAction("VolumeCharging#getAmount");
        _myOperationsList.add(_oper);
        if (_myOperations.get("getAmount") == null) {
            _myOperations.put("getAmount", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("getAmount")).add(_oper);
        // getAmount declares ServiceException in place of ChargeFailureException, matching the
        // throws clause of its Java method below.
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("InvalidArgumentException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "InvalidArgumentException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("UnknownEndUserException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "UnknownEndUserException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        _fault = new org.apache.axis.description.FaultDesc();
        _fault.setName("ServiceException");
        _fault.setQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "ServiceException"));
        _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException");
        _fault.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        _oper.addFault(_fault);
        // refundVolume uses the same four parameters, types and order as chargeVolume.
        _params = new org.apache.axis.description.ParameterDesc[] {
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "endUserIdentifier"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.telvivex.org/schema/parlayx/common/v1_0", "EndUserIdentifier"), org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "volume"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"), long.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "billingText"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
            new org.apache.axis.description.ParameterDesc(new javax.xml.namespace.QName("", "referenceCode"), org.apache.axis.description.ParameterDesc.IN, new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"), java.lang.String.class, false, false), 
        };
        // Also void, so it has no return QName.
        _oper = new org.apache.axis.description.OperationDesc("refundVolume", _params, null);
        _oper.setElementQName(new javax.xml.namespace.QName("http://www.telvivex.org/wsdl/parlayx/payment", "refundVolume"));
        _oper.setSoapAction("VolumeCharging#refundVolume");
        _myOperationsList.add(_oper);
        if (_myOperations.get("refundVolume") == null) {
            _myOperations.put("refundVolume", new java.util.ArrayList());
        }
        ((java.util.List)_myOperations.get("refundVolume")).add(_oper);
        // Same three faults as chargeVolume, in the same order.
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
     * Creates its own VolumeChargingBindingImpl from this package, so each skeleton built this way
     * has a separate delegate.
     */
    public VolumeChargingBindingSkeleton() {
        this.impl = new org.telvivex.www.wsdl.parlayx.payment.v1_0.service.VolumeChargingBindingImpl();
    }

    /**
     * Uses the given delegate as it is; no null check is made.
     */
    public VolumeChargingBindingSkeleton(org.telvivex.www.wsdl.parlayx.payment.v1_0.service.VolumeChargingPort impl) {
        this.impl = impl;
    }
    @Override
    public void chargeVolume(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, long volume, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException
    {
        // Passes all four arguments through unchanged; any exception from the delegate reaches the
        // caller as thrown.
        impl.chargeVolume(endUserIdentifier, volume, billingText, referenceCode);
    }

    @Override
    public java.math.BigDecimal getAmount(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, long volume) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException
    {
        // Returns the delegate's amount unchanged, including a null if the delegate returns null.
        java.math.BigDecimal ret = impl.getAmount(endUserIdentifier, volume);
        return ret;
    }

    @Override
    public void refundVolume(org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier endUserIdentifier, long volume, java.lang.String billingText, java.lang.String referenceCode) throws java.rmi.RemoteException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException, org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException
    {
        // Same pass-through as chargeVolume, with the same declared exceptions.
        impl.refundVolume(endUserIdentifier, volume, billingText, referenceCode);
    }

}
