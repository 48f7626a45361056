/*
 * Makes the block wander. Attaching to a window posts a runnable that, every six seconds, picks a
 * random position for the first child and starts the provider's animator toward it, then posts
 * itself again. Detaching removes the runnable, so no moves run once the view is gone. The
 * provider is read at each tick, so it may be set or replaced at any time.
 */
package nl.tordezo.daydream.battery.other;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one child (the BatteryBlock) and moves it to a random spot inside itself every
 * MOVE_INTERVAL ms, with the animator of its ViewAnimatorProvider. Without a provider the child
 * stays where it is.
 */
public class ChildAnimatingLayout extends FrameLayout {
    private static final int MOVE_INTERVAL = 6000;

    private final Random random = new Random();
    @Nullable
    private ViewAnimatorProvider provider;

    private final Runnable mover = new Runnable() {
        @Override
        public void run() {
            moveChild();
            // Posting again from inside run keeps a fixed 6000 ms gap between ticks;
            // removeCallbacks in onDetachedFromWindow breaks the chain.
            postDelayed(this, MOVE_INTERVAL);
        }
    };

    public ChildAnimatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAnimationProvider(@Nullable ViewAnimatorProvider provider) {
        this.provider = provider;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(mover, MOVE_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mover);
        super.onDetachedFromWindow();
    }

    private void moveChild() {
        if (provider == null || getChildCount() == 0) {
            return;
        }
        // Only child 0 moves. Example of the bounds below: a 1080-wide layout with a 300-wide
        // child gives nextInt(781), so x runs from 0 to 780 and x + 300 stays within 1080. The
        // max(1, …) keeps the bound positive, which nextInt requires.
        View child = getChildAt(0);
        // A spot where the whole child fits; a child larger than the layout stays at 0.
        int newX = random.nextInt(Math.max(1, getWidth() - child.getWidth() + 1));
        int newY = random.nextInt(Math.max(1, getHeight() - child.getHeight() + 1));
        provider.provideAnimator(child, newX, newY).start();
    }

    /**
     * Gives the animator that takes the view from where it is to (newX, newY).
     */
    public interface ViewAnimatorProvider {
        @NotNull
        Animator provideAnimator(@NotNull View view, int newX, int newY);
    }
}
