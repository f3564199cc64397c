/*
 * Base class for network request callbacks. Constructing it binds an Activity and, when
 * toastOnError is true, shows a loading dialog at once. response() closes the dialog and then
 * classifies the result on the UI thread if an Activity is bound, or on the calling thread if not.
 * Status 200 is parsed as JSON and passed to callbackSuccess; a negative status, any other status
 * or a JSON parse failure goes to callbackError instead.
 */
package com.pridanix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.pridanix.widget.LoadingDialog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 网络请求回调
 */
public abstract class HttpCallback {
	/**
	 * Controls both the loading dialog shown at construction and the network toast after a failed
	 * status.
	 */
	private  boolean toastOnError;
	protected LoadingDialog progressDialog;
	private Activity activity;


	protected void showLoading() {
		showProgress(true, null);
	}

	protected void showProgress(boolean showLogo, String tips) {
		if (!activity.isFinishing() || progressDialog == null)
			progressDialog = new LoadingDialog(activity, showLogo);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A text message is set only when the logo style is off; showLoading passes the logo style
		// with no text.
		if (tips != null && !showLogo)
			progressDialog.setMessage(tips);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void hideProgress() {
		// A destroyed activity's windows are already gone, so the reference is only dropped.
		if (activity == null || activity.isDestroyed()) {
			progressDialog = null;
		} else if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
    // 构造方法
	public HttpCallback(Activity activity) {
		bindActivity(activity, true);
	}

	public HttpCallback(Activity activity, boolean toastOnError) {
		bindActivity(activity, toastOnError);
	}

	protected void bindActivity(Activity activity, boolean toastOnError) {
		this.activity = activity;
		this.toastOnError = toastOnError;
		if (this.activity != null && toastOnError) {
			showLoading();
		}
	}

	// HTTP请求格式判断
	private void dispatchResponse(String response, int statusCode, String error) {
		// Negative statuses pass the caller's error text through unchanged. Other failures get
		// fixed text: for example, 504 becomes "gateway timeout 504" and 404 gets the unknown-code
		// message.
		if (statusCode < 0) { // 一般情境下无法访问互联网
			callbackError(error);
		} else if (statusCode == HttpURLConnection.HTTP_OK) { // 正常返回
			parseSuccess(response);
			// Returning here skips the network toast, so a 200 reply whose body is not valid JSON
			// reaches callbackError("JSONException") without a toast.
			return;
		} else {
			switch (statusCode) {
			case HttpURLConnection.HTTP_CLIENT_TIMEOUT: // 访问超时
				callbackError("client timeout " + statusCode);
				break;
			case HttpURLConnection.HTTP_INTERNAL_ERROR: // 查询服务器错误
				callbackError("server error " + statusCode);
				break;
			case HttpURLConnection.HTTP_BAD_GATEWAY: // 报错
				callbackError("bad gateway " + statusCode);
				break;
			case HttpURLConnection.HTTP_UNAVAILABLE: // end-point service 不可访问
				callbackError("unavailable " + statusCode);
				break;
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT: // 连接服务器超时
				callbackError("gateway timeout " + statusCode);
				break;
			default:
				callbackError(" **unknown response code**.");
				break;
			}
		}
		if (activity != null && toastOnError) {
			Toast.makeText(activity, "网络状态不佳，请检查网络！", Toast.LENGTH_LONG).show();
		}
	}

	public void response(final String response, final int statusCode,
			final String error) {
		hideProgress();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dispatchResponse(response, statusCode, error);
				}
			});
		} else {
			dispatchResponse(response, statusCode, error);
		}
	}

	// 解析成功返回的数据
	private void parseSuccess(String response) {
		try {
			JSONObject json = new JSONObject(response);
			callbackSuccess(json);
		} catch (JSONException e) {
			callbackError("JSONException");
			e.printStackTrace();
		}
	}
	// 请求失败回调
	public abstract void callbackError(String error);
	// 请求成功回调
	public abstract void callbackSuccess(JSONObject jsonObject);
}
