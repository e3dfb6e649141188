/*
 * Base node record holding a feeler id (default 0), a proximity (default Unknown), a device
 * address and a profile.
 */
package ls.feelerlib;

public class FLNode {

	public Integer feelerId = 0;

	public FLProximity proximity = FLProximity.FLNodeProximityUnknown;

	public String deviceAddress;

	public String profile;

}
