package cn.com.milera.huawo.tools;

import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.Err;

/**
 * One server call: doRequest runs in the background, then onSuccess or onError on the UI thread.
 * A failed request reports the HTTP status with the title and message of the server's error; any
 * other failure, such as a reply that does not parse, is reported as status 500.
 */
public abstract class RequestAsyncTask<T> extends HandleErrorAsyncTask<Void, Void, T> {

    private RequestFailException mFailure;

    protected abstract T doRequest() throws RequestFailException;

    protected abstract void onSuccess(T result);

    protected abstract void onError(int code, String title, String message);

    @Override
    protected void onPreExecuteHandleException() {
    }

    @Override
    protected T doInBackgroundHandleException(Void... params) {
        try {
            return doRequest();
        } catch (RequestFailException e) {
            mFailure = e;
        } catch (RuntimeException e) {
            e.printStackTrace();
            mFailure = new RequestFailException();
        }
        return null;
    }

    @Override
    protected void onPostExecuteHandleException(T result) {
        if (mFailure == null) {
            onSuccess(result);
            return;
        }
        Err err = mFailure.getError();
        onError(mFailure.getResponse().getResponseCode(),
                err == null ? null : err.getTitle(),
                err == null ? null : err.getMessage());
    }
}
