// Stand-in for the Facebook Audience Network SDK's load error.
package com.facebook.ads;

/**
 * Holds only a message; the SDK's AdError also has an error code.
 */
public final class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
