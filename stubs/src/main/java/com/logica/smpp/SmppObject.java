/* Stand-in for the Logica SMPP library, written from its callers; it hands on to org.smpp (opensmpp). */
package com.logica.smpp;

import com.logica.smpp.pdu.IntegerOutOfRangeException;
import com.logica.smpp.pdu.PDUException;
import com.logica.smpp.pdu.ValueNotSetException;
import com.logica.smpp.pdu.WrongLengthOfStringException;
import com.logica.smpp.pdu.tlv.TLVException;
import com.logica.smpp.pdu.tlv.WrongLengthException;
import com.logica.smpp.util.NotEnoughDataInByteBufferException;
import com.logica.smpp.util.TerminatingZeroNotFoundException;

/** Base of the library's objects; runs calls on org.smpp and gives its exceptions this library's names. */
public class SmppObject {

	/** A call on org.smpp that returns a value. */
	protected interface Call<T> {
		T run() throws Exception;
	}

	/** A call on org.smpp that returns nothing. */
	protected interface Run {
		void run() throws Exception;
	}

	/** Runs the call; an org.smpp exception comes out as the exception of the same name here. */
	protected static <T> T call(Call<T> call) {
		try {
			return call.run();
		} catch (Exception e) {
			throw SmppObject.<RuntimeException>rethrow(translate(e));
		}
	}

	protected static void run(Run run) {
		call(() -> {
			run.run();
			return null;
		});
	}

	private static Exception translate(Exception e) {
		String m = e.getMessage();
		if (e instanceof org.smpp.pdu.ValueNotSetException) return new ValueNotSetException();
		if (e instanceof org.smpp.pdu.WrongLengthOfStringException) return new WrongLengthOfStringException(m);
		if (e instanceof org.smpp.pdu.IntegerOutOfRangeException) return new IntegerOutOfRangeException(m);
		if (e instanceof org.smpp.pdu.tlv.WrongLengthException) return new WrongLengthException(m);
		if (e instanceof org.smpp.pdu.tlv.TLVException) return new TLVException(m);
		if (e instanceof org.smpp.pdu.PDUException) return new PDUException(m);
		if (e instanceof org.smpp.util.NotEnoughDataInByteBufferException) return new NotEnoughDataInByteBufferException(m);
		if (e instanceof org.smpp.util.TerminatingZeroNotFoundException) return new TerminatingZeroNotFoundException(m);
		if (e instanceof org.smpp.TimeoutException) return new TimeoutException(m);
		if (e instanceof org.smpp.SmppException) return new SmppException(m);
		return e;
	}

	@SuppressWarnings("unchecked")
	private static <E extends Exception> E rethrow(Exception e) throws E {
		throw (E) e;
	}
}
