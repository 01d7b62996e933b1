/*
 * Reads bytes 5 and 6 with BleCommandParser.readByte into fieldA and fieldB.
 */
package ble;

import ble.BleCommandParser;

public class PayloadTen extends FrameHeader {
    public int fieldA;
    public int fieldB;

    public PayloadTen() {
        fieldA = 0;
        fieldB = 0;
    }

    public void parse(byte[] payload) {
        fieldA = BleCommandParser.readByte(5, payload);
        fieldB = BleCommandParser.readByte(6, payload);
    }

    public static final class PayloadTenWithHeader extends PayloadTen {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            // These reads copy PayloadTen.parse instead of calling super.parse, so a change to one
            // must be made in both.
            fieldA = BleCommandParser.readByte(5, payload);
            fieldB = BleCommandParser.readByte(6, payload);
        }
    }
}
