package cmg.stdapp.diameterscap.r3;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.AvpDataException;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterMessage;

import java.util.Iterator;
import java.util.List;

/**
 * Subscription-Id data and type.
 */
public class SubscriptionId {
	public SubscriptionId(String data, int type) {
		subscriptionIdData = data;
		subscriptionIdType = type;
	}

	/**
	 * The data of this instance must be non-null, since equals is called on it.
	 */
	public boolean equals(SubscriptionId subscrId) {
		if (subscrId == null)
			return false;
		if ((subscriptionIdData.equals(subscrId.subscriptionIdData)) &&
				(subscriptionIdType == subscrId.subscriptionIdType))
			return true;
		else
			return false;
	}

	public String getData() {
		return this.subscriptionIdData;
	}

	public void setData(String data) {
		this.subscriptionIdData = data;
	}

	public int getType() {
		return this.subscriptionIdType;
	}

	public void setType(int type) {
		this.subscriptionIdType = type;
	}

	@Override
	public String toString() {
		String str;
		str = "\nSubscription-Id-Data = " + subscriptionIdData + "\n";
		str += "Subscription-Id-Type = " + subscriptionIdType + "\n";
		return str;
	}



	public static final int END_USER_MSISDN 	= 0;
	public static final int END_USER_IMSI 		= 1;
	public static final int END_USER_SIP_URL 	= 2;
	public static final int END_USER_NAI 		= 3;
	public static final int END_USER_PRIVATE 	= 4;

	private String subscriptionIdData = "";
	private int subscriptionIdType = 0;

    /**
	 * Returns an instance of Original-Subscription-Id AVP found in a given 
	 * message.
	 * 
	 * @param msg The message to get the Original-Subscription-Id from
	 */
	public static SubscriptionId getOriginalSubscriptionId(
			DiameterMessage msg)
	throws AvpDataException {
		List<Avp> subAvps;

		// A NullPointerException here, such as from a null message, is reported as
		// AvpDataException.
		try {
			subAvps = msg.getAvp(559).
					getDataAsGroup();
		} catch(NullPointerException e) {
			throw new AvpDataException("No Original-Subscription-Id Avp found");
		} catch(Exception e) {
			throw new AvpDataException("Exception caught: " + e);
		}
		return getSubscriptionId(subAvps);
	}

    /**
	 * Returns an instance of the Subscription-Id AVP found in a given message.
	 * 
	 * @param msg The message to get the Subscription-Id from
	 */
	public static SubscriptionId getSubscriptionId(DiameterMessage msg) throws AvpDataException {
		Avp subscription = msg.getAvp(553, 0xc1);
		if (subscription == null) {
			throw new AvpDataException("No Subscription-Id Avp found");
		}
		return getSubscriptionId(subscription.getDataAsGroup());
	}

    /**
	 * Builds and returns an instance of subscription-id found in a given 
	 * group of Avps as a subgroup list.
	 * 
	 * @param subAvps Group of Avps as a subgroup list
	 */
	public static SubscriptionId getSubscriptionId(List<Avp> subAvps)
	throws AvpDataException {
		String subscrData = "";
		int subscType = -1;
		Avp a;
		SubscriptionId subscriptionId;

		// Fewer than two sub-AVPs returns null rather than throwing. With two or more, a missing
		// 554 leaves the data as "" and a missing 555 leaves the type as -1. If a code repeats,
		// the last one wins.
		if ((subAvps == null) || (subAvps.size() < 2))
			return null;

		Iterator<Avp> it = subAvps.iterator();
		while(it.hasNext()) {
			a = it.next();
			switch(a.getAvpCode()) {
			case 554:
				subscrData = a.getAsUTF8String();
				break;
			case 555:
				subscType = a.getAsInt();
				break;
			}
		}
		// AvpDataException from getAsUTF8String or getAsInt is not caught here and reaches the
		// caller.
		subscriptionId = new SubscriptionId(subscrData, subscType);
		return subscriptionId;
	}
}
