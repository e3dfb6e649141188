/*
 * Stand-in for the SMS code SDK's event callback (cn.smssdk.EventHandler). SMSSDK calls
 * afterEvent once a code has been issued for a phone.
 */
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
