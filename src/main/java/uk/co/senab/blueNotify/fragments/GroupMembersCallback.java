/*
 * Passes the member list from onResult2 to GroupMembersFragment.setMembers, and skips the call
 * when either the fragment or the list is null.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.GroupMember;

final class GroupMembersCallback extends FragmentAsyncTask {

	public GroupMembersCallback(GroupMembersFragment fragment) {
		super(fragment);
	}

	@Override
	protected void onResult2(Object result2) {
		List<GroupMember> data = ((List<GroupMember>) result2);

		GroupMembersFragment fragment = (GroupMembersFragment) getFragment();
		if (fragment != null && data != null) {
			fragment.setMembers(data);
		}
	}

}
