/*
 * Reads and writes BucketBean rows in the WXJMedia database, reached through
 * WorkApp.getWXJMediaDb(), behind a lazily created singleton. Every query catches its exceptions,
 * logs them and returns an empty list instead of failing. findAllSelectDir returns the status-1
 * rows marked with cover_path "selectFolder" whose path still exists on disk. findBakBucketIds
 * returns the bucket_id of each other status-1 row, and first fills an empty table from
 * MediaUtils.findAlbum().
 */
package com.cm.sjy.database;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class BucketBeanHelper {

    private static BucketBeanHelper instance;

    private BucketBeanHelper() {
    }

    /**
     * Double-checked locking: only the first call creates the instance, and the second null check
     * inside the lock stops two threads from both creating one.
     */
    public static BucketBeanHelper getInstance() {
        if (instance == null) {
            synchronized (BucketBeanHelper.class) {
                if (instance == null) {
                    instance = new BucketBeanHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Passes the argument straight to saveOrUpdate, so a single bean or a list is accepted;
     * failures are only logged.
     */
    public void save(Object entities) {
        try {
            WorkApp.getWXJMediaDb().saveOrUpdate(entities);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public List<BucketBean> findAll() {
        List<BucketBean> list = null;
        try {
            list = WorkApp.getWXJMediaDb().findAll(BucketBean.class);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        // A failed query or a null result becomes an empty list, so callers can iterate without a
        // null check.
        return list == null ? new ArrayList<>() : list;
    }

    public List<BucketBean> findAllSelectDir() {
        List<BucketBean> list = new ArrayList<>();
        try {
            List<BucketBean> l = WorkApp
                    .getWXJMediaDb()
                    .selector(BucketBean.class).
                            where("cover_path", "=", "selectFolder")
                    .and("status", "=", "1").findAll();
            list.addAll(l);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }

        // keep only folders that still exist on disk
        List<BucketBean> clist = new ArrayList<>();
        for (BucketBean b : list) {
            // Each returned bean gets its file field filled from path, so callers can use it
            // without building the File again.
            b.file = new File(b.path);
            if (b.file.exists()) {
                clist.add(b);
            }
        }
        return clist;
    }

    public List<String> findBakBucketIds() {
        List<BucketBean> buckets = findAll();
        LogUtil.i("getMedia：buckets===" + buckets.size());
        List<String> bucketIds = new ArrayList<>();
        try {
            if (buckets == null || buckets.size() == 0) {
                // When no rows exist, the albums found by MediaUtils are saved, so later calls
                // read them from the table instead.
                buckets = MediaUtils.getInstance().findAlbum();
                BucketBeanHelper.getInstance().save(buckets);
            }
            for (BucketBean bucket : buckets) {
                if (bucket.status == 1) {
                    // Appending "" turns a null cover_path into "null", so a null value cannot
                    // throw here and the row counts as an ordinary bucket.
                    if (!(bucket.cover_path + "").equals("selectFolder")) {
                        bucketIds.add(bucket.bucket_id);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return bucketIds;
    }

}
