/*
 * Builds and shows a custom dialog from the layout_common_alert layout. Callers chain Builder
 * setters to collect a title, a message, button texts and colors, an icon, click listeners and a
 * cancel flag. build() then creates the Dialog, applies only the values that were set, wires both
 * buttons, shows the dialog and returns a CommonAlertDialog holding copies of those values. The
 * returned object keeps no reference to the Dialog, so the dialog closes only through its buttons
 * or by being cancelled when cancellable.
 */
package com.welbetro.news.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetro.news.R;

/**
 - use the class will view the Alert dialog common for all activities
 - OnPositiveClicked: to handle the event of Positive Button
 - OnNegativeClicked: to handle the cancel button
 - setMessage to set the message of the alert dialog
 - setPositiveBtnText to custom the text to the positive button
 - setNegativeBtnText to custom the text to the negative button
 - setPositiveBtnBackground / setNegativeBtnBackground to set specific color to the background of the button
 - setAnimation : not  yet implemented
 */

public class CommonAlertDialog {

    private String title;
    private String message;
    private String positiveBtnText;
    private String negativeBtnText;
    private Activity mActivity;
    private int pBtnColor, nBtnColor, bgColor, icon;
    private Icon visibility;
    private Animation animation;
    private FancyAlertDialogListener nListener;
    private FancyAlertDialogListener pListener;
    private boolean cancel;

    /**
     * Reachable only from Builder.build, which calls it after the dialog has been set up.
     */
    private CommonAlertDialog(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.mActivity = builder.builderActivity;
        this.icon = builder.icon;
        this.animation = builder.animation;
        this.pListener = builder.pListener;
        this.nListener = builder.nListener;
        this.positiveBtnText = builder.positiveBtnText;
        this.negativeBtnText = builder.negativeBtnText;
        this.pBtnColor = builder.pBtnColor;
        this.nBtnColor = builder.nBtnColor;
        this.bgColor = builder.bgColor;
        this.cancel = builder.cancel;
    }

    /**
     * Setters store a value and return the same Builder for chaining. Nothing appears on screen
     * until build() is called, and each build() call creates and shows a new Dialog.
     */
    public static class Builder {
        private Activity builderActivity;
        private String title;
        private String message;
        private String positiveBtnText;
        private String negativeBtnText;
        private int pBtnColor;
        private int nBtnColor;
        /**
         * Zero means unset for every color and for the icon: build() then keeps the layout's own
         * colors and hides the icon header.
         */
        private int bgColor, icon;
        private FancyAlertDialogListener nListener;
        private FancyAlertDialogListener pListener;
        private Animation animation;
        /**
         * Defaults to false, so a dialog is not cancellable unless isCancellable(true) is called.
         */
        private boolean cancel;


        public Builder(Activity builderActivity) {
            this.builderActivity = builderActivity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The value is a packed color int. Since 0 means unset, Color.TRANSPARENT, which is 0,
         * cannot be applied this way.
         */
        public Builder setBackgroundColor(int color) {
            this.bgColor = color;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveBtnText(String confirmBtnText) {
            this.positiveBtnText = confirmBtnText;
            return this;
        }

        /**
         * build() casts the button's background to GradientDrawable to recolor it, so the layout
         * must give the button such a background.
         */
        public Builder setPositiveBtnBackground(int confirmBtnColor) {
            this.pBtnColor = confirmBtnColor;
            return this;
        }

        public Builder setNegativeBtnText(String cancelBtnText) {
            this.negativeBtnText = cancelBtnText;
            return this;
        }

        public Builder setNegativeBtnBackground(int cancelBtnColor) {
            this.nBtnColor = cancelBtnColor;
            return this;
        }

        /**
         * Takes a drawable resource id; 0 hides the header row holding the icon.
         */
        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setAnimation(Animation animation) {
            this.animation = animation;
            return this;
        }

        public Builder OnPositiveClicked(FancyAlertDialogListener actionListener) {
            pListener = actionListener;
            return this;
        }

        public Builder OnNegativeClicked(FancyAlertDialogListener actionListener) {
            nListener = actionListener;
            return this;
        }

        /**
         * Set true to have the alert dialog cancellable upon pressing of a navigation key
         *
         * @param isCancellable Sets whether this dialog is cancelable with
         *                      the BACK key. By default, the dialog is not
         *                      cancelable.
         * @return the Builder
         */
        public Builder isCancellable(boolean isCancellable) {
            this.cancel = isCancellable;
            return this;
        }

        public CommonAlertDialog build() {
            final Dialog dialog = new Dialog(builderActivity);
            // Must run before setContentView, since window features cannot be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own shape and color show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancel);
            dialog.setContentView(R.layout.layout_common_alert);

            View background = dialog.findViewById(R.id.background);
            TextView txt_title = dialog.findViewById(R.id.title);
            TextView txt_msg = dialog.findViewById(R.id.message);
            AppCompatImageView img_icon = dialog.findViewById(R.id.icon);
            Button negativeBtn = dialog.findViewById(R.id.negativeBtn);
            Button positiveBtn = dialog.findViewById(R.id.positiveBtn);
            RelativeLayout rlHeader = dialog.findViewById(R.id.rlHeader);
            // Title and message are hidden when null or empty.
            txt_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            txt_title.setText(title);
            txt_msg.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            txt_msg.setText(message);
            // Null keeps the layout's default text, but an empty string is applied and leaves the
            // button blank, unlike the negative button's isEmpty check.
            if (positiveBtnText != null) {
                positiveBtn.setText(positiveBtnText);
            }
            if (pBtnColor != 0) {
                ((GradientDrawable) positiveBtn.getBackground()).setColor(pBtnColor);
            }
            // Hidden when no text is set, but the nListener step below shows it again: a negative
            // listener with no text gives a visible button with the layout's default text.
            if (!TextUtils.isEmpty(negativeBtnText)) {
                negativeBtn.setText(negativeBtnText);
                negativeBtn.setVisibility(View.VISIBLE);
            } else {
                negativeBtn.setVisibility(View.GONE);
            }
            if (nBtnColor != 0) {
                ((GradientDrawable) negativeBtn.getBackground()).setColor(nBtnColor);
            }
            img_icon.setImageResource(icon);
            // setImageResource(0) clears the image, and the whole header is hidden with it.
            rlHeader.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
            if (bgColor != 0) {
                background.setBackgroundColor(bgColor);
            }
            // The listener runs first and the dialog is dismissed after it returns; with no
            // listener, a click only dismisses the dialog.
            if (pListener != null) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pListener.OnClick();
                        dialog.dismiss();
                    }
                });
            } else {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            if (nListener != null) {
                negativeBtn.setVisibility(View.VISIBLE);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nListener.OnClick();
                        dialog.dismiss();
                    }
                });

            } else {
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // On a finishing activity the dialog is built but not shown, and a CommonAlertDialog
            // is still returned, so callers cannot tell whether it appeared.
            if (!builderActivity.isFinishing()) {
                dialog.show();
            }
            return new CommonAlertDialog(this);
        }

    }

    /**
     * Click callback with no arguments; it runs before the dialog is dismissed.
     */
    public interface FancyAlertDialogListener {
        void OnClick();
    }

}
