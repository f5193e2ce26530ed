/*
 * Plays a chain of phases on one screen: VAST ads and a content video, stepping through the
 * VideoType constants starting from the first. Ads and non-Brightcove content play through one
 * reused ExoPlayer shown in a SimpleExoPlayerView. Brightcove content is looked up through a
 * Catalog and plays in the Brightcove view. When a phase ends (ExoPlayer STATE_ENDED or Brightcove
 * COMPLETED), videoType advances and startCurrentPhase runs again, or the activity releases the
 * player and finishes after the last phase. During ad phases, a 250 ms timer polls the playback
 * position to fire VAST tracking URLs, and the caller's ResultReceiver is sent points once.
 */
package co.evrato.mercury.videoplayer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.evrato.itv.videoplayer.R;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.videoplayer.vast.model.TRACKING_EVENTS_TYPE;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.brightcove.player.view.BrightcovePlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BrightcovePlayer, which supplies the inherited brightcoveVideoView field, and registers
 * itself as the ExoPlayer listener in createPlayer.
 */
public class VideoPlayerActivity extends BrightcovePlayer implements Player.EventListener {

	//=========================================================
	// Constants
	//=========================================================

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	/**
	 * Name of the private SharedPreferences file that holds the ended flag stored under
	 * VIDEO_IS_ENDED_KEY.
	 */
	public static final String VIDEO_SH = "VIDEO_SH";
	/**
	 * Written false in loadSource and true whenever a phase ends after content playback was
	 * prepared.
	 */
	public static final String VIDEO_IS_ENDED_KEY = "VIDEO_IS_ENDED_KEY";
	/**
	 * Intent extra carrying the VideoPlayerSource; loadSource finishes the activity at once if it
	 * is null.
	 */
	public static final String KEY_VIDEO_PLAYER_SOURCE = "KEY_VIDEO_PLAYER_SOURCE";
	/**
	 * Static, so one manager is shared by every instance in the process; onCreate installs it as
	 * the JVM-wide default CookieHandler.
	 */
	private static final CookieManager cookieManager = new CookieManager();

	/**
	 * Optional ResultReceiver extra; when it is absent, no points are reported.
	 */
	public static final String KEY_POINTS_RECEIVER = "KEY_POINTS_RECEIVER";
	/**
	 * Int extra sent as the result code; it defaults to 0 if missing.
	 */
	public static final String KEY_VIDEO_POINTS = "KEY_VIDEO_POINTS";

	//=========================================================
	// Variables
	//=========================================================

	private Handler handler          = new Handler();
    private ImageView playPauseButton;
    private FrameLayout container;
    private SimpleExoPlayerView playerView;
    private BrightcoveExoPlayerVideoView brightcoveView;
    private SimpleExoPlayer exoPlayer;
    private TextView overlay;
    private VideoPlayerSource source;
    private String accountId;
    private String policyId;
    private VASTModel vastModel;
    /**
     * Current phase; each phase end moves it forward with next() while hasNext() is true.
     */
    private VideoType videoType          = VideoType.values()[0];
    /**
     * Parsed VAST models keyed by phase, so a phase that runs again reuses its model instead of
     * parsing the URL again.
     */
    private Map<VideoType, VASTModel> vastModels = new HashMap<>();
    private EventEmitter eventEmitter;
    private Timer progressTimer;
    /**
     * Number of quartile thresholds already crossed in the current ad; 0 means "start" has not
     * fired yet.
     */
    private int progressStep         = 0;
    /**
     * Guards updateOverlay so it runs only on the change from not playing to playing, not on every
     * READY after buffering.
     */
    private boolean playing;
    /**
     * Set once content playback starts without an exception and never cleared, so every later
     * phase end also records the ended flag.
     */
    private boolean sourcePrepared   = false;
    /**
     * Keeps points to a single send per activity; it stays false if no receiver was supplied.
     */
    private boolean pointsSent       = false;

	//=========================================================
	// Static initializer
	//=========================================================

