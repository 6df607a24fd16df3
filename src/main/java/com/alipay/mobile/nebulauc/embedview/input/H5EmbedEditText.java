/*
 * Embeds a native single-line text field in a web page and keeps it in step with the page's script
 * through bridge events. The page sends style and content data, which is stored in fields and
 * applied to the field on the main thread. A tap or a "focus" message makes the field focusable,
 * opens the soft keyboard and reports "focus". When the keyboard is reported shown, the web view
 * scrolls to reveal the field, and a layout listener watches the visible height to notice the
 * keyboard closing. Edits become keydown/keyup/input events, and every exit path ends in
 * clearFocusAndHideKeyboard, which undoes the scroll, listeners and receiver through
 * resetViewState.
 */
package com.alipay.mobile.nebulauc.embedview.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.keyboard.H5KeyboardManager;
import com.alipay.mobile.nebula.provider.H5AlipayFontProvider;
import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.view.H5BaseEmbedView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class H5EmbedEditText extends H5BaseEmbedView implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnLayoutChangeListener, View.OnTouchListener, TextView.OnEditorActionListener, H5OnSoftKeyboardListener {
  private static final String TAG = "H5EmbedEditText";
  private static final String TEXT_VALUE = "value";
  private static final String TEXT_FONT_FAMILY = "fontFamily";
  private static final String TEXT_COLOR = "color";
  private static final String TEXT_SIZE = "fontSize";
  private static final String TEXT_HINT_TEXT = "placeHolderValue";
  private static final String TEXT_HINT_COLOR = "placeHolderColor";
  private static final String TEXT_HINT_SIZE = "placeHolderSize";
  private static final String TEXT_MAX_LENGTH = "maxlength";
  private static final String TEXT_ALIGN = "textAlign";
  private static final String TEXT_SELECT_START = "selectionStart";
  private static final String TEXT_SELECT_END = "selectionEnd";
  private static final String TEXT_RETURN_TYPE = "returnType";
  private static final String TEXT_CURSOR = "cursor";
  private static final String TEXT_CAN_RETURN = "canReturn";
  private static final String TEXT_DISABLED = "disabled";
  private static final String TEXT_CAN_PASTE = "canPaste";
  /**
   * Static, so it is shared by every instance; renderEditText and destroy both set it to zero, so
   * render work is always posted with no delay.
   */
  private static int mDelayTime = 0;
  private View mWebView;
  private View mContainer;
  private H5EmbedBaseEditText mEditText;
  private Context mContext;
  /**
   * Sum of every scroll applied to the web view to reveal the field. resetViewState scrolls back
   * by its negation, and onTouch adds it to raw y so touches compare against bounds captured
   * before scrolling.
   */
  private int mScrollY = 0;
  private int mHeight = 0;
  /**
   * Field bounds taken on the first click of an editing session. Null when focus came from a
   * "focus" message, in which case touches outside the field do not blur it.
   */
  private RectF mOldRectF = null;
  private String mViewId;
  private H5BridgeContext mBridgeContext;
  private boolean mDisabled = false;
  private boolean mCanPaste = true;
  private String mTextValue = "";
  private String mTextSize = "17px";
  private String mFontFamily = "";
  private String mTextColor = "rgb(0, 0, 0)";
  private String mTextHint = "";
  private String mHintColor = "rgb(0, 0, 0)";
  private String mHintSize = "17px";
  /**
   * -1 until a render supplies "maxlength"; it is passed to setMaxLength as is.
   */
  private int mMaxLength = -1;
  private String mTextAlign = "start";
  private int mSelectStart = -1;
  private int mSelectEnd = -1;
  private String mReturnType = "done";
  private int mCursor = -1;
  private boolean mCanReturn = true;
  private boolean mIsTextArea = false;
  /**
   * Line count last reported; a "linechange" event is sent only while mIsTextArea is true and this
   * differs from the field's current line count.
   */
  private int mTextLineCounts = 1;
  /**
   * When true, the next onLayoutChange only clears it and skips the keyboard-closed check.
   */
  private boolean mReceivedKeyDown = false;
  private H5HideInPageInputReceiver mHideInPageInputReceiver;
  /**
   * Zero or the full screen height both mean no keyboard-open height has been recorded, so
   * onLayoutChange only stores the new height and does not blur.
   */
  private int mLastContainerVisibleHeight = H5DimensionUtil.getScreenHeight(H5Utils.getContext());
  /**
   * Set once the initial cursor or selection has been applied, so later renders during editing do
   * not move the cursor; resetViewState clears it.
   */
  private boolean mIsEditing = false;
  private H5InputMethodHelper mH5InputMethodHelper;
  private H5EmbedEditTextEventDispatcher mEventDispatcher;
  private H5ResultReceiver mResultReceiver;

  /**
   * Creates the field only on the first call and returns the same view afterwards; because init
   * builds it through H5Utils.runOnMain, the returned value can still be null if that runnable has
   * not run yet.
   */
  @Override
  public View getView(int width, int height, String viewId, String mType, Map<String, String> params) {
    H5Log.d(TAG, "getView viewId: " + viewId + ", type : " + mType + ", width: " + width + ", height: " + height);
    mViewId = viewId;
    if (mEditText == null) {
      init(height, viewId, params);
    }
    return mEditText;
  }

  /**
   * The height is kept as the input height used later to compute how far to scroll; params are
   * only logged.
   */
  private void init(int height, final String viewId, Map<String, String> params) {
    mHeight = height;
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        H5Log.d(TAG, "getView, params,  " + entry.getKey() + " : " + entry.getValue());
      }
    }
    mContext = H5Utils.getContext();
    mH5InputMethodHelper = new H5InputMethodHelper(mH5Page);
    // The handler is bound to the main looper, so keyboard show and hide results arrive on the UI
    // thread, where the receiver touches views.
    mResultReceiver = new H5ResultReceiver(this, new Handler(Looper.getMainLooper()));
    mEventDispatcher = new H5EmbedEditTextEventDispatcher(mH5Page);
    H5Utils.runOnMain(new Runnable() {
      @Override
      public void run() {
        initEditText(viewId);
      }
    });
  }

  /**
   * Needs a live page whose context is an Activity; otherwise mEditText stays null, and the null
   * checks elsewhere turn later calls into no-ops.
   */
  private void initEditText(String viewId) {
    if (mH5Page == null) {
      H5Log.e(TAG, "initEditText mH5Page is NULL!");
      return;
    }
    H5Page h5Page = mH5Page.get();
    if (h5Page != null && h5Page.getContext() != null && h5Page.getContext().getContext() instanceof Activity) {
      mWebView = h5Page.getWebView().getView();
      mEditText = new H5EmbedBaseEditText(h5Page.getContext().getContext());
      mEditText.setTag(viewId);
      // Kept unfocusable until handleFocusEvent enables focus, so the keyboard opens only through
      // that path.
      mEditText.setFocusable(false);
      mEditText.setBackgroundDrawable(null);
      mEditText.setBackgroundColor(Color.WHITE);
      mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
      mEditText.setMaxLines(1);
      mEditText.setCursorVisible(true);
      mEditText.setPadding(2, 0, 0, 0);
    } else {
      H5Log.e(TAG, "initEditText, h5Page is NULL or Context is NULL or Context is not Activity");
    }
  }

  @Override
  public void onEmbedViewAttachedToWebView(int width, int height, String viewId, String mType, Map<String, String> params) {
    H5Log.d(TAG, "onEmbedViewAttachedToWebView viewId " + viewId);
  }

  @Override
  public void onEmbedViewDetachedFromWebView(int width, int height, String viewId, String mType, Map<String, String> params) {
    H5Log.d(TAG, "onEmbedViewDetachedFromWebView");
  }

  /**
   * Destroying the embed view and destroying the web view both run the same teardown.
   */
  @Override
  public void onEmbedViewDestory(int width, int height, String viewId, String mType, Map<String, String> params) {
    H5Log.d(TAG, "onEmbedViewDestroy");
    destroy();
  }

  @Override
  public void onEmbedViewParamChanged(int width, int height, String viewId, String mType, Map<String, String> params, String[] paramKeys, String[] paramValues) {
    H5Log.d(TAG, "onEmbedViewParamChanged");
  }

  @Override
  public void onEmbedViewVisibilityChanged(int width, int height, String viewId, String mType, Map<String, String> params, int reason) {
    H5Log.d(TAG, "onEmbedViewVisibilityChanged viewId " + viewId);
  }

  @Override
  public void onWebViewResume() {
    H5Log.d(TAG, "onWebViewResume");
  }

  @Override
  public void onWebViewPause() {
    H5Log.d(TAG, "onWebViewPause");
  }

  @Override
  public void onWebViewDestory() {
    H5Log.d(TAG, "onWebViewDestory");
    destroy();
  }

  /**
   * Only "focus" and "blur" are handled; any other action is logged and ignored.
   */
  @Override
  public void onReceivedMessage(String action, JSONObject jsonObject, H5BridgeContext h5BridgeContext) {
    H5Log.d(TAG, "onReceivedMessage, action: " + action + ", jsonObject : " + jsonObject);
    // focus
    if (action.equals("focus")) {
      handleFocusEvent();
    } else if (action.equals("blur")) {
      clearFocusAndHideKeyboard(false);
    }
  }

  /**
   * Each key falls back to the value already held, so a partial update keeps earlier settings. For
   * example {"value":"ab"} changes only the text. Two keys behave differently: "element" always
   * overwrites mViewId, and a missing "cursor" resets it to -1. The bridge context is kept for
   * later events, and success is reported even when data is null.
   */
  @Override
  public void onReceivedRender(JSONObject data, H5BridgeContext h5BridgeContext) {
    H5Log.d(TAG, "onReceivedRender, data : " + data);
    if (data != null) {
      mViewId = H5Utils.getString(data, "element");
      String canReturn = H5Utils.getString(data, TEXT_CAN_RETURN, null);
      // "Y" in any case gives true, any other string gives false, and a missing key keeps the
      // current value.
      mCanReturn = canReturn == null ? mCanReturn : "Y".equalsIgnoreCase(canReturn);
      mTextColor = H5Utils.getString(data, TEXT_COLOR, mTextColor);
      mCursor = H5Utils.parseInt(H5Utils.getString(data, TEXT_CURSOR, String.valueOf(-1)));
      mDisabled = H5Utils.getBoolean(data, TEXT_DISABLED, mDisabled);
      mTextSize = H5Utils.getString(data, TEXT_SIZE, mTextSize);
      mFontFamily = H5Utils.getString(data, TEXT_FONT_FAMILY, mFontFamily);
      mMaxLength = H5Utils.getInt(data, TEXT_MAX_LENGTH, mMaxLength);
      mTextHint = H5Utils.getString(data, TEXT_HINT_TEXT, mTextHint);
      mReturnType = H5Utils.getString(data, TEXT_RETURN_TYPE, mReturnType);
      mSelectStart = H5Utils.getInt(data, TEXT_SELECT_START, mSelectStart);
      mSelectEnd = H5Utils.getInt(data, TEXT_SELECT_END, mSelectEnd);
      mTextAlign = H5Utils.getString(data, TEXT_ALIGN, mTextAlign);
      mTextValue = H5Utils.getString(data, TEXT_VALUE, mTextValue);
      mCanPaste = H5Utils.getBoolean(data, TEXT_CAN_PASTE, mCanPaste);
      mHintColor = H5Utils.getString(data, TEXT_HINT_COLOR, mHintColor);
      mHintSize = H5Utils.getString(data, TEXT_HINT_SIZE, mHintSize);
      renderEditText();
    }
    mBridgeContext = h5BridgeContext;
    JSONObject result = new JSONObject();
    result.put("success", "YES");
    h5BridgeContext.sendBridgeResult(result);
  }

  /**
   * The text length is taken from mTextValue before posting and is used to place the cursor inside
   * the posted work.
   */
  private void renderEditText() {
    final int textLength = (mTextValue == null) ? 0 : mTextValue.length();
    mDelayTime = 0;
    H5Utils.runOnMain(new Runnable() {
      @Override
      public void run() {
        if (mEditText != null) {
          // The watcher is removed before the text is replaced so this programmatic change does
          // not send keydown/input events back to the page; it is added again at the end.
          mEditText.removeTextChangedListener(H5EmbedEditText.this);
          mEditText.setTextColor(mTextColor);
          mEditText.getText().replace(0, mEditText.getText().length(), mTextValue);
          mEditText.setTextSize(mTextSize);
          // A custom typeface is loaded only for this family name, from a path given by a
          // provider; if the provider, the path or loading is missing or fails, the current
          // typeface stays.
          if ("AlipayNumber".equals(mFontFamily)) {
            H5AlipayFontProvider fontProvider = (H5AlipayFontProvider)H5Utils.getProvider(H5AlipayFontProvider.class.getName());
            if (fontProvider != null) {
              String fontPath = fontProvider.getAlipayNumberTtfPath();
              if (!TextUtils.isEmpty(fontPath)) {
                try {
                  Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
                  mEditText.setTypeface(typeface);
                } catch (Throwable e) {
                  H5Log.e(TAG, "setTypeface : ", e);
                }
              }
            }
          }
          mEditText.setHint(mTextHint);
          mEditText.setHintTextColor(mHintColor);
          mEditText.setImeOption(mReturnType);
          mEditText.setMaxLength(mMaxLength);
          mEditText.setTextAlign(mTextAlign);
          mEditText.setBackgroundColor(Color.WHITE);
          // The cursor is placed only on the first render since the last reset. When both
          // selection ends are zero or less, for example 0 and 0, setCursor(textLength, mCursor)
          // is used; with 2 and 5, setSelection(textLength, 2, 5) is used.
          if (!mIsEditing) {
            if (mSelectStart <= 0 && mSelectEnd <= 0) {
              mEditText.setCursor(textLength, mCursor);
            } else {
              mEditText.setSelection(textLength, mSelectStart, mSelectEnd);
            }
            mIsEditing = true;
          }
          // Disabling removes only the click path into handleFocusEvent; a "focus" bridge message
          // still focuses the field.
          mEditText.setOnClickListener(mDisabled ? null : H5EmbedEditText.this);
          mEditText.addTextChangedListener(H5EmbedEditText.this);
        }
      }
    }, mDelayTime);
  }

  /**
   * Tears down the current field, so mEditText is null and init always builds a new one;
   * renderEditText then reapplies the stored render properties to it.
   */
  @Override
  public View getSpecialRestoreView(int width, int height, String viewId, String mType, Map<String, String> params) {
    H5Log.d(TAG, "getSpecialRestoreView viewId: " + viewId + ", type : " + mType + ", width: " + width + ", height: " + height + ", params: " + params);
    destroy();
    if (mEditText == null) {
      init(height, viewId, params);
    }
    renderEditText();
    return mEditText;
  }

  @Override
  public Bitmap getSnapshot(int width, int height, String viewId, String mType, Map<String, String> params) {
    return null;
  }

  @Override
  public void triggerPreSnapshot() {
  }

  /**
   * Losing focus is treated as a blur that did not come from the return key.
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    H5Log.d(TAG, "onFocusChange : " + hasFocus);
    if (!hasFocus) {
      clearFocusAndHideKeyboard(false);
    }
  }

  /**
   * The keyboard flag is cleared only while a hide receiver is registered, meaning editing is
   * active. This check has to come before resetViewState, which nulls that receiver. The helper
   * and result receiver are nulled, so init must run again before the field can be focused.
   */
  @SuppressLint("ClickableViewAccessibility")
  private void destroy() {
    H5Log.d(TAG, "destroy");
    if (mHideInPageInputReceiver != null) {
      H5KeyboardManager.getInstance().setInPageRenderInputShowing(false);
    }
    resetViewState();
    if (mEditText != null) {
      mEditText.setOnTouchListener(null);
      mEditText.setOnFocusChangeListener(null);
      mEditText.setOnClickListener(null);
      mEditText.setOnSoftKeyboardListener(null);
      mEditText.setOnEditorActionListener(null);
      mEditText = null;
    }
    if (mContainer != null) {
      mContainer.setOnTouchListener(null);
      mContainer.removeOnLayoutChangeListener(this);
      mContainer = null;
    }
    mOldRectF = null;
    mResultReceiver = null;
    mH5InputMethodHelper = null;
    mDelayTime = 0;
  }

  /**
   * Undoes one editing session. Listeners are removed, the field is made unfocusable, the web view
   * is scrolled back, and the broadcast receiver is unregistered. The text watcher is removed as
   * well, so edits send no events until the next render adds it back.
   */
  private void resetViewState() {
    if (mEditText != null) {
      mEditText.removeTextChangedListener(this);
      mEditText.setOnTouchListener(null);
      mEditText.setOnFocusChangeListener(null);
      mEditText.setOnSoftKeyboardListener(null);
      mEditText.setOnEditorActionListener(null);
      mEditText.setFocusableInTouchMode(false);
      mEditText.setFocusable(false);
      mEditText.clearFocus();
    }
    if (mWebView != null) {
      mWebView.setOnTouchListener(null);
      // Scrolls back by the accumulated total before it is zeroed. For example, after scrolls of
      // 120 and 80, mScrollY is 200 and this calls scrollBy(0, -200).
      mWebView.scrollBy(0, -mScrollY);
    }
    if (mContainer != null) {
      mContainer.removeOnLayoutChangeListener(this);
    }
    mOldRectF = null;
    mIsEditing = false;
    H5Log.d(TAG, "onTouch scrollBy : " + mScrollY);
    mScrollY = 0;
    if (mHideInPageInputReceiver != null) {
      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(H5Utils.getContext());
      localBroadcastManager.unregisterReceiver(mHideInPageInputReceiver);
      mHideInPageInputReceiver = null;
    }
    // Zero makes the first layout change after the next keyboard show only record a height instead
    // of judging it.
    mLastContainerVisibleHeight = 0;
  }

  /**
   * Builds the view's bounds from its window position plus its current width and height.
   */
  public static RectF calcViewScreenLocation(View view) {
    int[] location = new int[2];
    view.getLocationInWindow(location);
    return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
  }

  /**
   * Installed on the page content view while focused. The raw y is shifted by mScrollY to match
   * bounds captured before scrolling. For example, bounds 900 to 1000 with a scroll of 300 show
   * the field at 600 to 700, so a touch at 650 checks 950 and counts as inside. It always returns
   * false, so normal touch handling continues.
   */
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    float x = event.getRawX(), y = event.getRawY();
    H5Log.d(TAG, "onTouch mEditText hashCode : " + mEditText.hashCode());
    H5Log.d(TAG, "event.getRawX() : " + x);
    H5Log.d(TAG, "event.getRawY() : " + y);
    H5Log.d(TAG, "webView.scrollY : " + mWebView.getScrollY());
    y += mScrollY;
    boolean isInViewRect;
    if (mOldRectF != null) {
      isInViewRect = mOldRectF.contains(x, y);
      if (!isInViewRect && event.getAction() == MotionEvent.ACTION_DOWN) {
        H5Log.d(TAG, "onTouch ACTION_DOWN");
        clearFocusAndHideKeyboard(false);
      }
    }
    return false;
  }

  /**
   * Does the hide and sends "blur" only when both the field and the container exist, which
   * handleFocusEvent sets up. The event carries "r" when the return key caused it and "0"
   * otherwise, plus the current text. The showing flag is cleared in every case.
   */
  public void clearFocusAndHideKeyboard(boolean clickReturn) {
    if (mEditText != null && mContainer != null) {
      resetViewState();
      mH5InputMethodHelper.hideSoftInputFromWindow(mEditText.getWindowToken(), 0x2, mResultReceiver);
      mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "blur", 0, clickReturn ? "r" : "0", "", mEditText.getText().toString());
    }
    //change flag when hide
    H5KeyboardManager.getInstance().setInPageRenderInputShowing(false);
  }

  /**
   * Bounds are captured once per session, before focusing scrolls the web view, so onTouch can
   * later undo the scroll offset.
   */
  @Override
  public void onClick(View v) {
    if (mOldRectF == null) {
      mOldRectF = calcViewScreenLocation(mEditText);
    }
    H5Log.d(TAG, "onClick : " + mOldRectF.left + ", " + mOldRectF.top + ", " + mOldRectF.right + ", " + mOldRectF.bottom);
    handleFocusEvent();
  }

  /**
   * First dismisses the page's custom keyboard and any native input. The rest runs only when the
   * field is not already focused, so repeated focus requests do not register a second broadcast
   * receiver. mContainer is set before the keyboard is shown, because the shown result attaches
   * the layout listener to it.
   */
  private void handleFocusEvent() {
    hideCustomKeyboardAndNativeInput();
    if (null != mEditText && !mEditText.hasFocus()) {
      mEditText.setOnEditorActionListener(this);
      mEditText.setOnSoftKeyboardListener(this);
      mEditText.setFocusable(true);
      mEditText.setFocusableInTouchMode(true);
      mEditText.requestFocus();
      mContainer = mH5Page.get().getContentView();
      //change flag when show
      H5KeyboardManager.getInstance().setInPageRenderInputShowing(true);
      // The result receiver gets the show result, and only RESULT_SHOWN starts the scroll and
      // keyboard-close tracking.
      mH5InputMethodHelper.showSoftInput(mEditText, 0, mResultReceiver);
      mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "focus", 0, "0", "", "");
      if (mContainer != null) {
        mContainer.setOnTouchListener(this);
      }
      registerHideInPageRenderInputReceiver();
    }
  }

  /**
   * Any local broadcast with this action blurs the field; the receiver holds the field weakly and
   * is unregistered in resetViewState.
   */
  private void registerHideInPageRenderInputReceiver() {
    mHideInPageInputReceiver = new H5HideInPageInputReceiver(this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("alipay.intent.action.HIDE_IN_PAGE_RENDER_KEYBOARD");
    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(H5Utils.getContext());
    localBroadcastManager.registerReceiver(mHideInPageInputReceiver, intentFilter);
  }

  /**
   * calls the jsbridge hideCustomInputMethod4NativeInput event and hides the native input
   */
  private void hideCustomKeyboardAndNativeInput() {
    // The script call needs a page and web view; the native input is hidden either way.
    if (mH5Page != null && mH5Page.get().getWebView() != null) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("javascript:");
      stringBuilder.append("AlipayJSBridge.call('hideCustomInputMethod4NativeInput');");
      mH5Page.get().getWebView().evaluateJavascript(stringBuilder.toString(), null);
    }
    H5KeyboardManager.getInstance().hideNativeInput();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /**
   * Turns each edit into page events from the inserted count. A count of zero, meaning a pure
   * deletion, sends keydown, keyup and input with code 46. A count of one sends the inserted
   * character's code, so typing 'a' at start 2 of "xya" sends 97 and "a". A larger count, such as
   * a paste, sends only "input" with the inserted substring and code -1.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    H5Log.debug(TAG, "onTextChanged s " + s + " start " + start + " before " + before + " count " + count);
    try {
      String value = s.toString();
      mTextValue = value;
      int ketCode = -1;
      String keyCodeStr = "";
      if (count == 0) {
        // web key code of delete
        ketCode = 46;
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keydown", ketCode, keyCodeStr, "", value);
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keyup", ketCode, keyCodeStr, "", value);
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "input", ketCode, keyCodeStr, "", value);
      } else if (count == 1) {
        char keyCode = value.charAt(start);
        int keyCodeInt = keyCode;
        // '.' has character code 46, the same code used for delete above, so it is remapped to
        // keep the two distinguishable.
        if (keyCode == '.') {
          // web key code of period
          keyCodeInt = 190;
        }
        ketCode = keyCodeInt;
        keyCodeStr = String.valueOf(keyCode);
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keydown", ketCode, keyCodeStr, "", value);
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keyup", ketCode, keyCodeStr, "", value);
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "input", ketCode, keyCodeStr, "", value);
      } else if (count > 1) {
        keyCodeStr = value.substring(start, start + count);
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "input", ketCode, keyCodeStr, "", value);
      }
      // In text-area mode, a change in line count also reports the new count and measured height
      // as extra JSON.
      if (mEditText != null && mIsTextArea && mTextLineCounts != mEditText.getLineCount()) {
        mTextLineCounts = mEditText.getLineCount();
        JSONObject extData = new JSONObject();
        extData.put("lineCount", mTextLineCounts);
        extData.put("height", mEditText.getMeasuredHeight());
        mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "linechange", ketCode, keyCodeStr, extData.toString(), value);
      }
    } catch (Throwable t) {
      H5Log.e(TAG, "onTextChanged exception ", t);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  /**
   * Handles only search, done, next, go and send. It sends keydown with code 13 and the current
   * text, then blurs with the return marker when mCanReturn allows it. Returning true marks those
   * actions as consumed; any other action returns false.
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    if (null != mEditText && isValidEnterType(actionId)) {
      String content = mEditText.getText().toString();
      H5Log.debug(TAG, "onEditorAction actionId isValidEnterType");
      // web key code of enter
      mEventDispatcher.sendEventToWeb(mBridgeContext, mViewId, "keydown", 13, "", "", content);
      if (mCanReturn) {
        clearFocusAndHideKeyboard(true);
      } else {
        H5Log.d(TAG, "onEditorAction prevent hide ime");
      }
      handled = true;
    }
    return handled;
  }

  private boolean isValidEnterType(int actionId) {
    return (EditorInfo.IME_ACTION_SEARCH == actionId || EditorInfo.IME_ACTION_DONE == actionId
            ||EditorInfo.IME_ACTION_NEXT == actionId ||EditorInfo.IME_ACTION_GO == actionId
            || EditorInfo.IME_ACTION_SEND == actionId);
  }

  /**
   * Registered on the container only after the keyboard is reported shown. The window's visible
   * bottom edge is used as the visible height. For example, going from 1200 to 2000 is a rise of
   * 800: on API 28 or later it exceeds 500 and blurs, and on earlier versions it blurs only if 800
   * is at least the helper's keyboard height. The current height is always recorded for the next
   * comparison.
   */
  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    if (mReceivedKeyDown) {
      mReceivedKeyDown = false;
    } else if (mContainer != null) {
      Rect rect = new Rect();
      mContainer.getWindowVisibleDisplayFrame(rect);
      int currentContainerVisibleHeight = rect.bottom;
      H5Log.d(TAG, "onLayoutChange current visible height : " + currentContainerVisibleHeight);
      H5Log.e(TAG, "onLayoutChange last visible height : " + mLastContainerVisibleHeight);
      if (mLastContainerVisibleHeight == 0 || mLastContainerVisibleHeight == H5DimensionUtil.getScreenHeight(mContext)) {
        H5Log.e(TAG, "onLayoutChange not hide");
      } else if (Build.VERSION.SDK_INT >= 28 && (currentContainerVisibleHeight - mLastContainerVisibleHeight) > 500) {
        // android 9 dismiss system keyboard
        clearFocusAndHideKeyboard(false);
      } else if ((currentContainerVisibleHeight - mLastContainerVisibleHeight) >= mH5InputMethodHelper.getSystemKeyboardHeight()) {
        // dismiss system keyboard
        clearFocusAndHideKeyboard(false);
      }
      mLastContainerVisibleHeight = currentContainerVisibleHeight;
    }
  }

  /**
   * Returning false leaves keyboard display to the system; the custom keyboard callbacks below do
   * nothing.
   */
  @Override
  public boolean displaySoftKeyboard(String content, int inputType) {
    return false;
  }

  @Override
  public void onCustomKeyboardHide() {
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  public void onPushWindow() {
  }

  /**
   * A key event delivered before the input method sees it ends editing the same way a blur does.
   */
  @Override
  public void onKeyPreIme() {
    clearFocusAndHideKeyboard(false);
  }

  /**
   * Adds to the total instead of replacing it, so resetViewState can undo every scroll at once.
   */
  public void setScrollY(int scrollY) {
    mScrollY += scrollY;
  }

  /**
   * The height given to init, used by the result receiver to work out the scroll needed.
   */
  public int getInputHeight() {
    return mHeight;
  }

  public View getContainer() {
    return mContainer;
  }

  public View getWebView() {
    return mWebView;
  }

  public H5InputMethodHelper getH5InputMethodHelper() {
    return mH5InputMethodHelper;
  }

  public H5Page getH5page() {
    return mH5Page != null ? mH5Page.get() : null;
  }

  public H5EmbedBaseEditText getEditText() {
    return mEditText;
  }

  /**
   * Holds the field weakly, so registration with LocalBroadcastManager does not keep it alive; a
   * received broadcast blurs it if it still exists.
   */
  private static class H5HideInPageInputReceiver extends BroadcastReceiver {
    private WeakReference<H5EmbedEditText> editTextWeakReference;

    public H5HideInPageInputReceiver(H5EmbedEditText embedEditText) {
      editTextWeakReference = new WeakReference<>(embedEditText);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (editTextWeakReference != null) {
        H5EmbedEditText embedEditText = editTextWeakReference.get();
        if (embedEditText != null) {
          embedEditText.clearFocusAndHideKeyboard(false);
        }
      }
    }
  }

  /**
   * Receives the input method's show and hide results on the main looper, holding the field
   * weakly. On shown, it starts layout tracking and scrolls the web view to reveal the field. On
   * hidden, it stops layout tracking. Other result codes are ignored.
   */
  private static class H5ResultReceiver extends ResultReceiver {
    private WeakReference<H5EmbedEditText> mEditTextRef;

    public H5ResultReceiver(H5EmbedEditText embedEditText, Handler handler) {
      super(handler);
      mEditTextRef = new WeakReference<>(embedEditText);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
      super.onReceiveResult(resultCode, resultData);
      H5Log.d(TAG, "onReceiveResult : " + resultCode + ", " + (resultData == null ? "" : resultData.toString()));
      switch (resultCode) {
        case InputMethodManager.RESULT_SHOWN:
          H5Log.d(TAG, "onReceiveResult, keyboard show success");
          H5EmbedEditText embedEditText = null;
          if (mEditTextRef != null) {
            embedEditText = mEditTextRef.get();
          }
          if (embedEditText != null) {
            final View webView = embedEditText.getWebView();
            View container = embedEditText.getContainer();
            if (container != null) {
              // Layout tracking starts only once the keyboard is up, so onLayoutChange compares
              // heights measured while it is open.
              container.addOnLayoutChangeListener(embedEditText);
            }
            final H5EmbedEditText finalEmbedEditText = embedEditText;
            final H5EmbedBaseEditText finalEditText = embedEditText.getEditText();
            // The scroll runs later on the main thread. The amount goes into mScrollY before the
            // web view scrolls, so a reset always reverses what was applied.
            H5Utils.runOnMain(new Runnable() {
              @Override
              public void run() {
                if (webView != null && finalEditText != null) {
                  int scrollY = finalEmbedEditText.getH5InputMethodHelper().getShouldScrollHeight(finalEmbedEditText.getH5page(), finalEditText, finalEmbedEditText.getInputHeight());
                  finalEmbedEditText.setScrollY(scrollY);
                  webView.scrollBy(0, scrollY);
                  H5Log.d(TAG, "getShouldScrollHeight scrollBy : " + scrollY);
                }
              }
            }, 200);
          }
          break;
        case InputMethodManager.RESULT_HIDDEN:
          H5Log.d(TAG, "onReceiveResult, keyboard hide success");
          H5EmbedEditText editText = null;
          if (mEditTextRef != null) {
            editText = mEditTextRef.get();
          }
          if (editText != null) {
            View container = editText.getContainer();
            if (container != null) {
              // Removing the listener after a confirmed hide stops later layout changes from
              // sending extra blur events.
              container.removeOnLayoutChangeListener(editText);
            }
          }
          break;
        default:
          break;
      }
    }
  }
}
