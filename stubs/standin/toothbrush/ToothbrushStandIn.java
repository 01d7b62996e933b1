// Stand-in for the Bluetooth toothbrush (the device itself is not available here), on Robolectric's
// Bluetooth shadows. It advertises service 12B511F9, answers the model-number read (0x180A/0x2A24),
// keeps each 12-byte record the app writes (87 KK + data) and answers the app's frames on 12B511FB:
//   30 04 SS 84 41 KK  (read record KK) -> 30 13 SS 41 KK + record bytes 5..16 + 3 header bytes
//   .. .. SS 84 44 00 / 84 42 01        -> ACK .. SS 84 00
//   40 0F SS 87 KK + 12 bytes (write)  -> ACK .. SS 87 KK, record kept (C1: a zero half keeps its half)
// Record "01" (status) is made from the brush's state: byte 5 high nibble = current course,
// byte 8 = battery, byte 11 = 0 (not busy, no error); a write of record CF (course switch) sets the
// current course to its byte 5 high nibble. Every reply is 20 bytes plus a checksum byte.
// While brushing (startBrushing(pattern), as the user switching the brush on) it notifies one
// status frame per brushing second, [3] 41 [4] 01, computed from the pattern: byte 5 low nibble =
// drive mode of the course (its C1 zone mode, else the course number), bytes 9-10 = seconds
// brushed, 12-13 = head angle (signed 10 bits), 14 = push level 0-3, 15 high nibble = 1 while the
// head stays on one spot; after the pattern's last second a frame with drive mode 0 (switched off).
// selectCourse(n), the course button of the idle brush, notifies a frame with the new course.
// Use: new ToothbrushStandIn("AA:BB:CC:DD:EE:01", "EW-DT73").register(context) with the adapter on.
// The shadows are reached by reflection, since Robolectric is only on the test/run class path.
package standin.toothbrush;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;
import java.util.concurrent.TimeUnit;

public final class ToothbrushStandIn {

