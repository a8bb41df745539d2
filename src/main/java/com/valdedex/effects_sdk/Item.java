/*
 * Holds one effect item that Gson reads from JSON, mapping only the @Expose fields, plus the
 * owning pack and a downloaded flag set separately. The asset check and string form read the pack,
 * so it must be assigned before those calls. setFilterActionsBaseDir hands the pack's asset folder
 * to every filter action.
 */
package com.valdedex.effects_sdk;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class Item implements ButtonData {

    @Expose protected String id;
    @Expose protected String name;
    @Expose protected String url;
    @Expose protected List<FilterAction> actions;
    @Expose protected String custom_filter_group;
    @Expose protected boolean adjustment_allowed;
    @Expose protected List<String> assets = new ArrayList<>();
    @Expose protected String thumb;

    // text asset fields
    @Expose protected String background;
    @Expose protected String default_text;
    @Expose protected boolean needs_shadow = false;
    @Expose protected String font_name;
    @Expose protected String font_file;
    @Expose protected String font_color;
    @Expose protected String stroke_color;
    @Expose protected int stroke_width;
    @Expose protected int font_size;

    // Not deserialized from effect json:
    protected Pack pack;
    protected boolean downloaded;

    @Override
    public String getThumbUrl() {
        return thumb;
    }

    @Override
    public boolean hasAllAssets() {
        return pack.hasAllAssets();
    }

    public void setFilterActionsBaseDir() {
        // An item with no actions is left unchanged.
        if (actions != null) {
            File baseDir = EffectsAssetManager.getInstance().getAssetBaseDir(pack);
            for (FilterAction action : actions) {
                action.setBaseDir(baseDir);
            }
        }
    }

    @Override
    public String toString() {
        // Joins pack product id and item id with an underscore, e.g. product "p" and item "3" give
        // "p_3".
        return String.format("%s_%s", pack.product_id, id);
    }
}
