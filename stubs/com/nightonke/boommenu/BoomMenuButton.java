/* Stand-in for the BoomMenu share menu library (not served here): only what the app calls. */
package com.nightonke.boommenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * A solid circle; a tap shows its buttons over the screen, a tap on a button hides them and
 * reports that button's index, a tap beside them hides them.
 */
public class BoomMenuButton extends FrameLayout {
    /**
     * Unlike BoomMenu's animated boom, this shows the buttons as a plain row on a dimmed overlay
     * added to android.R.id.content, with no animation. The button, piece and place enums and the
     * top margin are ignored.
     */
    private final List<SimpleCircleButton.Builder> builders = new ArrayList<>();
    private final ShapeDrawable circle = new ShapeDrawable(new OvalShape());
    private OnBoomListener onBoomListener;
    private LinearLayout shown;

    public BoomMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(circle);
        setOnClickListener(v -> boom());
    }

    public void setButtonTopMargin(int buttonTopMargin) {
    }

    public void setNormalColor(int normalColor) {
        circle.getPaint().setColor(normalColor);
        invalidate();
    }

    public void setButtonEnum(ButtonEnum buttonEnum) {
    }

    public void setPiecePlaceEnum(PiecePlaceEnum piecePlaceEnum) {
    }

    public void setButtonPlaceEnum(ButtonPlaceEnum buttonPlaceEnum) {
    }

    public void addBuilder(SimpleCircleButton.Builder builder) {
        builders.add(builder);
    }

    public void setOnBoomListener(OnBoomListener onBoomListener) {
        this.onBoomListener = onBoomListener;
    }

    private void boom() {
        if (shown != null) return;
        if (onBoomListener != null) onBoomListener.onBoomWillShow();
        shown = new LinearLayout(getContext());
        shown.setGravity(Gravity.CENTER);
        shown.setBackgroundColor(Color.argb(128, 0, 0, 0));
        int size = Math.max(getWidth(), 1);
        for (int i = 0; i < builders.size(); i++) {
            final int index = i;
            BoomButton button = builders.get(i).build(getContext());
            button.setOnClickListener(v -> {
                reboom();
                if (onBoomListener != null) onBoomListener.onClicked(index, button);
            });
            shown.addView(button, new LinearLayout.LayoutParams(size, size));
        }
        shown.setOnClickListener(v -> {
            if (onBoomListener != null) onBoomListener.onBackgroundClick();
            reboom();
        });
        ViewGroup content = getRootView().findViewById(android.R.id.content);
        content.addView(shown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (onBoomListener != null) onBoomListener.onBoomDidShow();
    }

    private void reboom() {
        if (onBoomListener != null) onBoomListener.onBoomWillHide();
        ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
        if (onBoomListener != null) onBoomListener.onBoomDidHide();
    }
}
