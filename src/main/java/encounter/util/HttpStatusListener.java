/*
 * Callback pair that reports a request's outcome: a result string on success, a message on
 * failure.
 */
package encounter.util;

public interface HttpStatusListener {

	void success(final String str);

	void failed(final String msg);
}
