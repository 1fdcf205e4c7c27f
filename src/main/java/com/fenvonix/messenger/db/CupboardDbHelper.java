package com.fenvonix.messenger.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.fenvonix.messenger.data.LocalMessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.data.UserModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.FieldConverter;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The local database of rooms and messages, through the default Cupboard. A room's members and a
 * message's sender are kept as JSON text.
 */
public class CupboardDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "messenger.db";
    private static final int DATABASE_VERSION = 1;

    static {
        CupboardFactory.setCupboard(new CupboardBuilder()
                .registerFieldConverterFactory((cupboard, type) -> type == UserModel.class
                        || type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == List.class
                        ? new JsonFieldConverter(type) : null)
                .build());
        cupboard().register(RoomModel.class);
        cupboard().register(LocalMessageModel.class);
    }

    public CupboardDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SQLiteDatabase getConnection(Context context) {
        return new CupboardDbHelper(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(db).upgradeTables();
    }

    private static class JsonFieldConverter implements FieldConverter<Object> {

        private static final Gson gson = new Gson();
        private final Type type;

        JsonFieldConverter(Type type) {
            this.type = type;
        }

        @Override
        public Object fromCursorValue(Cursor cursor, int columnIndex) {
            return gson.fromJson(cursor.getString(columnIndex), type);
        }

        @Override
        public void toContentValue(Object value, String key, ContentValues values) {
            values.put(key, gson.toJson(value));
        }

        @Override
        public EntityConverter.ColumnType getColumnType() {
            return EntityConverter.ColumnType.TEXT;
        }
    }
}
