package cmg.stdapp.diameter;

import cmg.services.ConfigurableNodeImpl;
import cmg.services.ConfigurableNodeImplLauncher;
import cmg.services.NodeImpl;
import cmg.services.StartServer;

import com.ericsson.cm.common.configurationmanagement.javabeans.ConfigRevId;
import com.ericsson.cm.common.configurationmanagement.javabeans.online.Configuration;
import com.ericsson.cm.common.configurationmanagement.onlineconfig.model.Model;
import com.ericsson.cm.common.util.IniFile;
import com.ericsson.pps.diameter.rfcapi.base.DiameterStack;
import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;
import com.ericsson.pps.diameter.rfcapi.base.avp.avpdatatypes.ApplicationId;
import com.ericsson.pps.diameter.rfcapi.base.impl.peer.RoutingInfoHolder;
import com.ericsson.pps.diameter.rfcapi.base.message.ApplicationRequestListener;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterAnswer;
import com.ericsson.pps.diameter.rfcapi.base.message.DiameterRequest;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A configuration of the tests started on this server's node as the server starts one (its
 * launcher and runtime engine, behind the licence check), and a Diameter peer on this machine
 * written on the stack's API.
 */
public final class DiameterJob {

	public final Configuration config;

	public DiameterJob(String name, IniFile ini) throws Exception {
		this(name, ini, false);
	}

	/**
	 * A protected configuration, whose back ends need no support-system licence of their own, is
	 * launched as the node launches it once its licence check has passed.
	 */
	public DiameterJob(String name, IniFile ini, boolean isProtected) throws Exception {
		ConfigurableNodeImpl node = node();
		ini.setValue("OVERALL_PROPERTIES", "name", name);
		config = new Configuration(new ConfigRevId(name, 1), Model.read(), 0);
		config.load(ini);
		config.setProtected(isProtected);
		node.setConfiguration(config);
		if (isProtected) {
			ExecutorService pool = Executors.newCachedThreadPool();
			try {
				new ConfigurableNodeImplLauncher(node, config, pool).launch(false);
			}
			finally {
				pool.shutdown();
			}
		}
		else {
			node.start(config.getConfigId());
		}
	}

	/** The server node, started as the server starts it */
	static ConfigurableNodeImpl node() throws Exception {
		System.setProperty("cmg.path.compiled", System.getProperty("cmg.path.compiled", "target/compiled"));
		StartServer.checkComponentProperties();
		ConfigurableNodeImpl node = (ConfigurableNodeImpl) ConfigurableNodeImpl.getInstance();
		// the local node of Services, which the stop of a JobRun clears
		NodeImpl.localNode = node;
		if (node.getSystemSettings() == null) {
			node.initialize();
			// a second later the node restarts the configurations left started; provisioning comes after
			Thread.sleep(1500);
		}
		return node;
	}

	public void stop() throws Exception {
		node().stop(config.getConfigId(), false, false, false);
		node().removeConfiguration(config.getConfigId());
		// the origin state ids that the front ends keep in the etc folder
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("etc"), "originStateId_*")) {
			for (Path file : files) {
				Files.delete(file);
			}
		}
	}

	/**
	 * A Diameter peer of realm "peer" on 127.0.0.1 that answers requests of application 4 as the
	 * listener says, and routes those of realm "localdomain" to the port to, when it is not 0.
	 */
	public static DiameterStack peer(String host, int port, int to, ApplicationRequestListener listener) throws Exception {
		DiameterStack stack = new DiameterStack();
		stack.getDiameterConfig().setValue("OwnFQDN", host);
		stack.getDiameterConfig().setValue("OwnRealm", "peer");
		stack.getDiameterConfig().setValue("OwnTCPPort", port);
		stack.getDiameterConfig().addApplication(new ApplicationId(0, 0, 4));
		if (listener != null) {
			stack.getDiameterConfig().addRequestListener(listener, new RoutingInfoHolder(4, "peer"));
		}
		if (to != 0) {
			stack.getDiameterConfig().addPeer("aaa://127.0.0.1:" + to);
			stack.getDiameterConfig().addStaticRoute("localdomain", 4, "aaa://127.0.0.1:" + to);
		}
		stack.start();
		return stack;
	}

	/** Sends the request and gives its answer, or null when none came in time. */
	public static DiameterAnswer send(DiameterRequest request, long timeout) throws Exception {
		final BlockingQueue<DiameterAnswer> answers = new ArrayBlockingQueue<DiameterAnswer>(1);
		request.send((answer, sent) -> {
			if (answer != null) {
				answers.add(answer);
			}
		});
		return answers.poll(timeout, TimeUnit.MILLISECONDS);
	}

	public static Avp avp(int code, Object value) {
		Avp avp = new Avp(code);
		avp.setMBit(true);
		if (value instanceof Integer) {
			avp.setData(((Integer) value).intValue());
		}
		else if (value instanceof Avp[]) {
			avp.setData(java.util.Arrays.asList((Avp[]) value));
		}
		else {
			avp.setData(String.valueOf(value));
		}
		return avp;
	}
}
