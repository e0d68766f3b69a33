/*
 * Local SQLite cache behind LocalDataStore for directory members, chat conversations and chat
 * messages, with the unread message count kept separately through PersistenceUtil. Reads are
 * private cursor loops wrapped as Observables that run on the RxJava io scheduler. Writes run
 * synchronously inside a transaction and then re-read the table, so callers get back the stored,
 * sorted rows rather than their own input. release closes the database, flush wipes both stores,
 * and the group methods throw UnsupportedOperationException.
 */
package prilatia.net.optixapp.connect.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import prilatia.net.optixapp.connect.chat.ChatConversation;
import prilatia.net.optixapp.connect.chat.ChatMessage;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.logging.Logger;
import prilatia.net.optixapp.logging.LoggerFactory;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class ConnectDatabase implements LocalDataStore {

    private final OptixDb localStorage;
    private PersistenceUtil persistenceUtil;
    private final Logger logger;

    @Inject
    public ConnectDatabase(OptixDb optixDatabase, PersistenceUtil persistenceUtil) {
        this.localStorage = optixDatabase;
        this.persistenceUtil = persistenceUtil;
        this.logger = LoggerFactory.getLogger(this);
    }

    @Override
    public final Observable<List<Member>> listMembersObservable() {
        // fromCallable defers the query until subscription and emits the list once; subscribeOn
        // moves the query off the subscribing thread onto the io pool.
        return Observable.fromCallable(new Callable<List<Member>>() {
            @Override
            public List<Member> call() throws Exception {
                return listMembers();
            }
        }).subscribeOn(Schedulers.io());
    }



    @Override
    public final Observable<List<ChatConversation>> listChatConversationsObservable() {
        return Observable.fromCallable(new Callable<List<ChatConversation>>() {
            @Override
            public List<ChatConversation> call() throws Exception {
                return listChatConversations();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<List<ChatMessage>> listChatMessagesObservable(final int personUserId) {
        return Observable.fromCallable(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() throws Exception {
                return listChatMessages(personUserId);
            }
        }).subscribeOn(Schedulers.io());
    }

    private List<Member> listMembers() {
        SQLiteDatabase db = localStorage.getReadableDatabase();
        // Sorting on LOWER(name) ignores case, so "adam" comes before "Bob".
        Cursor c = db.query("venue_members",
                OptixDb.MemberContract.SELECTION, null, null, null, null, "LOWER(name) ASC");
        List<Member> members;
        // moveToFirst is false on an empty result, which gives an immutable empty list that
        // callers must not add to.
        if(!c.moveToFirst()) {
            members = Collections.emptyList();
        } else {
            // Presized from the row count; each Member is built from the cursor's current row
            // before the cursor moves on.
            members = new ArrayList<>(c.getCount());
            while (!c.isAfterLast()) {
                Member member = new Member(c);
                members.add(member);
                c.moveToNext();
            }
        }
        // Closing after the if/else releases the cursor on both the empty and the filled path.
        c.close();
        return members;
    }

    private List<ChatConversation> listChatConversations() {
        SQLiteDatabase db = localStorage.getReadableDatabase();
        Cursor c = db.query("chat_conversations",
                OptixDb.ChatConversationContract.SELECTION, null, null, null, null, "created_at DESC");
        List<ChatConversation> conversations;
        if(!c.moveToFirst()) {
            conversations = Collections.emptyList();
        } else {
            conversations = new ArrayList<>(c.getCount());
            while (!c.isAfterLast()) {
                ChatConversation conv = new ChatConversation(c);
                conversations.add(conv);
                c.moveToNext();
            }
        }
        c.close();
        return conversations;
    }

    private List<ChatMessage> listChatMessages(final int personUserId) {
        SQLiteDatabase db = localStorage.getReadableDatabase();
        Cursor c = db.query("chat_messages",
                OptixDb.ChatMessageContract.SELECTION, "from_user_id = ? OR to_user_id = ?", new String[]{String.valueOf(personUserId), String.valueOf(personUserId)}, null, null, "created ASC");
        List<ChatMessage> messages;
        if(!c.moveToFirst()) {
            messages = Collections.emptyList();
        } else {
            messages = new ArrayList<>(c.getCount());
            while (!c.isAfterLast()) {
                ChatMessage msg = new ChatMessage(c);
                messages.add(msg);
                c.moveToNext();
            }
        }
        c.close();
        return messages;
    }

    @Override
    public final List<Member> insertMembers(List<Member> members) {
        SQLiteDatabase db = localStorage.getWritableDatabase();
        // One timestamp for the whole batch, so every row written in this call shares the same
        // sync_timestamp.
        long nowInMillis = Calendar.getInstance().getTimeInMillis();
        db.beginTransaction();
        // The table is emptied inside the same transaction, so after commit it holds only this
        // batch, and members missing from the new list are gone.
        db.delete("venue_members", null, null);
        for (Member m : members) {
            // A failed row insert is only logged; the transaction is still marked successful, so
            // the other rows are kept.
            if (insertMember(db, m, nowInMillis) == -1) {
                logger.error("Saving " + m.toString() + "to table venue_members has failed");
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Reads back after endTransaction, so the result is the committed table in name order.
        return listMembers();
    }

    @Override
    public final List<ChatConversation> insertChatConversations(List<ChatConversation> conversations) {
        SQLiteDatabase db = localStorage.getWritableDatabase();
        // Unlike members, existing conversations are not deleted first: each row is added or
        // replaced, and conversations missing from the batch stay in the table.
        db.beginTransaction();
        for (ChatConversation conv : conversations) {
            if (insertChatConversation(db, conv) == -1) {
                logger.error("Saving " + conv.toString() + "to table chat_conversations has failed");
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return listChatConversations();
    }

    @Override
    public List<ChatMessage> insertChatMessages(List<ChatMessage> messages, final int personUserId) {
        SQLiteDatabase db = localStorage.getWritableDatabase();

        db.beginTransaction();
        // SQL gives AND precedence over OR, so rows sent from the person are always removed, while
        // rows sent to the person are removed only when their status is not Integer.MIN_VALUE.
        db.delete("chat_messages", "from_user_id = ? OR to_user_id = ? AND status IS NOT ?", new String[]{String.valueOf(personUserId), String.valueOf(personUserId), String.valueOf(Integer.MIN_VALUE)});
        for (ChatMessage msg : messages) {
            if (insertChatMessage(db, msg) == -1) {
                logger.error("Saving " + msg.toString() + "to table chat_messages has failed");
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return listChatMessages(personUserId);
    }

    @Override
    public ChatMessage insertChatMessage(ChatMessage chatMessage) {
        SQLiteDatabase db = localStorage.getWritableDatabase();
        // This single write runs outside a transaction; insertWithOnConflict returns the new row
        // id, or -1 on failure.
        long rowId = insertChatMessage(db, chatMessage);
        if (rowId == -1) {
            String message = "Saving " + chatMessage.toString() + "to table chat_messages has failed";
            logger.error(message);
            // Unlike the batch methods, which only log, a failure here is thrown to the caller.
            throw new RuntimeException(message);
        }
        // The row id becomes the message id, so the method returns the same instance the caller
        // passed in, now carrying its local id.
        chatMessage.setMessageId(rowId);
        return chatMessage;
    }

    @Override
    public void insertUnreadCount(int unreadCount) {
        // The unread count is kept in PersistenceUtil, not in SQLite.
        persistenceUtil.setUnreadChatMessageCount(unreadCount);
    }

    @Override
    public int getUnreadMessageCount() {
        return persistenceUtil.getUnreadMessageCount();
    }

    private long insertMember(SQLiteDatabase db, Member member, long timestamp) {
        ContentValues cv = member.toPairs();
        cv.put("sync_timestamp", timestamp);

        // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and then inserts
        // this one.
        return db.insertWithOnConflict("venue_members", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private long insertChatConversation(SQLiteDatabase db, ChatConversation conversation) {
        ContentValues cv = conversation.toPairs();

        return db.insertWithOnConflict("chat_conversations", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private long insertChatMessage(SQLiteDatabase db, ChatMessage message) {
        ContentValues cv = message.toPair();

        return db.insertWithOnConflict("chat_messages", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void release() {
        localStorage.close();
    }

    @Override
    public void flush() {
        // Clears the database through OptixDb and then zeroes the unread count, so both stores
        // start empty.
        localStorage.clearAll();

        persistenceUtil.setUnreadChatMessageCount(0);
    }

    @Override
    public Maybe<List<Group>> getConnectGroups(int locationId) {
        // Groups are not kept in this store; callers get an exception rather than an empty Maybe.
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public void insertConnectGroups(int locationId, List<Group> groups) {
        throw new UnsupportedOperationException("Unsupported");
    }
}
