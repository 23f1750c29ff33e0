/*
 * On the worker thread, drops the payload when TaskChecks.isDuplicate matches it against the
 * callbacks' payload. Otherwise it hands the payload to onResult and returns its JSON text. On
 * finish, a non-empty result and the timestamp go through onVerified to each subscriber whose id
 * is in the set, and then the queue is notified.
 */
package tasks;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

import events.ListenerHub;
import util.TaskChecks;
import subscription.Subscriber;

public class VerifiedTask extends TaskWithData {

  public VerifiedTask(Callbacks callbacks, HashSet events, JSONObject data, long ts) {
    super(callbacks, events, data, ts);
  }

  private void dispatch(String s) {
    ListenerHub lh = ListenerHub.getInstance();
    if (lh != null) {
      Iterator it = lh.getSubscribers().iterator();

      do {
        if (!it.hasNext()) {
          break;
        }

        Subscriber subscriber = (Subscriber) it.next();
        if (ids.contains(subscriber.getId())) {
          subscriber.getReceiver().onVerified(s, timestamp);
        }
      } while (true);
    }
  }

  @Override
  protected void finish(String s) {
    // The duplicate path returns null, which skips dispatch, but super.finish still runs so the
    // queue advances.
    if (!TextUtils.isEmpty(s)) {
      dispatch(s);
    }
    super.finish(s);
  }

  @Override
  protected String doInBackground(Object... params) {
    if (TaskChecks.isDuplicate(payload, callbacks.getPayload())) {
      return null;
    }
    // onResult runs on the worker thread, before the text is built for dispatch.
    callbacks.onResult(payload);
    return payload.toString();
  }

  @Override
  protected void onPostExecute(Object result) {
    finish((String) result);
  }
}
