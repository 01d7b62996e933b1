package ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleRecordTest {

    // Reply to "84 41 C1": [3] 41, [4] key C1, modes 1,2,3, sound flags, push 0x32 (threshold 3,
    // mode 2) and angle 0x12 (mode 1, threshold 2) three times each.
    @Test
    public void c1ReplyGivesModesAndPushAndAngleSettings() {
        byte[] frame = BleCommandParser.hexToBytes("30130541C1" + "010203211121323232121212" + "000000");
        PayloadOne c1 = new PayloadOne();
        c1.parse(frame);
        assertArrayEquals(new int[]{1, 2, 3, 3, 2, 2, 1},
                new int[]{c1.valueA, c1.valueB, c1.valueC, c1.valueD, c1.valueE, c1.valueF, c1.valueG});
    }

    // CA/CB carry customModeNum and pointType as two decimal digits each (written with %02d).
    @Test
    public void packedCellsAndDecimalTrailer() {
        byte[] frame = BleCommandParser.hexToBytes("30130541CA" + "1B000000000000E4" + "1203" + "0000" + "000000");
        PackedBitsA ca = new PackedBitsA();
        ca.parse(frame);
        assertArrayEquals(new int[]{0, 1, 2, 3}, java.util.Arrays.copyOfRange(ca.bits, 0, 4));
        assertArrayEquals(new int[]{3, 2, 1, 0}, java.util.Arrays.copyOfRange(ca.bits, 28, 32));
        assertEquals(12, ca.valueA);
        assertEquals(3, ca.valueB);

        // DT72 and DT73 read a header too; a frame cut short after its first cell byte reads zeros.
        PackedBitsA cut = new PackedBitsA.PackedBitsAWithHeader();
        cut.parse(BleCommandParser.hexToBytes("30130541CA1B"));
        assertArrayEquals(new int[]{0, 1, 2, 3, 0}, java.util.Arrays.copyOfRange(cut.bits, 0, 5));
        assertEquals(0, cut.valueA);
    }

    @Test
    public void statusShorterThan18BytesIsInvalid() {
        PacketParser status = new PacketParser();
        status.parsePacket(BleCommandParser.hexToBytes("3004054101000000"));
        assertFalse(status.valid);
    }
}
