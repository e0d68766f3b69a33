// Part of the CreditCardDesign stand-in (library not served): one page of the card form, a field that hands its value on and reports when it is filled in.
package com.cooltechworks.creditcarddesign.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cooltechworks.creditcarddesign.R;

public class CardPageFragment extends Fragment {

    static final int NUMBER = 0;
    static final int EXPIRY = 1;
    static final int CVC = 2;
    static final int NAME = 3;
    static final int ZIP = 4;
    static final int PAGE_COUNT = 5;

    private static final String ARG_INDEX = "card_page_index";

    private static final int[] LAYOUTS = {
            R.layout.card_page_number, R.layout.card_page_expiry, R.layout.card_page_cvc,
            R.layout.card_page_name, R.layout.card_page_zip};

    private static final String[] HINTS = {"Card number", "MM/YY", "CVC", "Card holder name", "Zip code"};

    /** "MM/YY" */
    private static final int EXPIRY_LENGTH = 5;

    private int mIndex;

    private EditText mInput;

    private CardFragmentAdapter.ICardEntryCompleteListener mListener;

    private int mMaxLength;

    static CardPageFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        CardPageFragment page = new CardPageFragment();
        page.setArguments(args);
        return page;
    }

    void setListener(CardFragmentAdapter.ICardEntryCompleteListener listener) {
        mListener = listener;
    }

    void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        if (mInput != null) {
            mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    void focus() {
        if (mInput != null) {
            mInput.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndex = getArguments().getInt(ARG_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInput = (EditText) inflater.inflate(LAYOUTS[mIndex], container, false);
        mInput.setHint(HINTS[mIndex]);
        if (mMaxLength > 0) {
            setMaxLength(mMaxLength);
        }

        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIndex == EXPIRY) {
                    String formatted = formatExpiry(s.toString());
                    if (!formatted.equals(s.toString())) {
                        // Calls this watcher again with the formatted text.
                        s.replace(0, s.length(), formatted);
                        return;
                    }
                }
                onValueChanged(s.toString());
            }
        });

        // The keyboard's next/done action ends the field.
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mListener != null) {
                    mListener.onCardEntryComplete(mIndex);
                }
                return true;
            }
        });

        return mInput;
    }

    private void onValueChanged(String value) {
        if (mListener == null) {
            return;
        }

        mListener.onCardEntryEdit(mIndex, value);

        // Expiry and CVC end themselves once full; the other fields end on the keyboard's action.
        if ((mIndex == EXPIRY && value.length() == EXPIRY_LENGTH)
                || (mIndex == CVC && mMaxLength > 0 && value.length() == mMaxLength)) {
            mListener.onCardEntryComplete(mIndex);
        }
    }

    /** Keeps up to four digits and puts the slash after the month, e.g. "1229" gives "12/29". */
    static String formatExpiry(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        return digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
    }
}
