/*
 * Composes a feed post from a message, an optional link and name, a target (own feed, friend,
 * group, page or event), a privacy choice and tagged friends. Incoming share intents fill the form
 * through handleIntent, and are held in pendingIntent when no view exists yet, then replayed from
 * onActivityCreated. The target and friend pickers are started with request codes 0 and 1, and
 * their results come back through onActivityResult. Friends load once through the service into
 * setFriends, which feeds the message autocomplete, and picks are recorded by tagFriend. The post
 * button either opens a web dialog carrying the tagged message or runs PostToFeedTask.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.facebook.android.Facebook;
import com.facebook.android.FbDialog;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import greendroid.widget.AsyncImageView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.model.IGraphObject;
import uk.co.senab.blueNotify.views.FPlusAutoCompleteTextView;

public class PostToFeedFragment extends FPlusFragment implements AdapterView.OnItemClickListener {

	/**
	 * Active account fetched in onActivityCreated; its session is validated before posting, and
	 * its access token is passed along with friend picture requests.
	 */
	private Account2 statusPoster;
	
	/**
	 * Holds an intent that arrived before the view existed; handleIntent clears it once it has run
	 * against a live view.
	 */
	private Intent pendingIntent;
	
	EditText linkNameInput;
	
	EditText linkUrlInput;
	
	CheckBox shareAgainCheckBox;
	
	FPlusAutoCompleteTextView messageInput;
	
	Button targetButton;
	
	ImageButton tagFriendButton;
	
	Spinner privacySpinner;
	
	/**
	 * Stays null until setFriends receives a non-null result, and onFragmentReady only asks for
	 * friends while it is null.
	 */
	List<IGraphObject> friends;
	/**
	 * While this is null, choosing an allow or deny privacy option starts LoadFriendListsTask
	 * instead of opening the list chooser.
	 */
	List<FriendList> friendLists;
	
	/**
	 * Ids of the friend lists checked in the privacy chooser; handleIntent replaces the set and
	 * each opening of the chooser clears it.
	 */
	HashSet<String> selectedFriendIds = new HashSet<String>();
	
	String message = null;

	// Tagged friend name -> friend id
	HashMap<String,String> taggedFriends = new HashMap<String,String>();
	
	String linkName = null;

	String linkDescription = null;
	
	/**
	 * Null means the post goes to the user's own feed.
	 */
	String targetId = null;
	
	private String targetName = null;
	
	/**
	 * Target kind as mapped in the post handler: 0 own feed, 1 friend, 2 group, 3 page, 4 event.
	 */
	int targetType = 0;
	
	/**
	 * Kept so that showPostDialog does not open a second dialog while one is still showing.
	 */
	private FbDialog loginDialog = null;

	public PostToFeedFragment() {}
	
	/**
	 * Without a view the input fields do not exist yet, so the intent is stored and replayed
	 * later.
	 */
	public final void handleIntent(Intent intent) {
		if (getView() == null) {
			pendingIntent = intent;
			return;
		}
		
		boolean hasMessage = false;
		String message = intent.getStringExtra(Intent.EXTRA_TEXT);

		// This local shadows the message field; only the input widget receives the text.
		if (message != null) {
			
			// First get Links..
			Pattern p = Pattern
					.compile(
							"\\b(https?|ftp|file|market)://[-a-zA-Z0-9+&@#/%?=~_|!\\-:,.;]*[-a-zA-Z0-9+&@#/%=~_|]",
							Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(message);

			try {
				while (m.find()) {
					linkDescription = m.group();
					break;
				}
			} catch (Exception e) {
			}
			
			if (linkDescription != null) {
				linkUrlInput.setText(linkDescription);
				// Only one fixed URL sets this flag, and the flag then disables the target button
				// instead of applying a target.
				hasMessage = linkDescription
						.equals("http://www.appmaker.example/applications/friendcaster/?action=get&utm_source=facebook&utm_medium=actionlink&utm_campaign=getfriendcaster");
				// replaceAll resets the matcher and strips every URL, not just the first, so the
				// example leaves the message "Look".
				message = m.replaceAll("").trim();

				// On successful loop, update the details
				linkName = intent.getStringExtra(Intent.EXTRA_SUBJECT);
				if (linkName != null) {
					linkNameInput.setText(linkName);
				}
			}
			
			// Appends, so text already typed in the box is kept.
			messageInput.append(message);
		}
		
		selectedFriendIds = new HashSet<String>();

		// Extra to select group
		String friendId = intent
				.getStringExtra("extra_result_friend_id");
		String postToName = intent
				.getStringExtra("extra_result_friend_name");
		int postToType = intent.getIntExtra(
				"extra_result_post_to_type",
				0);
		
		if (hasMessage) {
			targetButton.setEnabled(false);
		} else if (friendId != null && postToName != null) {
			setTarget(postToName, friendId, postToType);
		}
		pendingIntent = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHeaderTitle(R.string.post);

		// The view exists by now, so a deferred share intent can fill the fields.
		if (pendingIntent != null) {
			handleIntent(pendingIntent);
		}

		statusPoster = AccountManager2.getActiveAccount(getAppContext());

		Bundle args = getArguments();
		// Runs after the intent, so a target given in the arguments replaces one taken from the
		// intent.
		if (args != null) {
			final String groupName = args.getString("extra_result_friend_name");
			final String groupId = args.getString("extra_result_friend_id");
			int type = args.getInt("extra_result_post_to_type",
					0);
			if (groupName != null && groupId != null) {
				setTarget(groupName, groupId, type);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Result of the single friend picker: the post becomes a wall post to that friend, and
			// the web post dialog opens at once.
			case 0: {
				final String friendId = data.getStringExtra("extra_result_friend_id");
				final String postToName = data.getStringExtra("extra_result_friend_name");
				if (friendId != null && postToName != null) {
					targetId = friendId;
					targetType = 1;
					targetButton.setText(postToName);
					tagFriendButton.setVisibility(View.GONE);
					showPostDialog(targetId);
				}
				break;
			}
			// Result of the multi-friend picker: ids and names arrive as parallel comma-separated
			// strings.
			case 1: {
				final String friendIds = data.getStringExtra("extra_result_friend_id");
				final String friendNames = data.getStringExtra("extra_result_friend_name");
				
				if (friendIds != null && friendNames != null) {
					String[] Ids = friendIds.split(",");
					String[] Names = friendNames.split(",");
					// Mismatched counts tag nobody. Example: ids "1,2" and names "Ann,Bob" append
					// "Ann, Bob" and record both names.
					if ((Ids.length > 0) && (Ids.length == Names.length)) {
						if (messageInput.getText().length() > 0) {
							messageInput.append(" ");
						}
						for (int ii = 0, mm = Ids.length; ii < mm; ii++) {
							tagFriend(Ids[ii], Names[ii], true);
							if (ii < mm-1) {
								messageInput.append(", ");
							}
						}
					}
				}
				break;
			}
			}
		}
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_post_feed, container, false);
		
		messageInput = (FPlusAutoCompleteTextView) root.findViewById(R.id.linkMessageValue);
		linkNameInput = ((EditText) root.findViewById(R.id.linkNameValue));
		linkUrlInput = ((EditText) root.findViewById(R.id.linkURL));
		privacySpinner = ((Spinner) root.findViewById(R.id.privacy_selector));
		shareAgainCheckBox = ((CheckBox) root.findViewById(R.id.share_again_checkbox));

		// Gives the autocomplete box the same text colours as the plain link-name field.
		messageInput.setTextColor(linkNameInput.getTextColors());
		
		targetButton = ((Button) root.findViewById(R.id.user_id_button));
		targetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.icon);
                builder.setTitle(R.string.post_to);
                builder.setItems(R.array.post_to_dialog, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice index follows the post_to_dialog array order: own wall, pick
                        // a friend, pick a favourite list.
                        switch (which) {
                            case 0: // Own Wall
                                targetId = null;
                                targetButton.setText(R.string.newsfeed);
                                // Tagging is possible again on the user's own feed, so
                                // autocomplete is switched back on.
                                messageInput.setAutoCompleteEnabled(true);
                                if (friends != null) tagFriendButton.setVisibility(View.VISIBLE);
                                break;
                            case 1: {
								final String dialogUri = "fplus://pickfriend";
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogUri));
								startActivityForResult(intent, 0);
                            	break;
                            }	
                            case 2: {
                            	PickFavouriteListFragment faveDialog = new PickFavouriteListFragment();
                				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                				Fragment prev = getSupportFragmentManager().findFragmentByTag("favedialog");
                				// Removes any earlier copy of the dialog before showing a new one
                				// under the same tag.
                				if (prev != null) ft.remove(prev);
                				ft.addToBackStack(null);
                				faveDialog.show(ft, "favedialog");
                				break;
                			}
                        }
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
            }

        });
		
        tagFriendButton = (ImageButton) root.findViewById(R.id.tagFriendButton);
        tagFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String dialogUri = "fplus://pickfriends";
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(dialogUri));
				startActivityForResult(intent, 1);
			}
        	
        });
		
		// A target set before the view existed is reapplied here, and the privacy selector is
		// hidden for targeted posts.
		if (targetName != null && targetId != null) {
			setTarget(targetName, targetId, targetType);
			privacySpinner.setVisibility(View.GONE);
		} else {
			final ArrayAdapter<CharSequence> privacyData = ArrayAdapter.createFromResource(getActivity(),
					R.array.post_privacy, android.R.layout.simple_spinner_item);
			privacyData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// Apply the adapter to the spinner
			privacySpinner.setAdapter(privacyData);
			// Restores the last saved privacy choice, defaulting to index 2.
			privacySpinner.setSelection(preferences.getInt("last_post_privacy", 2));
			privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					boolean allow = false;
					// Only positions 4 (allow) and 5 (deny) open the friend-list chooser; every
					// other option returns at once.
					if (position == 4) {
						allow = true;
					} else if (position == 5) {
						allow = false;
					} else {
						return;
					}

					// Also guards replays from onFriendlistsLoaded, which pass a position without
					// changing the spinner.
					if (privacySpinner.getSelectedItemPosition() < 4 || isRemoving()) {
						return;
					}

					if (friendLists != null) {
						// Clearing first means every list starts unchecked in the chooser.
						selectedFriendIds.clear();

						int ii, mm = friendLists.size();
						CharSequence[] friendListsName = new CharSequence[mm];
						boolean[] checked = new boolean[mm];

						for (ii = 0; ii < mm; ii++) {
							FriendList f = friendLists.get(ii);
							friendListsName[ii] = f.getName();
							checked[ii] = selectedFriendIds.contains(f.getId());
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setIcon(R.drawable.icon);

						String[] privacyTypes = getResources().getStringArray(R.array.post_privacy);
						if (allow) {
							builder.setTitle(privacyTypes[4]);
						} else {
							builder.setTitle(privacyTypes[5]);
						}
						builder.setMultiChoiceItems(friendListsName, checked, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								FriendList clicked = friendLists.get(which);
								
								if (isChecked) {
									selectedFriendIds.add(clicked.getId());
								} else {
									selectedFriendIds.remove(clicked.getId());
								}

							}
						});

						AlertDialog alert = builder.create();

						alert.show();

						if (allow) {
							AppHelper.showToast(getActivity(), getString(R.string.privacy_allow_help), true);
						} else {
							AppHelper.showToast(getActivity(), getString(R.string.privacy_deny_help), true);
						}

					} else {
						// After loading, the task is expected to call onFriendlistsLoaded, which
						// reruns this listener with the lists present.
						new LoadFriendListsTask(PostToFeedFragment.this, getActivity(), allow).execute();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		}

		((Button) root.findViewById(R.id.post_status_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				message = messageInput.getText().toString();
				// Empty fields become null, so a blank link adds nothing to the post.
				linkDescription = AppHelper.nullIfEmpty(linkUrlInput.getText().toString());
				linkName = AppHelper.nullIfEmpty(linkNameInput.getText().toString());
		
				// The web dialog path is used only when friends are tagged and the message is not
				// empty; every other post goes through PostToFeedTask.
				if (isTargetValid() && !taggedFriends.isEmpty() && message != null && message.length() > 0) {
					String m = message;

					// Replace each tagged name (or the first matching part of it) with a @[id:name] tag
					for (Map.Entry<String, String> entry : taggedFriends.entrySet() ) {
					    String name = entry.getKey();
					    String id   = entry.getValue();
					    // Replaces every occurrence of the full name; failing that, only the first
					    // part of the name found in the text. Example: tag "Ann Lee" with id 7
					    // turns "hi Ann" into "hi @[7:Ann]".
					    if (m.contains(name)) {
					    	m = m.replace(name, "@["+id+":"+name+"]");
					    } else {
					    	for (String part : name.split(" ")) {
					    		if (m.contains(part)) {
							    	m = m.replace(part, "@["+id+":"+part+"]");
							    	break;	
					    		}
					    	}
					    }
					}
					
					StringBuilder mm = new StringBuilder(m);
					// The link goes after a blank line, at the end of the text.
					if (linkDescription != null && linkDescription.length() > 0) {
						mm.append("\n\n");
						mm.append(linkDescription);						
					}
					String posting = mm.toString();

					Facebook facebook = AppHelper.createFacebook();
					statusPoster.validateSession(getAppContext(), facebook);

					String path = null;
					
					// targetType picks the mobile page; friends and pages share the same wall URL.
					switch (targetType) {
					case 0: // own newsfeed
						path = "https://m.facebook.com/home.php";
						break;
					case 1: // friend
						path = "https://m.facebook.com/wall.php?id=" + targetId;
						break;
					case 2: // group
						path = "https://m.facebook.com/groups/" + targetId;
						break;
					case 3: // page
						path = "https://m.facebook.com/wall.php?id=" + targetId;
						break;
					case 4: // event
						path = "https://m.facebook.com/events/" + targetId;
						break;
					}					
					// The target page is URL-encoded into the next parameter of the login page.
					String url = "https://m.facebook.com/login.php?next="+URLEncoder.encode(path);
					
					// The web client receives the finished text and the target, to post once the
					// page has loaded.
					FbDialog poster = new FbDialog(getActivity(), url, new PostToFeedWebClient(PostToFeedFragment.this, posting, targetId, targetType));
					poster.a();
					poster.b();
					poster.a("Mozilla/5.0 Linux U Android 4.0.4 Galaxy Nexus Build/IMM76D AppleWebKit/534.30 KHTML, like Gecko Version/4.0 Mobile Safari/534.30");
					poster.show();
					poster.hide();
				} else {
					new PostToFeedTask(PostToFeedFragment.this, getActivity()).execute();
				}
			}
		});
		
		return root;
	}

	/**
	 * Left empty: this screen shows no refresh state.
	 */
	@Override
	public final void setRefreshing(boolean refreshing) {
	}

	public final void setTarget(final String groupName, final String groupId, int type) {
		targetId = groupId;
		targetName = groupName;
		targetType = type;
		
		// A friend target opens the web post dialog rather than updating the button.
		if (targetType == 1) {
			// Post to Users Wall
			showPostDialog(targetId);
		} else if (targetButton != null) {
			targetButton.setText(groupName);
			tagFriendButton.setVisibility(View.GONE);

			// Every code from 0 to 4 counts as valid, so autocomplete is turned off here only for
			// other type values.
			if (!isTargetValid()) {
				messageInput.setAutoCompleteEnabled(false);
			}
		}
	}
	
	@Override
	protected final void onFragmentReady() {
		super.onFragmentReady();
		// Loads friends only once per fragment instance.
		if (friends == null) {
			getService().loadMixedObjects(new FriendListCallback(this));
		}
	}
	
	final void setFriends(List<IGraphObject> result) {
		if (result == null) {
			tagFriendButton.setVisibility(View.GONE);
		} else {
			// The tag button shows only when posting to the user's own feed.
			tagFriendButton.setVisibility(targetId == null ? View.VISIBLE : View.GONE);

			friends = result;

			messageInput.setAdapter(new ArrayAdapter<IGraphObject>(getActivity(), R.layout.tag_dropdown, android.R.id.text1, friends) {

				// Captured once when the adapter is built; it is the account's access token,
				// passed with each picture URL.
				final String avatarUrl = statusPoster != null ? statusPoster.getAccessToken() : null;
				
				@Override
				public IGraphObject getItem(int position) {
					return getFriend(position);
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					AsyncImageView l = (AsyncImageView) view.findViewById(R.id.left_icon);
					l.setUrl(AppHelper.buildPictureUrl(true, getFriend(position).getId(), 3), avatarUrl);
					// Registers the image view with the fragment's tracked image references.
					trackImageView(l); // Add to reference list 
					return view;
				}
				
				private IGraphObject getFriend(int position) {
					return super.getItem(position);
				}
			});

			messageInput.setOnItemClickListener(this);
		}
	}
	
    @Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		IGraphObject friend = (IGraphObject) l.getItemAtPosition(position);
		// The autocomplete has already put the name in the text, so tagFriend only records it.
		tagFriend(friend.getId(),friend.getName(),false);
	}

	/**
	 * Always records the name-to-id pair; with mode true it also appends the name. Example: text
	 * "hi" becomes "hi Ann" with the suggestion span starting at 3 and running 3 characters.
	 */
	private void tagFriend(String id, String name, boolean mode) {
		taggedFriends.put(name, id);
		if (mode) {
			Editable str = messageInput.getText();
			int strLength = str.length();
			if (strLength > 0 && str.charAt(strLength - 1) != ' ') {
				messageInput.append(" ");
			}
			// Read after the optional space, so the span covers only the name.
			int start = str.length();
			messageInput.append(name);
			messageInput.applySuggestionSpan(start, name.length());
		}
	}

	private void showPostDialog(String id) {
		Facebook facebook = AppHelper.createFacebook();
		// Nothing opens when the account session fails to validate.
		if (getAccount().validateSession(getAppContext(), facebook)) {
			// Make sure loginDialog is not present before opening a new one
			if (loginDialog == null || !loginDialog.isShowing()) {
				linkDescription = AppHelper.nullIfEmpty(linkUrlInput.getText().toString());
				linkName = AppHelper.nullIfEmpty(linkNameInput.getText().toString());

				// The link and name fields are read again, so whatever is typed at this moment
				// goes into the path.
				String path = facebook.a(id, linkDescription, linkName);
				String url = "https://m.facebook.com/login.php?next="+URLEncoder.encode(path); 
				loginDialog =  new FbDialog(getActivity(), url, new PostToFeedWebListener(this));
				loginDialog.c();
				loginDialog.show();
			}
		}
	}
	
	/** The friend lists have loaded: the privacy choice that asked for them is offered again, with them. */
	final void onFriendlistsLoaded(boolean allow) {
		// Reruns the privacy listener as if allow (4) or deny (5) had been chosen; the listener
		// still requires the spinner itself to sit at position 4 or higher.
		privacySpinner.getOnItemSelectedListener().onItemSelected(privacySpinner, null, allow ? 4 : 5, 0);
	}

	/**
	 * True for each code 0 to 4, exactly the codes the post switch maps to a page.
	 */
	final boolean isTargetValid() {
		// Posting to own newsfeed or to a friend, event, group or page is valid
		return targetType == 0
				|| targetType == 1
				|| targetType == 4
				 || targetType == 2
				 || targetType == 3;
	}
	
}
