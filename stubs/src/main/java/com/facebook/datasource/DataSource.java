// Stand-in for Fresco's DataSource: the pending result of one image-pipeline fetch.
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {

    /** Calls the subscriber through the executor once the result is there (at once if it is). */
    void subscribe(DataSubscriber<T> subscriber, Executor executor);

    /** The result, or null before it arrives, after a failure or once closed. */
    T getResult();

    /** Drops the result and the subscribers that have not been called yet. */
    void close();
}
