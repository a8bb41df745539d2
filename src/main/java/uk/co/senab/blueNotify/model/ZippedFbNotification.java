package uk.co.senab.blueNotify.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "zipped_notification")
public class ZippedFbNotification implements Serializable {
	private static final long serialVersionUID = 5293188321452685764L;

	private static final String COL_ID = "id";

	private static final String COL_FILTERED_ID = "filtered_id";
	
	private static final String COL_TITLE = "title";

	private static final String COL_BODY = "body";

	@DatabaseField(columnName = COL_ID, generatedId = true)
	private int id;

	/**
	 * The unique constraint rejects a second row that has the same filteredId.
	 */
	@DatabaseField(columnName = COL_FILTERED_ID, unique = true)
	private String filteredId;

	@DatabaseField(columnName = COL_TITLE)
	private String title;

	@DatabaseField(columnName = COL_BODY)
	private String body;

	/* ========================= */
	/* CONSTRUCTORS */
	/* ========================= */

	public ZippedFbNotification() {
	}

	public ZippedFbNotification(final String filteredId, final String title, final String body) {
		this.filteredId = filteredId;
		this.title = title;
		this.body = body;
	}

}
