package cmg.mgmt.alarm;

import cmg.services.Services;

import com.ericsson.cm.common.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Holds the alarm sequence number and the IRP identifiers in one properties file per name under
 * the var alarm directory. init must run before any setter, because commit writes to myFile, and a
 * null File makes FileOutputStream throw NullPointerException.
 */
public class LocalAlarmProperties {

    private static final LocalAlarmProperties instance = new LocalAlarmProperties();
    /**
     * Static, so every instance of this class shares it for both loading and storing.
     */
    private static final Object mutex = new Object();
    @SuppressWarnings("nls")
    private static final String ALARM_DIRECTORY = Services.getVarPath() + File.separator + "alarm";
    private File myFile;
    @SuppressWarnings("nls")
    private static final String HEADER = "Properties for internal use by the Online Alarm Server. These properties are unique for this Alarm Server instance.";
    @SuppressWarnings("nls")
    private static final String ALARM_SEQUENCE_NO = "Alarm_Seq_No";
    @SuppressWarnings("nls")
    private static final String IRP_EVENT_CHANNEL_KEY = "AlarmIRP_EventChannel";
    @SuppressWarnings("nls")
    private static final String IRP_SUPPLIER_ADMIN_KEY = "AlarmIRP_SupplierAdmin";
    @SuppressWarnings("nls")
    private static final String IRP_PROXY_CONSUMER_KEY = "AlarmIRP_ProxyConsumer";
    @SuppressWarnings("nls")
    private static final String LOGGER_NAMESPACE = "module.Alarm Management.Alarm Handler";
    private final Properties properties = new Properties();
    
    /**
     * Constructor.
     */
    public LocalAlarmProperties() {}

    public void init(final String name) {
        // For name "node1" this gives <var>/alarm/node1.alarm.properties.
        final String filename = ALARM_DIRECTORY + File.separator + name + ".alarm.properties";
        FileInputStream fis = null;
        try {
            synchronized (mutex) {
                myFile = new File(filename);
                // When the file is missing, properties stay empty and every getter returns 0. Only
                // the directory is created here. The file itself first appears on the next commit.
                if (myFile.exists()) {
                    fis = new FileInputStream(myFile);
                    properties.load(fis);
                } else {
                    final File parent = myFile.getParentFile();
                    if (null != parent && !parent.mkdirs() && !parent.isDirectory()) {
                        LoggerFactory.createLogger(LOGGER_NAMESPACE)
                            .log(Level.WARNING, "Unable to create directory " + parent);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LoggerFactory.createLogger(LOGGER_NAMESPACE)
                 .log(Level.FINER, filename + " does not exists. Use defaults instead.");
            // take the default
        } catch (IOException e) {
            LoggerFactory.createLogger(LOGGER_NAMESPACE)
                 .log(Level.WARNING, "Unable to read " + filename, e);
            // taking the default
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                LoggerFactory.createLogger(LOGGER_NAMESPACE)
                .log(Level.WARNING, "Exception caught while closing file '" + filename + "'.", e);
            }
        }
    }
    
    /**
     * Get an instance of this class.
     * 
     * @return instance
     */
    public static LocalAlarmProperties getInstance() {
        return instance;
    }

    /**
     * Most recently stored alarm sequence no. 
     * 
     * Return the last stored alarm sequence no. Default value is 0.
     * 
     * @see #getNextAlarmSeqNo()
     *   
     * @return last stored alarm sequence no.
     */
    public int getAlarmSeqNo() {
        // A stored value that is not a decimal int makes this throw NumberFormatException. The
        // same holds for the other getters.
        return Integer.parseInt(properties.getProperty(ALARM_SEQUENCE_NO, "0"));
    }

    /**
     * Set the most recently assigned alarm seq no.
     * 
     * This id is typically returned by getNextAlarmSeqNo.
     * 
     * @param id the most recently assigned alarm sequence no.
     */
    public void setAlarmSeqNo(final int id) {
        properties.setProperty(ALARM_SEQUENCE_NO, String.valueOf(id));
        // save the modifications
        commit();
    }

    /**
     * 
     * Get a new identity.
     * 
     * The behavior of this method is that
     * 1) it will read the alarm sequence
     * 2) increment it
     * 3) save it
     * 
     * This behavior is needed in order to ensure
     * that the next Alarm Sequence No is persisted
     * immediately.
     * 
     * @return a new identity.
     */
    public int getNextAlarmSeqNo() {
        // On an empty file the first call stores and returns 1. After 41 it stores and returns 42.
        // At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
        synchronized (mutex) {
            int seqNo = getAlarmSeqNo();
            // increment
            ++seqNo;
            // update
            setAlarmSeqNo(seqNo);
            // return the new value
            return seqNo;
        }
    }
    
    /**
     * Get the alarm IRP identifier for NotificationIRPs Agent.
     * 
     * @return the alarm IRP identifier for the Event Channel
     */
    public int getAlarmIrpChannelId() {
        return Integer.parseInt(properties.getProperty(IRP_EVENT_CHANNEL_KEY, "0"));
    }
    
    /**
     * Set the alarm IRP identifier for NotificationIRPs Agent referring to that
     * 'this' EventChannel is connected to.
     * 
     * @param id of the NotificationIRPs Agent
     */
    public void setAlarmIrpChannelId(final int id) {
        properties.setProperty(IRP_EVENT_CHANNEL_KEY, String.valueOf(id));
        // save the modifications
        commit();
    }

    /**
     * @return the alarm IRP identifier for the Supplier Admin
     */
    public int getAlarmIrpSupplierAdmin() {
        return Integer.parseInt(properties.getProperty(IRP_SUPPLIER_ADMIN_KEY, "0"));
    }

    /**
     * Set the alarm IRP identifier for NotificationIRPs Agent referring to that 'this' SupplierAdmin is connected to.
     * 
     * @param id of the NotificationIRPs Agent
     */
    public void setAlarmIrpSupplierAdmin(final int id) {
        properties.setProperty(IRP_SUPPLIER_ADMIN_KEY, String.valueOf(id));
        // save the modifications
        commit();
    }

    /**
     * @return the alarm IRP identifier for the ProxyPushConsumer.
     */
    public int getAlarmIrpProxyConsumer() {
        return Integer.parseInt(properties.getProperty(IRP_PROXY_CONSUMER_KEY, "0"));
    }

    /**
     * Set the alarm IRP identifier for NotificationIRPs Agent referring to that
     * 'this' ProxyPushConsumer is connected to.
     * 
     * @param id of the NotificationIRPs Agent
     */
    public void setAlarmIrpProxyConsumer(final int id) {
        properties.setProperty(IRP_PROXY_CONSUMER_KEY, String.valueOf(id));
        // save the modifications
        commit();
    }

    /**
     * Rewrites every key, not just the one changed. Failures are only logged, so the new value
     * stays in memory but is absent from the file.
     */
    private void commit() {
        FileOutputStream fos = null;
        try {
            synchronized (mutex) {
                fos = new FileOutputStream(myFile);
                properties.store(fos, HEADER);
            }
        } catch (FileNotFoundException e) {
            LoggerFactory.createLogger(LOGGER_NAMESPACE).log(Level.WARNING, "Unable to create " + myFile.getAbsolutePath(), e);
        } catch (IOException e) {
            LoggerFactory.createLogger(LOGGER_NAMESPACE).log(Level.WARNING, "Unable to write to " + myFile.getAbsolutePath(),
                                                             e);
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                LoggerFactory.createLogger(LOGGER_NAMESPACE).log(Level.WARNING, "Exception caught while closing file. ", e);
            }
        }
    }

}
