/*
 * Fluent contract for an animated number view: set a target number and duration, register an end
 * listener, then call start.
 */
package com.ralnevio.kfwserviceclient.Lib;

public abstract interface RiseNumberBase
{
    public abstract RiseNumberTextView withNumber(float number);

    public abstract RiseNumberTextView withNumber(int number);

    public abstract RiseNumberTextView setDuration(long duration);

    public abstract void setOnEnd(RiseNumberTextView.EndListener listener);

    public abstract void start();
}
