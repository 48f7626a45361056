/*
 * Feeds a list of coloured percentage ranges into rows, each with a two-thumb slider, min and max
 * labels, a colour button and a remove button. The ranges are kept sorted by max, highest first,
 * and slider edits keep them tiling 0–100: neighbouring edges stay one apart, the top row stays at
 * 100 and the bottom row at 0. values holds the PercentageBar data, which the slider listener and
 * the remove button edit in place. bars holds the seek bar for each position, so a callback on one
 * row can move its neighbours' sliders. The colour button opens a picker dialog on the hosting
 * SliderActivity.
 */
package nl.tordezo.daydream.battery.other;

import afzkl.development.colorpickerview.dialog.ColorPickerDialogFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import nl.tordezo.daydream.battery.R;
import nl.tordezo.daydream.battery.activity.SliderActivity;
import nl.tordezo.daydream.battery.widget.PercentageBar;
import nl.tordezo.daydream.battery.widget.RangeSeekBar;

public class PercentageBarAdapter extends ArrayAdapter<PercentageBar> {
    private Context context;
    /**
     * Row data, re-sorted by max descending on every add, so position 0 is the highest range.
     */
    private ArrayList<PercentageBar> values = new ArrayList<PercentageBar>();
    /**
     * Seek bars matched to values by position; getView replaces each entry with the bar actually
     * shown at that position.
     */
    private ArrayList<RangeSeekBar<Integer>> bars = new ArrayList<RangeSeekBar<Integer>>();

    public PercentageBarAdapter(Context context) {
        super(context, R.layout.color_slider);
        this.context = context;
    }

    public void addBar(PercentageBar object) {
        values.add(object);
        RangeSeekBar<Integer> range = new RangeSeekBar<Integer>(0, 100, context);
        bars.add(range);

        // Sorting by two.max - one.max puts larger maxes first; for maxes 40 and 100, the row
        // ending at 100 lands at position 0.
        Collections.sort(values, new Comparator<PercentageBar>() {
            public int compare(PercentageBar one, PercentageBar two) {
                return two.max - one.max;
            }
        });
    }

    public PercentageBar getItem (int pos) {
        return values.get(pos);
    }

    public int getCount() {
        return values.size();
    }

    public View getView(final int position, View rowView, ViewGroup parent) {
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.color_slider, parent, false);

