/*
 * Splits bytes 5 to 13 of a payload into 18 nibble values with BleCommandParser.readNibble,
 * position 1 before position 2 of each byte. The first 17 land in valueA to valueQ, and all 18 are
 * collected in values in read order. The nested subclass reads the frame header fields before
 * doing the same.
 */
package ble;

import ble.BleCommandParser;

public class PayloadEight extends FrameHeader {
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
    public int valueL;
    public int valueM;
    public int valueN;
    public int valueO;
    public int valueP;
    public int valueQ;

    /**
     * Null until parse runs; each parse builds a new array, so a reference kept from an earlier
     * call keeps the earlier values.
     */
    public int[] values;

    public PayloadEight() {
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
        valueL = 0;
        valueM = 0;
        valueN = 0;
        valueO = 0;
        valueP = 0;
        valueQ = 0;
    }

    public void parse(byte[] payload) {
        valueA = BleCommandParser.readNibble(5, 1, payload);
        valueB = BleCommandParser.readNibble(5, 2, payload);
        valueC = BleCommandParser.readNibble(6, 1, payload);
        valueD = BleCommandParser.readNibble(6, 2, payload);
        valueE = BleCommandParser.readNibble(7, 1, payload);
        valueF = BleCommandParser.readNibble(7, 2, payload);
        valueG = BleCommandParser.readNibble(8, 1, payload);
        valueH = BleCommandParser.readNibble(8, 2, payload);
        valueI = BleCommandParser.readNibble(9, 1, payload);
        valueJ = BleCommandParser.readNibble(9, 2, payload);
        valueK = BleCommandParser.readNibble(10, 1, payload);
        valueL = BleCommandParser.readNibble(10, 2, payload);
        valueM = BleCommandParser.readNibble(11, 1, payload);
        valueN = BleCommandParser.readNibble(11, 2, payload);
        valueO = BleCommandParser.readNibble(12, 1, payload);
        valueP = BleCommandParser.readNibble(12, 2, payload);
        valueQ = BleCommandParser.readNibble(13, 1, payload);

        // The 18th value, position 2 of byte 13, is kept only in values, at index 17; in general
        // byte b, position p lands at index 2 * (b - 5) + p - 1, so valueK is byte 10, position 1,
        // index 10.
        int valueR = BleCommandParser.readNibble(13, 2, payload);
        values = new int[]{valueA, valueB, valueC, valueD, valueE, valueF, valueG, valueH, valueI, valueJ, valueK, valueL, valueM, valueN, valueO, valueP, valueQ, valueR};
    }

    public static final class PayloadEightWithHeader extends PayloadEight {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