	static {
		// Accepts only cookies whose domain matches the server that set them.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	//=========================================================
	// Methods
	//=========================================================

	//region Lifecycle

    @Override
	public void onBackPressed() {
		// The close event matters only while an ad is showing; fireTrackingEvent does nothing when
		// no VAST model is loaded.
		if (isAdPhase()) {
			fireTrackingEvent(TRACKING_EVENTS_TYPE.close);
		}
		// The timer is cancelled and the player released before super.onBackPressed finishes the
		// activity.
		releaseAndFinish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed only when it differs from the current default, so recreating the activity does
		// not replace it again.
		if (CookieHandler.getDefault() != cookieManager) {
			CookieHandler.setDefault(cookieManager);
		}

		// Views must exist before loadSource, because startCurrentPhase uses the container, the
		// playerView and the overlay.
		setContentView(R.layout.player_activity);
		initViews();
		loadSource();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Lifecycle methods drive the Brightcove view only during a Brightcove content phase; any
		// other phase toggles the ExoPlayer through playWhenReady.
		if (isContentPhase() && source.isBrightcove()) {
			brightcoveView.pause();
		} else {
			exoPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume and onStart resume the same target that onPause and onStop paused.
		if (isContentPhase() && source.isBrightcove()) {
			brightcoveView.start();
		} else {
			exoPlayer.setPlayWhenReady(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (isContentPhase() && source.isBrightcove()) {
			brightcoveView.start();
		} else {
			exoPlayer.setPlayWhenReady(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (isContentPhase() && source.isBrightcove()) {
			brightcoveView.pause();
		} else {
			exoPlayer.setPlayWhenReady(false);
		}
	}

	@Override
	public void onDestroy() {
		// The timer task reads the player, so polling is stopped before the player is released;
		// nulling the field makes createPlayer build a fresh instance if it is called again.
		cancelProgressTimer();
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
		}
		super.onDestroy();
	}

	//endregion

	//region Lifecycle extension methods

	private void loadSource() {

		// Cleared first, so a true value left from an earlier playback does not survive into this
		// one.
		saveEndedState(false);

		final Intent videoSourceIntent = getIntent();
		source = (VideoPlayerSource) videoSourceIntent.getExtras().get(KEY_VIDEO_PLAYER_SOURCE);

		if (source == null) {
			finish();
			return;
		}

		// Stored for loadCatalogVideo, which builds the Brightcove Catalog from them.
		this.accountId = source.getBrightcoveAccountId();
		this.policyId = source.getBrightcovePolicyId();

		// Created before the first phase, because the lifecycle callbacks use exoPlayer in every
		// non-Brightcove case.
		exoPlayer = createPlayer();
		startCurrentPhase();
	}

    /**
     * Any phase other than Content counts as an ad phase.
     */
    private boolean isAdPhase() {
        return !isContentPhase();
    }

    private boolean isContentPhase() {
        return videoType == VideoType.Content;
    }

	//endregion

	//region Playback handling

    private void loadVastOrPlay() {
        // createPlayer returns the existing player while the field is non-null, so all ad phases
        // share one instance and prepare swaps its media.
        exoPlayer = createPlayer();
        playerView.setPlayer(exoPlayer);

        // A cached model plays straight away; impressions and the fullscreen event are not fired
        // again.
        if (vastModels.get(videoType) != null) {
            // Immediate playability
            vastModel = vastModels.get(videoType);
            exoPlayer.prepare(createMediaSource(vastModel.getPickedMediaFileURL()));
            startProgressTimer();
        } else {
            final String vastUrl = source.getVideoUrls().get(videoType);

            // A phase with no URL is skipped by running the same end-of-phase path that real
            // playback takes, which starts the next phase or finishes.
            if (TextUtils.isEmpty(vastUrl)) {
                onPlayerStateChanged(true, Player.STATE_ENDED);
                return;
            }
            // The tablet flag comes from a resource boolean; VastTools decides how it changes the
            // URL.
            final String usableVastUrl = VastTools.correctVastUrl(vastUrl, getResources().getBoolean(R.bool.isTablet));
            VastTools.parseVast(
                VideoPlayerActivity.this,
                usableVastUrl,
                new Observer() {
                    @Override
                    public void update(Observable observable, final Object model) {
                        // Posting to the handler, which was created on the main thread with the
                        // activity, makes the player and view work run there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    vastModel = (VASTModel) model;
                                    // Impressions are fired before the skip check, so they are
                                    // sent even for an ad that is then skipped.
                                    fireImpressions();

                                    // A null model is stored as null, so a later visit to this
                                    // phase finds no entry and parses again.
                                    vastModels.put(videoType, vastModel);//Put it in the repository

                                    // Both a skipped ad and a missing model end the phase through
                                    // the STATE_ENDED path.
                                    if (!VastTools.isSkipVast(vastModel) && vastModel != null) {
                                        exoPlayer.prepare(createMediaSource(vastModel.getPickedMediaFileURL()));
                                        startProgressTimer();
                                        fireTrackingEvent(TRACKING_EVENTS_TYPE.fullscreen);
                                    } else {
                                        onPlayerStateChanged(true, Player.STATE_ENDED);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(VideoPlayerActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }
            );
        }
    }

    private void startContentPlayback() {
        try {
            // For Brightcove sources this value is a video ID or a reference ID, as
            // isBrightcoveReferenceId says, rather than a media URL.
            final String videoUrl = source.getVideoUrls().get(videoType);
            if (source.isBrightcove()) {
                loadCatalogVideo(videoUrl, source.isBrightcoveReferenceId());
            } else {
                exoPlayer = createPlayer();
                playerView.setPlayer(exoPlayer);
                exoPlayer.prepare(createMediaSource(videoUrl));
            }
            // Set once the request is issued; for Brightcove the video itself arrives later
            // through the catalog callback.
            sourcePrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(VideoPlayerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            // Any failure to start content ends the whole activity.
            releaseAndFinish();
        }
    }

    private void startCurrentPhase() {
        // Position, progress bar and duration controls show only for content, and the right view
        // is put in the container before playback begins.
        setControlsVisibility(isContentPhase());
        updateContainerView(isContentPhase());

        if (isContentPhase()) {
            startContentPlayback();
        } else {
            loadVastOrPlay();
        }
    }

	//endregion

	//region Exo

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Do nothing
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Do nothing
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE: {
                // Do nothing
            }
            break;
            case Player.STATE_BUFFERING: {
                // Do nothing
            }
            break;
            case Player.STATE_READY: {
                // Only the first READY after a stop refreshes the overlay; later READY states
                // after buffering skip it.
                if (!playing) {
                    updateOverlay();
                }
                playing = true;
            }
            break;
            // Ending a phase stops the progress polling first (its timer would otherwise see the reset
            // step at the ended position and send "start" again) and resets progressStep so the next
            // phase's quartiles start from zero.
            // The phase advances only after ad bookkeeping (points, the complete event) that still
            // reads the current videoType.
            case Player.STATE_ENDED: {
                playing = false;
                cancelProgressTimer();
                progressStep = 0;

                // Hides the ad text so it does not carry into the next phase.
                overlay.setVisibility(View.GONE);

                if (sourcePrepared) {
                    saveEndedState(true);
                }

                // Points go out at the end of the first ad phase that has a receiver; without a
                // receiver, each later ad end tries again.
                if (!pointsSent && isAdPhase()) {
                    sendPointsResult();
                }

                if (isAdPhase()) {
                    fireTrackingEvent(TRACKING_EVENTS_TYPE.complete);
                }

                // After the last phase, the activity releases the player and closes.
                if (videoType.hasNext()) {
                    videoType = videoType.next();
                    cancelProgressTimer();
                    startCurrentPhase();
                } else {
                    releaseAndFinish();
                }
            }
            break;
        }
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        // Do nothing
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // Do nothing
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Do nothing
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The VAST error URL is fired only for an ad; content errors just show the message.
        if (isAdPhase()) {
            fireErrorEvent();
        }

        String errorMessage;
        try {
            // getCause can be null, in which case the NullPointerException is caught and the
            // generic text is used.
            errorMessage = error.getCause().getMessage();
        } catch (Exception exc) {
            exc.printStackTrace();
            errorMessage = "Unknown error";
        }

        Toast.makeText(VideoPlayerActivity.this, errorMessage, Toast.LENGTH_LONG).show();
        // A playback error ends all remaining phases.
        releaseAndFinish();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing
    }

    @Override
    public void onSeekProcessed() {
        // Do nothing
    }

	//endregion

	//region Click processing

    private void handleClickThrough() {
		if (vastModel == null) return;

		MLog.d(TAG, "processClickThroughEvent");

		// Click-tracking URLs are fired before the click-through URL is handed to
		// UrlTools.openUrlExternally.
		final String clickThrough = vastModel.getVideoClicks().getClickThrough();
		VastTools.fireUrls(vastModel.getVideoClicks().getClickTracking());
		UrlTools.openUrlExternally(this, clickThrough);
	}

	//endregion

	//region Vast processing

    private void fireErrorEvent() {
		if (vastModel == null) return;
		MLog.d(TAG, "processErrorEvent");
		VastTools.fireUrls(vastModel.getErrorUrl());
	}

    private void fireImpressions() {
		if (vastModel == null) return;
		MLog.d(TAG, "processImpressions");
		VastTools.fireUrls(vastModel.getImpressions());
	}

	//endregion

	//region Points / winnings

    private void sendPointsResult() {
		// The points value travels as the result code, with no bundle.
		final ResultReceiver receiver = getIntent().getParcelableExtra(KEY_POINTS_RECEIVER);

		if (receiver != null) {
			final int points = getIntent().getIntExtra(KEY_VIDEO_POINTS, 0);
			receiver.send(points, null);
			pointsSent = true;
		}
	}

	//endregion

	//region Progress listener

    private void startProgressTimer() {
		// Cancelled first so only one task polls the player at a time.
		cancelProgressTimer();

		progressTimer = new Timer();
		progressTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				long percent = 0;

				try {
					final long currentPosition = exoPlayer.getCurrentPosition();
					// A zero position skips the tick, so "start" is not fired before playback has
					// moved.
					if (currentPosition == 0) {
						return;
					}
					// Integer percentage of the duration; for example, 7500 ms of a 30000 ms ad
					// gives 750000 / 30000 = 25.
					percent = currentPosition * 100 / exoPlayer.getDuration();
				} catch (final Exception e) {
					e.printStackTrace();
					// A failed read stops this polling task for good.
					cancel();
					return;
				}

				// Step k fires at k*25 percent or more: step 0 sends start, step 1 sends nothing,
				// step 2 sends midpoint and step 3 stops polling. Only one step is taken per tick,
				// so if the first tick sees 60%, start, step 1 and midpoint follow on three
				// successive 250 ms ticks.
				if (percent >= progressStep * 25) {
					if (progressStep == 0) {
						fireTrackingEvent(TRACKING_EVENTS_TYPE.start);
					} else if (progressStep == 1) {
						// No tracking event at the first quartile
					} else if (progressStep == 2) {
						fireTrackingEvent(TRACKING_EVENTS_TYPE.midpoint);
					} else if (progressStep == 3) {
						cancelProgressTimer();
					}


					// Ends at 4 after the step-3 cancel and stays there until the phase end resets
					// it.
					progressStep++;
				}
			}
		}, 0, 250);
	}

    private void cancelProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	//endregion

	//region Releases and finishes this activity

    private void releaseAndFinish() {
        // Polling stops before the player is released, so the task does not read a released
        // player.
        cancelProgressTimer();
        exoPlayer.release();
        finish();
    }

	//endregion

	private SimpleExoPlayer createPlayer() {
		// The player is built lazily and reused until onDestroy clears the field.
		if (exoPlayer == null) {
			exoPlayer = ExoPlayerFactory.newSimpleInstance(
									this,
									new DefaultTrackSelector());

			// With playWhenReady set, each prepare starts playback as soon as the media is ready,
			// and state changes reach onPlayerStateChanged.
			exoPlayer.setPlayWhenReady(true);
			exoPlayer.addListener(this);
		}

		return exoPlayer;
	}

    private void setControlsVisibility(boolean visible) {
        // These ids belong to the ExoPlayer controller inside playerView.
        playerView.findViewById(R.id.exo_position).setVisibility(visible ? View.VISIBLE : View.GONE);
        playerView.findViewById(R.id.exo_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
        playerView.findViewById(R.id.exo_duration).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void saveEndedState(boolean state) {
        SharedPreferences sharedPreferences = getSharedPreferences(VIDEO_SH, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(VIDEO_IS_ENDED_KEY, state);
        // apply writes to disk asynchronously, while the in-memory value updates at once.
        editor.apply();
    }

    private void updateOverlay() {
        // Posted because it is called from ExoPlayer and Brightcove event callbacks; the text
        // shows only during an ad and only when VastTools returns non-empty text.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setControlsVisibility(isContentPhase());

                boolean showText = isAdPhase();
                String text = VastTools.getOverlayText(vastModel);

                if (showText && !TextUtils.isEmpty(text)) {
                    overlay.setVisibility(View.VISIBLE);
                    overlay.setText(text);
                } else {
                    overlay.setVisibility(View.GONE);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        container = (FrameLayout) findViewById(R.id.video_container);

        // Built in code rather than from the layout; updateContainerView puts it into the
        // container.
        playerView = new SimpleExoPlayerView(this);
        playerView.setUseController(true);
        playerView.requestFocus();

        // Both the inherited brightcoveVideoView and the local field point to the layout's
        // Brightcove view, which updatePlayPauseIcon reads through the inherited one.
        brightcoveVideoView = brightcoveView = (BrightcoveExoPlayerVideoView) findViewById(R.id.brightcove_video_view);
        setupMediaController(brightcoveView);

        eventEmitter = brightcoveView.getEventEmitter();
        // Mirrors the READY handling for Brightcove playback.
        eventEmitter.on(EventType.PLAY, new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (!playing) {
                    updateOverlay();
                }
                playing = true;
                updatePlayPauseIcon(false);
            }
        });
        eventEmitter.on(EventType.PAUSE, new EventListener() {
            @Override
            public void processEvent(Event event) {
               updatePlayPauseIcon(false);
            }
        });
        // Mirrors STATE_ENDED for Brightcove content, except that it sends no points and no VAST
        // complete event.
        eventEmitter.on(EventType.COMPLETED, new EventListener() {
            @Override
            public void processEvent(Event event) {
                playing = false;
                progressStep = 0;

                overlay.setVisibility(View.GONE);

                if (sourcePrepared) {
                    saveEndedState(true);
                }

                if (videoType.hasNext()) {
                    videoType = videoType.next();
                    cancelProgressTimer();
                    startCurrentPhase();
                } else {
                    releaseAndFinish();
                }
            }
        });

        overlay = (TextView) findViewById(R.id.overlay);
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleClickThrough();
                //We have to return false in order to have touch events/usable controls
                return false;
            }
        });
    }

    /**
     * The container holds exactly one view: Brightcove only when requested and the source is
     * Brightcove, otherwise playerView.
     */
    private void updateContainerView(boolean startBrightcove) {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

        // Clearing first means a view is never added while it still has a parent, which addView
        // would reject with an exception.
        container.removeAllViews();

        if (startBrightcove && source.isBrightcove()) {
            container.addView(brightcoveView, params);
        } else {
            container.addView(playerView, params);
        }
    }

    private MediaSource createMediaSource(String mediaFileUrl) {
        // New bandwidth meter and factories are built for every media source.
        final  DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(VideoPlayerActivity.this, Util.getUserAgent(VideoPlayerActivity.this, VideoPlayerActivity.class.getName()), bandwidthMeter);
        final DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // This is the MediaSource representing the media to be played.
        if (Uri.parse(mediaFileUrl).getPath().endsWith(".m3u8")) {
            //HLS
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mediaFileUrl));
        } else {
            //Progressive media (MP4 etc.)
            return new ExtractorMediaSource(Uri.parse(mediaFileUrl), dataSourceFactory, extractorsFactory, null, null);
        }
    }

	private void loadCatalogVideo(final String videoId, boolean isReferenceID) {
        // Lookup results arrive asynchronously in the VideoListener and are reported through the
        // shared event emitter.
        final Catalog catalog = new Catalog(eventEmitter, this.accountId, this.policyId);

        if (isReferenceID) {
			catalog.findVideoByReferenceID(videoId, new VideoListener() {
                @Override
				public void onError(String error) {
                    Log.e(TAG, "catalog onError = " + error);
                    Toast.makeText(VideoPlayerActivity.this, error, Toast.LENGTH_LONG).show();
                    // A failed catalog lookup ends the activity.
                    releaseAndFinish();
				}

				@Override
				public void onVideo(Video video) {
					// The video is queued and then started; its completion arrives as the
					// COMPLETED event handled in initViews.
					brightcoveView.add(video);
                    brightcoveView.start();
				}
			});
		} else {
			catalog.findVideoByID(videoId, new VideoListener() {
				@Override
				public void onError(String error) {
                    Log.e(TAG, "catalog onError = " + error);
                    Toast.makeText(VideoPlayerActivity.this, error, Toast.LENGTH_LONG).show();
                    releaseAndFinish();
				}

				@Override
				public void onVideo(Video video) {
					brightcoveView.add(video);
                    brightcoveView.start();
				}
			});
		}
	}

    /**
     * The controller uses the custom my_media_controller layout, and the button is bound again
     * after each configuration change so playPauseButton points at the view that is in the layout
     * then.
     */
    private void setupMediaController(BaseVideoView videoView) {
        videoView.setMediaController(
                new BrightcoveMediaController(videoView, R.layout.my_media_controller));
        bindPlayPauseButton();
        EventEmitter eventEmitter = videoView.getEventEmitter();
        eventEmitter.on(EventType.CONFIGURATION_CHANGED, new EventListener() {
            @Override
            public void processEvent(Event e) {
                bindPlayPauseButton();
            }
        });
    }

    private void bindPlayPauseButton() {
        // Looks up the play/pause image inside the custom controller layout.
        playPauseButton = (ImageView) findViewById(R.id.imageViewPlayPause);
        updatePlayPauseIcon(true);
    }

    private void fireTrackingEvent(TRACKING_EVENTS_TYPE type) {
		// Fires every tracking URL the model lists for this event type; with no model loaded it
		// does nothing.
		if (vastModel == null) return;

		MLog.d(TAG, "processEvent eventName=" + type.name());
		VastTools.fireUrls(vastModel.getTrackingUrls().get(type));
	}

    private void updatePlayPauseIcon(boolean initialize) {
        // initViews binds the button before loadSource sets source, so the first call leaves the
        // icon unchanged.
        if (playPauseButton != null && source != null) {
            final int playIcon = source.getBrightcovePlayIcon();
            final int pauseIcon = source.getBrightcovePauseIcon();

            // A value of -1 for either icon means no custom icons, and the image is left as is.
            if (playIcon != -1 && pauseIcon != -1) {
                int setIcon;
                // The initial binding shows the pause icon while playing; event callbacks pass
                // false and use the opposite mapping, showing the play icon while isPlaying() is
                // true.
                if (initialize) {
                    setIcon = brightcoveVideoView.isPlaying() ? pauseIcon : playIcon;
                } else {
                    setIcon = brightcoveVideoView.isPlaying() ? playIcon : pauseIcon;
                }
                playPauseButton.setImageResource(setIcon);
            }
        }
    }

}
