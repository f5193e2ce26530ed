/*
 * Error screen that shows a title, an HTML-formatted message and a row of buttons, each wired to
 * its own observer. The data comes from init, which must run before onViewCreated, because the
 * view is filled straight from those fields.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.auth0;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;

import java.util.List;
import java.util.Observer;

public class VoteErrorFragment extends Fragment {

    public String title;
    public String text;
    public List<Pair<String, Observer>> buttons;

    /**
     * Stores the values as given. The list is iterated in order, so its first entry becomes the
     * primary button.
     */
    public void init(String title, String text, List<Pair<String, Observer>> buttons) {
        this.title = title;
        this.text = text;
        this.buttons = buttons;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evrato_vote_auth0_error_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.title)).setText(title);
        ((TextView)view.findViewById(R.id.text)).setText(Html.fromHtml(text));

        // Buttons are inflated with the activity's inflater and no parent, then added to the
        // container one by one.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        LinearLayout buttonsContainer = (LinearLayout) view.findViewById(R.id.buttons_container);

        for (final Pair<String, Observer> pair : buttons) {
            View button = inflater.inflate(R.layout.vote_popup_button, null);
            Button buttonText = (Button) button.findViewById(R.id.button);
            buttonText.setText(pair.first);
            // only the first button keeps the primary style
            if (buttons.indexOf(pair) > 0) {
                buttonText.setBackgroundResource(R.drawable.button_cancel);
            }

            buttonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The observer receives null for both arguments; the call only signals that
                    // its button was tapped.
                    pair.second.update(null, null);
                }
            });

            buttonsContainer.addView(button);
        }
    }
}
