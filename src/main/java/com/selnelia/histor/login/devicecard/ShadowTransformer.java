/*
 * Listens to scrolls of the given ViewPager and, at each step, blends elevation, plus scale when
 * scaling is on, between the card being left and the card being approached. It reads those cards
 * through ICardAdapter. Scroll direction comes from comparing the new offset with the previous
 * one. enableScaling animates the current card to 1.1 or back to 1, and transformPage and the
 * remaining listener methods do nothing.
 */
package com.selnelia.histor.login.devicecard;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

/**
 * Raises and (with scaling on) enlarges the card in the middle of the pager as the user swipes,
 * lowering its neighbours.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private final ViewPager mViewPager;
    private final ICardAdapter mAdapter;
    /**
     * The previous positionOffset. A drop in value means the scroll is heading toward the
     * lower-numbered page.
     */
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, ICardAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
        // Registering in the constructor means creating the object is enough to start reacting to
        // scrolls.
        viewPager.addOnPageChangeListener(this);
    }

    public void enableScaling(boolean enable) {
        // Only a change of the flag animates; repeating the current value leaves the card's scale
        // alone.
        if (mScalingEnabled && !enable) {
            setScale(mAdapter.getCardViewAt(mViewPager.getCurrentItem()), 1f);
        } else if (!mScalingEnabled && enable) {
            setScale(mAdapter.getCardViewAt(mViewPager.getCurrentItem()), 1.1f);
        }
        mScalingEnabled = enable;
    }

    private void setScale(CardView card, float scale) {
        if (card != null) {
            card.animate().scaleX(scale).scaleY(scale);
        }
    }

    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int realCurrent;
        int nextPosition;
        float realOffset;
        float base = mAdapter.getBaseElevation();
        // Example: previous offset 0.6, new offset 0.4 at position 2 gives realCurrent 3,
        // nextPosition 2 and realOffset 0.6.
        boolean goingLeft = mLastOffset > positionOffset;
        if (goingLeft) {
            realCurrent = position + 1;
            nextPosition = position;
            realOffset = 1 - positionOffset;
        } else {
            nextPosition = position + 1;
            realCurrent = position;
            realOffset = positionOffset;
        }
        // On the last page position + 1 is out of range, so no card is changed, but the offset is
        // still recorded for the next direction check.
        if (nextPosition > mAdapter.getCount() - 1 || realCurrent > mAdapter.getCount() - 1) {
            mLastOffset = positionOffset;
            return;
        }
        CardView current = mAdapter.getCardViewAt(realCurrent);
        if (current != null) {
            if (mScalingEnabled) {
                // Scale shrinks from 1.1 at realOffset 0 to 1 at realOffset 1; realOffset 0.6
                // gives 1.04.
                current.setScaleX(1 + 0.1f * (1 - realOffset));
                current.setScaleY(1 + 0.1f * (1 - realOffset));
            }
            // Elevation runs from base × MAX_ELEVATION_FACTOR at realOffset 0 down to base at
            // realOffset 1. At realOffset 0.6 it is base + 0.4 × base × (factor − 1).
            current.setCardElevation(base + base * (ICardAdapter.MAX_ELEVATION_FACTOR - 1) * (1 - realOffset));
        }
        CardView next = mAdapter.getCardViewAt(nextPosition);
        if (next != null) {
            if (mScalingEnabled) {
                next.setScaleX(1 + 0.1f * realOffset);
                next.setScaleY(1 + 0.1f * realOffset);
            }
            // The next card follows the mirror curve, rising toward the maximum as realOffset
            // approaches 1.
            next.setCardElevation(base + base * (ICardAdapter.MAX_ELEVATION_FACTOR - 1) * realOffset);
        }
        mLastOffset = positionOffset;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
