package app.scan;

/** Enqueues payloads by kind and lets callers observe the jobs of one kind. */
public interface JobQueue {
    Object enqueue(long kind, String payloadText, n8.c_2 $completion);

    /**
     * Takes the same long kind that enqueue uses, one stream per kind.
     */
    k9.h_2 observe(long kind);
}
