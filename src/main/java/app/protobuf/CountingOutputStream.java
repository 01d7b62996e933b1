/*
 * Discards every byte written and only adds up how many there were in count, so a caller can learn
 * an encoded length without keeping the bytes.
 */
package app.protobuf;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long count = 0;

    public final void write(int i) {
        this.count++;
    }

    public final void write(byte[] bArr) {
        this.count += (long) bArr.length;
    }

    public final void write(byte[] bArr, int i, int i2) {
        if (i < 0 || i > bArr.length || i2 < 0 || i + i2 > bArr.length || i + i2 < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += (long) i2;
    }
}
