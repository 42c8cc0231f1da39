/*
 * Stand-in for LitePal (org.litepal, not served by Maven Central): the table layer behind LitePal,
 * FluentQuery and LitePalSupport. One SQLite table per model class, named after the class, with an
 * "id" integer primary key and one column per field of a simple type (String, numbers, booleans).
 * Tables are created on first use and missing columns are added when a model gains fields.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one process-wide database and a per-class cache of reflected columns. The database is
 * reopened lazily by db() after init swaps the context, which also clears the cache so each class
 * is checked against the file again. Each model class is mapped to a table by reflection; rows are
 * written from field values and read back into new instances built with the no-argument
 * constructor.
 */
public final class ModelTable {
    /**
     * The file name is fixed here, unlike LitePal, which takes its database name and version from
     * the app's litepal.xml.
     */
    static final String DB_NAME = "litepal.db";

    private static Context context;
    private static SQLiteDatabase db;
    private static final Map<Class<?>, ModelTable> tables = new HashMap<>();

    final String name;
    final Map<String, Field> columns = new HashMap<>();
    private final Field idField;

    private ModelTable(Class<?> modelClass) {
        name = modelClass.getSimpleName().toLowerCase(Locale.ROOT);
        Field id = null;
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                if (f.getName().equalsIgnoreCase("id")) {
                    if (id == null) id = f;
                } else if (!columns.containsKey(f.getName())) {
                    columns.put(f.getName(), f);
                }
            }
        }
        idField = id;
    }

    /** A new context (a new app start) closes the database opened for the one before. */
    static synchronized void init(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context && db != null) {
            db.close();
            db = null;
        }
        context = app;
    }

    static synchronized Context context() {
        if (context == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        return context;
    }

    static synchronized SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            File file = context().getDatabasePath(DB_NAME);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            tables.clear();
        }
        return db;
    }

    /** The table of a model class, created or widened on first use in this process. */
    public static synchronized ModelTable of(Class<?> modelClass) {
        SQLiteDatabase d = db();
        ModelTable t = tables.get(modelClass);
        if (t != null) return t;
        t = new ModelTable(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name)
                .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : t.columns.entrySet()) {
            sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
        }
        d.execSQL(sql.append(")").toString());
        Set<String> present = new HashSet<>();
        try (Cursor c = d.rawQuery("PRAGMA table_info(\"" + t.name + "\")", null)) {
            while (c.moveToNext()) present.add(c.getString(1).toLowerCase(Locale.ROOT));
        }
        for (Map.Entry<String, Field> e : t.columns.entrySet()) {
            if (!present.contains(e.getKey().toLowerCase(Locale.ROOT))) {
                d.execSQL("ALTER TABLE \"" + t.name + "\" ADD COLUMN \"" + e.getKey() + "\" " + sqlType(e.getValue().getType()));
            }
        }
        tables.put(modelClass, t);
        return t;
    }

    /**
     * Only these scalar types get a column, so fields of other types are skipped on save and read.
     * LitePal also stores java.util.Date and byte[] fields and maps associations between models,
     * which this stub does not do.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) return "REAL";
        return null;
    }

    /** The column values of a model, booleans as 1 and 0; the id is left out. */
    ContentValues values(Object model) {
        ContentValues cv = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                Object v = e.getValue().get(model);
                String k = e.getKey();
                if (v == null) cv.putNull(k);
                else if (v instanceof Boolean) cv.put(k, ((Boolean) v) ? 1 : 0);
                else if (v instanceof Character) cv.put(k, v.toString());
                else if (v instanceof String) cv.put(k, (String) v);
                else if (v instanceof Long) cv.put(k, (Long) v);
                else if (v instanceof Integer) cv.put(k, (Integer) v);
                else if (v instanceof Short) cv.put(k, (Short) v);
                else if (v instanceof Byte) cv.put(k, (Byte) v);
                else if (v instanceof Float) cv.put(k, (Float) v);
                else if (v instanceof Double) cv.put(k, (Double) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    void setId(Object model, long id) {
        if (model instanceof LitePalSupport) ((LitePalSupport) model).assignBaseObjId(id);
        if (idField == null) return;
        try {
            Class<?> t = idField.getType();
            if (t == long.class || t == Long.class) idField.set(model, id);
            else if (t == int.class || t == Integer.class) idField.set(model, (int) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One model per row of the cursor; a NULL column keeps the field's initial value. */
    <T> List<T> read(Class<T> modelClass, Cursor c) {
        List<T> list = new ArrayList<>();
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            String[] names = c.getColumnNames();
            while (c.moveToNext()) {
                T model = ctor.newInstance();
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase("id")) {
                        setId(model, c.getLong(i));
                        continue;
                    }
                    Field f = field(names[i]);
                    if (f == null || c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(model, c.getString(i));
                    else if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
                    else if (t == short.class || t == Short.class) f.set(model, c.getShort(i));
                    else if (t == byte.class || t == Byte.class) f.set(model, (byte) c.getInt(i));
                    else if (t == float.class || t == Float.class) f.set(model, c.getFloat(i));
                    else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
                    else if (t == char.class || t == Character.class) {
                        String s = c.getString(i);
                        if (!s.isEmpty()) f.set(model, s.charAt(0));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        return list;
    }

    private Field field(String column) {
        Field f = columns.get(column);
        if (f != null) return f;
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (e.getKey().equalsIgnoreCase(column)) return e.getValue();
        }
        return null;
    }

    /** Inserts the model, or writes it over its row when it has one; false when SQLite refuses. */
    public static boolean save(LitePalSupport model) {
        ModelTable t = of(model.getClass());
        ContentValues cv = t.values(model);
        try {
            long id = model.getBaseObjId();
            if (id > 0) {
                if (db().update("\"" + t.name + "\"", cv, "id = ?", new String[]{String.valueOf(id)}) == 0) {
                    cv.put("id", id);
                    db().insertOrThrow("\"" + t.name + "\"", null, cv);
                }
            } else {
                id = db().insertOrThrow("\"" + t.name + "\"", null, cv);
            }
            t.setId(model, id);
            return true;
        } catch (android.database.SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int delete(Class<?> modelClass, long id) {
        ModelTable t = of(modelClass);
        return db().delete("\"" + t.name + "\"", "id = ?", new String[]{String.valueOf(id)});
    }

    static int deleteAll(Class<?> modelClass, String... conditions) {
        ModelTable t = of(modelClass);
        return db().delete("\"" + t.name + "\"", clause(conditions), args(conditions));
    }

    static int update(Class<?> modelClass, ContentValues values, long id) {
        ModelTable t = of(modelClass);
        ContentValues cv = new ContentValues(values);
        for (String k : values.keySet()) {
            Object v = values.get(k);
            if (v instanceof Boolean) cv.put(k, ((Boolean) v) ? 1 : 0);
        }
        return db().update("\"" + t.name + "\"", cv, "id = ?", new String[]{String.valueOf(id)});
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }
}
