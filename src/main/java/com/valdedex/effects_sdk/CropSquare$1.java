/*
 * Holds two static lookup tables that turn the ordinal of a CropSquare.CORNER or
 * CropSquare.SCALE_TYPE constant into a small case number, starting at 1, for switch statements on
 * those enums. Each array has the length of its enum's values() and is filled once in the static
 * block.
 */
package com.valdedex.effects_sdk;

class CropSquare$1
{

    /**
     * Entries that are never set stay 0, which matches none of the numbers 1 to 5 assigned below.
     */
    static final int $SwitchMap$com$valdedex$effects_sdk$CropSquare$CORNER[] = new int[CropSquare.CORNER.values().length];
    static final int $SwitchMap$com$valdedex$effects_sdk$CropSquare$SCALE_TYPE[];

    static 
    {
        // Each assignment sits in its own try, so a constant missing from the enum at run time
        // throws NoSuchFieldError and skips only that entry.
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$CORNER[CropSquare.CORNER.NONE.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$CORNER[CropSquare.CORNER.TOP_LEFT.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$CORNER[CropSquare.CORNER.TOP_RIGHT.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$CORNER[CropSquare.CORNER.BOTTOM_RIGHT.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$CORNER[CropSquare.CORNER.BOTTOM_LEFT.ordinal()] = 5;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        // The same scheme for SCALE_TYPE: CUSTOM, ORIGINAL, SQUARE and RATIO get 1 to 4.
        $SwitchMap$com$valdedex$effects_sdk$CropSquare$SCALE_TYPE = new int[CropSquare.SCALE_TYPE.values().length];
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$SCALE_TYPE[CropSquare.SCALE_TYPE.CUSTOM.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$SCALE_TYPE[CropSquare.SCALE_TYPE.ORIGINAL.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$SCALE_TYPE[CropSquare.SCALE_TYPE.SQUARE.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$valdedex$effects_sdk$CropSquare$SCALE_TYPE[CropSquare.SCALE_TYPE.RATIO.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
    }
}
