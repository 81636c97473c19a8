/* Stand-in for the BoomMenu share menu library (not served here): only what the app calls. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class SimpleCircleButton {
    public static class Builder {
        private int normalImageRes;
        private int normalColorRes;
        private Rect imagePadding = new Rect();

        public Builder normalImageRes(int normalImageRes) {
            this.normalImageRes = normalImageRes;
            return this;
        }

        public Builder normalColorRes(int normalColorRes) {
            this.normalColorRes = normalColorRes;
            return this;
        }

        public Builder imagePadding(Rect imagePadding) {
            this.imagePadding = imagePadding;
            return this;
        }

        public BoomButton build(Context context) {
            BoomButton button = new BoomButton(context);
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(context.getResources().getColor(normalColorRes));
            button.setBackground(circle);
            button.setImageResource(normalImageRes);
            button.setPadding(imagePadding.left, imagePadding.top, imagePadding.right, imagePadding.bottom);
            return button;
        }
    }
}
