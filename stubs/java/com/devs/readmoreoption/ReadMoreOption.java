package com.devs.readmoreoption;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ReadMoreOption library, which no registry here serves: a text longer than
 * textLength is cut there and ends in the more label; tapping it shows the whole text ending in
 * the less label, which cuts it again.
 */
public class ReadMoreOption {

    private final int textLength;
    private final String moreLabel;
    private final String lessLabel;
    private final int moreLabelColor;
    private final int lessLabelColor;

    private ReadMoreOption(Builder builder) {
        textLength = builder.textLength;
        moreLabel = builder.moreLabel;
        lessLabel = builder.lessLabel;
        moreLabelColor = builder.moreLabelColor;
        lessLabelColor = builder.lessLabelColor;
    }

    public void addReadMoreTo(TextView textView, String text) {
        if (text.length() <= textLength) {
            textView.setText(text);
        } else {
            showWithLabel(textView, text, false);
        }
    }

    private void showWithLabel(TextView textView, String text, boolean whole) {
        SpannableStringBuilder shown = new SpannableStringBuilder(whole ? text + " " : text.substring(0, textLength) + "... ");
        int labelStart = shown.length();
        shown.append(whole ? lessLabel : moreLabel);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showWithLabel(textView, text, !whole);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setColor(whole ? lessLabelColor : moreLabelColor);
            }
        }, labelStart, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(shown, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class Builder {

        private int textLength = 100;
        private String moreLabel = "read more";
        private String lessLabel = "read less";
        private int moreLabelColor;
        private int lessLabelColor;

        public Builder(Context context) {
        }

        public Builder textLength(int length) {
            textLength = length;
            return this;
        }

        public Builder moreLabel(String label) {
            moreLabel = label;
            return this;
        }

        public Builder lessLabel(String label) {
            lessLabel = label;
            return this;
        }

        public Builder moreLabelColor(int color) {
            moreLabelColor = color;
            return this;
        }

        public Builder lessLabelColor(int color) {
            lessLabelColor = color;
            return this;
        }

        public ReadMoreOption build() {
            return new ReadMoreOption(this);
        }
    }
}
