/*
 * A settings-list row that inflates its layout into itself, then fills an icon, a title and an
 * optional hint from a type code. The code-built constructor inflates setting_list_item, while the
 * XML constructor inflates local_pic_background_item. Both layouts must provide the layout, icon,
 * name and hint ids, or the field lookups return null.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;

public class SettingItem extends LinearLayout {
    private ImageView image;
    private TextView name;
    private TextView hint;

    private ViewGroup layout;

    public SettingItem(Context context) {
        super(context);

        View localBackgroundItem = LayoutInflater.from(context).inflate(R.layout.setting_list_item, this);
        layout = localBackgroundItem.findViewById(R.id.layout);
        image = localBackgroundItem.findViewById(androidx.loader.R.id.icon);
        name = localBackgroundItem.findViewById(R.id.name);
        hint = localBackgroundItem.findViewById(R.id.hint);
    }


    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        View localBackgroundItem = LayoutInflater.from(context).inflate(R.layout.local_pic_background_item, this);
        layout = localBackgroundItem.findViewById(R.id.layout);
        image = localBackgroundItem.findViewById(androidx.loader.R.id.icon);
        name = localBackgroundItem.findViewById(R.id.name);
        hint = localBackgroundItem.findViewById(R.id.hint);
    }

    /**
     * Types 0 to 6 pick an icon, and any other value leaves the current one. Only types 5 and 6
     * write the hint, so other types keep whatever the layout or an earlier call set. The listener
     * is attached to the inner layout, not to this row.
     */
    public void updateSettingItem(int type, String name, OnClickListener listener) {
        this.name.setText(name);

        if (type == 0) {
            image.setImageResource(R.mipmap.permission);
        }
        else if (type == 1) {
            image.setImageResource(R.mipmap.rate_us);
        }
        else if (type == 2) {
            image.setImageResource(R.mipmap.common_problem);
        }
        else if (type == 3) {
            image.setImageResource(R.mipmap.user_xy);
        }
        else if (type == 4) {
            image.setImageResource(R.mipmap.user_ys);
        }
        else if (type == 5) {
            image.setImageResource(R.mipmap.contact_us);
            hint.setText("WeChat:demo_support");
        }
        else if (type == 6) {
            image.setImageResource(R.mipmap.current_ver);
            // Shows the version that Utils.getAppVersion reports for this app's own package.
            hint.setText("当前版本:" + Utils.getAppVersion(getContext(), getContext().getPackageName()));
        }

        layout.setOnClickListener(listener);
    }
}
