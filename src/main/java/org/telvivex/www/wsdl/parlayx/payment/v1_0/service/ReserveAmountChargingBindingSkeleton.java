/*
 * Exposes the ReserveAmountCharging SOAP operations to the Axis runtime. A static block builds one
 * operation descriptor per operation, holding its parameters, return type, element name, SOAP
 * action and faults. Each descriptor is stored both in an ordered collection and in a by-name map,
 * and Axis reads them through the two static getters. Each instance method hands its call
 * unchanged to a wrapped ReserveAmountChargingPort. The descriptor tables are static and shared by
 * all instances; only the delegate differs per instance.
 */
package org.telvivex.www.wsdl.parlayx.payment.v1_0.service;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis.description.FaultDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.wsdl.Skeleton;
import org.telvivex.www.schema.parlayx.common.v1_0.EndUserIdentifier;

public class ReserveAmountChargingBindingSkeleton
  implements ReserveAmountChargingPort, Skeleton
{
  private static final long serialVersionUID = 8694562903824022028L;
  /**
   * Delegate for every port method. It is set once by a constructor and never reassigned here, so
   * the skeleton adds no behavior of its own around a call.
   */
  private ReserveAmountChargingPort impl;
  /**
   * Maps an operation name to a list of descriptors rather than a single value, so several
   * descriptors may share one name. Only the static block below fills it.
   */
  private static Map _myOperations = new Hashtable();
  /**
   * Holds every descriptor in the order the static block adds them: reserveAmount,
   * reserveAdditionalAmount, chargeReservation, releaseReservation.
   */
  private static Collection _myOperationsList = new ArrayList();

  /**
   * Returns the descriptors registered under the name, or null for a name the static block never
   * registered, such as "getAmount", so callers must check for null.
   */
  public static List getOperationDescByName(String methodName)
  {
    return (List)_myOperations.get(methodName);
  }

  /**
   * Returns the shared static field itself, so a caller that changes it changes what every later
   * lookup sees.
   */
  public static Collection getOperationDescs()
  {
    return _myOperationsList;
  }

  /**
   * Binds the skeleton to a new ReserveAmountChargingBindingImpl as its delegate.
   */
  public ReserveAmountChargingBindingSkeleton()
  {
    this.impl = new ReserveAmountChargingBindingImpl();
  }

  /**
   * Binds the skeleton to a caller-supplied delegate. A null one is accepted here and fails only
   * at the first call, with a NullPointerException.
   */
  public ReserveAmountChargingBindingSkeleton(ReserveAmountChargingPort impl) {
    this.impl = impl;
  }

  /**
   * Returns the delegate's result unchanged. Any exception the delegate throws passes straight out
   * uncaught; the same holds for the three void methods below.
   */
  public String reserveAmount(EndUserIdentifier endUserIdentifier, BigDecimal amount, String billingText) throws RemoteException, InvalidArgumentException, UnknownEndUserException, ServiceException {
    String ret = this.impl.reserveAmount(endUserIdentifier, amount, billingText);
    return ret;
  }

  public void reserveAdditionalAmount(String reservationIdentifier, BigDecimal amount, String billingText) throws RemoteException, InvalidArgumentException, UnknownReservationException, ServiceException {
    this.impl.reserveAdditionalAmount(reservationIdentifier, amount, billingText);
  }

  public void chargeReservation(String reservationIdentifier, BigDecimal amount, String billingText, String referenceCode) throws RemoteException, InvalidArgumentException, ChargeFailureException, UnknownReservationException {
    this.impl.chargeReservation(reservationIdentifier, amount, billingText, referenceCode);
  }

  public void releaseReservation(String reservationIdentifier) throws RemoteException, UnknownReservationException, ServiceException {
    this.impl.releaseReservation(reservationIdentifier);
  }

  /**
   * Runs once at class initialization. It relies on _myOperations and _myOperationsList already
   * being created, which holds because their initializers appear above this block in the source.
   * Each operation follows the same sequence: build its parameter descriptors, create the
   * OperationDesc, set its element name and SOAP action, register it in the list and the map, then
   * attach one FaultDesc per checked exception in the matching port method's throws clause.
   */
  static
  {
    // Mode (byte)1 is Axis's ParameterDesc.IN, and the two false flags keep each parameter out of
    // the SOAP header. The array follows the order of reserveAmount's Java parameters.
    ParameterDesc[] _params = new ParameterDesc[] { new ParameterDesc(new QName("", "endUserIdentifier"), (byte)1, new QName("http://www.telvivex.org/schema/parlayx/common/v1_0", "EndUserIdentifier"), EndUserIdentifier.class, false, false), new ParameterDesc(new QName("", "amount"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "decimal"), BigDecimal.class, false, false), new ParameterDesc(new QName("", "billingText"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false) };
    // reserveAmount is the only operation given a return QName, "result", and a return type,
    // xsd:string, matching the String the port method returns.
    OperationDesc _oper = new OperationDesc("reserveAmount", _params, new QName("", "result"));
    _oper.setReturnType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.setElementQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "reserveAmount"));
    _oper.setSoapAction("ReserveAmountCharging#reserveAmount");
    _myOperationsList.add(_oper);
    // Creates the list only on the first registration of a name, so a second descriptor with the
    // same name would be appended rather than replace the first.
    if (_myOperations.get("reserveAmount") == null) {
      _myOperations.put("reserveAmount", new ArrayList());
    }
    ((List)_myOperations.get("reserveAmount")).add(_oper);
    // One FaultDesc variable is reassigned per fault. Each new instance is attached to the current
    // _oper before the next one is created.
    FaultDesc _fault = new FaultDesc();
    _fault.setName("InvalidArgumentException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "InvalidArgumentException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException");

    // The fault detail is typed as a plain xsd:string, as it is for every fault registered in this
    // block.
    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
    _fault = new FaultDesc();
    _fault.setName("UnknownEndUserException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "UnknownEndUserException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownEndUserException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
    _fault = new FaultDesc();
    _fault.setName("ServiceException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "ServiceException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);

    _params = new ParameterDesc[] { new ParameterDesc(new QName("", "reservationIdentifier"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false), new ParameterDesc(new QName("", "amount"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "decimal"), BigDecimal.class, false, false), new ParameterDesc(new QName("", "billingText"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false) };
    // A null return QName and no setReturnType describe an operation with no return value,
    // matching the void port method. The same holds for chargeReservation and releaseReservation.
    _oper = new OperationDesc("reserveAdditionalAmount", _params, null);
    _oper.setElementQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "reserveAdditionalAmount"));
    _oper.setSoapAction("ReserveAmountCharging#reserveAdditionalAmount");
    _myOperationsList.add(_oper);
    if (_myOperations.get("reserveAdditionalAmount") == null) {
      _myOperations.put("reserveAdditionalAmount", new ArrayList());
    }
    ((List)_myOperations.get("reserveAdditionalAmount")).add(_oper);
    _fault = new FaultDesc();
    _fault.setName("InvalidArgumentException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "InvalidArgumentException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
    _fault = new FaultDesc();
    _fault.setName("UnknownReservationException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "UnknownReservationException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownReservationException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
    _fault = new FaultDesc();
    _fault.setName("ServiceException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "ServiceException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);

    // chargeReservation takes a fourth parameter, referenceCode. Its faults list
    // ChargeFailureException but no ServiceException, mirroring the port method's throws clause.
    _params = new ParameterDesc[] { new ParameterDesc(new QName("", "reservationIdentifier"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false), new ParameterDesc(new QName("", "amount"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "decimal"), BigDecimal.class, false, false), new ParameterDesc(new QName("", "billingText"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false), new ParameterDesc(new QName("", "referenceCode"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false) };
    _oper = new OperationDesc("chargeReservation", _params, null);
    _oper.setElementQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "chargeReservation"));
    _oper.setSoapAction("ReserveAmountCharging#chargeReservation");
    _myOperationsList.add(_oper);
    if (_myOperations.get("chargeReservation") == null) {
      _myOperations.put("chargeReservation", new ArrayList());
    }
    ((List)_myOperations.get("chargeReservation")).add(_oper);
    _fault = new FaultDesc();
    _fault.setName("InvalidArgumentException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "InvalidArgumentException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.InvalidArgumentException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
    _fault = new FaultDesc();
    _fault.setName("ChargeFailureException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "ChargeFailureException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ChargeFailureException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
    _fault = new FaultDesc();
    _fault.setName("UnknownReservationException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "UnknownReservationException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownReservationException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);

    // releaseReservation takes a single parameter and registers only two faults.
    _params = new ParameterDesc[] { new ParameterDesc(new QName("", "reservationIdentifier"), (byte)1, new QName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false) };
    _oper = new OperationDesc("releaseReservation", _params, null);
    _oper.setElementQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "releaseReservation"));
    _oper.setSoapAction("ReserveAmountCharging#releaseReservation");
    _myOperationsList.add(_oper);
    if (_myOperations.get("releaseReservation") == null) {
      _myOperations.put("releaseReservation", new ArrayList());
    }
    ((List)_myOperations.get("releaseReservation")).add(_oper);
    _fault = new FaultDesc();
    _fault.setName("UnknownReservationException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "UnknownReservationException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.UnknownReservationException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
    _fault = new FaultDesc();
    _fault.setName("ServiceException");
    _fault.setQName(new QName("http://www.telvivex.org/wsdl/parlayx/payment", "ServiceException"));

    _fault.setClassName("org.telvivex.www.wsdl.parlayx.payment.v1_0.service.ServiceException");

    _fault.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
    _oper.addFault(_fault);
  }
}
