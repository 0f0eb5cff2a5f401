/*
 * Gives the app one shared SQLite connection to a database that ships in the assets folder. On
 * first construction it copies the asset into the app's database directory if no copy exists yet,
 * then opens it read-write into the public database field. Because the copy runs inside the
 * constructor, getInstance must come before any other use; a failed copy deletes the partial file,
 * logs the error through SentryUtils and throws. The token methods use that same handle:
 * getRefreshToken creates the token table if needed and reads one row, and putRefershToken inserts
 * or updates based on that read.
 */
package com.draralia.drwidget_gabinet_pacjent.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldanor.utils.SentryUtils;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class InternalDBHelper extends SQLiteOpenHelper {

    /* Directory prefix of the database file: the folder it is copied to. */
    public static String DB_PATH;

    /**
     * Used both as the asset file name and as the file name in the database directory, so the copy
     * and the open point at the same file.
     */
    private static final String DB_NAME = "gabinet_p.sqlite3";
    /**
     * Passed to SQLiteOpenHelper, but the database is opened directly through openDatabase, so the
     * helper's version handling and onCreate/onUpgrade run only if getReadableDatabase or
     * getWritableDatabase is called.
     */
    private static final int DB_VERSION = 1;

    /**
     * Handle set by openDataBase; every query method here reads it and returns early when it is
     * null.
     */
    public SQLiteDatabase database;
    public static InternalDBHelper sInstance;

    /**
     * Counters for copyDataBase's log output, reset before each copy in the constructor.
     */
    public int blocks_copied = 0;
    public int bytes_copied = 0;

    /**
     * Synchronized so concurrent first calls build only one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized InternalDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InternalDBHelper(context);
        }
        return sInstance;
    }

    public InternalDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Static and reassigned on every construction; openDataBase builds its full path from it.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;

        File file = new File(context.getDatabasePath(DB_NAME).getPath());
        boolean dbexist = file.exists();
        // FileOutputStream does not create directories, so a missing database folder is created
        // before copying.
        if (!dbexist) {
            file = file.getParentFile();

            if(!file.exists()){
                file = new File(context.getDatabasePath(DB_NAME).getPath()).getParentFile();
                file.mkdirs();
                file.mkdirs();
            }
        }

        if (dbexist) {
            openDataBase();
        }else{
            bytes_copied = 0;
            blocks_copied = 0;
            try{
                copyDataBase(context);
            } catch ( IOException e) {
                String path = new File(context.getDatabasePath(DB_NAME).getPath()).getPath();
                file = new File(path);
                if(file.exists()){
                    file.delete();
                }
                e.printStackTrace();
                HashMap<String,String> map = new HashMap<>();
                map.put("ścieżka",path);
                SentryUtils.logSentryDefaultError(context, e, "Baza danych", "Błąd kopiowania bazy", map);
                throw new RuntimeException("Error copying database (see stack-trace above)");
            }
            openDataBase();
        }
    }

    @Override
    public synchronized void close() {
        // Closes the directly opened handle, which super.close does not track.
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("INTERNAL_DB_UPGRADE",String.format("z wersji %d do wersji %d", oldVersion,newVersion));
    }

    /**
     * Copies the bundled database from the assets folder to the database path.
     */
    public final void  copyDataBase(Context context) throws IOException {
        Log.d("COPYDATABASE",String.format("Initiated Copy of the database file %s from the assets folder.",DB_NAME));

        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = String.format("%s%s",DB_PATH,DB_NAME);
        Log.d("COPYDATABASE",String.format("Asset file %s found so attmepting to copy to %s",DB_NAME,outFileName));

        File file = new File( context.getDatabasePath(DB_NAME).toString());
        Log.d("DBPATH","path is "+file.getPath());
        OutputStream myOutput = new FileOutputStream(file);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            Log.d("COPYDATABASE",String.format("Ateempting copy of block %d which has %d bytes.",++blocks_copied,length));
            myOutput.write(buffer, 0, length);
            bytes_copied += length;
        }
        Log.d("COPYDATABASE",String.format("Finished copying Database %s from the assets folder, to  %s" +
                "%dwere copied, in %d blocks of size %d.",DB_NAME,outFileName,bytes_copied,blocks_copied,buffer.length));
        myOutput.flush();
        myOutput.close();
        myInput.close();
        Log.d("COPYDATABASE","All Streams have been flushed and closed.");
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        Log.d("DBCONFIGURE","Database has been configured ");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.d("DBOPENED","Database has been opened.");
    }

    public void openDataBase() throws SQLException {
        String myPath = String.format("%s%s",DB_PATH,DB_NAME);
        // OPEN_READWRITE without a create flag requires the file to exist already, which is why
        // the constructor copies it first.
        this.database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        Log.d("ACTUAL_DB_VERSION",String.valueOf(database.getVersion()));
        Log.d("NEW_DB_VERSION",String.valueOf(DB_VERSION));
    }

    /**
     * Returns -1 with no open database, the new row id after an insert, or the number of changed
     * rows after an update.
     */
    public long putRefershToken(String token) {
        if (database == null)
            return -1;
        ContentValues values = new ContentValues();
        values.put("refresh_token", token);

        // Also ensures the token table exists before the insert below.
        String refreshToken = getRefreshToken();
        if(refreshToken == null) {
            Log.d("REFRESH_TOKEN GET","null");
            return database.insert("token", null, values);
        }else{
            Log.d("REFRESH_TOKEN GET","present");
            // A null where clause updates every row in the table.
            return database.update("token", values, null, null);
        }
    }

    public String getRefreshToken(){
        if(database == null){
            return null;
        }
        boolean tableExist = false;
        if(database != null){
            // Checks sqlite_master for the table by name; a count above zero means it exists.
            try (Cursor  dbCursor = database.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='token'", null)) {
                dbCursor.moveToFirst();
                if(dbCursor.getCount() > 0) {
                    tableExist = dbCursor.getInt(0) > 0;
                }
            }
        }
        if(!tableExist) {
            database.beginTransaction();
            database.execSQL("CREATE TABLE token (id INTEGER PRIMARY KEY AUTOINCREMENT, refresh_token TEXT NOT NULL, user_type STRING (50));\n");
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        String refreshToken = null;
        // The limit of 1 with no ordering reads whichever row SQLite returns first.
        Cursor cur = database.query(false, "token", new String[]{"id", "refresh_token"}, null, null, null, null, null, "1");

        cur.moveToFirst();
        // An empty table leaves refreshToken null, which makes putRefershToken insert rather than
        // update.
        if (cur.getCount() > 0) {
            int nameColumnIndex = cur.getColumnIndex("refresh_token");
            refreshToken = cur.getString(nameColumnIndex);
        }
        cur.close();

        if (refreshToken != null && !refreshToken.isEmpty())
        Log.d("REFRESH", "refresh token present");
        return refreshToken;
    }
}
