/*
 * Stand-in for the outside helpers of the account finder (cmg.stdapp.lookups.af) that name a
 * subscriber in DNS and read the answer, written from their callers.
 */
package com.ericsson.charging.auv.accountadminext.communicationid.util;

import com.ericsson.fsc.jdns.common.RecordType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** A decoded DNS response: its message id and its records by section. */
public class DnsResponse {
	private int messageId;
	private final Map<RecordType, List<ResourceRecord>> records = new EnumMap<RecordType, List<ResourceRecord>>(RecordType.class);

	public int getMessageId() {
		return messageId;
	}

	void setMessageId(int id) {
		messageId = id;
	}

	void add(RecordType section, ResourceRecord record) {
		List<ResourceRecord> list = records.get(section);
		if (list == null) {
			list = new ArrayList<ResourceRecord>();
			records.put(section, list);
		}
		list.add(record);
	}

	public Collection<ResourceRecord> getRecords(RecordType section, int type) {
		List<ResourceRecord> result = new ArrayList<ResourceRecord>();
		List<ResourceRecord> list = records.get(section);
		if (list != null) {
			for (ResourceRecord record : list) {
				if (record.getType() == type) {
					result.add(record);
				}
			}
		}
		return result;
	}

	public int countRecords(RecordType section, int type) {
		return getRecords(section, type).size();
	}
}
