/*
 * Keeps one process-wide lookup table from attribute name to a QMP attribute object, built once
 * when instance() first runs. The constructor creates the map and fills it through init(), which
 * registers each attribute class through addAttribute; callers then read entries by name with the
 * static getAttribute. All state is static, so every caller shares the same map, and instance()
 * must have run before addAttribute or getRepositorySize is used. cleanup() drops both the map and
 * the singleton, after which getAttribute returns null until instance() is called again and the
 * table is rebuilt from scratch.
 */
package ericsson.services.mms.gtp.quota;

import ericsson.services.mms.gtp.quota.qmpattributes.QMPGTPPrimeIEType;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAction;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPActionCode;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPActionSpecificData;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAttribute;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPAuthorizationAction;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPBillingPlanID;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPCause;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPConnectServiceID;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPDelay;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPDownloadedBytes;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPDuration;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPExtendedUserIndex;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPExtensionID;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPFlags;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPGrantedQuadrons;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPIPAddress;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPIntervalUsageIpBytes;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPIntervalUsageSeconds;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPIntervalUsageTimeStamp;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPMessageLength;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPMessageType;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPQuadrons;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPQualifiedQuadransChild;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPQualifiedQuadrons;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPQualifiedQuotaRemaining;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPQualifiedUsage;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPQuotaServerFlags;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPReauthorizationDelay;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPRemainingQuota;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPReserved;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPServiceID;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPServiceList;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPServiceListIDCount;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPServiceListLength;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPServiceStartTimeStamp;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPServiceVerify;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPSessionID;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPSessionType;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPStartTime;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTableName;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTariffSwitchIntervalUsageIPBytes;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTariffSwitchIntervalUsageSeconds;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTariffSwitchIntervalUsageTimeStamp;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTariffSwitchQualifiedUsage;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTariffSwitchTime;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTarrifSwitchIntervalUsageIpBytes;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPThreshold;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTimeOut;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTimeStamp;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTimeStampFirstBillable;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTimeStampFirstUsage;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTimeStampLastBillable;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPTimeStampLastUsage;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPUnits;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPUploadedBytes;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPUsage;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPUserID;
import ericsson.services.mms.gtp.quota.qmpattributes.QMPUserIndex;

import java.util.HashMap;
import java.util.Map;

public class QMPElementRepository {

	/**
	 * Static map keyed by each attribute's getName(); null before the first instance() call and
	 * again after cleanup().
	 */
	private static Map<String, QMPAttribute> elementList;

	/**
	 * Lazily created singleton; its presence means elementList has been built and filled by
	 * init().
	 */
	private static QMPElementRepository repository = null;
	
	/**
	 * Registers an attribute only when no entry with its name exists yet, so the first
	 * registration wins and later ones with the same name are dropped silently. The map must
	 * already exist: before instance() getAttribute returns null and the put then has no map to
	 * write into.
	 */
	public static void addAttribute( QMPAttribute att) {
		if( getAttribute(att.getName()) == null) {
			elementList.put( att.getName(), att);
		}
	}

	/**
	 * Returns null both for an unknown name and when the repository has not been built or has been
	 * cleaned up, so callers cannot tell these cases apart.
	 */
	public static QMPAttribute getAttribute(String attName) {
		if ( elementList != null)
			return elementList.get(attName);
		return null;
	}

	
	/**
	 * Creates the repository on the first call only; later calls return the same object without
	 * rebuilding the map. A call after cleanup() builds a fresh map.
	 */
	public static QMPElementRepository instance() {
		if ( repository == null) {
			repository = new QMPElementRepository();
		}
		return repository;
	}
	/**
	 * The static map is assigned before init() so that addAttribute has somewhere to put entries;
	 * reversing these two steps would leave every put without a map.
	 */
	private QMPElementRepository() {
		elementList = new HashMap<String, QMPAttribute>();
		init();
	}
	
	/**
	 * Counts distinct names, so an attribute registered twice under one name counts once; relies
	 * on the map being present.
	 */
	public int getRepositorySize() {
		return elementList.size();
	}
	/**
	 * Resets the singleton and the map together; a caller still holding the old instance keeps it,
	 * but lookups through getAttribute return null until instance() runs again.
	 */
	public static void cleanup() {
		repository = null;
		elementList = null;
	}
	/**
	 * Order here decides which object is kept when two entries report the same name, because
	 * addAttribute keeps the first. QMPServiceID and QMPRemainingQuota each appear twice; if every
	 * instance of a class reports the same name, each second instance is discarded and the map
	 * size does not grow.
	 */
	private static void init() {
		addAttribute(new QMPMessageType());
		addAttribute(new QMPMessageLength());
		addAttribute(new QMPGTPPrimeIEType());
		addAttribute(new QMPSessionID());
		addAttribute(new QMPServiceID());
		addAttribute(new QMPQuadrons());
		addAttribute(new QMPSessionType());
		addAttribute(new QMPBillingPlanID());
		addAttribute(new QMPExtensionID());
		addAttribute(new QMPCause());
		addAttribute(new QMPTimeOut());
		addAttribute(new QMPServiceVerify());
		addAttribute(new QMPTariffSwitchTime());
		addAttribute(new QMPDelay());
		addAttribute(new QMPAction());
		addAttribute(new QMPActionCode());
		addAttribute(new QMPActionSpecificData());
		addAttribute(new QMPUnits());
		addAttribute(new QMPFlags());
		addAttribute(new QMPThreshold());
		addAttribute(new QMPReserved());
		addAttribute(new QMPTableName());
		addAttribute(new QMPServiceID());
		addAttribute(new QMPServiceListIDCount());
		addAttribute(new QMPServiceListLength());
		addAttribute(new QMPRemainingQuota());
		addAttribute(new QMPIntervalUsageSeconds());
		addAttribute(new QMPConnectServiceID());
		addAttribute(new QMPUsage());
		addAttribute(new QMPRemainingQuota());
		addAttribute(new QMPServiceStartTimeStamp());
		addAttribute(new QMPQuotaServerFlags());
		addAttribute(new QMPIPAddress());
		addAttribute(new QMPUserID());
		addAttribute(new QMPStartTime());
		addAttribute(new QMPDuration());
		addAttribute(new QMPQualifiedQuadransChild());
		addAttribute(new QMPUploadedBytes());
		addAttribute(new QMPDownloadedBytes());
		addAttribute(new QMPTimeStampFirstBillable());
		addAttribute(new QMPTimeStampLastBillable());
		addAttribute(new QMPTimeStampFirstUsage());
		addAttribute(new QMPTimeStampLastUsage());
		addAttribute(new QMPUserIndex());
		addAttribute(new QMPAuthorizationAction());
		addAttribute(new QMPExtendedUserIndex());
		addAttribute(new QMPGrantedQuadrons());
		addAttribute(new QMPIntervalUsageIpBytes());
		addAttribute(new QMPIntervalUsageTimeStamp());
		addAttribute(new QMPQualifiedQuadrons());
		addAttribute(new QMPQualifiedQuotaRemaining());
		addAttribute(new QMPQualifiedUsage());
		addAttribute(new QMPReauthorizationDelay());
		addAttribute(new QMPServiceList());
		addAttribute(new QMPTariffSwitchQualifiedUsage());
		addAttribute(new QMPTariffSwitchIntervalUsageIPBytes());
		addAttribute(new QMPTariffSwitchIntervalUsageSeconds());
		addAttribute(new QMPTariffSwitchIntervalUsageTimeStamp());
		addAttribute(new QMPTimeStamp());
		addAttribute(new QMPTarrifSwitchIntervalUsageIpBytes());
	}
}
