/*
 * Manages the app's local SQLite database, which holds a member directory and two chat tables, one
 * for conversations and one for messages. Each nested contract supplies a table name, its column
 * names, a SELECTION array listing every column for queries, and the CREATE_TABLE statement that
 * createTables runs. A new database gets all three tables in onCreate. Any version change in
 * onUpgrade, and any call to clearAll, drops the tables and recreates them empty, so no stored
 * rows survive. Raising DB_VERSION is how a schema edit reaches existing installs.
 */
package prilatia.net.optixapp.utilities;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;

public class OptixDb extends SQLiteOpenHelper {
    public static final String DB_NAME = "optixapp.db";
    /**
     * onCreate runs only for a new database file, so changing any CREATE_TABLE string needs this
     * number raised, which wipes every table through onUpgrade. Lowering the number reaches
     * SQLiteOpenHelper's default onDowngrade, which throws.
     */
    public static final int DB_VERSION = 2;

    @Inject
    public OptixDb(PrilatiaApplication app) {
        // No cursor factory and no error handler are passed, so SQLiteOpenHelper uses its
        // defaults. The file is opened lazily, on the first getWritableDatabase or
        // getReadableDatabase call.
        super(app, DB_NAME, null, DB_VERSION, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored: every upgrade discards all data instead of migrating
        // it.
        clearAll(db);
    }

    /**************************************************************************
     *          CLEAR ALL
     **************************************************************************/
    public void clearAll() {
        // Opens the database, creating it if needed, then wipes it, leaving empty tables with the
        // current schema.
        clearAll(this.getWritableDatabase());
    }

    private void clearAll(SQLiteDatabase db) {
        // Dropping must come first, because CREATE TABLE without IF NOT EXISTS fails when the
        // table still exists.
        dropTables(db);
        createTables(db);
    }

    /**************************************************************************
     *          DROP TABLES
     **************************************************************************/
    private void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets this run even where a table was never created. The drop order does not
        // matter, since no table references another.
        db.execSQL("DROP TABLE IF EXISTS " + MemberContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ChatConversationContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ChatMessageContract.TABLE_NAME);
    }

    /**************************************************************************
     *          CREATE TABLES
     **************************************************************************/
    private void createTables(SQLiteDatabase db) {
        db.execSQL(MemberContract.CREATE_TABLE);
        db.execSQL(ChatConversationContract.CREATE_TABLE);
        db.execSQL(ChatMessageContract.CREATE_TABLE);
    }

    /**************************************************************************
     *          CONTRACTS
     **************************************************************************/
    public static final class MemberContract implements BaseColumns {
        public static final String TABLE_NAME = "venue_members";

        public static final String COLUMN_MEMBER_ID = "member_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_SURNAME = "surname";
	    public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_IMAGE_URL = "image_url";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_PROFESSION = "profession";
        public static final String COLUMN_COMPANY = "company";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_SYNC_TIMESTAMP = "sync_timestamp";

        /**
         * Lists every column in the same order as CREATE_TABLE, with _ID first, for use as a query
         * projection. A new column must be added to both.
         */
        public static final String[] SELECTION = {_ID,
                COLUMN_MEMBER_ID, COLUMN_USER_ID, COLUMN_NAME, COLUMN_SURNAME, COLUMN_EMAIL, COLUMN_IMAGE_URL,
                COLUMN_STATUS, COLUMN_TYPE, COLUMN_PROFESSION, COLUMN_COMPANY, COLUMN_TITLE, COLUMN_SYNC_TIMESTAMP};

        /**
         * member_id and user_id are UNIQUE, so a plain insert repeating either value fails,
         * although SQLite allows several rows to hold NULL in them. _ID, declared INTEGER PRIMARY
         * KEY, is the rowid.
         */
        static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +

                        COLUMN_MEMBER_ID + " INTEGER UNIQUE," +
                        COLUMN_USER_ID + " INTEGER UNIQUE," +
                        COLUMN_NAME + " TEXT," +
                        COLUMN_SURNAME + " TEXT," +
                        COLUMN_EMAIL + " TEXT," +
                        COLUMN_IMAGE_URL + " TEXT," +
                        COLUMN_STATUS + " TEXT," +
                        COLUMN_TYPE + " TEXT," +
                        COLUMN_PROFESSION + " TEXT," +
                        COLUMN_COMPANY + " TEXT," +
                        COLUMN_TITLE + " TEXT," +
                        COLUMN_SYNC_TIMESTAMP + " INTEGER" +
                ")";
    }

