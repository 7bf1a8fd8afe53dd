/*
 * Callback that notifyListeners invokes with the task when its run ends.
 */
package download;

public interface TaskListener {
    void onTaskUpdated(TaskBase task);
}
