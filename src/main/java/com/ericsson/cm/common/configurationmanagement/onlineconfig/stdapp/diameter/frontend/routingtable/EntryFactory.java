/*
 * Turns raw table rows (Object arrays) into LocalEntry, RoutingEntry and ProxyEntry values,
 * finding each cell by the ordinal of its DiameterProfileRB column constant. Every cell goes
 * through text(), which trims it and treats a null or missing cell as empty. number() and
 * strategy() build on text(), and protocolDefinition() swaps a definition name for the definition
 * text found in a separate table. Any unreadable cell throws InvalidRow, so a caller gets either a
 * whole entry or an exception.
 */
package com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.routingtable;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfileRB.LocallySupportedColumnNames;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfileRB.LocallySupportedColumnNamesDCF;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfileRB.ProtocolDefinitionColumnNames;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfileRB.ProxyColumnNames;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.diameter.frontend.profiles.DiameterProfileRB.RoutingColumnNames;
import com.ericsson.pps.diameter.rfcapi.base.impl.realmhandling.RoutingStrategy;

/**
 * Reads the rows of the Diameter front end tables, whose columns are named in DiameterProfileRB.
 * A protocol definition cell names a row of the protocol definition table.
 */
public final class EntryFactory {

	/**
	 * The array index is the realm action code, so PROXY is 2, the same code that ProxyEntry sets.
	 */
	private static final String[] REALM_ACTIONS = {"LOCAL", "RELAY", "PROXY", "REDIRECT"};

	private EntryFactory() {
	}

	/**
	 * The realm and the protocol definition name are required, while empty id cells become 0. The
	 * constructor takes auth, acct and vendor, which is not the column order of vendor, auth and
	 * acct.
	 */
	public static LocalEntry getLocalEntry(Object[] row, Object[][] protocolDefs) throws InvalidRow {
		return new LocalEntry(text(row, LocallySupportedColumnNames.REALM.ordinal(), true),
				number(row, LocallySupportedColumnNames.AUTH_APPLICATION_ID.ordinal()),
				number(row, LocallySupportedColumnNames.ACCT_APPLICATION_ID.ordinal()),
				number(row, LocallySupportedColumnNames.VENDOR_ID.ordinal()),
				protocolDefinition(text(row, LocallySupportedColumnNames.PROTOCOL_DEFINITION.ordinal(), true), protocolDefs));
	}

	/**
	 * REALM through PROTOCOL_DEFINITION keep the ordinals 0 to 4 in the DCF enum, so this builds
	 * the same entry as getLocalEntry. The ORIGIN_HOST and ORIGIN_REALM cells are not read.
	 */
	public static LocalEntry getLocalEntryDCF(Object[] row, Object[][] protocolDefs) throws InvalidRow {
		return new LocalEntry(text(row, LocallySupportedColumnNamesDCF.REALM.ordinal(), true),
				number(row, LocallySupportedColumnNamesDCF.AUTH_APPLICATION_ID.ordinal()),
				number(row, LocallySupportedColumnNamesDCF.ACCT_APPLICATION_ID.ordinal()),
				number(row, LocallySupportedColumnNamesDCF.VENDOR_ID.ordinal()),
				protocolDefinition(text(row, LocallySupportedColumnNamesDCF.PROTOCOL_DEFINITION.ordinal(), true), protocolDefs));
	}

