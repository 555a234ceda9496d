package common.logger;

/**
 * A simple {@link android.util.Log} node interface.
 */
public interface LogNode {

	/**
	 * Prints a message.
	 * 
	 * @param priority
	 *            Log level of the message.
	 * @param tag
	 *            Tag associated with the message.
	 * @param msg
	 *            Message to print.
	 * @param tr
	 *            Throwable to print.
	 */
	public void println(int priority, String tag, String msg, Throwable tr);

}
