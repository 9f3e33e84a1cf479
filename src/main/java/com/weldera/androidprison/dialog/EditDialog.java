/*
 * Full-screen popup with a title, one text field and two buttons, where cancel only dismisses and
 * confirm runs whatever listener the caller hands to setTextAndListener. The entered text is read
 * back with getEditTextStr. All views are bound in createDialogView, so the setters need that to
 * have run first.
 */
package com.weldera.androidprison.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.phone.androidprison.R;

public class EditDialog extends BasePopup {

    private TextView titleView;
    private EditText editText;
    private TextView ok;

    public EditDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View createDialogView(Context context, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.dialog_edit, null);
        titleView = (TextView) view.findViewById(R.id.title);
        editText = (EditText) view.findViewById(R.id.edit_text);
        ok = (TextView) view.findViewById(R.id.ok);
        TextView cancel = (TextView) view.findViewById(R.id.deny);
        cancel.setOnClickListener(v -> {
            dismissDialog();
        });
        return view;
    }

    public String getEditTextStr() {
        return editText.getText().toString();
    }

    /**
     * Overwrites the field's current content; calling again replaces the earlier confirm listener,
     * since a view holds one click listener.
     */
    public void setTextAndListener(String title, String editText, View.OnClickListener onClickListener) {
        this.titleView.setText(title);
        this.editText.setText(editText);
        ok.setOnClickListener(onClickListener);
    }

    /**
     * Has the same effect as setOkText; both change the confirm button's label.
     */
    public void setRightText(String text) {
        ok.setText(text);
    }

    public void setOkText(String text) {
        ok.setText(text);
    }

    @Override
    protected void onDismissDialog() {

    }
}
