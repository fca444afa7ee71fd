/*
 * Keeps saved radio channels in a one-table SQLite database. onCreate builds the table the first
 * time the database is opened, setChannel stores a channel, and getAllChannel reads them all back
 * as RadioBean objects. Both methods open the database from the helper they are given and close it
 * before returning, so no connection stays open between calls.
 */
package com.ralsalix.jbsmartcar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralsalix.jbsmartcar.bean.RadioBean;

import java.util.ArrayList;

public class RadioListDbHelper extends SQLiteOpenHelper{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "myradio.db";

    public RadioListDbHelper(Context context) {
        super(context, DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("create table myradio(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "channel int)");
    }

    /**
     * 保存频道：先删除数据库中相同的频道，再插入
     */
    public void setChannel(int channel,RadioListDbHelper helper){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting first keeps one row per channel; saving an existing channel again gives it a
        // new, higher id.
        db.execSQL("delete from myradio where channel='"+channel+"'");
        ContentValues values = new ContentValues();
        values.put("channel",channel);
        long i = db.insert("myradio",null,values);
        if(i == -1){
            db.close();
        }else {
            db.close();
        }
    }

    //得到所有的频道
    public ArrayList<RadioBean> getAllChannel(RadioListDbHelper helper){
        ArrayList<RadioBean> beanList = null;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor=db.query("myradio",null,null,null,null,null,null);
        // A query with no rows still yields a list, just an empty one; null is returned only if no
        // cursor comes back. No ORDER BY is given, so SQLite does not promise the row order.
        if(cursor!=null){
            beanList = new ArrayList<>();
            while (cursor.moveToNext()){
                RadioBean bean = new RadioBean();
                bean.setChannel(cursor.getInt(cursor.getColumnIndex("channel")));
                beanList.add(bean);
            }
            cursor.close();
        }
        db.close();
        return beanList;
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