    public static final UUID SERVICE = UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9");
    public static final UUID WRITE = UUID.fromString("12B511FA-ED67-4276-8E6D-7072EB0EDFA9");
    public static final UUID NOTIFY = UUID.fromString("12B511FB-ED67-4276-8E6D-7072EB0EDFA9");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String model;
    /** Records by key ("C1".."CD"), 12 bytes each, as last written. */
    public final Map<String, byte[]> records = new HashMap<>();
    public int course = 1;
    public int battery = 100;
    public BluetoothDevice device;
    /** Real milliseconds between two status frames while brushing (one frame a brushing second). */
    public long frameMillis = 20;
    private volatile Consumer<byte[]> notifier;
    private ScheduledFuture<?> brushing;

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "toothbrush-radio");
        t.setDaemon(true);
        return t;
    });

    public ToothbrushStandIn(String address, String model) {
        this.address = address;
        this.model = model;
    }

    /** Starts advertising on the adapter's LE scanner and answers every GATT link to the device. */
    public BluetoothDevice register(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        ScanResult advert = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50,
                SystemClock.elapsedRealtimeNanos());
        call(shadow(adapter.getBluetoothLeScanner()), "addScanResult", advert);
        try {
            Class<?> interceptor = Class.forName(
                    "org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
            Object onNewLink = Proxy.newProxyInstance(interceptor.getClassLoader(), new Class<?>[]{interceptor},
                    (proxy, method, args) -> {
                        if (method.getName().equals("onNewGattConnection")) {
                            link((BluetoothGatt) args[0]);
                        }
                        return null;
                    });
            call(shadow(device), "setGattConnectionInterceptor", onNewLink);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Robolectric's Bluetooth shadows are needed", e);
        }
        return device;
    }

    /** The device's reply to one frame written to 12B511FA, or null when it sends none. */
    public byte[] answer(byte[] frame) {
        if (frame == null || frame.length < 5) {
            return null;
        }
        int seq = frame[2] & 0xFF;
        int command = frame[3] & 0xFF;
        int sub = frame[4] & 0xFF;
        if (command == 0x84 && sub == 0x41 && frame.length >= 6) {
            String key = String.format("%02X", frame[5] & 0xFF);
            return reply(seq, 0x41, frame[5] & 0xFF, key.equals("01") ? status() : record(key));
        }
        if (command == 0x84) {
            return reply(seq, 0x84, 0x00, new byte[12]);
        }
        if (command == 0x87 && frame.length >= 17) {
            String key = String.format("%02X", sub);
            byte[] data = Arrays.copyOfRange(frame, 5, 17);
            byte[] kept = records.get(key);
            // C1 holds the courses (bytes 0-5) and the notices (6-11), written apart: a half
            // written as zeros keeps what the brush holds
            for (int half = 0; key.equals("C1") && kept != null && half < 12; half += 6) {
                if (Arrays.equals(Arrays.copyOfRange(data, half, half + 6), new byte[6])) {
                    System.arraycopy(kept, half, data, half, 6);
                }
            }
            records.put(key, data);
            if (key.equals("CF")) course = (frame[5] & 0xFF) >> 4;
            return reply(seq, 0x87, sub, new byte[12]);
        }
        return null;
    }

    private byte[] record(String key) {
        byte[] kept = records.get(key);
        return kept != null ? kept : new byte[12];
    }

    private byte[] status() {
        byte[] data = new byte[12];
        data[0] = (byte) (course << 4);
        data[3] = (byte) battery;
        return data;
    }

    /**
     * How the user brushes: the seconds brushed and, cycled over them, the push level (0-3), the
     * head angle in degrees and whether the head stays on one spot (1) or moves (0) each second.
     */
    public static final class Pattern {
        public final int seconds;
        public final int[] pressure;
        public final int[] angle;
        public final int[] movement;

        public Pattern(int seconds, int[] pressure, int[] angle, int[] movement) {
            this.seconds = seconds;
            this.pressure = pressure;
            this.angle = angle;
            this.movement = movement;
        }
    }

    /** The user switches the brush on: status frames follow, one a second of the pattern, then off. */
    public synchronized void startBrushing(Pattern pattern) {
        stopBrushing();
        int[] second = {0};
        brushing = radio.scheduleAtFixedRate(() -> {
            int t = second[0]++;
            notifyStatus(brushingStatus(t < pattern.seconds ? pattern : null, t));
            if (t >= pattern.seconds) {
                stopBrushing();
            }
        }, frameMillis, frameMillis, TimeUnit.MILLISECONDS);
    }

    /** The user presses the course button of the idle brush: the course it runs next, notified. */
    public void selectCourse(int course) {
        this.course = course;
        notifyStatus(brushingStatus(null, 0));
    }

    /** Stops sending frames (the brush switched off or out of range). */
    public synchronized void stopBrushing() {
        if (brushing != null) {
            brushing.cancel(false);
            brushing = null;
        }
    }

    /** The status record at second t of the pattern; a null pattern gives the switched-off frame. */
    private byte[] brushingStatus(Pattern pattern, int t) {
        byte[] data = status();
        byte[] zones = records.get("C1");
        int drive = zones != null && zones[course - 1] != 0 ? zones[course - 1] : course;
        data[0] = (byte) ((course << 4) | (pattern == null ? 0 : drive));
        data[4] = (byte) t;
        data[5] = (byte) ((data[5] & ~0x03) | ((t >> 8) & 0x03));
        if (pattern != null) {
            int angle = pattern.angle[t % pattern.angle.length] & 0x3FF;
            data[7] = (byte) angle;
            data[8] = (byte) ((data[8] & ~0x03) | (angle >> 8));
            data[9] = (byte) pattern.pressure[t % pattern.pressure.length];
            data[10] = (byte) ((data[10] & 0x0F) | (pattern.movement[t % pattern.movement.length] << 4));
        }
        return data;
    }

    private void notifyStatus(byte[] data) {
        Consumer<byte[]> send = notifier;
        if (send != null) {
            send.accept(reply(0, 0x41, 0x01, data));
        }
    }

    // [0] 30, [1] length (seq..last header byte), [2] seq, [3] command, [4] key, [5..16] data,
    // [17..19] header, [20] checksum (low byte of the sum, as the app computes it).
    private static byte[] reply(int seq, int command, int key, byte[] data) {
        byte[] out = new byte[21];
        out[0] = 0x30;
        out[1] = 18;
        out[2] = (byte) seq;
        out[3] = (byte) command;
        out[4] = (byte) key;
        System.arraycopy(data, 0, out, 5, 12);
        int sum = 0;
        for (int i = 0; i < 20; i++) {
            sum += out[i] & 0xFF;
        }
        out[20] = (byte) sum;
        return out;
    }

    private void link(BluetoothGatt gatt) {
        Object gattShadow = shadow(gatt);
        BluetoothGattCallback app = (BluetoothGattCallback) call(gattShadow, "getGattCallback");
        BluetoothGattService brush = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        brush.addCharacteristic(write);
        brush.addCharacteristic(notify);
        BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic modelNumber = new BluetoothGattCharacteristic(MODEL_NUMBER,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        modelNumber.setValue(model.getBytes(StandardCharsets.UTF_8));
        info.addCharacteristic(modelNumber);
        call(gattShadow, "addDiscoverableService", brush);
        call(gattShadow, "addDiscoverableService", info);
        call(gattShadow, "setGattCallback", new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                // Notifications are on: this link gets the status frames while brushing.
                notifier = frame -> {
                    notify.setValue(frame);
                    app.onCharacteristicChanged(g, notify, frame);
                };
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                byte[] reply = WRITE.equals(c.getUuid()) ? answer(c.getValue()) : null;
                if (reply != null) {
                    radio.schedule(() -> {
                        notify.setValue(reply);
                        app.onCharacteristicChanged(g, notify, reply);
                    }, 10, TimeUnit.MILLISECONDS);
                }
            }
        });
        radio.schedule(() -> call(gattShadow, "notifyConnection", address), 10, TimeUnit.MILLISECONDS);
    }

    // Flags, the complete list of 128-bit services (12B511F9, little-endian) and the model as name.
    private byte[] advertisement() {
        byte[] name = model.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        adv.put(new byte[]{2, 0x01, 0x06});
        adv.put((byte) 17).put((byte) 0x07);
        adv.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        adv.put((byte) (1 + name.length)).put((byte) 0x09).put(name);
        return adv.array();
    }

    private static Object shadow(Object real) {
        try {
            return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, real);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's Bluetooth shadows are needed", e);
        }
    }

    private static Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name, e);
                }
            }
        }
        throw new IllegalStateException("no " + name + " on " + target.getClass());
    }
}
