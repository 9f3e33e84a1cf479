/*
 * Base for fragments whose view is built in two fixed steps and which can post messages to a
 * UIHandler supplied by the host. onCreateView is final: it stores the result of getViewByLayout
 * in view and then passes that view to initViewAction, so subclasses bind their views in
 * initViewAction.
 */
package com.weldera.androidprison.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.weldera.androidprison.common.UIHandler;
import com.weldera.androidprison.data.AppUseInfoModel;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    protected View view;
    private UIHandler mActivityHandler;

    public void setActivityHandler(UIHandler mActivityHandler) {
        this.mActivityHandler = mActivityHandler;
    }

    /**
     * Without a handler set, the message is logged and dropped, not queued.
     */
    protected void setMessageToActivity(Message msg){
        if (mActivityHandler == null){
            Log.i("BaseFragment", "setMessageToActivity error");
            return;
        }
        mActivityHandler.sendMessage(msg);
    }

    /**
     * Falls back to a fresh Message so callers can fill one in even before setActivityHandler has
     * been called.
     */
    protected Message obtainMessage(){
        if (mActivityHandler != null){
            return mActivityHandler.obtainMessage();
        }else {
            return new Message();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = getViewByLayout(inflater, container, savedInstanceState);
        initViewAction(view);
        return view;
    }

    public abstract View getViewByLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initViewAction(View view);

    /**
     * Empty default, so calling it on a subclass that does not override it does nothing.
     */
    public void setAppUseTimeHint(List<AppUseInfoModel> appUseInfoModelList) {

    }
}
