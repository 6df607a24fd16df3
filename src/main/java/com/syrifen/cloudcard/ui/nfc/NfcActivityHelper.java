package com.syrifen.cloudcard.ui.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

/**
 * NFC reading for one page's activity: reader mode while it is in front; a card that comes
 * fires the page's event and, when a connect waits, runs it.
 */
public class NfcActivityHelper implements NfcAdapter.ReaderCallback {
    private Activity activity;
    private NfcAdapter adapter;
    private Runnable nfcEvent;
    private boolean connect;
    private Runnable onConnect;

    public static boolean hasNfcFunction(Activity activity) {
        return NfcAdapter.getDefaultAdapter(activity) != null;
    }

    public static boolean hasNfc(Activity activity) {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(activity);
        return nfc != null && nfc.isEnabled();
    }

    public void init(Activity activity) {
        this.activity = activity;
        adapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public boolean isInit() {
        return activity != null;
    }

    public void setNfcEvent(Runnable event) {
        nfcEvent = event;
    }

    public void setNfcConnect(boolean connect, Runnable onConnect) {
        this.connect = connect;
        this.onConnect = onConnect;
    }

    public void onResume() {
        if (adapter != null && adapter.isEnabled()) {
            adapter.enableReaderMode(activity, this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B, null);
        }
    }

    public void onPause() {
        if (adapter != null) {
            adapter.disableReaderMode(activity);
        }
    }

    public void onDestroy() {
        onPause();
        activity = null;
    }

    public void closeNfc() {
        NfcHelperImpl.getsInstance(activity).setTag(null);
    }

    public boolean isConnected() {
        return activity != null && NfcHelperImpl.getsInstance(activity).getTag() != null;
    }

    public String getTagId() {
        Tag tag = activity == null ? null : NfcHelperImpl.getsInstance(activity).getTag();
        return tag == null ? null : NfcHelperImpl.bytesToHexString(tag.getId());
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        if (IsoDep.get(tag) == null || activity == null) {
            return;
        }
        NfcHelperImpl.getsInstance(activity).setTag(tag);
        if (nfcEvent != null) {
            nfcEvent.run();
        }
        Runnable waiting = onConnect;
        if (connect && waiting != null) {
            onConnect = null;
            waiting.run();
        }
    }
}
