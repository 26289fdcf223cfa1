/*
 * Keeps a FileObserver on every selected folder and on each subfolder found under it, and keeps a
 * flat list of XPhoto nodes for those folders and files. A start event queues a rebuild on a
 * single-thread executor. The rebuild drops the old observers and nodes, rebuilds the nodes with
 * checkAutoUploadDir, creates observers depth-first from a stack, and then posts a refresh of the
 * upload files and a reset of auto upload. Each SingleFileObserver passes events to onEvent with
 * an absolute path. onEvent queues the node and observer updates on the same executor, so they run
 * one at a time, in order, with the rebuilds.
 */
package com.cm.sjy.data.source.local;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.FileObserver;
import android.os.IBinder;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BucketBean;
import com.cm.sjy.bean.XPhoto;
import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.data.source.remote.upload.UploadTaskCreateDirHelper;
import com.cm.sjy.database.BucketBeanHelper;
import com.cm.sjy.database.WXJSyncMediaTableHelper;
import com.cm.sjy.event.ResetAutoUploadEvent;
import com.cm.sjy.utils.CMPhoneUtils;
import com.cm.sjy.utils.CMStringUtils;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.vellaria.util.FileManagerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * 文件夹观察者，监听已选目录及其所有子目录的增删改
 */

public class CMMultiFileObserverService extends Service {
    /**
     * Only creates, deletes, moves and content changes reach onEvent. Other kinds, such as
     * attribute changes, are not delivered.
     */
    private static final int CHANGES_ONLY = FileObserver.CREATE | FileObserver.DELETE

            | FileObserver.MOVED_TO | FileObserver.MOVED_FROM | FileObserver.MODIFY;


    /**
     * Filled by startWatching() and startWatching(path), and emptied by stopWatching(). It is
     * created on first use.
     */
    private List<SingleFileObserver> mObservers;//List管理所有的单目录文件观察者
    /**
     * Seeded with the selected root paths by the rebuild, then drained by startWatching().
     */
    private Stack<String> stack = new Stack<>();//先进后出,栈
    /**
     * With one thread, rebuilds and per-event updates run strictly in the order they are
     * submitted.
     */
    public ExecutorService singlePool = Executors.newSingleThreadExecutor();//单线程,队列执行,接受事件和数据

    public ConcurrentHashMap<String, XPhoto> dirCache = new ConcurrentHashMap<>();

    /**
     * Static, so every caller of loadDirFileXphot sees the same nodes. Rebuilds and file events
     * change it in place.
     */
    static List<XPhoto> dirXPhoto = new ArrayList<>();


