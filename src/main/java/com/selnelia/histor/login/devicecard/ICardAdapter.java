/*
 * Defines what a card pager provides: a base elevation, the card at a position, and a count.
 */
package com.selnelia.histor.login.devicecard;

import androidx.cardview.widget.CardView;

public interface ICardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
