/*
 * Reports a null result to the callbacks on the worker thread, then finishes with null.
 */
package tasks;

public class EmptyTask extends BaseTask {

  public EmptyTask(Callbacks callbacks) {
    super(callbacks);
  }

  @Override
  protected String doInBackground(Object... params) {
    callbacks.onResult(null);
    return null;
  }
}
