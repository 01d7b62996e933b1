package ble;

public abstract class FrameHeader {
    public int channel;
    public int rate;

    /**
     * Bytes 17 and 18 are sign-extended, so 0xC8 gives -56; a buffer shorter than 20 bytes throws.
     */
    public final void readHeader(byte[] buffer) {
        channel = buffer[17];
        rate = buffer[18];
        byte mode = buffer[19];
    }
}
