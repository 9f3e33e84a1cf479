/*
 * A list row for one pie-chart slice, built from an inflated layout. updateInfo copies a
 * CakeValue's colour, rounded-down percentage and type/duration text into the row's three views.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.view.xppiechart.Bean.CakeValue;

public class PieDataItem extends FrameLayout {
    private View color;
    private TextView name;
    private TextView value;
    public PieDataItem(Context context) {
        super(context);
        // Inflating with this as the parent attaches the layout to this frame, so the returned
        // root is this view and the lookups search its children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.lock_focus_pie_data_item, this);
        color = rootView.findViewById(R.id.color);
        name = rootView.findViewById(R.id.name);
        value = rootView.findViewById(R.id.value);
    }

    public void updateInfo(CakeValue cakeValue){
        // Color.parseColor throws IllegalArgumentException if the colour string cannot be parsed.
        color.setBackgroundColor(Color.parseColor(cakeValue.getColors()));
        // The cast truncates toward zero, so an item value of 33.7 is shown as "33%".
        name.setText((int)cakeValue.getItemValue()+"%");
        value.setText(cakeValue.getItemType()+"时长"+cakeValue.getTimeData());
    }
}
