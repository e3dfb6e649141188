/*
 * Beacon node that adds signal readings to FLNode. Static helpers map RSSI to a proximity band and
 * check for the two recognised UUIDs, and copyFrom refreshes a stored node from a newer reading.
 */
package ls.feelerlib;

import java.util.List;
import java.util.UUID;

public class FLBeaconNode extends FLNode {

	public int rssi;
	public int txPower;

	public FLBeaconNode() {
	}

	public static FLProximity proximityFromRssi(int rssi) {

		FLProximity prox = FLProximity.FLNodeProximityUnknown;
		// Bands use the negated RSSI: -35 gives 35 and Immediate, -65 gives 65 and Near, -90 gives
		// 90 and Far, so Unknown is never returned.
		int absRssi = -rssi;
		if (absRssi<40)
		{
			prox = FLProximity.FLNodeProximityImmediate;
		}
		else if (absRssi<80)
		{
			prox = FLProximity.FLNodeProximityNear;
		}
		else
		{
			prox = FLProximity.FLNodeProximityFar;
		}

		return prox;
	}

	public static boolean hasFeelerUuid(List<UUID> uuids) {
		for (UUID uuid : uuids) {
			if (uuid.toString().equalsIgnoreCase("7CB21669-8422-435D-882A-2EB81E14159E")) {
				return true;
			}
			if (uuid.toString().equalsIgnoreCase("36dd9c68-9025-4c78-a603-c0edfbd3044b")) {
				return true;
			}
		}
		return false;
	}

	public void copyFrom(FLBeaconNode node) {
		// Copies only when the feelerIds match, including both null, and recomputes proximity from
		// the incoming rssi.
		if (this.feelerId == null ? node.feelerId == null : this.feelerId.equals(node.feelerId)) {
			this.deviceAddress = node.deviceAddress;
			this.proximity = FLBeaconNode.proximityFromRssi(node.rssi);
			this.profile = node.profile;
			this.rssi = node.rssi;
			this.txPower = node.txPower;
		}
	}

}
