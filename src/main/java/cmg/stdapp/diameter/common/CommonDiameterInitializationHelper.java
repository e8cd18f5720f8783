/*
 * Static helpers that turn configuration profiles into settings on a Diameter stack configuration
 * and build the session handler an activity uses. setSctpSupportInStack copies SCTP tuning values
 * and local addresses into the stack. setupTLSSettingProfile checks the key and trust stores
 * through checkCertificateValidity before handing them to the stack. getIfTLSRequired is the
 * single TLS decision shared by the TLS setup and getProtocolScheme, so a profile gets the secure
 * scheme exactly when its stores were checked and configured. getSessionHandler backs sessions
 * with a named container when one can be found, and otherwise with the handler's own storage.
 */
package cmg.stdapp.diameter.common;

import cmg.runtime.engine.InitializationException;
import cmg.runtime.engine.activity.ActivitySetupException;
import cmg.runtime.engine.session.SessionHandler;
import cmg.services.ActivityImpl;
import cmg.services.BaseSystemHelper;
import cmg.stdapp.container.ContainerManager;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.BaseSystem;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.Profile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles.DiameterSctpProfile;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.common.profiles.DiameterTLSProfile;
import com.ericsson.pps.diameter.rfcapi.base.DiameterConfig;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonDiameterInitializationHelper {

    /**
     * Suffixes appended to a peer URI to select the transport; getTransportMode returns one of
     * these.
     */
    public static final String TRANSPORT_TCP = ";transport=tcp";
    public static final String TRANSPORT_SCTP = ";transport=sctp";

    /**
     * The private constructor prevents instances; every member is static.
     */
    private CommonDiameterInitializationHelper() {
    }

    /**
     * Copies the thirteen integer SCTP settings from the profile into the stack, then registers
     * the local addresses: ownHost first when non-empty, followed by each non-empty first-column
     * entry of the profile's host address table. Throws ActivitySetupException if any address is
     * rejected, and turns on binding to those addresses only after all of them are accepted.
     */
    public static void setSctpSupportInStack(
            final DiameterConfig diameterConfig,
            final DiameterSctpProfile diameterSctpProfile, final String ownHost)
            throws ActivitySetupException {

        // SctpNumOutstreams
        diameterConfig.setValue("SctpNumOutstreams", diameterSctpProfile.sctpNumOutstreams.getIntValue().intValue());

        // SctpMaxInstreams
        diameterConfig.setValue("SctpMaxInstreams",
                diameterSctpProfile.sctpMaxInstreams.getIntValue().intValue());

        // SctpMaxInitAttempts
        diameterConfig.setValue("SctpMaxInitAttempts", diameterSctpProfile.sctpMaxInitAttempts.getIntValue().intValue());

        // SctpMaxInitTimeout
        diameterConfig.setValue("SctpMaxInitTimeout",
                diameterSctpProfile.sctpMaxInitTimeout.getIntValue().intValue());

        // SctpRtoInitial
        diameterConfig.setValue("SctpRtoInitial", diameterSctpProfile.sctpRtoInitial.getIntValue().intValue());

        // SctpRtoMax
        diameterConfig.setValue("SctpRtoMax", diameterSctpProfile.sctpRtoMax.getIntValue().intValue());

        // SctpRtoMin
        diameterConfig.setValue("SctpRtoMin", diameterSctpProfile.sctpRtoMin.getIntValue().intValue());

        // SctpAsocMaxRxt
        diameterConfig.setValue("SctpAsocMaxRxt",
                diameterSctpProfile.sctpAsocMaxRxt.getIntValue().intValue());

        // SctpValidCookieLife
        diameterConfig.setValue("SctpValidCookieLife",
                diameterSctpProfile.sctpValidCookieLife.getIntValue().intValue());

        // SctpHbInterval
        diameterConfig.setValue("SctpHbInterval", diameterSctpProfile.sctpHbInterval.getIntValue().intValue());

        // SctpPathMaxRxt
        diameterConfig.setValue("SctpPathMaxRxt", diameterSctpProfile.sctpPathMaxRxt.getIntValue().intValue());

        // SctpSendBufferSize
        diameterConfig.setValue("SctpSendBufferSize", diameterSctpProfile.sctpSendBufferSize.getIntValue().intValue());

        // SctpReceiveBufferSize
        diameterConfig.setValue("SctpReceiveBufferSize", diameterSctpProfile.sctpReceiveBufferSize.getIntValue().intValue());

        // Only column 0 of each table row is read, as a String; rows whose entry is null or empty
        // are skipped.
        Object[][] hostIPAddrs = diameterSctpProfile.hostIPAddressTable.getMatrixValue();
        List<String> lst = new LinkedList<String>();

        if (ownHost != null && !"".equals(ownHost)) {
            lst.add(ownHost);
        }

        StringBuilder addrList = new StringBuilder();
        StringBuilder failedList = new StringBuilder();
        String addr = null;
        for (Object[] row : hostIPAddrs) {
            addr = (String) (row[0]);
            if (addr != null && !"".equals(addr)) {
                lst.add(addr);
            }
        }

        // Each address is offered to the stack on its own so a rejected one can be named, and
        // accepted and rejected values go into separate comma-separated lists. Example: ownHost A
        // and table rows B and empty give the list [A, B]; if both are accepted, addrList becomes
        // "A,B".
        if (lst.size() > 0) {
            for (String value : lst) {
                if (!diameterConfig.setValue("OwnIPAddress", value)) {
                    if (failedList.length() > 0) {
                        failedList.append(",");
                    }
                    failedList.append(value);
                } else {
                    if (addrList.length() > 0) {
                        addrList.append(",");
                    }
                    addrList.append(value);
                }
            }
        }

        // Every address is tried before failing, so the message lists all rejected ones at once
        // rather than only the first.
        if (failedList.length() > 0) {
            throw new ActivitySetupException(
                    "Error when initializing SCTP stack settings"
                            + "\nFailed to add Host IP Addresses: "
                            + failedList.toString());
        }

        // The accepted addresses are then set again as one comma-separated value, for example
        // "A,B". With no addresses at all, the empty string is passed here.
        if (!diameterConfig.setValue("OwnIPAddress", addrList.toString())) {
            throw new ActivitySetupException(
                    "Error when initializing SCTP stack settings"
                            + "\nFailed to add Host IP Addresses: "
                            + addrList.toString());
        }

        // Reached only when both the per-address and the combined address settings succeeded.
        diameterConfig.setValue("BindToOwnIPAddress", true);
    }

    /**
     * Does nothing unless getIfTLSRequired reports TLS for this profile. Otherwise it reads both
     * store paths and passwords and rejects a missing keystore path. It then loads each store to
     * check it before any Tls value is written, so a failing check leaves the stack's TLS settings
     * untouched.
     */
    public static void setupTLSSettingProfile(
            final DiameterConfig diameterStackConfiguration,
            final DiameterTLSProfile tlsProfile,
            final Profile diameterProfile)
            throws ActivitySetupException {

        String keyStoreFile, trustStoreFile, keyStorePwd, trustStorePwd;

        boolean tlsRequired = CommonDiameterInitializationHelper.getIfTLSRequired(diameterProfile);

        if (tlsRequired) {
            // get the profile settings
            keyStoreFile = tlsProfile.TLS_Keystore.getAbsolutPath();
            keyStorePwd = tlsProfile.TLS_KS_Password.getValueAsString();
            trustStoreFile = tlsProfile.TLS_Truststore.getAbsolutPath();
            trustStorePwd = tlsProfile.TLS_TS_Password.getValueAsString();

            if (keyStoreFile == null || keyStoreFile.length() <= 0) {
                throw new ActivitySetupException(
                        "TLS usage is enabled but TLS KeyStore File is not provided.");
            }

            // check the certificates
            checkCertificateValidity(keyStoreFile, keyStorePwd, "Keystore");
            // The truststore path has no separate empty check; an empty path fails here when the
            // file cannot be opened, and is reported as an incorrect path.
            checkCertificateValidity(trustStoreFile, trustStorePwd, "Truststore");

            diameterStackConfiguration.setValue("TlsTruststoreFile",
                    trustStoreFile);
            diameterStackConfiguration.setValue("TlsTruststorePassword",
                    trustStorePwd);

            diameterStackConfiguration.setValue("TlsKeystoreFile",
                    keyStoreFile);
            diameterStackConfiguration.setValue("TlsKeystorePassword",
                    keyStorePwd);
        }
    }

    /**
     * Checks if the JKS file is valid or not. An exception is thrown if a
     * certificate loaded from the file is not supported.
     * 
     * @param file
     *            - The absolute path and file name of the keystore file.
     * @param pwd
     *            - The password used to access to the Java keystore.
     * @param id
     *            - The id of the certificate, e.g. Keystore, Truststore
     * @throws ActivitySetupException
     *             - Thrown if a certificate loaded from the file is not
     *             supported
     */
    private static void checkCertificateValidity(final String file,
            final String pwd, final String id) throws ActivitySetupException {

        // The store is loaded fully with the given password and then discarded; only the
        // exceptions the load throws matter.
        FileInputStream fis = null;
        KeyStore ks;
        try {
            fis = new FileInputStream(file);
            ks = KeyStore.getInstance("jks");
            ks.load(fis, pwd.toCharArray());
            fis.close();
            ks = null;
        } catch (CertificateException e) {
            throw new ActivitySetupException("The " + id
                    + " contains invalid certificates.");
        } catch (KeyStoreException e) {
            throw new ActivitySetupException(
                    "Could not load the Java Keystore. Keystore provider = jks");
        } catch (EOFException e) {
            // EOFException is caught before the general IOException because it is a subclass; here
            // it means a truncated file or one that is not a keystore.
            throw new ActivitySetupException("The " + id
                    + " file is not correct. "
                    + "The file is not a valid certificate store. " + "Path = "
                    + file);
        } catch (IOException e) {
            // A JKS load reports a wrong password as an IOException with a cause attached, while a
            // file that cannot be opened gives one without a cause; the cause is what separates
            // the two messages.
            if (e.getCause() == null) {
                throw new ActivitySetupException("The path to the " + id
                        + " file is not correct." + " Path = " + file);
            } else {
                throw new ActivitySetupException("The " + id
                        + " password is not correct.");
            }
        } catch (NoSuchAlgorithmException e) {
            throw new ActivitySetupException("The " + id
                    + " is not of a supported type.");
        } finally {
            // On success the stream is already closed; this covers the paths where opening or
            // loading throws, and a second close does no harm.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getProtocolScheme(Profile diameterProfile)
    {
        final String SCHEME_AAA = "aaa://";
        final String SCHEME_AAAS = "aaas://";

        boolean tlsRequired = CommonDiameterInitializationHelper.getIfTLSRequired(diameterProfile);

        if (tlsRequired)
        {
            return SCHEME_AAAS;
        }
        else
        {
            return SCHEME_AAA;
        }
    }

    /**
     * Matches the profile's transport value case-sensitively: only exactly "SCTP" yields the SCTP
     * suffix, and any other value, including "sctp", falls back to TCP.
     */
    public static String getTransportMode(DiameterProfile diameterProfile)
    {
        if (diameterProfile.transportProtocol.getValueAsString().equals("TCP"))
        {
            return TRANSPORT_TCP;
        }
        else if (diameterProfile.transportProtocol.getValueAsString().equals("SCTP"))
        {
            return TRANSPORT_SCTP;
        }
        else
            return TRANSPORT_TCP;
    }

    /**
     * Treats the frontend and backend DiameterProfile types the same way: SCTP transport forces
     * false, and otherwise the profile's isTLSRequired flag decides. Any other Profile type, and
     * null, gives false.
     */
    public static boolean getIfTLSRequired(Profile diameterProfile)
    {
        if (diameterProfile instanceof com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile) {
            com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile profile = ((com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfile) diameterProfile);
            if (profile.transportProtocol.getValueAsString().equals("SCTP"))
            {
                return false;
            } else return profile.isTLSRequired.getBooleanValue();
        } else if(diameterProfile instanceof com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile) {
            com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile profile = ((com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.backend.profiles.DiameterProfile) diameterProfile);
            if (profile.transportProtocol.getValueAsString().equals("SCTP"))
            {
                return false;
            } else return profile.isTLSRequired.getBooleanValue();
        } else return false;
    }

    /**
     * Convenience overload that passes false for queueParallelInterim.
     */
    public static SessionHandler getSessionHandler(final ActivityImpl activity,
                                                   final String containerName, final boolean isStateless,
                                                   final Logger logger) throws ActivitySetupException {
        return getSessionHandler(activity, containerName, isStateless, false, logger);
    }

    public static SessionHandler getSessionHandler(final ActivityImpl activity,
                                                   final String containerName, final boolean isStateless,
                                                   final boolean queueParallelInterim, final Logger logger)
            throws ActivitySetupException {
        // Any failure while finding the named system or casting its activity to ContainerManager
        // is swallowed. That leaves container null, so the handler falls back to non-container
        // storage below.
        ContainerManager container = null;
        BaseSystem system = null;
        try {
            system = activity.getSystem().getConfig()
                    .getSystemByName(containerName);
            container = (ContainerManager) BaseSystemHelper
                    .getActivity(system);
        } catch (Exception e1) {
        }

        // system is reassigned to the activity's own system; its type, not the container's, is
        // what the handler receives.
        system = activity.getSystem();
        SessionHandler sessionHandler = new SessionHandler(
                activity.belongsTo(), activity.getShortName(),
                system.getType(), queueParallelInterim);

        // The container is used only when it was found and the handler is not stateless. A
        // stateful request with no container gets the same initialization as a stateless one, and
        // the log message still says stateless.
        if (container != null && !isStateless) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Using container " + containerName
                        + " for session data storage.");
            }
            sessionHandler.initialize(container);
        } else {
            try {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Stateless diameter. "
                            + "Not using container for session data storage.");
                }
                sessionHandler.initialize();
            } catch (InitializationException e) {
                // InitializationException is wrapped so callers handle a single
                // ActivitySetupException type.
                throw new ActivitySetupException(
                        "Could not initialize the session handler: " + e.getMessage());
            }
        }
        return sessionHandler;
    }
}
