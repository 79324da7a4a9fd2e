/*
 * SQLiteOpenHelper with two tables: dj_order holds one row per orderId, and dj_request holds the
 * issuing settings in the single row id 1. Every database method here is synchronized on the
 * helper. A save made while issue() runs therefore waits until the whole upload loop ends. Each
 * issue() run reads the settings and all orders, closes its cursors, and only then posts orders
 * one by one, deleting each accepted order at once.
 */
package com.platform.main.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import newsdk.base.LogUnitils;

/**
 * DJ orders, kept in SQLite until the server accepts them.
 * saveDJOrder {"orderId": id, ...}: keeps the whole JSON under its orderId (the same id replaces).
 * setRequestDJOrderInfo {"url": address, ...}: keeps where orders are issued; its other keys are
 * fields sent with every order.
 * issueDJOrders: off the UI thread, POSTs each kept order to that url as a form of those fields
 * and then every key of the order's JSON. An order answered 200 is deleted; the rest, refused or
 * not reached, stay for the next call.
 */
public class DBOrderDao extends SQLiteOpenHelper {

    public DBOrderDao(Context context) {
        // Schema version 1. Raising it calls onUpgrade, which leaves the tables as they are.
        super(context, "dj_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // order_id is the primary key, so CONFLICT_REPLACE in saveDJOrder swaps out an older row
        // with the same id.
        db.execSQL("CREATE TABLE dj_order (order_id TEXT PRIMARY KEY, content TEXT)");
        db.execSQL("CREATE TABLE dj_request (id INTEGER PRIMARY KEY, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveDJOrder(JSONObject prms) {
        ContentValues values = new ContentValues();
        // A missing orderId becomes "", so every such order shares the "" row and replaces the one
        // before it.
        values.put("order_id", prms.optString("orderId"));
        values.put("content", prms.toString());
        getWritableDatabase().insertWithOnConflict("dj_order", null, values,
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void setRequestDJOrderInfo(JSONObject prms) {
        ContentValues values = new ContentValues();
        // Always row 1, so each call replaces the previous settings as a whole.
        values.put("id", 1);
        values.put("content", prms.toString());
        getWritableDatabase().insertWithOnConflict("dj_request", null, values,
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void issueDJOrders(JSONObject prms) {
        // Each call starts a new thread. Because issue() is synchronized, two calls run one after
        // the other, and the second sees only the orders the first left.
        new Thread(new Runnable() {
            @Override
            public void run() {
                issue();
            }
        }).start();
    }

    private synchronized void issue() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // With no settings row, url is "". Then new URL fails inside post(), which gives -1,
            // so every order stays.
            JSONObject request = new JSONObject();
            Cursor cursor = db.rawQuery("SELECT content FROM dj_request WHERE id = 1", null);
            if (cursor.moveToFirst()) {
                request = new JSONObject(cursor.getString(0));
            }
            cursor.close();

            // All rows are read and the cursor is closed before any network call or delete.
            Map<String, String> orders = new LinkedHashMap<String, String>();
            cursor = db.rawQuery("SELECT order_id, content FROM dj_order", null);
            while (cursor.moveToNext()) {
                orders.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();

            String url = request.optString("url");
            for (Map.Entry<String, String> order : orders.entrySet()) {
                StringBuilder form = new StringBuilder();
                // The settings fields come first, without "url", and then every key of the order.
                // For example, settings {"url":u,"gid":"7"} and order {"orderId":"A","amt":"5"}
                // give gid=7 followed by the order's orderId=A and amt=5.
                addFields(form, request, "url");
                addFields(form, new JSONObject(order.getValue()), null);
                int status = post(url, form.toString());
                LogUnitils.printLog("DBOrderDao issued " + order.getKey() + ": " + status);
                // Only exactly 200 counts as accepted; a 201 or 204 leaves the order in place.
                if (status == 200) {
                    db.delete("dj_order", "order_id = ?", new String[] { order.getKey() });
                }
            }
        } catch (Exception e) {
            // A stored order whose JSON fails to parse ends the loop here, and the orders after it
            // wait for the next call.
            e.printStackTrace();
        }
    }

    private static void addFields(StringBuilder form, JSONObject json, String skip)
        throws Exception {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // With skip null, equals never matches, so every key is added.
            if (key.equals(skip)) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                .append(URLEncoder.encode(json.optString(key), "UTF-8"));
        }
    }

    /** The server's status code, or -1 when it is not reached. */
    private static int post(String url, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // The code is returned whatever it is; only the caller's check for 200 decides
            // deletion.
            int status = connection.getResponseCode();
            connection.disconnect();
            return status;
        } catch (Exception e) {
            LogUnitils.printLog("DBOrderDao could not reach " + url + ": " + e);
            // -1 never equals 200, so an unreachable order is kept.
            return -1;
        }
    }
}
