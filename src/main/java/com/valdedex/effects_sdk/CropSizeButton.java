package com.valdedex.effects_sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Custom CompoundButton with primary and secondary size dimensions that plugs into a TextView
 * changes the TextView and checked state when toggle is used
 */

class CropSizeButton extends CompoundButton
{

	protected TextView cropTextView;
	protected int primaryWidth;
	protected int primaryHeight;
	protected int secondaryWidth;
	protected int secondaryHeight;
	
	public CropSizeButton(Context context) 
    {
        super(context);
    }

    public CropSizeButton(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    public CropSizeButton(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * link Textview to button
     * @param t the TextView showing the current dimensions
     */
    public void setCropTextView(TextView t)
    {
    	cropTextView = t;
    }

    /**
     * get height of primary state
     */
    public int getPrimaryHeight() {
		return primaryHeight;
	}

    /**
     * set the dimensoins of the primary state
     * @param _primaryWidth
     * @param _primaryHeight
     */
	public void setPrimary(int _primaryWidth, int _primaryHeight) 
	{
		primaryWidth = _primaryWidth;
		primaryHeight = _primaryHeight;
		invalidate();
		// Re-applying the current checked state rewrites the TextView, because setChecked is the
		// only place the text is set.
		setChecked(isChecked());
	}

	/**
	 * get width of primary dimension
	 */
	public int getPrimaryWidth() {
		return primaryWidth;
	}

	/**
	 * get height of secondary state
	 */
	public int getSecondaryHeight() {
		return secondaryHeight;
	}

    /**
     * toggle the checked state if the button is selected
     */
	@Override
	public void toggle()
	{
		// Only a selected button flips its state. An unselected one keeps its dimensions when
		// clicked.
		if (isSelected())
		setChecked(!isChecked());
	}
	
    /**
     * set the checked state and show the matching dimensions in the TextView
     * @param checked
     */
	@Override
	public void setChecked(boolean checked)
	{
		// Checked shows the secondary pair and unchecked the primary pair, as "width:height", e.g.
		// 4:3. This can run before setCropTextView, so with no TextView only the checked state
		// changes.
		if(checked && cropTextView != null)
		{
			cropTextView.setText(secondaryWidth + ":" + secondaryHeight);
		}
		else if(cropTextView != null)
		{
			cropTextView.setText(primaryWidth + ":" + primaryHeight);
		}
		
		super.setChecked(checked);
	}

	/**
	 * set the dimensions for the secondary state
	 * @param _secondaryWidth
	 * @param _secondaryHeight
	 */
	public void setSecondary(int _secondaryWidth, int _secondaryHeight) {
		secondaryHeight = _secondaryHeight;
		secondaryWidth = _secondaryWidth;
		invalidate();
		setChecked(isChecked());
	}

	/**
	 * get the width of the secondary state
	 */
	public int getSecondaryWidth() {
		return secondaryWidth;
	}

	/**
	 * get the current width of the button
	 */
	public int getCurrentWidth() {
		// Follows the same rule as setChecked: checked means secondary, so the returned size
		// always matches the shown text.
		if(isChecked())
			return secondaryWidth;
		else
			return primaryWidth;
	}

	/**
	 * get the current height of the button
	 */
	public int getCurrentHeight() {
		if(isChecked())
			return secondaryHeight;
		else
			return primaryHeight;
	}
}
