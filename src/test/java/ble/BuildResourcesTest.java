package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.panasonic.oraldoltz.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildResourcesTest {

    @Test
    public void appStringLoadsThroughContext() {
        assertEquals("Toothbrush", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void statusFrameGivesModeAndDuration() {
        byte[] frame = new byte[18];
        frame[5] = 0x32;
        frame[7] = 5;
        frame[9] = 0x2C;
        frame[10] = 0x01;
        PacketParser parser = new PacketParser();
        parser.parsePacket(frame);
        assertTrue(parser.valid);
        assertEquals(3, parser.mode);
        assertEquals(2, parser.subMode);
        assertEquals(300, parser.duration);
        assertEquals(300, parser.runningTime);
    }
}
