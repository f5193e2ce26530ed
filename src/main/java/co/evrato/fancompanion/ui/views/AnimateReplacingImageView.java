/*
 * Shows a remote or resource image by alternating two stacked ImageViews. Each load fills the
 * hidden image, raises it, and swaps the pair with in and out animations once Picasso reports
 * back. The firstVisible flag is the state every step shares: it tells the loads, the callback and
 * the animation listeners which image is outgoing and which is incoming. Every constructor calls
 * initViews, which installs the fade pair before any load can run.
 */
package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.evrato.fancompanion.R;
import co.evrato.mercury.views.AspectRatioFrameLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AnimateReplacingImageView extends AspectRatioFrameLayout {
    public ImageView firstImage;
    public ImageView secondImage;
    public Animation inAnimation;
    public Animation outAnimation;
    public boolean firstVisible = true;
    /**
     * Picasso calls this after each load. On success the freshly filled image animates in and the
     * other animates out, and the flag flips so it names the image now on top.
     */
    public Callback imageCallback = new Callback() {
        @Override
        public void onSuccess() {
            // cross-fade between the two images and swap which one is shown
            firstImage.startAnimation(firstVisible ? outAnimation : inAnimation);
            secondImage.startAnimation(firstVisible ? inAnimation : outAnimation);
            firstVisible = !firstVisible;
        }

        @Override
        public void onError() {
            (firstVisible ? firstImage : secondImage).startAnimation(outAnimation);
            firstVisible = !firstVisible;
        }
    };

    public AnimateReplacingImageView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public AnimateReplacingImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AnimateReplacingImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void load(String link) {
        // The hidden image is raised above the shown one so the incoming picture draws on top
        // during the swap; noFade stops Picasso's own fade from stacking with the custom
        // animations.
        bringChildToFront(firstVisible ? secondImage : firstImage);
        Picasso.with(getContext())
                .load(link)
                .noFade()
                .into(firstVisible ? secondImage : firstImage, imageCallback);
    }

    public void load(@IdRes int resError) {
        // Same flow as the link variant, with the image taken from a resource id.
        bringChildToFront(firstVisible ? secondImage : firstImage);
        Picasso.with(getContext())
                .load(resError)
                .noFade()
                .into(firstVisible ? secondImage : firstImage, imageCallback);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both children lay out again so they follow the frame's new size.
        firstImage.requestLayout();
        secondImage.requestLayout();
    }

    public void setAnimation(@AnimRes int animInId, @AnimRes int animOutId) {
        // Durations fall back in steps: 100 ms by default, then the previous pair's durations when
        // both exist, and finally the new animation's own duration if it is positive. For example,
        // a new fade_in with no duration replacing an earlier 300 ms in-animation keeps 300 ms.
        long animInDuration = 100;
        long animOutDuration = 100;

        if (inAnimation != null && outAnimation != null) {
            animInDuration = inAnimation.getDuration();
            animOutDuration = outAnimation.getDuration();
        }

        inAnimation = AnimationUtils.loadAnimation(getContext(), animInId);
        outAnimation = AnimationUtils.loadAnimation(getContext(), animOutId);
        animInDuration = inAnimation.getDuration() > 0 ? inAnimation.getDuration() : animInDuration;
        animOutDuration = outAnimation.getDuration() > 0 ? outAnimation.getDuration() : animOutDuration;

        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // This fires when the animation begins on the next draw, after the callback has
                // already flipped firstVisible, so the flag here names the incoming image.
                if (firstVisible){
                    firstImage.setVisibility(View.VISIBLE);
                } else {
                    secondImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // By now firstVisible names the new front image, so the other one is the outgoing
                // image and leaves layout once it has faded.
                if (firstVisible){
                    secondImage.setVisibility(View.GONE);
                } else {
                    firstImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        setAnimationDuration(animInDuration, animOutDuration);
    }

    public void setAnimationDuration(long animInDuration, long animOutDuration) {
        inAnimation.setDuration(animInDuration);
        outAnimation.setDuration(animOutDuration);
    }

    public final void initViews() {
        // Both images fill the frame and crop to its centre; the second is added last, so it
        // starts on top.
        firstImage = new ImageView(getContext());
        secondImage = new ImageView(getContext());

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        firstImage.setLayoutParams(lp);
        secondImage.setLayoutParams(lp);

        firstImage.setAdjustViewBounds(true);
        secondImage.setAdjustViewBounds(true);

        firstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        secondImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(firstImage);
        addView(secondImage);

        setAnimation(R.anim.fade_in, R.anim.fade_out);
    }

}
