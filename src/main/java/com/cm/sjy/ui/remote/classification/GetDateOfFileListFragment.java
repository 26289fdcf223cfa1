/*
 * Lists the files of one classification bean, page by page, as sections in a recycler grid, and
 * handles the selection menus and folder navigation for that list. The newInstance arguments are
 * read in initView (homeTab, diskSerial) and initFragments (member). getHttpData then resolves a
 * disk serial if a home tab needs one, and loadData picks either a search request or a normal
 * request. Every request reports to the shared getHttpDataCallback; convertResponse2ListPathEntity
 * and showTotalFromJson turn each response into sections and a count. The home tab adds a sort
 * header whose list/grid toggle changes the span count, and it publishes its visible folder
 * through EventBus and the static dirId.
 */
package com.cm.sjy.ui.remote.classification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.source.remote.upload.UserUploadTasks;
import com.cm.sjy.event.TabFileDirChangeEvent;
import com.cm.sjy.event.UpdateMenuEvent;
import com.cm.sjy.event.action.AddDirEvent;
import com.cm.sjy.event.action.MenuSelectAllEvent;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.http.LoadDeviceInfo2;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.BaseSearchReq;
import com.cm.sjy.protocol.request.FindFileForTypeReq;
import com.cm.sjy.protocol.request.FindLabelFileReq;
import com.cm.sjy.protocol.request.GetDateOfFileListReq;
import com.cm.sjy.protocol.request.GetDateOfSourceReq;
import com.cm.sjy.protocol.request.GetDirPathReq;
import com.cm.sjy.protocol.request.GetDocForTypeReq;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.protocol.wxj.GetFilePathForLabelRequest;
import com.cm.sjy.ui.remote.RemoteFileActivity;
import com.cm.sjy.ui.remote.RemoteFileFragment;
import com.cm.sjy.ui.remote.adapter.FileTabBaseFileESAdapter;
import com.cm.sjy.ui.remote.external.SambaFileFragment;
import com.cm.sjy.ui.remote.search.SearchBean;
import com.cm.sjy.ui.remote.sort.FileTabSortView;
import com.cm.sjy.ui.safetybox.SafetyBoxService;
import com.cm.sjy.ui.safetybox.req.ReqGetSafetyBoxList;
import com.cm.sjy.ui.share.logic.ShareFileListSortView;
import com.cm.sjy.utils.CMDeviceUtils;
import com.cm.sjy.utils.CheckUtils;
import com.cm.sjy.utils.Constants;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.SortTypeUtil;
import com.cm.sjy.utils.StringUtils;
import com.cm.sjy.config.ListType;
import com.cm.weixiangji.R;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GetDateOfFileListFragment extends
    BaseFileFragment<BaseFileSection, GetDateOfFileListResp, FileTabBaseFileESAdapter> {


  /**
   * Kept as a field so the sort header's list/grid toggle can change its span count after
   * creation.
   */
  GridLayoutManager gridLayoutManager;
  /**
   * Injected container in the content layout; getStickyHeaderFragment adds the home-tab sort view
   * here, or skips that when the container is null.
   */
  @ViewInject(R.id.fragment_header_stub)
  FrameLayout fragment_header_stub;

  /**
   * Taken from the arguments in initView. When true, it enables the device-info lookup, the sort
   * header, paged getDirPath requests of 60 items and opening folders inside this fragment stack.
   */
  boolean homeTab = false;
  /**
   * Created only by getStickyHeaderFragment, for a home tab that is not a search and not on a CMM
   * or CM1 device; when it stays null, every sort step is skipped.
   */
  FileTabSortView fileTabSortView;
  /**
   * Comes from the arguments, else from the bean, else from LoadDeviceInfo2; null means it has not
   * been resolved yet.
   */
  String diskSerial;
  /**
   * Inflated by initSearchTabBar and attached again by showTotalFromJson each time totals arrive.
   */
  View headView;
  /**
   * Cleared by the first onSupportVisible; upload-end events reload the list only after that.
   */
  boolean isFirst = true;

  /**
   * Kept empty because the platform recreates fragments through this constructor; use newInstance
   * so the arguments are set.
   */
  public GetDateOfFileListFragment() {
  }

  /**
   * Arguments for viewing a member's files: homeTab is false, there is no disk serial, and the
   * member goes under "DATA" for initFragments. The bean is checked non-null before it is stored.
   */
  public static GetDateOfFileListFragment newInstance(ClassficationBean classifyBean,
      Member member) {
    Bundle bundle = new Bundle();
    CheckUtils.checkNotNull(classifyBean);
    bundle.putSerializable("getFileListFromClassType", classifyBean);
    bundle.putSerializable("DATA", member);
    bundle.putBoolean("homeTab", false);
    GetDateOfFileListFragment fragment = new GetDateOfFileListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Home-tab variant without a member. The disk serial may be null; getHttpData resolves it later.
   */
  public static GetDateOfFileListFragment newInstance(ClassficationBean classifyBean,
      String diskSerial, boolean homeTab) {
    Bundle bundle = new Bundle();
    CheckUtils.checkNotNull(classifyBean);
    bundle.putSerializable("getFileListFromClassType", classifyBean);
    bundle.putString("diskSerial", diskSerial);
    bundle.putBoolean("homeTab", homeTab);
    GetDateOfFileListFragment fragment = new GetDateOfFileListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }


  /**
   * Takes a bundle that is already filled, as onDirItemClick builds when it opens a sub-folder in
   * place.
   */
  public static GetDateOfFileListFragment newInstance(Bundle bundle) {

    GetDateOfFileListFragment fragment = new GetDateOfFileListFragment();
    fragment.setArguments(bundle);
    return fragment;
  }


  /**
   * Static, so every instance shares it. onSupportVisible writes the visible home-tab folder id as
   * text, e.g. dirId 0 becomes "0", and isHomeRoot reads it.
   */
  public static String dirId;


  @Override protected void initView() {
    Bundle arguments = getArguments();
    // The flags are read before super.initView and default to false and null when the keys are
    // absent, e.g. the member newInstance has no "diskSerial".
    homeTab = arguments.containsKey("homeTab") ? arguments.getBoolean("homeTab", false) : false;
    diskSerial =
        arguments.containsKey("diskSerial") ? arguments.getString("diskSerial") : null;
    super.initView();
    initSearchTabBar();
  }

  @Override protected int getContentView() {
    return R.layout.fragment_edit_rv;
  }

  @Override protected RecyclerView.LayoutManager initLayoutManager() {
    // Home tab outside search uses the list/grid choice saved by FileTabSortView, and share pages
    // use ShareFileListSortView's choice; any other list gets one column. The count is written
    // into the bean so the toggle and the clones made for sub-folders carry it.
    if (homeTab && !mClassficationbean.isSearch) {
      mClassficationbean.column = FileTabSortView.fileTabShowTypeIsList() ? ListType.column$1 : ListType.grid$3;
      gridLayoutManager = new GridLayoutManager(context, mClassficationbean.column);
    } else if (mClassficationbean.formSharePage) {
      mClassficationbean.column = ShareFileListSortView.showTypeIsList() ? ListType.column$1 : ListType.grid$3;
      gridLayoutManager = new GridLayoutManager(context, mClassficationbean.column);
    } else {
      gridLayoutManager = new GridLayoutManager(context, 1);
    }
    return gridLayoutManager;
  }

  @Override protected FileTabBaseFileESAdapter initAdapter() {
    return new FileTabBaseFileESAdapter();
  }


  @Override protected void getHttpData() {
    // On a new-level device a home tab needs a disk serial before it can list files. The bean's
    // serial is used when none came in the arguments; if it is still null or empty, getDeviceInfo2
    // fetches it and calls loadData itself, so this call returns early.
    if (homeTab && WorkApp.getDeviceType() == WorkApp.NEW_LEVEL_DEVICE) {
      if (diskSerial == null) {
        diskSerial = mClassficationbean.diskSerial;
      }
      if (StringUtils.isEmptyOrNull(diskSerial)) {
        getDeviceInfo2();
        return;
      }
    }
    loadData();
  }

  private void loadData() {
    if (mClassficationbean.isSearch) {
      getSearchData();
    } else {
      // Normal listings on a home tab are posted 100 ms later through the xUtils task queue, and
      // all others with a 0 ms delay; searches are sent at once.
      x.task().postDelayed(this::getNormalData, homeTab ? 100 : 0);
    }
  }

  private void getDeviceInfo2() {
    // On success it stores the serial, asks a RemoteFileFragment parent to refresh its left side,
    // then loads. On failure it shows the empty state with the message, posts
    // UpdateMenuEvent(false) and toasts when showToast() allows; there is no retry.
    new LoadDeviceInfo2(diskSerial, new LoadDeviceInfo2.OnResultListener() {
      @Override public void onHttpBaseSuccess(String diskSerial) {
        GetDateOfFileListFragment.this.diskSerial = diskSerial;
        if (getParentFragment() instanceof RemoteFileFragment) {
          ((RemoteFileFragment) getParentFragment()).refreshLeft();
        }
        loadData();
      }

      @Override public void onHttpError(String errorMsg) {
        showMultiStateView(true);
        EventBus.getDefault().post(new UpdateMenuEvent(false));
        setEmptyContent(errorMsg);
        if (showToast()) {
          showToast(errorMsg);
        }
      }
    }).getDeviceInfo2();
  }

  private void getSearchData() {
    SearchBean mSearchBean = mClassficationbean.mSearchBean;
    // The keyword is passed to the adapter as well as sent in the request. Every search below
    // except the favourite search uses a 120 000 ms timeout; the favourite search uses
    // postDevice's default timeout.
    mAdapter.keyValue = mSearchBean.keyValue;
    switch (mClassficationbean.getClassficationType()) {
      case Constants.CFileType.DOC: //文档
        DeviceCmdAgent.postDevice(
            new BaseSearchReq(pageNo, mSearchBean.keyValue), "findDocFile",
            getHttpDataCallback, 120_000);
        break;
      case Constants.CFileType.LABEL: //全文标签
        DeviceCmdAgent.postDevice(
            new FindLabelFileReq(pageNo, mSearchBean.keyValue, mClassficationbean.getLabelId()),
            "findLabelFile", getHttpDataCallback, 120_000);
        break;
      case Constants.CFileType.FAVORITE: //收藏
        DeviceCmdAgent.postDevice(new BaseSearchReq(pageNo, mSearchBean.keyValue),
            "findCollectFile", getHttpDataCallback);
        break;
      case Constants.CFileType.ALL_TYPE:
      case Constants.CFileType.SAFETYBOX_TYPE:
        BaseSearchReq req = null;
        // A safety-box search uses the three-argument request and sends no disk serial; a plain
        // search copies the search bean's serial only when it is non-empty.
        if (mClassficationbean.getClassficationType() == Constants.CFileType.SAFETYBOX_TYPE) {
          req =
              new BaseSearchReq(pageNo, mSearchBean.keyValue, true);

        } else {
          req =
              new BaseSearchReq(pageNo, mSearchBean.keyValue);
          if (!StringUtils.isEmptyOrNull(mSearchBean.diskSerial)) {
            req.diskSerial = mSearchBean.diskSerial;
          }

        }

        // Any non-zero dirId limits the search to the current folder by name. The id itself is
        // sent only when positive, so a negative id sends the path alone.
        req.path = mClassficationbean.dirId !=
            0 ? mClassficationbean.getClassficationName() : null;
        if (mClassficationbean.dirId > 0) {
          req.dirId = mClassficationbean.dirId;
        }
        DeviceCmdAgent.postDevice(req, "findFile2", getHttpDataCallback, 120_000);
        break;

      default://大搜索，设置超时120秒
        DeviceCmdAgent.postDevice(
            new FindFileForTypeReq(pageNo, mSearchBean.keyValue, mSearchBean.findFileType,
                mClassficationbean.getClassName()), "findFileForType",
            getHttpDataCallback, 120_000);

    }
  }

  private void getNormalData() {
    // Normal listing for the classification type, using the page number kept by the base class.
    switch (mClassficationbean.getClassficationType()) {
      case Constants.CFileType.DOC:
        DeviceCmdAgent.postDevice(new GetDocForTypeReq(pageNo, mClassficationbean.mDocType),
            "getDocForType", getHttpDataCallback);
        break;
      case Constants.CFileType.LABEL:
        DeviceCmdAgent.postDevice(
            new GetFilePathForLabelRequest(mClassficationbean.getLabelId(), pageNo),
            "getFilePathForLabel2", getHttpDataCallback);
        break;
      case Constants.CFileType.SDCARD:
        // Sends the bean's date formatted as yyyy-MM-dd along with the sort type chosen globally
        // through SortTypeUtil.
        GetDateOfSourceReq req1 =
            new GetDateOfSourceReq(pageNo,
                MethodUtils.formatCurrentTime_yyyy_MM_dd(mClassficationbean.getDate()));
        req1.dateType = SortTypeUtil.getSortType();
        DeviceCmdAgent.postDevice(req1, "getDateOfSource2", getHttpDataCallback);
        break;
      // Type 8 goes through getUserShareFilesForDir instead of postDevice, with the folder id as
      // the request.
      case 8:
        DeviceCmdAgent.getInstance()
            .getUserShareFilesForDir(new GetDirPathReq(pageNo, mClassficationbean.dirId),
                getHttpDataCallback);
        break;
      case Constants.CFileType.ALL_TYPE:
      case Constants.CFileType.SAFETYBOX_TYPE_ADD:
        GetDirPathReq req3 =
            new GetDirPathReq(pageNo, mClassficationbean.dirId);
        boolean isCMM = CMDeviceUtils.isCMM();
        if (!isCMM) {
          // On non-CMM devices the offset is 0 for page 1, and for later pages it is the number of
          // items already loaded, e.g. 60 items loaded gives offset 60.
          req3.offset = pageNo == 1 ? 0 : mAdapter.getData().size();
        }
        if (!StringUtils.isEmptyOrNull(diskSerial)) {
          req3.diskSerial = diskSerial;
        }
        // The serial is written back into the bean because sub-folder bundles carry only the
        // cloned bean, and getHttpData reads the serial from it when none came in the arguments.
        mClassficationbean.diskSerial = diskSerial;
        if (isSafetyBoxAdd()) {
          req3.samba=false;
        }
        // The home tab takes its order from the saved tab sort: sort[0] becomes the condition and
        // also picks the adapter's dateType (1000 when it is 2, else 1001), and sort[1] == 1 sets
        // isSort.
        if (homeTab) {
          if (fileTabSortView != null) {
            fileTabSortView.setHeadViewSortMessage();
            int[] sort = FileTabSortView.fileTabSortType();
            if (sort[0] == 2) {
              mAdapter.dateType = 1000;
            } else {
              mAdapter.dateType = 1001;
            }
            req3.condition = sort[0];
            req3.isSort = sort[1] == 1 ? true : false;
          }
          req3.pageSize = 60;
        }
        DeviceCmdAgent.postDevice(req3, "getDirPath", getHttpDataCallback);
        break;
      case Constants.CFileType.SAFETYBOX_TYPE:
        // The safety box is listed through its own service, with the bean's dirId as the file id.
        ReqGetSafetyBoxList safetyBoxReq = new ReqGetSafetyBoxList();
        safetyBoxReq.setPageNo(pageNo);
        safetyBoxReq.setFileId(mClassficationbean.dirId);
        SafetyBoxService.getInstance().getSafetyBoxList(safetyBoxReq, getHttpDataCallback);
        break;
      default:
        // Default listing by class name and date, with 28 items per page and the bean's condition.
        GetDateOfFileListReq req =
            new GetDateOfFileListReq(mClassficationbean.getClassName(), pageNo,
                MethodUtils.formatCurrentTime_yyyy_MM_dd(mClassficationbean.getDate()));
        req.dateType = SortTypeUtil.getSortType();
        req.pageSize = 28;
        req.condition = mClassficationbean.condition;
        DeviceCmdAgent.postDevice(req, "getDateOfFileList2", getHttpDataCallback);
    }
  }

  @Override protected void showTotalFromJson(GetDateOfFileListResp baseResponseEntity) {
    // The header is attached again before the base class handles the totals, then the response's
    // fileNum is shown.
    if (headView != null) {
      setOtherHeadView(headView);
    }
    super.showTotalFromJson(baseResponseEntity);
    showTotalNum(baseResponseEntity.fileNum);
  }

  @Override protected List<BaseFileSection> convertResponse2ListPathEntity(
      GetDateOfFileListResp baseResponseEntity) {
    return super.getBaseFileSections(baseResponseEntity.listPath);
  }

  /**
   * In search results, rename is enabled only when exactly one item is selected; other lists go
   * through setMenuEnable.
   */
  @Override protected void showSelectedNum(int num) {
    super.showSelectedNum(num);

    if (mClassficationbean.isSearch) {
      mBottomBar.setMenuEnable(R.id.cmbottombar_rename, num == 1);
    }
    else {
      setMenuEnable(num);
    }
  }

  /**
   * Does nothing when nothing is selected. Outside the safety box screens, collect and label are
   * disabled while any selected item is a folder.
   */
  private void setMenuEnable(int num) {
    if (num <= 0) {
      return;
    }
    if (!isSafetyBoxMain() && !isSafetyBoxAdd()) {
      boolean areDirselected = isDirSelected();
      mBottomBar.setMenuEnable(R.id.cmbottombar_collect, !areDirselected);
      mBottomBar.setMenuEnable(R.id.cmbottombar_label, !areDirselected);

    }
  }

  /**
   * Only ALL_TYPE lists are scanned for folders; any other type reports false without looking at
   * the selection.
   */
  private boolean isDirSelected() {
    boolean isDirSelecyed = mClassficationbean.getClassficationType() != Constants.CFileType.ALL_TYPE;
    LogUtil.i("isDirSelecyed:" + isDirSelecyed);
    if (isDirSelecyed) {
      return false;
    }

    List<BaseFileSection> list = mAdapter.getSelectedSection();
    for (BaseFileSection section : list) {
      if (!section.t.isFile) {
        return true;
      }
    }
    return false;
  }

  /**
   * "DATA" is present only when the member newInstance or a sub-folder bundle set it; a null value
   * leaves mMember as the base class left it.
   */
  @Override protected void initFragments(Bundle savedInstanceState) {
    super.initFragments(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle.containsKey("DATA")) {
      if (bundle.getSerializable("DATA") != null) {
        mMember = (Member) bundle.getSerializable("DATA");
      }
    }
  }

  @Override protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> list) {
    // Checks run in this order. An owning member gets only share-page items (set private at the
    // share page's top level, download inside its folders) and otherwise the list as passed in. A
    // search gets download, rename and delete. A non-owning member gets download, plus export
    // except on CMM. Anything else gets the base menu. The owner check comes first, so an owning
    // member's search never gets the search items.
    if (mMember != null && isOwner()) {
      if (mClassficationbean.formSharePage) {
        if (!mClassficationbean.formSharePageInDir) {
          list.add(new BottomMenuBean(R.id.cmbottombar_share, R.drawable.toolbar_public_selector,
              MethodUtils.getString(R.string.set_private)));
        } else {
          list.add(
              new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down,
                  getStr(R.string.download)));
        }
      }
      return list;
    }
    if (mClassficationbean.isSearch) {
      list.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down,
          getStr(R.string.download)));
      list.add(
          new BottomMenuBean(R.id.cmbottombar_rename, R.drawable.cmtoolbar_rename,
              MethodUtils.getString(R.string.rename)));
      list.add(
          new BottomMenuBean(R.id.cmbottombar_delete, R.drawable.cmtoolbar_delete_selector,
              MethodUtils.getString(R.string.delete)));
      return list;
    }
    if (mMember != null && !isOwner()) {
      list.add(new BottomMenuBean(R.id.cmbottombar_download, R.drawable.cmtoolbar_down,
          getStr(R.string.download)));
      if (!CMDeviceUtils.isCMM()) {
        list.add(new BottomMenuBean(R.id.cmbottombar_copy_to, R.drawable.cmtoolbar_copy_to,
            getStr(R.string.export)));
      }
      return list;
    }
    return super.getBottomMenuBean(list);
  }

  /**
   * With a member, ownership is decided by the member's accessId; without one, by the base class.
   */
  @Override protected boolean isOwner() {
    if (mMember == null) {
      return super.isOwner();
    }
    return CMDeviceUtils.isOwnerFile(mMember.accessId);
  }

  @Override public void onItemEditClick(EditSectionAdapter<BaseFileSection> adapter, View view,
      int position, BaseFileSection entity) {
    // Samba entries ignore edit clicks.
    if (entity.mItem.isSamba) {
      return;
    }
    super.onItemEditClick(adapter, view, position, entity);
  }

  @Override public void onMenuSelectAll(MenuSelectAllEvent event) {
    super.onMenuSelectAll(event);
  }

  @Override protected void onDirItemClick(EditSectionAdapter<BaseFileSection> adapter, View view,
      int position,
      final BaseFileItem item) {
    // Outside the home tab the base class handles folder clicks.
    if (!homeTab) {
      super.onDirItemClick(adapter, view, position, item);
    } else {
      try {
        System.out.println("isFastDoubleClick--go-" + view.getId());
        ClassficationBean classificationBean = null;
        Bundle bundle = new Bundle();
        // The bean is cloned so this list keeps its own state; the copy is not a search, points at
        // the clicked folder's id and gets the folder name appended to its path. Samba folders
        // switch the type and open SambaFileFragment, search hits open RemoteFileActivity, and
        // other folders push a new instance of this fragment. Any exception is logged and no
        // screen is opened.
        classificationBean = this.mClassficationbean.clone();
        classificationBean.isSearch = false;
        classificationBean.dirId = item.id;
        if (item.isSamba) {
          classificationBean.setPathName(item.filePath);
          classificationBean.setClassficationType(Constants.CFileType.SAMBA_FILE);
        }
        classificationBean.addClassFicationName(item.name);
        classificationBean.setClassficationName(item.name);
        bundle.putBoolean("homeTab", homeTab);
        bundle.putBoolean("tabFolder", true);
        bundle.putSerializable("getFileListFromClassType", classificationBean);
        if (mMember != null) {
          bundle.putSerializable("DATA", mMember);
        }
        if (item.isSamba) {
          start(SambaFileFragment.newInstance(classificationBean, true));
        } else {
          if (mClassficationbean.isSearch) {
            startActivity(RemoteFileActivity.class, bundle);
          } else {
            start(newInstance(bundle));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.e(e.toString());
      }
    }
  }

  @Override protected void addDirSuccess(AddDirEvent event, int newId) {
    // The new folder is put at the top with the current time in milliseconds as both times. The
    // whole list is redrawn without re-sorting, and the total goes up by one.
    BaseFileItem item = new BaseFileItem();
    item.id = newId;
    item.name = event.name;
    item.createTime = System.currentTimeMillis();
    item.lastModified = System.currentTimeMillis();
    BaseFileSection entity = new BaseFileSection(item);
    mAdapter.getData().add(0, entity);
    mAdapter.notifyDataSetChanged();
    showTotalNum(++mTotalNum);
  }

  @Override public void onSupportVisible() {
    super.onSupportVisible();
    // A visible home tab posts its folder name and id as a TabFileDirChangeEvent and records the
    // id in the shared static dirId.
    if (mClassficationbean != null && homeTab) {
      this.dirId = mClassficationbean.dirId + "";
      EventBus.getDefault()
          .post(
              new TabFileDirChangeEvent(mClassficationbean.getClassficationName(), dirId + ""));
    }
    LogUtils.i("GetDateOfFileListFragment", "homeTab:" + homeTab + " dirId:" + dirId);
    // After the first visit, a pending isUserAction flag is cleared 5000 ms later; the first visit
    // only clears isFirst.
    if (homeTab && !isFirst && isUserAction) {
      isFirst = false;
      x.task().postDelayed(() -> {
        isUserAction = false;
      }, 5000);
    } else {
      isFirst = false;
    }
  }

  @Override public boolean isAlaways() {
    return true;
  }

  @Override public FragmentAnimator onCreateFragmentAnimator() {
    return new DefaultNoAnimator();
  }

  @Override protected boolean showlistEndFlootview() {
    return true;
  }

  @Override protected SupportFragment getStickyHeaderFragment() {

    // CMM and CM1 devices get no sort header. Every branch returns the base header, so the sort
    // view is an extra added into the stub.
    if (CMDeviceUtils.isCMM() || CMDeviceUtils.isCM1()) {
      return super.getStickyHeaderFragment();
    }
    if (homeTab && !mClassficationbean.isSearch) {
      if (fragment_header_stub == null) {
        return super.getStickyHeaderFragment();
      }
      // Hidden until loadFinish finds data. Its toggle switches between ListType.column$1 and
      // ListType.grid$3, sets the span count and redraws every item.
      fileTabSortView = new FileTabSortView(context);
      fileTabSortView.setFragment(this);
      fileTabSortView.setHeadViewSortMessage();
      fileTabSortView.setChangeClick(show -> {
        mClassficationbean.column = show ? ListType.column$1 : ListType.grid$3;
        gridLayoutManager.setSpanCount(mClassficationbean.column);
        mAdapter.notifyDataSetChanged();
      });
      fragment_header_stub.addView(fileTabSortView);
      fileTabSortView.setVisibility(View.GONE);
    }
    return super.getStickyHeaderFragment();
  }

  @Override protected void loadFinish() {
    super.loadFinish();
    if (fileTabSortView != null) {
      // The sort header shows only while the list has items.
      MethodUtils.setVisible(fileTabSortView, !mAdapter.getData().isEmpty());
    }
  }

  private void initSearchTabBar() {
    if (homeTab && !mClassficationbean.isSearch) {
      headView = inflate(R.layout.item_satefybox_main_headview_empty);
    } else if (isSafetyBoxAdd() || mClassficationbean.getClassficationType()
        == 3) {
      headView = inflate(R.layout.item_satefybox_main_headview_empty);
    } else {//默认头部高度
      headView = inflate(R.layout.item_satefybox_main_headview_empty);
    }
  }

  public boolean isHomeRoot() {
    // True when the shared dirId has been set and is not "0", i.e. the last visible home-tab
    // folder has a non-zero id.
    return !TextUtils.isEmpty(dirId) && !"0".equals(dirId);
  }

  /**
   * Sticky subscription on the main thread, so an event posted earlier still arrives. A home tab
   * outside search removes the event so it is not delivered again, and reloads through
   * onLazyInitData only once it has been visible; before that, the event is dropped without a
   * reload.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  public void onEndUploadTaskEvent(UserUploadTasks.EndUploadTaskEvent event) {
    if (homeTab && !mClassficationbean.isSearch) {
      EventBus.getDefault().removeStickyEvent(event);
      if (!isFirst) {
        onLazyInitData();
      }
    }
  }

  @Override public ClassficationBean getClassBean() {
    return mClassficationbean;
  }

  public String getDiskSerial() {
    return diskSerial;
  }

  @Override public boolean onDataSourceChangeEventToRefresh() {
    // A home-tab ALL_TYPE list that is not a search always refreshes when the data source changes;
    // any other list leaves the choice to the base class.
    if (mClassficationbean == null || mClassficationbean.isSearch
        || mClassficationbean.getClassficationType() != Constants.CFileType.ALL_TYPE || !homeTab) {
      return super.onDataSourceChangeEventToRefresh();
    }
    return true;
  }

  @Override protected boolean moveFileonRefresh() {
    // Under the same condition, moving files does not refresh the home-tab list; any other list
    // leaves the choice to the base class.
    if (mClassficationbean == null || mClassficationbean.isSearch
        || mClassficationbean.getClassficationType() != Constants.CFileType.ALL_TYPE || !homeTab) {
      return super.moveFileonRefresh();
    }
    return false;
  }
}
