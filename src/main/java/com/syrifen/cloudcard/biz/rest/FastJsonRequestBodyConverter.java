/*
 * Converts an outgoing request object into a JSON RequestBody. fastjson serializes it to bytes,
 * which are sent with type application/json; charset=UTF-8. When LogUtil is enabled, the full body
 * is also logged.
 */
package com.syrifen.cloudcard.biz.rest;

import com.alibaba.fastjson.JSON;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.base.api.okhttp3.MediaType;
import com.syrifen.cloudcard.base.api.okhttp3.RequestBody;
import com.syrifen.cloudcard.base.api.retrofit2.Converter;
import com.syrifen.cloudcard.biz.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;

public class FastJsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

	private static final String TAG = "RequestBody";

	private static final MediaType MEDIA_TYPE = MediaType
			.parse("application/json; charset=UTF-8");
	private static final boolean DEBUG = true;

	@Override
	public RequestBody convert(T value) throws IOException {

		byte[] bytes = JSON.toJSONBytes(value);
		// DEBUG is a constant true, so logging depends only on LogUtil.isEnable(). The
		// non-short-circuit & evaluates both sides.
		if (DEBUG & LogUtil.isEnable()) {
			Log.i(TAG, new String(bytes, Charset.forName("UTF-8")));
		}
		return RequestBody.create(MEDIA_TYPE, bytes);
	}

}
