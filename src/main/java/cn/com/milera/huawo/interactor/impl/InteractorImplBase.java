/*
 * Base for the interactors: it holds the shared DataManager and keeps a list of the async tasks it
 * has started, so that one call can cancel them all. Subclasses build a RequestAsyncTask and pass
 * it to runAsyncTask, which starts it and records it. Each registration first drops tasks that are
 * already cancelled or finished, so the list does not keep tasks that have ended.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.InteractorBase;
import cn.com.milera.huawo.tools.HandleErrorAsyncTask;
import cn.com.milera.huawo.tools.RequestAsyncTask;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;

public class InteractorImplBase implements InteractorBase {

    protected DataManager dataManager;
    /**
     * Tasks started through this instance; entries are pruned on each registration and all removed
     * by cancelBackgroundTasks.
     */
    ArrayList<HandleErrorAsyncTask> tasks = null;

    public InteractorImplBase(DataManager _dataManager) {
        this.dataManager = _dataManager;
        tasks = new ArrayList<HandleErrorAsyncTask>();
    }


    public DataManager getDataManager() {
        return dataManager;
    }

    protected void registerBackgroundTask(HandleErrorAsyncTask task) {
        // The explicit iterator is needed because removing from an ArrayList inside a for-each
        // loop throws ConcurrentModificationException.
        for (Iterator<HandleErrorAsyncTask> it = tasks.iterator(); it.hasNext(); ) {
            HandleErrorAsyncTask t = it.next();
            if (t != null && (t.isCancelled() || t.getStatus() == AsyncTask.Status.FINISHED)) {
                it.remove();
            }
        }
        tasks.add(task);
    }

    public void runAsyncTask(RequestAsyncTask<? extends Object> asyncTask){
        if (asyncTask != null) {
            asyncTask.execute();
            registerBackgroundTask(asyncTask);
        }

    }

    public void cancelBackgroundTasks() {
        for(HandleErrorAsyncTask task : tasks) {
            if(task != null) {
                try {
                    // cancel(true) also asks to interrupt a running task; exceptions are printed
                    // and swallowed so the remaining tasks are still cancelled before the list is
                    // cleared.
                    task.cancel(true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        tasks.clear();
    }

}
