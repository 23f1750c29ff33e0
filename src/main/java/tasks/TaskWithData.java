/*
 * Base for tasks that carry a JSON payload, a timestamp and their own copy of the subscriber ids.
 */
package tasks;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class TaskWithData extends BaseTask {

  protected final JSONObject payload;
  protected final long timestamp;
  protected final HashSet ids;

  public TaskWithData(Callbacks callbacks, HashSet events, JSONObject data, long timestamp) {
    super(callbacks);
    // Copying means later changes to the caller's set do not change which subscribers are reached.
    this.ids = new HashSet(events);
    this.payload = data;
    this.timestamp = timestamp;
  }
}
