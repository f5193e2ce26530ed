/*
 * Shows one featured Discover element as a pager page, with its title, a top and bottom image
 * chosen by content type, and a type label. newInstance stores the title, type and position in the
 * arguments Bundle, and onCreate reads them back into fields before onViewCreated uses them. A
 * click is reported to the listener as the stored position only.
 */
package co.evrato.fancompanion.ui.navigation.discover.featured;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.util.LabelsHelper;

public class DiscoverFeaturedElementPageFragment extends Fragment {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public ItemClickListener listener;
    public String title;
    public String contentType;
    public int position;

    public static DiscoverFeaturedElementPageFragment newInstance(
            @NonNull final String title,
            @NonNull final String contentType,
            final int position,
            @NonNull final ItemClickListener listener) {
        DiscoverFeaturedElementPageFragment fragment = new DiscoverFeaturedElementPageFragment();
        // The values live in the arguments Bundle, so they survive when the framework recreates
        // the fragment.
        Bundle arguments = new Bundle();
        arguments.putString("ELEMENT_TITLE_KEY", title);
        arguments.putString("ELEMENT_TYPE_KEY", contentType);
        arguments.putInt("ELEMENT_POSITION_KEY", position);
        fragment.setArguments(arguments);
        // The listener is not stored in the Bundle. A fragment that the framework restores through
        // its no-argument constructor has a null listener unless setListener is called again, and
        // its clicks then do nothing.
        fragment.setListener(listener);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their Java defaults: null strings and position 0. With
        // arguments, missing keys fall back to an empty string and -1.
        if (getArguments() != null) {
            title = getArguments().getString("ELEMENT_TITLE_KEY", "");
            contentType = getArguments().getString("ELEMENT_TYPE_KEY", "");
            position = getArguments().getInt("ELEMENT_POSITION_KEY", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_featured_cell, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener lets this fragment stop referencing the adapter, and any click
        // that arrives after onDestroy is ignored.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.cell_text)).setText(title);

        // The check uses "video".equals(contentType), so a null contentType is never matched and
        // falls through to the default element images.
        final boolean isVideo = "video".equals(contentType);
        final boolean isEditorial = "article".equals(contentType) || "image_gallery".equals(contentType);
        ((TextView) view.findViewById(R.id.cell_text)).setText(title);
        // Each branch sets both images from one family. For example, "image_gallery" makes
        // isEditorial true and picks the editorial top and bottom pair, while any unknown type
        // gets the generic element pair.
        if (isVideo) {
            ((ImageView) view.findViewById(R.id.featured_creative_top)).setImageResource(R.drawable.theme_discover_featured_video_creative_top_image);
            ((ImageView) view.findViewById(R.id.featured_creative_bottom)).setImageResource(R.drawable.theme_discover_featured_video_creative_bottom_image);
        } else if(isEditorial) {
            ((ImageView) view.findViewById(R.id.featured_creative_top)).setImageResource(R.drawable.theme_discover_featured_editorial_creative_top_image);
            ((ImageView) view.findViewById(R.id.featured_creative_bottom)).setImageResource(R.drawable.theme_discover_featured_editorial_creative_bottom_image);
        } else {
            ((ImageView) view.findViewById(R.id.featured_creative_top)).setImageResource(R.drawable.theme_discover_featured_element_creative_top_image);
            ((ImageView) view.findViewById(R.id.featured_creative_bottom)).setImageResource(R.drawable.theme_discover_featured_element_creative_bottom_image);
        }

        // LabelsHelper receives the raw contentType, which may be an empty string when the key was
        // missing from the arguments.
        LabelsHelper.setElementLabel(contentType, (ImageView) view.findViewById(R.id.cell_type_label));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A position of -1, the fallback when the key is missing, suppresses the callback,
                // as does a listener that was cleared in onDestroy or never set.
                if (listener != null && position >= 0) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * The method is final and only replaces the reference. Calling it with null turns off click
     * reporting.
     */
    public final void setListener(final ItemClickListener listener) {
        this.listener = listener;
    }
}
