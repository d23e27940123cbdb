/*
 * Adapter that creates one page per item, inflated from getLayout() and filled by the subclass's
 * bind. Each page's card_view is recorded at its position so getCardViewAt can pass it to
 * ShadowTransformer. addCardItem keeps mViews the same length as mData, and a slot is null
 * whenever its page is not instantiated. The base elevation is read from the first card whose
 * layout gives it a nonzero value.
 */
package com.selnelia.histor.login.devicecard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.selnelia.histor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device cards in a ViewPager, one card per item. A subclass fills a card in bind; the cards'
 * CardViews are kept so ShadowTransformer can raise the current one.
 */
public abstract class CardPagerAdapter<T> extends PagerAdapter implements ICardAdapter {

    private final List<T> mData = new ArrayList<>();
    private final List<CardView> mViews = new ArrayList<>();
    /**
     * Stays 0 until the first card with a nonzero elevation has been instantiated.
     */
    private float mBaseElevation;

    public void addCardItem(T item) {
        // This null placeholder keeps mViews aligned with mData by index; without it, the set call
        // in instantiateItem would go out of range.
        mViews.add(null);
        mData.add(item);
    }

    /** Fills the card {@code view} with {@code item}. */
    abstract void bind(T item, View view, int position);

    /** The card's layout. */
    int getLayout() {
        return R.layout.dev_card;
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        // An out-of-range position returns null instead of throwing, since ShadowTransformer asks
        // for position + 1 near the end.
        return position >= 0 && position < mViews.size() ? mViews.get(position) : null;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the inflated view itself, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(getLayout(), container, false);
        container.addView(view);
        bind(mData.get(position), view, position);
        CardView cardView = (CardView) view.findViewById(R.id.card_view);
        if (cardView != null) {
            // Only the first nonzero elevation becomes the base. Later cards reuse it, so every
            // card's maximum is computed from the same base.
            if (mBaseElevation == 0) {
                mBaseElevation = cardView.getCardElevation();
            }
            // The maximum is set to base × MAX_ELEVATION_FACTOR so that ShadowTransformer's raised
            // elevation stays within the card's maximum.
            cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        }
        // Stored even when the layout has no card_view, in which case getCardViewAt returns null
        // for this page.
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (position < mViews.size()) {
            // The bounds check skips a position beyond mViews.
            mViews.set(position, null);
        }
    }
}
