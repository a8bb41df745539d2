/*
 * Runs the photo effects editor over the static SourceBitmap. It builds a DragLayout with fixed
 * layers for the photo (level 1), frames (level 2) and text (level 3), fills the filter, frame,
 * sticker and text rows from the manifest's packs, and keeps them current as bus events report a
 * new pack list or a downloaded pack. Tabs pick the row and the active layer; item listeners call
 * back into the package-private methods here to apply a filter, swap the frame, or add stickers
 * and text. Saving renders the layout at the on-screen photo size, logs what was applied and
 * passes the bitmap to the SDK manager.
 */
package com.valdedex.effects_sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The effects editor: the cropped photo with a filter, a frame, stickers and text laid over it, each chosen
 * from the packs of the manifest. Save draws it all at its size on screen and hands it to the host's listener.
 */
public class EffectsChooserActivity extends Activity {

	/**
	 * Request code for the store; onActivityResult acts only on this code together with RESULT_OK.
	 */
	static final int REQUEST_STORE = 300;

	/** The photo being edited, at full size */
	static Bitmap SourceBitmap;

	ViewGroup dragLayoutParent;
	DragLayout dragLayout;
	Layer imageLayer;
	private Layer borderLayer;
	private Layer textLayer;
	DragImage mImageView;
	DragImage mTextContainerView;
	DragImage currentBorder;
	Item currentBorderItem;
	/**
	 * Items applied to the photo, kept for the actions report; trashItem removes an item by the
	 * tag on its view.
	 */
	final ArrayList<Item> currentStickers = new ArrayList<Item>();
	final ArrayList<Item> currentTexts = new ArrayList<Item>();
	final HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	Bitmap mDisplayBitmap;
	Bitmap mScaledInput;
	Bitmap mThumbBitmap;
	int mThumbSize;
	/**
	 * Side of the square filter input, equal to the longer on-screen side of the photo.
	 */
	int imageSize;
	// This is the original dimensions of the source image
	int originalBitmapWidth, originalBitmapHeight;
	// This is the dimension of the photo on the screen
	int scaledImageWidth, scaledImageHeight;
	int dragLayoutWidth, dragLayoutHeight;
	float widthRatio, heightRatio;

	FilterButton mSelectedFilterButton;
	/**
	 * True while a filter render is under way; applyFilter skips new renders until it is cleared.
	 */
	boolean applyingFilter;
	boolean showImageProgress = true;
	boolean mSavingBitmap;
	boolean skippedCrop;
	String normalText;

	ProgressBar mProgressBar;
	SeekBar funHouseSeekBar;
	View trashLayout;
	View tabSwitcher;
	ViaSlidingDrawer slidingTray;
	ImageView selectedTab;
	PopupWindow stickerPopupWindow;

	final HashMap<String, LinearLayout> filterLayouts = new HashMap<String, LinearLayout>();
	final HashMap<String, LinearLayout> borderLayouts = new HashMap<String, LinearLayout>();
	final HashMap<String, LinearLayout> stickerLayouts = new HashMap<String, LinearLayout>();

	private View.OnTouchListener filterTouchListener;
	private View.OnClickListener filterClickListener;
	private View.OnClickListener borderClickListener;
	private View.OnClickListener stickerClickListener;
	private View.OnClickListener textClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a photo there is nothing to edit, so the activity closes at once; onDestroy then
		// sees a null dragLayout and skips unregistering from the bus.
		if (SourceBitmap == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effectschooser);
		skippedCrop = getIntent().getBooleanExtra(R1PhotoEffectsSDK.EXTRA_SKIPPED_CROP, false);
		normalText = getString(R.string.normal);

		BusProvider.getInstance().register(this);
		dragLayout = (DragLayout) findViewById(R.id.imageLayout);
		dragLayoutParent = (ViewGroup) findViewById(R.id.dragLayoutParent);
		mProgressBar = (ProgressBar) findViewById(R.id.loadingProgress);
		tabSwitcher = findViewById(R.id.tabSwitcher);
		slidingTray = (ViaSlidingDrawer) findViewById(R.id.drawer);

