/*
 * Builds an animator that moves a block view's draw color from its current value to a random,
 * opaque, not-too-dark color; the target position passed in is ignored. One Random and one
 * ArgbEvaluator per instance serve every call.
 */
package nl.tordezo.daydream.battery.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.Random;

import nl.tordezo.daydream.battery.other.ChildAnimatingLayout;
import nl.tordezo.daydream.battery.widget.BatteryBlock;

import org.jetbrains.annotations.NotNull;

public class ColorAnimatorProvider implements ChildAnimatingLayout.ViewAnimatorProvider {
    private static final int ANIMATION_DURATION = 1000;

    Random random = new Random();
    ArgbEvaluator evaluator = new ArgbEvaluator();

    @NotNull
    @Override
    public Animator provideAnimator(@NotNull View view, int newX, int newY) {
        BatteryBlock blockView = (BatteryBlock) view;

        // Pick a random RGB color, retrying while all components are very dark
        int color = random.nextInt(0xFFFFFF);
        // A candidate is drawn again only when red, green and blue are all below 30, so 0x1D1D1D
        // is retried but 0x1E0000 is kept because its red is 30.
        while (((color >> 16 & 0xFF) < 30) && ((color >> 8 & 0xFF) < 30) && ((color & 0xFF) < 30)) {
            color = random.nextInt(0xFFFFFF);
        }
        color = color | 0xFF000000;

        AnimatorSet set = new AnimatorSet();
        Animator change = ObjectAnimator.ofObject(blockView, "drawColor", evaluator, blockView.getDrawColor(), color);
        set.play(change);
        set.setDuration(ANIMATION_DURATION);
        return set;
    }
}
