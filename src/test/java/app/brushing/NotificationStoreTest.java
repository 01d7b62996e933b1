/*
 * Robolectric tests of how NotificationStore saves items and drops expired ones. Before each test
 * the shared instance is cleared, so getInstance builds a fresh store that loads from the app's
 * storage. Reminders carry their start and end as epoch-millisecond text. The tests set
 * writeLocked to false before every add and expect each of those calls to count.
 */
package app.brushing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationStoreTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private Context context;

    @Before
    public void freshStore() {
        context = RuntimeEnvironment.getApplication();
        // Without this reset, getInstance would hand back the store left over from an earlier
        // test.
        NotificationStore.instance = null;
    }

    /** A reminder as LocalNotificationReceiver makes it: start and end as epoch milliseconds. */
    private static NotificationItem reminder(String id, long start, long end) {
        // The end goes in the sixth argument and the start in the eighth and ninth.
        return new NotificationItem(id, 7, "title", "text", "", String.valueOf(end), false,
                String.valueOf(start), String.valueOf(start), "", "", "");
    }

    private static NotificationStore load(Context context) {
        NotificationStore store = NotificationStore.getInstance(context);
        store.load(context);
        return store;
    }

    @Test
    public void sameReminderIsKeptOncePerDayAndSurvivesReload() {
        long now = System.currentTimeMillis();
        NotificationStore store = load(context);
        store.writeLocked = false;
        store.addIfAbsent(reminder("EW_brush_check", now, now + 6 * DAY));
        store.writeLocked = false;
        // The identical second add is expected to be ignored. The third has the same id but starts
        // two days later, so it is kept as another item, which makes two.
        store.addIfAbsent(reminder("EW_brush_check", now, now + 6 * DAY));
        store.writeLocked = false;
        store.addIfAbsent(reminder("EW_brush_check", now + 2 * DAY, now + 8 * DAY));
        assertEquals(2, store.notifications.size());

        // Clearing the singleton again forces the reload to read only what the store saved, so
        // both items must have been persisted.
        NotificationStore.instance = null;
        NotificationStore reloaded = load(context);
        assertEquals(2, reloaded.notifications.size());
        assertEquals("EW_brush_check", ((NotificationItem) reloaded.notifications.get(1)).id);
    }

    @Test
    public void itemsPastTheirLastDayAreRemoved() {
        long now = System.currentTimeMillis();
        NotificationStore store = load(context);
        store.writeLocked = false;
        // This reminder ended two days ago.
        store.add(reminder("old", now - 9 * DAY, now - 2 * DAY));
        store.writeLocked = false;
        store.add(reminder("current", now, now + DAY));
        store.writeLocked = false;
        // A type-4 item whose date fields all lie in the past; the assertions below expect it to
        // be removed as well.
        store.add(new NotificationItem("survey", 4, "q", "", "", "", false, "", "2020-01-01", "2020-01-31", "10", "5"));

        store.removeExpired();
        // Only the reminder that ends a day from now should remain.
        assertEquals(1, store.notifications.size());
        assertEquals("current", ((NotificationItem) store.notifications.get(0)).id);
    }
}
