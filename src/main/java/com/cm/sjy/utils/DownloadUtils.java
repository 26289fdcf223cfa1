/*
 * Helpers that walk a flat list of DownloadInfo records forming a tree through uuid and parentUUid
 * links. They find a record's topmost ancestor or collect its descendants, filtered by TaskState.
 * Each level scans the whole list, and records that are not files are treated as folders and
 * recursed into. getParent stores its answers in a static map keyed by the child's uuid, which
 * removeTopDownloads clears one entry at a time. The filter methods treat TaskState.OTHER and
 * FINISHED as opposite selections, but each method applies them in its own way, as noted at each
 * one.
 */
package com.cm.sjy.utils;

import android.text.TextUtils;

import com.cm.sjy.data.source.remote.download.DownloadInfo;
import com.cm.sjy.data.source.remote.download.TaskState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUtils {
    /**
     * Cache from a child's uuid to its topmost ancestor, shared by every call whatever list is
     * passed. It can hold null when no ancestor was found.
     */
    private static Map<String, DownloadInfo> topDownloads = new HashMap<>();

    /**
     * Drops one cached answer so the next getParent call for that uuid recomputes it; without this
     * the old ancestor keeps being returned.
     */
    public static void removeTopDownloads(String uuid) {
        if (topDownloads != null && topDownloads.containsKey(uuid)) {
            topDownloads.remove(uuid);
        }
    }

    /**
     * 获取DownloadInfo的顶级父，如果是本身就是顶级，则获取本身
     *
     * @param downloadInfos
     * @param downloadInfo
     * @return
     */
    public static DownloadInfo getParent(List<DownloadInfo> downloadInfos, DownloadInfo downloadInfo) {
        if (downloadInfo.parentUUid == null || TextUtils.isEmpty(downloadInfo.parentUUid)) {
            return downloadInfo;
        }
        //---避免重复解析
        if (topDownloads.containsKey(downloadInfo.uuid)) {
            return topDownloads.get(downloadInfo.uuid);
        }
        DownloadInfo parent = null;
        // Looks for the record whose uuid is the parent id, and climbs further when that record
        // has its own parent. Example: for C→B→A, C finds B, and B has a parent, so getParent(B)
        // finds A, which has none. The calls cache B→A and C→A, and A is returned.
        for (DownloadInfo info : downloadInfos) {
            if (info.uuid != null && info.uuid.equals(downloadInfo.parentUUid)) {
                if (info.parentUUid == null || TextUtils.isEmpty(info.parentUUid)) {
                    parent = info;
                    break;
                } else {
                    parent = getParent(downloadInfos, info);
                }
            }
        }
        // If no record carries the parent id, parent stays null, and that null is cached and
        // returned.
        topDownloads.put(downloadInfo.uuid, parent);
        return parent;
    }

    /**
     * 获取某个DownloadInfo的所有一级子
     *
     * @param downloadInfos
     * @param parentUUid
     * @return
     */
    public static List<DownloadInfo> getFirstChild(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state) {
        // A missing parent id gives null; any other input gives a list, possibly empty.
        if (parentUUid == null || TextUtils.isEmpty(parentUUid)) {
            return null;
        }
        List<DownloadInfo> children = new ArrayList<>();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                TaskState itemState = downloadInfo.state;

                // OTHER takes every direct child, and folders are always kept. A file is kept when
                // its state equals the requested state, or when neither state is FINISHED.
                // Example: asking for FINISHED keeps folders and finished files; asking for any
                // other non-OTHER state keeps folders and every unfinished file.
                if (parentUUid.equals(downloadInfo.parentUUid)) {
                    if (state == TaskState.OTHER) {
                        children.add(downloadInfo);
                    } else if (!downloadInfo.isFile) {
                        children.add(downloadInfo);
                    } else if (state == itemState) {
                        children.add(downloadInfo);
                    } else if (state != TaskState.FINISHED && TaskState.FINISHED != itemState) {
                        children.add(downloadInfo);
                    }
                }
            }
        }
        return children;
    }

    /**
     * 获取某个DownloadInfo的所有子（包含子文件夹的子）
     *
     * @param downloadInfos
     * @param parentUUid
     * @return
     */
    public static List<DownloadInfo> getAllChild(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state) {
        // Flattens the subtree to files only: each folder is replaced by its own filtered contents
        // and is not itself added. The same getFirstChild filter applies at every level, and the
        // result is never null.
        List<DownloadInfo> children = new ArrayList<>();
        List<DownloadInfo> firstChild = getFirstChild(downloadInfos, parentUUid, state);
        if (firstChild != null && firstChild.size() > 0) {
            for (DownloadInfo info : firstChild) {
                if (info.isFile) {
                    children.add(info);
                } else {
                    children.addAll(getAllChild(downloadInfos, info.uuid, state));
                }
            }
        }
        return children;
    }

    /**
     * 获取taskId与给定值相同的所有DownloadInfo
     *
     * @param downloadInfos
     * @param parentUUid
     * @return
     */
    public static List<DownloadInfo> getAllChildNew(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state) {
        // Ignores state and matches on taskId rather than parentUUid. A null parentUUid throws
        // NullPointerException at the equals call.
        List<DownloadInfo> children = new ArrayList<>();
        for (DownloadInfo info : downloadInfos) {
            if (parentUUid.equals(info.taskId)) {
                children.add(info);
            } else {
                // Each non-matching taskId is printed to standard output.
                System.out.println("downloadInfo.taskId>" + info.taskId);
            }
        }
        return children;
    }

    /**
     * 获取某个DownloadInfo的一级子数量
     *
     * @param downloadInfos
     * @param parentUUid
     * @return
     */
    public static int getFirstChildCount(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state) {
        // The null that getFirstChild returns for a missing id counts as 0.
        List<DownloadInfo> firstChild = getFirstChild(downloadInfos, parentUUid, state);
        return firstChild != null ? firstChild.size() : 0;
    }

    /**
     * 获取某个DownloadInfo的所有子数量
     *
     * @param downloadInfos
     * @param parentUUid
     * @return
     */
    public static int getAllChildCount(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state) {
        List<DownloadInfo> allChild = getAllChild(downloadInfos, parentUUid, state);
        return allChild != null ? allChild.size() : 0;
    }


    /**
     * 获取某个DownloadInfo的所有子（包含子文件夹的子）
     *
     * @param downloadInfos
     * @param parentUUid
     * @return
     */
    public static List<DownloadInfo> getAllChildHasDirAndThis(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state) {
        // Finds the record whose own uuid is parentUUid. It stays null if none matches, and that
        // null can still be appended below.
        DownloadInfo downloadInfoParent = null;
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo downloadInfo : downloadInfos) {
                if (downloadInfo != null && parentUUid.equals(downloadInfo.uuid)) {
                    downloadInfoParent = downloadInfo;
                    break;
                }
            }
        }

        List<DownloadInfo> allChildHasDir = getAllChildHasDir(downloadInfos, parentUUid, state);


        // have becomes true if any descendant, folders included, is on the opposite side of the
        // request. With OTHER that means any finished record; with any other state, any unfinished
        // record. It is tested on each item before that item may be removed.
        boolean have = false;
        if (allChildHasDir != null && allChildHasDir.size() > 0) {
            for (int i = 0; i < allChildHasDir.size(); i++) {
                DownloadInfo downloadInfo = allChildHasDir.get(i);
                if (state == TaskState.OTHER) {
                    if (downloadInfo.state == TaskState.FINISHED) {
                        have = true;
                    }
                } else {
                    if (downloadInfo.state != TaskState.FINISHED) {
                        have = true;
                    }
                }
                // Only files are pruned: asking for FINISHED drops unfinished files, and any other
                // state drops finished ones. The i-- keeps the index on the element that shifted
                // into the removed slot.
                if (downloadInfo.isFile) {
                    if (state == TaskState.FINISHED) {
                        if (downloadInfo.state != TaskState.FINISHED) {
                            allChildHasDir.remove(downloadInfo);
                            i--;
                        }
                    } else {
                        if (downloadInfo.state == TaskState.FINISHED) {
                            allChildHasDir.remove(downloadInfo);
                            i--;
                        }
                    }
                }
            }
        }
        // Example: asking for FINISHED when every descendant is finished leaves have false, so the
        // result is every descendant plus the parent record itself.
        if (!have) {
            allChildHasDir.add(downloadInfoParent);
        }
        return allChildHasDir;
    }


    /**
     * 获取某个DownloadInfo的所有子（包含子文件夹的子）
     *
     * @param downloadInfos
     * @param parentUUid
     * @return
     */
    public static List<DownloadInfo> getAllChildHasDir(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state) {
        // Files are added whatever their state. A folder is visited recursively, added only when
        // none of its descendants trips the same have test as in getAllChildHasDirAndThis, and
        // then followed by all of its descendants. An empty folder is always added. A null
        // parentUUid throws at equals.
        List<DownloadInfo> children = new ArrayList<>();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo info : downloadInfos) {
                if (info != null && parentUUid.equals(info.parentUUid)) {
                    if (info.isFile) {
                        children.add(info);
                    }
                    if (!info.isFile) {
                        List<DownloadInfo> allChildHasDir = getAllChildHasDir(downloadInfos, info.uuid, state);
                        boolean have = false;
                        if (allChildHasDir != null && allChildHasDir.size() > 0) {
                            for (DownloadInfo downloadInfo : allChildHasDir) {
                                if (state == TaskState.OTHER) {
                                    if (downloadInfo.state == TaskState.FINISHED) {
                                        have = true;
                                    }
                                } else {
                                    if (downloadInfo.state != TaskState.FINISHED) {
                                        have = true;
                                    }
                                }
                            }
                        }
                        // Example: asking for FINISHED, a folder whose files are all finished is
                        // added before them, while a folder holding any unfinished record is left
                        // out.
                        if (!have) {
                            children.add(info);
                        }
                        children.addAll(allChildHasDir);
                    }
                }
            }
        }
        return children;
    }

    /**
     * 获取某个DownloadInfo的所有子（包含子文件夹的子）
     *
     * @param
     * @param parentUUid
     * @return
     */
    public static List<DownloadInfo> getAllChildHasDir2(List<DownloadInfo> downloadInfos, String parentUUid, TaskState state, boolean isFinish) {
        // Collects matching files from the whole subtree and never adds folders. Here OTHER
        // selects unfinished files and any other state selects finished ones, unlike
        // getFirstChild, where OTHER selects everything. Each record added has its isFinish field
        // set to the given flag, which changes the shared objects in the caller's list.
        List<DownloadInfo> children = new ArrayList<>();
        if (downloadInfos != null && downloadInfos.size() > 0) {
            for (DownloadInfo info : downloadInfos) {
                if (info != null && parentUUid.equals(info.parentUUid)) {
                    if (info.isFile) {
                        if (state == TaskState.OTHER) {
                            if (info.state != TaskState.FINISHED) {
                                info.isFinish = isFinish;
                                children.add(info);
                            }
                        } else {
                            if (info.state == TaskState.FINISHED) {
                                info.isFinish = isFinish;
                                children.add(info);
                            }
                        }
                    } else {
                        // The recursive call has already filtered and marked the folder's
                        // descendants; they are tested with the same state rule and marked again
                        // before being added.
                        List<DownloadInfo> allChildHasDir2 = getAllChildHasDir2(downloadInfos, info.uuid, state, isFinish);
                        List<DownloadInfo> firstChild = allChildHasDir2;

                        if (firstChild != null && firstChild.size() > 0) {
                            for (DownloadInfo downloadInfo : firstChild) {
                                if (state == TaskState.OTHER) {
                                    if (downloadInfo.state != TaskState.FINISHED) {
                                        downloadInfo.isFinish = isFinish;
                                        children.add(downloadInfo);
                                    }
                                } else {
                                    if (downloadInfo.state == TaskState.FINISHED) {
                                        downloadInfo.isFinish = isFinish;
                                        children.add(downloadInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return children;
    }
}
