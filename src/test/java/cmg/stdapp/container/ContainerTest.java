package cmg.stdapp.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cmg.services.JobRun;

import java.lang.reflect.Field;
import java.util.Map;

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

	@Test
	@SuppressWarnings("unchecked")
	public void aPutWhoseParentAConcurrentPutHoldsFailsInsteadOfBeingDropped() throws Exception {
		JobRun job = new JobRun("Store", "[OVERALL_PROPERTIES]\nname=Store\nsystems=Store\n[SYSTEM Store]\ntype=Container\n"
				+ "[Store.PersistentContainerProfile]\nisReplicating=true\nownReplicationUri=127.0.0.1:" + JobRun.freePort()
				+ "\npeerReplicationUri=127.0.0.1:" + JobRun.freePort() + "\n");
		try {
			ContainerManagerImpl store = job.activity("Store");
			store.initialize();
			store.putEntity(store.createEntity("46700"));
			// another sub-entity of 46700 is being put, so its put holds the lock of 46700
			Field locks = store.container.getClass().getDeclaredField("locks");
			locks.setAccessible(true);
			((Map<String, Entity>) locks.get(store.container)).put("46700", store.getEntity("46700"));
			Entity session = store.createEntity("46700/1");
			session.setParentKey("46700");
			try {
				store.putEntity(session);
				fail("the put was dropped as if it were stored");
			} catch (EntityException e) {
				assertEquals(null, store.getEntity("46700/1"));
			}
		} finally {
			job.stop();
		}
	}
}
