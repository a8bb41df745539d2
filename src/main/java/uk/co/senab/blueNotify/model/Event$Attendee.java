package uk.co.senab.blueNotify.model;

public class Event$Attendee implements IGraphObject {
	private static final long serialVersionUID = 4808827456303948517L;

	private String userId;
	private String userName;

	public Event$Attendee(String uid, String uname) {
		this.userId = uid;
		this.userName = uname;
	}

	@Override
	public final String getId() {
		return userId;
	}

	@Override
	public final String getName() {
		return userName;
	}
}
