/*
 * Builds keyed hex records, mostly 24 hex digits each, from three brushing profiles or from
 * notification settings, and writes them one at a time to the BLE device through BleManager while
 * a non-cancelable dialog shows. Callers fill profile1–3 with configureSlot1–3 for route 0, or set
 * notificationSettings for routes 1 and 2, before running the task. onPreExecute shows the dialog.
 * doInBackground builds the frames, connects, sends each frame and polls for its acknowledgement.
 * onPostExecute detaches the listener and calls the DismissCallback. The BLE callback sets
 * ackReceived under the object lock, the connected flag stops the write, and writeOk holds the
 * outcome.
 */
package notify.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Locale;

import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import app.course2.TeethState;
import app.input.BackgroundTask;

import ble.KeyValue;
import ble.RecordSet;

import ble.BleCommandParser;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import base.BaseActivity;

import util.Enums;

@SuppressLint("StaticFieldLeak")
public final class BleSyncTask extends BackgroundTask {

    public static final String TAG = BleManager.class.getSimpleName();

    /**
     * ACK完了待ち割り込みフラグ
     */
    public boolean connected = false;

    /**
     * Created in onPreExecute and stays null if no LayoutInflater is available; onPostExecute
     * clears it after dismissing it.
     */
    public AlertDialog dialog = null;

    // Fields
    public ArrayList<KeyValue> frames = null;

    /**
     * Pattern type per slot, recorded by configureSlot1–3, where 6 selects loading from a pattern
     * string; the final C1 record clamps each to 0–6.
     */
    public int slot1Type = 0;
    public int slot2Type = 0;
    public int slot3Type = 0;
    /**
     * Per-slot tooth state built by configureSlot1–3; route 0 dereferences all three, and the
     * close button, the dismiss listener and onPostExecute set them back to null.
     */
    public TeethState profile1 = null;
    public TeethState profile2 = null;
    public TeethState profile3 = null;
    /**
     * Called from onPostExecute and cleared right after, so it fires at most once.
     */
    public DismissCallback listener = null;
    /**
     * Shared BLE client; the task installs its ForwardingListener as secondListener and raises its
     * priority while writing.
     */
    public BleManager bleClient = null;
    /**
     * Written only through the synchronized setAckReceived and read inside a synchronized block in
     * waitForAck, so the callback's update reaches the polling loop.
     */
    public boolean ackReceived = false;

    /**
     * These reference the SoundSettingsManager draft courses themselves, so configureSlot writes
     * to brushingTime or brushingSequence also change the manager's drafts.
     */
    public BrushingCourse settings1 = null;
    public BrushingCourse settings2 = null;
    public BrushingCourse settings3 = null;

    /**
     * Set true only after every frame was sent and acknowledged and the closing FF command went
     * out with no stop request; every early return sets it false.
     */
    public boolean writeOk = false;

    /**
     * Passed through Enums.ordinal to pick the record set: 0 for brushing profiles, 1 for force
     * and angle notices, 2 for the notice-sound record.
     */
    public int role = 0;
    /**
     * Must be set before routes 1 and 2 run, since doInBackground reads it without a null check.
     */
    public NotificationSettingData notificationSettings = null;

    public BaseActivity activity;

    public BleSyncTask(BaseActivity activity, int role)
    {
        this.activity = activity;
        // Creates the shared sequence counter if it does not exist yet; the returned instance is
        // not kept.
        SequenceCounter.getInstance();

        bleClient = BleManager.getInstance(this.activity.getApplicationContext());

        // The three draft courses supply brushing time, custom mode number and sequence for the
        // records.
        final SoundSettingsManager manager = SoundSettingsManager.getInstance(this.activity.getApplicationContext());
        settings1 = manager.draftCourse1;
        settings2 = manager.draftCourse2;
        settings3 = manager.draftCourse3;

        this.role = role;
    }

    @Override
    public void onPreExecute() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Without an inflater no dialog is shown and dialog stays null, which onPostExecute
        // tolerates.
        if (inflater != null) {
            @SuppressLint("InflateParams")
            View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);

            Button btnPositive = dialogView.findViewById(R.id.btn_positive);
            Button btnNegative = dialogView.findViewById(R.id.btn_negative);
            Button btnClose = dialogView.findViewById(R.id.btn_close);
            TextView txtDialogMessage = dialogView.findViewById(R.id.txt_dialog_message);

