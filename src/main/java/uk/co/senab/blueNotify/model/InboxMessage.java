/*
 * Parses inbox message threads from a JSON response, stores them in an ORMLite table and reads
 * them back. parseList walks the top-level data array, and parseMessage builds each message,
 * recursing into its comments as replies whose parent column holds the thread id. Threads are rows
 * with a null parent, and replies are rows in the same table that point at their thread.
 * loadThreads and loadById rebuild reply lists with extra queries, while replaceAll and save write
 * threads and replies inside one transaction.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "inboxmsgs")
public class InboxMessage implements Serializable {

    private static final long serialVersionUID = -5072275417265978271L;

    /**
     * Returns null when content is not JSON or lacks a data array, and an empty list when the
     * array is empty. A message that fails to parse is dropped instead of failing the whole list,
     * and each top-level message is given a null parent.
     */
    public static ArrayList<InboxMessage> parseList(String content) {
        ArrayList<InboxMessage> items = null;

        try {
            JSONObject json = new JSONObject(content);
            JSONArray data = json.getJSONArray("data");

            int count = data.length();
            items = new ArrayList<InboxMessage>();

            for (int i = 0; i < count; i++) {
                InboxMessage message = parseMessage(data.getJSONObject(i), null);
                if (message != null) {
                    items.add(message);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            items = null;
        }

        return items;
    }

    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "sender_id")
    private String senderId;
    @DatabaseField(columnName = "sender_name")
    private String senderName;
    /**
     * Not a database column. It is filled by parseMessage or by the load methods' extra query, and
     * it stays null after parsing when a message has no comments.
     */
    private List<InboxMessage> replies;
    /**
     * Not persisted, so any message read back from the database has null recipients.
     */
    private HashMap<String, String> recipients;
    @DatabaseField(columnName = "subject")
    private String subject;
    @DatabaseField(columnName = "message")
    private String message;
    /**
     * Package-private. It is null for top-level threads, and loadThreads relies on that null to
     * pick out threads.
     */
    @DatabaseField(columnName = "parent")
    String parentId;
    @DatabaseField(columnName = "time")
    private long time;
    @DatabaseField(columnName = "last_checked")
    private long lastChecked;

    public InboxMessage() {
    }

    public InboxMessage(String id, String senderId, String senderName,
                        HashMap<String, String> recipients, String subject,
                        String message, String parentId, long time) {
        this.id = id;
        this.senderId = senderId;
        this.senderName = senderName;
        this.recipients = recipients;
        this.subject = subject;
        this.message = message;
        this.parentId = parentId;
        this.time = time;
    }

    public final String getId() {
        return id;
    }

    public final String getMessage() {
        return message;
    }

    public final String getSenderId() {
        return senderId;
    }

    public final long getLastChecked() {
        return lastChecked;
    }

    public final HashMap<String, String> getRecipients() {
        return recipients;
    }

    public final long getTime() {
        return time;
    }

    public final List<InboxMessage> getReplies() {
        return replies;
    }

    /**
     * Returns null when id is missing, when from is present but is not an object, or on any other
     * JSON error. Optional fields that are absent stay null, or 0 for time.
     */
    public static InboxMessage parseMessage(JSONObject json, String parentId) {
        InboxMessage msg = null;
        try {
            String id = null, subject = null, message = null, senderId = null, senderName = null;
            HashMap<String, String> recipients = null;
            long time = 0;

            id = json.getString("id");

            if (json.has("message")) {
                message = json.getString("message");
            }

            if (json.has("subject")) {
                subject = json.getString("subject");
            }

            if (json.has("created_time")) {
                // The JSON holds seconds, and multiplying by 1000 stores milliseconds, so
                // 1300000000 becomes 1300000000000. created_time wins when both fields are
                // present.
                time = json.getLong("created_time") * 1000;
            } else if (json.has("updated_time")) {
                time = json.getLong("updated_time") * 1000;
            }

            if (json.has("from")) {
                JSONObject sender = json.optJSONObject("from");
                // Skip messages whose sender is null
                if (sender == null) {
                    return null;
                }

                senderName = sender.getString("name");
                senderId = sender.getString("id");
            }

            if (json.has("to")) {
                // to must be an object wrapping a data array; any other shape throws and the whole
                // message is discarded.
                JSONArray to = json.getJSONObject("to").getJSONArray("data");
                // Map each recipient's id to their name
                recipients = new HashMap<String, String>();

                int length = to.length();
                for (int j = 0; j < length; j++) {
                    // Entries that are not objects are skipped, and a repeated recipient id keeps
                    // the last name seen.
                    JSONObject rec = to.optJSONObject(j);
                    if (rec != null) {
                        String name = rec.getString("name");
                        recipients.put(rec.getString("id"), name);
                    }
                }
            }

            msg = new InboxMessage(id, senderId, senderName, recipients, subject, message, parentId,
                    time);

            // If there isn't a parent being specified, set it as having just been checked
            if (parentId == null) {
                // Only top-level messages get a check time. Replies are parsed with the thread id
                // as parentId, so their lastChecked stays 0.
                msg.lastChecked = System.currentTimeMillis();
            }

            // Parse the comments as replies to this message
            JSONObject comments = json.optJSONObject("comments");
            // An empty data array leaves replies null rather than an empty list.
            if (comments != null && comments.has("data")) {
                JSONArray data = comments.getJSONArray("data");
                if (data.length() > 0) {
                    ArrayList<InboxMessage> items = new ArrayList<InboxMessage>(data.length());

                    int length = data.length();
                    for (int i = 0; i < length; i++) {
                        // A comments entry that is not an object throws here and discards the
                        // whole parent message. A malformed reply object only drops that one
                        // reply, because the recursive call catches its own error.
                        InboxMessage reply = parseMessage(data.getJSONObject(i), id);
                        if (reply != null) {
                            items.add(reply);
                        }
                    }
                    msg.replies = items;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * Top level threads are those without a parent
     */
    public static List<InboxMessage> loadThreads(DatabaseHelper helper) throws SQLException {
        // Returns null when helper is null. Threads come newest first and each thread's replies
        // oldest first, which costs one extra query per thread.
        List<InboxMessage> result = null;
        if (helper != null) {
            Dao<InboxMessage, String> dao = helper.getInboxMessageDao();
            QueryBuilder<InboxMessage, String> qb = dao.queryBuilder();

            qb.orderBy("time", false).where().isNull("parent");
            PreparedQuery<InboxMessage> query = qb.prepare();

            result = dao.query(query);
            for (InboxMessage msg : result) {
                // Now Grab the replies
                qb = dao.queryBuilder();
                qb.orderBy("time", true).where().eq("parent", msg.id);

                msg.replies = dao.query(qb.prepare());
            }
        }
        return result;
    }

    /**
     * Load the threaded message by ID, which includes all the replies after
     */
    public static InboxMessage loadById(DatabaseHelper helper, String id) throws SQLException {
        // Returns null when helper or id is null or when no row has that id. Otherwise the replies
        // are set from a query on the parent column, sorted oldest first.
        InboxMessage message = null;
        if (helper != null && id != null) {
            Dao<InboxMessage, String> dao = helper.getInboxMessageDao();
            message = dao.queryForId(id);
            if (message != null) {
                QueryBuilder<InboxMessage, String> qb = dao.queryBuilder();
                qb.orderBy("time", true).where().eq("parent", id);
                PreparedQuery<InboxMessage> query = qb.prepare();
                message.replies = dao.query(query);
            }
        }
        return message;
    }

    public static void replaceAll(final DatabaseHelper helper, final List<InboxMessage> messages)
            throws SQLException {
        // Deletes every row, threads and replies alike, then inserts each message followed by its
        // replies. The transaction lets a failure partway through roll back to the old rows. A
        // null helper does nothing.
        if (helper != null) {
            final Dao<InboxMessage, String> dao = helper.getInboxMessageDao();
            helper.callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    // Delete all current messages
                    DeleteBuilder<InboxMessage, String> dB = dao.deleteBuilder();
                    dao.delete(dB.prepare());

                    // Only one level of replies is written, so replies nested inside replies are
                    // not stored.
                    for (InboxMessage msg : messages) {
                        dao.create(msg);

                        // Create any of the replies for the message
                        List<InboxMessage> repies = msg.getReplies();
                        if (repies != null && !repies.isEmpty()) {
                            for (InboxMessage reply : repies) {
                                dao.create(reply);
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

    public static void save(final DatabaseHelper helper, final InboxMessage message)
            throws SQLException {
        // Inserts a new thread. If a stored copy has a different time or no reply list, it updates
        // the row and replaces all its replies; otherwise nothing is written. For example, a
        // thread stored with time 1000 and saved with time 2000 is updated and its replies
        // swapped, but saving it again with 2000 changes nothing.
        if (helper != null) {
            final Dao<InboxMessage, String> dao = helper.getInboxMessageDao();
            helper.callInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    InboxMessage existing = loadById(helper, message.getId());

                    if (existing == null || existing.getReplies() == null
                            || (message.getTime() != existing.getTime())) {
                        if (existing == null) {
                            dao.create(message);
                        } else {
                            dao.update(message);
                            // Delete all children of the messsage
                            DeleteBuilder<InboxMessage, String> dB = dao.deleteBuilder();
                            // Removes only rows whose parent is this id, so the thread row just
                            // updated stays.
                            dB.where().eq("parent", message.getId());
                            dao.delete(dB.prepare());
                        }
                        // Create any of the replies for the message
                        List<InboxMessage> repies = message.getReplies();
                        if (repies != null && !repies.isEmpty()) {
                            for (InboxMessage reply : repies) {
                                dao.create(reply);
                            }
                        }
                    }
                    return null;
                }
            });
        }
    }

}
