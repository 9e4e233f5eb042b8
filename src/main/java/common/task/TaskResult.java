package common.task;

/** The outcome of a task, as kept by its TaskHandle. */
public class TaskResult {
}
