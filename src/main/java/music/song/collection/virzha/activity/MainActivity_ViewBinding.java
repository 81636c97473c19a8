/*
 * Connects MainActivity's view fields and click handlers to views in its layout, and later
 * disconnects them. The constructor looks up each view by resource id, casts it to the field's
 * type and stores it on the target activity. For clickable views it also attaches a debouncing
 * listener that calls the matching MainActivity method, and it keeps that view in a clicked*
 * field. unbind() uses those fields to remove the listeners, and it clears every field it set.
 * Construct the binding once per activity, after the layout is set, and call unbind() exactly
 * once.
 */
package music.song.collection.virzha.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nightonke.boommenu.BoomMenuButton;

import music.song.collection.virzha.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; set to null by unbind(), which is how a second unbind() is detected.
   */
  private MainActivity target;

  /**
   * Each clicked* field keeps the view a listener was attached to, so that unbind() can detach it
   * even after the matching target field is cleared; back1 exists only here because the activity
   * has no field for it.
   */
  private View clickedFabPlay;
  private View clickedLayoutCollapse;
  private View clickedBtnPlayMini;
  private View clickedBtnLyric;
  private View clickedBtnRate;
  private View clickedTxtPlayerTitle;
  private View clickedTxtPlayerAlbum;
  private View clickedBtnRepeat;
  private View clickedBtnPrev;
  private View clickedBtnPlay;
  private View clickedBtnNext;
  private View clickedBtnShuffle;
  private View clickedBack1;
  /**
   * Uses the window's decor view as the search root, so the views can be found only after the
   * activity's content view has been set.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup fails at once if the id is missing from the layout, and the quoted
   * description names the field or method in that error. Views that are also clickable are found,
   * cast, stored, and then given a listener. Each listener calls through the final target
   * parameter rather than this.target, so it keeps working after unbind() clears this.target until
   * the listener itself is removed.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.player_tool1, "field 'toolbar'", Toolbar.class);
    // The description names both the field and the handler because a single view serves both.
    view = Utils.findRequiredView(source, R.id.fabPlay, "field 'fabPlay' and method 'onShufflePlay'");
    target.fabPlay = Utils.castView(view, R.id.fabPlay, "field 'fabPlay'", FloatingActionButton.class);
    clickedFabPlay = view;
    // The debouncing listener drops repeated taps that arrive before the previous one is handled,
    // so a double tap does not start shuffle play twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShufflePlay();
      }
    });
    target.bottomSheet = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
    // layoutCollapse is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.layoutCollapse, "field 'layoutCollapse' and method 'onExpandPlayer'");
    target.layoutCollapse = view;
    clickedLayoutCollapse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandPlayer();
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv, "field 'mRecyclerView'", RecyclerView.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.progressMini = Utils.findRequiredViewAsType(source, R.id.progressMini, "field 'progressMini'", ProgressBar.class);
    // The mini play button and the five full-player controls below all call the same
    // onPlayerAction and pass the clicked view, so the handler has to tell the buttons apart by
    // that view.
    view = Utils.findRequiredView(source, R.id.btnPlayMini, "field 'btnPlayMini' and method 'onPlayerAction'");
    target.btnPlayMini = Utils.castView(view, R.id.btnPlayMini, "field 'btnPlayMini'", ImageView.class);
    clickedBtnPlayMini = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerAction(p0);
      }
    });
    target.txtSongMini = Utils.findRequiredViewAsType(source, R.id.txtSongMini, "field 'txtSongMini'", TextView.class);
    target.txtArtistMini = Utils.findRequiredViewAsType(source, R.id.txtArtistMini, "field 'txtArtistMini'", TextView.class);
    target.titleLayout = Utils.findRequiredView(source, R.id.layout_title, "field 'titleLayout'");
    view = Utils.findRequiredView(source, R.id.btnLyric, "field 'btnLyric' and method 'onShowLyric'");
    target.btnLyric = Utils.castView(view, R.id.btnLyric, "field 'btnLyric'", ImageView.class);
    clickedBtnLyric = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowLyric();
      }
    });
    target.lyricLayout = Utils.findRequiredViewAsType(source, R.id.lyric_layout, "field 'lyricLayout'", NestedScrollView.class);
    target.lyricText = Utils.findRequiredViewAsType(source, R.id.lyric_text, "field 'lyricText'", TextView.class);
    target.bmbShare = Utils.findRequiredViewAsType(source, R.id.bmbShare, "field 'bmbShare'", BoomMenuButton.class);
    view = Utils.findRequiredView(source, R.id.btnRate, "field 'btnRate' and method 'onRateApp'");
    target.btnRate = Utils.castView(view, R.id.btnRate, "field 'btnRate'", FloatingActionButton.class);
    clickedBtnRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateApp();
      }
    });
    target.imgPlayerBg = Utils.findRequiredViewAsType(source, R.id.image_holder_bg, "field 'imgPlayerBg'", ImageView.class);
    target.imgPlayerMain = Utils.findRequiredViewAsType(source, R.id.image_holder_main, "field 'imgPlayerMain'", ImageView.class);
    // The title and the album text both call onClosePlayer, the same method as the back1 view at
    // the end.
    view = Utils.findRequiredView(source, R.id.title_holder1, "field 'txtPlayerTitle' and method 'onClosePlayer'");
    target.txtPlayerTitle = Utils.castView(view, R.id.title_holder1, "field 'txtPlayerTitle'", TextView.class);
    clickedTxtPlayerTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClosePlayer();
      }
    });
    view = Utils.findRequiredView(source, R.id.album_holder2, "field 'txtPlayerAlbum' and method 'onClosePlayer'");
    target.txtPlayerAlbum = Utils.castView(view, R.id.album_holder2, "field 'txtPlayerAlbum'", TextView.class);
    clickedTxtPlayerAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClosePlayer();
      }
    });
    target.txtPlayerSongPos = Utils.findRequiredViewAsType(source, R.id.song_position, "field 'txtPlayerSongPos'", TextView.class);
    target.txtPlayerSongDuration = Utils.findRequiredViewAsType(source, R.id.song_duration, "field 'txtPlayerSongDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnRepeat, "field 'btnRepeat' and method 'onPlayerAction'");
    target.btnRepeat = Utils.castView(view, R.id.btnRepeat, "field 'btnRepeat'", ImageView.class);
    clickedBtnRepeat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrev, "field 'btnPrev' and method 'onPlayerAction'");
    target.btnPrev = Utils.castView(view, R.id.btnPrev, "field 'btnPrev'", ImageView.class);
    clickedBtnPrev = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPlay, "field 'btnPlay' and method 'onPlayerAction'");
    target.btnPlay = Utils.castView(view, R.id.btnPlay, "field 'btnPlay'", ImageView.class);
    clickedBtnPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onPlayerAction'");
    target.btnNext = Utils.castView(view, R.id.btnNext, "field 'btnNext'", ImageView.class);
    clickedBtnNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnShuffle, "field 'btnShuffle' and method 'onPlayerAction'");
    target.btnShuffle = Utils.castView(view, R.id.btnShuffle, "field 'btnShuffle'", ImageView.class);
    clickedBtnShuffle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayerAction(p0);
      }
    });
    target.sbPlayer = Utils.findRequiredViewAsType(source, R.id.seekbar_player, "field 'sbPlayer'", SeekBar.class);
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.adLayout, "field 'adLayout'", ViewGroup.class);
    // back1 gets a click handler but no target field, so the description names only the method.
    view = Utils.findRequiredView(source, R.id.back1, "method 'onClosePlayer'");
    clickedBack1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClosePlayer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Throws if unbind() is called twice; clearing this.target right after the check is what makes
    // a second call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared in the order they were bound, which lets the activity and its views be
    // garbage-collected once the binding is dropped.
    target.toolbar = null;
    target.fabPlay = null;
    target.bottomSheet = null;
    target.layoutCollapse = null;
    target.mRecyclerView = null;
    target.appBar = null;
    target.progressMini = null;
    target.btnPlayMini = null;
    target.txtSongMini = null;
    target.txtArtistMini = null;
    target.titleLayout = null;
    target.btnLyric = null;
    target.lyricLayout = null;
    target.lyricText = null;
    target.bmbShare = null;
    target.btnRate = null;
    target.imgPlayerBg = null;
    target.imgPlayerMain = null;
    target.txtPlayerTitle = null;
    target.txtPlayerAlbum = null;
    target.txtPlayerSongPos = null;
    target.txtPlayerSongDuration = null;
    target.btnRepeat = null;
    target.btnPrev = null;
    target.btnPlay = null;
    target.btnNext = null;
    target.btnShuffle = null;
    target.sbPlayer = null;
    target.adLayout = null;

    // Each listener is removed before its field is cleared, because clearing the field first would
    // leave no way to reach the view; this stops old handlers from calling into a destroyed
    // activity.
    clickedFabPlay.setOnClickListener(null);
    clickedFabPlay = null;
    clickedLayoutCollapse.setOnClickListener(null);
    clickedLayoutCollapse = null;
    clickedBtnPlayMini.setOnClickListener(null);
    clickedBtnPlayMini = null;
    clickedBtnLyric.setOnClickListener(null);
    clickedBtnLyric = null;
    clickedBtnRate.setOnClickListener(null);
    clickedBtnRate = null;
    clickedTxtPlayerTitle.setOnClickListener(null);
    clickedTxtPlayerTitle = null;
    clickedTxtPlayerAlbum.setOnClickListener(null);
    clickedTxtPlayerAlbum = null;
    clickedBtnRepeat.setOnClickListener(null);
    clickedBtnRepeat = null;
    clickedBtnPrev.setOnClickListener(null);
    clickedBtnPrev = null;
    clickedBtnPlay.setOnClickListener(null);
    clickedBtnPlay = null;
    clickedBtnNext.setOnClickListener(null);
    clickedBtnNext = null;
    clickedBtnShuffle.setOnClickListener(null);
    clickedBtnShuffle = null;
    clickedBack1.setOnClickListener(null);
    clickedBack1 = null;
  }
}
