/*
 * Button that mirrors its pressed state into its selected state, so selector backgrounds keyed on
 * selection react to touch.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that is selected while it is pressed, so a background keyed on the selected state
 * shows the touch.
 */
public class SelectableButton extends AppCompatButton {

    public SelectableButton(Context context) {
        super(context);
    }

    public SelectableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Called after super, so selection follows every press change, and a release clears it
        // again.
        setSelected(pressed);
    }
}
