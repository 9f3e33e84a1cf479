/*
 * A list row as wide as the screen for one music choice, whose name and selection mark are rebound
 * through updateInfo.
 */
package com.weldera.androidprison.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.Utils;
import com.weldera.androidprison.adapter.MusicAdapterData;

public class MusicSelectItem extends FrameLayout {

    private TextView name;
    private ImageView music_select_icon;

    public MusicSelectItem(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.music_select_item, this);
        name = view.findViewById(R.id.name);
        music_select_icon = view.findViewById(R.id.music_select_icon);
        // Takes the full screen width, with no padding subtracted.
        int width = Utils.getScreenWidth(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void updateInfo(MusicAdapterData musicAdapterData, boolean isSelect) {
        name.setText(musicAdapterData.name);
        // A selected row shows the mark and black text; any other row hides the mark and uses
        // gray.
        if(isSelect){
            music_select_icon.setVisibility(VISIBLE);
            name.setTextColor(Color.BLACK);
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            music_select_icon.setVisibility(INVISIBLE);
            name.setTextColor(Color.GRAY);
        }
    }

}
