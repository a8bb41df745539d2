/*
 * Lets an effect accept a float strength through one setter.
 */
package com.valdedex.effects_sdk;

interface IntensityFilter {
    void setIntensity(float intensity);
}
