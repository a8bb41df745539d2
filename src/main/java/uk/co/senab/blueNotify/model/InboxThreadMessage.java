/*
 * Maps the messages of one thread between a JSON query response, in-memory objects and the
 * inbox_thread_message table. buildMessagesQuery produces the two named queries whose combined
 * response parseMessages consumes. The "ids" result becomes an id-to-name map, and parseMessage
 * turns each "messages" row into an InboxThreadMessage, with any attachment decoded by parseMedia.
 * The thread id comes from the caller, not from each row. loadMessages returns a thread's cached
 * messages oldest first, and saveMessages inserts or updates a parsed list for one thread inside a
 * transaction.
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
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "inbox_thread_message")
public class InboxThreadMessage implements Serializable {
    private static final long serialVersionUID = -5072275417265978271L;

    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "author_id")
    private String authorId;
    @DatabaseField(columnName = "author_name")
    private String authorName;
    @DatabaseField(columnName = "body")
    private String body;
    @DatabaseField(columnName = "created_time")
    private long createdTime;
    /**
     * Filled from the threadId argument of parseMessages; loadMessages and saveMessages select
     * rows by this column.
     */
    @DatabaseField(columnName = "thread_id")
    private String threadId;
    /**
     * Time in milliseconds at which parseMessage built the object.
     */
    @DatabaseField(columnName = "last_checked")
    private long lastChecked;
    /**
     * Stored as a serialized blob, so stored rows only load while PostMedia stays compatible with
     * what was written.
     */
    @DatabaseField(columnName = "media", dataType = DataType.SERIALIZABLE)
    private PostMedia media;

    /**
     * ORMLite needs this constructor: it creates an empty instance and fills the annotated fields
     * when reading rows.
     */
    public InboxThreadMessage() {

    }

    public InboxThreadMessage(String id, String authorId, String authorName, String body, long createdTime,
                       String threadId, long lastChecked, PostMedia media) {
        this.id = id;
        this.authorId = authorId;
        this.authorName = authorName;
        this.body = body;
        this.createdTime = createdTime;
        this.threadId = threadId;
        this.lastChecked = lastChecked;
        this.media = media;
    }

    public final String getId() {
        return id;
    }

    public final String getAuthorId() {
        return authorId;
    }

    public final String getAuthorName() {
        return authorName;
    }

    public final String getBody() {
        return body;
    }

    public final long getCreatedTime() {
        return createdTime;
    }

    public final PostMedia getMedia() {
        return media;
    }

    /**
     * Returns null if "data" is empty or the "messages" result has no rows, and an empty list if
     * no item is named "messages". If a JSONException interrupts the loop, it returns the messages
     * parsed so far. Every message receives the given threadId.
     */
    public static List<InboxThreadMessage> parseMessages(JSONObject jsonObject, String threadId) {
        List<InboxThreadMessage> messages = null;
        try {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            if (jsonData.length() == 0) {
                return null;
            }

            // In this class parseProfileNames returns null, not an empty map, when the "ids"
            // result has no rows; parseMessage allows for a null map.
            HashMap<String, String> profileNames = parseProfileNames(jsonData);
            messages = new ArrayList<InboxThreadMessage>();
            final int dataLen = jsonData.length();
            for (int i = 0; i < dataLen; i++) {
                JSONObject item = jsonData.getJSONObject(i);

                String name = item.getString("name");
                if (name != null && name.equals("messages")) {
                    final JSONArray jsonMessages = item.getJSONArray("fql_result_set");
                    if (jsonMessages.length() == 0) {
                        return null;
                    }

                    final int threadLen = jsonMessages.length();
                    for (int t = 0; t < threadLen; t++) {
                        JSONObject jThread = jsonMessages.getJSONObject(t);
                        InboxThreadMessage message = parseMessage(jThread, profileNames, threadId);
                        if (message != null) {
                            messages.add(message);
                        }
                    }

                    // Once we've got messages, we leave
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * Returns null when message_id, author_id or body is missing, and parseMessages then drops the
     * row. authorName stays null when the profile map is null or lacks the author.
     */
    private static InboxThreadMessage parseMessage(JSONObject jsonObject,
                                                   HashMap<String, String> profileNames, String threadId) {
        InboxThreadMessage message = null;

        try {
            long now = System.currentTimeMillis();

            final String messageId = jsonObject.getString("message_id");
            final String authorId = jsonObject.getString("author_id");
            final String body = jsonObject.getString("body");
            final long createdTime = AppHelper.getCreatedTime(jsonObject, true);

            String authorName = null;
            if (profileNames != null && profileNames.containsKey(authorId)) {
                authorName = profileNames.get(authorId);
            }

            // A missing attachment gives null media but still keeps the message.
            PostMedia media = parseMedia(jsonObject);

            message = new InboxThreadMessage(messageId, authorId, authorName, body, createdTime, threadId, now, media);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Returns null when there is no "attachment" key, or when name, href, caption or description
     * is missing from it. Without a "media" array, the PostMedia has its link fields set and its
     * image fields null.
     */
    private static PostMedia parseMedia(JSONObject jObj) {
        PostMedia media = null;
        try {
            if (jObj.has("attachment")) {
                JSONObject attachment = jObj.getJSONObject("attachment");

                String attachmentName = null;
                String attachmentUrl = null;
                String attachmentCaption = null;
                String attachmentDesc = null;
                String imageUrl = null;
                String imageType = null;

                if (attachment != null) {
                    attachmentName = attachment.getString("name");
                    attachmentUrl = attachment.getString("href");
                    attachmentCaption = attachment.getString("caption");
                    attachmentDesc = attachment.getString("description");

                    if (attachment.has("media")) {
                        JSONArray mediaArray = attachment.getJSONArray("media");

                        if (mediaArray != null) {
                            int len = mediaArray.length();
                            // Each item overwrites imageType and imageUrl, so the last entry wins:
                            // with two media items, the second one's type and src are kept.
                            // optString with a null fallback leaves a field null when its key is
                            // absent.
                            for (int i = 0; i < len; i++) {
                                JSONObject mediaItem = mediaArray.getJSONObject(i);

                                imageType = mediaItem.optString("type", null);
                                imageUrl = mediaItem.optString("src", null);
                            }
                        }
                    }
                }
                media = new PostMedia(imageUrl, attachmentUrl, attachmentName, attachmentDesc,
                        attachmentCaption, imageType);
            }
        } catch (JSONException e) {
            // Malformed attachments are ignored
        }

        return media;
    }

    /**
     * Unlike the thread parser's version, an "ids" result with no rows yields null here. After a
     * JSONException it returns the profiles read before the error.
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
                        return null;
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

    public static List<InboxThreadMessage> loadMessages(DatabaseHelper helper, String threadId) throws SQLException {
        if (helper == null) {
            return null;
        }

        final Dao<InboxThreadMessage, String> dao = helper.getInboxThreadMessageDao();

        final QueryBuilder<InboxThreadMessage, String> builder = dao.queryBuilder();
        // true means ascending, so messages come back oldest first; the where clause limits the
        // rows to one thread.
        builder.orderBy("created_time", true);
        builder.where().eq("thread_id", threadId);

        return dao.query(builder.prepare());
    }

    public static void saveMessages(final DatabaseHelper helper, final List<InboxThreadMessage> messages,
                                      final String threadId) throws SQLException {
        if (helper != null) {
            final Dao<InboxThreadMessage, String> dao = helper.getInboxThreadMessageDao();

            // Loads this thread's cached messages and applies the writes in one transaction. An id
            // already cached for the thread is updated; any other id is created.
            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    List<InboxThreadMessage> cachedMessages = loadMessages(helper, threadId);

                    final HashMap<String, InboxThreadMessage> cachedMessageMap =
                            new HashMap<String, InboxThreadMessage>();
                    for (InboxThreadMessage message : cachedMessages) {
                        cachedMessageMap.put(message.getId(), message);
                    }

                    // Update each message if it is cached, otherwise create it
                    for (InboxThreadMessage newMessage : messages) {
                        final String id = newMessage.getId();
                        if (cachedMessageMap.containsKey(id)) {
                            dao.update(newMessage);
                        } else {
                            dao.create(newMessage);
                        }
                        cachedMessageMap.remove(id);
                    }

                    return null;
                }
            });
        }
    }

    /**
     * Builds a JSON object naming two queries. "ids" fetches the id and name of every recipient of
     * the thread, and "messages" fetches that thread's messages created before until. until is in
     * milliseconds and is divided by 1000 into whole seconds, so 12345678 becomes 12345.
     */
    public static String buildMessagesQuery(String threadId, final long until) {
        String fqlTemplate = "{"
                + "\"ids\":\"SELECT id, name FROM profile WHERE id IN (SELECT recipients FROM thread WHERE thread_id=%THREAD_ID%)\","
                + "\"messages\":\"SELECT message_id,author_id,body,created_time,attachment FROM message WHERE thread_id ="
                + "%THREAD_ID% AND created_time < %UNTIL_TIME%\"" + "}";

        // Every occurrence of each placeholder is replaced, so threadId is written unquoted into
        // both queries.
        return fqlTemplate.replaceAll("%THREAD_ID%", threadId).replaceAll(
                "%UNTIL_TIME%", String.valueOf(until / 1000));
    }

}
