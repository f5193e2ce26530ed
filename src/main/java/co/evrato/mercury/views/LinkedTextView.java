/*
 * A text view that turns web URLs in its text into tappable links; every constructor calls init,
 * so inflated and coded views behave the same.
 */
package co.evrato.mercury.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose web links can be tapped.
 */
public class LinkedTextView extends AppCompatTextView {

    public LinkedTextView(Context context) {
        super(context);
        init();
    }

    public LinkedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only WEB_URLS, so email addresses, phone numbers and map addresses stay plain text.
        setAutoLinkMask(Linkify.WEB_URLS);
        // Without LinkMovementMethod the link spans would be drawn but taps on them would do
        // nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
