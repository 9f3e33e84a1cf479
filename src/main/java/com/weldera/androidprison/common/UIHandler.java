/*
 * Android Handler holding its target by weak reference; getRef yields null once that target is
 * collected.
 */
package com.weldera.androidprison.common;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class UIHandler<T> extends Handler{
    protected WeakReference<T> ref;

    public UIHandler(T refItem){
        super();
        ref = new WeakReference<T>(refItem);
    }

    public T getRef(){
        return ref==null? null:ref.get();
    }
}
