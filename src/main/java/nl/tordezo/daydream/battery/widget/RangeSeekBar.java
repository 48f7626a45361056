/*
 * A two-thumb range view. Values are kept as doubles between absoluteMin and absoluteMax and
 * converted back to the generic type only when read, rounded for Integer. Touch maps x to a value,
 * picks a thumb on DOWN, moves it on MOVE and UP, and notifies on release, or while dragging when
 * enabled. moveMin and moveMax keep selectedMin ≤ selectedMax, and onDraw maps the values back to
 * x.
 */
package nl.tordezo.daydream.battery.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import nl.tordezo.daydream.battery.R;

/**
 * A line with two thumbs that select a range between an absolute minimum and maximum. Touch drags
 * the nearer thumb; the minimum never passes the maximum. Integer and Double values are supported.
 */
public class RangeSeekBar<T extends Number> extends View {
	private static final int NO_THUMB = 0, MIN_THUMB = 1, MAX_THUMB = 2;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both bitmaps are decoded once here. The normal thumb's size fixes the view height and the
	 * horizontal inset thumbHalfWidth.
	 */
	private final Bitmap thumbImage, thumbPressedImage;
	private final float thumbHalfWidth;
	/**
	 * Kept only so toValue knows which boxed type to return.
	 */
	private final T absoluteMinValue;
	private final double absoluteMin, absoluteMax;
	private double selectedMin, selectedMax;
	/**
	 * The thumb the current gesture drags. It is NO_THUMB outside a gesture, so MOVE and UP events
	 * without a preceding DOWN change nothing.
	 */
	private int pressedThumb = NO_THUMB;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = selectedMin = absoluteMinValue.doubleValue();
		absoluteMax = selectedMax = absoluteMaxValue.doubleValue();
		thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
		thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
		thumbHalfWidth = thumbImage.getWidth() / 2f;
	}

	public T getSelectedMinValue() {
		return toValue(selectedMin);
	}

	public void setSelectedMinValue(T value) {
		moveMin(value.doubleValue());
	}

	public T getSelectedMaxValue() {
		return toValue(selectedMax);
	}

	public void setSelectedMaxValue(T value) {
		moveMax(value.doubleValue());
	}

	public void setNotifyWhileDragging(boolean notifyWhileDragging) {
		this.notifyWhileDragging = notifyWhileDragging;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	private T toValue(double value) {
		if (absoluteMinValue instanceof Integer) {
			// Integer bars round to the nearest whole value, so 3.6 becomes 4 and the reported
			// value can differ slightly from the exact thumb position.
			return (T) Integer.valueOf((int) Math.round(value));
		}
		return (T) Double.valueOf(value);
	}

	private double screenToValue(float x) {
		// The usable track is the width minus half a thumb at each end, so a thumb centre can
		// reach both ends. Example: width 240, thumbHalfWidth 20, range 0–100. Then x 120 maps to
		// 50, and x 230 gives fraction 1.05, clamped to 100. A track of zero or less gives the
		// absolute minimum.
		float width = getWidth() - 2 * thumbHalfWidth;
		double fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbHalfWidth) / width));
		return absoluteMin + fraction * (absoluteMax - absoluteMin);
	}

	private float valueToScreen(double value) {
		return (float) (thumbHalfWidth + (value - absoluteMin) / (absoluteMax - absoluteMin)
				* (getWidth() - 2 * thumbHalfWidth));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		double value = screenToValue(event.getX());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Example: with 20–80 selected, a touch at value 60 is 20 from max and 40 from
				// min, so the max thumb is taken.
				double toMin = Math.abs(value - selectedMin), toMax = Math.abs(value - selectedMax);
				// On equal distance (both thumbs on one spot) the side of the touch decides.
				pressedThumb = toMin < toMax || (toMin == toMax && value < selectedMin) ? MIN_THUMB : MAX_THUMB;
				setPressed(true);
				// A list holding this bar must not take the drag for a scroll.
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A MOVE while no thumb is held is still consumed, so the gesture stays with this
				// view.
				if (pressedThumb != NO_THUMB) {
					drag(value);
					if (notifyWhileDragging) {
						notifyListener();
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pressedThumb != NO_THUMB) {
					// CANCEL leaves the thumb where it last was; only UP applies the final
					// position. Either way the listener hears the result once.
					if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						drag(value);
					}
					pressedThumb = NO_THUMB;
					setPressed(false);
					notifyListener();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void drag(double value) {
		if (pressedThumb == MIN_THUMB) {
			moveMin(value);
		} else {
			moveMax(value);
		}
	}

	// The minimum stays between the absolute minimum and the selected maximum.
	private void moveMin(double value) {
		// Example: with absolute range 0–100 and selectedMax 60, a drag to 75 gives min 60 and a
		// drag to -5 gives 0.
		selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
		invalidate();
	}

	// The maximum stays between the selected minimum and the absolute maximum.
	private void moveMax(double value) {
		selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
		invalidate();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered width, or 200 px when the parent sets no limit; the height is always
		// the thumb bitmap's height.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
				200 : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, thumbImage.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		// The stroke is a third of half the height. The grey line spans the whole track, the cyan
		// line over it marks the selected range, and the thumbs are drawn on top.
		paint.setStrokeWidth(centerY / 3);
		paint.setColor(Color.GRAY);
		canvas.drawLine(thumbHalfWidth, centerY, getWidth() - thumbHalfWidth, centerY, paint);
		paint.setColor(Color.CYAN);
		canvas.drawLine(valueToScreen(selectedMin), centerY, valueToScreen(selectedMax), centerY, paint);
		drawThumb(canvas, selectedMin, pressedThumb == MIN_THUMB);
		drawThumb(canvas, selectedMax, pressedThumb == MAX_THUMB);
	}

	private void drawThumb(Canvas canvas, double value, boolean pressed) {
		canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage,
				valueToScreen(value) - thumbHalfWidth, 0, paint);
	}

	/**
	 * Hears the selected range change.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
