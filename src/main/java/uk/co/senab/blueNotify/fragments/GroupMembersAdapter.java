/*
 * Row adapter for group members that builds each row from the event attendee layout, setting the
 * picture URL from the member id and the text from the member's name. It extends the fragment's
 * inner FPlusListAdapter and reads items through getListItem.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.GroupMember;

final class GroupMembersAdapter extends FPlusListFragment.FPlusListAdapter {

	final GroupMembersFragment fragment;

	private GroupMembersAdapter(GroupMembersFragment fragment) {
		// FPlusListAdapter is an inner class of FPlusListFragment, so its constructor is called
		// qualified by the enclosing fragment.
		fragment.super();
		this.fragment = fragment;
	}

	GroupMembersAdapter(GroupMembersFragment fragment, byte unused) {
		this(fragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (LinearLayout) getInflater().inflate(R.layout.event_attendee_list_item, null);
		}

		GroupMember member = (GroupMember) getListItem(position);

		AsyncImageView icon = (AsyncImageView) convertView.findViewById(R.id.icon);
		icon.setUrl(AppHelper.buildPictureUrl(false, member.getId(), 1));
		fragment.trackImageView(icon);

		TextView nameText = (TextView) convertView.findViewById(R.id.name);
		nameText.setText(member.getName());

		return convertView;
	}

}
