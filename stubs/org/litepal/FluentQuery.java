/*
 * Stand-in for LitePal's org.litepal.FluentQuery (LitePal is not served by Maven Central): a query
 * built by chained select/where/order/limit/offset calls, then run by find, findFirst or count.
 * Each call changes this query and returns it.
 */
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    String[] columns;
    String[] conditions;
    String orderBy;
    Integer limit;
    Integer offset;

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /** conditions[0] is the WHERE clause, the rest fill its "?" placeholders in order. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        this.offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        ModelTable t = ModelTable.of(modelClass);
        String[] cols = null;
        if (columns != null && columns.length > 0) {
            List<String> c = new ArrayList<>(Arrays.asList(columns));
            if (!c.contains("id")) c.add("id");
            cols = c.toArray(new String[0]);
            for (int i = 0; i < cols.length; i++) cols[i] = "\"" + cols[i] + "\"";
        }
        String lim = null;
        if (limit != null || offset != null) {
            lim = (offset != null ? offset : 0) + "," + (limit != null ? limit : -1);
        }
        try (Cursor c = ModelTable.db().query("\"" + t.name + "\"", cols, ModelTable.clause(conditions),
                ModelTable.args(conditions), null, null, orderBy, lim)) {
            return t.read(modelClass, c);
        }
    }

    /** The first match, or null when nothing matches. */
    public <T> T findFirst(Class<T> modelClass) {
        Integer l = limit;
        limit = 1;
        try {
            List<T> list = find(modelClass);
            return list.isEmpty() ? null : list.get(0);
        } finally {
            limit = l;
        }
    }

    public int count(Class<?> modelClass) {
        ModelTable t = ModelTable.of(modelClass);
        String where = ModelTable.clause(conditions);
        String sql = "SELECT COUNT(1) FROM \"" + t.name + "\"" + (where != null ? " WHERE " + where : "");
        try (Cursor c = ModelTable.db().rawQuery(sql, ModelTable.args(conditions))) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }
}