    public static final class ChatConversationContract implements BaseColumns {
        public static final String TABLE_NAME = "chat_conversations";

        public static final String COLUMN_FROM_USER_ID = "from_user_id";
        public static final String COLUMN_FROM_USER_NAME = "from_user_name";
        public static final String COLUMN_LAST_MESSAGE = "last_message";
        public static final String COLUMN_CREATED = "created_at";
        public static final String COLUMN_UNREAD_MESSAGE_COUNT = "unread_message_count";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_CHAT_PERSON_USER_ID = "chat_person_user_id";
        public static final String COLUMN_LOCAL_TIMESTAMP = "local_timestamp";

        public static final String[] SELECTION = {
                _ID, COLUMN_FROM_USER_ID, COLUMN_FROM_USER_NAME, COLUMN_LAST_MESSAGE, COLUMN_CREATED,
                COLUMN_UNREAD_MESSAGE_COUNT, COLUMN_IMAGE, COLUMN_CHAT_PERSON_USER_ID, COLUMN_LOCAL_TIMESTAMP};

        /**
         * chat_person_user_id is this table's only UNIQUE column, so there is at most one row per
         * non-null chat partner. The creation column is named created_at here but created in
         * chat_messages.
         */
        static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +

                        COLUMN_FROM_USER_ID + " INTEGER," +
                        COLUMN_FROM_USER_NAME + " TEXT," +
                        COLUMN_LAST_MESSAGE + " TEXT," +
                        COLUMN_CREATED + " INTEGER," +
                        COLUMN_UNREAD_MESSAGE_COUNT + " INTEGER," +
                        COLUMN_IMAGE + " TEXT," +
                        COLUMN_CHAT_PERSON_USER_ID + " INTEGER UNIQUE," +
                        COLUMN_LOCAL_TIMESTAMP + " INTEGER" +
                ")";
    }

    public static final class ChatMessageContract implements BaseColumns {
        public static final String TABLE_NAME = "chat_messages";

        public static final String COLUMN_MESSAGE_SERVER_ID = "message_server_id";
        public static final String COLUMN_FROM_USER_ID = "from_user_id";
        public static final String COLUMN_TO_USER_ID = "to_user_id";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_CREATED = "created";
        public static final String COLUMN_SENDER_NAME = "sender_name";
        public static final String COLUMN_RECEIVER_NAME = "receiver_name";
        public static final String COLUMN_SENDER_TITLE = "sender_title";
        public static final String COLUMN_LOCAL_TIMESTAMP = "local_timestamp";

        public static final String[] SELECTION = {
                _ID, COLUMN_MESSAGE_SERVER_ID, COLUMN_FROM_USER_ID, COLUMN_TO_USER_ID, COLUMN_MESSAGE,
                COLUMN_STATUS, COLUMN_CREATED, COLUMN_SENDER_NAME, COLUMN_RECEIVER_NAME, COLUMN_SENDER_TITLE, COLUMN_LOCAL_TIMESTAMP};

        /**
         * No column here is UNIQUE, so repeated message_server_id values are stored as separate
         * rows. status is INTEGER in this table but TEXT in venue_members.
         */
        static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        _ID + " INTEGER PRIMARY KEY," +

                        COLUMN_MESSAGE_SERVER_ID + " INTEGER," +
                        COLUMN_FROM_USER_ID + " INTEGER," +
                        COLUMN_TO_USER_ID + " INTEGER," +
                        COLUMN_MESSAGE + " TEXT," +
                        COLUMN_STATUS + " INTEGER," +
                        COLUMN_CREATED + " INTEGER," +
                        COLUMN_SENDER_NAME + " TEXT," +
                        COLUMN_RECEIVER_NAME + " TEXT," +
                        COLUMN_SENDER_TITLE + " TEXT," +
                        COLUMN_LOCAL_TIMESTAMP + " INTEGER" +
                ")";
    }
}
