/*
 * Converts published transaction log records into trace records and sends each one as a JMS object
 * message to the "TRACE.RECORDS" queue on an ActiveMQ broker. setBrokerUrl opens the connection,
 * session and producer that publish uses. setFilterSettings, setMyLogger and setActiveTC supply
 * the other state publish reads, so they must be called before it. On its first record, publish
 * loads the table ids. If they cannot be read, it asks the trace manager to stop this filter's
 * trace. stopCollection clears the filter's count and closes the session and connection.
 */
package cmg.logging.handlers;

import cmg.logging.records.TransactionRecord;
import cmg.runtime.engine.transaction.MasterTransaction;
import cmg.services.Services;
import cmg.services.TracerManagerBean;
import cmg.services.tracer.common.FilterSettings;
import cmg.services.tracer.common.TraceRecord;
import cmg.services.tracer.common.exception.ConnectionException;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.ServiceNotAvailableException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class TraceDatabaseHandler extends Handler {

	private volatile String traceColName = null;
	private volatile int traceColId;
	private volatile Session session;
	private volatile MessageProducer producer;
	private volatile FilterSettings settings;

	private volatile Logger myLogger;
	private Connection connection;

	/**
	 * Static, so all handler instances share it. setIds assigns it, and publish calls setIds while
	 * it is null; once set, later handlers reuse the same ids.
	 */
	private static int[] ids;

	private volatile int count;
	
	private static final String TRACECOLLECTIONINSERTRECORD="T";
	private String connectionUrl=null;
	@Override
	public void close() throws SecurityException {
	}

	@Override
	public void flush() {
	}

	/**
	 * Sets the collection name, id and count that publish passes to each trace record. Until a
	 * name is set, publish logs an error and drops the record.
	 */
	public void setActiveTC(String activeTC, int activeTCId, int count) {
		traceColName = activeTC;
		traceColId = activeTCId;
		this.count = count;
	}

	/**
	 * Each call builds a new connection, session and producer on the given URL and replaces the
	 * field references. It is also the reconnect path, so the URL is kept for publish's retry.
	 */
	public void setBrokerUrl(String brokerUrl) throws JMSException {

		this.connectionUrl=brokerUrl;
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(null, null, brokerUrl);

		connection = connectionFactory.createConnection();
		connection.start();

		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		producer = session.createProducer(session.createQueue("TRACE.RECORDS"));
	}

	public void stopCollection(String filtername) {
		try {
			TraceRecord.clearTraceColCount(filtername);
			session.close();
			connection.close();

		} catch (JMSException e) {

			myLogger.severe("The trace handler could not be closed properly. Reason:" + e.getMessage());
		}
	}

	public void setFilterSettings(FilterSettings settings) {
		this.settings = settings;
	}

	public void setMyLogger(Logger myLogger) {

		this.myLogger = myLogger;
	}

	@Override
	public void publish(LogRecord record) {

		try {
			// If the ids cannot be read, the trace for this filter is stopped and the record is
			// dropped.
			if (ids == null)
				setIds();
		} catch (Exception e2) {
			myLogger.log(Level.SEVERE, "Trace table ids could not be read. Reason:" + e2.getMessage(), e2);
			try {
				// Stop the trace if the table ids could not be read
				Services.getTraceManager().stopTrace(settings.getFilter_name());
				return;
			} catch (Exception e3) {
				myLogger.log(Level.SEVERE, "Trace could not be stopped. Reason:" + e3.getMessage(), e3);
				return;
			}
		}

		if (traceColName != null) {
			// The cast assumes every record passed to this handler is a TransactionRecord; any
			// other LogRecord type throws ClassCastException.
			MasterTransaction mt = ((TransactionRecord) record).getMTransaction();
			TraceRecord tracerecord = new TraceRecord();
			try {
				tracerecord = tracerecord.getLogRecord(mt, settings, traceColId, traceColName, ids, count, myLogger);
				producer.send(session.createObjectMessage(tracerecord));

			} catch (RemoteException e) {
				myLogger.log(Level.SEVERE, "Trace Collection could not be saved due to reason:" + e.getMessage());
			} catch (ServiceNotAvailableException e) {
				myLogger.log(Level.SEVERE, "Trace Collection could not be saved due to reason:" + e.getMessage());

			} catch (SQLException e) {
				myLogger.log(Level.SEVERE, "Trace Collection could not be saved due to reason:" + e.getMessage());

			} catch (ConnectionException e) {
				myLogger.log(Level.SEVERE, "Trace Collection could not be saved due to reason:" + e.getMessage());

			} catch (JMSException e) {
				// The trace record was already built, so the retry only reopens the broker link
				// and resends it once; a second failure is logged and the record is dropped.
				myLogger.log(Level.SEVERE, "Trace Collection could not be saved due to reason:" + e.getMessage());
				// Reconnect to the broker and retry once
				try {
					try {
						connection.close();
					} catch (JMSException ce) {
						myLogger.log(Level.WARNING, "The previous trace connection could not be closed. Reason:" + ce.getMessage());
					}
					setBrokerUrl(connectionUrl);
					producer.send(session.createObjectMessage(tracerecord));
				} catch (JMSException e1) {
					myLogger.log(Level.SEVERE, "Trace Collection could not be saved due to reason:" + e1.getMessage(), e1);
				}
			}

		} else
			myLogger.severe("Trace Collection could not be saved due to reason: Trace Collection Name not set.");

	}

	public void setIds() throws Exception {
		// The map key is "T" plus the server id, so server id 3 gives "T3". If the key is absent,
		// ids stays null and the next publish tries again.
		ids =  TracerManagerBean.getInstance().getMaxOfAllTableIds().get(TRACECOLLECTIONINSERTRECORD+settings.getServerId());
	}

	public void setTraceCollectionName(String traceColname) {
		traceColName = traceColname;
	}

	static int tempstartcount, tempstopcount;

}
