/*
 * Picks a color theme and text size for this screen from the active account's settings before the
 * window is built. It also records which repeating action bar drawable goes with that color.
 * onCreate reads the account's theme name and its increase-font flag and maps the pair to one of
 * the full-screen style resources. It calls setTheme and only then hands over to the superclass.
 * When theming is off or no account is active, neither setTheme nor the drawable assignment runs,
 * so the manifest theme and the blue default stay in place.
 */
package uk.co.senab.blueNotify.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;

public abstract class FPlusBaseThemedActivity extends FragmentActivity {
    
    /**
     * Read once at the start of onCreate. A subclass that sets it to false in its constructor or
     * field initializer keeps its manifest theme, because construction finishes before onCreate
     * runs.
     */
    protected boolean themeEnabled = true;
    /**
     * Overwritten in onCreate to match the chosen color. It stays blue when theming is off or no
     * account is active.
     */
    protected int actionBarDrawable = R.drawable.actionbar_repeating_blue;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
                
        if (themeEnabled) {
            // A null account skips all theming below.
            Account2 account = AccountManager2.getActiveAccount(getApplicationContext());
            if (account != null) {
                String theme = AppHelper.getColorTheme(this, account);
                // The font flag is false when the account's preferences hold no value under this
                // key.
                boolean largeFont = account.getPreferences(this).getBoolean("pref_increase_font", false);
                // Calling equals on the literal keeps a null theme from throwing, and a null or
                // unknown name reaches the final else. For example, slate_grey_dark with the font
                // flag on selects the SlateGrey Dark large-text style and the dark grey drawable.
                if ("facebook_blue".equals(theme)) {
                    if (largeFont) {
                        setTheme(R.style.Theme_FPlus_Color_FacebookBlue_LargeText);
                    } else {
                        setTheme(R.style.Theme_FPlus_Color_FacebookBlue);
                    }
                    
                    actionBarDrawable = R.drawable.actionbar_repeating_blue;
                      
                } else if ("facebook_blue_dark".equals(theme)) {
                    if (largeFont) {
                        setTheme(R.style.Theme_FPlus_Color_FacebookBlue_Dark_LargeText);
                    } else {
                        setTheme(R.style.Theme_FPlus_Color_FacebookBlue_Dark);
                    }
                    
                    // The dark blue variant changes only the style; its drawable is the same blue
                    // as the light one.
                    actionBarDrawable = R.drawable.actionbar_repeating_blue;
                
                } else if ("slate_grey_dark".equals(theme)) {
                    if (largeFont) {
                        setTheme(R.style.Theme_FPlus_Color_SlateGrey_Dark_LargeText);
                    } else {
                        setTheme(R.style.Theme_FPlus_Color_SlateGrey_Dark);
                    }
                    
                    actionBarDrawable = R.drawable.actionbar_repeating_dkgrey;
                    
                } else if ("field_green".equals(theme)) {
                    if (largeFont) {
                        setTheme(R.style.Theme_FPlus_Color_FieldGreen_LargeText);
                    } else {
                        setTheme(R.style.Theme_FPlus_Color_FieldGreen);
                    }
                    
                    actionBarDrawable = R.drawable.actionbar_repeating_green; 
                    
                } else  if ("sunlight_orange".equals(theme)) {
                    if (largeFont) {
                        setTheme(R.style.Theme_FPlus_Color_SunlightOrange_LargeText);
                    } else {
                        setTheme(R.style.Theme_FPlus_Color_SunlightOrange);
                    }
                    
                    actionBarDrawable = R.drawable.actionbar_repeating_orange; 
                    
                } else if ("just_pink".equals(theme)) {
                    if (largeFont) {
                        setTheme(R.style.Theme_FPlus_Color_JustPink_LargeText);
                    } else {
                        setTheme(R.style.Theme_FPlus_Color_JustPink);
                    }
                    
                    actionBarDrawable = R.drawable.actionbar_repeating_pink;
                    
                } else {
                    // Unrecognized or null names get exactly the facebook_blue style and drawable.
                    if (largeFont) {
                        setTheme(R.style.Theme_FPlus_Color_FacebookBlue_LargeText);
                    } else {
                        setTheme(R.style.Theme_FPlus_Color_FacebookBlue);
                    }
                    
                    actionBarDrawable = R.drawable.actionbar_repeating_blue;
                }
            }
        }
        
        // setTheme has to come before super.onCreate so the chosen theme is in effect when the
        // superclass sets up the window and restores fragments.
        super.onCreate(savedInstanceState);
    }
}
