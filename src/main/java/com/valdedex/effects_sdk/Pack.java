/*
 * Holds one downloadable content pack: its store identity, display texts, thumbnail and showcase
 * references, item list and download state, plus a TYPE that classifies it. Fields meant for Gson
 * carry @Expose, while price, purchase and type carry none. mergePacks fills gaps in one Pack from
 * another, and equals compares product_id alone.
 */
package com.valdedex.effects_sdk;

import com.google.gson.annotations.Expose;
import com.valdedex.effects_sdk.playstoreutil.Purchase;

import java.util.ArrayList;
import java.util.List;

class Pack implements ButtonData {
  @Expose
  protected String name;
  @Expose
  protected String product_id;
  protected String price;
  @Expose
  protected String store_id;
  protected Purchase purchase;
  @Expose
  protected String thumb;  
  @Expose
  protected String showcase;
  @Expose
  protected List<Item> items = new ArrayList<Item>();
  @Expose
  protected boolean paid;
  @Expose
  protected boolean downloaded;
  @Expose
  protected boolean auto_download;
  @Expose
  protected String description;
  @Expose
  protected boolean assetsDownloaded = false;
  protected TYPE type = TYPE.STICKER;
  
  public static final String STICKER_PACKS = "stickerpacks";
  public static final String FILTER_PACKS = "filterpacks";
  public static final String BORDER_PACKS = "borderpacks";
  public static final String TEXT_PACKS = "textpacks";
  
  public static final String[] ALL_PACK_TYPES = {
    STICKER_PACKS, FILTER_PACKS, BORDER_PACKS, TEXT_PACKS
  };

  public enum TYPE {
    FILTERS, STICKER, BORDER, SCENE, TEXT;

    /**
     * Unknown indices, including negatives, fall back to FILTERS, and index 3 is the only way to
     * get SCENE.
     */
    public static TYPE getType(final int index) {
      switch (index) {
        case 0: return FILTERS;
        case 1: return STICKER;
        case 2: return BORDER;
        case 3: return SCENE;
        case 4: return TEXT;
        default: return FILTERS;
      }
    }

    /**
     * text must not be null. Any string other than the four pack-type constants, for example
     * "scenepacks", yields FILTERS.
     */
    public static TYPE getType(final String text) {
      return
          (text.equals(Pack.STICKER_PACKS) ? STICKER :
          (text.equals(Pack.FILTER_PACKS) ? FILTERS :
          (text.equals(Pack.BORDER_PACKS) ? BORDER :
          (text.equals(Pack.TEXT_PACKS) ? TEXT : FILTERS))));
    }
  }

  public TYPE getType() {
    return type;
  }

  public void setType(final TYPE type) {
    this.type = type;
  }

  /**
   * Only null fields and an empty item list are taken from that, while downloaded is always
   * overwritten. Adopted items are the same list object as that's, and each one is re-pointed to
   * this pack. Example: this has name "A" and no items, and that has name "B" and two items; name
   * stays "A" and both items now belong to this.
   */
  public void mergePacks(final Pack that) {
    if (this.product_id == null) {
      this.product_id = that.product_id;
    }

    if (this.name == null) {
      this.name = that.name;
    }
    
    if (this.price == null) {
      this.price = that.price;
    }
    
    if (this.thumb == null) {
      this.thumb = that.thumb;
    }

    if (this.showcase == null) {
      this.showcase = that.showcase;
    }
    
    if (this.description == null) {
      this.description = that.description;
    }

    if (this.items.size() == 0) {
      this.items = that.items;
      for (Item item : this.items) {
        item.pack = this;
      }
    }

    this.downloaded = that.downloaded;
  }

  @Override
  public String getThumbUrl() {
      return this.thumb;
  }

  @Override
  public boolean hasAllAssets() {
      return this.assetsDownloaded;
  }
  
  /**
   * Returns false for an empty item list, and stops at the first item whose assets are all
   * present.
   */
  public boolean hasItemReady() {
    for (final Item item : items) {
      if (item.hasAllAssets()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return String.format("Pack %s", name);
  }
  
  @Override
  public boolean equals(final Object object) {
    return (!(object instanceof Pack)) ? false 
                                       : ((Pack) object).product_id.equals(product_id);
  }
}
