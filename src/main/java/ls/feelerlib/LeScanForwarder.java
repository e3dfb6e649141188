/*
 * Scan callback that links the adapter to FLNodeDiscover. Each record is first tried as a beacon
 * frame, and only a beacon with a recognised feeler UUID becomes an FLBeaconNode, dispatched
 * alone. Other records are parsed as advertisement data only for the log line.
 */
package ls.feelerlib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class LeScanForwarder implements BluetoothAdapter.LeScanCallback {

	final FLNodeDiscover discover;

	LeScanForwarder(FLNodeDiscover discover) {
		this.discover = discover;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

		boolean isFeeler = false;

		IBeaconData beaconData = IBeaconData.parse(scanRecord);
		if (beaconData != null) {
			Log.d(FLNodeDiscover.TAG, "onLeScan beacon: address= " + device.getAddress() + ", name= " + device.getName() + ", beaconData= " + beaconData.toString());
			isFeeler = FLBeaconNode.hasFeelerUuid(beaconData.uuids);
		} else {
			AdvertisementData advData = AdvertisementData.parse(scanRecord);
			Log.d(FLNodeDiscover.TAG, "onLeScan ble: address= " + device.getAddress() + ", name= " + device.getName() + ", advData= " + advData);
		}

		// isFeeler stays false when beacon parsing fails, so beaconData is non-null whenever this
		// block runs.
		if (isFeeler) {
			FLBeaconNode node = new FLBeaconNode();
			// Major fills the high 16 bits and minor the low 16: major 1 and minor 2 give 65538,
			// and a major of 0x8000 or more gives a negative id.
			node.feelerId = (beaconData.major << 16) | (beaconData.minor);
			node.deviceAddress = device.getAddress();
			node.proximity = FLBeaconNode.proximityFromRssi(rssi);
			node.profile = null;
			node.rssi = rssi;
			node.txPower = 10;

			Log.d(FLNodeDiscover.TAG, "onLeScan feeler node discovered... feelerId: " + node.feelerId);

			List<FLBeaconNode> nodes = new ArrayList<FLBeaconNode>();
			nodes.add(node);
			this.discover.dispatchNodes(nodes);
		}
	}

}
