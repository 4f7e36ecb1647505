// Stand-in for Toasty (es.dmoral.toasty, com.github.GrenderG:Toasty, served on JitPack only): the
// four calls the app makes, each building a Toast with a coloured rounded background, an optional
// (tinted) icon and the message.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The named calls only choose colour and icon for custom, which scales padding, corner radius and
 * icon size by screen density and uses the normal grey when shouldTint is false.
 */
public class Toasty {

    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        // Icons here are Android system drawables, whereas the library ships its own icons.
        return custom(context, message, icon(context, android.R.drawable.checkbox_on_background), SUCCESS_COLOR, duration, withIcon, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, icon(context, android.R.drawable.ic_dialog_info), INFO_COLOR, duration, withIcon, true);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return custom(context, message, null, NORMAL_COLOR, duration, false, true);
    }

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor, int duration,
                               boolean withIcon, boolean shouldTint) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24 * density);
        background.setColor(shouldTint ? tintColor : NORMAL_COLOR);
        layout.setBackground(background);

        if (withIcon && icon != null) {
            Drawable drawable = icon.mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            ImageView image = new ImageView(context);
            image.setImageDrawable(drawable);
            image.setPadding(0, 0, pad / 2, 0);
            layout.addView(image, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        }

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        layout.addView(text);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        return toast;
    }

    private static Drawable icon(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
