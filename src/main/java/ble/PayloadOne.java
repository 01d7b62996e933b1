/*
 * Fills valueA to valueC from bytes 5 to 7 with BleCommandParser.readByte and four more fields
 * from single nibbles of bytes 11 and 14. The other nibble reads of bytes 8 to 16 are made but not
 * stored. The nested subclass reads the frame header first.
 */
package ble;

import ble.BleCommandParser;

public class PayloadOne extends FrameHeader {
    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int valueE;
    public int valueF;
    public int valueG;

    public PayloadOne() {
        // These three stay -1 until parse runs, unlike the nibble fields, which start at 0.
        this.valueA = -1;
        this.valueB = -1;
        this.valueC = -1;
        this.valueD = 0;
        this.valueE = 0;
        this.valueF = 0;
        this.valueG = 0;
    }

    public void parse(byte[] payload) {
        this.valueA = BleCommandParser.readByte(5, payload);
        this.valueB = BleCommandParser.readByte(6, payload);
        this.valueC = BleCommandParser.readByte(7, payload);
        BleCommandParser.readNibble(8, 1, payload);
        BleCommandParser.readNibble(8, 2, payload);
        BleCommandParser.readNibble(9, 1, payload);
        BleCommandParser.readNibble(9, 2, payload);
        BleCommandParser.readNibble(10, 1, payload);
        BleCommandParser.readNibble(10, 2, payload);
        this.valueD = BleCommandParser.readNibble(11, 1, payload);
        BleCommandParser.readNibble(12, 1, payload);
        BleCommandParser.readNibble(13, 1, payload);
        this.valueE = BleCommandParser.readNibble(11, 2, payload);
        BleCommandParser.readNibble(12, 2, payload);
        BleCommandParser.readNibble(13, 2, payload);
        // Byte 14 is taken position 2 first: valueF is its position-2 nibble and valueG its
        // position-1 nibble, the reverse of how valueD and valueE come from byte 11.
        this.valueF = BleCommandParser.readNibble(14, 2, payload);
        BleCommandParser.readNibble(15, 2, payload);
        BleCommandParser.readNibble(16, 2, payload);
        this.valueG = BleCommandParser.readNibble(14, 1, payload);
        BleCommandParser.readNibble(15, 1, payload);
        BleCommandParser.readNibble(16, 1, payload);
    }

    public static final class PayloadOneWithHeader extends PayloadOne {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
