package com.ericsson.generic.elisa;

import java.util.LinkedList;

public class RequestBuilder implements cmg.stdapp.generic.module.RequestBuilder {
	/**
	 * Holds the bytes after the last LF seen, carried over to the next call.
	 */
	byte[] bufferData = new byte[0];
	
	/**
	 * Holds the whole requests found and not yet returned, oldest first.
	 */
	LinkedList<byte[]> requests = new LinkedList<byte[]>();
	
	/**
	 * Parse the received data looking for an End Of Line (0x0A). Each call returns one whole
	 * request, the oldest found; called with no data, it returns the next one left.
	 */
	@Override //from RequestBuilder
	public byte[] createRequest(byte[] data) {
		int bufferLength = this.bufferData.length;
		byte[] tempBuffer = new byte[bufferLength + data.length];
		byte[] dataToConvert = null;
		// index in data where the current (unterminated) request starts
		int start = 0;
		
		for (int i = 0; i < bufferLength; i++) {
			tempBuffer[i] = bufferData[i];
		}
		
		for (int i = 0; i < data.length; i++) {
			if (data[i] != (byte) 0x0A) {
				// After an LF at i, start is i+1 and bufferLength is 0, so data[i+1] lands at
				// tempBuffer[0].
				tempBuffer[bufferLength + i - start] = data[i];
			} else {
				dataToConvert = new byte[bufferLength + i - start];
				for (int j = 0; j < dataToConvert.length; j++) {
					dataToConvert[j] = tempBuffer[j];
				}
				requests.add(dataToConvert);
				tempBuffer = new byte[data.length - i - 1];
				bufferLength = 0;
				start = i + 1;
			}
		}
		
		this.bufferData = tempBuffer;
		
		return requests.poll();
	}
}
