/*
 * Runs Container jobs and drives ContainerManagerImpl directly after initialize. The first test
 * counts put, update and delete. The second uses reflection to plant a held lock, which forces a
 * concurrent-put conflict. The third stores a large one-level entity in PostgreSQL through a
 * node-wide database pool, with the OneLevelEntity system property set only for the life of its
 * job. Every job is stopped in a finally block.
 */
package cmg.stdapp.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cmg.services.JobRun;

import com.ericsson.cm.common.configurationmanagement.onlineconfig.stdapp.commonpools.databasepool.DatabasePoolProfile;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * A container job: an entity put, updated and deleted is counted under the Create, Update and
 * Remove counters of the container. A one-level persistent container stores an entity of more than
 * a kilobyte in the PostgreSQL server of the tests (CMG_TEST_DB_HOST and CMG_TEST_DB_PASSWORD).
 */
public class ContainerTest {

	@Test
	public void putUpdateAndDeleteAreCountedUnderTheirOwnCounters() throws Exception {
		JobRun job = new JobRun("Store", "[OVERALL_PROPERTIES]\nname=Store\nsystems=Store\n[SYSTEM Store]\ntype=Container\n");
		try {
			// The default container, with no profile section, which needs no database.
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
		// Replication is switched on with two free loopback ports, one for this container and one
		// for a peer.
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
				// Reached only if putEntity returns normally. The put has to throw, and the
				// sub-entity must then not be readable.
				fail("the put was dropped as if it were stored");
			} catch (EntityException e) {
				assertEquals(null, store.getEntity("46700/1"));
			}
		} finally {
			job.stop();
		}
	}

	@Test
	public void aOneLevelEntityOfMoreThanAKilobyteIsStoredAndUpdated() throws Exception {
		String host = System.getenv("CMG_TEST_DB_HOST"), password = System.getenv("CMG_TEST_DB_PASSWORD");
		// The pool id "containers" in this comma-separated parameter list is the poolId named in
		// the job's profile below. The host and password come from the environment, defaulting to
		// localhost and an empty password.
		JobRun.nodePool(DatabasePoolProfile.class).parameterList.setValueAsString("containers,org.postgresql.Driver,"
				+ (host == null ? "localhost" : host) + ",5432,postgres,postgres," + (password == null ? "" : password)
				+ ",jdbc:postgresql://<host>:<port>/<name>,2,30,SELECT 1;");
		// Set before the job is built, and cleared in finally so that later tests do not build
		// one-level containers.
		System.setProperty("OneLevelEntity", "yes");
		JobRun job = new JobRun("Store", "[OVERALL_PROPERTIES]\nname=Store\nsystems=Store\n[SYSTEM Store]\ntype=Container\n"
				+ "[Store.PersistentContainerProfile]\nisPersistent=true\npoolId=containers\ntableName=cmg_test_one_level\n");
		try {
			ContainerManagerImpl store = job.activity("Store");
			store.initialize();
			// Clearing removes rows that earlier runs left in the test table.
			store.container.clear();
			Entity entity = store.createEntity("46700");
			// 2000 characters, more than a kilobyte, checked to come back whole after the update.
			entity.getData().addParameter("Note", String.join("", Collections.nCopies(2000, "x")));
			store.putEntity(entity);
			store.updateEntity(entity);
			assertEquals(2000, ((String) store.getEntity("46700").getData().getParameter("Note")).length());
		} finally {
			System.clearProperty("OneLevelEntity");
			job.stop();
		}
	}
}
