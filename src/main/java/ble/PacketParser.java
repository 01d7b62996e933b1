package ble;

/**
 * Fields keep their -1 or 0 defaults until a packet of at least 18 bytes is parsed.
 */
public class PacketParser extends FrameHeader {

	public boolean valid;
	public int mode = -1;
	public int subMode = -1;
	public int duration = 0;
	public int heater = 0;
	public int runningTime = -1;
	public int angle = -1;
	/** Push level of the brush head, 0 (none) to 3 (strongest). */
	public int pressure = 0;
	public int error = -1;
	public boolean range = false;
	/**
	 * True while the brush takes settings: the in-use nibble of byte 11 (range) is clear.
	 */
	public boolean payloadSeven = false;
	/** 1 while the head stays on one spot instead of moving, else 0 (DT73). */
	public int movement = 0;

	/** Drive mode of the part being brushed in a custom course (modes 8 and 9). */
	public int stage = -1;

	/**
	 * A null or short packet only clears valid. The other fields keep whatever they held before.
	 */
	public void parsePacket(byte[] packet) {

		int parsedDigit;
		int i;
		// Every index read below is under 18, so after this check the shorter-length branches
		// never apply.
		if (null != packet && 18 <= packet.length) {
			this.valid = true;

			String hex;
			char[] chars;

			if (packet.length < 5) i = 0;
			else {
				hex = Integer.toHexString(packet[5] & 0xFF);
				if (hex.length() == 1) hex = "0" + hex;
				chars = hex.toCharArray();
				// Mode is the high nibble of byte 5, e.g. 0x32 gives mode 3.
				i = Integer.parseInt(String.valueOf(chars[0]), 16);
			}
			this.mode = i;

			if (packet.length < 5) i = 0;
			else {
				hex = Integer.toHexString(packet[5] & 0x0F);
				if (hex.length() == 1) hex = "0" + hex;
				chars = hex.toCharArray();
				// Low nibble of byte 5 read as a digit, e.g. 0x32 gives subMode 2.
				i = chars[1] - 48;
			}
			this.subMode = i;

			i = packet[6];

			if (packet.length < 8) parsedDigit = 0;
			else parsedDigit = packet[7];
			// Minutes to seconds, e.g. 5 becomes 300.
			parsedDigit = 60 * parsedDigit;
			this.duration = parsedDigit;

			if (packet.length < 9) parsedDigit = 0;
			else parsedDigit = packet[8];
			this.heater = parsedDigit;

			if (packet.length < 10) i = 0;
			else {
				hex = Integer.toHexString(packet[10] & 0x03);
				if (hex.length() == 1) hex = "0" + hex;
				String lsbStr = hex;
				String msbStr = Integer.toHexString(packet[9] & 0xFF);
				if (msbStr.length() == 1) msbStr = "0" + msbStr;
				// 10-bit value with the low two bits of byte 10 as the top part and byte 9 as the
				// bottom. E.g. byte 10 = 0x01 and byte 9 = 0x2C give "012c", which is 300.
				i = Integer.parseInt((lsbStr + msbStr).trim(), 16);
			}
			this.runningTime = i;

			if (packet.length >= 13) {
				StringBuilder lsbStr = new StringBuilder(Integer.toHexString(packet[13] & 0x03));
				if (lsbStr.length() == 1) lsbStr.insert(0, '0');
				String msbStr = Integer.toHexString(packet[12] & 0xFF);
				if (msbStr.length() == 1) msbStr = "0" + msbStr;
				// Brush angle in degrees, 10 bits like runningTime (low two bits of byte 13 on top of
				// byte 12), signed: the detectors' bands run from -90 to 90.
				this.angle = Integer.parseInt((lsbStr + msbStr).trim(), 16);
				if (this.angle >= 512) this.angle -= 1024;
			}

			if (packet.length < 11) i = 0;
			else {
				hex = Integer.toHexString(packet[11] & 0xFF);
				if (hex.length() == 1) hex = "0" + hex;
				chars = hex.toCharArray();
				i = chars[0] - 48;
			}
			// True whenever the high nibble of byte 11 is non-zero, e.g. 0x13 sets range.
			if (i == 0) this.range = false;
			else this.range = true;
			this.payloadSeven = !this.range;

			if (packet.length == 6) i = -1;
			else if (packet.length < 11) i = 0;
			else {
				hex = Integer.toHexString(packet[11] & 0xFF);
				if (hex.length() == 1) hex = "0" + hex;
				chars = hex.toCharArray();
				// Low nibble of byte 11 read as a digit, e.g. 0x13 gives error 3.
				i = chars[1] - 48;
			}
			this.error = i;

			if (packet.length < 9) i = 0;
			else i = packet[14];
			this.pressure = i;

			if (packet.length < 15) i = 0;
			else {
				hex = Integer.toHexString(packet[15] & 0xF0);
				if (hex.length() == 1) hex = "0" + hex;
				chars = hex.toCharArray();
				// High nibble of byte 15, e.g. 0x32 gives 3. The low nibble, 2 here, goes to
				// stage below.
				i = chars[0] - 48;
			}
			this.movement = i;

			if (packet.length < 15) parsedDigit = 0;
			else {
				hex = Integer.toHexString(packet[15] & 0x0F);
				if (hex.length() == 1) hex = "0" + hex;
				chars = hex.toCharArray();
				parsedDigit = chars[1] - 48;
			}
			this.stage = parsedDigit;
		} else {
			this.valid = false;
		}
	}

	public static final class PacketWrapper extends PacketParser {

		@Override
		public final void parsePacket(byte[] packet) {

			// The header is read before the body fields and does not affect valid.
			if (null != packet && 20 <= packet.length) readHeader(packet);

			super.parsePacket(packet);
		}
	}
}
