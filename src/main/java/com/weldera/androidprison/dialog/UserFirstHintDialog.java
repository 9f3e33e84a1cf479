/*
 * First-run notice popup sized to its content, with two underlined links that each open
 * YSXYActivity carrying an int "type" extra, 2 for goto_ys and 1 for goto_xy. The constructor
 * calls setBackBtnDismiss and turns off outside touches, and the caller wires the ok and deny
 * buttons through setOnClickListener once the view exists.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;
import com.weldera.androidprison.YSXYActivity;

public class UserFirstHintDialog extends BasePopup {
    private View view;

    public UserFirstHintDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackBtnDismiss();
        setOutsideTouchable(false);
    }

    @Override
    protected View createDialogView(final Context context, LayoutInflater mInflater) {
        view = mInflater.inflate(R.layout.dialog_first_hint_for_user, null);
        view.findViewById(R.id.goto_ys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YSXYActivity.class);
                intent.putExtra("type", 2);
                context.startActivity(intent);
            }
        });

        view.findViewById(R.id.goto_xy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YSXYActivity.class);
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }
        });
        ((TextView)view.findViewById(R.id.goto_ys)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView)view.findViewById(R.id.goto_xy)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        return view;
    }

    /**
     * Relies on createDialogView having stored view; the buttons get only the listeners passed in,
     * and no dismissal is added here.
     */
    public void setOnClickListener(View.OnClickListener okClickListener, View.OnClickListener denyClickListener){
        view.findViewById(R.id.ok).setOnClickListener(okClickListener);
        view.findViewById(R.id.deny).setOnClickListener(denyClickListener);
    }

    @Override
    protected void onDismissDialog() {

    }
}
