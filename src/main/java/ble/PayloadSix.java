/*
 * Reads bytes 5 to 10 one at a time with BleCommandParser.readByte but keeps only the odd offsets:
 * fieldA from 5, fieldB from 7 and fieldC from 9. The nested subclass reads the frame header
 * first.
 */
package ble;

import ble.BleCommandParser;

public class PayloadSix extends FrameHeader {
    public int fieldA;
    public int fieldB;
    public int fieldC;

    public PayloadSix() {
        fieldA = 0;
        fieldB = 0;
        fieldC = 0;
    }

    public void parse(byte[] payload) {
        fieldA = BleCommandParser.readByte(5, payload);
        BleCommandParser.readByte(6, payload);
        fieldB = BleCommandParser.readByte(7, payload);
        BleCommandParser.readByte(8, payload);
        fieldC = BleCommandParser.readByte(9, payload);
        BleCommandParser.readByte(10, payload);
    }

    public static final class PayloadSixWithHeader extends PayloadSix {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
