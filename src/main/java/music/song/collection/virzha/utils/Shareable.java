/*
 * The Builder collects a context, message, URL and channel number, with empty strings and channel
 * 0 as defaults, and share sends a single ACTION_SEND text intent. The channel number picks a
 * target package. The intent goes straight to that package only when an activity there resolves
 * it, and every other case, including channels with no package, is wrapped in a chooser.
 */
package music.song.collection.virzha.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a message and a URL as text: to the app of the chosen social channel where it is
 * installed, otherwise through the system's chooser. Channel 0 is any app.
 */
public class Shareable {
    private final Context context;
    private final String message;
    private final String url;
    private final int socialChannel;

    private Shareable(Builder builder) {
        this.context = builder.context;
        this.message = builder.message;
        this.url = builder.url;
        this.socialChannel = builder.socialChannel;
    }

    /**
     * Only 1, 2, 5, 9 and 10 map to a package; every other number, 0 included, returns null.
     */
    private static String channelPackage(int socialChannel) {
        switch (socialChannel) {
            case 1:
                return "com.facebook.katana";
            case 2:
                return "com.twitter.android";
            case 5:
                return "com.google.android.apps.plus";
            case 9:
                return "com.instagram.android";
            case 10:
                return "com.whatsapp";
            default:
                return null;
        }
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // trim removes the joining space when one part is empty, so an empty URL sends the message
        // alone without a trailing space.
        intent.putExtra(Intent.EXTRA_TEXT, (message + " " + url).trim());
        intent.setPackage(channelPackage(socialChannel));
        if (intent.getPackage() == null || intent.resolveActivity(context.getPackageManager()) == null) {
            // The package is cleared before wrapping, so the chooser lists every app that accepts
            // text rather than only the one that did not resolve.
            intent.setPackage(null);
            intent = Intent.createChooser(intent, null);
        }
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        private String message = "";
        private String url = "";
        private int socialChannel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder socialChannel(int socialChannel) {
            this.socialChannel = socialChannel;
            return this;
        }

        public Shareable build() {
            return new Shareable(this);
        }
    }
}
