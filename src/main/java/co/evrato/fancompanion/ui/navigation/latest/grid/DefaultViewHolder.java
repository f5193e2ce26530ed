/*
 * Binds one cell of a grid of latest content to an item view and keeps it in step with that cell's
 * element. The constructor looks up the child views and caches theme colours, pixel text sizes and
 * style ids. bind then resets each view it may have changed before, picks one of three theme looks
 * by element kind, fills the image and title from fields that LViSBridge parses, and installs a
 * click handler that marks the cell viewed and passes it to the adapter's listener. Video cells go
 * through setupVideo, which decides whether the video may play inline and whether a content
 * warning must be confirmed before opening. A closed-state badge is recomputed on each bind and
 * again whenever ElementStateListener reports a change for the bound cell.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.util.ElementStateListener;
import co.evrato.fancompanion.util.LabelsHelper;
import co.evrato.fancompanion.util.LocaleHelper;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Quiz;

/**
 * bind can run again on the same holder for a different cell, so it resets visibility, images and
 * listeners it may have set on an earlier bind before applying the new cell's values.
 */
public class DefaultViewHolder extends GridViewHolder {
    public ImageView imageView;
    public GifImageView gifImageView;
    public TextView titleView;
    public View emojisLayout;
    public ConstraintLayout emojisInnerLayout;
    public GridVideoPlayerView videoPlayerView;
    public TextView dateView;
    public View dividerLine;
    public View stateView;
    public TextView stateTextView;
    public ImageView backgroundLayer;
    public ImageView creativeLayerTop;
    public ImageView creativeLayerBottom;
    public ImageView creativeLayerBottomExpanding;
    public ImageView contentTypeView;
    public ViewGroup warningVideoView;
    public ConstraintLayout warningOverlay;
    public ImageView adsImageView;

    /**
     * Holds the cell most recently passed to bind. The state-change callback and the guidance
     * overlay's OK button read this field when they fire, so they act on whichever cell is bound
     * at that moment.
     */
    public GridCell item;

    public GridAdapter.OnItemClickListener itemClickListener;

    /**
     * Selects between the ad_podcast_* and the age_gate_ad_podcast_* setup keys when a podcast
     * cell shows its ad banner.
     */
    public boolean useAdPodcast;

    public Activity activity;

    /**
     * These are pixel values from getDimension, and they are applied with COMPLEX_UNIT_PX so they
     * are not scaled a second time.
     */
    public float videoTitleSize;
    public float videoInfoSize;
    public float editorialTitleSize;
    public float editorialInfoSize;
    public float elementTitleSize;
    public float elementInfoSize;
    public float elementStateSize;

    /**
     * Colour ints are resolved once per holder, so bind does no resource lookups for text colours.
     */
    public int videoTitleColor;
    public int videoInfoColor;
    public int editorialTitleColor;
    public int editorialInfoColor;
    public int elementTitleColor;
    public int elementInfoColor;
    public int elementStateColor;

    /**
     * Style resource ids are passed to setTextAppearance. bind applies colour and size after the
     * appearance, so the theme colour and size win over whatever the style sets.
     */
    public int videoTitleStyle;
    public int videoInfoStyle;
    public int editorialTitleStyle;
    public int editorialInfoStyle;
    public int elementTitleStyle;
    public int elementInfoStyle;
    public int elementStateStyle;

