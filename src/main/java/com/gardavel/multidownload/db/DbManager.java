/*
 * Maps annotated entity classes onto SQLite tables by reflection. createTableIfNotExist derives
 * the schema from the fields columns() selects, saveOrUpdate writes those fields and picks insert
 * or update from the @Id value, and findAll builds instances through the no-argument constructor,
 * then fills each @Finder list with a nested query. All public methods lock one monitor, so one
 * connection serves every download thread; findAll's nested calls re-enter that lock, which Java
 * monitors allow.
 */
package com.gardavel.multidownload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardavel.multidownload.db.annotation.Column;
import com.gardavel.multidownload.db.annotation.Finder;
import com.gardavel.multidownload.db.annotation.Id;
import com.gardavel.multidownload.db.annotation.NotNull;
import com.gardavel.multidownload.db.annotation.Table;
import com.gardavel.multidownload.db.annotation.Unique;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 按注解把实体保存到SQLite: 表名取@Table, 每个非静态字段一列(@Id为自增主键, 列名取@Column/@Id的column,
 * 否则为字段名), @Finder字段不是列, 读出时按 targetColumn = 本实体的valueColumn 查出子实体列表.
 * 所有操作同步, 可供多个下载线程同时写.
 */
public class DbManager {
    private final SQLiteDatabase db;

    public DbManager(Context context, String name) {
        // MODE_PRIVATE keeps the file in the app's private storage; an existing database of that
        // name is opened, not replaced.
        db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    /**
     * Because of IF NOT EXISTS an existing table is never altered, so a field added later has no
     * column and findAll then fails in getColumnIndexOrThrow. With empty column attributes,
     * FileEntity yields columns such as id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL
     * UNIQUE and length INTEGER.
     */
    public synchronized void createTableIfNotExist(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(type)).append(" (");
        List<Field> columns = columns(type);
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columnName(field));
            if (field.isAnnotationPresent(Id.class)) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                continue;
            }
            // Only String maps to TEXT; int, long and boolean all become INTEGER, with booleans
            // stored as 1 or 0 by saveOrUpdate.
            sql.append(field.getType() == String.class ? " TEXT" : " INTEGER");
            if (field.isAnnotationPresent(NotNull.class)) {
                sql.append(" NOT NULL");
            }
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    /**
     * 主键为0时插入并把新的主键写回实体, 否则按主键更新
     */
    public synchronized void saveOrUpdate(Object entity) {
        try {
            Class<?> type = entity.getClass();
            Field id = idField(type);
            ContentValues values = new ContentValues();
            for (Field field : columns(type)) {
                if (field.equals(id)) {
                    continue;
                }
                Object value = field.get(entity);
                String name = columnName(field);
                // Booleans become 1 or 0 so that a query like isSucess=? with "1" matches; every
                // other number is widened to long.
                if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, (String) value);
                }
            }
            int idValue = id.getInt(entity);
            if (idValue == 0) {
                // insertOrThrow throws SQLException on a constraint failure, such as a second
                // FileEntity row with the same UNIQUE url. The new row id is narrowed to int and
                // written back, so the next call on the same object updates instead of inserting
                // again.
                id.setInt(entity, (int) db.insertOrThrow(tableName(type), null, values));
            } else {
                // If no row has this key, for example after the record was deleted, nothing
                // changes and no error is raised.
                db.update(tableName(type), values, columnName(id) + "=?",
                        new String[]{String.valueOf(idValue)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void delete(Class<?> type, String where, String... args) {
        db.delete(tableName(type), where, args);
    }

    public synchronized <T> T findFirst(Class<T> type, String where, String... args) {
        List<T> list = findAll(type, where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized <T> List<T> findAll(Class<T> type, String where, String... args) {
        List<T> result = new ArrayList<T>();
        // Rows come back in ascending key order, so child lists such as a file's ThreadEntity rows
        // keep their insertion order; a null where selects every row.
        Cursor cursor = db.query(tableName(type), null, where, args, null, null,
                columnName(idField(type)));
        try {
            // The class needs a no-argument constructor; it may be private, as in FileEntity and
            // ThreadEntity, because setAccessible lifts the access check.
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(columnName(field));
                    Class<?> fieldType = field.getType();
                    if (fieldType == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (fieldType == boolean.class) {
                        field.setBoolean(entity, cursor.getInt(index) != 0);
                    } else if (fieldType == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else {
                        field.setInt(entity, cursor.getInt(index));
                    }
                }
                result.add(entity);
            }
            for (Field field : type.getDeclaredFields()) {
                Finder finder = field.getAnnotation(Finder.class);
                if (finder == null) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> target = (Class<?>) ((ParameterizedType) field.getGenericType())
                        .getActualTypeArguments()[0];
                Field value = columnField(type, finder.valueColumn());
                for (T entity : result) {
                    // For a FileEntity with id 7 this runs findAll(ThreadEntity.class, "fileId=?",
                    // "7"), so each parent gets its own freshly built list.
                    field.set(entity, findAll(target, finder.targetColumn() + "=?",
                            String.valueOf(value.get(entity))));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            // Static and synthetic fields are skipped, and @Finder fields are filled by queries
            // rather than stored, so none of them become columns; inherited fields are not seen.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || field.isAnnotationPresent(Finder.class)) {
                continue;
            }
            field.setAccessible(true);
            columns.add(field);
        }
        return columns;
    }

    private static String columnName(Field field) {
        String name = "";
        if (field.isAnnotationPresent(Id.class)) {
            name = field.getAnnotation(Id.class).column();
        } else if (field.isAnnotationPresent(Column.class)) {
            name = field.getAnnotation(Column.class).column();
        }
        return name.length() > 0 ? name : field.getName();
    }

    private static Field idField(Class<?> type) {
        for (Field field : columns(type)) {
            if (field.isAnnotationPresent(Id.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type + " has no @Id");
    }

    private static Field columnField(Class<?> type, String column) {
        for (Field field : columns(type)) {
            if (columnName(field).equals(column)) {
                return field;
            }
        }
        throw new IllegalArgumentException(type + " has no column " + column);
    }
}
