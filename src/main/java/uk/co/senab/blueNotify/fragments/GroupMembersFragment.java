/*
 * Lists the members of one group and opens a member's profile when a row is selected. The group is
 * set by the owner or restored from saved state, loadData asks the service for its members, and
 * GroupMembersCallback returns them to setMembers.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.model.GroupMember;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/** A group's members tab: loads the members of the group and opens a member's profile. */
public class GroupMembersFragment extends FPlusListFragment<GroupMember> {

	private Group group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restoring the group lets loadData still work after the fragment is recreated.
		if (savedInstanceState != null && savedInstanceState.containsKey("group")) {
			group = (Group) savedInstanceState.getSerializable("group");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (group != null)
			outState.putSerializable("group", group);
	}

	public final void setGroup(Group group) {
		this.group = group;
	}

	final void setMembers(List<GroupMember> members) {
		// The list is changed in place so the adapter, which reads items, sees the new members
		// after refreshList.
		items.clear();
		items.addAll(members);
		refreshList();
	}

	@Override
	protected final void createAdapter() {
		setAdapter(new GroupMembersAdapter(this, (byte) 0));
	}

	@Override
	public final void loadData(boolean forced) {
		final FacebookRequestService service = getService();
		// Without a group or a service nothing loads; forced is not passed on.
		if (group != null && service != null) {
			service.loadGroupMembers(group.getId(), new GroupMembersCallback(this));
		}
	}

	@Override
	public final void onItemSelected(Serializable member) {
		startActivity(IntentFactory.profileIntent(((GroupMember) member).getId(), false));
	}
}
