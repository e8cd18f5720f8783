/*
 * Deep clones a record and checks that the copy gets its own int array with equal contents while
 * its enum field keeps the very same constant.
 */
package cmg.protocols.cdr.cloner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ClonerTest {

	public static class Record {
		public int[] values;
		public TimeUnit unit;
	}

	@Test
	public void anArrayIsCopiedAndAnEnumConstantKept() {
		Record record = new Record();
		record.values = new int[] {1, 2};
		record.unit = TimeUnit.SECONDS;
		Record copy = Cloner.getCloner().deepClone(record);
		assertNotSame(record.values, copy.values);
		assertArrayEquals(record.values, copy.values);
		// assertSame, not assertEquals: a new instance standing for SECONDS would fail it.
		assertSame(TimeUnit.SECONDS, copy.unit);
	}
}
