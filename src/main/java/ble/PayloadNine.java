/*
 * Reads the nibbles of bytes 5 to 13 with BleCommandParser.readNibble. The six from bytes 5 to 7
 * are read but not stored, and the twelve from bytes 8 to 13 fill valueA to valueK plus a local,
 * and then groupA and groupB. The nested subclass reads the frame header first.
 */
package ble;

import ble.BleCommandParser;

public class PayloadNine extends FrameHeader {
    public int valueA;
    public int valueB;
    public int valueC;
    public int valueD;
    public int valueE;
    public int valueF;
    public int valueG;
    public int valueH;
    public int valueI;
    public int valueJ;
    public int valueK;

    /**
     * Both arrays are null until parse runs and are replaced by new arrays on each call.
     */
    public int[] groupA;
    public int[] groupB;

    public PayloadNine() {
        valueA = 0;
        valueB = 0;
        valueC = 0;
        valueD = 0;
        valueE = 0;
        valueF = 0;
        valueG = 0;
        valueH = 0;
        valueI = 0;
        valueJ = 0;
        valueK = 0;
    }

    public void parse(byte[] payload) {
        BleCommandParser.readNibble(5, 1, payload);
        BleCommandParser.readNibble(5, 2, payload);
        BleCommandParser.readNibble(6, 1, payload);
        BleCommandParser.readNibble(6, 2, payload);
        BleCommandParser.readNibble(7, 1, payload);
        BleCommandParser.readNibble(7, 2, payload);
        valueA = BleCommandParser.readNibble(8, 1, payload);
        valueB = BleCommandParser.readNibble(8, 2, payload);
        valueC = BleCommandParser.readNibble(9, 1, payload);
        valueD = BleCommandParser.readNibble(9, 2, payload);
        valueE = BleCommandParser.readNibble(10, 1, payload);
        valueF = BleCommandParser.readNibble(10, 2, payload);
        valueG = BleCommandParser.readNibble(11, 1, payload);
        valueH = BleCommandParser.readNibble(11, 2, payload);
        valueI = BleCommandParser.readNibble(12, 1, payload);
        valueJ = BleCommandParser.readNibble(12, 2, payload);
        valueK = BleCommandParser.readNibble(13, 1, payload);

        int valueL = BleCommandParser.readNibble(13, 2, payload);
        // groupA holds both nibbles of bytes 8 to 10 and groupB those of bytes 11 to 13, so
        // valueL, position 2 of byte 13, appears only as groupB[5].
        groupA = new int[]{valueA, valueB, valueC, valueD, valueE, valueF};
        groupB = new int[]{valueG, valueH, valueI, valueJ, valueK, valueL};
    }

    public static final class PayloadNineWithHeader extends PayloadNine {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
