package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvivia.coders.fasamfas.R;

/**
 * Stand-in for the material icon library's MaterialIconView (not served): an ImageView that shows
 * a plain solid circle, in the colour and size set (the layout's materialIconColor, else grey), for
 * any icon. Over the circle it writes the view's content description, when it has one, in white.
 */
public class MaterialIconView extends ImageView {
    private final ShapeDrawable shape = new ShapeDrawable(new OvalShape());
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MaterialIconView);
        shape.getPaint().setColor(values.getColor(R.styleable.MaterialIconView_materialIconColor, Color.GRAY));
        values.recycle();
        label.setColor(Color.WHITE);
        label.setTextAlign(Paint.Align.CENTER);
        setSizeDp(24);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() == null || getDrawable() != shape) {
            return;
        }
        String word = getContentDescription().toString();
        label.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        float room = getWidth() * 0.8f;
        float width = label.measureText(word);
        if (width > room) {
            label.setTextSize(label.getTextSize() * room / width);
        }
        float middle = getHeight() / 2f - (label.descent() + label.ascent()) / 2;
        canvas.drawText(word, getWidth() / 2f, middle, label);
    }

    /**
     * The icon is ignored and the circle is always shown, where the library draws that icon's
     * glyph.
     */
    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        setImageDrawable(shape);
    }

    public void setColor(int color) {
        shape.getPaint().setColor(color);
        invalidate();
    }

    public void setSizeDp(int size) {
        int pixels = (int) (size * getResources().getDisplayMetrics().density);
        shape.setIntrinsicWidth(pixels);
        shape.setIntrinsicHeight(pixels);
        setImageDrawable(null);
        setImageDrawable(shape);
    }
}
