package ir.pkokabi.alertview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the AlertView library, which no registry here serves: shows the message in a bar
 * on top of the activity, red for an error (type 0) and green for a success (type 2), and takes it
 * away after a few seconds.
 */
public class AlertView {

    private static final int SUCCESS = 2;
    private static final long SHOWN_MILLIS = 3000;

    public AlertView(Activity activity, String message, int type) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TextView bar = new TextView(activity);
        bar.setText(message);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(type == SUCCESS ? 0xFF2E7D32 : 0xFFC62828);
        bar.setGravity(Gravity.CENTER);
        bar.setPadding(24, 48, 24, 24);
        decor.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bar.postDelayed(() -> decor.removeView(bar), SHOWN_MILLIS);
    }
}
