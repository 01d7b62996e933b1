package ble;

/**
 * Reads fields out of the toothbrush's frames and builds the hex text of the frames sent to it.
 * Index arguments count bytes from the frame start ([3] command, [4] key, [5..16] record data).
 */
public final class BleCommandParser {

    private BleCommandParser() {
    }

    /**
     * Byte idx as two uppercase hex digits, e.g. 0xC1 gives "C1"; null when data does not reach idx.
     */
    public static String hexAt(int idx, byte[] data) {
        if (data == null || idx < 0 || data.length <= idx) {
            return null;
        }
        return String.format("%02X", data[idx] & 0xFF);
    }

    /**
     * Byte idx as an unsigned value (written as %02X); 0 when data does not reach idx.
     */
    public static int readByte(int idx, byte[] data) {
        if (data == null || idx < 0 || data.length <= idx) {
            return 0;
        }
        return data[idx] & 0xFF;
    }

    /**
     * Half of byte idx: sel 1 is the high nibble, sel 2 the low one; 0 when data does not reach idx.
     */
    public static int readNibble(int idx, int sel, byte[] data) {
        int value = readByte(idx, data);
        return sel == 1 ? (value >> 4) & 0x0F : value & 0x0F;
    }

    /**
     * Byte idx read as two decimal digits (the writer uses %02d), e.g. 0x12 gives 12; 0 when data
     * does not reach idx or the digits are not decimal.
     */
    public static int readValue(int idx, byte[] data) {
        String hex = hexAt(idx, data);
        if (hex == null) {
            return 0;
        }
        try {
            return Integer.parseInt(hex);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checksum byte appended to a frame's hex text: the low byte of the sum of its bytes, as two
     * uppercase hex digits.
     */
    public static String checksum(String hex) {
        int sum = 0;
        for (byte b : hexToBytes(hex)) {
            sum += b & 0xFF;
        }
        return String.format("%02X", sum & 0xFF);
    }

    /**
     * "30040A" gives {0x30, 0x04, 0x0A}; an odd trailing digit is dropped.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
