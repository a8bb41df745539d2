/*
 * Base for a labelled button view, in which a vertical container holds an image above a bold text
 * label. When the button data reports all assets present, the constructor makes the button
 * clickable and shows the thumbnail decoded from the locally stored asset file. Otherwise it shows
 * a spinning progress image and ignores clicks until setOnClickListener is called again, as a
 * subclass does. A corner image can be added at the top right afterwards.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

abstract class ProgressButton extends RelativeLayout {
  protected String packId;
  protected View.OnClickListener clickListener;
  protected LinearLayout imageTextContainer;
  protected ImageView cornerBitmapView;
  protected ImageView imageView;
  protected ButtonData buttonData;
  protected String label;

  public ProgressButton(final Context context,
                        final String name,
                        final String packId,
                        final ButtonData data,
                        final View.OnClickListener clickListener) {
    super(context);

    this.label = name;
    this.clickListener = clickListener;
    this.buttonData = data;
    this.packId = packId;
    this.setLayoutParams(new LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    imageTextContainer = new LinearLayout(context);

    // This must run after imageTextContainer exists, because it adds the image view into it.
    // Adding it before the label puts the image on top.
    createImageView();

    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

    // The same params object is later given to the label, so the label is also placed bottom and
    // horizontally centred.
    layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    imageTextContainer.setOrientation(LinearLayout.VERTICAL);
    imageTextContainer.setLayoutParams(layoutParams);
    // Horizontal padding is 9 and vertical padding is 6, each converted through UIHelper.toPx.
    imageTextContainer.setPadding(UIHelper.toPx(context, 9), UIHelper.toPx(context, 6), UIHelper.toPx(context, 9), UIHelper.toPx(context, 6));
    imageTextContainer.setGravity(Gravity.CENTER_HORIZONTAL);

    final TextView textView = new TextView(context);
    textView.setLayoutParams(layoutParams);
    textView.setTextColor(context.getResources().getColor(R.color.stickerTextColor));
    textView.setTypeface(null, Typeface.BOLD);
    textView.setText(name);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

    imageTextContainer.addView(textView);

    // The thumbnail is read from the file that assetFileFromUri returns for packId and the parsed
    // URL, not fetched from the URL, and decodeFile gives null if that file cannot be decoded.
    if (data.hasAllAssets()) {
      setOnClickListener(clickListener);
      if (data.getThumbUrl() != null) {
        final Bitmap second = BitmapFactory.decodeFile(
          EffectsAssetManager.getInstance().assetFileFromUri(packId, Uri.parse(data.getThumbUrl())).getAbsolutePath());
          // Clears any spinner animation before the final image is shown.
          imageView.clearAnimation();
          imageView.setImageBitmap(second);
      }
    } else {
      showProgressContainer();
    }
    this.addView(imageTextContainer);
  }

  public void showProgressContainer() {
    // Removing the listener keeps taps from doing anything while the assets are not ready.
    setOnClickListener(null);
    imageView.setImageResource(R.drawable.progress_small);
    final Animation rotateAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.progress);
    rotateAnimation.setRepeatMode(Animation.INFINITE);
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    imageView.startAnimation(rotateAnimation);
  }

  public void createImageView() {
    imageView = new ImageView(this.getContext());
    final LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    imageView.setLayoutParams(imageViewLayoutParams);
    imageTextContainer.addView(imageView);
  }

  /**
   * Each call creates and adds a new image view aligned to the right edge. cornerBitmapView points
   * at the latest one and stays null until the first call.
   */
  public void setCornerBitmap(final Drawable drawable) {
      cornerBitmapView = new ImageView(this.getContext());
      final RelativeLayout.LayoutParams rp = new LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      cornerBitmapView.setLayoutParams(rp);
      cornerBitmapView.setImageDrawable(drawable);
      addView(cornerBitmapView);
  }
}
