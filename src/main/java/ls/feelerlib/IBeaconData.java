/*
 * Reads a scan record as a beacon frame: it finds the 0x02 0x15 marker, then reads a 16-byte UUID
 * and big-endian major and minor values. It returns null when the marker or enough trailing bytes
 * are missing.
 */
package ls.feelerlib;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IBeaconData {

	public List<UUID> uuids;
	public int major;
	public int minor;

	private IBeaconData() {
		this.uuids = new ArrayList<UUID>();
	}

	public static IBeaconData parse(byte[] data) {
		if (data == null) {
			return null;
		}

		int startByte = 2;
		int len;

		boolean patternFound = false;
		// Tries startByte 2 through 5, so the length byte is checked at offsets 4 to 7, with the
		// type byte right after it.
		do {
			if (startByte + 3 >= data.length) {
				break;
			}
			len = data[startByte + 2] & 0xff;
			int type = data[startByte + 3] & 0xff;
			if (len == 0x2 && type == 0x15) {
				patternFound = true;
				break;
			}
			startByte++;
		} while (startByte <= 5);
		if (patternFound == false) {
			return null;
		}
		
		// From startByte, the marker is at +2, the UUID at +4 to +19, major at +20 and +21, and
		// minor at +22 and +23, so startByte+24 bytes are needed.
		if (data.length < (startByte + 24)) {
			return null;
		}

		IBeaconData beaconData = new IBeaconData();

		byte[] uuidBytes = new byte[16];
		System.arraycopy(data, startByte + 4, uuidBytes, 0, 16);
		String uuid = IBeaconData.toHex(uuidBytes);
		// 8,4,4,4,12
		String uuidString = uuid.substring(0, 8) + "-" + uuid.substring(8, 12) + "-" + uuid.substring(12, 16) + "-" + uuid.substring(16, 20) + "-" + uuid.substring(20, 32);
		beaconData.uuids.add(UUID.fromString(uuidString));

		// Unsigned big-endian: bytes 0x01 0x02 give 258, so the range is 0 to 65535.
		beaconData.major = (data[startByte + 20] & 0xff) * 0x100 + (data[startByte + 21] & 0xff);
		beaconData.minor = (data[startByte + 22] & 0xff) * 0x100 + (data[startByte + 23] & 0xff);
		return beaconData;
	}

	/**
	 * convert array of bytes into string of HEX digits.
	 */
	private static String toHex(byte[] bytes) {
		// Each byte becomes two uppercase hex digits, high nibble first, so 0xA7 gives "A7" and 16
		// bytes give the 32 characters split above.
		char[] hexChar = "0123456789ABCDEF".toCharArray();
		char[] c = new char[bytes.length * 2];
		int v;

		for (int i = 0; i < bytes.length; i++) {
			v = bytes[i] & 0xFF;
			c[i << 1] = hexChar[v >>> 4];
			c[(i << 1) + 1] = hexChar[v & 0x0F];
		}
		return new String(c);
	}

	@Override
	public String toString() {
		String id = "";
		if (this.uuids.size() != 0) {
			for (UUID u : this.uuids) {
				id += u.toString() + "\n";
			}
		}
		return "major: " + this.major + ", minor: " + this.minor + ", uuids: " + id;
	}
}
