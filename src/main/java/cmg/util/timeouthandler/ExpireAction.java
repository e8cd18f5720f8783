package cmg.util.timeouthandler;

/**
 * The action that a {@link TimeWatcher} runs when a {@link TimeStamp} expires, with the object
 * that was added under the stamp.
 */
public interface ExpireAction<T> {

	void onExpire(TimeStamp timeStamp, T param);
}
