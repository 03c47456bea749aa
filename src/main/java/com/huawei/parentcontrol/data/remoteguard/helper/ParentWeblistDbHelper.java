/*
 * Stores website domains per parent, student and mode type in web_list, and turns stored rows into
 * Website objects. Writes go through insertWeb, which builds a bean that makeInsertContentValues
 * turns into a row without id or createTime, so SQLite fills both; insertWebList calls insertWeb
 * once per domain. Deletions filter on parentId, studentId and type, and deleteWebList adds a
 * domain IN list whose placeholders come from convertToQuerySentence. queryWebList filters only on
 * studentId and type, and parseCursor maps each row back to a bean.
 */
package com.huawei.parentcontrol.data.remoteguard.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.parentcontrol.data.remoteguard.data.ParentWebListTable;
import com.huawei.parentcontrol.data.remoteguard.data.Website;
import com.huawei.parentcontrol.data.remoteguard.provider.ParentBaseDbHelper;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 网址名单{@link ParentWebListTable}的表操作
 *
 */
@SuppressWarnings("checkstyle:HiddenField")
public class ParentWeblistDbHelper extends ParentBaseDbHelper<ParentWebListTable> {
    private static final String TAG = "ParentWeblistDbHelper";

    /**
     * id is assigned by SQLite, and createTime defaults to the local date whenever an insert
     * leaves it out, as makeInsertContentValues does.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS web_list ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + "parentId TEXT,"
            + "studentId TEXT,"
            + "deviceId TEXT,"
            + "type TEXT,"
            + "domain TEXT,"
            + "createTime TIMESTAMP NOT NULL DEFAULT (date('now','localtime')) "
            + " );";

    /**
     * Declared volatile for the double-checked locking in getInstance.
     */
    private static volatile ParentWeblistDbHelper sWebBlacklistDbHelper;

    /**
     * 获取 ParentWeblistDbHelper 实例
     *
     * @return ParentWeblistDbHelper
     */
    public static ParentWeblistDbHelper getInstance() {
        // The outer check skips the lock once the instance exists; the inner check keeps two
        // racing threads from each creating one.
        if (null == sWebBlacklistDbHelper) {
            synchronized (ParentWeblistDbHelper.class) {
                if (null == sWebBlacklistDbHelper) {
                    sWebBlacklistDbHelper = new ParentWeblistDbHelper();
                }
            }
        }
        return sWebBlacklistDbHelper;
    }

    @Override
    protected Class getTableClass() {
        return ParentWebListTable.class;
    }

    /*** 构造输入条件语句
     * 例：(?,?,?)
     * @param length 占位符个数
     * @return 条件语句
     */
    private static String convertToQuerySentence(int length) {
        // length must be at least 1. The loop writes "?," per placeholder and deleteCharAt drops
        // the last comma, so 3 gives "(?,?,?)". deleteWebList returns before calling this for an
        // empty set.
        StringBuilder sentence = new StringBuilder();
        sentence.append("(");
        for (int i = 0; i < length; i++) {
            sentence.append("?,");
        }
        sentence.deleteCharAt(sentence.length() - 1);
        sentence.append(")");

        return sentence.toString();
    }

    /**
     * 清除指定学生的列表
     *
     * @param studentId 学生id
     * @return 成功与否
     */
    public boolean clearDataByStudentId(String studentId) {
        if (TextUtils.isEmpty(studentId)) {
            ParentControlLogger.logWarn(TAG,
                    "clearDataByStudentId: invalid params");
            return false;
        }
        // Removes the student's rows for every parent and type.
        String whereClause = "studentId=?";
        String[] whereArgs = new String[]{studentId};

        return super.delete(whereClause, whereArgs);
    }

