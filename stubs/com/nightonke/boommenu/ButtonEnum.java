/* Stand-in for the BoomMenu share menu library (not served here): only what the app calls. */
package com.nightonke.boommenu;

public enum ButtonEnum {
    SimpleCircle
}
