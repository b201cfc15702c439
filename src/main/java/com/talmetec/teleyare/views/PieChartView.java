/*
 * Draws a 24-hour dial. Each working-time model becomes a filled wedge whose angles come from its
 * start and end minutes of the day. An optional needle bitmap is rotated to a set time and drawn
 * over the wedges. Minutes map linearly from 0..1440 onto 0..360 degrees, shifted by -90 so that
 * midnight sits at the top and time runs clockwise in Canvas arc angles. The add, set and clear
 * methods edit the shared wedge list and invalidate, so onDraw repaints from that list and the
 * needle angle. The needle bitmap is decoded in init, freed on detach and decoded again on attach.
 */
package com.talmetec.teleyare.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PieChartView extends View {
  public static final double PIE_MIN = 0;
  /**
   * Minutes in a day; together with PIE_MIN it forms the input range that is mapped onto a full
   * circle.
   */
  public static final double PIE_MAX = 24 * 60;

  private Paint mPaint;
  private Paint mPaintOfNeedle;
  /**
   * Needle angle in Canvas degrees. It is null until setNeedle is called, and onDraw draws no
   * needle while it is null.
   */
  private Float mNeedle;
  /**
   * Inset of the wedge square from each view edge, and -1 until an attribute or onMeasure sets it.
   */
  private float mArcPadding = -1;
  private Bitmap mNeedleBitmap;
  /**
   * Zero, the default, makes m_setTintColor leave the needle paint unfiltered.
   */
  private int mNeedleTintColor;

  private List<PieRange> mPieChartRange = new ArrayList<>();

  private RectF rect;

  public PieChartView(Context context) {
    super(context);
    init(null);
  }

  public PieChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public PieChartView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(
          attrs, R.styleable.PieChartView, 0, 0);
      // Index 0 is the first attribute of the PieChartView styleable, and -1 is kept when it is
      // absent; onMeasure later overwrites this value.
      mArcPadding = a.getDimension(0, -1);
      a.recycle();
    }

    m_init_mPaint();
    m_init_mPaintOfNeedle();

    rect = new RectF();

    // Decoded here so that the first attach finds it present; onAttachedToWindow reloads it only
    // after a detach has freed it.
    mNeedleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_needle_small);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthSize= MeasureSpec.getSize(widthMeasureSpec);
    // Insets the arcs by a third of the radius, replacing any attribute or setArcPadding value on
    // every measure pass; a width of 300 px gives 150 * 0.33 = 49.5 px.
    mArcPadding = (float) ((widthSize / 2.0f) * 0.33f);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int left = 0;
    int width = getWidth();
    int top = 0;
    // The width is used for both sides, so the wedges sit in a square anchored at the top-left
    // even when the view is taller than it is wide.
    rect.set(left + mArcPadding, top + mArcPadding, left + width - mArcPadding, top + width - mArcPadding);
    for (final PieRange pieRange : mPieChartRange) {
      // Passing true joins each arc to the centre, giving filled wedges drawn in list order.
      canvas.drawArc(rect, pieRange.startDegree, pieRange.lengthDegree, true, mPaint);
    }

    if (mNeedle != null) {
      if (mNeedleBitmap != null) {
        // Scales the needle only when it is wider than the view, so that its longer side becomes a
        // third of the view width. The scaled copy replaces the field and the original is
        // recycled, so later draws skip this step.
        if (mNeedleBitmap.getWidth() > this.getWidth()) {
          Point p = m_getResizedWidthAndHeight(this.getWidth() / 3, mNeedleBitmap.getWidth(), mNeedleBitmap.getHeight());
          Bitmap oldBitmap = mNeedleBitmap;
          mNeedleBitmap = Bitmap.createScaledBitmap(oldBitmap, p.x, p.y, false);
          oldBitmap.recycle();
        }

        // Rotate the needle around a pivot 20px into the bitmap, then place that pivot at the view centre
        Matrix matrix = new Matrix();
        // mNeedle uses the same angle scale as the wedges, so the needle lines up with wedge edges
        // for the same time.
        matrix.postRotate(
            mNeedle,
            20,
            mNeedleBitmap.getHeight() / 2
        );
        matrix.postTranslate(this.getWidth() / 2 - 20,  this.getHeight() / 2 - mNeedleBitmap.getHeight() / 2);
        // Applied on every draw so that a changed tint takes effect; a tint of zero leaves any
        // filter already on the paint in place.
        m_setTintColor(mPaintOfNeedle, mNeedleTintColor);
        canvas.drawBitmap(mNeedleBitmap, matrix, mPaintOfNeedle);
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mNeedleBitmap == null) {
      mNeedleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shape_needle_small);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Frees the bitmap's pixels when the view leaves the window, before super runs.
    if (mNeedleBitmap != null) {
      mNeedleBitmap.recycle();
      mNeedleBitmap = null;
    }
    super.onDetachedFromWindow();
  }

  public void addCalendarModel(final ExpertWorkingTimeModel expertWorkingTimeModel) {
    mPieChartRange.add(getPieRangeOf(expertWorkingTimeModel));
    invalidate();
  }

  /**
   * Appends one wedge per model and invalidates once for the whole list.
   */
  public void addAllCalendarModel(final List<ExpertWorkingTimeModel> expertWorkingTimeModelList) {
    for (final ExpertWorkingTimeModel expertWorkingTimeModel : expertWorkingTimeModelList) {
      mPieChartRange.add(getPieRangeOf(expertWorkingTimeModel));
    }
    invalidate();
  }

  public void setCalendarModel(final ExpertWorkingTimeModel expertWorkingTimeModel) {
    mPieChartRange.clear();
    mPieChartRange.add(getPieRangeOf(expertWorkingTimeModel));
    invalidate();
  }

  public void clearItems() {
    mPieChartRange.clear();
    invalidate();
  }

  public Float getNeedle() {
    return mNeedle;
  }

  /**
   * For example, 18:30 is 1110 minutes; 1110 / 1440 * 360 = 277.5, and minus 90 gives 187.5
   * degrees, just clockwise of 9 o'clock. No clamping is done.
   */
  public void setNeedle(int hour, int min) {
    int timeInMin = hour * 60 + min;
    mNeedle = getRatio(timeInMin, (float) PIE_MIN, (float) PIE_MAX, 0, 360) - 90;
    invalidate();
  }

  public void setNeedle(Calendar calendar) {
    setNeedle(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
  }

  public void setNeedleTintColor(int needleTintColor) {
    mNeedleTintColor = needleTintColor;
    invalidate();
  }

  /**
   * Does not invalidate, and the next onMeasure overwrites the value.
   */
  public void setArcPadding(float arcPadding) {
    mArcPadding = arcPadding;
  }

  private void m_setTintColor(Paint paint, int tintColor) {
    if (tintColor == 0) {
      return;
    }
    // The matrix loaded by set is the one in effect: it keeps each channel and adds the tint's
    // red, green and blue as offsets, so dark pixels take on the tint and alpha is unchanged.
    float[] mColorTransform = new float[] {
        1, 0, 0, 0, Color.red(tintColor),
        0, 1, 0, 0, Color.green(tintColor),
        0, 0, 1, 0, Color.blue(tintColor),
        0, 0, 0, 1, 0
    };
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);
    cm.set(mColorTransform);
    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
    paint.setColorFilter(cf);
  }

  /**
   * Draws source into a new bitmap of the same size and config through a LightingColorFilter that
   * multiplies each channel by color's component and adds nothing.
   */
  private Bitmap makeTintedBitmap(Bitmap source, int color){
    Bitmap bitmapResult = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
    Canvas canvasResult = new Canvas(bitmapResult);
    Paint paint = new Paint();
    ColorFilter filter = new LightingColorFilter(color, 0x00000000);
    paint.setColorFilter(filter);
    canvasResult.drawBitmap(source, 0, 0, paint);
    return bitmapResult;
  }

  /**
   * Linear interpolation: x = 0 gives the first bound, 1 gives the second and 0.5 the midpoint.
   */
  private float getRatio(float x, float betweenThis_ex_0, float toThis_ex_360) {
    return betweenThis_ex_0 + x * (toThis_ex_360 - betweenThis_ex_0);
  }

  /**
   * Maps x linearly from the input range to the output range without clamping; for example, 540 in
   * 0..1440 is 0.375, which gives 135 in 0..360.
   */
  private float getRatio(float x, float inStart, float inEnd, float outStart,float outEnd) {
    float percentX = (x - inStart) / (inEnd - inStart);
    return outStart + (outEnd - outStart) * percentX;
  }

  private PieRange getPieRangeOf(final ExpertWorkingTimeModel expertWorkingTimeModel) {
    final int fromMinutesOfDay = expertWorkingTimeModel.getFromMinutesOfDay();
    final int toMinutesOfDay = expertWorkingTimeModel.getToMinutesOfDay();

    // The int cast truncates before 90 is subtracted. Each minute is 0.25 degrees, so 9:01 (541
    // min, 135.25) becomes 135 and then 45. For example, 9:00 to 17:00 gives a start of 45 and a
    // sweep of 165 - 45 = 120.
    final int fromNormalized = (int) getRatio(fromMinutesOfDay, (float) PIE_MIN, (float) PIE_MAX, 0, 360) - 90;
    final int toNormalized = (int) getRatio(toMinutesOfDay, (float) PIE_MIN, (float) PIE_MAX, 0, 360) - 90;

    final int startDegree = fromNormalized;
    // A to-time earlier than the from-time gives a negative sweep.
    final int lengthDegree = toNormalized - fromNormalized;

    return new PieRange(startDegree, lengthDegree);
  }

  private void m_init_mPaint() {
    mPaint = new Paint();
    mPaint.setColor(getContext().getResources().getColor(R.color.colorPrimary));
    mPaint.setAntiAlias(true);
    mPaint.setStyle(Paint.Style.FILL);
  }

  private void m_init_mPaintOfNeedle() {
    mPaintOfNeedle = new Paint();
    mPaintOfNeedle.setColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
    mPaintOfNeedle.setAntiAlias(true);
    mPaintOfNeedle.setStyle(Paint.Style.FILL);
  }

  /**
   * Scales the longer side to the requested size and the other side in proportion, using integer
   * division; 400x50 at 100 gives 100x12. Square bitmaps take the else branch.
   */
  private static Point m_getResizedWidthAndHeight(final int maxWidthOrHeightReq, final int bitmapWidth, final int bitmapHeight) {
    final Point rt = new Point();

    int reqWidth, reqHeight;
    if (bitmapWidth > bitmapHeight) {
      reqWidth = maxWidthOrHeightReq;
      reqHeight = reqWidth * bitmapHeight / bitmapWidth;
    } else {
      reqHeight = maxWidthOrHeightReq;
      reqWidth = reqHeight * bitmapWidth / bitmapHeight;
    }
    rt.set(reqWidth, reqHeight);
    return rt;
  }

  /**
   * Start angle and sweep in Canvas degrees; the constructor's second argument is stored as the
   * sweep.
   */
  private static class PieRange {
    public PieRange(int from, int to) {
      this.startDegree = from;
      this.lengthDegree = to;
    }

    public int startDegree;
    public int lengthDegree;
  }
}
