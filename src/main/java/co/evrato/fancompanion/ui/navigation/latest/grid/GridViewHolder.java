/*
 * Base class for every grid cell view holder. GridAdapter calls bind with the cell, its position
 * and the adapter itself. It also offers shared helpers: one falls back to default text, the other
 * loads an image with Picasso or, for GIFs, with Glide into a second view.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCell;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import pl.droidsonroids.gif.GifImageView;

public abstract class GridViewHolder extends RecyclerView.ViewHolder {

    public GridViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(GridCell cell, int position, GridAdapter adapter);

    public void setTextOrFallback(TextView textView, String text, String fallback) {
        // Both null and empty text show the fallback.
        textView.setText(TextUtils.isEmpty(text) ? fallback : text);
    }

    public void loadImage(Context context, ImageView imageView, GifImageView gifImageView, String imageUrl) {

        if (!TextUtils.isEmpty(imageUrl)) {

            // Any URL containing ".gif", anywhere in the string, takes the Glide path.
            if (!imageUrl.contains(".gif")) {
                gifImageView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(context)
                        .load(imageUrl)
                        .error(R.drawable.cell_no_image)
                        .into(imageView);
            } else {
                gifImageView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps imageView's space in the layout while the GIF
                // view is shown.
                imageView.setVisibility(View.INVISIBLE);
                Glide.with(context)
                        .load(imageUrl)
                        .into(gifImageView);
            }

        } else {
            // With no URL, the plain view shows the no-image drawable.
            gifImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.cell_no_image);
        }

    }

}
