/*
 * An AsyncTask base that holds the caller's Callbacks and one optional listener. When the
 * background work ends, onPostExecute passes the result to finish, which tells the listener so a
 * queue can start its next task. Subclasses override finish to act first and then call super.
 */
package tasks;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class BaseTask extends AsyncTask {
  protected final Callbacks callbacks;
  private TaskListener listener;

  public void setListener(TaskListener listener) {
    this.listener = listener;
  }

  public BaseTask(Callbacks runnerCallbacks) {
    callbacks = runnerCallbacks;
  }

  protected void finish(String s) {
    if (listener != null) {
      listener.onTaskFinished(this);
    }
  }

  public void executeOn(ThreadPoolExecutor executor) {
    executeOnExecutor(executor);
  }

  @Override
  protected void onPostExecute(Object result) {
    // doInBackground must return a String or null, or this cast throws.
    finish((String) result);
  }

  public interface Callbacks {
    JSONObject getPayload();

    void onResult(JSONObject json);
  }

  public interface TaskListener {
    void onTaskFinished(BaseTask task);
  }
}
