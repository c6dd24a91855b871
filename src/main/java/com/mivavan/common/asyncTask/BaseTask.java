/*
 * Runs background work as an AsyncTask and hands the outcome to an optional TaskCallBack. Progress
 * goes to onReport. At the end, onFail gets the stored error if a subclass called fail() during
 * the work; otherwise onSuccess gets the result.
 */
package com.mivavan.common.asyncTask;

import android.os.AsyncTask;

public abstract class BaseTask<Params, Report, Result> extends AsyncTask<Params, Report, Result> {
    protected TaskCallBack<Report, Result> mCallback;

    private Throwable mError = null;
    
	private boolean mIsFailed = false;

    public static abstract class SimpleTask<Params, Result> extends BaseTask<Params, Void, Result> {
    }

    public final BaseTask<Params, Report, Result> setCallback(TaskCallBack<Report, Result> callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected void onProgressUpdate(Report... values) {
        // Only the first value of each publishProgress call reaches the callback.
        if (null != mCallback){
            mCallback.onReport(values[0]);
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (null != mCallback){
        	if (mIsFailed){
        		mCallback.onFail(mError);
        	}else{
        		mCallback.onSuccess(result);
        	}
        }
    }
    
    protected final void fail(String error){
    	fail(new Throwable(error));
    }
    
    protected final void fail(Throwable ex){
    	mIsFailed = true;
    	mError = ex;
    }
    
    public boolean isFailed(){
    	return mIsFailed;
    }

    protected void trySleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
