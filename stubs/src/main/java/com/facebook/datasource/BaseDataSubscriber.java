// Stand-in for Fresco's BaseDataSubscriber: hands a data source's result or failure to the two
// methods that the app implements, then closes the data source, which gives nothing more.
package com.facebook.datasource;

public abstract class BaseDataSubscriber<T> implements DataSubscriber<T> {

    @Override
    public void onNewResult(DataSource<T> dataSource) {
        try {
            onNewResultImpl(dataSource);
        } finally {
            dataSource.close();
        }
    }

    @Override
    public void onFailure(DataSource<T> dataSource) {
        try {
            onFailureImpl(dataSource);
        } finally {
            dataSource.close();
        }
    }

    protected abstract void onNewResultImpl(DataSource<T> dataSource);

    protected abstract void onFailureImpl(DataSource<T> dataSource);
}
