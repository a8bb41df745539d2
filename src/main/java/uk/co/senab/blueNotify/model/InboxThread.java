/*
 * Maps message-thread summaries between a JSON query response, in-memory objects and the
 * inbox_thread table. parseThreads first builds an id-to-name map from the result named "ids". It
 * then turns each row of the "threads" result into an InboxThread through parseThread, which looks
 * up author and recipient names in that map. loadThreads reads cached rows newest first.
 * saveThreads reconciles the table with a freshly parsed list inside one transaction, so cached
 * rows that are absent from the list are removed.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "inbox_thread")
public class InboxThread implements Serializable {
    private static final long serialVersionUID = -5072275417265978271L;
    /**
     * Primary key, taken from thread_id in the response; saveThreads matches cached rows to new
     * ones by this value.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "subject")
    private String subject;
    @DatabaseField(columnName = "snippet")
    private String snippet;
    @DatabaseField(columnName = "snippet_author_id")
    private String snippetAuthorId;
    @DatabaseField(columnName = "snippet_author_name")
    private String snippetAuthorName;
    /**
     * Sort key for loadThreads, which returns the largest value first.
     */
    @DatabaseField(columnName = "updated_time")
    private long updatedTime;
    @DatabaseField(columnName = "unread")
    private boolean unread;
    @DatabaseField(columnName = "message_count")
    private int messageCount;
    /**
     * Set to the wall-clock time in milliseconds when parseThread built the object, not to a value
     * from the response.
     */
    @DatabaseField(columnName = "last_checked")
    private long lastChecked;
    // <uid,name>
    @DatabaseField(columnName = "recipients", dataType = DataType.SERIALIZABLE)
    private HashMap<String, String> recipients;

    /**
     * ORMLite needs this constructor: it creates an empty instance and then sets the annotated
     * fields when reading rows.
     */
    public InboxThread() {

    }

    public InboxThread(String id, String subject, String snippet, String snippetAuthorId,
                String snippetAuthorName, long updatedTime, boolean unread, int messageCount, long lastChecked,
                HashMap<String, String> recipients) {
        this.id = id;
        this.subject = subject;
        this.snippet = snippet;
        this.snippetAuthorId = snippetAuthorId;
        this.snippetAuthorName = snippetAuthorName;
        this.updatedTime = updatedTime;
        this.unread = unread;
        this.messageCount = messageCount;
        this.lastChecked = lastChecked;
        this.recipients = recipients;
    }

    public final String getId() {
        return id;
    }

    public final String getSnippet() {
        return snippet;
    }

    public final String getSnippetAuthorId() {
        return snippetAuthorId;
    }

    public final long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it are visible in this object.
     */
    public final HashMap<String, String> getRecipients() {
        return recipients;
    }

    /**
     * Returns the one participant other than loggedInUserId, and only for two-entry maps: with
     * {A:…, B:…} and loggedInUserId A, the result is B. A null map, any other entry count or a
     * null loggedInUserId gives null.
     */
    public final String getOtherRecipientId(String loggedInUserId) {
        if (recipients == null || recipients.size() != 2)
            return null;

        for (Map.Entry<String, String> entry : recipients.entrySet()) {
            if (entry != null && entry.getKey() != null && loggedInUserId != null && !entry.getKey().equals(loggedInUserId))
                return entry.getKey();
        }

        return null;
    }

    /**
     * Returns null when "data" is empty or when the "threads" result has no rows, and returns an
     * empty list when no item is named "threads". The list is created before the loop, so a
     * JSONException part way through still returns the threads parsed up to that point. Rows that
     * parseThread cannot read are skipped.
     */
    public static List<InboxThread> parseThreads(JSONObject jsonObject) {
        List<InboxThread> list = null;
        try {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            if (jsonData.length() == 0) {
                return null;
            }

            // Profiles are read first because each thread's author and recipient names are looked
            // up in this map.
            HashMap<String, String> profileNames = parseProfileNames(jsonData);
            list = new ArrayList<InboxThread>();

            final int dataLen = jsonData.length();
            for (int i = 0; i < dataLen; i++) {
                JSONObject item = jsonData.getJSONObject(i);

                String name = item.getString("name");
                // Items are matched by their "name" field, so the order of the named results
                // inside "data" does not matter.
                if (name != null && name.equals("threads")) {
                    final JSONArray threads = item.getJSONArray("fql_result_set");
                    if (threads.length() == 0) {
                        return null;
                    }

                    final int threadLen = threads.length();
                    for (int t = 0; t < threadLen; t++) {
                        JSONObject jThread = threads.getJSONObject(t);
                        InboxThread thread = parseThread(jThread, profileNames);
                        if (thread != null) {
                            list.add(thread);
                        }
                    }

                    // Once we've got threads, we leave
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns null when a required key is missing, because the JSONException is caught here;
     * parseThreads then drops that row.
     */
    private static InboxThread parseThread(JSONObject jsonObject,
                                           HashMap<String, String> profileNames) {
        InboxThread thread = null;

        try {
            long now = System.currentTimeMillis();

            HashMap<String, String> recipients = new HashMap<String, String>();

            final String threadId = jsonObject.getString("thread_id");
            final String subject = jsonObject.getString("subject");
            final String snippet = jsonObject.getString("snippet");
            final String snippetAuthor = jsonObject.getString("snippet_author");
            // Null when the author is not among the fetched profiles; the thread is still built.
            final String snippetAuthorName = profileNames.get(snippetAuthor);
            final long updatedTime = AppHelper.getUpdatedTime(jsonObject, true);
            // The response gives unread as an integer, and any non-zero value counts as unread.
            final boolean unread = jsonObject.getInt("unread") != 0;
            final int messageCount = jsonObject.getInt("message_count");

            // optJSONArray yields null for a missing recipients key, which leaves the map empty
            // instead of failing the whole thread.
            final JSONArray jsonArray = jsonObject.optJSONArray("recipients");

            if (jsonArray != null && jsonArray.length() > 0) {
                final int arrayLen = jsonArray.length();
                for (int i = 0; i < arrayLen; i++) {
                    String uid = jsonArray.getString(i);
                    // Only recipients with a known profile name are kept. The map can therefore
                    // hold fewer entries than the array, and that changes the result of the
                    // two-entry check in getOtherRecipientId.
                    if (uid != null && profileNames.containsKey(uid)) {
                        recipients.put(uid, profileNames.get(uid));
                    }
                }
            }

            thread = new InboxThread(threadId, subject, snippet, snippetAuthor, snippetAuthorName,
                    updatedTime, unread, messageCount, now, recipients);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return thread;
    }

    /**
     * Returns an empty map when there is no "ids" result or it has no rows. After a JSONException
     * it returns the profiles collected so far. A repeated id keeps the last name seen.
     */
    private static HashMap<String, String> parseProfileNames(JSONArray jsonData) {
        HashMap<String, String> profiles = new HashMap<String, String>();
        try {
            final int dataLen = jsonData.length();
            for (int i = 0; i < dataLen; i++) {
                JSONObject item = jsonData.getJSONObject(i);

                String name = item.getString("name");
                if (name != null && name.equals("ids")) {
                    final JSONArray ids = item.getJSONArray("fql_result_set");
                    if (ids.length() == 0) {
                        return profiles;
                    }

                    final int idsLen = ids.length();
                    for (int t = 0; t < idsLen; t++) {
                        JSONObject jId = ids.getJSONObject(t);
                        profiles.put(jId.getString("id"), jId.getString("name"));
                    }

                    // Once we've got profiles, we leave
                    break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return profiles;
    }

    public static List<InboxThread> loadThreads(DatabaseHelper helper) throws SQLException {
        if (helper == null) {
            return null;
        }

        final Dao<InboxThread, String> dao = helper.getInboxThreadDao();

        final QueryBuilder<InboxThread, String> builder = dao.queryBuilder();
        // false selects descending order, so the most recently updated thread comes first.
        builder.orderBy("updated_time", false);

        return dao.query(builder.prepare());
    }

    public static void saveThreads(final DatabaseHelper helper, final List<InboxThread> threads) throws SQLException {
        if (helper != null) {
            final Dao<InboxThread, String> dao = helper.getInboxThreadDao();

            // The read of cached rows and every update, insert and delete run as one unit through
            // runInTransaction.
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    List<InboxThread> cachedThreads = loadThreads(helper);

                    final HashMap<String, InboxThread> cachedThreadMap =
                            new HashMap<String, InboxThread>();
                    for (InboxThread thread : cachedThreads) {
                        cachedThreadMap.put(thread.getId(), thread);
                    }

                    // Update each thread if it is cached, otherwise create it
                    for (InboxThread newThread : threads) {
                        final String id = newThread.getId();
                        if (cachedThreadMap.containsKey(id)) {
                            dao.update(newThread);
                        } else {
                            dao.create(newThread);
                        }
                        // Removing each handled id leaves in the map only the cached threads
                        // missing from the new list, and the next loop deletes them. Example:
                        // cached {1,2,3} with new {2,4} updates 2, creates 4 and deletes 1 and 3.
                        cachedThreadMap.remove(id);
                    }

                    // Any remaining cached threads are no longer present, so delete them
                    for (InboxThread deleteThread : cachedThreadMap.values()) {
                        dao.delete(deleteThread);
                    }

                    return null;
                }
            });
        }
    }

}
