package com.valdedex.effects_sdk;

public enum Pack$TYPE {
  FILTERS, STICKER, BORDER, SCENE, TEXT;
  
  public static Pack$TYPE getType(final int index) {
    switch (index) {
      case 0: return FILTERS;
      case 1: return STICKER;
      case 2: return BORDER;
      case 3: return SCENE;
      case 4: return TEXT;
      default: return FILTERS;
    }
  }
  
  public static Pack$TYPE getType(final String text) {
    return
        (text.equals(Pack.STICKER_PACKS) ? STICKER :
        (text.equals(Pack.FILTER_PACKS) ? FILTERS :
        (text.equals(Pack.BORDER_PACKS) ? BORDER :
        (text.equals(Pack.TEXT_PACKS) ? TEXT : FILTERS))));
  }
}
