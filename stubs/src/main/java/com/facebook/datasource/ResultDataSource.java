// Stand-in for the data source that Fresco's image pipeline hands out: the pipeline sets its result or
// failure once, from any thread, and it calls its subscribers through their executors.
package com.facebook.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Takes one final result or failure and nothing else, whereas Fresco's data sources can also pass
 * on progress and results that are not yet final.
 */
public class ResultDataSource<T> implements DataSource<T> {

    private final List<DataSubscriber<T>> subscribers = new ArrayList<>();

    private final List<Executor> executors = new ArrayList<>();

    private boolean finished;

    private boolean closed;

    private T result;

    private Throwable failure;

    @Override
    public void subscribe(DataSubscriber<T> subscriber, Executor executor) {
        synchronized (this) {
            if (closed) {
                return;
            }
            if (!finished) {
                subscribers.add(subscriber);
                executors.add(executor);
                return;
            }
        }
        deliver(subscriber, executor);
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setFailure(Throwable cause) {
        finish(null, cause);
    }

    private void finish(T value, Throwable cause) {
        List<DataSubscriber<T>> waiting;
        List<Executor> waitingExecutors;
        synchronized (this) {
            if (closed || finished) {
                return;
            }
            finished = true;
            result = value;
            failure = cause;
            waiting = new ArrayList<>(subscribers);
            waitingExecutors = new ArrayList<>(executors);
            subscribers.clear();
            executors.clear();
        }
        for (int i = 0; i < waiting.size(); i++) {
            deliver(waiting.get(i), waitingExecutors.get(i));
        }
    }

    private void deliver(final DataSubscriber<T> subscriber, Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (getFailureCause() != null) {
                    subscriber.onFailure(ResultDataSource.this);
                } else {
                    subscriber.onNewResult(ResultDataSource.this);
                }
            }
        });
    }

    @Override
    public synchronized T getResult() {
        return result;
    }

    public synchronized Throwable getFailureCause() {
        return failure;
    }

    /**
     * Subscribers still waiting are dropped uncalled, unlike Fresco, which calls their
     * onCancellation when a data source is closed before it finishes.
     */
    @Override
    public synchronized void close() {
        closed = true;
        result = null;
        subscribers.clear();
        executors.clear();
    }
}
