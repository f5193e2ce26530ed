/*
 * A fragment that shows one text centred in a TextView built in code. newInstance stores the text
 * in the arguments, which the framework keeps when it recreates the fragment.
 */
package co.evrato.mercury.fragm;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page showing one text, centred.
 */
public class TextFragment extends Fragment {

    private static final String ARG_TEXT = "ARG_TEXT";

    public static TextFragment newInstance(String text) {
        TextFragment fragment = new TextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        // Without arguments the view shows no text.
        textView.setText(getArguments() != null ? getArguments().getString(ARG_TEXT) : null);
        return textView;
    }
}
