package ls.feelerlib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdvertisementData {

	public byte flags;
	public String localName;
	public short manufacturer;
	public List<UUID> uuids = new ArrayList<UUID>();

	private AdvertisementData() {
	}

	/**
	 * Walks length-type-value fields. Returns null only for null input; malformed data stops the
	 * walk and returns what was parsed so far.
	 */
	public static AdvertisementData parse(byte[] data) {
		if (data == null) {
			return null;
		}

		AdvertisementData result = new AdvertisementData();
		// Multi-byte advertising fields are little-endian, so shorts, ints and 128-bit halves are
		// read that way.
		ByteBuffer input = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		while (input.remaining() > 2) {
			int len = input.get() & 0xff;
			// The length counts the type byte; zero, or a field running past the end, ends
			// parsing.
			if (len == 0 || len > input.remaining()) {
				break;
			}

			byte type = input.get();
			// len now holds only the payload size.
			len -= 1;

			String value;
			switch (type) {
			// Flags
			case 0x01:
				if (len >= 1) {
					result.flags = input.get();
					len -= 1;
				}
				break;

			// Partial list of UUIDs
			case 0x02:

				// Complete list of 16-bit UUIDs
			case 0x03:

				// List of 16-bit UUIDs
			case 0x14:
				while (len >= 2) {
					value = String.format("%08x-0000-1000-8000-00805f9b34fb", input.getShort());
					result.uuids.add(UUID.fromString(value));
					len -= 2;
				}
				break;

			// Partial list of 32-bit UUIDs
			case 0x04:

				// Complete list of 32-bit UUIDs
			case 0x05:
				while (len >= 4) {
					value = String.format("%08x-0000-1000-8000-00805f9b34fb", input.getInt());
					result.uuids.add(UUID.fromString(value));
					len -= 4;
				}
				break;

			// Partial list of 128-bit UUIDs
			case 0x06:

				// Complete list of 128-bit UUIDs
			case 0x07:

				// List of 128-bit UUIDs
			case 0x15:
				while (len >= 16) {
					// Little-endian order puts the low 64 bits first.
					long lsb = input.getLong();
					long msb = input.getLong();
					result.uuids.add(new UUID(msb, lsb));
					len -= 16;
				}
				break;

			// Short local device name
			case 0x08:

				// Complete local device name
			case 0x09:
				// Decodes with the platform default charset.
				byte sb[] = new byte[len];
				input.get(sb, 0, len);
				len = 0;
				result.localName = new String(sb).trim();
				break;

			// Manufacturer Specific data
			case (byte) 0xFF:
				// The cast on 0xFF is needed because type is a signed byte; the first two payload
				// bytes become manufacturer.
				if (len >= 2) {
					result.manufacturer = input.getShort();
					len -= 2;
				}
				break;
			default:
				break;
			}

			// skip the rest of this field
			if (len > 0) {
				// Skips unread payload so the next pass starts on a length byte.
				input.position(input.position() + len);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		String id = "";
		if (this.uuids.size() != 0) {
			for (UUID u : this.uuids) {
				id += u.toString() + "\n";
			}
		}
		return "flags: " + this.flags + ", localName: " + this.localName + ", manufacturer: " + this.manufacturer + ", uuids: " + id;
	}
}
