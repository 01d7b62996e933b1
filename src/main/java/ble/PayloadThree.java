/*
 * Decodes bytes 5 to 12 of a payload as sixteen nibbles through BleCommandParser.readNibble,
 * position 1 before position 2, and keeps fifteen in named fields. It then copies them into three
 * arrays: channelsA gets the position-1 nibbles of bytes 5 to 10, channelsB gets the position-2
 * nibbles of those bytes, and channelsC gets the four nibbles of bytes 11 and 12. The nested
 * subclass fills the frame header fields first and then runs the same parse.
 */
package ble;

import ble.BleCommandParser;

public class PayloadThree extends FrameHeader {
    public int phaseA;
    public int phaseB;
    public int tempA;
    public int tempB;
    public int rateA;
    public int rateB;
    public int levelA;
    public int levelB;
    public int pressureA;
    public int pressureB;
    public int humidityA;
    public int humidityB;
    public int windA;
    public int windB;
    public int gustA;

    /**
     * Created with sizes 6, 6 and 4 in the constructor and reused, so each parse overwrites them
     * in place and earlier references see the new values.
     */
    public int[] channelsA;
    public int[] channelsB;
    public int[] channelsC;

    public PayloadThree() {
        phaseA = 0;
        phaseB = 0;
        tempA = 0;
        tempB = 0;
        rateA = 0;
        rateB = 0;
        levelA = 0;
        levelB = 0;
        pressureA = 0;
        pressureB = 0;
        humidityA = 0;
        humidityB = 0;
        windA = 0;
        windB = 0;
        gustA = 0;

        channelsA = new int[6];
        channelsB = new int[6];
        channelsC = new int[4];
    }

    public void parse(byte[] payload) {
        phaseA = BleCommandParser.readNibble(5, 1, payload);
        phaseB = BleCommandParser.readNibble(5, 2, payload);
        tempA = BleCommandParser.readNibble(6, 1, payload);
        tempB = BleCommandParser.readNibble(6, 2, payload);
        rateA = BleCommandParser.readNibble(7, 1, payload);
        rateB = BleCommandParser.readNibble(7, 2, payload);
        levelA = BleCommandParser.readNibble(8, 1, payload);
        levelB = BleCommandParser.readNibble(8, 2, payload);
        pressureA = BleCommandParser.readNibble(9, 1, payload);
        pressureB = BleCommandParser.readNibble(9, 2, payload);
        humidityA = BleCommandParser.readNibble(10, 1, payload);
        humidityB = BleCommandParser.readNibble(10, 2, payload);
        windA = BleCommandParser.readNibble(11, 1, payload);
        windB = BleCommandParser.readNibble(11, 2, payload);
        gustA = BleCommandParser.readNibble(12, 1, payload);

        // Position 2 of byte 12 has no field of its own; callers see it only at channelsC[3].
        int gustB = BleCommandParser.readNibble(12, 2, payload);

        channelsA[0] = phaseA;
        channelsA[1] = tempA;
        channelsA[2] = rateA;
        channelsA[3] = levelA;
        channelsA[4] = pressureA;
        channelsA[5] = humidityA;

        channelsB[0] = phaseB;
        channelsB[1] = tempB;
        channelsB[2] = rateB;
        channelsB[3] = levelB;
        channelsB[4] = pressureB;
        channelsB[5] = humidityB;

        // The order is windA, gustA, windB, gustB, that is byte 11 position 1, byte 12 position 1,
        // byte 11 position 2, byte 12 position 2.
        channelsC[0] = windA;
        channelsC[1] = gustA;
        channelsC[2] = windB;
        channelsC[3] = gustB;
    }

    public static final class PayloadThreeWithHeader extends PayloadThree {
        @Override
        public final void parse(byte[] payload) {
            readHeader(payload);
            super.parse(payload);
        }
    }
}
