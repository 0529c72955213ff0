/*
 * Stand-in for the Criteo Publisher SDK (an ad service, not served here): only the members that the
 * library calls. A bid is answered at once for the ad unit and size that were set up.
 */
package com.criteo.publisher.model;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
