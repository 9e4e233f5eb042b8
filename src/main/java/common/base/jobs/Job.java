package common.base.jobs;

/** Work that runs once in the background. Starting a started job does nothing. */
public interface Job {
    void start();

    void cancel();
}
