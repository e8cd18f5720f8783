/*
 * Supplies English display text for the charging profile's settings as key/value pairs. Each
 * property gets a "<field>.name" and a "<field>.help" entry, and the field part of each key
 * matches a public property field of ContentBasedChargingSCFProfile, such as "maxLifetime" or
 * "sessionsHour". A single top-level "name" key labels the profile itself. ListResourceBundle gets
 * these pairs through getContents and serves lookups from them by key.
 */
package cmg.protocols.parlay;

import java.util.ListResourceBundle;

/**
 * This class is a resource bundle for Content Based Charging Profile for
 * passing translation to properties GUI
 * 
 * 
 */
public class ContentBasedChargingSCFProfileRB extends ListResourceBundle {

	/**
	 * Gets the contents.
	 * 
	 * @return The contents.
	 * 
	 * @see java.util.ListResourceBundle#getContents()
	 */
	@Override
	public Object[][] getContents() {
		// Returns the shared static array itself, not a copy. ListResourceBundle reads it when it
		// builds its key lookup, so any change made to the array by code in this package shows up
		// in that lookup.
		return contents;
	}

	/**
	 * The contents in an array.
	 */
	static final Object[][] contents = { { "name", "Framework CBC" },
			{ "addressPlan.name", "Supported Address Plans" },
			{ "addressPlan.help", "Defines the supported address plans" },
			{ "supportedUnits.name", "Supported Unit Types" },
			{ "supportedUnits.help", "Defines the supported unit types" },
			{ "supportedCurrencies.name", "Supported Currency Types" },
			{
					"supportedCurrencies.help",
					"Indicates the currency types that are supported. Abbreviations are according to ISO-4217:1995. Enter one currency per line." },
			{ "unitCharging.name", "Support Unit Charging" },
			{ "unitCharging.help",
					"Indicates if charging based on units is supported." },
			{ "amountCharging.name", "Support Amount Charging" },
			{ "amountCharging.help",
					"Indicates if charging based on amounts is supported." },
			{ "splitCharging.name", "Support Split Charging" },
			{ "splitCharging.help",
					"Indicates if split charging is supported." },
			{ "defaultLifetime.name", "Default Reservation Lifetime" },
			{
					"defaultLifetime.help",
					"Indicates the default lifetime for a charging reservation." },
			{ "lifetimeIncrement.name", "Lifetime Extension Increment" },
			{
					"lifetimeIncrement.help",
					"The duration by which the lifetime of a charging reservation can be extended" },
			{ "maxLifetime.name", "Maximum Reservation Lifetime" },
			{ "maxLifetime.help",
					"Defines the maximum lifetime for a charging reservation" },
			{ "parallelSession.name", "Maximum Parallel Sessions" },
			{ "parallelSession.help",
					"Maximum allowed amount of parallel charging sessions" },
			{ "sessionsHour.name", "Maximum Sessions Per Hour" },
			{ "sessionsHour.help",
					"Maximum allowed amount of charging sessions per hour" } };
}