    public class MyBinder extends Binder {
        public CMMultiFileObserverService getService() {
            return CMMultiFileObserverService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder hands back this same service.
        return new MyBinder();//返回自定义Binder
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registering lets the @Subscribe handlers receive the start and stop events. onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the live shared list, not a copy. A null list is replaced with an empty one first.
     */
    public static List<XPhoto> loadDirFileXphot() {
        if (dirXPhoto == null) {
            dirXPhoto = new ArrayList<>();
        }
        return dirXPhoto;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartWatching(onStartWatchingEvent event) {
        // The handler runs on the main thread and only queues the scan, so folder walking stays
        // off that thread.
        singlePool.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                LogUtils.i("MultiFileObserver", "查询文件--开始：");
                // Leftover paths from an earlier run would otherwise get a second observer.
                stack.clear();
                // Empty upload path for the first level. Their children get "/" plus the folder
                // name, e.g. "/DCIM" for the files directly inside a selected DCIM folder.
                String rootPath = "";
                // findAllSelectDir's result is held strongly in selectDirs for the whole scan.
                List<BucketBean> selectDirs = BucketBeanHelper.getInstance().findAllSelectDir();
                // Must run before the addAll below: it also clears dirXPhoto, so the rebuild does
                // not pile onto the old nodes.
                stopWatching();
                List<File> dirList = new ArrayList<>();
                for (BucketBean bucketBean : selectDirs) {
                    dirList.add(bucketBean.file);
                    stack.add(bucketBean.file.getAbsolutePath());
                }

                XPhoto xPhotoRoot = new XPhoto();
                // This uuid becomes the first segment of every first-level node's uuid.
                xPhotoRoot.uuid = "" + CMStringUtils.toHash(xPhotoRoot.uuid);
                xPhotoRoot.name = CMPhoneUtils.getClientName();
                xPhotoRoot.setFile_path(xPhotoRoot.name);
                // The first node's empty parentUUid is what tells checkAutoUploadDir it is
                // handling the first level.
                List<XPhoto> originDirList = FileManagerHelper.getInstance().fileToXphoto(dirList, 1);

                dirXPhoto.addAll(checkAutoUploadDir(xPhotoRoot, new ArrayList<XPhoto>(), new ConcurrentHashMap<String, XPhoto>(), originDirList, rootPath));
                LogUtils.i("MultiFileObserver", "查询文件: 结束：" + (System.currentTimeMillis() - startTime) + " msdirXPhoto:" + dirXPhoto.size());

                // Observers are created only after the node list is rebuilt, for the roots pushed
                // above and every subfolder found under them.
                startWatching();
                //更新图库数据
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        UploadLocalDataSource.getInstance().refreshFiles();
                        // The auto-upload state is read before cancel(), and the sticky event
                        // carries it, so a subscriber can restore it. Because the event is sticky,
                        // a subscriber that registers later still receives it.
                        boolean autoUploadBefore = AutoUploadTasks.getInstance().isAutoUpload();
                        AutoUploadTasks.getInstance().cancel();
                        EventBus.getDefault().postSticky(new ResetAutoUploadEvent(autoUploadBefore));
                    }
                });

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopWatching(onStopWatchingEvent event) {
        stopWatching();
    }


