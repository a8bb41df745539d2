package com.valdedex.effects_sdk;

public enum CropSquare$SCALE_TYPE
{
    ORIGINAL,
    SQUARE,
    CUSTOM,
    RATIO;

    int height;
    float scale;
    int width;
}
