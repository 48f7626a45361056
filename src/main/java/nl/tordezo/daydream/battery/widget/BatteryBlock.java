package nl.tordezo.daydream.battery.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import nl.tordezo.daydream.battery.R;

public class BatteryBlock extends View {
	private Paint mPaint;

	private Context			cntxt;
	private Rect			battSize, cutoff, battOutline; // Sizes of the different battery elements
	private RectF			battTop, rotateCoords; // Using coords for accurate scaling
	private float			mScale		= 1;
	private float			fontHeight; // Used for centering
	private int				mLevel		= 1;	   // Battery level
	private boolean			keepBackgroundFilled, showTime, showNumber = true;
	private boolean			voltageColorsOn = false;
	private Rect			oldClipRect	= new Rect(); // Stores old clip rect
	private int				rotate; // Rotation of items
	private ArrayList<PercentageBar> voltageColors = new ArrayList<>(); // Colors based on voltage
	private SharedPreferences preferences;

	private int				drawColor; // Color to draw battery meter

	private int				lastBatteryLevel = 0;

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); // Date format
	private String			mTimeString; // Holds current time

	// Creation
	@SuppressWarnings("unused")
	public BatteryBlock(Context context) {
		super(context);
		cntxt = context;
		mTimeString = timeFormat.format(new Date());
		moreInit();
	}

	@SuppressWarnings("unused")
	public BatteryBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		cntxt = context;
		mTimeString = timeFormat.format(new Date());
		moreInit();
	}

	@SuppressWarnings("unused")
	public BatteryBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cntxt = context;
		mTimeString = timeFormat.format(new Date());
		moreInit();
	}

	// Computes the sizes of all battery elements from the screen size and user scale
	private void resize() {
		DisplayMetrics metrics = new DisplayMetrics();

		float userScale = preferences.getInt("batt_scale", 100) / 100f;

		// The context must be an Activity or a DreamService. Any other context throws
		// ClassCastException from the catch block.
		try { // Set scale based on overall smallest dimenstion
			// Tries to support both regular screen and daydream,
			// especially when they don't have the same size
			((Activity) cntxt).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} catch (ClassCastException e1) {
			((DreamService) cntxt).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		// A smaller side of 320 px gives scale 1 and 1080 px gives 3.375, before the user scale.
		mScale		= Math.min(metrics.heightPixels, metrics.widthPixels) / 320f * userScale;
		battSize	= new Rect(0, 0, (int) (150 * mScale), (int) (240 * mScale));
		int offset	= (int) (8 * mScale);
		battTop 	= new RectF((int) (50 * mScale), 0, (int) (100 * mScale), (int) (20 * mScale));
		// When filled, the cutoff spans the whole body from below the top. Otherwise it starts
		// with zero height and setLevel raises its top.
		cutoff		= new Rect(offset, keepBackgroundFilled ? (int) battTop.bottom :
							   battSize.bottom-offset, battSize.right-offset, battSize.bottom-offset);

		battOutline  = new Rect(offset, (int) (20 * mScale), battSize.right - offset, battSize.bottom - offset);
		scaleFont();

		mPaint.setStrokeWidth((int) (8 * mScale));
		rotateCoords = new RectF(0, 0, battSize.centerX(), battSize.centerY());
	}

	private void moreInit() {
		setWillNotDraw(false);
		preferences	= PreferenceManager.getDefaultSharedPreferences(cntxt);

		rotate 			= 0;
		showTime 		= preferences.getBoolean("show_time", false);
		showNumber 		= preferences.getBoolean("show_percentage", true);
		keepBackgroundFilled = preferences.getBoolean("fill_background", false);

		mPaint = new Paint();
		drawColor = Color.WHITE;
		mPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mPaint.setAntiAlias(true);
		// resize needs mPaint and keepBackgroundFilled set first.
		resize();
	}

	@Override
	public void setRotation(float rotation) {
		super.setRotation(rotation);
		// The view rotates by rotation and text is drawn at the negated angle. This keeps the text
		// upright.
		rotate = (int) -rotation;
		// Font size depends on rotate, so it must be recomputed here.
		scaleFont();
	}

	private void scaleFont() {
		if (showTime) {
			if (rotate != 0) {
				if (showNumber) {
					mPaint.setTextSize(52 * mScale);
				} else {
					mPaint.setTextSize(70 * mScale);
				}
			} else {
				mPaint.setTextSize(46 * mScale);
			}
		} else {
			mPaint.setTextSize(80 * mScale);
		}
		// Half the line height, used to center text vertically and to space the time and number
		// lines.
		fontHeight = (mPaint.descent() - mPaint.ascent()) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Calculate how big will we need to be
		setMeasuredDimension(battSize.right, battSize.bottom);
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	protected void onDraw(Canvas canvas) {
		if (null != canvas) {
			mPaint.setColor(drawColor);
			canvas.drawRoundRect(battTop, 3, 3, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(battOutline, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(cutoff, mPaint);
			// The baseline sits midway in the body below the top cap. When rotated it moves up by
			// the outline offset.
			float baseline = (battSize.bottom + fontHeight - battTop.bottom) / 2 + battTop.bottom -
							 (rotate == 0 ? 0 : battSize.bottom - battOutline.bottom);

			// Draw time if needed
			if (showTime) {
				if (showNumber) {
					// Move it up if it'll be below battery meter
					baseline -= fontHeight;
				}
				drawText(canvas, mTimeString, baseline);
			}

			// Draw battery percentage if needed
			if (showNumber && (mLevel != 100 || showTime)) {
				mPaint.setColor(drawColor);
				String percentage = Integer.toString(mLevel);

				if (showTime) {
					baseline += fontHeight * 2;
					percentage = percentage + "%";
				}
				drawText(canvas, percentage, baseline);
			}
		}
	}

	private void drawText(Canvas canvas, String text, float y) {
		// 75 * scale is half the body width, so the text is centered. At -90 and -270 it shifts by
		// half the cap height.
		float x = (75 * mScale) - (mPaint.measureText(text) / 2) -
				  (rotate == -90 ? battTop.centerY() : 0) +
				  (rotate == -270 ? battTop.centerY() : 0);

		// Draw text
		canvas.save();
		canvas.rotate(rotate, rotateCoords.right, rotateCoords.bottom);
		canvas.drawText(text, x, y, mPaint);
		canvas.restore();

		// Change DrawColor, but draw in battery cutoff area
		mPaint.setColor(Color.BLACK);
		canvas.getClipBounds(oldClipRect);
		canvas.clipRect(cutoff, Region.Op.REPLACE);
		canvas.save();
		canvas.rotate(rotate, rotateCoords.right, rotateCoords.bottom);
		canvas.drawText(text, x, y, mPaint); // Show text
		canvas.restore();

		// Restores the clip saved before the REPLACE, so later drawing is not limited to the
		// cutoff.
		canvas.clipRect(oldClipRect, Region.Op.REPLACE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		drawColor = preferences.getInt("batt_color", 0xFF1E16B2); // Get Color from preferences

		// Get configured color scheme, and act on it
		String animationTypeNone = cntxt.getString(R.string.animation_type_none);
		String voltage = cntxt.getString(R.string.color_type_voltage);
		String type = preferences.getString("color_type", animationTypeNone);

		if (type.equals(voltage)) {
			voltageColorsOn = true;
			Set<String> storedBars = preferences.getStringSet("percentages", new HashSet<String>());
			// With no stored bars, three defaults cover 0 to 100.
			if (storedBars.size() == 0) {
				// Setup default set of 3 colors
				voltageColors.add(new PercentageBar("0,14,16711680"));
				voltageColors.add(new PercentageBar("15,29,16776960"));
				voltageColors.add(new PercentageBar("30,100,65280"));
			} else {
				for (String setting : storedBars) {
					voltageColors.add(new PercentageBar(setting));
				}
			}
		}
		// mLevel starts at 1 and lastBatteryLevel at 0, so the voltage color is applied here.
		updateView(mLevel);
	}

	public void setLevel(int level) {
		mLevel = level;

		// Change height of cutoff if keepBackgroundFilled is off
		if (!keepBackgroundFilled) {
			// Fill height is proportional to level. With scale 3, bottom is 696 and the top cap
			// ends at 60, so level 50 puts the top at 696 - 318 = 378.
			cutoff.top = (int) (cutoff.bottom - mLevel * (cutoff.bottom - battTop.bottom) / 100);
		}
		updateView(mLevel);
	}

	public void updateTime() {
		mTimeString = timeFormat.format(new Date());
		updateView(mLevel);
	}

	private void updateView(int batteryLevel) {
		// The first bar containing the level wins. A level in no bar keeps the previous color.
		if (voltageColorsOn && lastBatteryLevel != batteryLevel) {
			// Lots of code, just to set drawColor
			for (PercentageBar b : voltageColors) {
				if (batteryLevel >= b.min && batteryLevel <= b.max) {
					// Stored colors have no alpha byte; the OR makes them opaque.
					drawColor = b.color | 0xff000000;
					break;
				}
			}
			lastBatteryLevel = batteryLevel;
		}
		invalidate();
	}

	public int getDrawColor() {
		return drawColor;
	}

	// Setter of the "drawColor" property that ColorAnimatorProvider animates
	public void setDrawColor(int color) {
		drawColor = color;
		invalidate();
	}
}