		// Levels order the layout's children: the photo stays below frames, and frames below the
		// text container.
		imageLayer = dragLayout.createLayer("image", 1);
		borderLayer = dragLayout.createLayer("border", 2);
		textLayer = dragLayout.createLayer("text", 3);
		mImageView = newFixedLayer("mImageView");
		dragLayout.addView(mImageView, imageLayer);
		mTextContainerView = newFixedLayer("mTextContainerView");
		dragLayout.addView(mTextContainerView, textLayer);
		// Starts on the image layer to match the filters tab opened below.
		dragLayout.setActiveLayer(imageLayer);

		final GestureDetector textTaps = new GestureDetector(this, new EffectsChooserActivity$TextDoubleTapListener(this));
		// The double-tap detector sees every touch first but returns false, so the layout's own
		// drag, scale and rotate handling still runs.
		dragLayout.setTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				textTaps.onTouchEvent(event);
				return false;
			}
		});
		filterTouchListener = new EffectsChooserActivity$FilterTouchListener(this);
		filterClickListener = new EffectsChooserActivity$FilterClickListener(this);
		borderClickListener = new EffectsChooserActivity$BorderClickListener(this);
		stickerClickListener = new EffectsChooserActivity$StickerClickListener(this);
		textClickListener = new EffectsChooserActivity$TextClickListener(this);

		// The slider stays hidden until a filter with a scale, angle or intensity is chosen.
		funHouseSeekBar = (SeekBar) getLayoutInflater().inflate(R.layout.filter_slider, dragLayoutParent, false);
		funHouseSeekBar.setOnSeekBarChangeListener(new EffectsChooserFilterSeekBarListener(this));
		funHouseSeekBar.setVisibility(View.GONE);
		dragLayoutParent.addView(funHouseSeekBar);

		ImageView trash = new ImageView(this);
		trash.setImageResource(android.R.drawable.ic_menu_delete);
		trash.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		// Shown only while a sticker or text is on the photo.
		trash.setVisibility(View.GONE);
		trash.setOnClickListener(new EffectsChooserTrashClickListener(this));
		dragLayoutParent.addView(trash);
		trashLayout = trash;

		findViewById(R.id.back_button).setOnClickListener(new EffectsChooserBackClickListener(this));
		findViewById(R.id.next_button).setOnClickListener(new EffectsChooserNextClickListener(this));
		findViewById(R.id.title).setOnClickListener(new EffectsChooserDeveloperMenuClickListener(this));
		findViewById(R.id.filtersBackground).setOnClickListener(new EffectsChooserFiltersTabClickListener(this));
		findViewById(R.id.bordersBackground).setOnClickListener(new EffectsChooserBordersTabClickListener(this));
		findViewById(R.id.stickersBackground).setOnClickListener(new EffectsChooserStickersTabClickListener(this));
		findViewById(R.id.textBackground).setOnClickListener(new EffectsChooserTextTabClickListener(this));
		slidingTray.setOnDrawerOpenListener(new EffectsChooserDrawerOpenListener(this));
		slidingTray.setOnDrawerCloseListener(new EffectsChooserDrawerCloseListener(this));
		setTitle(getString(R.string.effectsTitle));

		// Opens the filters tab as if it were tapped, so its listener sets up the first row and
		// layer.
		findViewById(R.id.filtersBackground).performClick();
		// lay out the photo once the editing area has its size
		dragLayoutParent.post(new EffectsChooserPhotoLayoutRunnable(this));
	}

	@Override
	protected void onDestroy() {
		if (dragLayout != null) {
			BusProvider.getInstance().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Posts to the UI thread so callers on background threads can set the title.
		runOnUiThread(new EffectsChooserSetTitleRunnable(this, title));
	}

	/**
	 * A layer that can't be moved, scaled or rotated is never picked itself by DragLayout's find;
	 * only its sticker or text children can be chosen.
	 */
	private DragImage newFixedLayer(String name) {
		DragImage layer = new DragImage(this);
		layer.setName(name);
		layer.setShowBorder(false);
		layer.setMovable(false);
		layer.setScalable(false);
		layer.setRotatable(false);
		return layer;
	}

	/**
	 * Scales the photo to fit the editing area; the filters work on a square copy of it, as wide as its
	 * longer side on the screen.
	 */
	void loadScaledPhoto(int width, int height) {
		originalBitmapWidth = SourceBitmap.getWidth();
		originalBitmapHeight = SourceBitmap.getHeight();
		// Fits the photo inside width by height, keeping its aspect ratio: a 2000x1000 photo in a
		// 1000x800 area takes min(0.5, 0.8) = 0.5, giving 1000x500 and an imageSize of 1000.
		float scale = Math.min(width / (float) originalBitmapWidth, height / (float) originalBitmapHeight);
		scaledImageWidth = Math.round(originalBitmapWidth * scale);
		scaledImageHeight = Math.round(originalBitmapHeight * scale);
		imageSize = Math.max(scaledImageWidth, scaledImageHeight);
		mScaledInput = Bitmap.createScaledBitmap(SourceBitmap, imageSize, imageSize, true);
		mDisplayBitmap = mScaledInput;
		mImageView.setImageBitmap(mDisplayBitmap);
	}

	private List<Pack> packs(String packType) {
		List<Pack> packs = ManifestManager.getInstance().getPacksByType(packType);
		// When the manifest has no list for the type, an empty one is returned, so callers can
		// loop without a null check.
		return packs == null ? new ArrayList<Pack>() : packs;
	}

	private void showRow(int rowId) {
		for (int id : new int[] { R.id.horizontalScrollView1, R.id.horizontalScrollView2, R.id.horizontalScrollView3,
				R.id.horizontalScrollView4 }) {
			// Only one of the four rows is visible at a time.
			findViewById(id).setVisibility(id == rowId ? View.VISIBLE : View.GONE);
		}
	}

	private ViewGroup textRow() {
		return (ViewGroup) ((ViewGroup) findViewById(R.id.horizontalScrollView4)).getChildAt(0);
	}

	/** A button that takes the photo back to no filter or no frame */
	private View normalButton(View.OnClickListener listener) {
		ImageView button = new ImageView(this);
		button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		button.setTag(normalText);
		button.setOnClickListener(listener);
		return button;
	}

	/** Adds a folder for each pack, and keeps a tray of the pack's items for it */
	private void addFolders(ViewGroup folders, List<Pack> packs, HashMap<String, LinearLayout> trays,
			View.OnClickListener folderListener) {
		// Trays are rebuilt from scratch, so a pack dropped from the manifest leaves no stale tray
		// behind.
		trays.clear();
		for (Pack pack : packs) {
			folders.addView(new PackButton(this, pack, folderListener));
			// Trays are keyed by pack name; of two packs with the same name, only the later tray
			// is kept.
			trays.put(pack.name, newTray(pack));
		}
	}

	private LinearLayout newTray(Pack pack) {
		LinearLayout tray = new LinearLayout(this);
		fillTray(tray, pack);
		return tray;
	}

	/** Adds a button for each item of the pack, which does what the pack's type does */
	private void fillTray(ViewGroup tray, Pack pack) {
		for (Item item : pack.items) {
			switch (pack.getType()) {
			case FILTERS:
				// Filter buttons draw their preview from mThumbBitmap, which is why filter trays
				// are built only once that thumbnail exists.
				tray.addView(new FilterButton(this, mThumbBitmap, item, new ImageFilter(item), filterClickListener));
				break;
			case BORDER:
				tray.addView(new ItemButton(this, item, borderClickListener));
				break;
			case TEXT:
				tray.addView(new ItemButton(this, item, textClickListener));
				break;
			// Any other pack type is treated as stickers.
			default:
				tray.addView(new ItemButton(this, item, stickerClickListener));
			}
		}
	}

	void addFilterButtons(List<Pack> filterPacks) {
		ViewGroup folders = (ViewGroup) findViewById(R.id.layoutFilterButtons);
		folders.removeAllViews();
		folders.addView(normalButton(filterClickListener));
		// The normal button comes first, then one folder per pack.
		addFolders(folders, filterPacks == null ? new ArrayList<Pack>() : filterPacks, filterLayouts,
				new EffectsChooserActivity$FilterFolderClickListener(this));
	}

	void showFilters() {
		showRow(R.id.horizontalScrollView1);
		dragLayout.setActiveLayer(imageLayer);
	}

	void showBorders() {
		ViewGroup folders = (ViewGroup) findViewById(R.id.borderButtons);
		// Built on the first visit only; onPackListReady empties this row so the next visit
		// rebuilds it from the new manifest.
		if (folders.getChildCount() == 0) {
			View.OnClickListener folderListener = new EffectsChooserActivity$BorderFolderClickListener(this);
			folders.addView(normalButton(folderListener));
			addFolders(folders, packs(Pack.BORDER_PACKS), borderLayouts, folderListener);
		}
		showRow(R.id.horizontalScrollView2);
		dragLayout.setActiveLayer(imageLayer);
	}

	void showStickers() {
		ViewGroup folders = (ViewGroup) findViewById(R.id.layoutStickerButtons);
		if (folders.getChildCount() == 0) {
			addFolders(folders, packs(Pack.STICKER_PACKS), stickerLayouts, new EffectsChooserActivity$StickerFolderClickListener(this));
		}
		showRow(R.id.horizontalScrollView3);
		dragLayout.setActiveLayer(imageLayer);
	}

	void showText() {
		// Text items go straight into the row, with no folders or trays.
		if (textRow().getChildCount() == 0) {
			for (Pack pack : packs(Pack.TEXT_PACKS)) {
				fillTray(textRow(), pack);
			}
		}
		showRow(R.id.horizontalScrollView4);
		// Only the text tab activates the text layer, so touches pick texts instead of stickers.
		dragLayout.setActiveLayer(textLayer);
	}

	/** Opens the drawer on the tray of a pack's items */
	void showSlidingTray(LinearLayout tray) {
		ViewGroup content = (ViewGroup) slidingTray.getContent();
		content.removeAllViews();
		// A view can have only one parent, so the tray is detached from any earlier drawer content
		// before it is added.
		if (tray.getParent() != null) {
			((ViewGroup) tray.getParent()).removeView(tray);
		}
		content.addView(tray);
		slidingTray.setVisibility(View.VISIBLE);
		slidingTray.animateOpen();
	}

	/** The manifest has come: the packs' folders are built anew */
	@Subscribe
	public void onPackListReady(Events.PackListReady event) {
		// Filter folders are rebuilt now only if the thumbnail exists; the other rows are cleared
		// and rebuilt on their next visit.
		if (mThumbBitmap != null) {
			addFilterButtons(packs(Pack.FILTER_PACKS));
		}
		((ViewGroup) findViewById(R.id.borderButtons)).removeAllViews();
		((ViewGroup) findViewById(R.id.layoutStickerButtons)).removeAllViews();
		textRow().removeAllViews();
		// Clicking the selected tab's parent again rebuilds and shows its row at once.
		if (selectedTab != null) {
			((View) selectedTab.getParent()).performClick();
		}
	}

	/** A pack's items and assets are here: its tray shows them */
	@Subscribe
	public void onPackDownloaded(Events.PackDownloaded event) {
		Pack pack = ManifestManager.getInstance().getPackById(event.packId);
		// The pack may be absent from the manifest, and the event is then ignored.
		if (pack == null) {
			return;
		}
		switch (pack.getType()) {
		case FILTERS:
			if (mThumbBitmap != null) {
				filterLayouts.put(pack.name, newTray(pack));
			}
			break;
		case BORDER:
			borderLayouts.put(pack.name, newTray(pack));
			break;
		case TEXT:
			// The text row has no trays, so all text packs are laid out again.
			textRow().removeAllViews();
			for (Pack textPack : packs(Pack.TEXT_PACKS)) {
				fillTray(textRow(), textPack);
			}
			break;
		default:
			stickerLayouts.put(pack.name, newTray(pack));
		}
	}

	void launchStore(Pack pack) {
		Intent intent = new Intent(this, EffectsStoreActivity.class);
		intent.putExtra(EffectsStoreActivity.EXTRA_PACK_ID, pack.product_id);
		startActivityForResult(intent, REQUEST_STORE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_STORE && resultCode == RESULT_OK) {
			// bought or free: fetch the pack
			Pack pack = ManifestManager.getInstance().getPackById(data.getStringExtra(EffectsStoreActivity.EXTRA_PACK_ID));
			// Announces the download on the bus before starting it.
			BusProvider.getInstance().post(new Events.PackBeginDownload(pack.product_id));
			EffectsAssetManager.getInstance().downloadPack(pack);
		}
	}

	void setUpApplyFilter(FilterButton button) {
		// Only one filter button is shown as selected at a time.
		if (mSelectedFilterButton != null) {
			mSelectedFilterButton.setFilterSelected(false);
		}
		mSelectedFilterButton = button;
		button.setFilterSelected(true);
		ImageFilter filter = button.mFilter;
		funHouseSeekBar.setVisibility(filter.hasScale() || filter.hasAngle() || filter.hasIntensity() ? View.VISIBLE : View.GONE);
		// Touches on the layout go to the filter's touch listener only for filters with a center
		// point or radius; for any other filter the listener is removed.
		dragLayout.setOnTouchListener(filter.hasCenterPoint() || filter.hasRadius() ? filterTouchListener : null);
		// a newly chosen filter is always rendered
		applyingFilter = false;
		applyFilter(button);
	}

	/** Renders the filter on the photo, unless a render is under way (as when dragging its center) */
	void applyFilter(FilterButton button) {
		// The call is dropped rather than queued, so while the filter's center is dragged, only
		// calls that arrive between renders start a new one.
		if (applyingFilter) {
			return;
		}
		applyingFilter = true;
		if (showImageProgress) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// The filter works on the square scaled copy at imageSize and reports through the
		// callback; here only setUpApplyFilter clears applyingFilter.
		button.mFilter.apply(mScaledInput, null, imageSize, new EffectsChooserApplyFilterCallback(this));
	}

	void resetBorders() {
		// Walks backwards so that removing a child does not shift the indexes still to visit.
		for (int i = dragLayout.getChildCount() - 1; i >= 0; i--) {
			if (((DragImage) dragLayout.getChildAt(i)).getLayer() == borderLayer) {
				dragLayout.removeViewAt(i);
			}
		}
		dragLayout.invalidate();
	}

	void resetBackgroundImage() {
		currentBorderItem = null;
		currentBorder = null;
		resetBorders();
		// Clearing the fields first means createFilterString no longer reports a frame.
		activateImageManipulationLayer(false);
	}

	/** Lays the frame over the photo */
	void addBorder(String imagePath, Bitmap borderImage) {
		resetBorders();
		currentBorder = newFixedLayer(imagePath);
		currentBorder.setImageBitmap(borderImage);
		// The frame takes the photo's on-screen size and is centered in the layout, with the
		// offset clamped at zero: a photo 500 high in a layout 800 high sits 150 from the top.
		currentBorder.setDragWidth(scaledImageWidth);
		currentBorder.setDragHeight(scaledImageHeight);
		currentBorder.setPosition(Math.max(0, (dragLayoutWidth - scaledImageWidth) / 2),
				Math.max(0, (dragLayoutHeight - scaledImageHeight) / 2));
		dragLayout.addView(currentBorder, borderLayer);
	}

	/**
	 * Lets the photo be moved and scaled under a frame; without one, it goes back to where it was.
	 */
	void activateImageManipulationLayer(boolean active) {
		if (active) {
			// pushSettings saves the photo's placement before it can be moved.
			mImageView.pushSettings();
		} else {
			mImageView.clearSettings();
		}
		mImageView.setMovable(active);
		mImageView.setScalable(active);
		dragLayout.setActiveLayer(imageLayer);
	}

	void addSticker(DragImage sticker) {
		// Stickers are children of the photo layer, so find picks them while the image layer is
		// active, and the new sticker becomes the selected view to drag.
		mImageView.addView(sticker);
		sticker.setParentView(mImageView);
		sticker.center(scaledImageWidth, scaledImageHeight);
		trashLayout.setVisibility(View.VISIBLE);
		dragLayout.setActiveLayer(imageLayer);
		dragLayout.setCurrent(sticker);
	}

	void addText(DragText text) {
		mTextContainerView.addView(text);
		trashLayout.setVisibility(View.VISIBLE);
		dragLayout.setActiveLayer(textLayer);
		dragLayout.setCurrent(text);
	}

	/** Removes the selected sticker or text */
	void trashItem() {
		View current = dragLayout.getCurrent();
		// Only stickers and texts can be removed; nothing happens when nothing is selected or when
		// the selection is a layer directly in the layout.
		if (current == null || current.getParent() == dragLayout) {
			return;
		}
		((ViewGroup) current.getParent()).removeView(current);
		Object item = current.getTag(R.id.item_key);
		currentStickers.remove(item);
		// The item is removed from both lists, since the tag alone doesn't tell which one holds
		// it.
		currentTexts.remove(item);
		dragLayout.setCurrent(null);
		// The trash hides once the photo layer and the text container have no children left.
		if (mImageView.getChildCount() + mTextContainerView.getChildCount() == 0) {
			trashLayout.setVisibility(View.GONE);
		}
	}

	/** Edits the text in a popup over the editing area */
	void showTextEditor(DragText text, int x, int y, int width, int height, boolean initial) {
		View popupView = getLayoutInflater().inflate(R.layout.text_edit_popup, null);
		EditText textField = (EditText) popupView.findViewById(R.id.textField);
		textField.setText(text.getText());
		// A focusable popup of the given size, placed at x, y from the layout's top left; its
		// dismiss listener receives the text, the field and whether this is the first edit.
		PopupWindow window = new PopupWindow(popupView, width, height, true);
		textField.setOnEditorActionListener(new EffectsChooserTextEditorActionListener(this, window));
		window.setOnDismissListener(new EffectsChooserTextEditDismissListener(this, text, textField, initial));
		window.showAtLocation(dragLayout, Gravity.LEFT | Gravity.TOP, x, y);
		stickerPopupWindow = window;
		// Posted so it runs after the popup has been shown.
		textField.post(new EffectsChooserShowKeyboardRunnable(this, textField));
	}

	void saveFinalBitmap() {
		new EffectsChooserSaveTask(this).execute();
	}

	/** What the photo was given: its filter, frame, stickers and texts, by pack and item */
	String createFilterString() {
		JSONObject actions = new JSONObject();
		try {
			// Only the choices actually made are written; stickers and texts are always present,
			// as empty arrays when nothing was added.
			if (mSelectedFilterButton != null) {
				actions.put("filter", mSelectedFilterButton.mFilterItem.toString());
			}
			if (currentBorderItem != null) {
				actions.put("border", currentBorderItem.toString());
			}
			actions.put("stickers", itemNames(currentStickers));
			actions.put("texts", itemNames(currentTexts));
		} catch (JSONException e) {
			// the names are plain strings
		}
		return actions.toString();
	}

	private static JSONArray itemNames(List<Item> items) {
		JSONArray names = new JSONArray();
		for (Item item : items) {
			names.put(item.toString());
		}
		return names;
	}

	/** Draws the edited photo at its size on screen, reports it and hands it to the host's listener */
	void finishSavingAndExit() {
		// Draws at the photo's on-screen size, not the source size; the result is null if memory
		// runs out, and it is passed on as it is.
		Bitmap result = dragLayout.createLayoutBitmap(scaledImageWidth, scaledImageHeight);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actions", createFilterString());
		// The actions string is logged as the flow_complete event before the bitmap goes to the
		// host.
		R1Net.getInstance().logevent("flow_complete", params);
		R1PhotoEffectsSDK.getManager().effectsComplete(result);
		setResult(RESULT_OK);
		finish();
	}
}
