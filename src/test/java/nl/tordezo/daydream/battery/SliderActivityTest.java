/*
 * Robolectric tests for SliderActivity, whose list adapter holds one PercentageBar per battery
 * range. The tests press the add and reset buttons, each row's remove and colour buttons and the
 * options menu, and send touches to a row's RangeSeekBar. They read the ranges back from the top
 * down as "min-max" strings and also check toasts, started activities and the colour shown by a
 * BatteryDreamPreview. The start method sets the controller and activity fields, and the helpers
 * all read activity.
 */
package nl.tordezo.daydream.battery;

import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.idle;
import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import nl.tordezo.daydream.battery.activity.BatteryDreamPreview;
import nl.tordezo.daydream.battery.activity.SliderActivity;
import nl.tordezo.daydream.battery.widget.BatteryBlock;
import nl.tordezo.daydream.battery.widget.PercentageBar;
import nl.tordezo.daydream.battery.widget.RangeSeekBar;

/**
 * The colour ranges screen, driven through its buttons, rows and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderActivityTest {
    /**
     * Kept so a test can pause and stop this same activity, or read it again after a reset.
     */
    private ActivityController<SliderActivity> controller;
    private SliderActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(SliderActivity.class).setup();
        activity = controller.get();
        idle(100);
    }

    /** The ranges from the top, as "min-max". */
    private List<String> ranges() {
        List<String> ranges = new ArrayList<>();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            PercentageBar bar = (PercentageBar) activity.getListAdapter().getItem(i);
            ranges.add(bar.min + "-" + bar.max);
        }
        return ranges;
    }

    /** Checks that the ranges tile 0..100 from the top down. */
    private void assertTiled() {
        // Walks the ranges from the top, expecting each max to be one below the previous min, and
        // starts at 100. For 30-100, 15-29, 0-14 it expects 100, 29 and 14 in turn, and ends with
        // next at -1, which proves the last min was 0.
        int next = 100;
        for (String range : ranges()) {
            String[] ends = range.split("-");
            // The whole list is the failure message, so a gap or overlap shows in context.
            assertEquals(ranges().toString(), next, Integer.parseInt(ends[1]));
            next = Integer.parseInt(ends[0]) - 1;
        }
        assertEquals(ranges().toString(), -1, next);
    }

    private View row(int position) {
        // Idles first so the list has laid out its children; getChildAt counts laid-out children,
        // which matches the adapter position only while the first row is visible.
        idle(100);
        return activity.getListView().getChildAt(position);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void addAndRemoveKeepTheRangesTiled() {
        assertEquals(List.of("30-100", "15-29", "0-14"), ranges());
        click(R.id.buttonAdd);
        // Adding splits the top range: a new 99-100 appears, two wide, and the old top shrinks to
        // 30-98.
        assertEquals(List.of("99-100", "30-98", "15-29", "0-14"), ranges());
        // These 26 adds bring the count from 4 to 30, so the add after the loop is over the limit
        // and is refused with a toast.
        for (int i = 4; i < 30; i++) {
            click(R.id.buttonAdd);
            assertTiled();
        }
        click(R.id.buttonAdd);
        assertEquals(30, ranges().size());
        assertEquals(activity.getString(R.string.too_many_items), ShadowToast.getTextOfLatestToast());

        click(R.id.buttonReset);
        // The field is read again from the controller before the ranges are checked.
        activity = controller.get();
        assertEquals(List.of("30-100", "15-29", "0-14"), ranges());

        // Removing the middle 15-29 gives its span to the range above, 30-100, which becomes
        // 15-100; removing the top then stretches 0-14 to 0-100.
        row(1).findViewById(R.id.removeButton).performClick();
        assertEquals(List.of("15-100", "0-14"), ranges());
        row(0).findViewById(R.id.removeButton).performClick();
        assertEquals(List.of("0-100"), ranges());
        row(0).findViewById(R.id.removeButton).performClick();
        assertEquals(List.of("0-100"), ranges());
        assertEquals(activity.getString(R.string.last_item), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void draggingMovesTheNeighboursEdges() {
        RangeSeekBar<?> bar = row(1).findViewById(R.id.battery_level);
        // A press at 29 lands on the upper thumb of 15-29; moving to 40 sets the max to 40, and
        // the range above then starts at 41.
        touch(bar, MotionEvent.ACTION_DOWN, 29);
        touch(bar, MotionEvent.ACTION_MOVE, 40);
        touch(bar, MotionEvent.ACTION_UP, 40);
        assertEquals(List.of("41-100", "15-40", "0-14"), ranges());
        assertEquals("41%", ((TextView) row(0).findViewById(R.id.textMin)).getText().toString());

        // the neighbour above stays at least two wide
        touch(bar, MotionEvent.ACTION_DOWN, 40);
        // ACTION_UP alone, without a MOVE, still applies the drag, which is held at 98.
        touch(bar, MotionEvent.ACTION_UP, 100);
        assertEquals(List.of("99-100", "15-98", "0-14"), ranges());

        // the nearer thumb moves: here the lower one, and the range below follows it
        touch(bar, MotionEvent.ACTION_DOWN, 15);
        // Pressing at 15 grabs the lower thumb, and the range below ends at 19.
        touch(bar, MotionEvent.ACTION_UP, 20);
        assertEquals(List.of("99-100", "20-98", "0-19"), ranges());
        // a thumb stops at the other one, and an empty range is refused
        touch(bar, MotionEvent.ACTION_DOWN, 20);
        // The press at 20 grabs the lower thumb, since 20 is nearer than 98, and the ranges stay
        // unchanged.
        touch(bar, MotionEvent.ACTION_UP, 100);
        assertEquals(List.of("99-100", "20-98", "0-19"), ranges());
    }

    private static void touch(RangeSeekBar<?> bar, int action, int value) {
        // Thumbs are inset by half the bar's height at each end. For a height of 40 and a width of
        // 440, half is 20, and a value of 50 gives x = 20 + 0.5 × 400 = 220, at mid-height.
        float half = bar.getHeight() / 2f;
        float x = half + value / 100f * (bar.getWidth() - 2 * half);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, half, 0));
    }

    @Test
    public void pickedColourIsStoredAndColoursTheBlockInItsRange() {
        // Row 2 is the bottom range, 0-14.
        row(2).findViewById(R.id.colorButton).performClick();
        Views.answerDialog(0x12, 0x34, 0x56);
        controller.pause().stop();

        activity = Robolectric.buildActivity(SliderActivity.class).setup().get();
        // A fresh activity still shows the default ranges, so picking a colour leaves the bounds
        // alone.
        assertEquals(List.of("30-100", "15-29", "0-14"), ranges());
        prefs("color_type", "voltage");
        BatteryDreamPreview preview = Robolectric.buildActivity(BatteryDreamPreview.class).setup().get();
        idle(1000);
        // The expected colour is the one picked for the 0-14 row, so the battery level the preview
        // reads must fall in that range.
        assertEquals(0xFF123456, ((BatteryBlock) preview.findViewById(R.id.battery_level)).getDrawColor());
    }

    @Test
    public void previewItemOpensThePreview() {
        // The PopupMenu only supplies an empty Menu for the activity to fill; no anchor is needed
        // because it is never shown.
        PopupMenu popup = new PopupMenu(activity, null);
        activity.onCreateOptionsMenu(popup.getMenu());
        activity.onOptionsItemSelected(popup.getMenu().findItem(R.id.preview));
        assertEquals(BatteryDreamPreview.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
