/*
 * Cookie consent dialog whose title, body and button text come from AppSetup strings rendered as
 * HTML, with tappable links in the body. It can be pinned to a fixed size with a transparent
 * window background. Once created it closes through its agree button, which first notifies the
 * optional listener.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.mercury.tools.DeviceTools;

public class CookiePopup extends AlertDialog {

    public final OnAgreeButtonClick agreeListener;
    public boolean fixedSize;

    public interface OnAgreeButtonClick {
        void onClick();
    }

    public CookiePopup(@NonNull Context context,
                       @Nullable DialogInterface.OnCancelListener onCancelListener,
                       @Nullable OnAgreeButtonClick listener,
                       int themeResId,
                       boolean fixedSize) {
        super(context,themeResId );
        agreeListener = listener;
        this.fixedSize = fixedSize;

        // The dialog is cancelable while being constructed. onCreate turns cancelling off, so back
        // presses and outside touches no longer dismiss it once it is shown.
        setCancelable(true);
        setOnCancelListener(onCancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        setContentView(R.layout.layout_cookie_popup);
        Button agreeButton = (Button) findViewById(R.id.agreeButton);
        TextView title = (TextView) findViewById(R.id.title);
        TextView cookie = (TextView) findViewById(R.id.text);
        ImageView image = (ImageView) findViewById(R.id.image);

        title.setText(Html.fromHtml(AppSetup.getString("cookie_title")));
        cookie.setText(Html.fromHtml(AppSetup.getString("cookie_body")));
        // LinkMovementMethod makes the links inside the HTML body respond to taps.
        cookie.setMovementMethod(LinkMovementMethod.getInstance());
        agreeButton.setText(AppSetup.getString("cookie_button"));

        if (fixedSize && getWindow() != null) {
            // Copying the current attributes keeps every other window setting and overrides only
            // the size: 465 by 630 dp, converted to pixels for the device density.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(getWindow().getAttributes());
            layoutParams.width = (int) DeviceTools.dpToPx(465);
            layoutParams.height = (int) DeviceTools.dpToPx(630);
            getWindow().setAttributes(layoutParams);

            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the dialog dismisses either way.
                if (agreeListener != null) {
                    agreeListener.onClick();
                }
                CookiePopup.this.dismiss();
            }
        });
    }
}