            txtDialogMessage.setText(R.string.labelBleWriteMessage);

            // Every button starts hidden so only the message shows, and setCancelable(false) below
            // stops back-press dismissal.
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            btnClose.setText( R.string.btnCancel2 );

            dialog = new AlertDialog.Builder(activity).setView(dialogView)
                    .setCancelable(false).create();

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profile1 = null;
                    profile2 = null;
                    profile3 = null;
                    dialog.dismiss();
                }
            });

            // Any dismissal, including the one in onPostExecute, raises the connected flag so a
            // running write stops at its next check.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    connected = true;

                    profile1 = null;
                    profile2 = null;
                    profile3 = null;
                }
            });

            dialog.show();
        }
    }

    @Override
    public void doInBackground() {

        // 0 builds the customize records C1 to CB, 1 the C1 and optional CD notice records, 2 the
        // CC sound record.
        final int routeType = Enums.ordinal(role);

        // Customize records
        if (routeType == 0) {
            // Up to twelve records are queued: a fixed C1, C2–C4, C5–CB, then a second C1 with the
            // real patterns; they are sent in list order.
            frames = new ArrayList<KeyValue>();

            // Record C1
            String value = String.format("%02X%02X%02X%s%s%s%s%s%s000000000000",
                    1, 2, 3,
                    "1", 1, "1", 1, "1", 1);
            // The first C1 uses slot types 1, 2 and 3 and flag pairs of 1, and %s turns the int 1
            // into "1", giving "010203111111" plus twelve zeros.
            KeyValue kv = new KeyValue("C1", value);
            frames.add(kv);

            // Record C2
            kv = buildSlotFrame(1, profile1.upperLine, profile1.lowerLine, profile1.awase);
            // buildSlotFrame returns null when a line array is not six long or awase not four
            // long, and that record is then left out.
            if (kv != null) frames.add(kv);

            // Record C3
            kv = buildSlotFrame(2, profile2.upperLine, profile2.lowerLine, profile2.awase);
            if (kv != null) frames.add(kv);

            // Record C4
            kv = buildSlotFrame(3, profile3.upperLine, profile3.lowerLine, profile3.awase);
            if (kv != null) frames.add(kv);

            // Record C5
            int order1 = profile1.brushingSequence;
            int order2 = profile2.brushingSequence;
            int order3 = profile3.brushingSequence;
            // Sequence numbers outside 0–12 fall back to 0; each is one %02X byte, so 12 becomes
            // "0C", and the record is six digits plus eighteen zeros.
            if (order1 < 0 || 12 < order1) order1 = 0;
            if (order2 < 0 || 12 < order2) order2 = 0;
            if (order3 < 0 || 12 < order3) order3 = 0;

            value = String.format("%02X%02X%02X000000000000000000",
                    order1, order2, order3);
            kv = new KeyValue("C5", value);
            frames.add(kv);

            // Record C6
            int t1 = settings1.brushingTime;
            int t2 = settings2.brushingTime;
            int t3 = settings3.brushingTime;
            // Brushing time is clamped to 0–3 and each slot is written as its byte followed by
            // "01"; times 2, 3, 0 give "020103010001" plus twelve zeros.
            if (t1 < 0 || 3 < t1) t1 = 0;
            if (t2 < 0 || 3 < t2) t2 = 0;
            if (t3 < 0 || 3 < t3) t3 = 0;
            value = String.format(Locale.US, "%02X01%02X01%02X01000000000000",
                    t1, t2, t3);
            kv = new KeyValue("C6", value);
            frames.add(kv);

            // Record C7
            int p1 = profile1.brushingPointInfo;
            int p2 = profile2.brushingPointInfo;
            int p3 = profile3.brushingPointInfo;
            // Point info is clamped to 0–3 and written as one hex digit, each followed by "1";
            // values 2, 0, 3 give "201031" plus eighteen zeros.
            if (p1 < 0 || 3 < p1) p1 = 0;
            if (p2 < 0 || 3 < p2) p2 = 0;
            if (p3 < 0 || 3 < p3) p3 = 0;
            value = String.format(Locale.US, "%X%X%X%X%X%X000000000000000000",
                    p1, 1, p2, 1, p3, 1);
            kv = new KeyValue("C7", value);
            frames.add(kv);

            // temporary buffers
            int[] upperTeeth1 = profile1.upperTeeth;
            int[] lowerTeeth1 = profile1.lowerTeeth;
            int[] upperTeeth2 = profile2.upperTeeth;
            int[] lowerTeeth2 = profile2.lowerTeeth;
            int[] upperTeeth3 = profile3.upperTeeth;
            int[] lowerTeeth3 = profile3.lowerTeeth;
            // Six counters per profile: indices 0–2 count non-zero upper teeth at positions 0–3,
            // 4–9 and 10–13, and indices 3–5 do the same for lower teeth, so each tooth array
            // needs at least 14 entries.
            int[] lineTeeth1 = new int[6];
            int[] lineTeeth2 = new int[6];
            int[] lineTeeth3 = new int[6];
            int[] orderList2 = profile2.getOrderArray();
            int[] orderList3 = profile3.getOrderArray();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < 4; i++)
            {
                if (0 != upperTeeth1[i]) lineTeeth1[0]++;
                if (0 != lowerTeeth1[i]) lineTeeth1[3]++;
                if (0 != upperTeeth2[i]) lineTeeth2[0]++;
                if (0 != lowerTeeth2[i]) lineTeeth2[3]++;
                if (0 != upperTeeth3[i]) lineTeeth3[0]++;
                if (0 != lowerTeeth3[i]) lineTeeth3[3]++;
            }
            for (int i = 4; i < 10; i++)
            {
                if (0 != upperTeeth1[i]) lineTeeth1[1]++;
                if (0 != lowerTeeth1[i]) lineTeeth1[4]++;
                if (0 != upperTeeth2[i]) lineTeeth2[1]++;
                if (0 != lowerTeeth2[i]) lineTeeth2[4]++;
                if (0 != upperTeeth3[i]) lineTeeth3[1]++;
                if (0 != lowerTeeth3[i]) lineTeeth3[4]++;
            }
            for (int i = 10; i < 14; i++)
            {
                if (0 != upperTeeth1[i]) lineTeeth1[2]++;
                if (0 != lowerTeeth1[i]) lineTeeth1[5]++;
                if (0 != upperTeeth2[i]) lineTeeth2[2]++;
                if (0 != lowerTeeth2[i]) lineTeeth2[5]++;
                if (0 != upperTeeth3[i]) lineTeeth3[2]++;
                if (0 != lowerTeeth3[i]) lineTeeth3[5]++;
            }

            // Six zeros come first, then the counts of slots 2 and 3 in the order getOrderArray
            // gives, each entry an index 0–5. A count is at most 6 and so one digit, which makes
            // the padded record 24 characters.
            sb.append("000000");
            for (int i = 0; i < 6; i++) sb.append(lineTeeth2[orderList2[i]]);
            for (int i = 0; i < 6; i++) sb.append(lineTeeth3[orderList3[i]]);

            // Record C8
            value = String.format(Locale.US, "%s000000", sb.toString());
            kv = new KeyValue("C8", value);
            frames.add(kv);

            // Record C9
            upperTeeth2 = profile2.upperLine;
            lowerTeeth2 = profile2.lowerLine;
            int pt2 = profile2.pointType;
            upperTeeth3 = profile3.upperLine;
            lowerTeeth3 = profile3.lowerLine;
            int pt3 = profile3.pointType;
            sb = new StringBuilder("111111");

            orderList2 = profile2.getOrderArray();
            orderList3 = profile3.getOrderArray();
            lineTeeth1 = new int[6]; // reused for profile 2 values
            lineTeeth2 = new int[6]; // reused for profile 3 values
            // Maxima start at 1, so a slot whose line values are all 0 still reports 1 when its
            // point type is 1.
            int max1 = 1;
            int max2 = 1;

            // upper lines
            for (int i = 0; i < 3; i++)
            {
                // Each of the three positions keeps the larger of entry i and entry i+3; upperLine
                // {1,3,0,2,1,0} gives 2, 3 and 0.
                if (upperTeeth2[i] > upperTeeth2[i+3])
                {
                    lineTeeth1[i] = upperTeeth2[i];
                }
                else
                {
                    lineTeeth1[i] = upperTeeth2[i+3];
                }
                if (max1 < lineTeeth1[i]) max1 = lineTeeth1[i];

                if (upperTeeth3[i] > upperTeeth3[i+3])
                {
                    lineTeeth2[i] = upperTeeth3[i];
                }
                else
                {
                    lineTeeth2[i] = upperTeeth3[i+3];
                }
                if (max2 < lineTeeth2[i]) max2 = lineTeeth2[i];
            }

            // lower lines
            for (int i = 0; i < 3; i++)
            {
                if (lowerTeeth2[i] > lowerTeeth2[i+3])
                {
                    lineTeeth1[i+3] = lowerTeeth2[i];
                }
                else
                {
                    lineTeeth1[i+3] = lowerTeeth2[i+3];
                }
                if (max1 < lineTeeth1[i+3]) max1 = lineTeeth1[i+3];

                if (lowerTeeth3[i] > lowerTeeth3[i+3])
                {
                    lineTeeth2[i+3] = lowerTeeth3[i];
                }
                else
                {
                    lineTeeth2[i+3] = lowerTeeth3[i+3];
                }
                if (max2 < lineTeeth2[i+3]) max2 = lineTeeth2[i+3];
            }

            // Point type 1 writes the slot's maximum six times, while any other type writes the
            // six values in getOrderArray order; single-digit values keep C9 at "111111", twelve
            // digits and six zeros.
            for (int i = 0; i < 6; i++)
            {
                if (pt2 == 1)
                {
                    sb.append(max1);
                }
                else
                {
                    sb.append(lineTeeth1[orderList2[i]]);
                }
            }
            for (int i = 0; i < 6; i++)
            {
                if (pt3 == 1)
                {
                    sb.append(max2);
                }
                else
                {
                    sb.append(lineTeeth2[orderList3[i]]);
                }
            }

            value = String.format(Locale.US,"%s000000", sb.toString());
            kv = new KeyValue("C9", value);
            frames.add(kv);

            // Record CA
            kv = buildCalibrationFrame(true, profile2.upperTeeth, profile2.lowerTeeth, profile2.pointType);
            // CA and CB carry the tooth bit maps, custom mode number and point type of slots 2 and
            // 3.
            frames.add(kv);

            // Record CB
            kv = buildCalibrationFrame(false, profile3.upperTeeth, profile3.lowerTeeth, profile3.pointType);
            frames.add(kv);

            // Record C1
            int sparePattern1 = slot1Type;
            // Pattern types outside 0–6 fall back to 0 before being written as three bytes.
            int sparePattern2 = slot2Type;
            int sparePattern3 = slot3Type;
            if (sparePattern1 < 0 || 6 < sparePattern1) sparePattern1 = 0;
            if (sparePattern2 < 0 || 6 < sparePattern2) sparePattern2 = 0;
            if (sparePattern3 < 0 || 6 < sparePattern3) sparePattern3 = 0;

            final SoundSettingsManager manager = SoundSettingsManager.getInstance(ApplicationCustom.appContext);
            // Each mode flag becomes "2" when brushingPointInfo is set and "1" otherwise, and each
            // is followed by "1". This C1 is queued last, after the fixed C1 at the head of the
            // list.
            final String clean = manager.modeWClean.brushingPointInfo ? "2" : "1";
            final String medium = manager.modeNormal.brushingPointInfo ? "2" : "1";
            final String soft = !manager.modeSoft.brushingPointInfo ? "1" : "2";

            value = String.format("%02X%02X%02X%s%s%s%s%s%s000000000000",
                    sparePattern1, sparePattern2, sparePattern3,
                    clean, "1", medium, "1", soft, "1");
            kv = new KeyValue("C1", value);
            frames.add(kv);
        }

        // Notice sound record
        else if (routeType == 2) {

            final NotificationSettingData data = notificationSettings;
            frames = new ArrayList<KeyValue>();

            // Welcome and demo modes become two lowercase hex bytes followed by twenty zeros.
            String value = String.format(Locale.US, "%02x%02x00000000000000000000",
                    data.welcomeMode,
                    data.demoMode);
            KeyValue kv = new KeyValue("CC", value);
            frames.add(kv);
        }

        // Force / angle notice records
        else if (routeType == 1) {

            final NotificationSettingData data = notificationSettings;
            frames = new ArrayList<KeyValue>();

            String value;
            // Twelve zeros, then three copies of the pushing threshold and mode values and three
            // copies of the angle mode and threshold levels, each appended as a decimal number;
            // single-digit values give 24 characters.
            StringBuilder anglePattern = new StringBuilder("000000000000");

            for (int i = 0; i < 3; i++)
            {
                anglePattern.append(data.pushingThreshold.value);
                anglePattern.append(data.pushingMode.value);
            }
            for (int i = 0; i < 3; i++)
            {
                anglePattern.append(data.angleMode.level);
                anglePattern.append(data.angleThreshold.level);
            }

            value = anglePattern.toString();
            KeyValue kv = new KeyValue("C1", value);
            frames.add(kv);

            // The CD record with the move mode level is added only when BleManager.connectionState
            // equals DeviceModel.DT73.
            if (BleManager.connectionState == BleManager.DeviceModel.DT73)
            {
                value = String.format(Locale.US, "%02x0000000000000000000000",
                                      data.moveMode.level);
                kv = new KeyValue("CD", value);
                frames.add(kv);
            }
        }

        if (frames.size() == 0) {
            writeOk = false;
        }

        final RecordSet records = new RecordSet();

        // Only the write and disconnect callbacks of this listener act; the others are empty.
        ForwardingListener listener = new ForwardingListener(new BleListener() {
            @Override
            public void onScanResult(ScanResult result) {
            }

            @Override
            public void onScanStopped() {
            }

            /**
             * 書き込み(Write)コールバック
             */
            @Override
            public void onDataWritten(String _hexData, byte[] _data) {
                // 指定されたコマンドのACK
                String ack4 = BleCommandParser.hexAt(4, _data); // ACK4
                String ack3 = BleCommandParser.hexAt(3, _data); // ACK3
                String hex = "";
                for (int i = 0; i < _data.length; i++) {
                    hex += " " + _data[i];
                }
                // A write counts as acknowledged when the written hex equals the hex that
                // BleCommandParser.hexAt gives for byte 4 of the data, or when byte 3 reads "87".
                if (true == _hexData.equals(ack4) || true == "87".equals(ack3)) {
                    setAckReceived(true);
                }
            }

            @Override
            public void onDataReceived(String _uuid, byte[] _data) {
            }

            @Override
            public void onConnected( BluetoothDevice device ) {
            }

            @Override
            public void onDisconnected( BluetoothDevice device ) {
                // Disconnection raises the stop flag so the frame loop and waitForAck end.
                connected = true;
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onError2(int num) {
            }
        });

        // The listener is installed before connecting so that acknowledgements of the first
        // commands already reach this task.
        bleClient.secondListener = listener;
        bleClient.setHighPriority(true);
        final ApplicationCustom appCustom = (ApplicationCustom) activity.getApplicationContext();

        appCustom.cancelIdleTimer();
        bleClient.tryConnect();

        // Fixed pauses of 500 ms and 100 ms separate connecting, starting the session and the
        // first command; an interrupt only prints its trace and the sequence continues.
        try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }

        bleClient.startSession();

        try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }

        bleClient.setHighPriority(true);

        {
            // The default key is sent and awaited once before any frame; its acknowledgement
            // result is not checked here.
            setAckReceived(false);
            bleClient.sendDefaultKey();
            waitForAck();
        }

        {
            // Counts default-key recoveries and resets after each acknowledged frame; it is local
            // and separate from the field that waitForAck uses.
            int retryCount = 0;
            final int maxRetry = 20;
            for (int i = 0; i < frames.size(); i++)
            {
                // Checked before each frame so a dismissal or disconnection stops the loop with
                // writeOk false.
                if (true == connected)
                {
                    writeOk = false;
                    return;
                }
                KeyValue kv = frames.get(i);
                // A null entry ends the whole write with writeOk false instead of being skipped.
                if (kv == null)
                {
                    // no data key or invalid values
                    writeOk = false;
                    return;
                }

                // reset state for write
                setAckReceived(false);
                // kv.first is the record key such as "C5" and kv.second its hex payload.
                bleClient.sendCommandWithData(kv.first, kv.second);
                if (true == waitForAck())
                {
                    retryCount = 0;
                    continue;
                }
                else
                {
                    // An unacknowledged frame is retried after resending the default key. After 20
                    // recoveries the write fails, and if the default key itself goes
                    // unacknowledged it fails at once.
                    if (retryCount >= maxRetry)
                    {
                        writeOk = false;
                        return;
                    }

                    bleClient.setHighPriority(true);
                    setAckReceived(false);
                    bleClient.sendDefaultKey();
                    if (true == waitForAck())
                        retryCount += 1;
                    else
                    {
                        writeOk = false;
                        return;
                    }
                    // Stepping i back makes the loop send the same frame again.
                    i--; // retry
                }
            }
        }

        if (true == connected)
        {
            writeOk = false;
            return;
        }

        //---------------------------------------------------------------
        // ACK完了待ち
        //---------------------------------------------------------------
        setAckReceived(false);
        // A closing FF command with a zero payload follows the last frame; its acknowledgement is
        // awaited but does not affect writeOk.
        bleClient.sendCommandWithData("FF", "000000000000000000000000");
        waitForAck();

        bleClient.setHighPriority(false);

        writeOk = true;
    }

    @Override
    public void onPostExecute() {
        // Detaching the second listener and lowering priority undo the setup done in
        // doInBackground.
        bleClient.secondListener = null;
        bleClient.setHighPriority(false);

        profile1 = null;
        profile2 = null;
        profile3 = null;

        // Dismissing here triggers the dismiss listener, which also raises connected, and dialog
        // is nulled only when it was still showing.
        if (null != dialog) {
            if (true == dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        if (null != listener)
        {
            listener.onComplete();
            listener = null;
        }
    }

    /**
     * ACK受信完了待ち
     * @return ACK受信完了フラグ
     */
    public boolean waitForAck() {
        // Polls every 50 ms with the retryCount field, reset on each call. It returns true once
        // ackReceived is set or connected is raised, and false after 21 empty polls, about 1.05 s.
        retryCount = 0;
        while (true)
        {
            if (true == connected)
            {
                return true;
            }
            else if (true == connected)
            {
                return false;
            }
            boolean received;
            // The read takes the same lock as setAckReceived so the callback's write is visible to
            // this loop.
            synchronized (this)
            {
                received = this.ackReceived;
            }
            if (true == received)
            {
                return true;
            }
            else if (20 < retryCount) // 1sec
            {
                return false;
            }
            else
            {
                retryCount++;
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Page 1 gives key C2, 2 gives C3 and 3 gives C4; any other page returns null.
     */
    public KeyValue buildSlotFrame(int page, int[] upper, int[] lower, int[] awase) {
        // Wrong array lengths return null, which doInBackground leaves out of the frame list.
        if (upper.length != 6 || lower.length != 6 || awase.length != 4) {
            return null;
        }

        String key;
        switch (page) {
            default:
            case 0:
                return null;
            case 1:
                key = "C2";
                break;
            case 2:
                key = "C3";
                break;
            case 3:
                key = "C4";
                break;
        }

        // Digits interleave upper and lower per line position, then awase in order 0, 2, 1, 3.
        // Upper {1,2,3,4,5,0}, lower all 0 and awase {1,2,3,4} give "102030405000", then "1324",
        // then eight zeros.
        @SuppressLint("DefaultLocale")
        String record = new StringBuilder()
                .append(hexDigit(upper[0]))
                .append(hexDigit(lower[0]))
                .append(hexDigit(upper[1]))
                .append(hexDigit(lower[1]))
                .append(hexDigit(upper[2]))
                .append(hexDigit(lower[2]))
                .append(hexDigit(upper[3]))
                .append(hexDigit(lower[3]))
                .append(hexDigit(upper[4]))
                .append(hexDigit(lower[4]))
                .append(hexDigit(upper[5]))
                .append(hexDigit(lower[5]))
                .append(hexDigit(awase[0]))
                .append(hexDigit(awase[2]))
                .append(hexDigit(awase[1]))
                .append(hexDigit(awase[3]))
                .toString();
        record += "00000000";

        return new KeyValue(key, record);
    }

    /**
     * Packs 16 two-bit rows per jaw into four bytes. Rows 0 and 15 are zero, and rows 1–14 take
     * entries 0–13, so both arrays need at least 14 entries, each 0–3.
     */
    public KeyValue buildCalibrationFrame(boolean slot2, int[] upper16, int[] lower16, int pointType) {
        StringBuilder upperRecord = new StringBuilder();
        StringBuilder lowerRecord = new StringBuilder();
        StringBuilder record = new StringBuilder();
        int column = 0;
        int row = 0;

        while (row < 16) {
            if (row == 0 || row == 15) {
                upperRecord.append("00");
            } else {
                // The binary string is read back as a decimal number and padded to two digits, so
                // 1 becomes "01", 2 "10" and 3 "11"; only 0–3 yield exactly two digits.
                String str = Integer.toBinaryString(upper16[row - 1]);
                int num = Integer.parseInt(str);
                upperRecord.append(String.format(Locale.US, "%02d", num));
            }

            row++;

            // Every fourth row completes eight binary digits that become one byte; rows 0–3 with
            // entries 1, 2, 3 give "00011011", then 27, then "1B".
            if ((row % 4) == 0) {
                int num = Integer.parseInt(upperRecord.toString(), 2);
                record.append(String.format(Locale.US, "%02X", num & 0xFF));
                upperRecord = new StringBuilder();
            }
        }
        row = 0;

        while (row < 16) {
            if (row == 0 || row == 15) {
                lowerRecord.append("00");
            } else {
                String str = Integer.toBinaryString(lower16[row - 1]);
                int num = Integer.parseInt(str);
                lowerRecord.append(String.format(Locale.US, "%02d", num));
            }

            row++;

            if ((row % 4) == 0) {
                int num = Integer.parseInt(lowerRecord.toString(), 2);
                record.append(String.format(Locale.US, "%02X", num & 0xFF));
                lowerRecord = new StringBuilder();
            }
        }

        String key;

        // CA takes the custom mode number of the slot 2 course and CB that of slot 3. The value is
        // eight bitmap bytes, then mode number and point type as two decimal digits each, then
        // four zeros.
        if (slot2) {
            key = "CA";
            column = settings2.customModeNum;
        } else {
            key = "CB";
            column = settings3.customModeNum;
        }

        String value = String.format(Locale.US, "%s%02d%02d0000",
                record.toString(), column, pointType);
        KeyValue kv = new KeyValue(key, value);

        return kv;
    }

    /**
     * Route 0 needs all three configureSlot calls before the task runs. Type 6 loads the profile
     * from the pattern string, copies its target time into the course and takes the sequence from
     * the course. Other types build the profile from the course.
     */
    public void configureSlot1(Context context, String cleanPattern, int slotType)
    {
        slot1Type = slotType;
        profile1 = new TeethState();
        // Sets a static context shared by every TeethState.
        TeethState.appContext = context;

        if (slotType == 6)
        {
            profile1.load(cleanPattern);
            settings1.brushingTime = profile1.targetTime;
            profile1.brushingSequence = settings1.brushingSequence;
        }
        else
        {
            profile1.setFromSettings(settings1);
        }
    }

    public void configureSlot2(Context context, String mediumPattern, int mediumType)
    {
        slot2Type = mediumType;
        profile2 = new TeethState();
        TeethState.appContext = context;

        if (mediumType == 6)
        {
            profile2.load(mediumPattern);
            settings2.brushingTime = profile2.targetTime;
            // With custom mode number 6 the loaded pattern's sequence is copied into the course;
            // otherwise the course's sequence replaces the pattern's.
            if (settings2.customModeNum == 6)
            {
                settings2.brushingSequence = profile2.brushingSequence;
            }
            else
            {
                profile2.brushingSequence = settings2.brushingSequence;
            }
        }
        else
        {
            profile2.setFromSettings(settings2);
        }
    }

    /**
     * Same steps as configureSlot2, applied to slot 3, profile3 and settings3.
     */
    public void configureSlot3(Context context, String softPattern, int softType)
    {
        slot3Type = softType;
        profile3 = new TeethState();
        TeethState.appContext = context;

        if (softType == 6)
        {
            profile3.load(softPattern);
            settings3.brushingTime = profile3.targetTime;
            if (settings3.customModeNum == 6)
            {
                settings3.brushingSequence = profile3.brushingSequence;
            }
            else
            {
                profile3.brushingSequence = settings3.brushingSequence;
            }
        }
        else
        {
            profile3.setFromSettings(settings3);
        }
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    public void onProgress(int progress) {

    }

    /**
     * Values outside 0–5 become 1, so 7 gives "1" and 4 gives "4".
     */
    public String hexDigit(int value) {
        if (value < 0 || 5 < value) value = 1;
        return String.format(Locale.US, "%X", value);
    }

    /**
     * Synchronized so the BLE callback and the polling loop in waitForAck share one lock.
     */
    public synchronized void setAckReceived(boolean value) {
        this.ackReceived = value;
    }

    /**
     * Poll counter used only by waitForAck.
     */
    public int retryCount = 0;

    /**
     * Receives the completion notice from onPostExecute.
     */
    public interface DismissCallback {
        void onComplete();
    }

}