            // A new row takes the seek bar made for its position and gives it the battery_level
            // id, so a reused row can find it again below.
            RangeSeekBar<Integer> range = bars.get(position);
            range.setId(R.id.battery_level);
            LinearLayout layout = rowView.findViewById(R.id.it_goes_here);
            layout.addView(range);
        }

        final TextView textMin = rowView.findViewById(R.id.textMin);
        final TextView textMax = rowView.findViewById(R.id.textMax);
        textMin.setText(Integer.toString(values.get(position).min)+"%");
        textMax.setText(Integer.toString(values.get(position).max)+"%");

        RangeSeekBar<Integer> range = rowView.findViewById(R.id.battery_level);

        // Stores the bar now on screen, so that neighbouring rows' callbacks adjust this bar
        // rather than a stale one.
        bars.set(position,range);
        // The position and both labels are stored on the bar, so the shared listener can read them
        // from whichever bar fired.
        range.setTag(R.id.it_goes_here,position);
        range.setTag(R.id.textMin,textMin);
        range.setTag(R.id.textMax,textMax);

        // Widening the bar to 0–100 first means the stored max and min are applied from the full
        // range, whatever a reused bar showed before.
        range.setSelectedMaxValue(100);
        range.setSelectedMinValue(0);
        range.setSelectedMaxValue(values.get(position).max);
        range.setSelectedMinValue(values.get(position).min);

        range.setNotifyWhileDragging(true);
        range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                @SuppressWarnings("unchecked")
                RangeSeekBar<Integer> seekBar = (RangeSeekBar<Integer>) bar;

                int pos = (Integer) bar.getTag(R.id.it_goes_here);

                // An empty range is not allowed; restore the stored values
                if (minValue.equals(maxValue)) {
                    seekBar.setSelectedMinValue(values.get(pos).min);
                    seekBar.setSelectedMaxValue(values.get(pos).max);
                } else {
                    seekBar.setSelectedMinValue(minValue);
                    seekBar.setSelectedMaxValue(maxValue);

                    values.get(pos).min = minValue;
                    values.get(pos).max = maxValue;

                    TextView min = (TextView) bar.getTag(R.id.textMin);
                    TextView max = (TextView) bar.getTag(R.id.textMax);
                    // Position pos - 1 is the next higher range. This row's max is kept at least 2
                    // below that row's max, and that row's min becomes this max + 1. Example:
                    // neighbour max 80, dragged max 79 → clamped to 78, neighbour min 79.
                    if (pos > 0) {
                        RangeSeekBar<Integer> nextBar = bars.get(pos - 1);
                        int nextInt = nextBar.getSelectedMaxValue();
                        if (maxValue > nextInt - 2) {
                            maxValue = nextInt - 2;
                            seekBar.setSelectedMaxValue(maxValue);
                            values.get(pos).max = maxValue;
                        }
                        nextBar.setSelectedMinValue(maxValue + 1);
                        values.get(pos - 1).min = maxValue + 1;

                        TextView nmin = (TextView) nextBar.getTag(R.id.textMin);
                        nmin.setText(Integer.toString(maxValue + 1) + "%");
                    } else {
                        // The top row always ends at 100.
                        seekBar.setSelectedMaxValue(100);
                        values.get(pos).max = 100;
                        maxValue = 100;
                    }
                    // Position pos + 1 is the next lower range. This min is kept at least 2 above
                    // that row's min, and that row's max becomes this min − 1. Example: neighbour
                    // min 20, dragged min 21 → raised to 22, neighbour max 21.
                    if (pos < values.size() - 1) {
                        RangeSeekBar<Integer> prevBar = bars.get(pos + 1);
                        int prevInt = prevBar.getSelectedMinValue();
                        if (minValue < prevInt + 2) {
                            minValue = prevInt + 2;
                            seekBar.setSelectedMinValue(minValue);
                            values.get(pos).min = minValue;
                        }
                        prevBar.setSelectedMaxValue(minValue - 1);
                        values.get(pos + 1).max = minValue - 1;
                        TextView pmax = (TextView) prevBar.getTag(R.id.textMax);
                        pmax.setText(Integer.toString(minValue - 1) + "%");

                    } else {
                        // The bottom row always starts at 0.
                        seekBar.setSelectedMinValue(0);
                        values.get(pos).min = 0;
                        minValue = 0;
                    }

                    min.setText(Integer.toString(minValue) + "%");
                    max.setText(Integer.toString(maxValue) + "%");

                }

            }
        });

        Button colorButton = rowView.findViewById(R.id.colorButton);
        colorButton.setTag(R.id.it_goes_here, position);

        // ORing in 0xff000000 makes the colour fully opaque; the tag keeps it as the picker's
        // starting value.
        colorButton.setTag(values.get(position).color | 0xff000000);
        colorButton.setBackgroundColor(values.get(position).color | 0xff000000);

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int initialValue = (Integer) v.getTag();
                // The row position is passed as the dialog id.
                ColorPickerDialogFragment f
                        = ColorPickerDialogFragment.newInstance(position,
                        context.getString(R.string.pref_color_title)
                        , null, initialValue, false);

                // The cast requires the adapter's context to be a SliderActivity.
                f.show(((SliderActivity)context).getFragmentManager(), "d");
            }
        });


        Button removeButton = rowView.findViewById(R.id.removeButton);
        removeButton.setTag(position);

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last remaining range cannot be removed.
                if(values.size() == 1){
                    Toast.makeText(getContext(), R.string.last_item, Toast.LENGTH_SHORT).show();
                } else {
                    int pos = (Integer) v.getTag();
                    // The gap left by a removed row goes to a neighbour. Removing the top row lets
                    // the next row reach 100; otherwise the row above takes the removed row's min.
                    // Example: rows 100–61 and 60–0, remove index 1 → index 0 becomes 100–0.
                    if (pos == 0) {
                        values.get(pos + 1).max = 100;
                    } else {
                        values.get(pos - 1).min = values.get(pos).min;
                    }
                    values.remove(pos);

                    // One bar is dropped so bars and values keep the same size; getView refills
                    // each position's entry when the rows are redrawn.
                    bars.remove(0);

                    notifyDataSetChanged();
                }
            }
        });



        return rowView;
    }

    /**
     * Returns the adapter's own list, so later slider edits and removals show up in it.
     */
    public ArrayList<PercentageBar> getAllBars(){
        return values;
    }

}
