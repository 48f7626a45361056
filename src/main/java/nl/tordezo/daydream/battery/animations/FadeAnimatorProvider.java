/*
 * Builds an animator that hides a view, moves it and shows it again: alpha drops from 1 to 0, x
 * and y are set to the target, then alpha returns to 1. Each call creates new animators that start
 * from the view's current position.
 */
package nl.tordezo.daydream.battery.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import nl.tordezo.daydream.battery.other.ChildAnimatingLayout;

import org.jetbrains.annotations.NotNull;

public class FadeAnimatorProvider implements ChildAnimatingLayout.ViewAnimatorProvider {

    @NotNull
    @Override
    public Animator provideAnimator(@NotNull View view, int newX, int newY) {
        AnimatorSet set = new AnimatorSet();

        Animator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.f, 0.f);
        fadeOut.setDuration(500);
        set.play(fadeOut);

        Animator moveX = ObjectAnimator.ofFloat(view, "x", view.getX(), newX);
        moveX.setDuration(0);
        Animator moveY = ObjectAnimator.ofFloat(view, "y", view.getY(), newY);
        moveY.setDuration(0);
        // Chaining the move after fadeOut means the view changes place only while it is fully
        // transparent.
        set.play(moveX)
                .with(moveY)
                .after(fadeOut);

        Animator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.f, 1.f);
        fadeIn.setDuration(500);
        set.play(fadeIn).after(moveX);

        set.setDuration(1000);
        return set;
    }
}
