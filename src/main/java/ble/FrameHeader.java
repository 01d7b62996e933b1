package ble;

public abstract class FrameHeader {
    public int channel;
    public int rate;

    /**
     * Bytes 17 and 18 are sign-extended, so 0xC8 gives -56; a null buffer or one shorter than 20
     * bytes leaves the header unread, as the payload parsers read zeros for it.
     */
    public final void readHeader(byte[] buffer) {
        if (null == buffer || buffer.length < 20) return;
        channel = buffer[17];
        rate = buffer[18];
        byte mode = buffer[19];
    }
}
