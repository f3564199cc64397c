/*
 * Opens a version-1 SQLite database of saved accounts, stored in a subdirectory of the app's
 * internal files directory rather than the default database folder.
 */
package com.pridanix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(Context context) {
        // Passing a full path as the name makes SQLiteOpenHelper open that file instead of one
        // under the app's databases directory; buildDbPath runs before super, so it must be
        // static.
        super(context, buildDbPath(context), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so inserting a second row with an existing id fails.
        db.execSQL("create table account_table("
                +"id varchar(50) primary key ,"
                +"uid varchar(50) ,"
                +"username varchar(50),"
                +"token varchar(50),"
                +"nickname varchar(50),"
                +"openid varchar(50),"
                +"isguest integer(1),"
                +"password varchar(50), "
                +"time integer(13),"
                +"agree integer(1))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



    }

    private static String buildDbPath(Context context) {
        // 获取SD卡可用状态
        String state = Environment.getExternalStorageState();
        // 判断SD卡是否可用
        if (Environment.MEDIA_MOUNTED.equals(state)) {

        }
        // 获取系统内部存储根目录
        String path = context.getFilesDir().getPath();
        path = path + "/whale /database/";
        File file =new File(path);
        // mkdirs creates every missing parent directory, and SQLite cannot create the database
        // file if its directory is absent.
        if(!file.exists()){
            file.mkdirs();
        }
        path = path + "account.db";
        return path;
    }

}
