package com.daldara.game.common.util;

import android.content.Context;

/**
 * Converts dp to pixels for the current screen.
 */
public class UtilDPI {

    public static int getInt(Context context, int dp) {
        // Rounds half up for positive dp: 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
