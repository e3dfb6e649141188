/*
 * Checks the BLE pieces. An iBeacon frame and a general advertisement decode from raw bytes, RSSI
 * maps to proximity bands, and FLNodeDiscover tells first sightings apart from updates of nodes it
 * already holds.
 */
package ls.feelerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import encounter.AppHost;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeelerTest extends AppHost {
	static final UUID FEELER = UUID.fromString("36dd9c68-9025-4c78-a603-c0edfbd3044b");

	@Test
	public void beaconAndAdvertisementRecordsParse() {
		// The frame is a flags record (length 2, type 1, value 6), then a 0x1a-byte manufacturer
		// record with company id 0x004c, type 2 and length 0x15. The UUID, major and minor fill
		// that record, and the 30th byte stays 0.
		ByteBuffer b = ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15 });
		byte[] r = b.putLong(FEELER.getMostSignificantBits()).putLong(FEELER.getLeastSignificantBits())
				.put(new byte[] { 1, 2, 3, 4 }).array();
		IBeaconData d = IBeaconData.parse(r);
		assertEquals(FEELER, d.uuids.get(0));
		// Major and minor are big-endian: bytes 1,2 give 0x0102 = 258 and bytes 3,4 give 0x0304 =
		// 772.
		assertEquals(258, d.major);
		assertEquals(772, d.minor);
		assertEquals(true, FLBeaconNode.hasFeelerUuid(d.uuids));
		assertFalse(FLBeaconNode.hasFeelerUuid(Arrays.asList(UUID.randomUUID())));
		// Cutting off the last two bytes, or shifting the frame by one leading byte, makes parse
		// return null.
		assertNull(IBeaconData.parse(Arrays.copyOf(r, 28)));
		assertNull(IBeaconData.parse(ByteBuffer.allocate(31).put((byte) 9).put(r).array()));

		// The records are flags 6, then 16-bit service UUIDs 0x180f and 0x180a (type 3). Next
		// comes a type-7 128-bit UUID whose bytes 1..16 read back reversed, then the name 'ab '
		// (type 9) with its trailing space dropped, then manufacturer 0x4c. After a zero-length
		// byte, the flags record 2,1,7 does not change the flags from 6.
		byte[] adv = { 2, 1, 6, 5, 3, 0x0f, 0x18, 0x0a, 0x18, 17, 7, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
				4, 9, 'a', 'b', ' ', 3, (byte) 0xff, 0x4c, 0, 0, 2, 1, 7 };
		AdvertisementData a = AdvertisementData.parse(adv);
		assertEquals(6, a.flags);
		assertEquals(UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), a.uuids.get(0));
		assertEquals(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"), a.uuids.get(1));
		assertEquals(UUID.fromString("100f0e0d-0c0b-0a09-0807-060504030201"), a.uuids.get(2));
		assertEquals("ab", a.localName);
		assertEquals(0x4c, a.manufacturer);
		// A record whose length (9) runs past the end of the data is skipped, and the flags before
		// it are kept.
		assertEquals(6, AdvertisementData.parse(new byte[] { 2, 1, 6, 9, 1, 7, 7 }).flags);
		assertNull(AdvertisementData.parse(null));
	}

	static FLBeaconNode node(int id, int rssi) {
		FLBeaconNode n = new FLBeaconNode();
		n.feelerId = id;
		n.rssi = rssi;
		return n;
	}

	@Test
	public void proximityAndDiscoveredVersusUpdated() {
		// Bands: -39 and above is immediate, -40 to -79 is near, -80 and below is far.
		assertEquals(FLProximity.FLNodeProximityImmediate, FLBeaconNode.proximityFromRssi(-39));
		assertEquals(FLProximity.FLNodeProximityNear, FLBeaconNode.proximityFromRssi(-40));
		assertEquals(FLProximity.FLNodeProximityNear, FLBeaconNode.proximityFromRssi(-79));
		assertEquals(FLProximity.FLNodeProximityFar, FLBeaconNode.proximityFromRssi(-80));

		List<String> seen = new ArrayList<String>();
		FLNodeDiscover d = FLNodeDiscover.getDiscover(RuntimeEnvironment.getApplication());
		d.registerDiscoverCallback(new FLNodeDiscoverCallback() {
			public void onFLNodesDiscovered(List<FLNode> nodes) {
				seen.add("d" + nodes.size());
			}

			public void onFLNodesUpdated(List<FLNode> nodes) {
				seen.add("u" + nodes.size());
			}
		});
		// Uses a negative id unlikely to have been seen before, so the first dispatch counts as a
		// discovery.
		int id = -1 - (int) (System.nanoTime() & 0xffffff);
		FLBeaconNode first = node(id, -30);
		// Two distinct ids give one discovered callback with 2 nodes. The repeat of id in the same
		// batch is reported as one update, and first takes its rssi of -90 and so Far proximity.
		d.dispatchNodes(Arrays.asList(first, node(id, -90), node(id - 1, -50)));
		assertEquals(Arrays.asList("d2", "u1"), seen);
		assertEquals(-90, first.rssi);
		assertSame(FLProximity.FLNodeProximityFar, first.proximity);
		// A node that is already known is reported only as updated.
		d.dispatchNodes(Arrays.asList(node(id - 1, -20)));
		assertEquals(Arrays.asList("d2", "u1", "u1"), seen);
	}
}
