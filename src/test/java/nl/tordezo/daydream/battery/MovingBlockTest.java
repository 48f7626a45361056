/*
 * End-to-end tests of the moving block. start fills preferences and builds a BatteryDreamPreview,
 * then the looper is idled past the 6000 ms move interval. The tests check that each animation
 * type moves the block inside the layout and leaves it whole, and that the factory returns the
 * right provider class or null. They also check that type none keeps the block still, and how the
 * solid and random colour modes set the colour.
 */
package nl.tordezo.daydream.battery;

import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.idle;
import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.tordezo.daydream.battery.activity.BatteryDreamPreview;
import nl.tordezo.daydream.battery.animations.ColorAnimatorProvider;
import nl.tordezo.daydream.battery.animations.FadeAnimatorProvider;
import nl.tordezo.daydream.battery.animations.FadeSlideAnimatorProvider;
import nl.tordezo.daydream.battery.animations.ScaleAnimatorProvider;
import nl.tordezo.daydream.battery.animations.TranslateAnimatorProvider;
import nl.tordezo.daydream.battery.other.ViewAnimatorProviderFactory;
import nl.tordezo.daydream.battery.widget.BatteryBlock;

/**
 * The layout moves the block with the animator that "animation_type" picks, and the
 * colour modes colour it.
 */
@RunWith(RobolectricTestRunner.class)
public class MovingBlockTest {
    /**
     * Each call adds to the preferences and builds a fresh preview. Earlier keys stay unless
     * overwritten, since prefs only puts values.
     */
    private static BatteryBlock start(String... keyValues) {
        prefs(keyValues);
        BatteryDreamPreview preview = Robolectric.buildActivity(BatteryDreamPreview.class).setup().get();
        return preview.findViewById(R.id.battery_level);
    }

    @Test
    public void eachAnimationTypeMovesTheBlockInsideTheLayout() {
        for (String type : new String[] {"move", "fade", "fade_slide", "scale"}) {
            BatteryBlock block = start("animation_type", type);
            View layout = (View) block.getParent();
            float x = block.getX(), y = block.getY();
            // 10 s passes the first tick at 6 s, so one move has started and has had 4 s to run.
            idle(10000);
            assertTrue(type, block.getX() != x || block.getY() != y);
            // These bounds follow from ChildAnimatingLayout choosing x between 0 and the layout
            // width minus the child width.
            assertTrue(type, block.getX() >= 0 && block.getX() + block.getWidth() <= layout.getWidth());
            assertTrue(type, block.getY() >= 0 && block.getY() + block.getHeight() <= layout.getHeight());
            // fading and scaling end with the block whole again
            assertEquals(type, 1f, block.getAlpha() * block.getScaleX() * block.getScaleY(), 0);
        }
    }

    @Test
    public void eachAnimationTypePicksItsProvider() {
        Class<?>[] providers = {TranslateAnimatorProvider.class, FadeAnimatorProvider.class,
                FadeSlideAnimatorProvider.class, ScaleAnimatorProvider.class};
        String[] types = {"move", "fade", "fade_slide", "scale"};
        for (int i = 0; i < types.length; i++) {
            // Without a random colour type, each type string maps to exactly one provider class.
            assertEquals(providers[i], ViewAnimatorProviderFactory.getViewAnimatorProvider(
                    prefs("animation_type", types[i])).getClass());
        }
        assertNull(ViewAnimatorProviderFactory.getViewAnimatorProvider(prefs("animation_type", "none")));
        // With random colour and no move, the factory returns the bare colour provider, not a
        // combined one.
        assertEquals(ColorAnimatorProvider.class, ViewAnimatorProviderFactory.getViewAnimatorProvider(
                prefs("animation_type", "none", "color_type", "random")).getClass());
    }

    @Test
    public void noneKeepsTheBlockStill() {
        BatteryBlock block = start("animation_type", "none");
        float x = block.getX(), y = block.getY();
        idle(20000);
        assertEquals(x, block.getX(), 0);
        assertEquals(y, block.getY(), 0);
    }

    @Test
    public void solidColourIsTheStoredColour() {
        // Stores batt_color as an int directly, under the same key that SettingsActivity writes
        // from the colour picker.
        android.preference.PreferenceManager.getDefaultSharedPreferences(
                prefs("color_type", "solid")).edit().putInt("batt_color", 0xFF123456).commit();
        // start with no arguments keeps the preferences just written.
        assertEquals(0xFF123456, start().getDrawColor());
    }

    @Test
    public void randomColourChangesAtEachMove() {
        BatteryBlock block = start("color_type", "random", "animation_type", "move");
        int color = block.getDrawColor();
        float x = block.getX(), y = block.getY();
        idle(10000);
        // The random colour animation plays together with the move, so both colour and position
        // differ after one tick.
        assertNotEquals(color, block.getDrawColor());
        assertTrue(block.getX() != x || block.getY() != y);

        // with no move the colour still changes
        block = start("color_type", "random", "animation_type", "none");
        color = block.getDrawColor();
        x = block.getX();
        idle(10000);
        // The bare colour provider still runs at each tick, changing the colour while the position
        // stays put.
        assertNotEquals(color, block.getDrawColor());
        assertEquals(x, block.getX(), 0);
    }
}
