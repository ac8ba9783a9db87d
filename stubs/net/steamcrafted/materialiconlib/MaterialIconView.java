package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the material icon library's MaterialIconView (not served): an ImageView that shows
 * a plain solid circle, in the colour and size set, for any icon.
 */
public class MaterialIconView extends ImageView {
    private final ShapeDrawable shape = new ShapeDrawable(new OvalShape());

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.getPaint().setColor(Color.GRAY);
        setSizeDp(24);
    }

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