    /**
     * 清除指定条件下全部网址
     *
     * @param parentId 家长id
     * @param studentId 学生id
     * @param type 青少模式类型
     * @return 是否成功
     */
    public boolean deleteAllWeb(String parentId, String studentId, String type) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)
                || TextUtils.isEmpty(type)) {
            ParentControlLogger.logError(TAG, "deleteAllWeb: null param");
            return false;
        }
        // Removes every domain stored for this parent, student and type.
        String whereClause = "parentId=? and studentId=? and type=?";
        String[] whereArgs = new String[]{parentId, studentId, type};
        return super.delete(whereClause, whereArgs);
    }

    /**
     * 清除指定条件下多条网址
     *
     * @param parentId 家长id
     * @param studentId 学生id
     * @param type 青少模式类型
     * @param domains 网址
     * @return 是否成功
     */
    public boolean deleteWebList(String parentId, String studentId,
            Set<String> domains, String type) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)
                || domains == null || TextUtils.isEmpty(type)) {
            ParentControlLogger.logError(TAG, "deleteWebList: null param");
            return false;
        }
        // An empty set deletes nothing and reports success.
        int size = domains.size();
        ParentControlLogger.logInfo(TAG, "deleteWebList size: " + size);
        if (size == 0) {
            return true;
        }
        // Arguments follow the placeholder order: the three column values first, then the domains
        // in the set's iteration order. For example, two domains give "... and domain in (?,?)"
        // with five arguments.
        String sentence = convertToQuerySentence(size);
        String whereClause = "parentId=? and studentId=? and type=? and domain in " + sentence;
        String[] columnArgs = new String[]{parentId, studentId, type};
        String[] domainArgs = domains.toArray(new String[0]);
        List<String> list = new ArrayList<>(Arrays.asList(columnArgs));
        list.addAll(Arrays.asList(domainArgs));
        String[] whereArgs = new String[list.size()];
        list.toArray(whereArgs);

        return super.delete(whereClause, whereArgs);
    }

    /**
     * 存储一条网址到网址表
     *
     * @param parentId 家长id
     * @param studentId 学生id
     * @param domain 网址
     * @param type 青少模式类型
     * @return 是否成功
     */
    public boolean insertWeb(String parentId, String studentId, String domain,
            String type) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)
                || TextUtils.isEmpty(type)) {
            ParentControlLogger.logError(TAG, "insertWeb: null param");
            return false;
        }
        // An empty domain is rejected in its own check, after the other three parameters pass.
        if (TextUtils.isEmpty(domain)) {
            ParentControlLogger.logError(TAG, "insertWeb: null domain");
            return false;
        }

        ParentWebListTable dataInfo = new ParentWebListTable(parentId, studentId, domain,
                type);

        return super.insert(dataInfo);
    }

    /**
     * 存多条网址到网址表
     *
     * @param parentId 家长id
     * @param studentId 学生id
     * @param domains 网址
     * @param type 青少黑白名单类型
     * @return 是否成功
     */
    public boolean insertWebList(String parentId, String studentId, HashSet<String> domains,
            String type) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(studentId)
                || TextUtils.isEmpty(type)) {
            ParentControlLogger.logError(TAG, "insertListWeb: null param");
            return false;
        }
        if (domains == null || domains.isEmpty()) {
            ParentControlLogger.logError(TAG, "insertListWeb: null domain");
            return false;
        }
        // Each domain becomes its own row with no duplicate check, and each insert's result is
        // ignored, so true means only that the inputs passed validation.
        for (String domain : domains) {
            insertWeb(parentId, studentId, domain, type);
        }
        return true;
    }

    /**
     * 根据studentId和type {@link ParentWebListTable}列表中查询栏目
     *
     * @param studentId 学生id
     * @param type 青少模式类型
     * @return 封装的网址列表
     */
    public ArrayList<Website> queryWebList(String studentId, String type) {
        ParentControlLogger.logInfo(TAG, "queryWeblist.");
        ArrayList<Website> websiteList = new ArrayList<>();
        if (TextUtils.isEmpty(studentId) || TextUtils.isEmpty(type)) {
            ParentControlLogger.logError(TAG, "queryWeblist: null parameter");
            return websiteList;
        }
        // Filters only on studentId and type, so domains saved by different parents for the same
        // student are all returned.
        String whereClause = "studentId=? and type=?";
        String[] whereArgs = new String[]{studentId, type};
        List<ParentWebListTable> blackList = super.query(whereClause, whereArgs);
        // Guards against a null from the base query; an empty list also yields an empty result.
        if (blackList == null) {
            return websiteList;
        }
        for (ParentWebListTable data : blackList) {
            // Each row becomes a Website holding domain, createTime and type; id, parentId,
            // studentId and deviceId are not carried over.
            Website blackWebsite = new Website(data.getDomain(),
                    data.getCreateTime(), data.getType());
            websiteList.add(blackWebsite);
        }
        return websiteList;
    }

    @Override
    protected ContentValues makeInsertContentValues(ParentWebListTable bean) {
        // A null bean produces empty ContentValues. id and createTime are left out so their column
        // defaults apply.
        ContentValues values = new ContentValues();
        if (null != bean) {
            values.put("parentId", bean.getParentId());
            values.put("studentId", bean.getStudentId());
            values.put("domain", bean.getDomain());
            values.put("deviceId", bean.getDeviceId());
            values.put("type", bean.getType());
        }
        return values;
    }

    @Override
    protected ParentWebListTable parseCursor(Cursor cursor) {
        ParentWebListTable bean = new ParentWebListTable();
        // A null cursor produces an empty bean after a warning.
        if (null == cursor) {
            ParentControlLogger.logWarn(TAG, "parseCursor: cursor is null");
            return bean;
        }
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String parentId = cursor.getString(cursor.getColumnIndex("parentId"));
        String studentId = cursor.getString(cursor.getColumnIndex("studentId"));
        String deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String domain = cursor.getString(cursor.getColumnIndex("domain"));
        // createTime is read as text, the date string stored in that column.
        String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
        bean.setId(id);
        bean.setParentId(parentId);
        bean.setStudentId(studentId);
        bean.setDeviceId(deviceId);
        bean.setType(type);
        bean.setDomain(domain);
        bean.setCreateTime(createTime);
        return bean;
    }
}
