/*
 * Checks TaskQueue's delivery through ListenerHub: queued tasks must reach, in order, only the
 * subscribers whose ids they list. Each test subscribes receivers that append to heard, and the
 * After method removes them from the shared hub. Delivery reaches the main looper, so runUntil
 * polls. A VerifiedTask whose payload equals the one its callbacks already know must be dropped,
 * and a differing one passes its payload to onResult.
 */
package tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import events.ListenerHub;
import subscription.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    private final List<String> heard = new ArrayList<>();
    private final List<Subscriber> subscribers = new ArrayList<>();

    private void subscribe(String id) {
        Subscriber subscriber = new Subscriber(id, new Subscriber.Receiver() {
            @Override
            public void onReport(String report, long timestamp) {
                // Each record holds the id, kind, payload and timestamp, so order and targets are
                // compared as plain strings.
                heard.add(id + " report " + report + " " + timestamp);
            }

            @Override
            public void onVerified(String result, long timestamp) {
                heard.add(id + " verified " + result + " " + timestamp);
            }
        });
        subscribers.add(subscriber);
        ListenerHub.getInstance().addSubscriber(subscriber);
    }

    @After
    public void unsubscribe() {
        // ListenerHub is one shared instance, so any subscriber left behind would hear the next
        // test's tasks.
        for (Subscriber subscriber : subscribers) ListenerHub.getInstance().removeSubscriber(subscriber);
    }

    /**
     * getPayload hands back the known payload, or null when there is none, and onResult records
     * each result as its JSON string.
     */
    private static BaseTask.Callbacks callbacks(JSONObject known, List<String> results) {
        return new BaseTask.Callbacks() {
            @Override
            public JSONObject getPayload() {
                return known;
            }

            @Override
            public void onResult(JSONObject json) {
                results.add(String.valueOf(json));
            }
        };
    }

    private void runUntil(int count) throws InterruptedException {
        // Sleeps 10 ms and drains the main looper up to 500 times, about 5 seconds, stopping early
        // once count records have arrived. It does not fail on timeout; the assertions do.
        for (int i = 0; i < 500 && heard.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void queuedTasksRunInOrderAndReachTheirSubscribers() throws Exception {
        subscribe("a");
        subscribe("b");
        subscribe("c");
        List<String> results = new ArrayList<>();
        TaskQueue queue = new TaskQueue();
        queue.enqueue(new ReportTask(callbacks(null, results), new HashSet<>(Arrays.asList("a", "c")),
                new JSONObject().put("n", 1), 10L));
        queue.enqueue(new VerifiedTask(callbacks(new JSONObject().put("n", 1), results), new HashSet<>(Arrays.asList("b")),
                new JSONObject().put("n", 2), 20L));
        runUntil(3);
        // The report must reach a and c, in that order, before the verify reaches b.
        assertEquals(Arrays.asList("a report {\"n\":1} 10", "c report {\"n\":1} 10", "b verified {\"n\":2} 20"), heard);
        // Only the verify, whose payload differs from its known one, produced a result.
        assertEquals(Arrays.asList("{\"n\":2}"), results);
    }

    @Test
    public void aDuplicatePayloadIsDropped() throws Exception {
        subscribe("b");
        List<String> results = new ArrayList<>();
        TaskQueue queue = new TaskQueue();
        // Its payload equals the known one, so nothing may be heard or returned for it; the report
        // queued after it must still run.
        queue.enqueue(new VerifiedTask(callbacks(new JSONObject().put("n", 1), results), new HashSet<>(Arrays.asList("b")),
                new JSONObject().put("n", 1), 30L));
        queue.enqueue(new ReportTask(callbacks(null, results), new HashSet<>(Arrays.asList("b")),
                new JSONObject().put("n", 3), 40L));
        runUntil(1);
        assertEquals(Arrays.asList("b report {\"n\":3} 40"), heard);
        assertEquals(0, results.size());
    }
}
