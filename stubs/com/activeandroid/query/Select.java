// Stand-in for ActiveAndroid's Select (not served by any registry here): new Select().from(type)
// with where, or and orderBy, run by execute; values always go in as bound parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type);
    }

    public static final class From {
        private final Class<? extends Model> mType;
        private final StringBuilder mWhere = new StringBuilder();
        private final List<Object> mArguments = new ArrayList<>();
        private String mOrderBy;

        From(Class<? extends Model> type) {
            mType = type;
        }

        public From where(String clause, Object... args) {
            return join(" AND ", clause, args);
        }

        public From or(String clause, Object... args) {
            return join(" OR ", clause, args);
        }

        private From join(String operator, String clause, Object[] args) {
            if (mWhere.length() > 0) {
                mWhere.append(operator);
            }
            mWhere.append('(').append(clause).append(')');
            mArguments.addAll(Arrays.asList(args));
            return this;
        }

        public From orderBy(String orderBy) {
            mOrderBy = orderBy;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends Model> List<T> execute() {
            StringBuilder sql = new StringBuilder("SELECT * FROM ").append(ActiveAndroid.getTableName(mType));
            if (mWhere.length() > 0) {
                sql.append(" WHERE ").append(mWhere);
            }
            if (mOrderBy != null) {
                sql.append(" ORDER BY ").append(mOrderBy);
            }
            String[] args = new String[mArguments.size()];
            for (int i = 0; i < args.length; i++) {
                Object arg = mArguments.get(i);
                args[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
            }
            List<T> rows = new ArrayList<>();
            Cursor cursor = ActiveAndroid.getDatabase(mType).rawQuery(sql.toString(), args);
            try {
                while (cursor.moveToNext()) {
                    // Each row becomes a new instance here. ActiveAndroid instead returns the
                    // instance it already holds in its cache when it has loaded that Id before.
                    rows.add((T) ActiveAndroid.load(mType, cursor));
                }
            } finally {
                cursor.close();
            }
            return rows;
        }
    }
}
