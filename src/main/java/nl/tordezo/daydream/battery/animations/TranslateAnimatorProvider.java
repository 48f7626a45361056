/*
 * Builds an animator that slides a view from its current x and y to the given target position,
 * with both axes running together for ANIMATION_DURATION milliseconds.
 */
package nl.tordezo.daydream.battery.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import nl.tordezo.daydream.battery.other.ChildAnimatingLayout;

import org.jetbrains.annotations.NotNull;

public class TranslateAnimatorProvider implements ChildAnimatingLayout.ViewAnimatorProvider {

    private static final int ANIMATION_DURATION = 1000;


    @NotNull
    @Override
    public Animator provideAnimator(@NotNull View view, int newX, int newY) {
        AnimatorSet set = new AnimatorSet();

        // Start values are read when the animator is built, so the slide begins wherever the view
        // is at that moment.
        Animator moveX = ObjectAnimator.ofFloat(view, "x", view.getX(), newX);
        Animator moveY = ObjectAnimator.ofFloat(view, "y", view.getY(), newY);

        set.play(moveX).with(moveY);
        set.setDuration(ANIMATION_DURATION);
        return set;
    }
}
