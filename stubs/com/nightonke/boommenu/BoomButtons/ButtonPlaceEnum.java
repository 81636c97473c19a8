/* Stand-in for the BoomMenu share menu library (not served here): only what the app calls. */
package com.nightonke.boommenu.BoomButtons;

public enum ButtonPlaceEnum {
    SC_6_3
}
