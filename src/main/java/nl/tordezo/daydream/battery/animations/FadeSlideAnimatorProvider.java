/*
 * Builds an animator that fades a view out and back in and splits the move across the two halves:
 * y changes alongside the fade-out and x alongside the fade-in.
 */
package nl.tordezo.daydream.battery.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import nl.tordezo.daydream.battery.other.ChildAnimatingLayout;

import org.jetbrains.annotations.NotNull;

public class FadeSlideAnimatorProvider implements ChildAnimatingLayout.ViewAnimatorProvider {

    @NotNull
    @Override
    public Animator provideAnimator(@NotNull View view, int newX, int newY) {
        AnimatorSet set = new AnimatorSet();

        Animator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(500);

        Animator moveX = ObjectAnimator.ofFloat(view, "x", view.getX(), newX);
        moveX.setDuration(0);

        Animator moveY = ObjectAnimator.ofFloat(view, "y", view.getY(), newY);
        moveY.setDuration(0);

        set.play(fadeOut).with(moveY);

        Animator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(500);

        // fadeIn and moveX start together only once fadeOut finishes, so the horizontal change
        // happens as the view reappears.
        set.play(fadeIn).with(moveX).after(fadeOut);

        set.setDuration(1000);
        return set;
    }
}
