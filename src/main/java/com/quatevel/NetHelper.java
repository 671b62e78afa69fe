/*
 * Performs a blocking HTTP GET through a shared Retrofit client and returns the body as text, or
 * null when the status is not 200. Transport errors propagate to the caller, and since execute is
 * synchronous, it has to be called off the Android main thread.
 */
package com.quatevel;

import com.net.NetApi;
import com.net.NetHttpsUtils;
import com.utils.LogShow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class NetHelper {
	private static final String TAG = NetHelper.class.getSimpleName();

	/**
	 * 获取http get方式string
	 * 
	 * @param strURL
	 * @return 响应内容，非200时为null
	 * @throws Exception
	 */
	public static String httpStringGet(String strURL) throws Exception {
		return httpStringGet(strURL, "utf-8");
	}

	/**
	 * 获取http get方式string
	 * 
	 * @param strURL
	 * @param charset
	 * @return 响应内容，非200时为null
	 * @throws Exception
	 */
	public static String httpStringGet(String strURL, String charset) throws Exception {
		BufferedReader bin = null;
		String result = null;
		try {
			NetApi netApi = NetHttpsUtils.getInstance().getRetrofit().create(NetApi.class);

			Response<ResponseBody> response = netApi.getVserion(strURL).execute();

			if (response.code() == 200) {
				// The body is decoded with the given charset and rebuilt line by line. Every line,
				// including the last, then ends with the platform line separator, whatever the
				// original line endings were.
				bin = new BufferedReader(new InputStreamReader(response.body().byteStream(), charset));
				StringBuilder buffer = new StringBuilder("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = bin.readLine()) != null) {
					buffer.append(line);
					buffer.append(NL);
				}
				bin.close();

				result = buffer.toString();
			}
			LogShow.i(TAG, result);
		} finally {
			// Closes the reader when reading fails before the close above; closing an already
			// closed BufferedReader again has no effect.
			if (bin != null) {
				try {
					bin.close();
				} catch (IOException e) {
					LogShow.d(TAG, e.toString());
				}
			}
		}
		return result;
	}

}
