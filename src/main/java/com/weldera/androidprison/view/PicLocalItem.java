package com.weldera.androidprison.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.phone.androidprison.R;
import com.weldera.androidprison.prison.LocalPicModel;

/**
 * One background picture tile: the picture, a mark when it is the current background, and a
 * delete button shown only in delete mode. Clicks go to this view itself.
 */
public class PicLocalItem extends FrameLayout {
    // Pictures are decoded at most about this many pixels on their shorter side.
    private static final int MAX_SIDE = 300;
    private ImageView image;
    private View selected;
    private View delete;

    public PicLocalItem(Context context) {
        super(context);
        init(context);
    }

    public PicLocalItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.local_pic_background_item, this);
        image = view.findViewById(R.id.icon);
        selected = view.findViewById(R.id.pic_selected);
        delete = view.findViewById(R.id.pic_delete);
        selected.setVisibility(GONE);
        delete.setVisibility(GONE);
    }

    public void setImageRes(int resId) {
        image.setImageResource(resId);
    }

    /**
     * Decodes the file scaled down by a power of two; a missing or unreadable file clears the
     * picture.
     */
    public void setImage(String path) {
        if (TextUtils.isEmpty(path)) {
            image.setImageBitmap(null);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        image.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    /**
     * For the built-in pictures, whose stored "path" is their name.
     */
    public void setUpdateStateDefault(String name, String currentPath) {
        selected.setVisibility(TextUtils.equals(name, currentPath) ? VISIBLE : GONE);
        delete.setVisibility(GONE);
    }

    public void setUpdateState(LocalPicModel model, String currentPath, String deletePath) {
        String path = model.getPath();
        selected.setVisibility(TextUtils.equals(path, currentPath) ? VISIBLE : GONE);
        delete.setVisibility(path != null && path.equals(deletePath) ? VISIBLE : GONE);
    }

    public void setClickAction(OnClickListener click, OnClickListener deleteClick) {
        setOnClickListener(click);
        delete.setOnClickListener(deleteClick);
    }

    public void setLongClickAction(OnLongClickListener longClick) {
        setOnLongClickListener(longClick);
    }
}
