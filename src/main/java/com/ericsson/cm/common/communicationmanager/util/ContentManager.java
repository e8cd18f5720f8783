package com.ericsson.cm.common.communicationmanager.util;

import com.ericsson.cm.common.messagingframework.javabeans.MessageContainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;

/**
 * Turns the messages of a server and its manager into the bytes of an HTTP body and back. A
 * request body is one serialised message; a reply body is one serialised MessageContainer,
 * gzipped when its Content-Encoding says so.
 */
public class ContentManager {

	private final ContentType myContentType;

	private final ContentsContractType myContractType;

	public ContentManager(ContentType aContentType, ContentsContractType aContractType) {
		myContentType = aContentType;
		myContractType = aContractType;
	}

	public byte[] marshalContent(Serializable aContent) throws IOException {
		ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
		ObjectOutputStream theOut = new ObjectOutputStream(theBytes);
		theOut.writeObject(aContent);
		theOut.close();
		return theBytes.toByteArray();
	}

	public MessageContainer unMarshalContent(InputStream anInput, String anEncoding) throws IOException {
		InputStream theInput = "gzip".equalsIgnoreCase(anEncoding == null ? "" : anEncoding.trim())
				? new GZIPInputStream(anInput) : anInput;
		ObjectInputStream theIn = new ObjectInputStream(theInput);
		try {
			return (MessageContainer) theIn.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException("Unknown class in the reply: " + e.getMessage(), e);
		} catch (ClassCastException e) {
			throw new IOException("The reply holds no message container", e);
		} finally {
			theIn.close();
		}
	}
}
