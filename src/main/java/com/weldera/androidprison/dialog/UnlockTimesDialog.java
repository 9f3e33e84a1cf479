/*
 * Full-screen popup with a non-cyclic wheel of unlock counts from 0 to 10, opened on the count
 * PrisonManager reports as the default. The caller attaches the confirm action with
 * setLockClickListener and reads the choice back with getSelectUnlockTime, while deny just
 * dismisses.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.prison.PrisonManager;
import com.weldera.androidprison.view.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择解锁次数弹窗
 */
public class UnlockTimesDialog extends BasePopup {
    private WheelPicker<String> pickUnlockTime;
    private TextView ok;

    public UnlockTimesDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater mInflater) {
        View view = mInflater.inflate(R.layout.dialog_pick_unlock_num, null);
        ok = view.findViewById(R.id.ok);
        view.findViewById(R.id.deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        pickUnlockTime = (WheelPicker<String>) view.findViewById(R.id.pick_unlock_time);
        pickUnlockTime.setCyclic(false);
        pickUnlockTime.setCurtainBorderColor(Color.TRANSPARENT);
        List<String> timerPickTemp = new ArrayList<>();
        // Item i holds the text of i, so a wheel position and the count it shows are the same
        // number.
        for (int i = 0; i < 11; i++) {
            timerPickTemp.add(i + "");
        }
        pickUnlockTime.setDataList(timerPickTemp);
        pickUnlockTime.setSelectedItemTextColor(Color.BLACK);
        pickUnlockTime.setSelectedItemTextSize(90);
        pickUnlockTime.setItemHeightSpace(60);
        pickUnlockTime.setHalfVisibleItemCount(1);
        pickUnlockTime.setCurtainColor(Color.TRANSPARENT);

        // Because position equals value, the stored default is passed straight in as a position: a
        // default of 3 selects "3".
        int itemValue = PrisonManager.getDefaultUnlockNums(context);

        pickUnlockTime.setCurrentPosition(itemValue, true);
        return view;
    }

    /**
     * Needs createDialogView to have run, since ok is assigned there.
     */
    public void setLockClickListener(View.OnClickListener showPickUnLockNumsClick) {
        ok.setOnClickListener(showPickUnLockNumsClick);
    }

    /**
     * Parses the current item; with the 0-to-10 list this equals the current position, so position
     * 4 gives 4.
     */
    public int getSelectUnlockTime() {
        return Integer.parseInt(pickUnlockTime.getDataList().get(pickUnlockTime.getCurrentPosition()));
    }

    @Override
    protected void onDismissDialog() {
    }
}
