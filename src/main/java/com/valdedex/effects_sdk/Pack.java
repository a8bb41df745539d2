package com.valdedex.effects_sdk;

import com.google.a.a.a_2;
import com.valdedex.effects_sdk.playstoreutil.Purchase;

import java.util.ArrayList;
import java.util.List;

class Pack implements ButtonData {
  @a_2
  protected String name;
  @a_2
  protected String product_id;
  protected String price;
  @a_2
  protected String store_id;
  protected Purchase purchase;
  @a_2
  protected String thumb;  
  @a_2
  protected String showcase;
  @a_2
  protected List<Item> items = new ArrayList<Item>();
  @a_2
  protected boolean paid;
  @a_2
  protected boolean downloaded;
  @a_2
  protected boolean auto_download;
  @a_2
  protected String description;
  @a_2
  protected boolean assetsDownloaded = false;
  protected Pack$TYPE type = Pack$TYPE.STICKER;
  
  public static final String STICKER_PACKS = "stickerpacks";
  public static final String FILTER_PACKS = "filterpacks";
  public static final String BORDER_PACKS = "borderpacks";
  public static final String TEXT_PACKS = "textpacks";
  
  public static final String[] ALL_PACK_TYPES = {
    STICKER_PACKS, FILTER_PACKS, BORDER_PACKS, TEXT_PACKS
  };

  public Pack$TYPE getType() {
    return type;
  }

  public void setType(final Pack$TYPE type) {
    this.type = type;
  }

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
