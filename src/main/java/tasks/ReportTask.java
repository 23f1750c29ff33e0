/*
 * Returns the payload's JSON text from the worker thread. When it finishes, it sends that text and
 * the timestamp through onReport to each ListenerHub subscriber whose id is in the task's id set.
 * Unlike VerifiedTask, it dispatches even an empty result.
 */
package tasks;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

import events.ListenerHub;
import subscription.Subscriber;

public class ReportTask extends TaskWithData {

  public ReportTask(Callbacks callbacks, HashSet events, JSONObject data, long ts) {
    super(callbacks, events, data, ts);
  }

  private void dispatch(String s) {
    ListenerHub lh = ListenerHub.getInstance();
    // Without a hub nothing is dispatched, but finish still notifies the queue.
    if (lh != null) {
      Iterator it = lh.getSubscribers().iterator();

      do {
        if (!it.hasNext()) {
          return;
        }
        Subscriber subscriber = (Subscriber) it.next();
        if (ids.contains(subscriber.getId())) {
          subscriber.getReceiver().onReport(s, timestamp);
        }
      } while (true);
    }
  }

  @Override
  protected void finish(String s) {
    // Subscribers are told before super.finish lets the queue start the next task.
    dispatch(s);
    super.finish(s);
  }

  @Override
  protected String doInBackground(Object... params) {
    return payload.toString();
  }

  @Override
  protected void onPostExecute(Object result) {
    finish((String) result);
  }
}
