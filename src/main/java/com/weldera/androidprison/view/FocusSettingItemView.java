/*
 * A reusable settings row with an icon, a name and either a value with a forward arrow or a
 * SwitchButton. Both constructors run init to inflate the layout into this view. setFixedData then
 * picks the row style, and the other methods read or write the value text and the switch.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.phone.androidprison.R;

public class FocusSettingItemView extends FrameLayout {

    private ImageView settingIcon;
    private TextView settingName;
    private TextView settingValue;
    private ImageView settingGo;
    private SwitchButton switchButton;

    public FocusSettingItemView(Context context) {
        super(context);
        init(context);
    }

    public FocusSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.focus_setting_item, this);
        settingIcon = view.findViewById(R.id.setting_icon);
        settingName = view.findViewById(R.id.setting_name);
        settingValue = view.findViewById(R.id.setting_value);
        settingGo = view.findViewById(R.id.setting_go);
        switchButton = view.findViewById(R.id.switch_button);
    }

    /**
     * flag 0 hides the switch and keeps the value and arrow; flag 1 hides the value and arrow and
     * keeps the switch; any other value hides nothing. This class only ever sets views to GONE, so
     * a later call with another flag does not bring hidden parts back.
     */
    public void setFixedData(int icon, String name, int flag) {
        settingIcon.setImageResource(icon);
        settingName.setText(name);
        if (flag == 0) {
            switchButton.setVisibility(GONE);
        } else if (flag == 1) {
            settingValue.setVisibility(GONE);
            settingGo.setVisibility(GONE);
        }
    }

    public void setVaryData(String value) {
        settingValue.setText(value);
    }

    /**
     * Returns the text on screen, so it reflects whatever setVaryData last set, or the layout's
     * default text.
     */
    public String getVaryData() {
        return settingValue.getText().toString();
    }

    /**
     * true maps to OPEN and false to CLOSE.
     */
    public void setSwitchBtn(boolean flag) {
        switchButton.setCurStatus(flag ? SwitchButton.State.OPEN : SwitchButton.State.CLOSE);
    }

    public void setSwitchButtonListener(SwitchButton.OnCheckedChangeListener onCheckedChangeListener) {
        switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
