/*
 * Keeps only the readByte result for byte 5, in fieldA; bytes 6 and 7 are read through readByte
 * but their results are not stored. The nested subclass reads the frame header first.
 */
package ble;

import ble.BleCommandParser;

public class PayloadEleven extends FrameHeader {
    public int fieldA;

    public PayloadEleven() {
        fieldA = 0;
    }

    public void parse(byte[] payload) {
        fieldA = BleCommandParser.readByte(5, payload);
        BleCommandParser.readByte(6, payload);
        BleCommandParser.readByte(7, payload);
    }

    public static final class PayloadElevenWithHeader extends PayloadEleven {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
