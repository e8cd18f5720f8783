package cmg.stdapp.gcap.receiver;

import java.util.logging.Logger;

/**
 * Creates the data handler of the GAP receiver: the Decoder, which splits the stream into GAP
 * frames and hands each body to its client.
 */
public final class DataHandlerFactory {

	private DataHandlerFactory() {
	}

	public static DataHandler createGAPHandler(Logger logger) {
		return new Decoder(logger);
	}
}
