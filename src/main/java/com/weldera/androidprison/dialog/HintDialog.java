/*
 * Full-screen confirmation popup showing a title and a hint message. The deny button dismisses it,
 * and the ok button runs the listener passed to setTextAndListener. Texts come from string
 * resource IDs, except setRightText, which takes a literal string.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.phone.androidprison.R;

public class HintDialog extends BasePopup {

    private TextView titleView;
    private TextView hintView;
    private TextView ok;
    private TextView deny;

    public HintDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_hint, null);
        titleView = (TextView) view.findViewById(R.id.title);
        hintView = (TextView) view.findViewById(R.id.hint);
        ok = (TextView) view.findViewById(R.id.ok);
        deny = (TextView) view.findViewById(R.id.deny);
        deny.setOnClickListener(v -> {
            dismissDialog();
        });
        return view;
    }

    /**
     * title and hint are string resource IDs resolved by setText(int). The ok button gets no
     * handler of its own, so the dialog stays open after confirming unless the listener dismisses
     * it.
     */
    public void setTextAndListener(int title, int hint, View.OnClickListener onClickListener) {
        this.titleView.setText(title);
        this.hintView.setText(hint);
        ok.setOnClickListener(onClickListener);
    }

    public void setRightText(String text) {
        ok.setText(text);
    }

    /**
     * Takes a resource ID, unlike setRightText, which sets the same button from a plain string.
     */
    public void setOkText(int text) {
        ok.setText(text);
    }

    @Override
    protected void onDismissDialog() {

    }
}
