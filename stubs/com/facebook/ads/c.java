// Stand-in for the Facebook Audience Network SDK's load error, under the name the app's code uses.
package com.facebook.ads;

public final class c {
    private final String message;

    public c(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
