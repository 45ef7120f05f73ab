/*
 * Stand-in for the maker's own library de.th.topbottomalerter, which is not to be fetched: a bar
 * with a glyph, a title and an HTML text, shown over the top of the activity for a given time.
 * Only the members the app calls.
 */
package de.th.topbottomalerter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

public class Alerter {
    public static final int ICON_CUSTOM = 0;
    public static final int ICON_ERROR = 1;
    public static final int TOP = Gravity.TOP;
    private static final int DEFAULT_DURATION = 3000;
    private static final String GLYPH_ERROR = "\uf06a";

    private static Alerter instance;

    private final Context context;
    private final int iconType, color, position, duration;
    private final String title, text;
    private int icon;

    private Alerter(Context context, int iconType, int color, String title, String text, int position, int duration) {
        this.context = context;
        this.iconType = iconType;
        this.color = color;
        this.title = title;
        this.text = text;
        this.position = position;
        this.duration = duration;
    }

    /** The two flags are taken as the callers pass them; this stand-in has no use for them. */
    public static Alerter make(Context context, boolean flag1, int iconType, boolean flag2, int color, String title,
                               String htmlText, int position, int durationMillis) {
        instance = new Alerter(context, iconType, color, title, htmlText, position, durationMillis);
        return instance;
    }

    public static Alerter make(Context context, boolean flag1, int iconType, boolean flag2, int color, String title,
                               String htmlText, int position) {
        return make(context, flag1, iconType, flag2, color, title, htmlText, position, DEFAULT_DURATION);
    }

    public static Alerter getInstance() {
        return instance;
    }

    public Alerter setAlerterIcon(int glyphRes) {
        icon = glyphRes;
        return this;
    }

    public void show() {
        if (!(context instanceof Activity)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(color);
        bar.setBaselineAligned(false);
        bar.setPadding(24, 48, 24, 24);
        TextView glyph = new TextView(context);
        glyph.setTypeface(new FontAwesome().getTypeface(context));
        glyph.setTextSize(32);
        glyph.setTextColor(Color.WHITE);
        glyph.setText(iconType == ICON_ERROR ? GLYPH_ERROR : icon != 0 ? context.getString(icon) : "");
        bar.addView(glyph);
        TextView message = new TextView(context);
        message.setTextColor(Color.WHITE);
        message.setPadding(24, 0, 0, 0);
        message.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(title) + "</b><br>" + text));
        bar.addView(message);
        decor.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, position));
        bar.postDelayed(() -> decor.removeView(bar), duration);
    }
}
