package com.ralnevio.kfwserviceclient.Lib;

/**
 * Chainable setup for RiseNumberTextView: set the number and duration, then call start.
 */
public abstract interface RiseNumberBase
{
    public abstract RiseNumberTextView withNumber(float paramFloat);

    public abstract RiseNumberTextView withNumber(int paramInt);

    public abstract RiseNumberTextView setDuration(long paramLong);

    public abstract void setOnEnd(RiseNumberTextView.EndListener paramEndListener);

    public abstract void start();
}
