/*
 * Builds the animator provider for ChildAnimatingLayout from preferences. animation_type picks the
 * move animation, and the random color_type adds a colour animation. The result is one of four
 * things: the move provider alone, the colour provider alone when the move type is none, a
 * combined provider that plays both together, or null when neither applies, which leaves the block
 * still.
 */
package nl.tordezo.daydream.battery.other;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import nl.tordezo.daydream.battery.R;
import nl.tordezo.daydream.battery.animations.ColorAnimatorProvider;
import nl.tordezo.daydream.battery.animations.FadeAnimatorProvider;
import nl.tordezo.daydream.battery.animations.FadeSlideAnimatorProvider;
import nl.tordezo.daydream.battery.animations.ScaleAnimatorProvider;
import nl.tordezo.daydream.battery.animations.TranslateAnimatorProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Picks the provider for "animation_type"; with the random colour type the colour change plays
 * together with the move.
 */
public class ViewAnimatorProviderFactory {
    @Nullable
    public static ChildAnimatingLayout.ViewAnimatorProvider getViewAnimatorProvider(@NotNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing animation_type falls back to the plain move, and a stored value that matches
        // none of the known strings also ends in the else branch with TranslateAnimatorProvider.
        String type = preferences.getString("animation_type",
                context.getString(R.string.animation_type_move));

        final ChildAnimatingLayout.ViewAnimatorProvider move;
        if (type.equals(context.getString(R.string.animation_type_fadeout_fadein))) {
            move = new FadeAnimatorProvider();
        } else if (type.equals(context.getString(R.string.animation_type_fade_slide))) {
            move = new FadeSlideAnimatorProvider();
        } else if (type.equals(context.getString(R.string.animation_type_scale))) {
            move = new ScaleAnimatorProvider();
        } else if (type.equals(context.getString(R.string.animation_type_none))) {
            move = null;
        } else {
            move = new TranslateAnimatorProvider();
        }

        // Without the random colour type the move provider is returned as it is, including null
        // for type none.
        if (!preferences.getString("color_type", "").equals(context.getString(R.string.color_type_random))) {
            return move;
        }
        final ColorAnimatorProvider color = new ColorAnimatorProvider();
        if (move == null) {
            return color;
        }
        // Each call builds both animators for the same view and target and plays them as one
        // AnimatorSet, so the colour change starts together with the move.
        return new ChildAnimatingLayout.ViewAnimatorProvider() {
            @NotNull
            @Override
            public Animator provideAnimator(@NotNull View view, int newX, int newY) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(move.provideAnimator(view, newX, newY),
                        color.provideAnimator(view, newX, newY));
                return set;
            }
        };
    }
}
