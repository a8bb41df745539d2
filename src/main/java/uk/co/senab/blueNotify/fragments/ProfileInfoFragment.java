/*
 * Shows an info panel for one graph object (user, event, page or app): a header with picture, name
 * and a favourite toggle, then a vertical list of label/value rows chosen by the object's type.
 * Many rows are clickable and start intents, dialogs or background tasks. The object comes from
 * setGraphObject or the saved-instance bundle, and populateViews rebuilds the whole panel from it,
 * but only once the fragment is added and its view exists. An RSVP code read from the launching
 * intent, then from the saved bundle, can override the event's own attendance; -1 means unset.
 * Once the fragment is ready, a page is reloaded through the request service and the favourite
 * icon is refreshed; the icon's click adds the object to, or removes it from, the service's store.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.FbDialog;
import com.handmark.friendcaster.account.Account2;

import greendroid.widget.AsyncImageView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;

import uk.co.senab.blueNotify.AppDialogListener;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.ProfileActivity;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.model.FbApp;
import uk.co.senab.blueNotify.model.IGraphObject;
import uk.co.senab.blueNotify.model.Page;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

public class ProfileInfoFragment extends FPlusFragment {

    /**
     * Object currently displayed. Every populateViews call replaces it, and onSaveInstanceState
     * saves it as a Serializable under "extra_graph_object".
     */
    IGraphObject mGraphObject;
    
    /**
     * Header favourite icon. It stays null until populateViews has run, and updateFaveButton
     * returns early while it is null.
     */
    ImageView mFaveIcon;
    
    /**
     * Makes sure onFragmentReady asks for the forced page reload at most once per fragment
     * instance, however often onFragmentReady runs.
     */
    boolean mRequestedRefresh = false;
    
    /**
     * RSVP code, with -1 meaning none. When set, it takes the place of event.getAttendanceStatus
     * in the RSVP row.
     */
    int mRsvpStatus = -1;
    
    /**
     * Set in onCreateView. addInfoItem needs this and mInflater, so rows can only be added after
     * the view has been created.
     */
    LinearLayout mInfoContainer;
    
    LayoutInflater mInflater;
    
    /**
     * The field is stored even when populateViews does nothing because the fragment isn't added
     * yet, so onActivityCreated and onSaveInstanceState still find the object.
     */
    public final void setGraphObject(IGraphObject graphObject) {
        mGraphObject = graphObject;
        populateViews(mGraphObject);
    }
    
    /**
     * Only stores the value. The RSVP row shows it at the next populateViews call, not at once.
     */
    public final void setRsvpStatus(int rsvpStatus) {
        mRsvpStatus = rsvpStatus;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get RSVP status from Intent
        int rsvpStatus = getActivity().getIntent().getIntExtra("rsvp", -1);
        // The intent extra is read first and the saved bundle afterwards, so a value restored
        // after recreation wins over the value the activity was launched with.
        if (rsvpStatus != -1)
            mRsvpStatus = rsvpStatus;
        
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("extra_graph_object")) {
                // A restored object replaces any object set before this point.
                mGraphObject = (IGraphObject) savedInstanceState.getSerializable("extra_graph_object");
            }

            // Sync with RSVP status.
            if (savedInstanceState.containsKey("rsvp")) {
                mRsvpStatus = savedInstanceState.getInt("rsvp", -1);
            }
        }
        
        setHeaderTitle(R.string.info);
        
        // Views are filled here because by now the view exists and the fragment is added, which
        // populateViews needs.
        if (mGraphObject != null)
            populateViews(mGraphObject);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_profile_info, container, false);
        mInflater = inflater;
        mInfoContainer = (LinearLayout) root.findViewById(R.id.infoItems);
        
        return root;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null object and an RSVP code other than -1 are written. The restore path
        // checks containsKey, so a missing key leaves the field unchanged.
        if (mGraphObject != null) {
            outState.putSerializable("extra_graph_object", mGraphObject);
        }
        // Sync with RSVP status.
        if (mRsvpStatus != -1) {
            outState.putInt("rsvp", mRsvpStatus);
        }
        
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void onFragmentReady() {
        if (mGraphObject != null) {
            // Only pages get a forced reload, and mRequestedRefresh stops it from repeating.
            if (mGraphObject instanceof Page && !mRequestedRefresh) {
                // If we're a Page, we should force refresh it.
                mRequestedRefresh = true;
                setRefreshing(true);
            }
            
            // Runs again here because updateFaveButton does nothing while getService returns null,
            // which may have been the case when populateViews ran.
            updateFaveButton();     
        }
    }

    @Override
    public final void setRefreshing(boolean force) {
        // The force flag goes straight to loadGraphObject together with a callback bound to this
        // fragment. With no object or no service, the call does nothing.
        if (mGraphObject != null) {
            final FacebookRequestService service = getService();
            if (service != null) {
                service.loadGraphObject(mGraphObject.getId(), force, new ProfileInfoLoadCallback(this));
            }
        }
    }
    
    /**
     * The shorter overloads default to no click listener, no image and no auto-linking.
     */
    private ViewGroup addInfoItem(String label, CharSequence text) {
        return addInfoItem(label, text, null, null, false);
    }
    
    private ViewGroup addInfoItem(String label, CharSequence text, OnClickListener onClickListener) {
        return addInfoItem(label, text, onClickListener, null, false);
    }
    
    private ViewGroup addInfoItem(String label, CharSequence text, OnClickListener onClickListener, String imageUrl) {
        return addInfoItem(label, text, onClickListener, imageUrl, false);
    }
    
    /**
     * Inflates one row and sets its label. Null text hides the content view, leaving a label-only
     * row such as "add friend". The image view is made visible only when a URL is given. Each row
     * goes to the end of mInfoContainer, so the order of calls is the order on screen.
     */
    private ViewGroup addInfoItem(String label, CharSequence text, OnClickListener onClickListener, String imageUrl, boolean autoLinkText) {
        ViewGroup root = (ViewGroup) mInflater.inflate(R.layout.profile_info_item, null);
        if (onClickListener != null) {
            root.setOnClickListener(onClickListener);
            root.setClickable(true);
        }
        ((TextView) root.findViewById(R.id.item_name)).setText(label);
        TextView textLabel = ((TextView) root.findViewById(R.id.item_content));
        if (text != null) {
            textLabel.setText(text);
            if (autoLinkText) {
                // Linkify.ALL turns web addresses, email addresses, phone numbers and map
                // addresses in the text into links.
                Linkify.addLinks(textLabel, Linkify.ALL);
            }
        } else {
            textLabel.setVisibility(View.GONE);
        }
        
        if (imageUrl != null) {
            AsyncImageView picture = (AsyncImageView) root.findViewById(R.id.profilePic);
            picture.setUrl(imageUrl);
            picture.setVisibility(View.VISIBLE);
        }
        
        mInfoContainer.addView(root);
        
        return root;
    }
    
    final void populateViews(final IGraphObject graphObject) {
        mGraphObject = graphObject;
        
        // Returns before touching any views when the fragment isn't added, because getView and
        // getString need an attached fragment. The object is still stored above.
        if (mGraphObject == null || !isAdded())
            return;
        
        // Clears the old rows so that repeated calls don't pile up duplicates.
        mInfoContainer.removeAllViews();
        
        // First we'll update the Profile View
        View root = getView();
        ViewGroup profileLayout = (ViewGroup) root.findViewById(R.id.profile_pic_layout);
        
        // The Profile Picture is only clickable outside of ProfileActivity
        if (!(getActivity() instanceof ProfileActivity)) {
            profileLayout.setClickable(true);
            profileLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(IntentFactory.profileIntent(graphObject.getId(), false));
                }
            });
        }
        
        // The account must not be null here, because its access token is read for the header
        // picture with no check.
        final Account2 account = getAccount();
        
        // Set the Picture
        AsyncImageView picture = (AsyncImageView) profileLayout
                .findViewById(R.id.profile_pic);
        
        if (mGraphObject instanceof FbApp) {
            picture.setUrl(
                    AppHelper.buildPictureUrl(true,
                            graphObject.getId(), -1),
                    account.getAccessToken());
        } else {
            picture.setUrl(
                    AppHelper.buildPictureUrl(true,
                            graphObject.getId(), 5),
                    account.getAccessToken());
        }
        trackImageView(picture);
        
        ((TextView) profileLayout.findViewById(R.id.profile_name)).setText(graphObject
                .getName());
        
        mFaveIcon = (ImageView) profileLayout.findViewById(R.id.fave_icon);
        // Runs only after mFaveIcon is assigned, since updateFaveButton skips its work while the
        // icon is null.
        updateFaveButton();
        
        // Add the individual info items...
        if (mGraphObject instanceof User) {
            final User user = (User) mGraphObject;
            
            // Keep a note of the user's locale
            if (user.getType() == 2
                    && user.getLocale() != null) {
                getAccount().getPreferences(getAppContext()).edit()
                        .putString("pref_facebook_locale", user.getLocale()).commit();
            }
            
            // Type 1 gets a remove-friend action row and type 0 an add-friend row. Every other
            // type gets neither.
            switch (user.getType()) {
                case 1: {
                    // If this is already a friend, we can provide a 'remove friend' button
                    addInfoItem(getString(R.string.remove_friend), null, new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Opens the mobile web remove-friend page for this user id in whatever
                            // app handles VIEW intents, as a new task.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri
                                    .parse("http://m.facebook.com/removefriend.php?friend_id=" + user.getId()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        }
                    });
                    break;
                }
                case 0: {
                    // Offer the option to add as a friend
                    addInfoItem(getString(R.string.add_friend), null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Facebook facebook = AppHelper.createFacebook();
                            final Account2 account = getAccount();
                            
                            // The add-friend flow runs only when validateSession returns true;
                            // otherwise the tap does nothing. The URL from the Facebook object is
                            // URL-encoded into the login page's next parameter, and the result is
                            // shown in an FbDialog reporting to an AppDialogListener.
                            if (account.validateSession(getAppContext(), facebook)) {
                                String redirectUrl = facebook.a(user.getId());
                                String loginUrl = "https://m.facebook.com/login.php?next=" + URLEncoder.encode(redirectUrl);
                                FbDialog webViewDialog = new FbDialog(getActivity(), loginUrl, new AppDialogListener(getActivity()));
                                webViewDialog.a("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
                                webViewDialog.show();
                            }
                        }
                    });
                    break;
                }
                default: {
                }
            }
            
            // Add birthday row
            if (user.getBirthday() != -1L) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(user.getBirthday());
                
                String message;
                java.text.DateFormat localizedFormat = android.text.format.DateFormat.getDateFormat(getAppContext());
                SimpleDateFormat yearlessFormat = new SimpleDateFormat("MMMM d");

                // A birth year earlier than the current year gives the locale's full date format,
                // year included. Otherwise only the month name and day are shown, using the "MMMM
                // d" pattern.
                if (user.getBirthYear() < Calendar.getInstance().get(Calendar.YEAR)) {
                        message = localizedFormat.format(cal.getTime());
                    } else {
                        message = yearlessFormat.format(cal.getTime());
                    }
                addInfoItem(getString(R.string.birthday), message);
            }
            
            // Add relationship. If we don't have the ID linked to the relationship,
            // don't attempt to add the name part either
            final String relationship = user.getRelationshipStatus();
            // The relationship status itself is the row label. A clickable row with the partner's
            // name and picture needs both name and id; otherwise the row shows the label only.
            if (relationship != null) {
                final String relatedPerson = user.getSignificantOtherName();
                final String relatedId = user.getSignificantOtherId();
                if (relatedPerson != null && relatedId != null) {
                    addInfoItem(relationship, relatedPerson,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getActivity().startActivity(IntentFactory.profileIntent(
                                            relatedId, false));
                                }
                            }, AppHelper.buildPictureUrl(false,
                                    relatedId, 3));
                } else {
                    addInfoItem(relationship, null);
                }
            }

            // Mutual Friends
            if (user.getType() != 2) {
                addInfoItem(getString(R.string.mutual_friends), null,new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any fragment already tagged "dialog" is removed in the same transaction,
                        // so only one such dialog shows at a time. addToBackStack lets Back undo
                        // the transaction.
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        android.support.v4.app.Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        MutualFriendsListFragment dialogFragment = new MutualFriendsListFragment();
                        dialogFragment.show(ft, "dialog");
                        dialogFragment.setQuery(user.getId());
                    }});
            }
            
            // Add email
            final String email = user.getEmailAddress();
            // The row is added only when an email address is present. Tapping it fires a mailto
            // VIEW intent, leaving the choice of handler to the system.
            if (email != null) {
                addInfoItem(getString(R.string.email), email, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                .parse("mailto:" + email)));
                    }});
            }
            
            // Send Message to Recipient
            if (user.getType() != 2) {
                addInfoItem(getString(R.string.message),
		                getString(R.string.send_inbox_message), 
		                new OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        // Check whether the chat permission message has to be shown first
		                        if (getAccount().needsLoginForChatPermission(getActivity())) {
		                            // When a login for chat permission is needed, an explanation
		                            // dialog is shown instead of the message box. Its OK button is
		                            // handled by ProfileInfoFragmentChatLoginClickListener.
		                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		                            alertBuilder.setMessage(R.string.new_chat_permission_message);
		                            alertBuilder.setPositiveButton(R.string.ok, new ProfileInfoFragmentChatLoginClickListener(ProfileInfoFragment.this));
		                            alertBuilder.show();
		                        } else {
		                            // Drop into send message dialog
		                            final String recipientId = mGraphObject.getId(); 
		                            final String recipientName = mGraphObject.getName();
		                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
		                            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                            View dialogView = li.inflate(R.layout.send_message_dialog, null);
		                            final EditText input = (EditText) dialogView.findViewById(R.id.message_input);
		                            alertBuilder.setView(dialogView);
		                            alertBuilder.setIcon(android.R.drawable.ic_menu_edit);
		                            alertBuilder.setTitle(getString(R.string.send_inbox_message) + " to " + recipientName);
		
		                            alertBuilder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
		                                @Override
		                                public void onClick(DialogInterface dialog, int whichButton) {
		                                    // The text is trimmed, so whitespace-only input counts
		                                    // as empty and shows a toast. Otherwise
		                                    // SendMessageTask gets the recipient id and the text
		                                    // as its two arguments.
		                                    String msgText = input.getText().toString().trim();
		                                    if (msgText != null && msgText.length() > 0) {
		                                        new SendMessageTask(ProfileInfoFragment.this, getActivity()).execute(new String[] { recipientId, msgText });
		                                    }
		                                    else {
		                                    	AppHelper.showToast(getActivity(),"Cannot send empty message",false);
		                                    }
		                                }
		                            });
		
		                            // A null listener means the negative button only closes the
		                            // dialog.
		                            alertBuilder.setNegativeButton(R.string.quit_button, null);
		
		                            AlertDialog dialog = alertBuilder.create();
		                            dialog.getWindow().setSoftInputMode(32);
		                            dialog.show();
		                        }
                   
                    	}}
						);
            }
            
            // Add website
            final String link = user.getWebsite();
            if (link != null) {
                // The website row has no click listener. With auto-linking on, the link inside the
                // text can be tapped instead.
                addInfoItem(getString(R.string.website), link, null, null, true);
            }
            
            // About
            String about = user.getAbout();
            if (about != null) {
                // About, bio and quotes become plain text rows, in that order, each only when not
                // null.
                addInfoItem(getString(R.string.about), about);   
            }
            
            // Bio
            String bio = user.getBio();
            if (bio != null) {
                addInfoItem(getString(R.string.bio), bio);   
            }
            
            // Quotes
            String quotes = user.getQuotes();
            if (quotes != null) {
                addInfoItem(getString(R.string.quotes), quotes);   
            }
            
        } else if (mGraphObject instanceof Event) {
            final Event event =(Event) mGraphObject;
            
            // Add name
            String eventName = event.getName();
            if (eventName != null)
                addInfoItem(getString(R.string.name), eventName);
            
            // sessionLocale holds the account's user id and is passed to getAttendanceStatus. It
            // stays null when there is no account.
            String sessionLocale = null;
            Account2 sessionAccount = getAccount();
            if (sessionAccount != null) {
                sessionLocale = sessionAccount.getUserId();
            }
            
            // Add RSVP Status
            String rsvp = null; 
            // A stored RSVP code wins over the event's attendance. Codes 0, 2, 1 and 3 map to
            // attending, maybe, declined and no reply. For example, mRsvpStatus -1 with attendance
            // 2 gives the "maybe" string. Any other code leaves rsvp null, and the row then shows
            // its label only.
            switch (mRsvpStatus != -1 ? mRsvpStatus : event.getAttendanceStatus(sessionLocale)) {
                case 0:
                    rsvp = getString(R.string.rsvp_attending);
                    break;
                case 2:
                    rsvp = getString(R.string.rsvp_maybe);
                    break;
                case 1:
                    rsvp = getString(R.string.rsvp_declined);
                    break;
                case 3:
                    rsvp = getString(R.string.rsvp_noReply);
                    break;
            }
            
            final String host = event.getOwnerName();
            final String hostId = event.getOwnerId();
            // The host row is added only when both name and id are present. Its click goes through
            // ProfileInfoFragmentHostProfileClickListener with the host id.
            if (hostId != null && host != null) {
                addInfoItem(getString(R.string.host), host, new ProfileInfoFragmentHostProfileClickListener(this, hostId),
                        AppHelper.buildPictureUrl(false, hostId, 3));
            }
            
            // The RSVP row is always added, even when rsvp is null. Tapping it lists the
            // event_rsvp_label entries, and the position of the chosen entry is passed to
            // RsvpTask.
            addInfoItem(getString(R.string.rsvp), rsvp, new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    alertBuilder.setTitle(getString(R.string.rsvp));
                    alertBuilder.setItems(R.array.event_rsvp_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            new RsvpTask(ProfileInfoFragment.this, getActivity()).execute(new Integer[] { item });
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                }
            });
            
            // Description
            String description = event.getDescription();
            if (description != null)
                addInfoItem(getString(R.string.description), description);
            
            // Location
            final String location = event.getLocation();
            if (location != null) {
                addInfoItem(getString(R.string.location), location, new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // A geo:0,0?q= URI asks a map app to search for the location text. A
                        // RuntimeException, such as having no app to handle the intent, is only
                        // logged so the tap can't crash the fragment.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "geo:0,0?q=" + URLEncoder.encode(location))));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            
            // Start Time
            final long startTime = event.getStartTime();
            final long endTime = event.getEndTime();
            
            // Add Event to Calendar
            addInfoItem(getString(R.string.add_to_calendar), null, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra("title", event.getName() );
                    intent.putExtra("eventLocation", event.getLocation() );
                    String descr = event.getDescription();
                    if (descr != null)
                        intent.putExtra("description", descr );

                    /* convert to local time */
                    if (startTime > 0) {
                        long beginTime = AppHelper.convertToLocalTime(startTime);
                        intent.putExtra("beginTime", beginTime);
                    }
                    if (endTime > 0) {
                        long endTimeConv = AppHelper.convertToLocalTime(endTime);
                        intent.putExtra("endTime", endTimeConv);
                    }

                    startActivity(intent);
                }
            });

            // Times of zero or less are treated as missing. Others are formatted with
            // formatLosAngelesTime as month name, two-digit day, four-digit year, hour, minutes
            // and AM/PM marker.
            if (startTime > 0)
                addInfoItem(getString(R.string.start), 
                        AppHelper.formatLosAngelesTime("MMMM dd, yyyy h:mmaa", startTime));
            
            // End Time
            if (endTime > 0)
                addInfoItem(getString(R.string.end),
                        AppHelper.formatLosAngelesTime("MMMM dd, yyyy h:mmaa", endTime));
        } else if (mGraphObject instanceof Page) {
            final Page page = (Page) mGraphObject;
            // The category row is added unconditionally. A null category hides its text, leaving
            // only the label.
            addInfoItem(getString(R.string.category), page.getCategory());
            
            // Add Like Count
            int likes = page.getLikes();
            // -1 means the like count is unknown. The plural resource picks its form from likes,
            // and likes is also the format argument, so a count of 1 gets the singular form.
            if (likes != -1) {
            	addInfoItem(getString(R.string.likes), getResources().getQuantityString(R.plurals.number_likes, likes, likes));
            }
            
            // Add Location
            final Location location = page.getLocation();
            if (location != null) {
                // The location row has no text. Tapping it opens a geo URI built from the latitude
                // and longitude.
                addInfoItem(getString(R.string.location), null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude())));
                    }
                });
            }	    
            
        } else if (mGraphObject instanceof FbApp) {
            // Each app field gets a row only when it is not null, shown in the order company,
            // category, subcategory, description.
            FbApp app = (FbApp)mGraphObject;
            // Add company
            String company = app.getCompany();
            if (company != null)
                addInfoItem(getString(R.string.company), company);

            // Add category
            String category = app.getCategory();
            if (category != null)
                addInfoItem(getString(R.string.category), category);

            // Add subcategory
            String subCategory = app.getSubCategory();
            if (subCategory != null)
                addInfoItem(getString(R.string.subcategory), subCategory);

            // Add description
            String description = app.getDescription();
            if (description != null)
                addInfoItem(getString(R.string.description), description);
        }
    }
    
    /**
     * Sets the icon from service.hasUser. The content description names the action a tap will
     * take, so "remove" shows when the object is stored and "add" when it isn't. Each call
     * installs a new click listener that holds the service captured here.
     */
    private void updateFaveButton() {
        final FacebookRequestService service = getService();
        if (service == null || mGraphObject == null || mFaveIcon == null)
            return;
        
        if (service.hasUser(mGraphObject.getId())) {
            mFaveIcon.setImageResource(R.drawable.tablet_button_fav_on);
            mFaveIcon.setContentDescription(getString(R.string.remove_fave));
        } else {
            mFaveIcon.setImageResource(R.drawable.tablet_button_fav);
            mFaveIcon.setContentDescription(getString(R.string.add_fave));
        }
        
        mFaveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The id is read when tapped, so the toggle acts on whatever object is displayed
                // at that moment.
                final String id = mGraphObject.getId();
                final ImageView favIcon = (ImageView) v;
                
                if (service != null) {
                    if (service.hasUser(id)) {
                        // replaceFirst swaps the first "%" in the string for the name.
                        // quoteReplacement makes a name containing "$" or "\" go in literally
                        // instead of being read as a group reference.
                        final String toast = getString(R.string.toast_removing_fave).replaceFirst("%", Matcher.quoteReplacement(mGraphObject.getName()));
                        AppHelper.showToast(getActivity(), toast, true);
                        // The icon and description change right after the remove or store call,
                        // without asking the service again. updateSideNav runs after either
                        // branch.
                        service.removeItem(id);
                        favIcon.setImageResource(R.drawable.tablet_button_fav);
                        favIcon.setContentDescription(getString(R.string.add_fave));
                    } else {
                        final String toast = getString(R.string.toast_adding_fave).replaceFirst("%", Matcher.quoteReplacement(mGraphObject.getName()));
                        AppHelper.showToast(getActivity(), toast, true);
                        service.storeGraphObject(mGraphObject);
                        favIcon.setImageResource(R.drawable.tablet_button_fav_on);
                        favIcon.setContentDescription(getString(R.string.remove_fave));
                    }
                    updateSideNav();
                }
            }
        });
            
    }
}
