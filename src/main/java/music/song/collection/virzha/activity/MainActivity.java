/*
 * Lists a song catalogue read from a bundled JSON raw resource and controls a background music
 * service from a bottom-sheet player with a collapsed mini bar and an expanded full view. onCreate
 * binds the views, wires the listeners, fills the list and loads the banner, interstitial and
 * native ads. onStart starts and binds MAMusicService, and the connection callback hands it the
 * initial list and the saved shuffle and repeat settings. While the screen is resumed, broadcasts
 * from the service flow into changeInfo, which redraws titles, artwork, lyrics, progress and the
 * played row. Taps on rows and player buttons go back to the service through the playback helpers
 * at the end of the class.
 */
package music.song.collection.virzha.activity;

import android.animation.Animator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.StoreType;
import com.vorlonsoft.android.rate.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import music.song.collection.virzha.Config;
import music.song.collection.virzha.MainApp;
import music.song.collection.virzha.R;
import music.song.collection.virzha.adapter.SongAdapter;
import music.song.collection.virzha.model.SongModel;
import music.song.collection.virzha.service.MAMusicService;
import music.song.collection.virzha.utils.MyAppBarBehavior;
import music.song.collection.virzha.utils.PreferenceManager;
import music.song.collection.virzha.utils.Shareable;
import music.song.collection.virzha.utils.Utils;

import timber.log.Timber;

