/*
 * Decodes three single-byte fields through BleCommandParser.readByte, with a nested subclass that
 * first fills channel and rate from the frame header.
 */
package ble;

import ble.BleCommandParser;

public class PayloadFive extends FrameHeader {
    public int fieldA;
    public int fieldB;
    public int fieldC;

    public PayloadFive() {
        fieldA = 0;
        fieldB = 0;
        fieldC = 0;
    }

    public void parse(byte[] payload) {
        // Three consecutive bytes, 5 to 7, each decoded by readByte; fields stay 0 until parse
        // runs.
        fieldA = BleCommandParser.readByte(5, payload);
        fieldB = BleCommandParser.readByte(6, payload);
        fieldC = BleCommandParser.readByte(7, payload);
    }

    public static final class PayloadFiveWithHeader extends PayloadFive {
        @Override
        public final void parse(byte[] payload) {
            // The header read goes first and does not touch fieldA to fieldC, which come only from
            // bytes 5 to 7.
            readHeader(payload);
            super.parse(payload);
        }
    }
}