	public static RoutingEntry getRoutingEntry(Object[] row) throws InvalidRow {
		// Uppercasing makes the name match case-insensitive, so "relay", "RELAY" and "1" all give
		// code 1.
		String action = text(row, RoutingColumnNames.REALM_ACTION.ordinal(), true).toUpperCase();
		int actionCode = -1;
		// The loop does not break, but the names and the digits 0 to 3 are all distinct, so at
		// most one index matches.
		for (int i = 0; i < REALM_ACTIONS.length; i++) {
			if (REALM_ACTIONS[i].equals(action) || String.valueOf(i).equals(action)) {
				actionCode = i;
			}
		}
		// A cell such as "4" or "FORWARD" matches nothing and leaves the code at -1.
		if (actionCode < 0) {
			throw new InvalidRow("Unknown realm action '" + action + "'");
		}
		// The realm and the server identifier are required. Vendor, auth and acct default to 0,
		// and the strategy may be null.
		return new RoutingEntry(text(row, RoutingColumnNames.REALM.ordinal(), true), actionCode,
				text(row, RoutingColumnNames.SERVER_IDENTIFIER.ordinal(), true),
				number(row, RoutingColumnNames.VENDOR_ID.ordinal()),
				number(row, RoutingColumnNames.AUTH_APPLICATION_ID.ordinal()),
				number(row, RoutingColumnNames.ACCT_APPLICATION_ID.ordinal()),
				strategy(row, RoutingColumnNames.ROUTE_STRATEGY.ordinal()));
	}

	/**
	 * The proxy table has no realm action column, because ProxyEntry fixes the code at 2.
	 */
	public static ProxyEntry getProxyEntry(Object[] row, Object[][] protocolDefs) throws InvalidRow {
		return new ProxyEntry(text(row, ProxyColumnNames.REALM.ordinal(), true),
				text(row, ProxyColumnNames.SERVER_IDENTIFIER.ordinal(), true),
				number(row, ProxyColumnNames.VENDOR_ID.ordinal()),
				number(row, ProxyColumnNames.AUTH_APPLICATION_ID.ordinal()),
				number(row, ProxyColumnNames.ACCT_APPLICATION_ID.ordinal()),
				strategy(row, ProxyColumnNames.ROUTE_STRATEGY.ordinal()),
				protocolDefinition(text(row, ProxyColumnNames.PROTOCOL_DEFINITION.ordinal(), true), protocolDefs));
	}

	private static String text(Object[] row, int column, boolean required) throws InvalidRow {
		// A null row, a column past the row's end or a null cell all read as empty instead of
		// throwing. Columns are 0-based but the messages count from 1; for example, an empty cell
		// at column 3 reports "Column 4 is empty".
		String value = (row == null || column >= row.length || row[column] == null) ? "" : String.valueOf(row[column]).trim();
		if (required && value.length() == 0) {
			throw new InvalidRow("Column " + (column + 1) + " is empty");
		}
		return value;
	}

	private static int number(Object[] row, int column) throws InvalidRow {
		String value = text(row, column, false);
		try {
			// An empty cell gives 0, " 12 " gives 12 after trimming, and "12a" throws InvalidRow
			// with the NumberFormatException as its cause.
			return value.length() == 0 ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new InvalidRow("Column " + (column + 1) + " is not a number: '" + value + "'", e);
		}
	}

	private static RoutingStrategy strategy(Object[] row, int column) throws InvalidRow {
		String value = text(row, column, false);
		try {
			// An empty cell gives null. Otherwise the uppercased text must equal a RoutingStrategy
			// constant name, so "x" throws InvalidRow.
			return value.length() == 0 ? null : RoutingStrategy.valueOf(value.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new InvalidRow("Unknown route strategy '" + value + "'", e);
		}
	}

	private static String protocolDefinition(String name, Object[][] protocolDefs) throws InvalidRow {
		// A null table skips the loop and ends in InvalidRow. A row is considered only if it has
		// at least two cells, and its trimmed NAME cell is compared with the name, which text()
		// has already trimmed. If names repeat, the first matching row wins, and the DEFINITION
		// cell is returned untrimmed.
		for (int i = 0; protocolDefs != null && i < protocolDefs.length; i++) {
			Object[] def = protocolDefs[i];
			if (def != null && def.length > ProtocolDefinitionColumnNames.DEFINITION.ordinal()
					&& name.equals(String.valueOf(def[ProtocolDefinitionColumnNames.NAME.ordinal()]).trim())) {
				return String.valueOf(def[ProtocolDefinitionColumnNames.DEFINITION.ordinal()]);
			}
		}
		throw new InvalidRow("No protocol definition named '" + name + "'");
	}
}
