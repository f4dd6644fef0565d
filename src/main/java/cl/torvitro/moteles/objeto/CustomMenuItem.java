/*
 * RelativeLayout whose three constructors all call init, which inflates the item layout into the
 * view and keeps references to its text and icon children.
 */
package cl.torvitro.moteles.objeto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.torvitro.moteles.R;

public class CustomMenuItem extends RelativeLayout {
    public ImageView rowIcon;
    public TextView rowText;
    public RelativeLayout row_drawer;

    public CustomMenuItem(Context context) {
        super(context);
        init();
    }

    public CustomMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflating with this as root attaches the layout's views as children, so the lookups that
     * follow search them; findViewById returns null for an absent id.
     */
    private void init() {
        inflate(getContext(), R.layout.item, this);
        rowText = (TextView) findViewById(R.id.texto);
        rowIcon = (ImageView) findViewById(R.id.icon);
    }
}
