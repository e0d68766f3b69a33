/*
 * Runs a step-by-step card entry screen. A ViewPager of field pages (indices 0 to 4: number,
 * expiry, CVC, holder name, zip) sends each edit into this fragment's fields, which mirror them
 * onto a CreditCardView and re-check the previous/next buttons. Every rule (format, digit counts,
 * brand, validity) comes from the host activity through EditCardCallbackListener, which also
 * receives the finished card via buildCard. Setup order matters: onAttach captures the listener,
 * then onActivityCreated builds the pager and adapter before wiring buttons and calling
 * refreshButtons, which reads the adapter's page count.
 */
package com.cooltechworks.creditcarddesign;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.cooltechworks.creditcarddesign.pager.CardFragmentAdapter;

public class EditCardFragment extends Fragment {

    /**
     * Card preview that shows each field as it is typed; assigned in onActivityCreated after the
     * pager is loaded.
     */
    private CreditCardView mCreditCardView;

    /**
     * Adapter for the field pages; it reports entry completion and edits back through the listener
     * set in loadPager.
     */
    private CardFragmentAdapter mCardAdapter;

    /**
     * Raw field values as last typed; null until the matching page reports an edit, and every
     * validate method passes them to the host as they are.
     */
    private String mCVV;

    private String mCardHolderName;

    private String mCardNumber;

    private String mExpiry;

    private String mCardAddressZipCode;

    /**
     * Host activity cast in onAttach; every validation and formatting decision goes through it.
     */
    private EditCardCallbackListener mListener;

    /**
     * Index of the previously selected page, needed to know when leaving the CVC page should flip
     * the card back to its front.
     */
    int mLastPageSelected = 0;

    /**
     * Brand styling for the card preview, updated from the host's brand on every number edit.
     */
    private CardSelector mCardSelector  = CardSelector.DEFAULT;

    public enum CardBrand { VISA, MASTER_CARD, AMERICAN_EXPRESS, DINERS_CLUB, DISCOVER, JCB, UNKNOWN }

    /**
     * Contract the host activity must implement; the fragment holds no card rules of its own.
     */
    public interface EditCardCallbackListener {
        String cardNumberFormat();

        /**
         * Note the argument order is year first, then month.
         */
        boolean validateExpiryDate(Integer year, Integer month);

        CardBrand getCardBrand();

        int cardNumberNumDigits();

        int numCvcDigits();

        boolean validateCardNumber(String number);

        boolean validateCvc(String cvc);

        boolean validateName(String name);

        boolean validateAddressZipCode(String zipCode);

