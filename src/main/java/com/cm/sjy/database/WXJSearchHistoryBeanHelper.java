/*
 * Stores search keywords for the current device and account and reads them back newest first,
 * split into a type 7 group, a type 8 group and a group of all other types. Both query methods
 * empty and refill the keyword cache, and getCacheHistory reads only that cache, so it sees just
 * the rows returned by the latest query call. save, updateLastSearchTime and clearHistory write
 * the table directly and leave the cache as it was.
 */
package com.cm.sjy.database;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.WXJSearchHistoryBean;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;

public class WXJSearchHistoryBeanHelper {
    private static final String TAG = "WXJSearchHistoryBeanHelper";

    private static WXJSearchHistoryBeanHelper instance;

    private WXJSearchHistoryBeanHelper() {
    }

    public static WXJSearchHistoryBeanHelper getInstance() {
        if (instance == null) {
            synchronized (WXJSearchHistoryBeanHelper.class) {
                if (instance == null) {
                    instance = new WXJSearchHistoryBeanHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 以搜索关键词为key，缓存最近一次查询到的搜索历史
     */
    private LinkedHashMap<String, WXJSearchHistoryBean> mCacheHistory = new LinkedHashMap<>();

    /**
     * 查找当前设备的搜索历史
     */
    public List<WXJSearchHistoryBean> query() {
        // The cache is emptied first so it reflects only this query; if the query throws it stays
        // empty. This query drops type 6 but keeps types 7 and 8. Rows come newest first, so when
        // two rows share a search key the older one is put last and stays in the cache.
        mCacheHistory.clear();
        List<WXJSearchHistoryBean> beanList = null;
        try {
            beanList = WorkApp.getWXJMediaDb().selector(WXJSearchHistoryBean.class)
                    .where("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                    .and("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                    .and("type", "!=", 6)
                    .orderBy("last_search_time", true)
                    .findAll();
            if (beanList != null) {
                for (WXJSearchHistoryBean wxjSearchHistoryBean : beanList) {
                    mCacheHistory.put(wxjSearchHistoryBean.getSearch_key(), wxjSearchHistoryBean);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        if (beanList == null) {
            return new ArrayList<>();
        }
        return beanList;
    }

    /**
     * 按类型查找当前设备最近的10条搜索历史
     */
    public List<WXJSearchHistoryBean> query(int type) {
        mCacheHistory.clear();
        List<WXJSearchHistoryBean> beanList = null;
        try {
            Selector<WXJSearchHistoryBean> where = WorkApp.getWXJMediaDb().selector(WXJSearchHistoryBean.class)
                    .where("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                    .and("accessId", "=", WorkApp.getDeviceModel().getAccessId());
            // Type 7 or 8 selects only that type; any other value, including 6, selects every type
            // except 7 and 8. The limit applies after sorting, so the ten newest rows are
            // returned.
            if (type == 7) {
                where = where.and("type", "=", 7);
            } else if (type == 8) {
                where = where.and("type", "=", 8);
            } else {
                where = where.and("type", "!=", 8);
                where = where.and("type", "!=", 7);
            }
            where = where.orderBy("last_search_time", true).limit(10);
            beanList = where.findAll();

            if (beanList != null) {
                for (WXJSearchHistoryBean wxjSearchHistoryBean : beanList) {
                    mCacheHistory.put(wxjSearchHistoryBean.getSearch_key(), wxjSearchHistoryBean);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        if (beanList == null) {
            return new ArrayList<>();
        }
        return beanList;
    }

    /**
     * Nothing is written when no device exists. The row is stamped with the current time and
     * tagged with the current device and account ids.
     */
    public void save(String searchKey, int type) {
        if (!CMDeviceUtils.isDeviceExist()) {
            LogUtils.e(TAG, "私家云设备不存在,保存记录失败");
            return;
        }
        try {
            String dId = WorkApp.getDeviceModel().getDeviceId();
            String aId = WorkApp.getDeviceModel().getAccessId();
            final long timeMillis = System.currentTimeMillis();
            WXJSearchHistoryBean wxjSearchHistoryBean = new WXJSearchHistoryBean(searchKey, dId, aId, timeMillis);
            wxjSearchHistoryBean.setType(type);
            WorkApp.getWXJMediaDb().saveOrUpdate(wxjSearchHistoryBean);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 更新某个历史记录的搜索时间
     */
    public void updateLastSearchTime(WXJSearchHistoryBean wxjSearchHistoryBean) {
        // Only the last_search_time column is written, so the bean must come from the database
        // with its id set, for example from getCacheHistory; the cached bean is changed in place
        // too.
        try {
            wxjSearchHistoryBean.setLast_search_time(System.currentTimeMillis());
            WorkApp.getWXJMediaDb().update(wxjSearchHistoryBean, "last_search_time");
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 按类型清空当前账号，当前设备的搜索历史
     */
    public void clearHistory(int type) {
        // The three branches mirror the groups in query(int): 7 and 8 delete only their own type,
        // and any other value deletes every type except 7 and 8, always limited to the current
        // account and device.
        try {
            if (type == 7) {
                WorkApp.getWXJMediaDb().delete(WXJSearchHistoryBean.class, WhereBuilder.b("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                        .and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                        .and("type", "=", 7));
            } else if (type == 8) {
                WorkApp.getWXJMediaDb().delete(WXJSearchHistoryBean.class, WhereBuilder.b("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                        .and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                        .and("type", "=", 8));
            } else {
                WorkApp.getWXJMediaDb().delete(WXJSearchHistoryBean.class, WhereBuilder.b("accessId", "=", WorkApp.getDeviceModel().getAccessId())
                        .and("deviceId", "=", WorkApp.getDeviceModel().getDeviceId())
                        .and("type", "!=", 7)
                        .and("type", "!=", 8));
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 清空所有的搜索历史
     */
    public void clearHistory() {
        try {
            // Deletes every row of the table, whatever the device or account, and leaves
            // mCacheHistory untouched.
            WorkApp.getWXJMediaDb().delete(WXJSearchHistoryBean.class);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public WXJSearchHistoryBean getCacheHistory(String keyword) {
        WXJSearchHistoryBean result = null;
        try {
            // Returns null when the keyword was not in the result of the latest query call.
            result = mCacheHistory.get(keyword);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }
        return result;
    }
}
