package cmg.stdapp.container;

import static org.junit.Assert.assertEquals;

import cmg.services.JobRun;

import org.junit.Test;

/**
 * A container job: an entity put, updated and deleted is counted under the Create, Update and
 * Remove counters of the container.
 */
public class ContainerTest {

	@Test
	public void putUpdateAndDeleteAreCountedUnderTheirOwnCounters() throws Exception {
		JobRun job = new JobRun("Store", "[OVERALL_PROPERTIES]\nname=Store\nsystems=Store\n[SYSTEM Store]\ntype=Container\n");
		try {
			ContainerManagerImpl store = job.activity("Store");
			store.initialize();
			Entity entity = store.createEntity("46700");
			store.putEntity(entity);
			store.updateEntity(entity);
			store.updateEntity(entity);
			store.delete("46700");
			assertEquals(1, job.counter("Store.Create"));
			assertEquals(2, job.counter("Store.Update"));
			assertEquals(1, job.counter("Store.Remove"));
		} finally {
			job.stop();
		}
	}
}
