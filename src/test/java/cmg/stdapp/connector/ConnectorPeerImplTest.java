/*
 * Tests ConnectorPeerImpl pairing through the ConnectorFinder.INSTANCE registry, which is shared
 * by every test and keyed by connector ID. Creating a peer registers it under its ID, and
 * terminate removes it. Each test uses its own IDs, so that peers left by another test do not
 * interfere.
 */
package cmg.stdapp.connector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.logging.Logger;

import org.junit.Test;

/**
 * An internal connector pairs with one other connector at a time: the one it names, or a new
 * adapter of the same connector ID after a restart.
 */
public class ConnectorPeerImplTest {

	private static ConnectorPeerImpl peer(final String id) throws Exception {
		return peer(id, null);
	}

	/**
	 * The anonymous activity overrides only getConnectorID. That ID is the one the new peer is
	 * registered under in ConnectorFinder.
	 */
	private static ConnectorPeerImpl peer(final String id, PeerDefinition associate) throws Exception {
		InternalConnectorActivity receiver = new InternalConnectorActivity() {
			@Override
			public String getConnectorID() {
				return id;
			}
		};
		return new ConnectorPeerImpl(receiver, associate, 1, "test", Logger.getLogger("test"));
	}

	@Test
	public void oneAssociateAtATimeReplacedOnlyUnderItsOwnId() throws Exception {
		ConnectorPeerImpl own = peer("own");
		ConnectorPeerImpl other = peer("other");
		ConnectorPeerImpl restarted = peer("other");
		ConnectorPeerImpl third = peer("third");
		assertSame(own, ConnectorFinder.INSTANCE.lookup("own"));
		assertTrue(own.associate(other));
		// restarted carries the same ID as the current associate other, so it replaces it.
		assertTrue(own.associate(restarted));
		assertSame(restarted, own.getOrWaitForAssociate());
		assertFalse(own.associate(third));
		assertFalse(own.release(third));
		// release succeeds for other although restarted is now bound, because both share the ID
		// "other". third, with a different ID, is refused.
		assertTrue(own.release(other));
		assertNull(own.getCurrentAssociate());
		assertTrue(own.associate(third));
		own.terminate();
		assertNull(ConnectorFinder.INSTANCE.lookup("own"));
	}

	@Test
	public void anOldPeerTerminatedAfterItsSuccessorBoundLeavesTheSuccessorBound() throws Exception {
		ConnectorPeerImpl old = peer("restarting");
		// The successor is registered under the ID the old peer still holds. Terminating the old
		// peer afterwards must not remove the successor.
		ConnectorPeerImpl successor = peer("restarting");
		old.terminate();
		assertSame(successor, ConnectorFinder.INSTANCE.lookup("restarting"));
		successor.terminate();
		assertNull(ConnectorFinder.INSTANCE.lookup("restarting"));
	}

	@Test
	public void aNewReconnectIntervalKeepsTheAssociationChecked() throws Exception {
		// The sender is created before any peer named "receiver" exists, so the pairing has to
		// come from a later check by its association checker. The loop gives it up to 50 × 100 ms.
		ConnectorPeerImpl sender = peer("sender", new PeerDefinition("receiver", 1, 60));
		sender.updateAssociationChecker(1);
		ConnectorPeerImpl receiver = peer("receiver");
		for (int i = 0; i < 50 && sender.getCurrentAssociate() == null; i++) {
			Thread.sleep(100);
		}
		assertSame(receiver, sender.getCurrentAssociate());
		assertSame(sender, receiver.getCurrentAssociate());
		sender.terminate();
		receiver.terminate();
	}
}
