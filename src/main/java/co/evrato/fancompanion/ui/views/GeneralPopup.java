/*
 * Single-button message dialog. Its texts, optional listener, theme and tablet flag are taken at
 * construction. The views are filled in onCreate, and the window is sized in onStart.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

import co.evrato.fancompanion.R;

/**
 * A message with a title and one button (the error dialog's layout). The button runs the listener,
 * if any, and closes the popup. On tablets the popup takes the tablet dialog width, on phones 87%
 * of the screen, as the app's other dialogs do.
 */
public class GeneralPopup extends AlertDialog {

    private final String title;
    private final String body;
    private final String buttonText;
    @Nullable
    private final View.OnClickListener listener;
    private final boolean isTablet;

    public GeneralPopup(@NonNull Context context, String title, String body, String buttonText,
                        @Nullable View.OnClickListener listener, @StyleRes int themeResId, boolean isTablet) {
        // The theme id goes straight to AlertDialog, which styles the window.
        super(context, themeResId);
        this.title = title;
        this.body = body;
        this.buttonText = buttonText;
        this.listener = listener;
        this.isTablet = isTablet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set here, so its views exist only once the dialog is being created;
        // setting the texts earlier would find no views.
        setContentView(R.layout.dialog_error);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.text)).setText(body);
        Button button = findViewById(R.id.button);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing; without a
                // listener the button just closes the popup.
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sizing is done in onStart, once the window exists; a null window leaves the default
        // size.
        if (getWindow() != null) {
            int width = isTablet
                    ? getContext().getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width)
                    : (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.87);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the layout's own drawing visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