    /**
     * The view lookups must run before setStateText, because that call writes into stateTextView.
     * The three load calls fill the colour, size and style fields that bind reads later.
     */
    public DefaultViewHolder(View itemView, Activity activity, GridAdapter.OnItemClickListener onItemClickListener, boolean useAdPodcast) {
        super(itemView);
        this.activity = activity;
        this.useAdPodcast = useAdPodcast;
        this.itemClickListener = onItemClickListener;

        imageView = (ImageView) itemView.findViewById(R.id.image);
        itemView.findViewById(R.id.background);
        gifImageView = (GifImageView) itemView.findViewById(R.id.image_gif);
        titleView = (TextView) itemView.findViewById(R.id.title);
        itemView.findViewById(R.id.play);
        emojisLayout = itemView.findViewById(R.id.emojis_layout);
        emojisInnerLayout = (ConstraintLayout) itemView.findViewById(R.id.emojies_inner_layout);
        videoPlayerView = (GridVideoPlayerView) itemView.findViewById(R.id.player_view);
        dateView = (TextView) itemView.findViewById(R.id.item_date);
        dividerLine = itemView.findViewById(R.id.divider_line);
        stateView = itemView.findViewById(R.id.item_state);
        stateTextView = (TextView) itemView.findViewById(R.id.item_state_text);
        backgroundLayer = (ImageView) itemView.findViewById(R.id.background_layer);
        creativeLayerTop = (ImageView) itemView.findViewById(R.id.creative_layer_top);
        creativeLayerBottom = (ImageView) itemView.findViewById(R.id.creative_layer_bottom);
        creativeLayerBottomExpanding = (ImageView) itemView.findViewById(R.id.creative_layer_bottom_expanding);
        contentTypeView = (ImageView) itemView.findViewById(R.id.content_type);
        warningVideoView = (ViewGroup) itemView.findViewById(R.id.warning_video);
        warningOverlay = (ConstraintLayout) itemView.findViewById(R.id.warning_video_overlay);
        adsImageView = (ImageView) itemView.findViewById(R.id.ads_imageview);

        // The closed label text is set only here. updateCloseLabelView only toggles the badge's
        // visibility, so every cell shares this text.
        setStateText(AppSetup.getString("element_closed"));

        loadColors(activity);
        loadDimensions(activity);
        loadStyles();
    }

    /**
     * Resolves each of the seven theme colour resources to an int through the activity's
     * resources.
     */
    public final void loadColors(Activity activity) {
        videoTitleColor = activity.getResources().getColor(R.color.theme_latest_video_title_colour);
        videoInfoColor = activity.getResources().getColor(R.color.theme_latest_video_info_colour);
        editorialTitleColor = activity.getResources().getColor(R.color.theme_latest_editorial_title_colour);
        editorialInfoColor = activity.getResources().getColor(R.color.theme_latest_editorial_info_colour);
        elementTitleColor = activity.getResources().getColor(R.color.theme_latest_element_title_colour);
        elementInfoColor = activity.getResources().getColor(R.color.theme_latest_element_info_colour);
        elementStateColor = activity.getResources().getColor(R.color.theme_latest_element_state_colour);
    }

    /**
     * getDimension converts each dimension to pixels for the current display and keeps the
     * fraction as a float.
     */
    public final void loadDimensions(Activity activity) {
        videoTitleSize = activity.getResources().getDimension(R.dimen.theme_latest_video_title_size);
        videoInfoSize = activity.getResources().getDimension(R.dimen.theme_latest_video_info_size);
        editorialTitleSize = activity.getResources().getDimension(R.dimen.theme_latest_editorial_title_size);
        editorialInfoSize = activity.getResources().getDimension(R.dimen.theme_latest_editorial_info_size);
        elementTitleSize = activity.getResources().getDimension(R.dimen.theme_latest_element_title_size);
        elementInfoSize = activity.getResources().getDimension(R.dimen.theme_latest_element_info_size);
        elementStateSize = activity.getResources().getDimension(R.dimen.theme_latest_element_state_size);
    }

