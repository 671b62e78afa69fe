/*
 * Long-running service that polls a server for notifications on its own thread and posts each new
 * one through NotificationUtils. onStartCommand starts the thread only when none is alive. run
 * posts at once, then every five minutes only while the app process is not running. Ids already
 * shown are kept in SharedPreferences as JSON strings stamped with the time they were stored. They
 * are sent with each request and dropped once their calendar day has passed. onDestroy interrupts
 * the thread, which ends the loop.
 */
package com.fenvilor.gamemaniasport.notification;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.net.NetApi;
import com.net.NetHttpsUtils;
import com.utils.LogShow;
import com.utils.SystemUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: 订阅消息推送服务
 */
public class PushService extends Service implements Runnable {
	private static final String TAG = PushService.class.getSimpleName();
	/**
	 * 当前项目发送广播主题和订阅广播主题
	 */
	public static final String ACTION = "com.gamemania.push.server";
	/**
	 * 存储键值对变量
	 */
	private static final String REND_DATA = "rendData";
	/**
	 * Key for the store time in milliseconds inside each saved entry, as in
	 * {"id":"7","timer":<millis>}.
	 */
	private static final String TIMER = "timer";
	/**
	 * SharedPreferences对象
	 */
	private SharedPreferences sp;
	/**
	 * 客户端线程操作
	 */
	private Thread thread;
	/**
	 * 闹钟
	 */
	private AlarmManager am;

	/**
	 * False until a thread's first post; it forces that first request whether or not the app is
	 * running.
	 */
	private boolean isOnePost;

	@Override
	public void onCreate() {
		sp = getSharedPreferences("notification", Context.MODE_PRIVATE);
		IntentFilter filter = new IntentFilter();
		registerReceiver(receiver, filter);
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 线程未运行时启动线程并等待操作
		if (thread == null || !thread.isAlive()) {
			// Reset before the new thread starts so that its first pass always posts.
			isOnePost = false;
			thread = new Thread(this);
			thread.start();
		}
		// The default return asks the system to recreate the service after it is killed, which
		// restarts polling through this method.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void run() {
		try {
			do {
				// 首次必定请求，之后仅在APP进程不在运行时每5分钟请求一次
				if(!isOnePost || isLoop()){
					isOnePost = true;
					post();
				}
				// 1000 * 60 * 5 = 300000 ms, which is five minutes. An interrupt from onDestroy
				// throws here and ends the loop through the catch.
				Thread.sleep(1000 * 60 * 5);
			} while (true);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean isLoop() {
		// True when the package's process is not reported running, which is the only state in
		// which repeat polls are made.
		return !SystemUtils.isProessRunning(getApplicationContext(),getApplicationContext().getPackageName());
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				default:
					break;
			}
		}
	};

	public void post() {
		// The set is copied because the one returned by getStringSet must not be modified. The
		// copy is pruned, extended in the callback and written back whole.
		Set<String> set = new HashSet<>(sp.getStringSet(REND_DATA, new HashSet<String>()));
		try {
			long currentTimeMillis = System.currentTimeMillis();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				// 移除已到达时间的消息ID
				String next = iterator.next();
				JSONObject jsonObject = new JSONObject(next);
				long timer = jsonObject.getLong(TIMER);
				// Compares calendar days in the default time zone, not elapsed time. An entry
				// stored at 23:58 is removed at 00:03, while one stored at 00:01 stays until
				// midnight.
				if (!DateUtils.isSameDay(new Date(timer), new Date(currentTimeMillis))){
					LogShow.i(TAG,"clears");
					iterator.remove();
				}
			}
			NetApi netApi = NetHttpsUtils.getInstance().getRetrofit().create(NetApi.class);
			String[] array = set.toArray(new String[0]);
			String[] keyStr = new String[array.length];
			for (int i = 0; i < array.length; i++) {
				JSONObject jsonObject = new JSONObject(array[i]);
				String id = jsonObject.getString("id");
				keyStr[i] = id;
			}
			// Ids are joined with commas, so entries with ids 7 and 12 give "7,12" in HashSet
			// order. An empty set gives an empty string, and the id parameter is then left out.
			String value = StringUtils.join(keyStr, ",");
			LogShow.i(TAG, "keyStr=" + array.length + ", post Notification [value=" + value + "]");
			Map<String, String> parameters = new HashMap<>();
			if (!StringUtils.isEmpty(value)) {
				parameters.put("id", value);
			}
			Call call = netApi.notification(parameters);
			LogShow.i(TAG, "post Notification [URL='" + call.request().url().toString() + "']");
			// enqueue runs the request off this thread and returns at once, so run goes straight
			// to its sleep and the callback writes the set back later.
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						// body() is null for a non-success response. That, bad JSON or a missing
						// data array all go to the catch, which still saves the pruned set.
						String body = response.body().string();
						LogShow.i(TAG, body);
						JSONObject JSObject = new JSONObject(body);
						JSONArray dataArray = JSObject.getJSONArray("data");
						SharedPreferences.Editor edit = sp.edit();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject jsonObject = dataArray.getJSONObject(i);
							JSONObject data = new JSONObject();
							data.put("id", jsonObject.getString("id"));
							data.put(TIMER, System.currentTimeMillis());
							// Each id is added before its notification is built. If
							// sendNotification throws on the third item, the catch saves ids one
							// to three, but only the first two were shown.
							set.add(data.toString());
							sendNotification(jsonObject.toString());
						}
						edit.putStringSet(REND_DATA, set);
						edit.apply();
					} catch (Exception e) {
						LogShow.e(TAG, "notification response", e);
						sp.edit().putStringSet(REND_DATA, set).apply();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// Nothing is saved here, so the same pruning is redone on the next post.
					LogShow.i(TAG, "请求失败=" + call.request().url().toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendNotification(String string) throws JSONException {
		LogShow.i(TAG, string);
		JSONObject jsonObject = new JSONObject(string);
		Intent intent = new Intent();
		// The server id becomes both the notification id and the request code, so resending an id
		// replaces its earlier notification. A non-integer id throws JSONException to the caller.
		intent.putExtra("id", jsonObject.getInt("id"));
		intent.putExtra("title", jsonObject.getString("title"));
		intent.putExtra("text", jsonObject.getString("text"));
		intent.putExtra("ticker", jsonObject.getString("ticker"));
		intent.putExtra("subText", jsonObject.getString("subText"));
		// The open object's fields become the query of the data passed on, which WebActivity appends to appurl.
		JSONObject open = jsonObject.getJSONObject("open");
		// The builder has no scheme or authority, so the result is a query only: open
		// {"page":"news"} becomes "?page=news", with values percent-encoded.
		Uri.Builder data = new Uri.Builder();
		for (Iterator<String> keys = open.keys(); keys.hasNext(); ) {
			String key = keys.next();
			data.appendQueryParameter(key, open.getString(key));
		}
		intent.putExtra("open", data.build().toString());
		NotificationUtils.sendNotification(this, intent);
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate; a receiver left registered leaks with
		// the service.
		unregisterReceiver(receiver);
		if (thread != null) {
			thread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so it cannot be bound.
		return null;
	}
}
