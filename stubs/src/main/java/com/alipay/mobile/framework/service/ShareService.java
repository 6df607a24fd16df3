package com.alipay.mobile.framework.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.common.share.ShareException;
import com.alipay.mobile.framework.service.ext.ExternalService;

/**
 * Stand-in for the framework's share service: the channels' own apps can't be had, so a share
 * goes to Android's share sheet as text, and the listener hears that it was handed on.
 */
public class ShareService extends ExternalService {
    private ShareActionListener listener;

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    /**
     * Each init method in this stub drops its keys, unlike the framework's service, which
     * registers them for that channel's shares.
     */
    public void initWeixin(String appId, String appSecret) {
    }

    public void initQQ(String appId) {
    }

    public void initQZone(String appId) {
    }

    public void initDingDing(String appId) {
    }

    public void initAlipayContact(String appId) {
    }

    public void initWeiBo(String appKey, String appSecret, String redirectUrl) {
    }

    public void setShareActionListener(ShareActionListener listener) {
        this.listener = listener;
    }

    /**
     * The shareType and biz arguments pick no channel here; every share goes to the share sheet.
     */
    public void silentShare(ShareContent content, int shareType, String biz) {
        Context context = getMicroApplicationContext().getTopActivity().get();
        if (context == null) {
            if (listener != null) {
                listener.onException(shareType, new ShareException(1002, "no screen to share from"));
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, content.getContent() + (content.getUrl() == null ? "" : " " + content.getUrl()));
        Intent chooser = Intent.createChooser(send, content.getTitle());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        if (listener != null) {
            listener.onComplete(shareType);
        }
    }

    public interface ShareActionListener {
        void onComplete(int shareType);

        void onException(int shareType, ShareException e);
    }
}