    @Override
    public void bind(final GridCell item, int position, GridAdapter adapter) {
        this.item = item;

        // The divider is hidden only under the last row. With 10 items, position 9 gets GONE and
        // positions 0 to 8 get VISIBLE.
        dividerLine.setVisibility(position == adapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);

        boolean isVideo = LViSBridge.isVideoElement(item.getElement());
        // Any of these kinds counts as interactive. Both the theme chain and the content chain
        // test interactive first, so it wins over the video, article and other checks.
        boolean isInteractive = LViSBridge.isQuizElement(item.getElement())
                || LViSBridge.isRater2Element(item.getElement())
                || LViSBridge.isRaterElement(item.getElement())
                || LViSBridge.isSwiperElement(item.getElement())
                || LViSBridge.isPredictionElement(item.getElement())
                || LViSBridge.isSwingometerElement(item.getElement())
                || LViSBridge.isRankingPollElement(item.getElement())
                || LViSBridge.isAuditionGameElement(item.getElement())
                || LViSBridge.isPollElement(item.getElement())
                || LViSBridge.isAttributeRaterScoreElement(item.getElement())
                || LViSBridge.isAttributeRaterBinaryElement(item.getElement())
                || LViSBridge.isLivePlayResults(item.getElement())
                || LViSBridge.isMultiQuestionQuiz(item.getElement())
                || LViSBridge.isPersonalityQuizElement(item.getElement());

        boolean isArticle = LViSBridge.isArticleElement(item.getElement());
        boolean isGallery = LViSBridge.isGalleryElement(item.getElement());
        boolean isPodcast = LViSBridge.isPodcastElement(item.getElement());
        boolean isPlayerLayer = LViSBridge.isPlayerLayerElement(item.getElement());

        // Advertorial styling and a reactions set of -1 each hide the reactions row (see
        // emojisVisible below).
        boolean useAdvertorialStyling = LViSBridge.Parser.getDataAdvertorial(item.getElement());
        int reactionsSet = LViSBridge.Parser.getReactionsSet(item.getElement());

        float imageAspectRatio;
        // Hero cells are square (ratio 1). Every other cell uses 9/16 = 0.5625. The same ratio is
        // applied to the image and the video surface so the poster and the inline video line up.
        if (item.getType() == GridCell.Type.Hero) {
            imageAspectRatio = 1f;
        } else {
            imageAspectRatio = 9f / 16f;
        }

        ((SimpleAspectRatioImageView) imageView).setAspectRatio(imageAspectRatio);
        videoPlayerView.getVideoSurfaceView().setAspectRatio(imageAspectRatio);

        // The player starts hidden on every bind. Only setupVideo shows it again, and only when
        // autoplay is allowed.
        videoPlayerView.setVisibility(View.GONE);

        imageView.setImageResource(R.drawable.cell_no_image);

        gifImageView.setVisibility(View.GONE);

        // The date is right-aligned, and its text is the element's publish time formatted through
        // LocaleHelper.
        dateView.setGravity(Gravity.END);
        dateView.setText(LocaleHelper.getFormattedDate(item.getElement().getPublishedAt()));
        imageView.setImageResource(R.drawable.cell_no_image);

        // The reactions row shows only when the element is not advertorial and has a reactions set
        // other than -1.
        boolean emojisVisible = !useAdvertorialStyling && reactionsSet != -1;
        emojisLayout.setVisibility(emojisVisible ? View.VISIBLE : View.GONE);
        // The warning banner's label comes from setup text. The banner and the overlay start
        // hidden here; setupVideo shows them for video cells that need them.
        warningVideoView.setVisibility(View.GONE);
        ((TextView) warningVideoView.findViewById(R.id.warning_video_label)).setText(AppSetup.getString("video_warning_title"));
        warningOverlay.setVisibility(View.GONE);
        // The badge is computed now, and a listener then keeps it current while this cell stays
        // bound.
        updateCloseLabelView(item);
        listenStateChanges(item);

        // This reads the visibility that was just set, so it matches emojisVisible. Reaction
        // results are fetched and drawn only when the row is shown.
        if (emojisLayout.getVisibility() == View.VISIBLE) {
            JSONObject reactionsResults = ContentTracker.getReactionsResults(item.getEvent(), item.getElement());
            ReactionsHelper.renderReactions(activity, emojisInnerLayout, reactionsResults, item, false);
        }

        // Hero cells get fresh match-parent params, which carry no layout rules. Other cells keep
        // their current params and add ALIGN_PARENT_TOP.
        if (item.getType() == GridCell.Type.Hero) {
            videoPlayerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            videoPlayerView.setLayoutParams(params);
        }

        LabelsHelper.setElementLabel(item.getElement(), contentTypeView);

        // The ad banner is cleared on every bind. Only the podcast branch below can show it again.
        adsImageView.setVisibility(View.GONE);
        adsImageView.setOnClickListener(null);

        // Interactive elements take the element theme. Video, podcast and player-layer elements
        // take the video theme. Everything else, including articles, galleries and unmatched
        // kinds, takes the editorial theme.
        if (isInteractive) {
            backgroundLayer.setImageResource(R.drawable.theme_latest_element_background_image);
            creativeLayerTop.setImageResource(R.drawable.theme_latest_element_creative_top_image);
            creativeLayerBottom.setImageResource(R.drawable.theme_latest_element_creative_bottom_image);
            if (emojisVisible) {
                creativeLayerBottomExpanding.setImageResource(R.drawable.theme_latest_element_creative_bottom_expanding_image);
            } else {
                // Without reactions, the expanding image is decoded again and its bottom quarter
                // is cut off. A 400 px tall image keeps rows 0 to 299, because 400 - (int)(400 *
                // 0.25) = 300.
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.theme_latest_element_creative_bottom_expanding_image);
                float emojisAspectRatio = 0.25f;
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - ((int)(bitmap.getHeight() * emojisAspectRatio)));
                creativeLayerBottomExpanding.setImageBitmap(bitmap2);
            }
            // The order is appearance, then colour, then size, so the cached theme values override
            // the style's own colour and size.
            titleView.setTextAppearance(activity, elementTitleStyle);
            stateTextView.setTextAppearance(activity, elementStateStyle);
            dateView.setTextAppearance(activity, elementInfoStyle);
            titleView.setTextColor(elementTitleColor);
            stateTextView.setTextColor(elementStateColor);
            dateView.setTextColor(elementInfoColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, elementTitleSize);
            stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, elementStateSize);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, elementInfoSize);
        } else if (isVideo || isPodcast || isPlayerLayer) {
            backgroundLayer.setImageResource(R.drawable.theme_latest_video_background_image);
            creativeLayerTop.setImageResource(R.drawable.theme_latest_video_creative_top_image);
            creativeLayerBottom.setImageResource(R.drawable.theme_latest_video_creative_bottom_image);
            if (emojisVisible) {
                creativeLayerBottomExpanding.setImageResource(R.drawable.theme_latest_video_creative_bottom_expanding_image);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.theme_latest_video_creative_bottom_expanding_image);
                float emojisAspectRatio = 0.25f;
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - ((int)(bitmap.getHeight() * emojisAspectRatio)));
                creativeLayerBottomExpanding.setImageBitmap(bitmap2);
            }
            titleView.setTextAppearance(activity, videoTitleStyle);
            // Video-like cells have no separate state style. The closed label reuses the info
            // style, colour and size.
            stateTextView.setTextAppearance(activity, videoInfoStyle);
            dateView.setTextAppearance(activity, videoInfoStyle);
            titleView.setTextColor(videoTitleColor);
            stateTextView.setTextColor(videoInfoColor);
            dateView.setTextColor(videoInfoColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, videoTitleSize);
            stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, videoInfoSize);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, videoInfoSize);
        } else {
            backgroundLayer.setImageResource(R.drawable.theme_latest_editorial_background_image);
            creativeLayerTop.setImageResource(R.drawable.theme_latest_editorial_creative_top_image);
            creativeLayerBottom.setImageResource(R.drawable.theme_latest_editorial_creative_bottom_image);
            if (emojisVisible) {
                creativeLayerBottomExpanding.setImageResource(R.drawable.theme_latest_editorial_creative_bottom_expanding_image);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.theme_latest_editorial_creative_bottom_expanding_image);
                float emojisAspectRatio = 0.25f;
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() - ((int)(bitmap.getHeight() * emojisAspectRatio)));
                creativeLayerBottomExpanding.setImageBitmap(bitmap2);
            }
            titleView.setTextAppearance(activity, editorialTitleStyle);
            // Editorial cells also style the state label with the info values.
            stateTextView.setTextAppearance(activity, editorialInfoStyle);
            dateView.setTextAppearance(activity, editorialInfoStyle);
            titleView.setTextColor(editorialTitleColor);
            stateTextView.setTextColor(editorialInfoColor);
            dateView.setTextColor(editorialInfoColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editorialTitleSize);
            stateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editorialInfoSize);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, editorialInfoSize);
        }

        if (isInteractive) {
            // Attribute raters take their image and name from the event's live_play_contestants
            // array, indexed by the 1-based contestant_number question field. For example, "3"
            // reads index 2. A non-numeric number, a missing field or an index out of range is
            // caught and printed, and the image and title stay empty strings.
            if (LViSBridge.isAttributeRaterScoreElement(item.getElement()) ||
                    LViSBridge.isAttributeRaterBinaryElement(item.getElement())) {
                String titleImage = "";
                String title = "";
                try {
                    int selectedPlayer = Integer.parseInt(LViSBridge.Parser.getQuestionField(item.getElement(), "contestant_number"));
                    JsonObject contestant = item.getEvent().getCustomFields().get("live_play_contestants").getAsJsonArray().get(selectedPlayer - 1).getAsJsonObject();
                    titleImage = UrlTools.fixUrl(contestant.get("url").getAsString());
                    title = contestant.get("name").getAsString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs even after a failed lookup. In that case it receives the empty image
                // string and an empty title with a null fallback.
                loadImage(activity, imageView, gifImageView, titleImage);
                setTextOrFallback(titleView, title, null);
            } else if (LViSBridge.isLivePlayResults(item.getElement())) {
                // Live play results read their image and name from the element's custom fields.
                // The image URL is passed through UrlTools.fixUrl first.
                String titleImage = UrlTools.fixUrl(LViSBridge.Parser.getCustomField(item.getElement(), "image"));
                String title = LViSBridge.Parser.getCustomField(item.getElement(), "name");

                loadImage(activity, imageView, gifImageView, titleImage);
                setTextOrFallback(titleView, title, null);
            } else {
                // Other interactive kinds use the question image and short title. The question
                // image text is the title fallback.
                String titleImage = LViSBridge.Parser.getQuestionImageUrl(item.getElement());
                loadImage(activity, imageView, gifImageView, titleImage);
                setTextOrFallback(titleView, LViSBridge.Parser.getQuestionShortTitle(item.getElement()), LViSBridge.Parser.getQuestionImageText(item.getElement()));
            }

            // Each branch that handles a click replaces the listener left by an earlier bind. An
            // element that matches none of the branches has its listener and title cleared
            // below.
            itemView.setOnClickListener((l) -> {
                // The lambda captures the bind parameter item, not the field. It marks that cell
                // viewed before handing it to the listener.
                item.view();
                itemClickListener.onElementClick(item);
            });

        } else if (isArticle) {
            // Articles and galleries both use the data title image, with the short title and the
            // data title text as fallback.
            String titleImage = LViSBridge.Parser.getDataTitleImage(item.getElement());
            loadImage(activity, imageView, gifImageView, titleImage);
            setTextOrFallback(titleView, LViSBridge.Parser.getShortTitle(item.getElement()), LViSBridge.Parser.getDataTitleText(item.getElement()));

            itemView.setOnClickListener((l) -> {
                item.view();
                itemClickListener.onElementClick(item);
            });
        } else if (isGallery) {
            String titleImage = LViSBridge.Parser.getDataTitleImage(item.getElement());
            loadImage(activity, imageView, gifImageView, titleImage);
            setTextOrFallback(titleView, LViSBridge.Parser.getShortTitle(item.getElement()), LViSBridge.Parser.getDataTitleText(item.getElement()));

            itemView.setOnClickListener((l) -> {
                item.view();
                itemClickListener.onElementClick(item);
            });
        } else if (isPlayerLayer) {
            // Player-layer cells read title_image, passed through UrlTools.fixUrl, and title_text
            // from custom fields. There is no title fallback.
            String titleImage = UrlTools.fixUrl(LViSBridge.Parser.getCustomField(item.getElement(), "title_image"));
            String titleText = LViSBridge.Parser.getCustomField(item.getElement(), "title_text");
            loadImage(activity, imageView, gifImageView, titleImage);
            setTextOrFallback(titleView, titleText, null);

            itemView.setOnClickListener((l) -> {
                item.view();
                itemClickListener.onElementClick(item);
            });
        } else if (isPodcast) {
            String titleImage = LViSBridge.Parser.getDataTitleImage(item.getElement());
            loadImage(activity, imageView, gifImageView, titleImage);
            // Podcasts fall back to the podcast title when the short title is not used.
            setTextOrFallback(titleView, LViSBridge.Parser.getShortTitle(item.getElement()), LViSBridge.Parser.getPodcastTitle(item.getElement()));

            itemView.setOnClickListener((l) -> {
                item.view();
                itemClickListener.onElementClick(item);
            });

            // The ad banner is shown only when the chosen setup key gives a non-empty image URL.
            // Otherwise it stays hidden and has no click handler.
            String adPodcastLayoutUrl = AppSetup.getString(useAdPodcast ? "ad_podcast_image" : "age_gate_ad_podcast_image");

            if (TextUtils.isEmpty(adPodcastLayoutUrl)) {
                adsImageView.setVisibility(View.GONE);
                adsImageView.setOnClickListener(null);
            } else {
                adsImageView.setVisibility(View.VISIBLE);
                String linkUrl = AppSetup.getString(useAdPodcast ? "ad_podcast_click" : "age_gate_ad_podcast_click");
                String linkType = AppSetup.getString(useAdPodcast ? "ad_podcast_target" : "age_gate_ad_podcast_target");

                // Picasso loads the banner image into adsImageView asynchronously after the URL is
                // passed through UrlTools.fixUrl.
                Picasso.with(activity).load(UrlTools.fixUrl(adPodcastLayoutUrl)).into(adsImageView);

                adsImageView.setOnClickListener((l) -> {
                    // A target of "internal" opens the link inside the app, tinted with the
                    // primary colour. Any other target, including a missing one, opens it
                    // externally.
                    if ("internal".equals(linkType)) {
                        UrlTools.openUrlInternally(activity, linkUrl, R.color.colorPrimary);
                    } else {
                        UrlTools.openUrlExternally(activity, linkUrl);
                    }
                });
            }

        } else if (isVideo) {
            // setupVideo sets the image, the title, the click handler and the warning and player
            // visibility for video cells.
            setupVideo(item);
        } else {
            // This branch is reached only when no kind matched. It clears the click handler and
            // title left by an earlier bind.
            itemView.setOnClickListener(null);
            titleView.setText(null);
        }
    }

    /**
     * Hides the guidance overlay. It does nothing if the overlay is not currently visible.
     */
    public void hideGuidanceOverlay() {
        if (warningOverlay.getVisibility() == View.VISIBLE) {
            warningOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The badge is reset to INVISIBLE rather than GONE, so it keeps its space and the layout does
     * not shift when it appears. The checks run independently, and any matching stopped state
     * makes the badge visible.
     */
    public void updateCloseLabelView(GridCell item) {
        stateView.setVisibility(View.INVISIBLE);

        Element element = item.getElement();

        if (element instanceof RegularPoll) {
            RegularPoll pollElement = (RegularPoll) element;
            if (pollElement.getState().equals(RegularPoll.State.Stopped)) {
                stateView.setVisibility(View.VISIBLE);
            }
        }

        if (element instanceof Quiz) {
            Quiz quizElement = (Quiz) element;
            if (quizElement.getState().equals(Quiz.State.Stopped)) {
                stateView.setVisibility(View.VISIBLE);
            }
        }

        if (element instanceof SwingPoll) {
            SwingPoll swingPollElement = (SwingPoll) element;
            if (swingPollElement.getState().equals(Diametric.State.Stopped)) {
                stateView.setVisibility(View.VISIBLE);
            }
        }

        if (element instanceof Prediction) {
            // Prediction can be held as a Quiz, so the Quiz check above already covers a stopped
            // prediction. This check adds the Revealed state, which also shows the badge.
            Quiz predictionElement = (Prediction) element;
            if (predictionElement.getState().equals(Quiz.State.Stopped) || predictionElement.getState().equals(Quiz.State.Revealed)) {
                stateView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The element's state callback is moved onto the UI thread before it touches views. The badge
     * is updated only if the captured cell still equals the bound item, so callbacks registered by
     * earlier binds of this holder leave the new cell alone.
     */
    public final void listenStateChanges(final GridCell cell) {
        Element element = cell.getElement();

        ElementStateListener.INSTANCE.listen(element, () -> {
            activity.runOnUiThread(() -> {
                if (cell.equals(item)) {
                    updateCloseLabelView(item);
                }
            });
        });
    }

    /**
     * Stores only style resource ids. setTextAppearance resolves them during bind.
     */
    public final void loadStyles () {
        videoTitleStyle = R.style.theme_latest_video_title_font_name;
        videoInfoStyle = R.style.theme_latest_video_info_font_name;
        editorialTitleStyle = R.style.theme_latest_editorial_title_font_name;
        editorialInfoStyle = R.style.theme_latest_editorial_info_font_name;
        elementTitleStyle = R.style.theme_latest_element_title_font_name;
        elementInfoStyle = R.style.theme_latest_element_info_font_name;
        elementStateStyle = R.style.theme_latest_element_state_font_name;
    }

    /**
     * Sets the text of the closed-state badge.
     */
    public final void setStateText(String text) {
        stateTextView.setText(text);
    }

    /**
     * Inline autoplay needs all three of these: the no-ads flag is true, the autoplay flag is
     * true, and the video is not 360. For example, no-ads true, autoplay true and 360 true give
     * canAutoplay false.
     */
    public final void setupVideo(GridCell cell) {
        boolean is360 = LViSBridge.Parser.getDataVideo360(cell.getElement());
        boolean autoplay = LViSBridge.Parser.getVideoAutoplay(cell.getElement());
        boolean canAutoplay = LViSBridge.Parser.getDataVideoNoads(cell.getElement()) && autoplay && !is360;
        String videoUrl = LViSBridge.Parser.getDataVideoUrl(cell.getElement());
        String titleImage = LViSBridge.Parser.getDataTitleImage(cell.getElement());

        loadImage(activity, imageView, gifImageView, titleImage);
        // The title is filled before the tag and the player title below read titleView, so both
        // see the text that is actually shown, which may be the fallback.
        setTextOrFallback(titleView, LViSBridge.Parser.getShortTitle(cell.getElement()), LViSBridge.Parser.getDataTitleText(cell.getElement()));

        String warningVideoText = LViSBridge.Parser.getVideoWarningTitle(cell.getElement());
        boolean finalAutoplay = canAutoplay;

        itemView.setOnClickListener((l) -> {
            // An autoplay video, or one with no warning text, opens at once and hides the overlay.
            // Otherwise a tap only shows the overlay, and its OK button opens the element.
            if (finalAutoplay || TextUtils.isEmpty(warningVideoText)) {
                cell.view();
                itemClickListener.onElementClick(cell);
                warningOverlay.setVisibility(View.GONE);
            } else {
                warningOverlay.setVisibility(View.VISIBLE);
            }
        });
        // The item view's tag carries the autoplay decision and the title as shown.
        Pair<Boolean, String> pair = new Pair<>(canAutoplay, titleView.getText().toString());
        itemView.setTag(pair);

        // For autoplay, the player gets the title and the URL as its tag, uses the poster image as
        // its shutter and becomes visible, and the warning banner is hidden. Otherwise the player
        // stays hidden from bind's reset, and the banner shows only when warning text exists.
        if (canAutoplay) {
            videoPlayerView.setVideoTitle(titleView.getText().toString());
            videoPlayerView.setTag(videoUrl);
            videoPlayerView.setShutterView(imageView);
            videoPlayerView.setVisibility(View.VISIBLE);
            warningVideoView.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(warningVideoText)) {
                warningVideoView.setVisibility(View.GONE);
            } else {
                warningVideoView.setVisibility(View.VISIBLE);
            }
        }

        // The mute icons are set for every video cell, whether or not it autoplays.
        videoPlayerView.setMuteIconRes(R.drawable.theme_latest_general_element_mute_icon);
        videoPlayerView.setUnmuteIconRes(R.drawable.theme_latest_general_element_unmute_icon);
        // This passes the dimen resource id, not a pixel value.
        videoPlayerView.setMuteIconPadding(R.dimen.theme_latest_general_element_mute_icon_padding_dimen);

        // The overlay's texts and buttons are set up on every video bind, even when the overlay
        // will not be shown.
        setupGuidanceOverlay(warningVideoText);
    }

    /**
     * Fills the overlay's title and button labels from setup strings and sets the element's
     * warning text as the description. OK hides the overlay and opens the field item, which is the
     * cell currently bound. Cancel only hides the overlay.
     */
    public final void setupGuidanceOverlay(String description) {
        TextView title = (TextView) warningOverlay.findViewById(R.id.guidance_overlay_title);
        TextView text = (TextView) warningOverlay.findViewById(R.id.guidance_overlay_description);
        Button ok = (Button) warningOverlay.findViewById(R.id.guidance_overlay_ok);
        Button cancel = (Button) warningOverlay.findViewById(R.id.guidance_overlay_cancel);

        title.setText(AppSetup.getString("video_warning_popup_title"));
        text.setText(String.valueOf(description));
        ok.setText(AppSetup.getString("video_warning_ok_button"));
        cancel.setText(AppSetup.getString("video_warning_cancel_button"));

        ok.setOnClickListener((l) -> {
            warningOverlay.setVisibility(View.GONE);
            item.view();
            itemClickListener.onElementClick(item);
        });
        cancel.setOnClickListener((l) -> {
            warningOverlay.setVisibility(View.GONE);
        });
    }
}
