/*
 * Stand-in for the Facebook SDK's link post (com.facebook.share.model.ShareLinkContent): a quote and a link,
 * made with its Builder.
 */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        quote = builder.quote;
        contentUrl = builder.contentUrl;
    }

    /**
     * Prints the quote and the link for the recorded call; the SDK's class does not override
     * toString.
     */
    @Override
    public String toString() {
        return "quote=" + quote + " url=" + contentUrl;
    }

    public static final class Builder {
        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
