/*
 * Stores the app's local data in one SQLite database: languages, the user's account, chat messages
 * and their attached files, experts, chat partners, and cached API responses. Callers share one
 * instance from getInstance, and each method opens the database through the helper on demand.
 * Messages link to file rows through message_files.localMessageID = messages.id, and partners link
 * to their latest message through messaging_partner.lastServerMessageID =
 * messages.serverMessageID; the thread and partner queries read these joins back into Message and
 * Partner objects. Several writes are upserts: a check for an existing row is followed by an
 * update or an insert.
 */
package com.talmetec.teleyare.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.model.Message;
import com.talmetec.teleyare.messaging.model.MessageMultiPart;
import com.talmetec.teleyare.messaging.model.Partner;
import com.talmetec.teleyare.messaging.vm.MessageModel;
import com.talmetec.teleyare.models.LanguageModel;
import com.talmetec.teleyare.models.user.User;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DBHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "raveshyar.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table and recreates it, so all stored data is lost.
     */
    private static int DB_VERSION = 29;

    /**
     * Process-wide instance handed out by getInstance; it keeps whichever Context was passed last.
     */
    private static DBHelper mInstance;
    private Language language;
    /**
     * Passed to the Message, Partner and Language objects built while reading rows, so they get
     * the most recent caller's Context.
     */
    private Context mContext;

    public final static String TABLE_LANGUAGE = "language";

    public final static String TABLE_ACCOUNT = "my_account";

    public final static String TABLE_MESSAGES = "messages";

    public final static String TABLE_EXPERTS = "experts";

    public final static String TABLE_MESSAGE_FILES = "message_files";

    public final static String TABLE_MESSAGING_PARTNER = "messaging_partner";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ABBR = "abbr";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DIRECTION = "direction";
    public static final String COLUMN_DEFAULT = "def";
    public static final String COLUMN_VERSION = "version";
    /**
     * Despite the constant's name, it holds the "flag" column name used for the language's flag
     * icon URL.
     */
    public static final String COLUMN_FRAG = "flag";
    public static final String TABLE_RESPONSE_CACHE = "response_cache";
    public static final String COLUMN_RESPONSE = "response";
    public static final String COLUMN_API = "api";

    public DBHelper(Context context) {

        // The helper only records the name and version here; the file is opened and onCreate or
        // onUpgrade runs lazily on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DB_VERSION);
        mContext = context;
    }

    public static DBHelper getInstance(Context ctx) {

        // The first call creates the shared helper. Later calls reuse it and only swap in the new
        // Context, so a second Context never opens a second connection.
        if (mInstance == null) {
            mInstance = new DBHelper(ctx);
        } else {
            mInstance.mContext = ctx;
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // Each table gets an auto-increment integer id, and IF NOT EXISTS lets onCreate run again
        // after dropTables. The language columns match the keys written by m_getContentValueOf.
        db.execSQL(
                "CREATE  TABLE  IF NOT EXISTS " + TABLE_LANGUAGE + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,"
                        + " name TEXT,"
                        + " abbr TEXT," + " version INTEGER," + " flag TEXT," + " date INTEGER,"
                        + " def INTEGER," + " direction TEXT )"
        );

        db.execSQL(
                "CREATE  TABLE  IF NOT EXISTS " + TABLE_ACCOUNT + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,"
                        + " fullname TEXT, phone_number TEXT,avatar text,credit TEXT )"
        );

        // serverMessageID is stored as TEXT. type holds the sender side ("isMine" or the opponent
        // value), and sendTime is the sort key used by every message query.
        db.execSQL(
                "CREATE  TABLE  IF NOT EXISTS " + TABLE_MESSAGES + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " + " partnerUUID TEXT,serverMessageID TEXT,"
                        + "fromUUID TEXT, " + " toUUID TEXT, " + " type TEXT, "
                        + " fileID text, " + " linkData text, " +
                        " messageType text, " + " message text, " + " systemMessage text, " + " threadID text, status text, jsonData text, sendTime text, buttonData TEXT " + " )"
        );

        db.execSQL(
                "CREATE  TABLE  IF NOT EXISTS " + TABLE_EXPERTS + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " + " fullname TEXT," + " avatar text," + " UUID TEXT )"
        );

        // localMessageID holds the messages.id of the message the file belongs to; status is
        // compared with MessageEntity.FILE_COMPLETE_STATUS when threads are read.
        db.execSQL(
                "CREATE  TABLE  IF NOT EXISTS " + TABLE_MESSAGE_FILES + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,"
                        + " serverFileID int," + " localMessageID int," + " fileName TEXT," + " filePath TEXT," + " fileType TEXT," + " fileSize TEXT," + " fileUrl TEXT," + " status TEXT," + " createdAt TEXT )"


        );

        // lastServerMessageID is joined to messages.serverMessageID in getPartners, and
        // unSeenCount is summed by getUnReadMessageCount.
        db.execSQL(
                "CREATE  TABLE  IF NOT EXISTS " + TABLE_MESSAGING_PARTNER + " ("
                        + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE ,"
                        + " fromUUID TEXT, expertNum TEXT,"
                        + " toUUID TEXT, " + " partnerUUID TEXT, " + " totalCount int, " + " isBlocked TEXT," + " lastServerMessageID int, " + " lastSyncTime TEXT, " + " unSeenCount int " + " )"
        );


        db.execSQL("CREATE  TABLE  IF NOT EXISTS " + TABLE_RESPONSE_CACHE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , "
                + COLUMN_API + " TEXT, " + COLUMN_RESPONSE + " TEXT, " + COLUMN_DATE + " INTEGER" + ")");

        // Seeds the Persian language row on every fresh create, including the rebuild done by
        // onUpgrade. It uses the db passed in because the helper cannot reopen itself while
        // onCreate is running.
        insertLanguage(db, LanguageModel.getPersianLanguage());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The upgrade does not migrate anything: whatever the old and new versions are, every
        // table is dropped and rebuilt empty except for the seeded language row.
        dropTables(db);
        onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        // IF EXISTS keeps this from failing when a table was never created, for example on a
        // partially built database.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPERTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE_FILES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGING_PARTNER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESPONSE_CACHE);

    }


    /**
     * Convenience overload that opens the writable database and delegates to the overload below.
     */
    public boolean insertLanguage(LanguageModel langModel) {

        SQLiteDatabase db = this.getWritableDatabase();
        return insertLanguage(db, langModel);
    }

    /**
     * The insert's return value is not checked, so true is returned even if the insert fails.
     */
    public boolean insertLanguage(SQLiteDatabase db, LanguageModel langModel) {

        ContentValues cv = m_getContentValueOf(langModel);
        db.insert(TABLE_LANGUAGE, null, cv);
        return true;
    }

    public boolean updateLanguage(LanguageModel langModel) {

        ContentValues cv = m_getContentValueOf(langModel);
        // Rows are matched by abbreviation, so every language row with that abbr gets the new
        // values; String.valueOf turns a null abbreviation into the text "null".
        String where = COLUMN_ABBR + "=?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_LANGUAGE, cv, where, new String[]{String.valueOf(langModel.getAbbreviation())});
        return true;
    }

    /**
     * Returns an open cursor over the language row with this id; the caller must close it.
     */
    public Cursor getData(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_LANGUAGE + " where id=?", new String[]{Integer.toString(id)});
        return res;
    }

    public int numberOfRows() {

        SQLiteDatabase db = this.getReadableDatabase();
        int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_LANGUAGE);
        return numRows;
    }

    /**
     * Deletes from the language table by id and returns the number of rows removed (0 when the id
     * does not exist).
     */
    public Integer deleteContact(Integer id) {

        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_LANGUAGE, "id = ? ", new String[]{Integer.toString(id)});
    }

    /**
     * Collects the name column of every language row, in whatever order SQLite returns them.
     */
    public ArrayList<String> getAllLanguage() {

        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + TABLE_LANGUAGE, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            array_list.add(res.getString(res.getColumnIndex(COLUMN_NAME)));
            res.moveToNext();
        }
        return array_list;
    }

    /**
     * Empties the account table with DELETE, so the table and its schema stay in place.
     */
    public void dropMyAccountTable() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_ACCOUNT);
    }

    /**
     * Clears message, partner, file and expert data; the language, account and response-cache
     * tables are kept.
     */
    public void deleteMessagingTables() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_MESSAGES);
        db.execSQL("DELETE FROM " + TABLE_MESSAGING_PARTNER);
        db.execSQL("DELETE FROM " + TABLE_MESSAGE_FILES);
        db.execSQL("DELETE FROM " + TABLE_EXPERTS);
    }

    /**
     * Keys here must match the language column names created in onCreate; getDefault fills the
     * "def" column.
     */
    private ContentValues m_getContentValueOf(LanguageModel langModel) {

        ContentValues cv = new ContentValues();
        cv.put("name", langModel.getName());
        cv.put("abbr", langModel.getAbbreviation());
        cv.put("date", langModel.getDate());
        cv.put("direction", langModel.getDirection());
        cv.put("def", langModel.getDefault());
        cv.put("version", langModel.getVersion());
        cv.put("flag", langModel.getFlagIconUrl());
        return cv;
    }

    /**
     * Probes the language table with its expected columns. If the query throws, for example
     * because a column is missing, the whole schema is rebuilt through onUpgrade; the version
     * arguments are ignored there.
     */
    private void m_initDatabase() {

        try {
            SQLiteDatabase database = this.getWritableDatabase();
            String[] columns =
                    {COLUMN_ID, "name", "abbr", "date", "direction", "def", "version", "flag"};
            database.query(TABLE_LANGUAGE, columns, null, null, null, null, null);
        } catch (Exception ex) {
            onUpgrade(this.getWritableDatabase(), 1, 1);
        }
    }

    /**
     * Generic insert into any table; returns the new row id, or -1 if SQLite rejects the row.
     */
    public long INSERT(ContentValues values, String tableName) {

        SQLiteDatabase db = this.getReadableDatabase();
        long id = db.insert(tableName, null, values);
        return id;
    }

    /**
     * The column name in where is put straight into the SQL, and only value is bound. The result
     * is true when at least one row matches.
     */
    public boolean EXIST(String fromtable, String where, String value) {

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select id from " + fromtable + " where " + where + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(value)});

        boolean exist = false;

        if (cursor.getCount() == 0)
            exist = false;
        else
            exist = true;

        cursor.close();

        return exist;
    }

    public void UPDATE(ContentValues values, String tableName, String where, String whereValue) {

        SQLiteDatabase db = this.getReadableDatabase();

        // Updates every row whose where column equals whereValue; the column name is concatenated
        // into the clause.
        db.update(tableName, values, where + "  = ? ", new String[]{whereValue});

    }

    /**
     * Returns an open cursor positioned before the first row; the caller must move it and close
     * it.
     */
    public Cursor FIND(String fromtable, String where, String value) {

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT *  FROM " + fromtable + " WHERE " + where + " = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(value)});

        return cursor;
    }

    /**
     * Inserts one chat message and, when a file is given, its file row. If serverMessageID is
     * non-empty and already stored, nothing is written and the parsed server id is returned
     * instead of a local row id. serverMessageID must not be null, and fileID must parse as a long
     * whenever file is non-null.
     */
    public Long insertMessage(String partnerUUID, String fromUserUUID, String toUserUUID,
                              String type, String fileID, String linkData, String message,
                              String messageType, String threadID,
                              String status, String jsonData, String buttonData,
                              String sendTime, String serverMessageID,
                              File file, String systemMessage) {

        Long id;

        // Example: serverMessageID "57" already in the table returns 57L; an empty serverMessageID
        // always takes the insert path.
        if ((!serverMessageID.equals("")) && checkExistMessageByServerMessageID(Long.parseLong(serverMessageID))) {
            id = Long.parseLong(serverMessageID);
        } else {
            SQLiteDatabase db = this.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("partnerUUID", partnerUUID);
            values.put("fromUUID", fromUserUUID);
            values.put("toUUID", toUserUUID);
            values.put("type", type);
            values.put("serverMessageID", serverMessageID);
            values.put("fileID", fileID);
            values.put("linkData", linkData);
            values.put("message", message);
            values.put("systemMessage", systemMessage);
            values.put("messageType", messageType);
            values.put("threadID", threadID);
            values.put("status", status);
            values.put("jsonData", jsonData);
            values.put("sendTime", sendTime);
            values.put("buttonData", buttonData);
            // The new local row id becomes the file row's localMessageID, which links the two in
            // getMessagingThreads.
            id = db.insert(TABLE_MESSAGES, null, values);
            if (file != null) {
                insertFileByLocalMessageID(file, id, "file", Long.parseLong(fileID));
            }
        }

        return id;
    }


    /**
     * Records a file that is already on disk for a local message; its status is set to complete
     * immediately and createdAt is a locale-formatted date-time string.
     */
    public Long insertFileByLocalMessageID(File file, Long localMessageID, String fileType, long serverFileID) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("serverFileID", serverFileID);
        values.put("localMessageID", localMessageID);
        values.put("fileName", file.getName());
        values.put("filePath", file.getPath());
        values.put("fileType", fileType);
        values.put("fileSize", file.length());
        values.put("status", MessageEntity.FILE_COMPLETE_STATUS);
        values.put("createdAt", DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));

        return db.insert(TABLE_MESSAGE_FILES, null, values);
    }

    /**
     * Upsert keyed by expert UUID: existing rows get a new avatar and name, otherwise a row is
     * inserted.
     */
    public void updateExpertInfo(String expertUUID, String avatar, String fullname) {

        if (this.checkExistExpertByUUID(expertUUID)) {
            this.updateExpertInfoByID(expertUUID, avatar, fullname);
        } else {
            this.insertExpertInfo(expertUUID, avatar, fullname);
        }
    }

    protected boolean updateExpertInfoByID(String expertUUID, String avatar, String fullname) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("avatar", avatar);
        values.put("fullname", fullname);

        // Only avatar and fullname change; the UUID used as the key stays the same.
        db.update(TABLE_EXPERTS, values, " UUID = ? ", new String[]{expertUUID});

        return true;
    }

    protected Long insertExpertInfo(String expertUUID, String avatar, String fullname) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("UUID", expertUUID);
        values.put("avatar", avatar);
        values.put("fullname", fullname);

        return db.insert(TABLE_EXPERTS, null, values);
    }

    /**
     * Applies the result of sending a local message: the row found by local id gets its status,
     * send time and server id.
     */
    public boolean updateMessage(Long id, String status, String sendTime, Long serverMessageID) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("status", status);
        values.put("sendTime", sendTime);
        values.put("serverMessageID", serverMessageID);

        db.update(TABLE_MESSAGES, values, " id = ? ", new String[]{Long.toString(id)});

        return true;
    }

    /**
     * Same as the overload above, and it also stores the system message text.
     */
    public boolean updateMessage(Long id, String status, String sendTime, Long serverMessageID, String systemMessage) {


        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("status", status);
        values.put("sendTime", sendTime);
        values.put("systemMessage", systemMessage);
        values.put("serverMessageID", serverMessageID);
        db.update(TABLE_MESSAGES, values, " id = ? ", new String[]{Long.toString(id)});
        return true;
    }

    public boolean updateMessageStatus(Long serverMessageID, String status) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);

        // Keyed by server id; serverMessageID + "" makes a null id the text "null", which matches
        // no row.
        db.update(TABLE_MESSAGES, values, " serverMessageID = ? ", new String[]{serverMessageID + ""});

        return true;
    }

    public boolean updateStatusMessagesByPartnerUUID(String PartnerUUID, String status) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);

        // SQLite column names are case-insensitive, so PartnerUUID matches the partnerUUID column;
        // all of this partner's messages get the status.
        db.update(TABLE_MESSAGES, values, " PartnerUUID = ? ", new String[]{PartnerUUID});

        return true;
    }

    public boolean checkExistMessageByServerMessageID(Long serverMessageID) {

        boolean exist = false;

        SQLiteDatabase db = this.getReadableDatabase();

        // The numeric id is put into the SQL as a quoted literal; this works because
        // serverMessageID is stored as TEXT.
        String selectQuery = "select id from " + TABLE_MESSAGES + " where " + "serverMessageID" + "=\"" + serverMessageID + "\"";

        Cursor cursor = db.rawQuery(selectQuery, null);


        if (cursor.getCount() != 0) {
            exist = true;
        }
        cursor.close();

        return exist;
    }

    /**
     * Builds the message list for one partner, newest first, and joins each message with its file
     * row, if any. File messages are returned only when their file row's status is complete; those
     * with no file row (null fileStatus) are skipped.
     */
    public ArrayList<Message> getMessagingThreads(String partnerUUID, int start, int number) {

        ArrayList<Message> messagingThreadsArr = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        // A LEFT JOIN keeps text messages, which have no file row. f.status is aliased to
        // fileStatus so it does not clash with m.status in the result.
        String selectQuery = "select " +
                "m.*," +
                "f.filePath," +
                "f.serverFileID," +
                "f.fileSize," +
                "f.fileName," +
                "f.status as fileStatus," +
                "f.fileUrl " +
                "from messages as m left join message_files as f on m.id = f.localMessageID  " +
                "where m.partnerUUID=? order by sendTime DESC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(partnerUUID)});

        Message messagingThread;

        cursor.moveToFirst();


        while (!cursor.isAfterLast()) {
            messagingThread = new Message(mContext);
            messagingThread.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
            messagingThread.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            messagingThread.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            messagingThread.setSystemMessage(cursor.getString(cursor.getColumnIndex("systemMessage")));
            // Position 0 is the newest row because of the DESC order, so only that message is
            // flagged as the last one.
            if (cursor.getPosition() == 0) {
                messagingThread.setLastMessage(true);
            }

            if (messagingThread.getMessageType().equals(MessageEntity.MESSAGE_TYPE_FILE)) {
                MessageMultiPart messageMultiPart = new MessageMultiPart();
                messageMultiPart.setFileID(cursor.getLong(cursor.getColumnIndex("serverFileID")));
                messageMultiPart.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
                // Appending "" turns a null file status into the text "null".
                messageMultiPart.setFileStatus(cursor.getString(cursor.getColumnIndex("fileStatus")) + "");
                messageMultiPart.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
                messageMultiPart.setFileType(MessageEntity.MESSAGE_TYPE_FILE);
                messageMultiPart.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                messageMultiPart.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));

                messagingThread.setMessageMultiPart(messageMultiPart);
            }

            // Only the exact string "isMine" marks the message as the user's own; any other type
            // value counts as the partner's.
            if (cursor.getString(cursor.getColumnIndex("type")).equals("isMine")) {
                messagingThread.setMine(true);
            } else {
                messagingThread.setMine(false);
            }
            messagingThread.setId(cursor.getLong(cursor.getColumnIndex("id")));
            // serverMessageID is read as an int from the TEXT column; SQLite converts the numeric
            // text.
            messagingThread.setServerMessageID(cursor.getInt(cursor.getColumnIndex("serverMessageID")));
            messagingThread.setDate(cursor.getString(cursor.getColumnIndex("sendTime")));
            if (messagingThread.getMessageType().equals(MessageEntity.MESSAGE_TYPE_FILE)) {
                if (cursor.getString(cursor.getColumnIndex("fileStatus")) != null) {
                    if (cursor.getString(cursor.getColumnIndex("fileStatus")).equals(MessageEntity.FILE_COMPLETE_STATUS)) {
                        messagingThreadsArr.add(messagingThread);
                    }

                }
            } else {
                messagingThreadsArr.add(messagingThread);
            }
            cursor.moveToNext();
        }
        cursor.close();

        return messagingThreadsArr;
    }

    /**
     * Runs arbitrary SQL without bound arguments and returns the open cursor for the caller to
     * close.
     */
    public Cursor rawQuery(String query) {

        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery(query, null);
    }

    /**
     * Builds the conversation list: one entry per partner row whose lastServerMessageID matches a
     * stored message, ordered by that message's sendTime, newest first. Partners without that
     * message are left out by the inner join, while the left join to experts leaves fullname and
     * avatar null for unknown experts.
     */
    public ArrayList<Partner> getPartners() {

        ArrayList<Partner> partnerArr = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT " + TABLE_MESSAGING_PARTNER + "." + "expertNum" + "," + TABLE_MESSAGING_PARTNER + ".isBlocked" + "," + "  " + TABLE_MESSAGING_PARTNER + ".unSeenCount as cnt," +
                TABLE_MESSAGING_PARTNER + "." + "lastSyncTime" + ","
                + TABLE_MESSAGING_PARTNER + "." + "lastServerMessageID" + " " + "," + TABLE_EXPERTS + "." + "fullname" +
                "," + TABLE_EXPERTS + "." + "avatar" + ", " + TABLE_MESSAGING_PARTNER + "." + "partnerUUID" + " ," + "  " + TABLE_MESSAGING_PARTNER + "." + "partnerUUID" + " , " + TABLE_MESSAGES +
                "." + "type" + " as type" + ", " + TABLE_MESSAGES + "." + "messageType" + " as messageType" + ", " + TABLE_MESSAGES + "." + "message" + ", "
                + TABLE_MESSAGES + "." + "sendTime" + ", " + TABLE_MESSAGES + "." + "status" + " FROM " + TABLE_MESSAGING_PARTNER + " left join " + TABLE_EXPERTS +
                " on experts.uuid = messaging_partner.partnerUUID inner join messages on messaging_partner." + "lastServerMessageID" + " = messages." +
                "serverMessageID" + " order by messages.sendTime DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        Partner partner;

        cursor.moveToFirst();

        language = Language.getInstance(mContext);

        while (!cursor.isAfterLast()) {
            partner = new Partner(mContext);
            partner.setPartnerUUID(cursor.getString(cursor.getColumnIndex("partnerUUID")));
            partner.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
            // Only the string "1" means blocked; any other value leaves the partner unblocked.
            if (cursor.getString(cursor.getColumnIndex("isBlocked")).equals("1")) {
                partner.setBlocked(true);
            } else {
                partner.setBlocked(false);
            }
            String message = cursor.getString(cursor.getColumnIndex("message"));
            // Builds the preview text. Example: the user's own file message "hi" becomes the "me"
            // text + ": hi" followed by the "file" text.
            if (cursor.getString(cursor.getColumnIndex("type")).equals(MessageEntity.USER_TYPE_IS_MINE)) {
                message = Language.getInstance(mContext).getText("me") + ": " + message;
            }
            if (cursor.getString(cursor.getColumnIndex("messageType")).equals(MessageEntity.MESSAGE_TYPE_FILE)) {
                message = message + Language.getInstance(mContext).getText("file");
            }
            partner.setLastMessage(message);

            partner.setUserPhotoLink(cursor.getString(cursor.getColumnIndex("avatar")));
            partner.setExpertNum(cursor.getString(cursor.getColumnIndex("expertNum")));
            partner.setUnSeenCount(cursor.getInt(cursor.getColumnIndex("cnt")));
            // Appending "" turns a null sync time into "null".
            partner.setLastSyncTime(cursor.getString(cursor.getColumnIndex("lastSyncTime")) + "");
            partner.setLastServerMessageID(cursor.getInt(cursor.getColumnIndex("lastServerMessageID")));

            partnerArr.add(partner);
            cursor.moveToNext();
        }
        cursor.close();

        return partnerArr;
    }

    public int getUnReadMessageCount() {

        SQLiteDatabase db = this.getReadableDatabase();

        // SUM over all partner rows gives the total unseen count for the badge; an aggregate with
        // no GROUP BY still returns one row.
        String sql = "SELECT SUM(unSeenCount) as cnt" + " FROM " + TABLE_MESSAGING_PARTNER + " ";
        Cursor cursor = db.rawQuery(sql, null);
        int total = 0;
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    public void deleteThreadByPartnerUUID(String partnerUUID) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The partner row is removed before the messages, and both deletes are keyed by the same
        // bound partnerUUID.
        db.execSQL("DELETE FROM " + TABLE_MESSAGING_PARTNER + " WHERE " + "partnerUUID" + "=?", new Object[]{String.valueOf(partnerUUID)});
        db.execSQL("DELETE FROM " + TABLE_MESSAGES + " WHERE " + "partnerUUID" + "=?", new Object[]{String.valueOf(partnerUUID)});
        // Closing here closes the shared helper's connection; the next getReadableDatabase or
        // getWritableDatabase call opens it again.
        db.close();
    }

    public void deleteMessage(long localMessageID) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by local row id; only the message row is removed here.
        db.execSQL("DELETE FROM " + TABLE_MESSAGES + " WHERE " + "id" + "='" + localMessageID + "'");
        db.close();
    }

    public void setUploadFileStatus(long localMessageID, String status) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Updates the status of every file row attached to this local message id.
        db.update(TABLE_MESSAGE_FILES, values, " localMessageID = ? ", new String[]{localMessageID + ""});
    }

    /**
     * Exceptions are printed and swallowed, so a failed lookup reports false and updateExpertInfo
     * then inserts.
     */
    protected boolean checkExistExpertByUUID(String uuid) {

        boolean exist = false;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selectQuery = "select id from " + TABLE_EXPERTS + " where " + "UUID" + "=?";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(uuid)});

            if (cursor.getCount() != 0) {
                exist = true;
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Returns an empty User when no row matches; name, uuid and avatar are set only when a row
     * exists.
     */
    protected User getExpertInfoByUUID(String expertUUID) {

        User expert = new User();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * " + "from " + TABLE_EXPERTS + " where UUID=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{expertUUID + ""});
        if (cursor.getCount() > 0) {

            cursor.moveToFirst();
            expert.setName(cursor.getString(cursor.getColumnIndex("fullname")));
            expert.setUuid(expertUUID);
            expert.setProfileImageIDLinks(cursor.getString(cursor.getColumnIndex("avatar")));

        }
        cursor.close();
        return expert;
    }

    /**
     * Returns at most Count of the partner's messages, newest first, with body, status and date
     * filled in. Count is put directly into LIMIT, so 0 gives an empty list.
     */
    protected ArrayList<MessageModel> getLatestMessageByPartnerUUID(String partnerUUID, int Count) {

        ArrayList<MessageModel> threadArr = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * " +
                "From " + TABLE_MESSAGES + "  where " + "partnerUUID" + "=?" + " order by " + "sendTime" + " " + "DESC" + " LIMIT " + Count;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(partnerUUID)});
        MessageModel item;

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            item = new MessageModel();

            item.setBody(cursor.getString(cursor.getColumnIndex("message")));
            item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            item.setDate(cursor.getString(cursor.getColumnIndex("sendTime")));

            threadArr.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return threadArr;
    }

    public long getLatestSendTimeMessage() {

        SQLiteDatabase db = this.getReadableDatabase();
        // MAX is an aggregate, so the cursor holds exactly one row and the loop reads it once;
        // 100000 stays only if the cursor comes back empty.
        String max =
                "SELECT MAX(" + "sendTime" + ")" + " as " + "sendTime" +
                        " From " + TABLE_MESSAGES + "  order by " + "sendTime" + " ";
        long latestTime = 100000;
        Cursor cursor = db.rawQuery(max, null);

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                latestTime = cursor.getLong(cursor.getColumnIndex("sendTime"));
                cursor.moveToNext();
            }
        }
        cursor.close();

        return latestTime;
    }

    /**
     * Finds the smallest sendTime among the partner's opponent messages that are not yet seen, and
     * scales it. Example: 1700000000000 becomes 1700000000 after the division, while a value of
     * 1000 or less takes the other branch, so 500 becomes -500.
     */
    public long getLatestUnSeenMessage(String partnerUUID) {

        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement stmt = db.compileStatement(
                "Select min("
                        + "sendTime" +
                        ")" +
                        " From " + TABLE_MESSAGES +
                        " where " + "partnerUUID" + "=?" +
                        " and " + "type" + "=" + "'" + MessageEntity.USER_TYPE_OPPONENT + "'" +
                        " and " + "  " + "status" + " != " + "'" + MessageEntity.MESSAGE_SEEN_STATUS + "'"
        );
        // The partner UUID is bound to the statement's single placeholder; the type and status
        // values are literals in the SQL.
        stmt.bindString(1, String.valueOf(partnerUUID));
        long latestTime = 0;
        // The compiled statement is run again for each simpleQueryForLong call, so the comparison
        // and the returned value come from separate executions.
        if ((stmt.simpleQueryForLong()) > 1000) {

            latestTime = (stmt.simpleQueryForLong()) / 1000;
        } else {
            latestTime = (stmt.simpleQueryForLong()) - 1000;
        }
        stmt.close();

        return latestTime;
    }

    /**
     * Marks every opponent message of this partner as seen, whatever its sendTime; the user's own
     * messages are left as they are.
     */
    public void setSeenMessagesStatus(String partnerUUID, long latestSeenTime) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", MessageEntity.MESSAGE_SEEN_STATUS);
        String conditions = "partnerUUID" + "=? AND " + "type" + "=?";
        String args[] = {partnerUUID, MessageEntity.USER_TYPE_OPPONENT};
        db.update(TABLE_MESSAGES, values, conditions, args);
    }

    /**
     * Upsert keyed by api: the stored response and its millisecond timestamp are replaced if a row
     * exists, otherwise a new row is inserted.
     */
    public void setCacheResponse(String Api, String response) {

        long date = System.currentTimeMillis();

        if (checkExistResponseCache(Api))
            updateResponseCache(Api, response, date);
        else
            insertResponseCache(Api, response, date);

    }

    private boolean checkExistResponseCache(String api) {

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "select id from " + TABLE_RESPONSE_CACHE + " where " + "api" + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(api)});

        boolean exist = cursor.getCount() != 0;
        cursor.close();
        return exist;
    }

    private boolean updateResponseCache(String api, String response, long date) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put(COLUMN_API, api);
        values.put(COLUMN_RESPONSE, response);
        values.put(COLUMN_DATE, date);

        db.update(TABLE_RESPONSE_CACHE, values, " api = ? ", new String[]{api});

        return true;
    }

    private Long insertResponseCache(String api, String response, long date) {

        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_API, api);
        values.put(COLUMN_RESPONSE, response);
        values.put(COLUMN_DATE, date);

        return db.insert(TABLE_RESPONSE_CACHE, null, values);
    }

    /**
     * Reads the response from the first row for this api, so a cache row must already exist. With
     * no row, the cursor stays before the first row and getString throws.
     */
    public String getCacheResponse(String api) {

        Cursor cursor = FIND(TABLE_RESPONSE_CACHE, COLUMN_API, api);
        cursor.moveToFirst();
        String response = cursor.getString(cursor.getColumnIndex(COLUMN_RESPONSE));
        cursor.close();
        return response;
    }


}
