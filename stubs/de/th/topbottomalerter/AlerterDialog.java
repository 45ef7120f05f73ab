/*
 * Stand-in for the maker's own dialog library de.th.topbottomalerter, which is not to be fetched:
 * a DialogFragment built by its setters, with only the members the app calls. It shows the
 * header glyph, title, message, custom view and the positive and negative buttons (ids
 * android.R.id.button1 and button2) and calls their listeners; animations are not played.
 */
package de.th.topbottomalerter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

public class AlerterDialog extends DialogFragment {

    public enum Position { TOP, CENTER, BOTTOM }

    public interface PositiveButtonListener {
        void onClick();
    }

    public interface NegativeButtonListener {
        void onClick();
    }

    /** Text, colours and listener of one button. */
    private static class ButtonStyle {
        String text;
        int color = Color.WHITE, textColor = Color.BLACK, strokeColor = Color.BLACK;
        Runnable listener;
    }

    private final Context context;
    private final ButtonStyle positive = new ButtonStyle(), negative = new ButtonStyle();
    private Position position = Position.CENTER;
    private View customView;
    private Typeface typeface;
    private String title, message;
    private boolean clickDismiss = true, headerIconEnable;
    private int backgroundColor = Color.WHITE, textColor = Color.BLACK, radius, buttonRadius, buttonStrokeSize;
    private int headerIcon, headerIconColor = Color.BLACK;
    private float headerIconSize = 1f;

    public AlerterDialog(Context context) {
        this.context = context;
    }

    public AlerterDialog setDialogPosition(Position position) { this.position = position; return this; }
    public AlerterDialog setDialogCustomView(View view) { customView = view; return this; }
    public AlerterDialog setDialogCancelable(boolean cancelable) { setCancelable(cancelable); return this; }
    public AlerterDialog setDialogAnimation(boolean animation) { return this; }
    public AlerterDialog setDialogRadius(int radius) { this.radius = radius; return this; }
    public AlerterDialog setDialogClickDismiss(boolean dismiss) { clickDismiss = dismiss; return this; }
    public AlerterDialog setDialogCloseDuration(int millis) { return this; }
    public AlerterDialog setDialogTypeFace(Typeface typeface) { this.typeface = typeface; return this; }
    public AlerterDialog setDialogBackgroundColor(int color) { backgroundColor = color; return this; }
    public AlerterDialog setDialogTextColor(int color) { textColor = color; return this; }
    public AlerterDialog setDialogTitel(String title) { this.title = title; return this; }
    public AlerterDialog setDialogMessage(String message) { this.message = message; return this; }
    public AlerterDialog setHeaderFontAwesomeIcon(int glyphRes, float size) { headerIcon = glyphRes; headerIconSize = size; return this; }
    public AlerterDialog setHeaderFontAwesomeIconColor(int color) { headerIconColor = color; return this; }
    public AlerterDialog setHeaderIconEnable(boolean enable) { headerIconEnable = enable; return this; }
    public AlerterDialog setHeaderIconAnimate(boolean animate) { return this; }
    public AlerterDialog setButtonRadius(int radius) { buttonRadius = radius; return this; }
    public AlerterDialog setButtonStrokeSize(int size) { buttonStrokeSize = size; return this; }
    public AlerterDialog setPositiveButtonText(String text) { positive.text = text; return this; }
    public AlerterDialog setPositiveButtonColor(int color) { positive.color = color; return this; }
    public AlerterDialog setPositiveButtonTextColor(int color) { positive.textColor = color; return this; }
    public AlerterDialog setPositiveButtonStrokeColor(int color) { positive.strokeColor = color; return this; }
    public AlerterDialog setNegativeButtonText(String text) { negative.text = text; return this; }
    public AlerterDialog setNegativeButtonColor(int color) { negative.color = color; return this; }
    public AlerterDialog setNegativeButtonTextColor(int color) { negative.textColor = color; return this; }
    public AlerterDialog setNegativeButtonStrokeColor(int color) { negative.strokeColor = color; return this; }
    public AlerterDialog addPositiveButtonListener(PositiveButtonListener listener) { positive.listener = listener::onClick; return this; }
    public AlerterDialog addNegativeButtonListener(NegativeButtonListener listener) { negative.listener = listener::onClick; return this; }

    public void dismissAlert() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(radius);
        root.setBackground(background);

        if (headerIconEnable && headerIcon != 0) {
            TextView icon = text(root, 0, context.getString(headerIcon), headerIconColor, 48 * headerIconSize);
            icon.setTypeface(new FontAwesome().getTypeface(context));
            icon.setGravity(Gravity.CENTER);
        }
        text(root, android.R.id.title, title, textColor, 20);
        text(root, android.R.id.message, message, textColor, 16);
        if (customView != null) {
            if (customView.getParent() != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            root.addView(customView);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        button(buttons, android.R.id.button2, negative);
        button(buttons, android.R.id.button1, positive);
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(clickDismiss);
        dialog.getWindow().setGravity(position == Position.TOP ? Gravity.TOP : position == Position.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER);
        return dialog;
    }

    private TextView text(LinearLayout root, int id, String text, int color, float size) {
        TextView view = new TextView(context);
        if (text != null) {
            view.setId(id);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(size);
            if (typeface != null) {
                view.setTypeface(typeface);
            }
            root.addView(view);
        }
        return view;
    }

    private void button(LinearLayout buttons, int id, ButtonStyle style) {
        if (style.text == null) {
            return;
        }
        Button button = new Button(context);
        button.setId(id);
        button.setText(style.text);
        button.setTextColor(style.textColor);
        if (typeface != null) {
            button.setTypeface(typeface);
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.color);
        background.setCornerRadius(buttonRadius);
        background.setStroke(buttonStrokeSize, style.strokeColor);
        button.setBackground(background);
        button.setOnClickListener(v -> {
            if (style.listener != null) {
                style.listener.run();
            }
        });
        buttons.addView(button);
    }
}
