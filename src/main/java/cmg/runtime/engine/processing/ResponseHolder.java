package cmg.runtime.engine.processing;

/**
 * This class implements the {@link Response} interface.<br>
 * This class will hold the response data.
 *
 * @see Response
 * @param <T>
 *            The type of the data that will be set as the response
 */
public class ResponseHolder<T> implements Response<T>
{
	/**
	 * Set only by the constructor, so the response never changes after creation; a null value is
	 * stored as given.
	 */
	private T myData;

	/**
	 * Constructor used to set the data member
	 *
	 * @param data
	 *            The data to set for this response
	 */
	public ResponseHolder( final T data )
	{
		myData = data;
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public T getResponseObject()
	{
		return myData;
	}
}
