/*
 * Receives a BaseTask's progress reports and its final outcome: either a failure Throwable or a
 * result.
 */
package com.mivavan.common.asyncTask;

public interface TaskCallBack<Report, Result> {
    public static abstract class SimpleTaskCallback<Result> implements TaskCallBack<Void, Result> {
        public void onReport(Void report){}
    };

    public void onReport(Report progress);

    public void onFail(Throwable ex);

    public void onSuccess(Result result);
}
