/*
 * Checks the CounterHandler singleton: creating counters per configuration, looking them up,
 * reading differential values, and computing a throughput formula over counters grouped by
 * definition.
 */
package cmg.services.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ericsson.cm.common.configurationmanagement.javabeans.online.ConfigId;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.Test;

public class CounterHandlerTest {

	/**
	 * The handler is a single shared instance, so each test uses its own configuration ids and
	 * deletes its counters at the end.
	 */
	private final CounterHandler handler = CounterHandler.getInstance();

	@Test
	public void aConfigurationCounterIsCreatedOnceAndFoundByItsConfigurationsName() throws Exception {
		ConfigId id = new ConfigId(7101, "counters", 1);
		Counter counter = handler.createCounter(id, "transactions.started", ValueType.PEG, "transactions.started");
		counter.inc();
		// A second create with the same id and name returns the existing counter and ignores the
		// new definition "other".
		assertSame(counter, handler.createCounter(id, "transactions.started", ValueType.PEG, "other"));
		assertSame(counter, handler.getCounter(id.getConfigurationIdentificationName(), "transactions.started"));
		assertEquals(1, counter.getDifferentialValue());
		counter.incValue(5);
		// The total is now 6, but the read gives 5. Each differential read therefore counts from
		// the previous read.
		assertEquals(5, counter.getDifferentialValue());
		// the statistics that a server sends its manager carry its counters
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(counter);
		handler.deleteConfigCounters(id);
		// After deleteConfigCounters the counter can no longer be found by its id.
		assertNull(handler.getCounter(id, "transactions.started"));
	}

	@Test
	public void aThroughputFormulaSumsTheCountersOfEachDefinitionOverTheConfigurations() {
		ConfigId one = new ConfigId(7102, "one", 1);
		ConfigId two = new ConfigId(7103, "two", 1);
		handler.createCounter(one, "bss.transactions", ValueType.PEG, "tp.bss").incValue(10);
		handler.createCounter(two, "bss.transactions", ValueType.PEG, "tp.bss").incValue(5);
		handler.createCounter(two, "srm.transactions", ValueType.PEG, "tp.srm").incValue(2);
		// tp.bss sums both configurations to 10 + 5 = 15, and tp.srm is 2. The result 15 + 2 * 2 =
		// 19 shows that '*' binds before '+'.
		assertEquals(19, handler.getthroughputCounter("server", "Throughput", "\"tp.bss\" + \"tp.srm\" * \"tp.srm\""));
		// (15 - 2) / 2 gives 6, not 6.5, so the formula uses whole-number division.
		assertEquals(6, handler.getthroughputCounter("server", "Throughput", "(\"tp.bss\" - \"tp.srm\") / \"tp.srm\""));
		// The last result is kept in the "server"/"Throughput" counter.
		assertEquals(6, handler.getCounter("server", "Throughput").getValue());
		// A formula that cannot be read counts 0, and so does a counter that no licence measures.
		assertEquals(0, handler.getthroughputCounter("server", "Throughput", "\"tp.bss\" +"));
		// With a licence map that does not cover the definition, the formula counts 0.
		assertEquals(0, handler.getthroughputCounter("server", "Throughput", "\"tp.bss\"",
				Collections.singletonMap("CXC1", "Other")));
		// Removes this test's counters from the shared handler.
		handler.deleteConfigCounters(one);
		handler.deleteConfigCounters(two);
	}
}
