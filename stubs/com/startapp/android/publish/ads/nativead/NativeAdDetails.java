/* Stand-in for the StartApp ad network SDK, an ad service not served here: only what the app calls. */
package com.startapp.android.publish.ads.nativead;

public class NativeAdDetails {
    private final String title;
    private final String description;
    private final String imageUrl;

    NativeAdDetails(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