        boolean buildCard(String number, Integer month, Integer year, String cvc, String name, String addressZipCode);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_edit, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity, not the passed context, is cast; a host that does not implement
            // the interface fails here with a message naming it.
            mListener = (EditCardCallbackListener) (getActivity());
        } catch (ClassCastException ex) {
            throw new ClassCastException(getActivity().toString() + " must implement EditCardCallbackListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run first: refreshButtons below calls getAdapter().getCount(), which would fail on
        // a pager with no adapter.
        loadPager();

        getView().findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewPager mViewPager = (ViewPager) getView().findViewById(R.id.card_field_container_pager);

                int count = mViewPager.getAdapter().getCount();

                // On the last page the same button submits instead of paging.
                if (mViewPager.getCurrentItem() == count - 1) {
                    onDoneTapped();
                } else {
                    showNext();
                }
            }
        });

        getView().findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrevious();
            }
        });

        mCreditCardView = (CreditCardView) getView().findViewById(R.id.credit_card_view);

        refreshButtons();
    }


    /**
     * Restores field values from a bundle by fixed keys and pushes them onto the preview. A CVV
     * longer than the host's digit count is cut, e.g. "12345" with 3 digits becomes "123"; an
     * equal-length value is unchanged.
     */
    private void checkParams(Bundle bundle) {

        if (bundle != null) {
            mCardHolderName = bundle.getString("card_holder_name");


            mCVV = bundle.getString("card_cvv");
            mExpiry = bundle.getString("card_expiry");
            mCardNumber = bundle.getString("card_number");


            mCardAddressZipCode = bundle.getString("card_address_zip");

            int maxCvvLength = mListener.numCvcDigits();

            if (mCVV != null && mCVV.length() >= maxCvvLength) {
                mCVV = mCVV.substring(0, maxCvvLength);
            }

            mCreditCardView.setCVV(mCVV);

            mCreditCardView.setCardHolderName(mCardHolderName);
            mCreditCardView.setCardExpiry(mExpiry);

            mCreditCardView.setCardNumber(mCardNumber, mListener.cardNumberFormat(), mCardSelector);

            // The adapter is told the CVC limit too, so its page enforces the same length.
            if (mCardAdapter != null) {
                mCardAdapter.setMaxCVV(maxCvvLength);
                mCardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets button state for the current page: previous is disabled and dimmed only on page 0, and
     * next is enabled only when that page's field validates. Pages outside 0 to 4 leave the
     * buttons untouched.
     */
    public void refreshButtons() {
        ViewPager mViewPager = (ViewPager) getView().findViewById(R.id.card_field_container_pager);

        int count = mViewPager.getAdapter().getCount();

        final ImageButton prevButton = (ImageButton) getView().findViewById(R.id.previous);
        final ImageButton nextButton = (ImageButton) getView().findViewById(R.id.next);

        if (mViewPager.getCurrentItem() == 0) {
            prevButton.setEnabled(false);
            prevButton.setAlpha(0.5f);

            nextButton.setImageResource(R.drawable.ic_keyboard_arrow_right);

            if (validateNumber()) {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
            } else {
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.5f);
            }

        } else if (mViewPager.getCurrentItem() == 1) {
            prevButton.setEnabled(true);
            prevButton.setAlpha(1.0f);

            nextButton.setImageResource(R.drawable.ic_keyboard_arrow_right);

            if (validateExpiryDate()) {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
            } else {
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.5f);
            }

        } else if (mViewPager.getCurrentItem() == 2) {
            prevButton.setEnabled(true);
            prevButton.setAlpha(1.0f);

            nextButton.setImageResource(R.drawable.ic_keyboard_arrow_right);

            if (validateCvc()) {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
            } else {
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.5f);
            }
        } else if (mViewPager.getCurrentItem() == 3) {
            prevButton.setEnabled(true);
            prevButton.setAlpha(1.0f);

            nextButton.setImageResource(R.drawable.ic_keyboard_arrow_right);

            if (validateName()) {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
            } else {
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.5f);
            }
        } else if (mViewPager.getCurrentItem() == 4) {
            prevButton.setEnabled(true);
            prevButton.setAlpha(1.0f);

            // The last page swaps the arrow for a check icon, since next submits here.
            nextButton.setImageResource(R.drawable.ic_check);

            // Requires all four earlier fields; the zip code itself is not checked.
            if (validateNumber() && validateCvc() && validateExpiryDate() && validateName()) {
                nextButton.setEnabled(true);
                nextButton.setAlpha(1.0f);
            } else {
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.5f);
            }
        }
    }

    ViewPager getViewPager() {
        return (ViewPager) getView().findViewById(R.id.card_field_container_pager);
    }

    /**
     * Attaches the page listener and builds the adapter with its entry listener; the adapter is
     * set on the pager last, after both listeners exist.
     */
    public void loadPager() {
        final ViewPager mViewPager = getViewPager();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Gives input focus to the field on the newly shown page.
                mCardAdapter.focus(position);

                // The CVC page shows the card's back. Moving from 2 to 1, or landing on 3, flips
                // to the front; e.g. 0 to 1 leaves the face as it was.
                if (position == 2) {
                    mCreditCardView.showBack();
                } else if ((position == 1 && mLastPageSelected == 2) || position == 3) {
                    mCreditCardView.showFront();
                }

                mLastPageSelected = position;

                refreshButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Keeps up to four pages on each side alive, so typed fields are not torn down when paging
        // away.
        mViewPager.setOffscreenPageLimit(4);

        mCardAdapter = new CardFragmentAdapter(getFragmentManager());

        mCardAdapter.setOnCardEntryCompleteListener(new CardFragmentAdapter.ICardEntryCompleteListener() {

            // Created on the thread that builds this listener, so the delayed advance runs on that
            // thread.
            private Handler handler = new Handler();

            private Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The delayed step can fire after the view is gone; without this check
                    // getView() would be null below.
                    if (getView() == null) {
                        return;
                    }
                    getView().findViewById(R.id.next).setEnabled(true);
                    showNext();
                }
            };

            // Disable the next button and move on to the next page after a short delay
            @Override
            public void onCardEntryComplete(int index) {
                getView().findViewById(R.id.next).setEnabled(false);
                // Waits 350 ms so the completed value is visible before the page changes; the next
                // button stays disabled until then.
                handler.postDelayed(runnable, 350);
            }

            @Override
            public void onCardEntryEdit(int index, String newValue) {
                // Any further edit cancels a pending auto-advance, so correcting a just-completed
                // field keeps the user on its page.
                handler.removeCallbacks(runnable);

                switch (index) {
                    case 0:
                        // Spaces from the formatted display are stripped, e.g. "4111 1111" is
                        // stored as "41111111".
                        mCardNumber = newValue.replace(" ", "");

                        validateNumber();

                        CardSelector cardSelector;

                        // The brand comes from the host with no argument, so it reflects whatever
                        // state the host keeps rather than mCardNumber directly.
                        CardBrand cardBrand = getCardBrand();

                        // Maps the host's brand onto preview styling; UNKNOWN falls to DEFAULT.
                        switch (cardBrand) {
                            case VISA:
                                cardSelector = CardSelector.VISA;
                                break;

                            case MASTER_CARD:
                                cardSelector = CardSelector.MASTER;
                                break;

                            case AMERICAN_EXPRESS:
                                cardSelector = CardSelector.AMEX;
                                break;

                            case DINERS_CLUB:
                                cardSelector = CardSelector.DINERS_CLUB;
                                break;

                            case DISCOVER:
                                cardSelector = CardSelector.DISCOVER;
                                break;

                            case JCB:
                                cardSelector = CardSelector.JCB;
                                break;

                            default:
                                cardSelector = CardSelector.DEFAULT;
                                break;
                        }

                        if (mCardSelector != cardSelector) {
                            mCardSelector = cardSelector;
                        }

                        mCreditCardView.setCardNumber(mCardNumber, mListener.cardNumberFormat(), mCardSelector);

                        if (mCardAdapter != null) {
                            // The CVC limit is re-read after each number edit so the CVC page
                            // follows the host's current digit count.
                            mCardAdapter.setMaxCVV(mListener.numCvcDigits());
                        }

                        break;

                    case 1:
                        mExpiry = newValue;
                        mCreditCardView.setCardExpiry(newValue);

                        break;

                    case 2:
                        mCVV = newValue;
                        mCreditCardView.setCVV(newValue);

                        break;

                    case 3:
                        mCardHolderName = newValue;
                        mCreditCardView.setCardHolderName(newValue);

                        break;

                    case 4:
                        mCardAddressZipCode = newValue;
                        break;
                }

                // Each edit re-runs validation so the next button tracks the field as it is typed.
                refreshButtons();
            }
        });

        mViewPager.setAdapter(mCardAdapter);
    }

    /**
     * Steps back one page; on page 0 it returns early, so buttons are not refreshed there.
     */
    public void showPrevious() {
        ViewPager mViewPager = (ViewPager) getView().findViewById(R.id.card_field_container_pager);

        int current = mViewPager.getCurrentItem();

        if (current == 0) {
            return;
        }

        int newIndex = current - 1;

        if (newIndex >= 0) {
            mViewPager.setCurrentItem(newIndex);
        }

        refreshButtons();
    }

    /**
     * Steps forward one page; past the last page it submits via onDoneTapped instead.
     */
    public void showNext() {
        ViewPager mViewPager = (ViewPager) getView().findViewById(R.id.card_field_container_pager);

        int count = mViewPager.getAdapter().getCount();
        int current = mViewPager.getCurrentItem();
        int newIndex = current + 1;

        if (newIndex < count) {
            mViewPager.setCurrentItem(newIndex);
        } else {
            onDoneTapped();
        }

        refreshButtons();
    }

    /**
     * Submits only when number, CVC, expiry and name all validate; otherwise it silently does
     * nothing.
     */
    private void onDoneTapped() {
        if (!(validateNumber() && validateCvc() && validateExpiryDate() && validateName())) {
            return;
        }

        // Safe to split and parse because validateExpiryDate just succeeded; e.g. "12/30" gives
        // month 12 and year 30.
        String[] tokens = mExpiry.split("/");

        mListener.buildCard(
                                mCardNumber,
                                Integer.valueOf(tokens[0]),
                                Integer.valueOf(tokens[1]), mCVV, mCardHolderName, mCardAddressZipCode);
    }

    public boolean validateNumber() {
        return mListener.validateCardNumber(mCardNumber);
    }

    public CardBrand getCardBrand() {
        return mListener.getCardBrand();
    }

    public String cardNumberFormat() {
        return mListener.cardNumberFormat();
    }

    public int cardNumberNumDigits() {
        return mListener.cardNumberNumDigits();
    }

    public int numCvcDigts() { return mListener.numCvcDigits(); }

    public boolean validateCvc() {
        return mListener.validateCvc(mCVV);
    }

    public boolean validateName() {
        return mListener.validateName(mCardHolderName);
    }

    /**
     * Expects "month/year" text. "12/30" calls the host with year 30 and month 12; null, text with
     * no slash such as "1230", or a non-numeric part yields false, as any parse exception is
     * swallowed.
     */
    public boolean validateExpiryDate() {
        boolean result = false;

        if (mExpiry != null) {
            String[] tokens = mExpiry.split("/");

            if (tokens.length >= 2) {
                try {
                    int monthValue = Integer.valueOf(tokens[0]);
                    int yearValue = Integer.valueOf(tokens[1]);
                    result = mListener.validateExpiryDate(yearValue, monthValue);
                } catch (java.lang.Exception ex) {}
            }
        }

        return result;
    }
}
