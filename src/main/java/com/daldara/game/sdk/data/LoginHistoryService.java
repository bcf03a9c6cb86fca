/*
 * Stores saved logins in one SQLite table, one row per account. save deletes any row for the
 * account before inserting, so the account gets a fresh autoincrement _id. list reads rows by _id
 * descending, which puts the latest save first, and delete(int) removes one row by that _id.
 */
package com.daldara.game.sdk.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldara.game.common.download.DatabaseHelper;
import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved logins, one row per account, newest first.
 */
public class LoginHistoryService extends DatabaseHelper {

    private static final String TABLE_NAME = "login_history";

    public LoginHistoryService(Context context) {
        super(context);
    }

    @Override
    public String getCreateTableSql() {
        // account is unique, so two rows can't share an account, and autoincrement keeps ids
        // growing and never reused.
        return "create table if not exists " + TABLE_NAME
                + " (_id integer primary key autoincrement, account char unique, password char)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Keeps one row per account: a later login replaces the earlier one and moves it to the top.
     */
    public void save(String account, String password) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("password", password);
        // Deleting first keeps the insert from hitting the unique account. For example, saving A,
        // then B, then A leaves B with id 2 and A with id 3, and list returns A, B.
        delete(TABLE_NAME, "account = ?", new String[]{account});
        insert(TABLE_NAME, null, values);
    }

    public List<LoginHistory> list() {
        List<LoginHistory> histories = new ArrayList<>();
        Cursor cursor = query(TABLE_NAME, new String[]{"_id", "account", "password"}, null, null, null, null, "_id desc");
        while (cursor.moveToNext()) {
            // Column indexes follow the projection order: _id, account, password.
            histories.add(new LoginHistory(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return histories;
    }

    public void delete(int historyId) {
        delete(TABLE_NAME, "_id = ?", new String[]{String.valueOf(historyId)});
    }
}
