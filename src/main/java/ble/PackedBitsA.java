/*
 * Unpacks bytes 5 to 12 of a payload into 32 two-bit values in bits, then fills valueA and valueB
 * through BleCommandParser.readValue at offsets 13 and 14. The nested variant reads the frame
 * header first.
 */
package ble;

import ble.BleCommandParser;

public class PackedBitsA extends FrameHeader {
    public int[] bits;
    public int valueA;
    public int valueB;

    public PackedBitsA() {
        bits = new int[32];
        valueA = 0;
        valueB = 0;
    }

    public void parse(byte[] payload) {
        int offset = 5;
        // Each of the 8 bytes holds four 2-bit values, highest bits first
        for (int group = 0; group < 8; group++) {
            for (int slot = 0; slot < 4; slot++) {
                byte shift = (byte) ((4 - (slot + 1)) * 2);
                int raw = (payload == null || payload.length <= offset) ? 0 : payload[offset] & 0xff;
                // Masking raw, already cut to 0 to 255, keeps the result non-negative; for byte
                // 0xB4 the four slots give 2, 3, 1, 0.
                byte val = (byte) ((((byte) (3 << shift)) & raw) >> shift);
                bits[(group * 4) + slot] = val;
            }
            offset++;
        }
        valueA = BleCommandParser.readValue(offset, payload);
        offset++;
        valueB = BleCommandParser.readValue(offset, payload);
    }

    public static final class PackedBitsAWithHeader extends PackedBitsA {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
