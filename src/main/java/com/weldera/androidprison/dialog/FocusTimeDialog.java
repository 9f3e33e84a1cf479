/*
 * Full-screen popup where the user picks a whole number of minutes on a non-cyclic wheel, then
 * confirms through a listener the caller supplies. The constructor fills the wheel with "1" up to
 * maxValue, and initStatus sets the starting entry and title. getValueMin turns the chosen entry
 * into seconds. The cancel button only dismisses.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.view.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class FocusTimeDialog extends BasePopup {

    private TextView title;
    private WheelPicker<String> wheelPicker;
    private TextView ok;
    private int maxValue;


    public FocusTimeDialog(Context context, int maxValue) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.maxValue = maxValue;

        //设置滚轮
        List<String> list = new ArrayList<>();
        // Runs from 1 to maxValue inclusive, so maxValue 60 gives 60 entries "1" to "60"; maxValue
        // of 0 or less leaves the list empty.
        for (int i = 1; i < maxValue + 1; i++) {
            list.add(i + "");
        }
        // wheelPicker must already be set by createDialogView when the constructor reaches this
        // point.
        wheelPicker.setDataList(list);

        //设置文字大小
        wheelPicker.setSelectedItemTextSize(90);
        //设置文字间距
        wheelPicker.setItemHeightSpace(60);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_focus_time, null);
        title = (TextView) view.findViewById(R.id.title);
        wheelPicker = (WheelPicker<String>) view.findViewById(R.id.timer_picker_min);
        wheelPicker.setCyclic(false);

        // Transparent hides the curtain and its border.
        wheelPicker.setCurtainBorderColor(Color.TRANSPARENT);
        wheelPicker.setSelectedItemTextColor(Color.BLACK);
        // Two items stay partly visible on each side of the selected one.
        wheelPicker.setHalfVisibleItemCount(2);
        wheelPicker.setCurtainColor(Color.TRANSPARENT);

        TextView cancel = (TextView) view.findViewById(R.id.deny);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        ok = (TextView) view.findViewById(R.id.ok);
        return view;
    }

    /**
     * position must fall inside the wheel's list.
     */
    public void initStatus(int position, String titleStr) {
        // position is zero-based, so 29 selects "30".
        wheelPicker.setCurrentPosition(position);
        title.setText(titleStr);
    }

    public int getValueMin() {
        // Parses the selected string and multiplies by 60; with entries "1" to "60" and position
        // 29 the entry is "30", so this returns 1800.
        return Integer.valueOf(wheelPicker.getDataList().get(wheelPicker.getCurrentPosition())) * 60;
    }

    public void setLockClickListener(View.OnClickListener onClickListener) {
        ok.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDismissDialog() {

    }
}
