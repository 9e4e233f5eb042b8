package common.task;

/** Something a background task works on; it keeps the result of its last task. */
public interface TaskHandle {
    TaskResult getResult();
}
