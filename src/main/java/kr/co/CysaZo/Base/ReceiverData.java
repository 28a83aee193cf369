/*
 * Holds an intent filter and the broadcast receiver it belongs to, both fixed at construction, so
 * a screen can register and unregister them as one pair.
 */
package kr.co.CysaZo.Base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * 화면에서 등록/해제할 리시버와 그 필터를 묶는다.
 */
public class ReceiverData {
    private final IntentFilter intentFilter;
    private final BroadcastReceiver receiver;

    public ReceiverData(IntentFilter intentFilter, BroadcastReceiver receiver) {
        this.intentFilter = intentFilter;
        this.receiver = receiver;
    }

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    public IntentFilter getIntentFilter() {
        return intentFilter;
    }
}
