package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import uk.co.senab.blueNotify.R;

/**
 * Auto-complete text view that suggests only for the word at the cursor that begins with '@'.
 */
public class FPlusAutoCompleteTextView extends AutoCompleteTextView {

    final int accentColour;

    private String mentionText = null;
    private boolean autoCompleteEnabled = true;

    public FPlusAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {R.attr.blueAccentColour});
        // Falls back to the blue action bar colour when the theme does not define the accent
        // attribute.
        accentColour = a.getColor(0, getResources().getColor(R.color.action_bar_blue));

        // Clear the auto-complete input flag
        setRawInputType(getInputType() & ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    }

    /**
     * Enables or disables auto suggesting
     */
    public void setAutoCompleteEnabled(boolean value) {
        autoCompleteEnabled = value;
    }

    @Override
    public boolean enoughToFilter() {
        // We override the default method so we can do mentions
        if (!autoCompleteEnabled) {
            return false;
        }
        String currentString = getText().toString();
        // Only text before the cursor counts. The word is whatever follows the last space, so "hi
        // @jo|" gives "@jo". Newlines do not split words.
        currentString = currentString.substring(0, getSelectionStart());
        if (currentString.length() > 0) {
            int mentionStart = currentString.lastIndexOf(" ");
            if (mentionStart != -1) {
                currentString = currentString.substring(mentionStart + 1, currentString.length());
            }
        }
        // if the current word starts with '@', and its length is more than 0 then we can auto complete
        if (currentString.length() > 0 && currentString.charAt(0) == '@') {
            // Kept for performFiltering and replaceText, which work on this word rather than the
            // whole text.
            mentionText = currentString;
            return true;
        }
        mentionText = null;
        return false;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // We override the default method so we can do mentions
        if (mentionText != null && mentionText.length() > 0) {
            // get rid of the first character, i.e. '@', before filtering
            text = mentionText.substring(1);
            super.performFiltering(text, keyCode);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();

        // We override the replaceText method so only the mention is replaced
        Editable t = getText();
        // The last occurrence of the mention in the whole text is replaced. In "@jo and @jo", only
        // the second one changes.
        int end = t.toString().lastIndexOf(mentionText);
        t.replace(end, end + mentionText.length(), text);

        // The span covers the newly inserted suggestion, not the old mention text.
        applySuggestionSpan(end, text.length());

        Selection.setSelection(t, end + text.length());
    }

    public final void applySuggestionSpan(int start, int length) {
        MentionSpan span = new MentionSpan(this);
        // With SPAN_INCLUSIVE_EXCLUSIVE, text typed at the span's start joins it, and text typed
        // at its end does not.
        getText().setSpan(span, start, start + length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

}
