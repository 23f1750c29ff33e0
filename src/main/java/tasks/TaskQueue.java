/*
 * Runs BaseTasks one at a time. enqueue registers the queue as the task's listener and appends the
 * task to pending. A task starts only when none is current, and each finish clears current and
 * starts the next pending task.
 */
package tasks;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements BaseTask.TaskListener {

  private final ThreadPoolExecutor executor;
  private final ArrayDeque pending = new ArrayDeque();
  private BaseTask current = null;
  private final BlockingQueue queue = new LinkedBlockingQueue();

  public TaskQueue() {
    // The single core and maximum thread give one worker.
    executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, queue);
  }

  private void startNext() {
    // poll returns null on an empty deque, which leaves current null so the next enqueue starts at
    // once.
    current = (BaseTask) pending.poll();
    if (current != null) {
      current.executeOn(executor);
    }
  }

  @Override
  public void onTaskFinished(BaseTask task) {
    current = null;
    startNext();
  }

  public void enqueue(BaseTask task) {
    task.setListener(this);
    pending.add(task);
    if (current == null) {
      startNext();
    }
  }
}
