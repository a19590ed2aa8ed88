// Stand-in for Fresco's CallerThreadExecutor: runs a data source's callback on the thread that
// delivers the result.
package com.facebook.common.executors;

import java.util.concurrent.Executor;

public class CallerThreadExecutor implements Executor {

    private static final CallerThreadExecutor INSTANCE = new CallerThreadExecutor();

    public static CallerThreadExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
