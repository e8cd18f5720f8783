/*
 * Wraps java.io.ByteArrayInputStream so that a skip which makes no progress at the end of the data
 * throws EOFException instead of returning 0; a non-positive n still returns 0.
 */
package cmg.stdapp.diameter.model;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;

class ByteArrayInputStream extends FilterInputStream
{

	public ByteArrayInputStream(byte buf[])
	{
		super(new java.io.ByteArrayInputStream(buf));
	}

	public ByteArrayInputStream(byte buf[], int offset, int length)
	{
		super(new java.io.ByteArrayInputStream(buf, offset, length));
	}

	public long skip(long n) throws IOException
	{
		if(n <= 0L)
			return 0L;
		long k = super.skip(n);
		if(k == 0L && super.available() == 0)
			throw new EOFException("Skip(" + n + ") at EOF");
		else
			return k;
	}
}
