package music.song.collection.virzha.utils;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import music.song.collection.virzha.R;

/**
 * Keeps the app bar from collapsing or expanding while the user drags the lyric sheet placed
 * inside the same coordinator.
 */
public class MyAppBarBehavior extends AppBarLayout.Behavior {
    private boolean mIsSheetTouched = false;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        //bottom sheetView has id = lyric_layout; if sheet touched, then not scrolling
        mIsSheetTouched = target.getId() == R.id.lyric_layout;
        // Refusing the nested scroll marks the sheet as touched, and touch interception stays off
        // until a cancel event clears the flag.
        return !mIsSheetTouched && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        //action cancel, then bottom sheet is not touched now; normal appBar behavior
        if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture ends the sheet drag, so later touches get the normal app bar
            // handling again.
            mIsSheetTouched = false;
        }
        return !mIsSheetTouched && super.onInterceptTouchEvent(parent, child, ev);
    }
}
