package com.syratia.in.webapihelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.main.MyTabActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends one request to the web API (base URL from the "BasicUrl" setting, default Constant.BasicUrl) and hands the
 * parsed answer back to the caller by request number, on the thread that sent it.
 */
public class WebAPIHelper {
	static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// The client's one context would hold the connection of whichever request set it last, so a request
			// running beside others could take up another's released connection ("Connection has been shut down").
			// Each request keeps its own in a context of its own; what the client set is read through.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	static {
		// Callers encode their query values (the search text), so URLs are sent as given.
		client.setURLEncodingEnabled(false);
	}
	int requestNumber;
	Object caller;
	boolean is_loading;
	Context context;
	ProgressDialog progress;
	String method = "setResponse";

	public WebAPIHelper(int requestNumber, Object caller, boolean is_loading) {
		this.requestNumber = requestNumber;
		this.caller = caller;
		this.is_loading = is_loading;
		context = caller instanceof Fragment ? ((Fragment) caller).getActivity() : (Context) caller;
	}

	public void callRequest(String path) {
		client.get(url(path), handler());
	}

	public void callPostRequest(String path, RequestParams params) {
		client.post(url(path), params, handler());
	}

	String url(String path) {
		return SecurePreferences.getPreference("BasicUrl", Constant.BasicUrl, context) + path;
	}

	TextHttpResponseHandler handler() {
		if (is_loading) progress = ProgressDialog.show(context, "", "Loading...");
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				Object[] answer;
				try {
					answer = parse(body);
				} catch (Exception e) {
					onFailure(statusCode, headers, body, e);
					return;
				}
				if (answer == null || caller instanceof Fragment && !((Fragment) caller).isAdded()) return;
				Class<?>[] types = new Class<?>[answer.length];
				for (int i = 0; i < answer.length; i++)
					types[i] = answer[i] instanceof Integer ? int.class : answer[i].getClass();
				try {
					caller.getClass().getMethod(method, types).invoke(caller, answer);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
				Toast.makeText(context, "Network error, please try again.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				if (progress != null && progress.isShowing()) progress.dismiss();
			}
		};
	}

	/** The arguments of the caller's method for this answer, or null when the caller gets nothing. */
	Object[] parse(String body) throws Exception {
		switch (requestNumber) {
			case Constant.Choosecategory:
				new JSONArray(body);
				SecurePreferences.setPreference("52", body, context);
				if (context instanceof MyTabActivity) ((MyTabActivity) context).setResponseCategory(Constant.Choosecategory);
				return new Object[]{Constant.Choosecategory};
			case Constant.check_version:
				method = "setCheckVersion";
				JSONObject version = new JSONObject(body);
				return new Object[]{Constant.check_version, version.getString("path"), version.getInt("version")};
			case Constant.GetRating:
				method = "setRating";
				JSONObject like = new JSONObject(body);
				return new Object[]{like.getInt("status"), like.getInt("total_like"), like.getInt("total_unlike"), like.getInt("rating")};
			case Constant.SetRating:
			case Constant.SetRatingStar:
				method = "setRating";
				return new Object[]{body};
			case Constant.uploadvideo:
				Toast.makeText(context, new JSONObject(body).getString("message"), Toast.LENGTH_LONG).show();
				return null;
			default:
				ArrayList<FileDataContainer> list = new ArrayList<FileDataContainer>();
				JSONArray jArray = new JSONArray(body);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject Jobj = jArray.getJSONObject(i);
					FileDataContainer data = new FileDataContainer();
					data.status = Jobj.getString("status");
					data.id = Jobj.getString("id");
					data.file_name = Jobj.getString("file_name");
					data.extension = Jobj.getString("extension");
					data.url = Jobj.getString("url");
					data.preview = Jobj.getString("preview");
					data.size = Jobj.getString("size");
					data.category_name = Jobj.getString("category_name");
					data.download = Jobj.getString("download");
					data.description = Jobj.optString("description");
					data.isAd = Jobj.optBoolean("isAd");
					list.add(data);
				}
				return new Object[]{requestNumber, list};
		}
	}
}
