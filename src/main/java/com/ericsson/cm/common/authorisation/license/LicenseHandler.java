package com.ericsson.cm.common.authorisation.license;

import com.ericsson.cm.common.authorisation.LicenseException;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

import java.net.UnknownHostException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The manager of the licences that the registry holds: it gets them from the licence server and
 * tells the servers which features they may run.
 */
public interface LicenseHandler extends Remote {

	Map<String, LicenseKeyValue> getGroupedLicenseMap() throws RemoteException;

	Map<String, LicenseKeyValue> getIndividualLicenseMap() throws RemoteException;

	Map<String, String> getMonitoringThroughputCounters() throws RemoteException;

	Map<String, String> getThroughPutCounterFormula() throws RemoteException;

	void refreshLicenses() throws RemoteException, LicenseException;

	String getLicenseServerName() throws RemoteException, UnknownHostException;

	boolean hasValidNodeLicense(String aHostName) throws RemoteException, ServiceNotAvailableException;

	void releaseAllLicenses() throws RemoteException;
}
