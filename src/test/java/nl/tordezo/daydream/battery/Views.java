/*
 * Test helpers. all walks a view tree depth-first and collects the matching views, parent before
 * children and in child order. answerDialog uses it to find the SeekBars of the latest dialog in
 * that order, set their progresses and press OK.
 */
package nl.tordezo.daydream.battery;

import static nl.tordezo.daydream.battery.BatteryDreamPreviewTest.idle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Finds views the way a user sees them, and answers the latest dialog. */
class Views {
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts, so a matching root is the first element.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Sets the latest dialog's sliders to the given progresses and presses OK. */
    static void answerDialog(int... progress) {
        idle(10);
        // The cast fails if the latest dialog isn't an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> sliders = all(dialog.getWindow().getDecorView(), SeekBar.class);
        // Sliders beyond the given progresses keep their values; more progresses than sliders
        // throws.
        for (int i = 0; i < progress.length; i++) {
            sliders.get(i).setProgress(progress[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }
}
