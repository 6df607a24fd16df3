/*
 * Runs on a Handler and turns messages into calls on the object that UiSettingsDelegateImp.a
 * returns. Message codes 0 to 3 each pick one method and pass it a value read from the delegate
 * through b, c, d or e.
 */
package com.amap.api.mapcore2d;

import android.os.Handler;
import android.os.Message;

class UiSettingsDelegateImp$1 extends Handler {

    final UiSettingsDelegateImp controller;

    UiSettingsDelegateImp$1(UiSettingsDelegateImp delegate) {
        this.controller = delegate;

    }

    @Override
    public void handleMessage(Message message) {
        // Null messages are ignored, and so is everything while a(controller) is null.
        if(message != null && UiSettingsDelegateImp.a(controller) != null) {
            try {
                switch(message.what) {
                    case 0:
                        UiSettingsDelegateImp.a(controller).b(UiSettingsDelegateImp.b(controller));
                        break;
                    case 1:
                        UiSettingsDelegateImp.a(controller).e(UiSettingsDelegateImp.c(controller));
                        break;
                    case 2:
                        UiSettingsDelegateImp.a(controller).d(UiSettingsDelegateImp.d(controller));
                        break;
                    case 3:
                        // Codes outside 0 to 3 fall through the switch and do nothing.
                        UiSettingsDelegateImp.a(controller).c(UiSettingsDelegateImp.e(controller));
                }
            } catch (Throwable e) {
                // Throwable is caught so a failing call is logged instead of ending the handler's
                // message loop.
                bi.a(e, "UiSettingsDelegateImp", "handle_handleMessage");
            }

        }
    }
}
