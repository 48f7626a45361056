/*
 * Builds an animator that shrinks a view to nothing, moves it to the target position and grows it
 * back to full size. Each stage is one ObjectAnimator carrying two PropertyValuesHolders, so both
 * axes change in step, and the stages are chained one after another.
 */
package nl.tordezo.daydream.battery.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import nl.tordezo.daydream.battery.other.ChildAnimatingLayout;

import org.jetbrains.annotations.NotNull;

public class ScaleAnimatorProvider implements ChildAnimatingLayout.ViewAnimatorProvider {

    @NotNull
    @Override
    public Animator provideAnimator(@NotNull View view, int newX, int newY) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.f, 0.f),
                PropertyValuesHolder.ofFloat("scaleY", 1.f, 0.f));
        scaleDown.setDuration(500);
        set.play(scaleDown);

        ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("x", view.getX(), newX),
                PropertyValuesHolder.ofFloat("y", view.getY(), newY));
        move.setDuration(0);
        // The move follows scaleDown so the jump happens while the view has zero size, and scaleUp
        // follows the move so the view regrows at its new place.
        set.play(move).after(scaleDown);

        ObjectAnimator scaleUp = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.f, 1.f),
                PropertyValuesHolder.ofFloat("scaleY", 0.f, 1.f));
        scaleUp.setDuration(500);
        set.play(scaleUp).after(move);


        set.setDuration(1000);
        return set;
    }
}
