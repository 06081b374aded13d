/*
 * Runs one network request off the UI thread and reports an integer result code back on it,
 * optionally behind a spinner progress dialog. onPreExecute shows the dialog. doInBackground
 * either records a no-network error or calls the subclass's runRequest. onPostExecute then passes
 * the code to onRequestResult, which dismisses the dialog. Subclasses write the shared response
 * field in runRequest and read it in onRequestResult.
 */
package com.tortatix.sdk.core.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tortatix.sdk.core.bean.CommResp;
import com.tortatix.sdk.core.net.NetworkChecker;

/**
 * 基础异步任务
 */
public abstract class BaseAsyncTask extends AsyncTask {

    protected Context context;
    protected CommResp response;
    private ProgressDialog progressDialog;
    private String message;

    /**
     * 基础异步任务
     * @param context context
     * @param message 提示信息
     */
    public BaseAsyncTask(Context context, String message) {
        this.context = context;
        this.message = message;

        // A null message means no dialog is ever created; every later dialog call checks for null
        // first.
        if (this.message != null) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(this.message);
        }
    }

    public abstract Integer runRequest();

    /**
     * 执行请求后，关闭进度条
     *
     * @param result 请求结果
     */
    protected void onRequestResult(Integer result) {
        // Overrides must call this first so the dialog is dismissed whatever the result code.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Integer result;

        // A network type of -1 skips runRequest and yields code -10 with a no-network message in
        // response, so subclasses always find a response and a code.
        switch (NetworkChecker.getInstance(context).getNetworkType()) {
            // -1: 无可用网络
            case -1:
                response = new CommResp();
                response.setCode(-10);
                response.setMsg("网络不可用");
                result = response.getCode();
                break;

            default:
                result = runRequest();
                break;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        onRequestResult((Integer) result);
    }

    /**
     * 请求执行前，弹出进度框
     */
    @Override
    protected void onPreExecute() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 更新进度框提示
     *
     * @param values 进度框提示
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        // The values must be strings passed to publishProgress; only the first one is shown.
        String[] texts = (String[]) values;
        
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(texts[0]);
        }
    }
}
