/*
 * Process-wide discovery service that runs a Bluetooth LE scan and receives parsed feeler nodes
 * from LeScanForwarder through dispatchNodes. It keeps one stored node per feelerId: new ids are
 * reported as discovered, and repeat ids update the stored node and are reported as updated to
 * every registered callback. Stop needs the same scanCallback instance that start passed in.
 */
package ls.feelerlib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FLNodeDiscover {

	static final String TAG = FLNodeDiscover.class.getSimpleName();

	private static FLNodeDiscover instance = null;

	private Context context;

	private BluetoothAdapter adapter;

	private List<FLNodeDiscoverCallback> callbacks;

	private BluetoothAdapter.LeScanCallback scanCallback;

	private List<FLBeaconNode> nodes;

	/**
	 * Index over nodes keyed by feelerId; dispatchNodes adds to both at once, so they hold the
	 * same objects.
	 */
	private Map<Integer, FLBeaconNode> nodesById;

	/**
	 * private constructor
	 */
	private FLNodeDiscover(Context context) {
		this.context = context;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.callbacks = new ArrayList<FLNodeDiscoverCallback>();
		this.scanCallback = new LeScanForwarder(this);
		this.nodes = new ArrayList<FLBeaconNode>();
		this.nodesById = new HashMap<Integer, FLBeaconNode>();
	}

	final void dispatchNodes(List<FLBeaconNode> nodes) {
		List<FLNode> feelerDiscoveredNodes = new ArrayList<FLNode>();
		List<FLNode> feelerUpdatedNodes = new ArrayList<FLNode>();

		for (FLBeaconNode beaconNode : nodes) {
			// The first frame with id 65538 is stored and reported as discovered. A later one with
			// 65538 updates the stored copy, but the incoming object goes into the updated list.
			if (!nodesById.containsKey(beaconNode.feelerId)) {
				this.nodes.add(beaconNode);
				nodesById.put(beaconNode.feelerId, beaconNode);
				feelerDiscoveredNodes.add(beaconNode);
			} else {
				FLBeaconNode fbn = nodesById.get(beaconNode.feelerId);
				fbn.copyFrom(beaconNode);
				feelerUpdatedNodes.add(beaconNode);
			}
		}

		// Each callback gets the discovered list before the updated one, and an empty list is
		// never delivered.
		for (FLNodeDiscoverCallback callback : callbacks) {
			if (!feelerDiscoveredNodes.isEmpty()) {
				callback.onFLNodesDiscovered(feelerDiscoveredNodes);
			}
			if (!feelerUpdatedNodes.isEmpty()) {
				callback.onFLNodesUpdated(feelerUpdatedNodes);
			}
		}
	}

	public static FLNodeDiscover getDiscover(Context context) {
		// The first caller's context is kept; later calls return that instance whatever context
		// they pass.
		if (instance == null) {
			instance = new FLNodeDiscover(context);
		}
		return instance;
	}

	/**
	 * called by application when entering foreground
	 */
	public void enterForeground() {

	}

	/**
	 * called by application when entering background
	 */
	public void enterBackground() {

	}

	public void registerDiscoverCallback(FLNodeDiscoverCallback callback) {
		// Skips a callback already in the list by equals, so it is not notified twice per
		// dispatch.
		if (!this.callbacks.contains(callback)) {
			this.callbacks.add(callback);
		}
	}

	/**
	 * start scanning for FLNode
	 */
	public void start() {
		Log.d(TAG, "start...");
		boolean isOk = BluetoothAdapter.getDefaultAdapter().startLeScan(this.scanCallback);
		if (isOk) {
			Log.d(TAG, "start ok...");
		} else {
			Log.d(TAG, "start failed...");
		}
	}

	/**
	 * stop scanning for FLNode
	 */
	public void stop() {
		Log.d(TAG, "stop...");
		BluetoothAdapter.getDefaultAdapter().stopLeScan(this.scanCallback);
	}

}
