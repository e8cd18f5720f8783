/*
 * Samples network interface byte counters through the operating system's command-line tools and
 * turns them into per-slot deltas between successive samples, keyed by the
 * NetworkPM.InterfaceCounterList NIC1 to NIC5 in and out constants. The constructor records the OS
 * name and reads an optional semicolon-separated list of interface names. execute then takes the
 * Linux path, which parses /sbin/ifconfig -a, or the SunOS path, which lists interfaces with
 * ifconfig and reads each one's kstat counters, and stores the map for getPerformanceMonitors.
 * Both paths share the per-slot start counters and first-time flags, so a slot's first sample only
 * sets a baseline and each later execute reports the bytes counted since the previous one. Slots
 * are matched by name when the list was read, and otherwise filled by position.
 */
package cmg.services.performancemonitor;

import cmg.services.Services;

import com.ericsson.cm.common.logging.LoggerFactory;
import com.ericsson.cm.common.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NICBandwidthCounter {

	/**
	 * Result of the latest execute. It is null until execute first runs and is replaced, not
	 * merged, on each call. It holds entries only for slots that already had a previous sample.
	 */
	HashMap<NetworkPM.InterfaceCounterList, Long> performanceMonitors = null;

	/**
	 * Lower-cased os.name, which execute compares against linux and sunos.
	 */
	String OS;
	/**
	 * Set true when the id file yields a non-empty split. It makes both sampling paths match
	 * interfaces by name instead of by position.
	 */
	boolean isFromFile;
	/**
	 * Raw ids from the file, split on semicolons. It stays null when the file could not be read.
	 */
	String[] interfaceIdArr = null;
	/**
	 * Five slot names for NIC1 to NIC5, copied from interfaceIdArr up to its length. Slots past a
	 * short list keep the "default" placeholder.
	 */
	String[] interfaceIdArr1 = { "default", "default", "default", "default",
			"default" };

	/**
	 * Static but reassigned by every constructor, so all instances log through the logger created
	 * most recently.
	 */
	private static Logger myLogger;

	/**
	 * Counter values seen at each slot's previous sample. The next sample subtracts them to give
	 * the delta.
	 */
	private long startNic1InBandwidth = 0L;
	private long startNic2InBandwidth = 0L;
	private long startNic3InBandwidth = 0L;
	private long startNic4InBandwidth = 0L;
	private long startNic5InBandwidth = 0L;

	private long startNic1OutBandwidth = 0L;
	private long startNic2OutBandwidth = 0L;
	private long startNic3OutBandwidth = 0L;
	private long startNic4OutBandwidth = 0L;
	private long startNic5OutBandwidth = 0L;

	/**
	 * Stays true until a slot has been sampled once. While it is true, a sample only sets the
	 * start values and adds no map entry.
	 */
	private boolean isForFirstTimeForNic1 = true;
	private boolean isForFirstTimeForNic2 = true;
	private boolean isForFirstTimeForNic3 = true;
	private boolean isForFirstTimeForNic4 = true;
	private boolean isForFirstTimeForNic5 = true;

	public NICBandwidthCounter() {
		this.OS = System.getProperty("os.name").toLowerCase();
		// Must be assigned before readInterfaceIdFile runs, because that method logs through it.
		myLogger = getLogger();
		isFromFile = false;
		// The file is read only here, so the slot names are fixed for the life of the instance.
		readInterfaceIdFile();
	}

	/**
	 * Returns whatever the last execute stored, or null if execute has not run yet.
	 */
	public HashMap<NetworkPM.InterfaceCounterList, Long> getPerformanceMonitors() {
		myLogger.log(Level.INFO, " " + this.performanceMonitors);
		return this.performanceMonitors;
	}

	private Logger getLogger() {
		return LoggerFactory
				.createLogger("business.cmg.services.NICBandwidthCounter");
	}

	private void readInterfaceIdFile() {
		String theRecord = null;
		String fileName = null;

		try {

			// The id file lives in the services etc directory under a fixed name.
			fileName = Services.getEtcPath() + File.separator + "interfaces.id";
			theRecord = FileUtil.readFile(fileName);
			if (theRecord != null) {
				// String.split drops trailing empty strings, so "eth0;eth1;" gives two ids.
				// Entries are not trimmed, and later matching is exact apart from case.
				interfaceIdArr = theRecord.split(";");
				// Content made only of semicolons splits into an empty array, which leaves
				// isFromFile false.
				if (interfaceIdArr != null && interfaceIdArr.length > 0) {
					isFromFile = true;

				}

			} else {
				myLogger.log(Level.INFO, "Either no file or blank file exist "
						+ fileName);
				isFromFile = false;
			}
		} catch (Exception ex) {
			// On any read failure isFromFile stays false, so both sampling paths fall back to
			// positional slots.
			myLogger.log(Level.SEVERE,
					"Exeption while reading Interface.Id file @ " + fileName);
		}

	}

	/**
	 * Each call takes one sample and advances the baselines, so the reported deltas span the time
	 * between consecutive calls.
	 */
	public void execute() {

		myLogger.log(Level.INFO, " " + this.OS);

		// Only exact lower-cased names are handled. Any other OS gets an empty map, takes no
		// sample and leaves the baselines untouched.
		if (OS.equalsIgnoreCase("linux")) {

			this.performanceMonitors = getLinuxBandwidth();

		} else if (OS.equalsIgnoreCase("sunos")) {

			this.performanceMonitors = getSolarisBandwidth();
		} else {
			this.performanceMonitors = new HashMap();

		}

	}

	/**
	 * Parses ifconfig output into a name to "received:transmitted" map, then assigns interfaces to
	 * slots and computes deltas against the stored baselines.
	 */
	private HashMap<NetworkPM.InterfaceCounterList, Long> getLinuxBandwidth() {
		myLogger.log(Level.INFO, " Enter in linuxBased ");

		// A local map that shadows the field; execute stores the returned value into the field.
		HashMap<NetworkPM.InterfaceCounterList, Long> performanceMonitors = new HashMap();

		Process myUnixProcess = null;
		BufferedReader myStdInput = null;
		Iterator<Map.Entry<String, Object>> entries = null;

		try {

			// Runs the command through a shell with a fixed argument list.
			String[] cmdLinux = { "/bin/sh", "-c", "/sbin/ifconfig -a" };

			myUnixProcess = Runtime.getRuntime().exec(cmdLinux);

			myStdInput = new BufferedReader(new InputStreamReader(
					myUnixProcess.getInputStream()));

			String theRecord;

			// Collects the lines of one interface block until a blank line ends it.
			StringBuffer buffer = new StringBuffer();

			HashMap<String, Object> counterMap = new HashMap<String, Object>();

			//start, populate the hashmap like <NIC NAME, Bandwidth> <eg:-<eth0,xxxx>,<eth1,xxxx> => eth0,xxxx	and eth1,xxxx are network interface config output in new line

			while ((theRecord = myStdInput.readLine()) != null) {
				// A block is recorded only when a blank line follows it. A last block that has no
				// trailing blank line is not added to counterMap.
				if (theRecord.equals("")) {
					// Lines are appended with nothing between them, so tokens split only at the
					// spaces and tabs inside the lines.
					java.util.StringTokenizer theTokenizer = new java.util.StringTokenizer(
							buffer.toString(), " \t");

					// The first token of the block is taken as the interface name. An empty buffer
					// here throws, and the outer catch then returns an empty map.
					String name = theTokenizer.nextToken(); // Burada
															// devicename var

					String Rx = "0"; // Received

					String Tx = "0"; // Transmitted

					// Counts the tokens containing "bytes:". The first is the received count and
					// the second the transmitted count; later ones are ignored. For example, "RX
					// bytes:1000 (1.0 KB) TX bytes:2000" gives Rx 1000 and Tx 2000.
					int i = 0;
					while (theTokenizer.hasMoreTokens()) {

						String token = theTokenizer.nextToken();

						if (token.contains("bytes:") && i == 0) {
							i++;
							// Keeps the text after the first colon, so "bytes:1000" becomes
							// "1000".
							Rx = token.substring(token.indexOf(":") + 1);
							continue;
						}

						if (token.contains("bytes:") && i == 1) {
							i++;
							Tx = token.substring(token.indexOf(":") + 1);
						}

					}

					// The counts are packed as "Rx:Tx" and split back on ":" below. A later block
					// with the same name overwrites the earlier one.
					counterMap.put(name, Rx + ":" + Tx);

					buffer = new StringBuffer();

				}
				// On a blank line this appends an empty string, so the fresh buffer starts out
				// empty.
				buffer.append(theRecord);
			}

			//end

			if ((this.isFromFile) && counterMap != null) {

				// Copies at most five ids. Copying runs on every call but always uses the same
				// source array.
				for (int i = 0; i < this.interfaceIdArr.length && i < 5; ++i) {
					this.interfaceIdArr1[i] = this.interfaceIdArr[i];
				} // for
				entries = counterMap.entrySet().iterator();
				while (entries.hasNext()) {

					Map.Entry thisEntry = (Map.Entry) entries.next();
					String value = (String) thisEntry.getValue();
					String interfaceName = (String) thisEntry.getKey();

					// The five checks are independent, so one interface can feed several slots if
					// the same name appears more than once in the list.
					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[0])) {
						if (this.isForFirstTimeForNic1) {
							this.isForFirstTimeForNic1 = false;
						} else {
							// Delta against the previous sample. For example, a baseline of 1000
							// and a current count of 1500 store 500.
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic1InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic1OutBandwidth));

						}
						// The baseline moves forward on every sample, including the first, so the
						// next call measures only new traffic.
						this.startNic1InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic1OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}
					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[1])) {
						if (this.isForFirstTimeForNic2) {
							this.isForFirstTimeForNic2 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic2InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic2OutBandwidth));

						}
						this.startNic2InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic2OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[2])) {
						if (this.isForFirstTimeForNic3) {
							this.isForFirstTimeForNic3 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic3InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic3OutBandwidth));

						}
						this.startNic3InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic3OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[3])) {
						if (this.isForFirstTimeForNic4) {
							this.isForFirstTimeForNic4 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic4InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic4OutBandwidth));

						}
						this.startNic4InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic4OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[4])) {
						if (this.isForFirstTimeForNic5) {
							this.isForFirstTimeForNic5 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic5InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic5OutBandwidth));

						}
						this.startNic5InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic5OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

				} 
			} else {
				// Without a name list, the first five entries in HashMap iteration order take
				// slots NIC1 to NIC5. That order, not the ifconfig order, decides which interface
				// lands in which slot.
				entries = counterMap.entrySet().iterator();
				int i = 0;
				while (entries.hasNext()) {
					i++;

					Map.Entry thisEntry = (Map.Entry) entries.next();
					String value = (String) thisEntry.getValue();

					// Entries past the fifth match no branch and are ignored.
					if (i == 1) {
						if (this.isForFirstTimeForNic1) {
							this.isForFirstTimeForNic1 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic1InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic1OutBandwidth));

						}
						this.startNic1InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic1OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}
					if (i == 2) {
						if (this.isForFirstTimeForNic2) {
							this.isForFirstTimeForNic2 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic2InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic2OutBandwidth));

						}
						this.startNic2InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic2OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

					if (i == 3) {
						if (this.isForFirstTimeForNic3) {
							this.isForFirstTimeForNic3 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic3InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic3OutBandwidth));

						}
						this.startNic3InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic3OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

					if (i == 4) {
						if (this.isForFirstTimeForNic4) {
							this.isForFirstTimeForNic4 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic4InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic4OutBandwidth));

						}
						this.startNic4InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic4OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

					if (i == 5) {
						if (this.isForFirstTimeForNic5) {
							this.isForFirstTimeForNic5 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_IN_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[0])
													- this.startNic5InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_OUT_BANDWIDTH,
											new Long(Long.parseLong(value
													.split(":")[1])
													- this.startNic5OutBandwidth));

						}
						this.startNic5InBandwidth = Long.parseLong(value
								.split(":")[0]);
						this.startNic5OutBandwidth = Long.parseLong(value
								.split(":")[1]);
					}

				} // while
			}

		} catch (Exception e) {

			// Any failure stops the loop. Entries and baselines updated before the failure remain,
			// and later slots keep their old baselines.
			myLogger.log(Level.SEVERE, "Exception while running IfConfig (Linux) "
					+ e);

		} finally {
			try {
				// Closing the reader and destroying the process always run, and any error they
				// raise is swallowed.
				if (myStdInput != null) {
					myStdInput.close();
					myStdInput = null;
				}

				if (myUnixProcess != null) {
					myUnixProcess.destroy();
					myUnixProcess = null;
				}

				entries = null;

			} catch (Exception e) {
			}
		}

		return performanceMonitors;
	}

	/**
	 * Collects interface names from ifconfig, then runs kstat once per name and reads its rbytes64
	 * and obytes64 values as received and transmitted byte counts.
	 */
	private HashMap<NetworkPM.InterfaceCounterList, Long> getSolarisBandwidth() {

		myLogger.log(Level.INFO, " Enter in solarisbased ");

		HashMap<NetworkPM.InterfaceCounterList, Long> performanceMonitors = new HashMap();
		Process myUnixProcess = null;
		BufferedReader myStdInput = null;

		try {

			String theRecord = null;
			if (this.isFromFile) {
				// Slot names are copied before any command runs, so the name matching below sees
				// them.
				for (int i = 0; i < this.interfaceIdArr.length && i < 5; ++i) {
					this.interfaceIdArr1[i] = this.interfaceIdArr[i];
				} // for
			}

			// Runtime.exec(String) splits the command on whitespace and runs it without a shell.
			myUnixProcess = Runtime.getRuntime().exec("/usr/sbin/ifconfig -a");

			myStdInput = new BufferedReader(new InputStreamReader(myUnixProcess
					.getInputStream()));

			Set<String> interfaces = new HashSet<String>();

			while ((theRecord = myStdInput.readLine()) != null) {
				// Every unindented line containing a colon is read as naming an interface in the
				// text before that colon. The set drops duplicates.
				if (theRecord.contains(":") && !theRecord.startsWith("\t")
						&& !theRecord.startsWith(" ")) {

					// Only the text before the first colon is kept, so a line starting "net0:1:
					// flags" adds "net0", the same name as the plain interface.
					interfaces.add(theRecord.substring(0, theRecord
							.indexOf(":")));
				}
			}

			// HashSet iteration order decides the positional slot order j when there is no name
			// list.
			Iterator<String> itr = interfaces.iterator();
			int j = 0;
			while (itr.hasNext()) {
				j++;

				String interfaceName = itr.next();

				// Closes the previous reader and process before starting kstat. On the first pass
				// these are the ifconfig reader and process.
				myStdInput.close();
				myUnixProcess.destroy();
				// The interface name is appended to the command string and split on whitespace
				// along with it.
				myUnixProcess = Runtime.getRuntime().exec("/usr/bin/kstat -n "
						+ interfaceName);

				// These stay "0" if kstat prints no matching line, which gives a delta of 0 minus
				// the baseline.
				String Rx = "0"; // Received

				String Tx = "0"; // Transmitted

				myStdInput = new BufferedReader(new InputStreamReader(
						myUnixProcess.getInputStream()));

				while ((theRecord = myStdInput.readLine()) != null) {
					// Eight is the length of "obytes64", so the rest of the line is trimmed to the
					// number. A later matching line overwrites an earlier one.
					if (theRecord.contains("obytes64")) {
						Tx = theRecord.substring(theRecord.indexOf("obytes64")
								+ 8);
						if (Tx != null) {
							Tx = Tx.trim();
						}

					}

					if (theRecord.contains("rbytes64")) {
						Rx = theRecord.substring(theRecord.indexOf("rbytes64")
								+ 8);
						if (Rx != null)
							Rx = Rx.trim();
					}
				}

				// The same slot rules as the Linux path apply, with Rx and Tx taken from this
				// interface's kstat output.
				if (this.isFromFile) {

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[0])) {
						if (this.isForFirstTimeForNic1) {
							this.isForFirstTimeForNic1 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic1InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic1OutBandwidth));

						}
						this.startNic1InBandwidth = Long.parseLong(Rx.trim());
						this.startNic1OutBandwidth = Long.parseLong(Tx.trim());
					}

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[1])) {
						if (this.isForFirstTimeForNic2) {
							this.isForFirstTimeForNic2 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic2InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic2OutBandwidth));

						}
						// Rx and Tx were trimmed when read, so parsing them without trim gives the
						// same value as the trimmed form above.
						this.startNic2InBandwidth = Long.parseLong(Rx);

						this.startNic2OutBandwidth = Long.parseLong(Tx);

					}

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[2])) {
						if (this.isForFirstTimeForNic3) {
							this.isForFirstTimeForNic3 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic3InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic3OutBandwidth));

						}
						this.startNic3InBandwidth = Long.parseLong(Rx);
						this.startNic3OutBandwidth = Long.parseLong(Tx);
					}

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[3])) {
						if (this.isForFirstTimeForNic4) {
							this.isForFirstTimeForNic4 = false;
						} else {

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic4InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic4OutBandwidth));

						}
						this.startNic4InBandwidth = Long.parseLong(Rx);
						this.startNic4OutBandwidth = Long.parseLong(Tx);
					}

					if (interfaceName.equalsIgnoreCase(this.interfaceIdArr1[4])) {
						if (this.isForFirstTimeForNic5) {
							this.isForFirstTimeForNic5 = false;
						} else {

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic5InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic5OutBandwidth));
						}

						this.startNic5InBandwidth = Long.parseLong(Rx);
						this.startNic5OutBandwidth = Long.parseLong(Tx);
					}

				} else {

					// Positional assignment: the first five names in set order fill NIC1 to NIC5,
					// and later names are ignored.
					if (j == 1) {
						if (this.isForFirstTimeForNic1) {
							this.isForFirstTimeForNic1 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic1InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC1_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic1OutBandwidth));

						}
						this.startNic1InBandwidth = Long.parseLong(Rx);
						this.startNic1OutBandwidth = Long.parseLong(Tx);
					}
					if (j == 2) {
						if (this.isForFirstTimeForNic2) {
							this.isForFirstTimeForNic2 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic2InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC2_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic2OutBandwidth));

						}
						this.startNic2InBandwidth = Long.parseLong(Rx);
						this.startNic2OutBandwidth = Long.parseLong(Tx);
					}

					if (j == 3) {
						if (this.isForFirstTimeForNic3) {
							this.isForFirstTimeForNic3 = false;
						} else {
							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic3InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC3_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic3OutBandwidth));

						}
						this.startNic3InBandwidth = Long.parseLong(Rx);
						this.startNic3OutBandwidth = Long.parseLong(Tx);
					}

					if (j == 4) {
						if (this.isForFirstTimeForNic4) {
							this.isForFirstTimeForNic4 = false;
						} else {

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic4InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC4_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic4OutBandwidth));

						}
						this.startNic4InBandwidth = Long.parseLong(Rx);
						this.startNic4OutBandwidth = Long.parseLong(Tx);
					}

					if (j == 5) {
						if (this.isForFirstTimeForNic5) {
							this.isForFirstTimeForNic5 = false;
						} else {

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_IN_BANDWIDTH,
											new Long(Long.parseLong(Rx.trim())
													- this.startNic5InBandwidth));

							performanceMonitors
									.put(NetworkPM.InterfaceCounterList.HW_NIC5_OUT_BANDWIDTH,
											new Long(Long.parseLong(Tx.trim())
													- this.startNic5OutBandwidth));
						}

						this.startNic5InBandwidth = Long.parseLong(Rx);
						this.startNic5OutBandwidth = Long.parseLong(Tx);
					}

				}

			} // while

		} catch (Exception e) {
			// As on Linux, the map built so far is returned and the baselines already updated keep
			// their new values.
			myLogger.log(Level.SEVERE, "Exception while running IfConfig (Solaris) "
					+ e);
		} finally {
			try {
				// Only the last reader and process are still open here, since the earlier ones
				// were closed inside the loop.
				if (myStdInput != null) {

					myStdInput.close();

					myStdInput = null;

				}

				if (myUnixProcess != null) {

					myUnixProcess.destroy();

					myUnixProcess = null;

				}

			} catch (Exception e) {
			}

		}
		// Slots that were absent or seen for the first time have no entry in the returned map.
		return performanceMonitors;
	}

}