    /**
     * 开始监听文件夹
     */
    private void startWatching() {
        // Depth-first walk. With root /A holding B and C, /A is popped and B then C are pushed; C
        // is popped next, then B. Every observer is created first, then all of them are started.
        try {
            if (mObservers == null) {
                mObservers = new ArrayList<>();
            }
            while (!stack.isEmpty()) {
                String rootPath = stack.pop();
                SingleFileObserver cmFileObserver = new SingleFileObserver(rootPath, CHANGES_ONLY);
                mObservers.add(cmFileObserver);
                File rootFile = new File(rootPath);
                File[] files = rootFile.listFiles();
                // A path that cannot be listed still keeps its observer, but adds no children.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")) {
                        stack.push(file.getPath());
                    }
                }
            }
            for (int i = 0; i < mObservers.size(); i++) {
                mObservers.get(i).startWatching();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止监听所有文件夹
     */
    private void stopWatching() {
        try {
            // Stops and drops every observer and empties the shared node list. A missing list is
            // replaced with an empty one.
            if (mObservers == null) {
                mObservers = new ArrayList<>();
            }
            for (int i = 0; i < mObservers.size(); i++) {
                mObservers.get(i).stopWatching();
            }
            mObservers.clear();
            dirXPhoto.clear();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 监听文件夹
     *
     * @param path
     */
    private void startWatching(String path) {
        try {
            // Used for a folder created after the scan, so its contents are watched too.
            SingleFileObserver cmFileObserver = new SingleFileObserver(path, CHANGES_ONLY);
            mObservers.add(cmFileObserver);
            cmFileObserver.startWatching();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 停止监听文件夹
     *
     * @param path
     */
    private void stopWatching(String path) {
        try {
            if (mObservers == null) {
                return;
            }
            for (SingleFileObserver fileObserver : mObservers) {
                if (fileObserver.getPath().equals(path)) {
                    fileObserver.stopWatching();
                    mObservers.remove(fileObserver);
                    // The break is needed: removing from the list inside a for-each would throw
                    // ConcurrentModificationException at the next step.
                    break;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 文件夹或文件内容变更的时候通知
     *
     * @param event 变更的事件
     * @param path  发生变更的文件夹或文件地址
     */
    public void onEvent(final int event, final String path) {
        // Any Throwable is caught and printed, so a failed lookup leaves the observer list as it
        // was.
        if (StringUtils.isEmptyOrNull(path)) {
            return;
        }

        LogUtils.e( "MultiFileObserver-onEvent:" + (path  ));
        // Keeps only the low 12 bits, where the FileObserver event constants lie. This drops high
        // flag bits such as the directory flag that inotify adds, so events on folders still match
        // the cases.
        int realEvent = event & 0x0FFF;
        switch (realEvent) {
            case FileObserver.MODIFY:
                LogUtils.i("MultiFileObserver","event: 文件或目录被修改, path: " + path);
                // A changed file loses its sync record, so it counts as unsynced again.
                singlePool.execute(()->{
                    removeAutoBackUpRecord(path);
                    UploadLocalDataSource.getInstance().refreshFiles();
                    LogUtils.i("MultiFileObserver","当前文件数: dirxPhoto-size: " + dirXPhoto.size());
                });
                break;
            case FileObserver.MOVED_FROM:
                LogUtils.i("MultiFileObserver","event: 文件移走, path: " + path);
                // A move out of a watched folder is handled like a delete.
                singlePool.execute(()->{
                    deleteFileFromAutoBackUpList(path);
                    UploadLocalDataSource.getInstance().refreshFiles();
                    LogUtils.i("MultiFileObserver","当前文件数: dirxPhoto-size: " + dirXPhoto.size());
                });
                break;
            case FileObserver.MOVED_TO:
                LogUtils.i("MultiFileObserver","event: 文件移来, path: " + path);
                // A move into a watched folder is handled like a create.
                singlePool.execute(()-> {
                    addFileToAutoBackUpList(path);
                    UploadLocalDataSource.getInstance().refreshFiles();
                    LogUtils.i("MultiFileObserver","当前文件数: dirxPhoto-size: " + dirXPhoto.size());
                });
                break;
            case FileObserver.CREATE:
                LogUtils.i("MultiFileObserver","event: 文件或目录被创建, path: " + path);
                singlePool.execute(()-> {
                        addFileToAutoBackUpList(path);
                        UploadLocalDataSource.getInstance().refreshFiles();
                        LogUtils.i("MultiFileObserver","当前文件数: dirxPhoto-size: " + dirXPhoto.size());
                    });
                break;
            case FileObserver.DELETE:
                LogUtils.i("MultiFileObserver","event: 文件或目录被删除, path: " + path);
                singlePool.execute(() -> {
                    deleteFileFromAutoBackUpList(path);
                    UploadLocalDataSource.getInstance().refreshFiles();
                    LogUtils.i("MultiFileObserver","当前文件数: dirxPhoto-size: " + dirXPhoto.size());
                });
                break;
            default:
                LogUtils.i("MultiFileObserver","DEFAULT(" + realEvent + " : " + path);
                break;
        }
    }


    /**
     * 目录或文件创建的时候
     *
     * @param path
     */
    private void addFileToAutoBackUpList(String path) {
        File file = new File(path);
        // For a folder, every child is handled first, then an observer is added for the folder
        // itself.
        if (file.isDirectory()) {
            File[] childs = file.listFiles();
            // listFiles may return null for a directory that vanished or is unreadable; no
            // children are visited then.
            for (File c : childs == null ? new File[0] : childs) {
                addFileToAutoBackUpList(c.getAbsolutePath());//递归调用
            }
            //这里主要是为了给新创建的文件夹添加文件观察者
            startWatching(path);
        }
        String parentPath = file.getParent();
        // A node is added only when a node with the parent's path exists. Otherwise this path gets
        // no node. The break right after the add also keeps the loop from going on over a list it
        // has just changed.
        for (XPhoto xPhoto : dirXPhoto) {
            if (xPhoto.getFile_path().equals(parentPath)) {
                //找到了父级目录
                XPhoto newCreateXphoto = new XPhoto();
                newCreateXphoto.setFile_path(file.getAbsolutePath());
                newCreateXphoto.setFile_name(file.getName());
                newCreateXphoto.setFile(file.isFile());
                newCreateXphoto.setFileType(1);
                newCreateXphoto.parentUUid = xPhoto.uuid;
                // Same rule as checkAutoUploadDir. A parent /sdcard/DCIM with upload path "" gives
                // the new node "/DCIM".
                newCreateXphoto.setUploadPath(xPhoto.uploadPath + "/" + new File(xPhoto.getFile_path()).getName());
                // Extends the parent's dash-joined uuid chain, so the first two segments still
                // name the first-level folder.
                newCreateXphoto.uuid = xPhoto.uuid + "-" + CMStringUtils.toHash(newCreateXphoto.uuid);
                newCreateXphoto.setUploadDirId(UploadTaskCreateDirHelper.DEFULT_UPLPAD_DIR_ID);
                newCreateXphoto.firstDirPath = xPhoto.firstDirPath;
                newCreateXphoto.firstDirName = xPhoto.firstDirName;
                newCreateXphoto.setIsCover(1);
                dirXPhoto.add(newCreateXphoto);
                //清除该uuid已记录的上传文件夹id
                UploadTaskCreateDirHelper.delUploadFolderIds(newCreateXphoto.uuid);
                break;

            }
        }
    }

    /**
     * 目录或文件删除的时候
     *
     * @param path
     */
    private void deleteFileFromAutoBackUpList(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            //遍历调用
            File[] childs = file.listFiles();
            // listFiles may return null if the directory is already gone; no children are
            // visited then.
            for (File c : childs == null ? new File[0] : childs) {
                deleteFileFromAutoBackUpList(c.getAbsolutePath());
            }
            //停止监视
            stopWatching(path);
        }
        // Removes the node with this path and every node below it, since a deleted directory can
        // no longer be listed.
        String childPrefix = path + "/";
        // Removal goes through the iterator, which is the only safe way to drop elements while
        // looping.
        Iterator<XPhoto> iterator = dirXPhoto.iterator();
        while (iterator.hasNext()) {
            String filePath = iterator.next().getFile_path();
            if (filePath.equals(path) || filePath.startsWith(childPrefix)) {
                iterator.remove();
            }
        }
        if (mObservers != null) {
            Iterator<SingleFileObserver> observerIterator = mObservers.iterator();
            while (observerIterator.hasNext()) {
                SingleFileObserver fileObserver = observerIterator.next();
                if (fileObserver.getPath().equals(path) || fileObserver.getPath().startsWith(childPrefix)) {
                    fileObserver.stopWatching();
                    observerIterator.remove();
                }
            }
        }
    }

    /**
     * 文件被修改的时候, 移除它的同步记录
     *
     * @param path
     */
    private void removeAutoBackUpRecord(String path) {
        // Removes the path from both the in-memory sync list and the sync table, so the two stay
        // in step.
        if (WorkApp.workApp.getSyncList().contains(path)) {
            WorkApp.workApp.getSyncList().remove(path);
            WXJSyncMediaTableHelper.getInstance().deleteByPath(path);
        }
    }

    /**
     * 递归查询，得到所有文件夹的扁平化结构
     *
     * @param rootX
     * @param list
     * @param dirCache
     * @param dirListDB
     * @param uploadPath
     * @return
     */
    public List<XPhoto> checkAutoUploadDir(XPhoto rootX, List<XPhoto> list, ConcurrentHashMap<String, XPhoto> dirCache, List<XPhoto> dirListDB, String uploadPath) {
        // Builds nodes in pre-order into list, each folder followed by its subtree, and returns
        // that same list.
        List<XPhoto> realDirList = new ArrayList<>();
        int length = dirListDB.size();
        if (length == 0) {
            //防止空列表时 dirListDB.get(0) 报异常
        } else if (StringUtils.isEmptyOrNull(dirListDB.get(0).parentUUid)) {
            //第一级：过滤掉被其他已选目录包含的目录
            for (int i = length - 1; i >= 0; i--) {
                XPhoto tempDir = dirListDB.get(i);
                // The appended "/" stops /ab from counting as inside /a.
                String dirPath = tempDir.getFile_path() + "/";
                boolean isRealDir = true;
                for (XPhoto xPhoto : realDirList) {
                    if (xPhoto.isFile()) {
                        continue;
                    }
                    String parentPath = xPhoto.getFile_path() + "/";
                    if (dirPath.startsWith(parentPath)) {
                        isRealDir = false;
                        break;
                    }
                }
                if (isRealDir) {
                    realDirList.add(0, dirListDB.get(i));
                }
            }
        } else {
            //除第一级外，dirListDB不需要再过滤
            realDirList.addAll(dirListDB);
        }

        //凡是在真正的目录存在都执行自动备份操作
        for (XPhoto dir : realDirList) {
            File file = new File(dir.getFile_path());
            dir.setUploadPath(uploadPath);
            dir.setUploadDataStatus(0);
            if (StringUtils.isEmptyOrNull(dir.parentUUid)) {
                //一级目录的uuid由根节点uuid拼接生成
                dir.uuid = rootX.uuid + "-" + CMStringUtils.toHash(dir.uuid);
            } else {
                dir.uuid = dir.parentUUid + "-" + CMStringUtils.toHash(dir.uuid);
                dir.setUploadDirId(UploadTaskCreateDirHelper.DEFULT_UPLPAD_DIR_ID);
                // The first two dash segments of a chain like R-X-Y give R-X, the key of the
                // first-level folder cached below.
                XPhoto firstDir = dirCache.get(dir.uuid.split("-")[0] + "-" + dir.uuid.split("-")[1]);
                dir.firstDirPath = firstDir.getFile_path();
                dir.firstDirName = firstDir.getFile_name();
            }
            dir.setIsCover(1);
            list.add(dir);
            if (!dir.isFile()) {
                if (StringUtils.isEmptyOrNull(dir.parentUUid)) {
                    // Only first-level folders are cached. This happens before the recursion,
                    // because their descendants look them up by key.
                    dirCache.put(dir.uuid, dir);
                }
                if (file.exists()) {
                    // The child upload path adds this folder's name, e.g. "" becomes "/DCIM", then
                    // "/DCIM/Camera".
                    checkAutoUploadDir(rootX, list, dirCache, FileManagerHelper.getInstance().fileToXphoto(file.listFiles(), dir.uuid, 1), uploadPath + "/" + file.getName());
                }
            }
        }
        return list;
    }


    /**
     * 单个文件夹观察者
     */
    class SingleFileObserver extends FileObserver {
        String mPath;

        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        public String getPath() {
            return mPath;
        }

        @Override
        public void onEvent(int event, String path) {
            // An event with no name refers to the watched folder itself, and is ignored.
            if (StringUtils.isEmptyOrNull(path)) {
                return;
            }
            // FileObserver gives names relative to the watched folder. Joining them with mPath
            // produces the absolute paths that dirXPhoto stores.
            String newPath = mPath + "/" + path;//文件的绝对路径

            CMMultiFileObserverService.this.onEvent(event, newPath);
        }
    }

    /**
     * Asks the running service to scan the selected folders again and watch them.
     */
    public static void onStartWatchingEvent() {
        // Only reaches a service instance that has registered in onCreate.
        EventBus.getDefault().post(new onStartWatchingEvent());
    }

    /**
     * 开始监听事件
     */
    static final class onStartWatchingEvent {

    }

    /**
     * 停止监听事件
     */
    static final class onStopWatchingEvent {

    }


}