/**
 * Single screen of the app. Every view field below is filled by ButterKnife.bind in onCreate, so
 * none of them may be touched before that call.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.player_tool1)
    Toolbar toolbar;
    @BindView(R.id.bottom_sheet)
    View bottomSheet;

    /**
     * Full catalogue shown by mAdapter. Rows are changed in place (played flag, native ad slots),
     * so each change is followed by notifyDataSetChanged.
     */
    List<SongModel> datas = new ArrayList<>();
    @BindView(R.id.seekbar_player)
    SeekBar sbPlayer;
    @BindView(R.id.txtArtistMini)
    TextView txtArtistMini;
    @BindView(R.id.txtSongMini)
    TextView txtSongMini;
    @BindView(R.id.progressMini)
    ProgressBar progressMini;
    @BindView(R.id.image_holder_bg)
    ImageView imgPlayerBg;
    @BindView(R.id.image_holder_main)
    ImageView imgPlayerMain;
    @BindView(R.id.title_holder1)
    TextView txtPlayerTitle;
    @BindView(R.id.album_holder2)
    TextView txtPlayerAlbum;
    @BindView(R.id.song_position)
    TextView txtPlayerSongPos;
    @BindView(R.id.song_duration)
    TextView txtPlayerSongDuration;
    @BindView(R.id.btnPlay)
    ImageView btnPlay;
    @BindView(R.id.layoutCollapse)
    View layoutCollapse;
    @BindView(R.id.lyric_layout)
    NestedScrollView lyricLayout;
    @BindView(R.id.lyric_text)
    TextView lyricText;
    @BindView(R.id.btnPlayMini)
    ImageView btnPlayMini;
    @BindView(R.id.fabPlay)
    FloatingActionButton fabPlay;
    @BindView(R.id.btnLyric)
    ImageView btnLyric;
    @BindView(R.id.btnRate)
    FloatingActionButton btnRate;

    @BindView(R.id.bmbShare)
    BoomMenuButton bmbShare;
    @BindView(R.id.btnNext)
    ImageView btnNext;
    @BindView(R.id.btnPrev)
    ImageView btnPrev;
    @BindView(R.id.btnShuffle)
    ImageView btnShuffle;
    @BindView(R.id.btnRepeat)
    ImageView btnRepeat;
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    @BindView(R.id.appBar)
    AppBarLayout appBar;

    @BindView(R.id.adLayout)
    ViewGroup adLayout;

    @BindView(R.id.layout_title)
    View titleLayout;

    /**
     * Once bound, the connection caches the service, turns its broadcasts back on and pushes the
     * saved shuffle and repeat settings through refreshPlayer(true).
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("musicConnection");
            MAMusicService.MusicBinder binder = (MAMusicService.MusicBinder) service;
            //get service
            musicService = binder.getService();
            musicBound = true;
            musicService.setAllowSendBroadcast(true);
            // The initial list is handed over only when the service holds no songs, so a service
            // that kept running with its own queue keeps that queue.
            if (musicService.isEmptySongList() && mInitSongList != null && !mInitSongList.isEmpty()) {
                musicService.setList(mInitSongList);
            }
            refreshPlayer(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };
    /**
     * Stays null until onServiceConnected runs, so every caller checks it before use.
     */
    private MAMusicService musicService;
    private Intent playIntent;
    /**
     * Records whether bindService succeeded, so onDestroy only unbinds a live binding.
     */
    private boolean musicBound = false;

    private SongAdapter mAdapter;

    int screenHeight;

    /**
     * Queue source copied from datas on a row tap or a shuffle play. onStart passes it to
     * startMusicService, and until one of those actions it is empty.
     */
    ArrayList<SongModel> songList = new ArrayList<>();

    private BroadcastReceiver musicBroadcast, earphoneBroadcast;

    /**
     * Id of the song whose title, art and lyric are on screen. changeInfo redraws them only when
     * an incoming id differs from this value, which starts at 0.
     */
    public int lastSongId = 0;
    /**
     * While true, a playing-time broadcast does not switch the buttons to pause. A
     * MEDIA_PLAYER_STARTED broadcast clears it.
     */
    private boolean streamingError = false;
    /**
     * List given to the service on connection, set by every startMusicService call.
     */
    private ArrayList<SongModel> mInitSongList;
    /**
     * Mirrors the last state drawn by setPlaybackButton. The playing-time handler redraws only
     * while this is false, and a focus broadcast resets it so the next redraw follows the service.
     */
    boolean isMusicPlaying = false;
    /**
     * True from a touch on the seek bar, when a media player exists, until the finger lifts. Both
     * the live time preview and the seek on release depend on it.
     */
    private boolean isSeeking = false;
    private ScaleAnimation scaleAnimation;

    private InterstitialAd mInterstitialAd;
    /**
     * onDestroy stops the service only while this is true and then sets it back to true, so a
     * false value covers just the next destroy.
     */
    private boolean isAllowedStopService = true;

    public boolean isAllowedStopService() {
        return isAllowedStopService;
    }

    public void setAllowedStopService(boolean allowedStopService) {
        isAllowedStopService = allowedStopService;
    }

    BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        init();
        loadData();
        loadAds();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent");
        // A tap on the playback notification brings this activity back with the extra set, and the
        // player sheet opens only when a song is actually playing.
        if (intent != null && intent.getBooleanExtra(Config.PLAYBACK_NOTIFICATION_TOUCHED, false)) {
            if (musicService != null && musicService.isPlaying()) {
                onExpandPlayer();
            }
        }
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }


    /**
     * Sets up the toolbar, the player sheet, the button animations, the seek bar, the list, the
     * lyric panel sizing, the receivers, the rate prompt and the share menu.
     */
    private void init() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "View Screen Main");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.song_list_label));
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Full screen height in pixels. The lyric sizing listener ignores button positions at or
        // below this value.
        screenHeight = displayMetrics.heightPixels;

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsed shows the FAB and the mini bar and replays the bounce animation.
                // Expanded hides both, because the full player covers them.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Player Collapsed");
                        Utils.setVisibilityFab(fabPlay, View.VISIBLE, R.id.appBar);
                        layoutCollapse.setVisibility(View.VISIBLE);
                        bottomSheetIsCollapsed();
                        break;

                    case BottomSheetBehavior.STATE_EXPANDED:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Player Expanded");
                        Utils.setVisibilityFab(fabPlay, View.GONE, R.id.appBar);
                        layoutCollapse.setVisibility(View.GONE);
                        break;
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Any drag hides the FAB, and it comes back only when the sheet settles in the
                // collapsed state. An offset of 0 means fully collapsed, so the mini bar reappears
                // there.
                Utils.setVisibilityFab(fabPlay, View.GONE, R.id.appBar);
                if (slideOffset == 0f) {
                    bottomSheetIsCollapsed();
                }
                layoutCollapse.setVisibility(slideOffset == 0f ? View.VISIBLE : View.GONE);
            }
        });

        // Chains the floating buttons: when the FAB starts hiding, the rate button hides, and when
        // that finishes, the share menu goes. Showing runs the same chain in reverse, so all three
        // appear and vanish together.
        fabPlay.addOnHideAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                btnRate.hide();
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        fabPlay.addOnShowAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                btnRate.show();

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        btnRate.addOnHideAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bmbShare.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        btnRate.addOnShowAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bmbShare.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        sbPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the time label follows the thumb while dragging. The seek itself waits for
                // release, so the player does not jump on every move.
                if (fromUser && isSeeking && txtPlayerSongPos != null) {
                    txtPlayerSongPos.setText(Utils.milliSecondsToTimer(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // With no media player, isSeeking stays false and the release handler does
                // nothing.
                if (musicService == null) {
                    return;
                }
                if (musicService.getCurrentMediaPlayer() != null) {
                    isSeeking = true;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!isSeeking) {
                    return;
                }
                isSeeking = false;
                int progress = seekBar.getProgress();
                if (musicService == null) {
                    return;
                }
                // If the player went away during the drag, the service is told to resume at the
                // chosen millisecond and start a fresh play instead of seeking.
                if (musicService.getCurrentMediaPlayer() == null) {
                    musicService.needResume(true);
                    musicService.setResumePosition(progress);
                    musicService.playSong();
                } else {
                    // Seeks 20 ms before the chosen point: releasing at 65000 seeks to 64980.
                    musicService.seek(progress - 20);
                    musicService.resumePlayer();
                }
                // Redraws the button from the service's real state after the seek or restart.
                setPlaybackButton(musicService.isPlaying());
            }
        });
        mAdapter = new SongAdapter(datas);
        // A row tap copies the whole catalogue as the queue and starts at the tapped index, so
        // queue positions match list positions.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            SongModel model = datas.get(position);
            if (model != null) {
                songList = new ArrayList<>(datas);
                playSongFromPlaylistOrAlbum(songList, position);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
        params.setBehavior(new MyAppBarBehavior());
        appBar.requestLayout();

        // Runs on every layout pass. It sizes the lyric panel to fill the space between the title
        // block and the lyric button, less 20 dp. For example, with the button at y 1500, a title
        // 200 px tall, a button 96 px tall and dp2px(20) giving 60, the height is 1144.
        btnLyric.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int[] location = new int[2];
            btnLyric.getLocationOnScreen(location);

            int x = location[0];
            int y = location[1];
            Timber.d("X " + x + " Y " + y + " ScreenHeight " + screenHeight);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) lyricLayout.getLayoutParams();
            int height = y - titleLayout.getHeight() - btnLyric.getHeight() - Utils.dp2px(20);
            // Setting the same height again would ask for another layout pass, every frame.
            if (y < screenHeight && params1.height != height) {
                params1.height = height;
                lyricLayout.setLayoutParams(params1);
            }

        });

        // initMusic only creates the receivers and registers the earphone one. The music receiver
        // is registered in onResume.
        initMusic();
        initRateDialog();
        initShareMenu();
    }

    /**
     * Built when the activity object is constructed, and reused by every loadNativeAds call.
     */
    private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);

    /**
     * nextInt(2) gives 0 or 1, so about half of the launches try an AdMob banner and the rest go
     * straight to a StartApp banner. A failed AdMob load falls back to StartApp.
     */
    private void loadAds() {
        adLayout.removeAllViews();
        Random random = new Random();
        int value = random.nextInt(2);
        if (value == 1) {
            Utils.logEvent(MainApp.getFirebaseAnalytics(), "Load Ads Banner AdMob");
            final AdRequest adRequest = Utils.getAdsAdRequest();
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id_player));
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    // Removes the failed AdMob view first, so the fallback banner is the only
                    // child.
                    adLayout.removeAllViews();
                    loadBannerStartApp();
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {

                }
            });
            adLayout.addView(adView);
        } else {
            loadBannerStartApp();
        }
        // The interstitial and native ads load whichever banner was chosen.
        loadInterstitialAds();
        loadNativeAds();
    }

    private void loadBannerStartApp() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Load Ads Banner StartApp");
        com.startapp.android.publish.ads.banner.Banner startAppBanner = new com.startapp.android.publish.ads.banner.Banner(this);
        adLayout.addView(startAppBanner);
    }

    /**
     * Stays false until the first onResume finishes, so the return-from-background interstitial is
     * not tried on the launch resume.
     */
    boolean isAppLoad = false;

    /**
     * Set by the interstitial listener. onResume retries a load only after a failure and while no
     * load is running.
     */
    boolean isInterstitialAdsFailedLoad = false;

    /**
     * Requests datas.size() / SHOW_NATIVE_ADS_EACH_LIST ads, using integer division, and places
     * the i-th ad on row N*i-1. If N were 5 with 25 songs, that is 5 ads on rows 4, 9, 14, 19 and
     * 24. isNativeAdsLoad is true while a request is pending.
     */
    private void loadNativeAds() {
        isNativeAdsLoad = true;
        startAppNativeAd.loadAd(new NativeAdPreferences()
                .setAdsNumber(datas.size() / Config.SHOW_NATIVE_ADS_EACH_LIST)
                .setAutoBitmapDownload(true)
                .setPrimaryImageSize(2), new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                int i = 1;
                for (NativeAdDetails nativeAd : startAppNativeAd.getNativeAds()) {
                    Timber.d("Title " + nativeAd.getTitle());
                    Timber.d("description " + nativeAd.getDescription());
                    Timber.d("image URL " + nativeAd.getImageUrl());
                    datas.get(Config.SHOW_NATIVE_ADS_EACH_LIST * i - 1).setAds(true);
                    datas.get(Config.SHOW_NATIVE_ADS_EACH_LIST * i - 1).setNativeAd(nativeAd);
                    i++;
                }
                mAdapter.notifyDataSetChanged();
                // Clears the pending flag so onResume may request a fresh batch on a later return
                // from background.
                isNativeAdsLoad = false;
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                isNativeAdsLoad = false;
            }
        });
    }

    /**
     * Starts true, so onResume never requests native ads before loadAds has run once.
     */
    boolean isNativeAdsLoad = true;

    private void loadInterstitialAds() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Load Ads Interstitial Main AdMob");
        String adId = getString(R.string.interstitial_ad_unit_id_main);
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId(adId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                isInterstitialAdsFailedLoad = false;
            }

            @Override
            public void onAdClicked() {
            }

            // Starts loading a new ad as soon as one closes, so another is ready for the next
            // return from background.
            @Override
            public void onAdClosed() {
                loadInterstitialAds();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isInterstitialAdsFailedLoad = true;
            }
        });
        AdRequest adRequest = Utils.getAdsAdRequest();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initMusic() {
        musicBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Each playing-time tick copies the service's current song and position into a
                // Bundle with the same keys changeInfo reads. Any exception here, for example from
                // a null player or a zero duration in the division, is logged and that tick is
                // skipped.
                if (action.equals(Config.ACTION_PLAYING_TIME)) {
                    try {
                        if (!isMusicPlaying && !streamingError) {
                            isMusicPlaying = true;
                            setPlaybackButton(true);
                        }
                        int currentPos = musicService.getCurrentPosition();
                        int duration = musicService.getDuration();
                        int mProgress = (currentPos * 100) / duration;
                        Bundle bundle = new Bundle();
                        bundle.putString(MAMusicService.KEY_SONG_TITLE, musicService.getCurrentMediaPlayer().getPlaySong().getSongName());
                        bundle.putString(MAMusicService.KEY_ARTIST_NAME, musicService.getCurrentMediaPlayer().getPlaySong().getArtistName());
                        bundle.putInt(MAMusicService.KEY_SONG_ID, Utils.getIntValueString(musicService.getCurrentMediaPlayer().getPlaySong().getSongId()));
                        // The album id is always sent as 0 from this path.
                        bundle.putInt(MAMusicService.KEY_ALBUM_ID, 0);
                        bundle.putInt(MAMusicService.KEY_PROGRESS, currentPos);
                        bundle.putInt(MAMusicService.KEY_PROGRESS_MAX, musicService.getDuration());
                        bundle.putInt(MAMusicService.KEY_LOADING, View.GONE);
                        changeInfo(bundle);
                    } catch (Exception ex) {
                        Timber.d(ex.toString());
                    }
                } else if (action.equals(Config.MEDIA_PLAYER_SONG_CHANGED)) {
                    Timber.d("MEDIA_PLAYER_SONG_CHANGED");
                    Utils.logEvent(MainApp.getFirebaseAnalytics(), "Play Song " + getPlayingSong().getSongName());
                } else if (action.equals(Config.MEDIA_PLAYER_LYRIC_PREPARED)) {
                    Timber.d("MEDIA_PLAYER_LYRIC_PREPARED");
                } else if (action.equals(Config.MEDIA_PLAYER_BIT_RATE_LOADED)) {
                    Timber.d("MEDIA_PLAYER_BIT_RATE_LOADED");
                } else if (action.equals(Config.MEDIA_PLAYER_STARTED)) {
                    Timber.d("MEDIA_PLAYER_STARTED");
                    streamingError = false;
                } else if (action.equals(Config.MEDIA_PLAYER_FOCUS)) {
                    if (musicService != null) {
                        isMusicPlaying = false;
                        setPlaybackButton(musicService.isPlaying());
                    }
                } else if (action.equals(Config.MEDIA_PLAYER_PAUSED)) {
                    pauseMusic();
                } else if (action.equals(Config.MEDIA_PLAYER_STREAM_ERROR)) {
                    // -1 means the broadcast carried no message id, so the timeout text is shown.
                    // Either way the player skips to the next song.
                    int message = intent.getIntExtra(Config.KEY_MEDIA_PLAYER_STREAM_ERROR_MESSAGE_ID, -1);
                    if (message == -1) message = R.string.player_error_connection_timeout;
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    doForward();
                } else if (action.equals(Config.MEDIA_PLAYER_PREPARE_ERROR)) {
                    // A prepare failure skips to the next song without a toast.
                    doForward();
                }
            }
        };

        // Fires when audio output is about to switch to the speaker, for example when headphones
        // are unplugged. The pause is flagged as manual in the service before pausing.
        earphoneBroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    Timber.d("ACTION_AUDIO_BECOMING_NOISY");
                    if (musicService != null) {
                        musicService.setManualPauseState(true);
                    }
                    pauseMusic();
                }
            }
        };

        // Registered once for the whole activity life and unregistered in onDestroy, unlike the
        // music receiver, which follows onResume and onPause.
        try {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(earphoneBroadcast, filter);
        } catch (Exception e) {
            Timber.d("register earphoneBroadcast failed");
        }
    }

    /**
     * Reads shuffle and repeat from preferences and tints the buttons white when active and gray
     * when off. The settings are pushed to the service only when needRefreshSong is true, as on
     * connection. Button toggles pass false, because they already changed the service.
     */
    private void refreshPlayer(boolean needRefreshSong) {
        boolean isShuffle = PreferenceManager.getInstance().getShuffle();
        int replayMode = PreferenceManager.getInstance().getRepeat();

        btnShuffle.setColorFilter(ContextCompat.getColor(this, isShuffle ? R.color.white : R.color.gray), PorterDuff.Mode.SRC_IN);

        switch (replayMode) {
            case Config.PLAYBACK.REPEAT_ONE:
                btnRepeat.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_repeat_one_24dp, this));
                btnRepeat.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case Config.PLAYBACK.REPEAT_ALL:
                btnRepeat.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_repeat_24dp, this));
                btnRepeat.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
                break;
            case Config.PLAYBACK.NO_REPEAT:
                btnRepeat.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_repeat_24dp, this));
                btnRepeat.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN);
                break;
        }

        if (musicService != null && needRefreshSong) {
            musicService.setShuffle(isShuffle);
            musicService.setReplayMode(replayMode);
        }
    }

    /**
     * monitor() counts this launch before the condition check below.
     */
    private void initRateDialog() {
        AppRate.with(this)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setTimeToWait(Time.DAY, (short) 0)
                .setLaunchTimes((byte) 3)
                .setRemindTimeToWait(Time.DAY, (short) 2)
                .setRemindLaunchesNumber((byte) 1)
                .setSelectedAppLaunches((byte) 1)
                .setShowLaterButton(true)
                .set365DayPeriodMaxNumberDialogLaunchTimes((short) 36)
                .setVersionCodeCheck(true)
                .setVersionNameCheck(true)
                .setDebug(false)
                .setOnClickButtonListener(which -> Timber.d("Rate " + Byte.toString(which)))
                .monitor();

        if (AppRate.with(this).getStoreType() == StoreType.GOOGLEPLAY) {
            // Skip the dialog when Google Play services are missing
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) != ConnectionResult.SERVICE_MISSING) {
                AppRate.showRateDialogIfMeetsConditions(this);
            }
        } else {
            AppRate.showRateDialogIfMeetsConditions(this);
        }
    }

    /**
     * Six buttons match the SC_6_3 placement. The index that onClicked receives follows addBuilder
     * order, so reordering or adding builders must be mirrored in the switch below.
     */
    private void initShareMenu() {
        int padding = Utils.dp2px(8);
        bmbShare.setButtonTopMargin(0);
        bmbShare.setNormalColor(getResources().getColor(R.color.colorPrimaryDark));
        bmbShare.setButtonEnum(ButtonEnum.SimpleCircle);
        bmbShare.setPiecePlaceEnum(PiecePlaceEnum.Share);
        bmbShare.setButtonPlaceEnum(ButtonPlaceEnum.SC_6_3);
        bmbShare.addBuilder(new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.logo_facebook).normalColorRes(R.color.facebook)
                .imagePadding(new Rect(padding, padding, padding, padding)));
        bmbShare.addBuilder(new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.logo_twitter).normalColorRes(R.color.twitter)
                .imagePadding(new Rect(padding, padding, padding, padding)));
        bmbShare.addBuilder(new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.logo_instagram).normalColorRes(R.color.instagram)
                .imagePadding(new Rect(padding, padding, padding, padding)));
        bmbShare.addBuilder(new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.logo_whatsapp)
                .normalColorRes(R.color.whatsapp)
                .imagePadding(new Rect(padding, padding, padding, padding)));
        bmbShare.addBuilder(new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.logo_google)
                .normalColorRes(R.color.googleplus)
                .imagePadding(new Rect(padding, padding, padding, padding)));
        bmbShare.addBuilder(new SimpleCircleButton.Builder()
                .normalImageRes(R.drawable.logo_more)
                .normalColorRes(R.color.colorAccent)
                .imagePadding(new Rect(padding, padding, padding, padding)));
        bmbShare.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                Timber.d("CLICK " + index);
                // Every channel shares the same store page link for this package, with an empty
                // message.
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Shareable shareable = null;
                // Each index picks a channel code understood by Shareable. Any other index leaves
                // shareable null, and nothing is shared.
                switch (index) {
                    case 0:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Share Facebook");
                        shareable = new Shareable.Builder(MainActivity.this)
                                .message("")
                                .url(url)
                                .socialChannel(1)
                                .build();
                        break;
                    case 1:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Share Twitter");
                        shareable = new Shareable.Builder(MainActivity.this)
                                .message("")
                                .url(url)
                                .socialChannel(2)
                                .build();
                        break;
                    case 2:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Share Instagram");
                        shareable = new Shareable.Builder(MainActivity.this)
                                .message("")
                                .url(url)
                                .socialChannel(9)
                                .build();
                        break;
                    case 3:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Share WhatsApp");
                        shareable = new Shareable.Builder(MainActivity.this)
                                .message("")
                                .url(url)
                                .socialChannel(10)
                                .build();
                        break;
                    case 4:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Share GooglePlus");
                        shareable = new Shareable.Builder(MainActivity.this)
                                .message("")
                                .url(url)
                                .socialChannel(5)
                                .build();
                        break;
                    case 5:
                        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Share More");
                        shareable = new Shareable.Builder(MainActivity.this)
                                .message("")
                                .url(url)
                                .socialChannel(0)
                                .build();
                        break;
                }
                if (shareable != null) {
                    shareable.share();
                }
            }

            @Override
            public void onBackgroundClick() {

            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomDidHide() {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomDidShow() {

            }
        });
    }

    /**
     * Parses the raw JSON array into SongModel objects. On a parse failure nothing is added and
     * the list stays empty.
     */
    private void loadData() {
        Gson gson = new Gson();
        String data = Utils.readFileFromRawDirectory(this, R.raw.data);
        try {
            SongModel[] songList = gson.fromJson(data, SongModel[].class);
            datas.addAll(Arrays.asList(songList));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Tapping the back icon, the title or the album text collapses the full player.
     */
    @OnClick({R.id.back1, R.id.title_holder1, R.id.album_holder2})
    public void onClosePlayer() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @OnClick(R.id.fabPlay)
    public void onExpandPlayer() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @OnClick(R.id.btnRate)
    public void onRateApp() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), Config.EVENT_RATE_APP);
        Utils.openAppRating(this);
    }

    @OnClick(R.id.btnLyric)
    public void onShowLyric() {
        // Toggles the panel, then logs the state it now has.
        lyricLayout.setVisibility(lyricLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Player Lyric " + (lyricLayout.getVisibility() == View.VISIBLE ? "Show" : "Hide"));
    }

    /**
     * Shuffles a copy, so datas and the on-screen order are unchanged, and plays from its first
     * entry.
     */
    @OnClick(R.id.fabPlay)
    public void onShufflePlay() {
        Utils.logEvent(MainApp.getFirebaseAnalytics(), "Player Play All");
        songList = new ArrayList<>(datas);
        Collections.shuffle(songList);
        playSongFromPlaylistOrAlbum(songList, 0);
    }

    @OnClick({R.id.btnPrev, R.id.btnShuffle, R.id.btnPlay, R.id.btnNext, R.id.btnRepeat, R.id.btnPlayMini})
    public void onPlayerAction(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
            case R.id.btnPlayMini:
                doPlayPause();
                break;
            case R.id.btnPrev:
                doBackward();
                break;
            case R.id.btnNext:
                doForward();
                break;
            // The service state is toggled first and then saved, and refreshPlayer(false) only
            // repaints the icon.
            case R.id.btnShuffle:
                if (musicService != null) {
                    musicService.setShuffle(!musicService.getShuffle());
                    Utils.logEvent(MainApp.getFirebaseAnalytics(), Config.EVENT_PLAYER + (musicService.getShuffle() ? " Shuffle" : " No Shuffle"));
                    PreferenceManager.getInstance().setShuffle(musicService.getShuffle());
                    refreshPlayer(false);
                }
                break;
            case R.id.btnRepeat:
                if (musicService != null) {
                    // Cycle: repeat all -> repeat one -> no repeat -> repeat all
                    String mode = " Repeat One";
                    if (musicService.getReplayMode() == Config.PLAYBACK.REPEAT_ALL) {
                        mode = " Repeat One";
                        musicService.setReplayMode(Config.PLAYBACK.REPEAT_ONE);
                    } else if (musicService.getReplayMode() == Config.PLAYBACK.REPEAT_ONE) {
                        mode = " No Repeat";
                        musicService.setReplayMode(Config.PLAYBACK.NO_REPEAT);
                    } else {
                        musicService.setReplayMode(Config.PLAYBACK.REPEAT_ALL);
                        mode = " Repeat All";
                    }
                    Utils.logEvent(MainApp.getFirebaseAnalytics(), Config.EVENT_PLAYER + mode);
                    PreferenceManager.getInstance().setRepeat(musicService.getReplayMode());
                    refreshPlayer(false);
                }
                break;
        }
    }

    /**
     * A single bounce animation that grows from 20% to full size around each view's centre over
     * one second, shared by the four mini-bar views so they pop in together.
     */
    private void bottomSheetIsCollapsed() {
        scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        scaleAnimation.setDuration(1000);
        progressMini.startAnimation(scaleAnimation);
        txtSongMini.startAnimation(scaleAnimation);
        txtArtistMini.startAnimation(scaleAnimation);
        btnPlayMini.startAnimation(scaleAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player. Otherwise it asks for confirmation, and only
        // "yes" passes the press on to the default handling.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_confirmation_title);
            builder.setMessage(R.string.exit_confirmation_message);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                super.onBackPressed();
            });

            builder.setNeutralButton(getString(R.string.no), (dialog, which) -> {
            });
            builder.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // MainApp sets appFromBackground, and this method clears it, so the interstitial is shown
        // at most once per return. If none is ready, a new load starts only after an earlier
        // failure.
        if (isAppLoad && mInterstitialAd != null && MainApp.getInstance().appFromBackground) {
            MainApp.getInstance().appFromBackground = false;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else if (!mInterstitialAd.isLoading() && isInterstitialAdsFailedLoad) {
                loadInterstitialAds();
            }
            if (!isNativeAdsLoad) {
                loadNativeAds();
            }
        }
        isAppLoad = true;
        if (musicService != null) {
            musicService.setAllowSendBroadcast(true);
        }
        // Registered on every resume and unregistered in onPause, so service updates reach the UI
        // only while the screen is in front.
        try {
            if (musicBroadcast != null) {
                IntentFilter localIntentFilter = new IntentFilter();
                localIntentFilter.addAction(Config.ACTION_PLAYING_TIME);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_SONG_CHANGED);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_LYRIC_PREPARED);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_BIT_RATE_LOADED);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_STARTED);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_FOCUS);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_PAUSED);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_STREAM_ERROR);
                localIntentFilter.addAction(Config.MEDIA_PLAYER_PREPARE_ERROR);
                registerReceiver(musicBroadcast, localIntentFilter);
            }
        } catch (Exception e) {
            Timber.d(e.toString());
        }
        // The player sheet shows only when the service is bound, still running and has a current
        // song. It is then filled at once from the service instead of waiting for the next tick.
        if (musicService != null && isServiceRunning(MAMusicService.class) && getPlayingSong() != null) {
            bottomSheet.setVisibility(View.VISIBLE);
            changeInfo(musicService.getPlaySongInformation());
        } else {
            bottomSheet.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service unless isAllowedStopService was set to false. In that case the service
        // keeps running and its broadcasts are switched back on.
        if (isAllowedStopService()) {
            Timber.d("stop music service");
            stopService(playIntent);
            if (musicService != null) {
                musicService = null;
            }
        } else {
            if (musicService != null) {
                musicService.setAllowSendBroadcast(true);
            }
        }
        if (musicBound) {
            if (musicConnection != null) {
                unbindService(musicConnection);
            }
            musicBound = false;
        }
        setAllowedStopService(true);

        try {
            if (earphoneBroadcast != null) {
                unregisterReceiver(earphoneBroadcast);
            }
        } catch (Exception e) {
            Timber.d("unregister earphoneBroadcast failed");
        }
        super.onDestroy();
    }

    /**
     * Applies one snapshot from the service. Title, artist, art, lyric and the played row change
     * only on a new song id, while the buttons, the seek bar, the mini progress and the time
     * labels refresh on every call. Progress values are milliseconds.
     */
    public void changeInfo(Bundle bundle) {
        String songName = bundle.getString(MAMusicService.KEY_SONG_TITLE);
        String artistName = bundle.getString(MAMusicService.KEY_ARTIST_NAME);
        int songId = bundle.getInt(MAMusicService.KEY_SONG_ID, 0);
        int progress = bundle.getInt(MAMusicService.KEY_PROGRESS, 0);
        int progressMax = bundle.getInt(MAMusicService.KEY_PROGRESS_MAX, 0);

        if (lastSongId != songId) {
            resetMediaInfo();
            txtSongMini.setText(songName);
            txtArtistMini.setText(artistName);
            txtPlayerTitle.setText(songName);
            txtPlayerAlbum.setText(artistName);
            // Art and lyric are looked up by the resource names stored in the playing SongModel.
            // getIdentifier returns 0 when no resource has that name.
            int songImage = getResources().getIdentifier(getPlayingSong().getImage(), "drawable", getPackageName());
            imgPlayerMain.setImageResource(songImage);
            imgPlayerBg.setImageResource(songImage);

            int lyric = getResources().getIdentifier(getPlayingSong().getLyricFile(), "raw", getPackageName());
            lyricText.setText(Utils.readFileFromRawDirectory(this, lyric));
            int playedPosition = -1;
            for (int i = 0; i < datas.size(); i++) {
                datas.get(i).setPlayed(false);
                // Song ids are strings in SongModel, so the int is compared by its text: id 7
                // matches "7" but not "07". Every other row loses its played flag.
                if (datas.get(i).getSongId().equals(String.valueOf(songId)))
                    playedPosition = i;
            }
            datas.get(playedPosition).setPlayed(true);
            mAdapter.notifyDataSetChanged();

            lastSongId = songId;
        }

        try {
            if (musicService != null && isServiceRunning(MAMusicService.class)) {
                if (musicService.isPlaying()) {
                    btnPlayMini.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_pause_white_24dp, this));
                    btnPlay.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_pause_white_24dp, this));
                } else {
                    btnPlayMini.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_play_arrow_white_24dp, this));
                    btnPlay.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_play_arrow_white_24dp, this));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The seek bar and the mini progress share one millisecond scale, so a 215000 ms song at
        // 65000 ms shows about 30% filled.
        sbPlayer.setMax(progressMax);
        sbPlayer.setProgress(progress);
        progressMini.setMax(progressMax);
        progressMini.setProgress(progress);

        txtPlayerSongPos.setText(Utils.milliSecondsToTimer(progress));
        txtPlayerSongDuration.setText(Utils.milliSecondsToTimer(progressMax));
        if (musicService != null && isServiceRunning(MAMusicService.class) && getPlayingSong() != null) {
            bottomSheet.setVisibility(View.VISIBLE);
        } else {
            bottomSheet.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Runs on every start, so returning to the screen rebinds the service and its
            // connection callback refreshes the player.
            startMusicService(songList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicService != null) {
            // Tells the service to stop broadcasting while the screen is hidden. onResume and the
            // connection callback turn it back on.
            musicService.setAllowSendBroadcast(false);
        }
        if (musicBroadcast != null)
        {
            unregisterReceiver(musicBroadcast);
        }
    }

    /**
     * Matches running services by fully qualified class name. Any match returns true.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when unbound, when the service is not running, or when the lookup throws.
     */
    public SongModel getPlayingSong() {
        SongModel playingSong = null;
        try {
            if (musicService != null && isServiceRunning(MAMusicService.class)) {
                playingSong = musicService.getPlayingSong();
            }
        } catch (Exception ex) {
            Timber.d(ex.toString());
        }

        return playingSong;
    }

    public void resetMediaInfo() {
        txtArtistMini.setText("");
        txtSongMini.setText("");
        txtPlayerTitle.setText("");
        txtPlayerAlbum.setText("");
        lyricText.setText("");
        // Both scroll calls return the lyric panel to its top, so a new song's lyric starts from
        // the first line.
        lyricLayout.fullScroll(View.FOCUS_UP);
        lyricLayout.scrollTo(0, 0);
        imgPlayerBg.setImageResource(android.R.color.transparent);
        imgPlayerMain.setImageResource(android.R.color.transparent);
        txtPlayerSongDuration.setText("00:00");
        txtPlayerSongPos.setText("00:00");
        sbPlayer.setProgress(0);
        progressMini.setProgress(0);
    }

    /**
     * startService runs only when the service is not already running, so it keeps playing after
     * unbinding. bindService runs every time, and the callback arrives later, so musicService is
     * still unchanged when this returns.
     */
    private void startMusicService(ArrayList<SongModel> songList) {
        this.mInitSongList = songList;
        playIntent = new Intent(this, MAMusicService.class);
        if (!isServiceRunning(MAMusicService.class)) {
            startService(playIntent);
        }
        bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
    }

    private void setPlaybackButton(boolean isPlaying) {
        isMusicPlaying = isPlaying;
        if (isPlaying) {
            btnPlayMini.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_pause_white_24dp, this));
            btnPlay.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_pause_white_24dp, this));
        } else {
            btnPlayMini.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_play_arrow_white_24dp, this));
            btnPlay.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_play_arrow_white_24dp, this));
        }
    }

    /**
     * When bound, the service queue is replaced with the given list in order and playback starts
     * at position. When unbound, it falls back to playMusicSongItem with the single chosen song.
     */
    public void playSongFromPlaylistOrAlbum(List<SongModel> list, int position) {
        try {
            if (musicService != null) {
                musicService.getAllPlaybackQueue().clear();
                addListSongToTempQueue(list);
                musicService.setSong(position);
                playMusicSong(position);
            } else {
                playMusicSongItem(list.get(position), false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null or empty input changes nothing. When the service has no songs and nothing plays, the
     * player texts are cleared first. Each non-null song is flagged as queue and temp-queue, then
     * appended in list order.
     */
    private void addListSongToTempQueue(List<SongModel> songList) {
        if (songList == null || songList.size() == 0) return;
        if (musicService == null || musicService.isEmptySongList()) {
            if (!isMusicPlaying) {
                resetMediaInfo();
            }
        }
        for (int i = 0; i < songList.size(); i++) {
            SongModel song = songList.get(i);
            if (song != null) {
                song.setQueue(true);
                song.setTempQueue(true);
                musicService.addSongToPlaybackQueue(song);
            }
        }
    }

    /**
     * Places one song in the service queue. An empty queue just receives it. If it is not yet
     * queued, it goes after the current song when that song is a queue item and music plays, at
     * the current index when that song is a queue item but paused, or replaces the current song
     * otherwise. For example, with queue A,B,C and B playing as a queue item, D is inserted at 2,
     * giving A,B,D,C. With no current song, position stays 0.
     */
    public void playMusicSongItem(SongModel song, boolean isQueue) {
        try {
            int position = 0;
            song.setQueue(isQueue);
            ArrayList<SongModel> currentSongList = musicService.getAllPlaybackQueue();
            if (currentSongList != null) {
                if (currentSongList.isEmpty()) {
                    currentSongList.add(song);
                } else {
                    if (getPlayingSong() != null) {
                        position = musicService.getSongPosInQueue(song.getSongId());
                        SongModel playingSong = getPlayingSong();
                        if (position < 0) {
                            position = musicService.getSongPos();
                            if (playingSong.isQueue()) {
                                if (isMusicPlaying) {
                                    position++;
                                }
                                currentSongList.add(position, song);
                            } else {

                                currentSongList.set(position, song);
                            }
                        } else {
                            // An already queued song is overwritten at its own index. A current
                            // song that was not a queue item is then removed, which can shift the
                            // index, so it is looked up again.
                            song.setQueue(true);
                            currentSongList.set(position, song);
                            if (!playingSong.isQueue()) {
                                currentSongList.remove(playingSong);
                                position = currentSongList.indexOf(song);
                            }
                        }
                    }
                }
            } else {
                currentSongList = new ArrayList<>();
                currentSongList.add(song);
            }
            musicService.setList(currentSongList);
            playMusicSong(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playMusicSong(int position) {
        try {
            // Restarts the service when unbound or not running. Binding completes later, so if
            // musicService was null, nothing plays on this call.
            if (musicService == null || !isServiceRunning(MAMusicService.class)) {
                startMusicService(mInitSongList);
            }
            if (musicService != null) {
                // Clears any pending resume position and manual-pause flag, so the song starts
                // fresh from the beginning.
                musicService.needResume(false);
                musicService.setManualPauseState(false);
                musicService.setSong(position);
                Timber.d("PLAY");
                musicService.playSong();
            }
        } catch (Exception e) {
            Timber.d(e.toString());
        }
    }

    /**
     * Pauses only when the service reports playing, so repeated pause broadcasts do nothing extra.
     */
    public void pauseMusic() {
        if (musicService != null && musicService.isPlaying()) {
            musicService.pausePlayer();
        }
    }

    /**
     * Both skip helpers leave the choice of the next or previous song to the service, and do
     * nothing while unbound.
     */
    public void doForward() {
        if (musicService != null) {
            musicService.processNextRequest();
        }
    }

    public void doBackward() {
        if (musicService != null) {
            musicService.processPreviousRequest();
        }
    }

    /**
     * The icon flips at once instead of waiting for the next broadcast from the service. Nothing
     * happens while unbound.
     */
    public void doPlayPause() {
        if (musicService != null) {
            if (musicService.isPlaying()) {
                musicService.processPauseRequest();
                btnPlayMini.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_play_arrow_white_24dp, this));
                btnPlay.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_play_arrow_white_24dp, this));
            } else {
                musicService.processPlayRequest();
                btnPlayMini.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_pause_white_24dp, this));
                btnPlay.setImageDrawable(Utils.setVectorForPreLollipop(R.drawable.ic_pause_white_24dp, this));
            }
        }
    }

    public MAMusicService getMusicService() {
        return musicService;
    }
}
