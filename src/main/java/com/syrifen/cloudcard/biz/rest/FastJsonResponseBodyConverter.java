/*
 * Converts an HTTP response body into an object of the target type with fastjson. The body is read
 * fully as UTF-8 and optionally logged, then parsed. A parse error yields null rather than an
 * exception.
 */
package com.syrifen.cloudcard.biz.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.base.api.okhttp3.ResponseBody;
import com.syrifen.cloudcard.base.api.okio.BufferedSource;
import com.syrifen.cloudcard.base.api.okio.Okio;
import com.syrifen.cloudcard.base.api.retrofit2.Converter;
import com.syrifen.cloudcard.biz.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Type;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

	private static final String TAG = "Response";
	private final Type type;
	private static final boolean DEBUG = true;

	public FastJsonResponseBodyConverter(Type type) {
		this.type = type;
	}

	@Override
	public T convert(ResponseBody value) throws IOException {
		BufferedSource source = Okio.buffer(value.source());
		String tempStr;
		// Reads the whole body into memory. The finally block closes the source even when reading
		// throws.
		try {
			tempStr = source.readUtf8();
		} finally {
			source.close();
		}
		if (DEBUG & LogUtil.isEnable() && tempStr != null) {
			// Logs at most the first 2000 characters, so large responses appear truncated in the
			// log.
			if (tempStr.length() < 2000) {
				Log.i(TAG, tempStr);
			} else {
				Log.i(TAG, tempStr.substring(0, 2000));
			}
		}

		T t = null;
		try {
			t = JSON.parseObject(tempStr, type);
		} catch (JSONException e) {
			String tmp = e.getLocalizedMessage();
			tmp = tmp.length() > 200 ? tmp.substring(0, 200) : tmp;
			Log.e(TAG, tmp);
		}
		return t;
	}

}
