/*
 * Maps animation progress t to 1 - e^(-t/amplitude)·cos(frequency·t), a cosine oscillation around
 * 1 that shrinks as t grows.
 */
package com.zenvolix.babaprayer.others;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator{
    private double mAmplitude = 1;
    private double mFrequency = 1;

    public BounceInterpolator(double mAmplitude,double mFrequency){
        this.mAmplitude = mAmplitude;
        this.mFrequency = mFrequency;
    }

    @Override
    public float getInterpolation(float input){
        // At input 0 this returns exactly 0, and a larger amplitude slows the decay.
        return (float) (-1 * Math.pow(Math.E,-input / mAmplitude) *
                Math.cos(mFrequency * input) + 1);
    }

}
