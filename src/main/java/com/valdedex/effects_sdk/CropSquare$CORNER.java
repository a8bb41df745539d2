package com.valdedex.effects_sdk;

enum CropSquare$CORNER
{
    NONE,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT
}
