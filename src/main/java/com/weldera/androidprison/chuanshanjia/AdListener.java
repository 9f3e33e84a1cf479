/*
 * Callback base for ad events in which every method has an empty body, so callers subclass it and
 * override only the events they need.
 */
package com.weldera.androidprison.chuanshanjia;

import android.view.View;

public class AdListener {

    public void adClose(){}
    public void adClick(){}
    public void adShow(){}
    public void adError(String msg){}
    public void adLoad(){}
    public void onRewarded(){}
    public void logoAdType(int type){}
    public void returnBanner(View view){}

}
