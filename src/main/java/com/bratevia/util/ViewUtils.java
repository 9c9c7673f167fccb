/*
 * Styles the three menu image buttons with the pro or standard look and hides their text labels
 * for pro users. The three update methods differ only in icon. Each fits the image inside the
 * button, keeps its aspect ratio and applies the same padding on every side.
 */
package com.bratevia.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratevia.R;

public class ViewUtils {
    public static void updateSlashedButton(boolean isPro, ImageView button, int padding) {
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Pro and standard differ only in background; the padding is in pixels, as passed.
        button.setBackgroundResource(isPro ? R.drawable.menu_button_pro : R.drawable.menu_button_standard);
        button.setImageResource(R.drawable.ic_slashed_chord);
        button.setAdjustViewBounds(true);
        button.setPadding(padding, padding, padding, padding);
    }

    public static void updateWizardButton(boolean isPro, ImageView button, int padding) {
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundResource(isPro ? R.drawable.menu_button_pro : R.drawable.menu_button_standard);
        button.setImageResource(R.drawable.wizard);
        button.setAdjustViewBounds(true);
        button.setPadding(padding, padding, padding, padding);
    }

    public static void updateFavoritesButton(boolean isPro, ImageView button, int padding) {
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundResource(isPro ? R.drawable.menu_button_pro : R.drawable.menu_button_standard);
        button.setImageResource(R.drawable.favorites);
        button.setAdjustViewBounds(true);
        button.setPadding(padding, padding, padding, padding);
    }

    /**
     * This only hides labels: with isPro false they keep whatever visibility they already have.
     * The layout must contain all three ids, since each lookup result is used without a null
     * check.
     */
    public static void updateProTextIfNeeded(boolean isPro, RelativeLayout layout) {
        if (isPro) {
            TextView slashedText = layout.findViewById(R.id.slashedText);
            slashedText.setVisibility(View.GONE);

            TextView wizardText = layout.findViewById(R.id.wizardText);
            wizardText.setVisibility(View.GONE);

            TextView favoritesText = layout.findViewById(R.id.favoritesText);
            favoritesText.setVisibility(View.GONE);
        }
    }
}
