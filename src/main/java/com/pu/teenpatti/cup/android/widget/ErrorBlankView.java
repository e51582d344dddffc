/*
 * Vertical, centered LinearLayout that inflates an icon, a text and a button from a layout
 * resource. Callers set the content, the button's visibility and its click listener.
 * showNoNetworkState is a preset call to setContent.
 */
package com.pu.teenpatti.cup.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snhi.buda.kwa.R;

/**
 * Blank state shown over a page that failed: an icon, a text and an action button.
 */
public class ErrorBlankView extends LinearLayout {
    public int blankViewType;
    public ImageView iconView;
    public TextView textView;
    public Button actionButton;

    public ErrorBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls after it can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_error_blank_view, this, true);
        iconView = findViewById(R.id.blank_icon);
        textView = findViewById(R.id.blank_text);
        actionButton = findViewById(R.id.blank_action_button);
    }

    public void showNoNetworkState() {
        // Passes 0 for the button text, so the button keeps whatever label it had before.
        setContent(R.drawable.tp_ic_network_error, R.string.web_net_error, 0);
    }

    public void setBlankViewType(int type) {
        blankViewType = type;
    }

    /** Shows icon and text; a non-zero buttonText also sets the action button's label. */
    public void setContent(int icon, int text, int buttonText) {
        // icon and text are resource ids and are always applied. Only the button label is skipped
        // when its id is 0.
        iconView.setImageResource(icon);
        textView.setText(text);
        if (buttonText != 0) {
            actionButton.setText(buttonText);
        }
    }

    public void setActionButtonVisibility(int visibility) {
        actionButton.setVisibility(visibility);
    }

    public void setActionButtonListener(View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }
}
