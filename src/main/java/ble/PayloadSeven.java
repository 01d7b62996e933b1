/*
 * Reads the nibbles of bytes 5 to 7 in order with BleCommandParser.readNibble, position 1 before
 * position 2, and stores the first five in fieldA to fieldE. The sixth, position 2 of byte 7, is
 * read but not stored. The nested subclass reads the frame header first.
 */
package ble;

import ble.BleCommandParser;

public class PayloadSeven extends FrameHeader {
    public int fieldA;
    public int fieldB;
    public int fieldC;
    public int fieldD;
    public int fieldE;

    public PayloadSeven() {
        fieldA = 0;
        fieldB = 0;
        fieldC = 0;
        fieldD = 0;
        fieldE = 0;
    }

    public void parse(byte[] payload) {
        fieldA = BleCommandParser.readNibble(5, 1, payload);
        fieldB = BleCommandParser.readNibble(5, 2, payload);
        fieldC = BleCommandParser.readNibble(6, 1, payload);
        fieldD = BleCommandParser.readNibble(6, 2, payload);
        fieldE = BleCommandParser.readNibble(7, 1, payload);
        BleCommandParser.readNibble(7, 2, payload);
    }

    public static final class PayloadSevenWithHeader extends PayloadSeven {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
