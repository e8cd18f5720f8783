package cmg.stdapp.diameter.model;

import com.ericsson.pps.diameter.rfcapi.base.avp.Avp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * Parses and stores incoming and outgoing <code>List extends Avp</code> structures.
 * An instance of <code>Parser</code> is parametrized by XML protocol definition.
 */
public class Parser implements ParserInterface {
	private static final Avp[] EMPTY_AVP_ARRAY = new Avp[0];
	/**
	 * Pool size used when no parserCount is passed.
	 */
	private static final int m_maxParserCount = 40;
	/**
	 * Number of ParserImpl instances created for the pool.
	 */
	private final int m_parserCount;
	/**
	 * Idle ParserImpl instances. Each call takes one out and puts it back, so no two calls use the
	 * same instance at once.
	 */
	private BlockingQueue<ParserImpl> m_freeParserQueue = new LinkedBlockingQueue<ParserImpl>();
	/**
	 * Separate from the pool, so vendor ID and command code queries never wait for a free
	 * instance.
	 */
	private ParserImpl m_referenceParser;

	/**
	 * Constructs a parser from a protocol definition
	 * and a set of default outgoing AVPs.
	 * 
	 * @param protocolDefinition
	 *            Protocol Definition
	 * @param isFrontEnd
	 *            FE module
	 * @param aLogger
	 * @throws ModelException
	 *             Parser definition
	 */
	public Parser(Document protocolDefinition, boolean isFrontEnd, Logger aLogger)
			throws ModelException {
		this(protocolDefinition, isFrontEnd, EMPTY_AVP_ARRAY, EMPTY_AVP_ARRAY, aLogger);
	}

	/**
	 * Constructs a parser from a protocol definition
	 * and a set of default outgoing AVPs.
	 * 
	 * @param protocolDefinition
	 *            Protocol Definition
	 * @param isFrontEnd
	 *            FE module
	 * @param defaultOutAvps
	 *            Set of AVPs added to <code>Parser.parseMapToAvps</code>
	 *            Can be null
	 * @param recognizedInAvps
	 *            Set of AVPs accepted from <code>Parser.parseAvpsToMap</code>
	 * @param aLogger
	 * @throws ModelException
	 *             Parser definition
	 */
	public Parser(Document protocolDefinition, boolean isFrontEnd,
			Avp[] defaultOutAvps, Avp[] recognizedInAvps, Logger aLogger) throws ModelException {
		this(protocolDefinition, isFrontEnd, defaultOutAvps, recognizedInAvps, m_maxParserCount, aLogger);
	}

	/**
	 * Constructs a parser from a protocol definition
	 * and a set of default outgoing AVPs.
	 * 
	 * @param protocolDefinition
	 *            Protocol Definition
	 * @param isFrontEnd
	 *            FE module
	 * @param defaultOutAvps
	 *            Set of AVPs added to <code>Parser.parseMapToAvps</code>
	 *            Can be null
	 * @param recognizedInAvps
	 *            Set of AVPs accepted from <code>Parser.parseAvpsToMap</code>
	 * @param parserCount
	 *            Number or initial queued parsers
	 * @throws ModelException
	 *             Parser definition
	 */
	public Parser(Document protocolDefinition, boolean isFrontEnd,
			Avp[] defaultOutAvps, Avp[] recognizedInAvps, int parserCount, Logger aLogger) throws ModelException {
		m_parserCount = parserCount;
		try {
			m_referenceParser = new ParserImpl(protocolDefinition, isFrontEnd,
					defaultOutAvps, recognizedInAvps, aLogger);
			// A parserCount of zero leaves the pool empty, and every later reserve then blocks
			// indefinitely.
			for (int i = 0; i < parserCount; ++i) {
				m_freeParserQueue.add(new ParserImpl(protocolDefinition,
						isFrontEnd, defaultOutAvps, recognizedInAvps, aLogger));
			}
		} catch (DOMException dome) {
			// DOMException is unchecked; it is rewrapped so definition errors reach callers as
			// CompileException.
			throw new CompileException("Compile failure: " + dome.getMessage(), dome);
		}
	}

	private ParserImpl reserve() throws ModelException {
		try {
			// Blocks until an instance is released, so calls beyond the pool size wait instead of
			// failing.
			return m_freeParserQueue.take();
		} catch (InterruptedException ex) {
			throw new ModelException("Interrupted while waiting for ParserImpl", ex);
		}
	}

	private void release(ParserImpl parserImpl) {
		// Tolerates null so callers can release without checking.
		if (parserImpl == null)
			return;
		m_freeParserQueue.add(parserImpl);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> parseAvpsToMap(List<Avp> avpList,
			Map<String, Object> eventMap) throws ModelException {
		// Reserved before the try so that a failed reserve never releases an instance it did not
		// obtain.
		ParserImpl parserImpl = reserve();
		try {
			return parserImpl.parseAvpsToMap(avpList, eventMap);
		} finally {
			// Runs even when parsing throws; otherwise the instance would be lost and the pool
			// would shrink until callers block.
			release(parserImpl);
		}
	}

	public List<Avp> parseMapToAvps(Map<String, Object> eventMap) throws ModelException {
		ParserImpl parserImpl = reserve();
		try {
			return parserImpl.parseMapToAvps(eventMap);
		} finally {
			release(parserImpl);
		}
	}

	public boolean isHeaderRequired() throws ModelException {
		ParserImpl parserImpl = reserve();
		try {
			return parserImpl.isHeaderRequired();
		} finally {
			release(parserImpl);
		}
	}
	
	public long [] getSupportedVendorId(){
		return m_referenceParser.getSupportedVendorId();
	}
	
	public Integer getCommandCodeAvpCode(){
		return m_referenceParser.getCommandCodeAvpCode();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<Parser count=").append(m_parserCount).append(
				" freeQueueSize=").append(m_freeParserQueue.size()).append(
				">\n");
		buffer.append(ModelNode.indent(m_referenceParser.toString()));
		// LinkedBlockingQueue iteration is weakly consistent, so concurrent reserve and release do
		// not make this throw.
		for (ParserImpl parserImpl : m_freeParserQueue) {
			buffer.append(ModelNode.indent(parserImpl.toString()));
		}
		buffer.append("</Parser>");
		return buffer.toString();
	}

	public int getWorkerCount() {
		return m_parserCount;
	}

	/**
	 * Deletes the reference instance and the idle instances. Afterwards both fields are null, and
	 * any further call fails.
	 */
	public void destroy() {
		if (m_referenceParser != null) {
			m_referenceParser.delete();
			m_referenceParser = null;
		}
		if (m_freeParserQueue != null) {
			for (ParserImpl parserImpl : m_freeParserQueue) {
				parserImpl.delete();
			}
			m_freeParserQueue.clear();
			m_freeParserQueue = null;
		}
	}

}
