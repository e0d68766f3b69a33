// Stand-in for CreditCardDesign's CreditCardView (library not served): a card face showing number, expiry and holder in front, CVC on the back.
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CreditCardView extends LinearLayout {

    private final TextView mNumberView;
    private final TextView mExpiryView;
    private final TextView mHolderView;
    private final TextView mCvvView;

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(CardSelector.DEFAULT.cardColor);

        mNumberView = addLine(20);
        mExpiryView = addLine(14);
        mHolderView = addLine(14);
        mCvvView = addLine(16);

        setCardNumber(null, null, CardSelector.DEFAULT);
        setCardExpiry(null);
        setCardHolderName(null);
        setCVV(null);
        showFront();
    }

    private TextView addLine(float textSizeSp) {
        TextView line = new TextView(getContext());
        line.setTextColor(Color.WHITE);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    /**
     * Fills the X's of the format with the number's digits in order, e.g. "4242" in
     * "XXXX XXXX" shows "4242 XXXX". Without a format the number shows as it is.
     */
    public void setCardNumber(String number, String format, CardSelector cardSelector) {
        String digits = number == null ? "" : number.replace(" ", "");

        if (format == null) {
            mNumberView.setText(digits);
        } else {
            StringBuilder shown = new StringBuilder(format.length());
            int next = 0;
            for (int i = 0; i < format.length(); i++) {
                char c = format.charAt(i);
                if (c == 'X' && next < digits.length()) {
                    shown.append(digits.charAt(next++));
                } else {
                    shown.append(c);
                }
            }
            mNumberView.setText(shown);
        }

        setBackgroundColor((cardSelector == null ? CardSelector.DEFAULT : cardSelector).cardColor);
    }

    public void setCardExpiry(String expiry) {
        mExpiryView.setText(TextUtils.isEmpty(expiry) ? "MM/YY" : expiry);
    }

    public void setCardHolderName(String name) {
        mHolderView.setText(TextUtils.isEmpty(name) ? "CARD HOLDER" : name.toUpperCase());
    }

    public void setCVV(String cvv) {
        mCvvView.setText(TextUtils.isEmpty(cvv) ? "CVC" : cvv);
    }

    public void showFront() {
        mNumberView.setVisibility(View.VISIBLE);
        mExpiryView.setVisibility(View.VISIBLE);
        mHolderView.setVisibility(View.VISIBLE);
        mCvvView.setVisibility(View.GONE);
    }

    public void showBack() {
        mNumberView.setVisibility(View.GONE);
        mExpiryView.setVisibility(View.GONE);
        mHolderView.setVisibility(View.GONE);
        mCvvView.setVisibility(View.VISIBLE);
    }
}
