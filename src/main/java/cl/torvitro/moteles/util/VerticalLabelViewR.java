/*
 * Draws one line of text turned a quarter clockwise, reading top to bottom, and sizes itself from
 * the text's bounds with width and height swapped. onMeasure fills text_bounds, which onDraw reads
 * for placement. The text must be set before the first measure, since its length is read there.
 * Unlike the counter-clockwise label, the attribute constructor also applies a colour.
 */
package cl.torvitro.moteles.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cl.torvitro.moteles.R;

public class VerticalLabelViewR extends View {

    static final int DEFAULT_TEXT_SIZE = 30;
    private Rect text_bounds = new Rect();
    private String mText;
    private TextPaint mTextPaint;
    private int mAscent;

    public VerticalLabelViewR(Context context) {
        super(context);
        initLabelView();
    }

    public VerticalLabelViewR(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLabelView();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalLabelView);
        CharSequence s = a.getString(0);
        if (s != null) {
            setText(s.toString());
        }
        // The colour is always set here, so when the attribute is missing the fallback 0xFFD01E4B
        // replaces the primary colour chosen in initLabelView.
        setTextColor(a.getColor(1,
                0xFFD01E4B));
        // A size of 0 means the attribute is absent, and DEFAULT_TEXT_SIZE of 30 px stays.
        int textSize = a.getDimensionPixelOffset(2, 0);
        if (textSize > 0) {
            setTextSize(textSize);
        }
        a.recycle();
    }

    private final void initLabelView() {
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(DEFAULT_TEXT_SIZE);
        mTextPaint.setColor(getResources().getColor(R.color.primaryColor));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The left padding of 20 also positions the baseline in onDraw; the other sides are 3 px.
        setPadding(20, 3, 3, 3);

    }

    public void setText(String text) {
        mText = text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(int size) {
        mTextPaint.setTextSize(size);
        // Text size changes the bounds, so a new layout is requested; a colour change only needs a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // text_bounds is relative to the baseline: bottom is how far the glyphs drop below it,
        // which onDraw uses.
        mTextPaint.getTextBounds(mText, 0, mText.length(), text_bounds);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    // The text is drawn rotated, so the width comes from the text height.
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);

        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // E.g. text 22 px tall gives 22 + 20 + 3 = 45; AT_MOST caps it at the parent's limit.
            result = text_bounds.height() + this.getPaddingLeft()
                    + this.getPaddingRight();
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        // The paint's ascent, which is negative.
        mAscent = (int) mTextPaint.ascent();
        int result = 0;

        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // A 100 px wide text gives 100 + 6 = 106 tall, unless EXACTLY or a smaller AT_MOST
            // limit applies.
            result = text_bounds.width() + this.getPaddingTop() + this.getPaddingBottom();
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = text_bounds.width() / 2.0f;

        // CENTER alignment centres the text on the origin, so after rotation it spans from
        // paddingTop to paddingTop + text width vertically. With a 100 px text, y = 3 + 50 =
        // 53.
        float shifter = (float) getPaddingTop() + width;

        // The baseline sits at paddingLeft plus the text's descent. After rotate(90), the
        // glyphs extend rightwards from it, up to paddingLeft + text height.
        canvas.translate(this.getPaddingLeft() + text_bounds.bottom, shifter);
        canvas.rotate(90);
        // Drawn at the rotated origin, so the translation alone decides placement.
        canvas.drawText(mText, 0, 0, mTextPaint);
    }
}
