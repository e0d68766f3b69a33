// Stand-in for CreditCardDesign's CardFragmentAdapter (library not served): the card form's five pages, 0 number, 1 expiry, 2 CVC, 3 holder name, 4 zip code.
package com.cooltechworks.creditcarddesign.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class CardFragmentAdapter extends FragmentStatePagerAdapter {

    /** Told of every edit of a page's value and of each page that is filled in. */
    public interface ICardEntryCompleteListener {
        void onCardEntryComplete(int index);

        void onCardEntryEdit(int index, String newValue);
    }

    private final CardPageFragment[] mPages = new CardPageFragment[CardPageFragment.PAGE_COUNT];

    private ICardEntryCompleteListener mListener;

    private int mMaxCVV = 3;

    public CardFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setOnCardEntryCompleteListener(ICardEntryCompleteListener listener) {
        mListener = listener;
        for (CardPageFragment page : mPages) {
            if (page != null) {
                page.setListener(listener);
            }
        }
    }

    public void setMaxCVV(int maxCVV) {
        mMaxCVV = maxCVV;
        if (mPages[CardPageFragment.CVC] != null) {
            mPages[CardPageFragment.CVC].setMaxLength(maxCVV);
        }
    }

    /** Moves the input focus to the page's field. */
    public void focus(int position) {
        if (position >= 0 && position < mPages.length && mPages[position] != null) {
            mPages[position].focus();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return CardPageFragment.newInstance(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page restored by the fragment manager is not made by getItem, so each page gets the
        // listener here.
        CardPageFragment page = (CardPageFragment) super.instantiateItem(container, position);
        page.setListener(mListener);
        if (position == CardPageFragment.CVC) {
            page.setMaxLength(mMaxCVV);
        }
        mPages[position] = page;
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages[position] = null;
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return CardPageFragment.PAGE_COUNT;
    }
}
