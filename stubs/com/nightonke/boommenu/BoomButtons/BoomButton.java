/* Stand-in for the BoomMenu share menu library (not served here): only what the app calls. */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.widget.ImageView;

/** One button of the shown menu: its image on a solid circle of its colour. */
public class BoomButton extends ImageView {
    public BoomButton(Context context) {
        super(context);
    }
}
