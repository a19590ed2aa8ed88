// Stand-in for Fresco's RoundingParams: whether a drawee view shows its images as circles.
package com.facebook.drawee.generic;

public class RoundingParams {

    boolean roundAsCircle;

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }
}
