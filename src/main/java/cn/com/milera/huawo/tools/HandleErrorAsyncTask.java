package cn.com.milera.huawo.tools;

import android.os.AsyncTask;

/**
 * An AsyncTask whose steps may throw: an exception in a step is printed and ends that step, so it
 * cannot crash the app. A failed background step hands null to the last step.
 */
public abstract class HandleErrorAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected abstract void onPreExecuteHandleException();

    protected abstract Result doInBackgroundHandleException(Params... params);

    protected abstract void onPostExecuteHandleException(Result result);

    @Override
    protected final void onPreExecute() {
        try {
            onPreExecuteHandleException();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doInBackgroundHandleException(params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        try {
            onPostExecuteHandleException(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
