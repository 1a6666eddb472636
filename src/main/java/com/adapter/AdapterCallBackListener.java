package com.adapter;

/** Row events of an adapter back to its screen: msg names the event, arg1 is usually the row. */
public interface AdapterCallBackListener {
    void onListenerCallBack(int msg, int arg1, int arg2, int arg3);
}
