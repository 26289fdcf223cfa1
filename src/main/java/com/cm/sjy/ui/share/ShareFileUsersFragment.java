/*
 * Lists the users a file is shared with, loaded by file id through a device command. Each member
 * becomes a list section, and the screen has a toolbar header.
 */
package com.cm.sjy.ui.share;

import android.os.Bundle;

import com.cm.sjy.adapter.ShareFileUsersAdapter;
import com.cm.sjy.base.RemoteESRVFragment;
import com.cm.sjy.base.ToolbarFragment;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.UsersSimpleItem;
import com.cm.sjy.bean.section.UsersSection;
import com.cm.sjy.http.DeviceCmdAgent;
import com.cm.sjy.protocol.Member;
import com.cm.sjy.protocol.request.BaseFileReq;
import com.cm.sjy.protocol.response.GetFileShareUserListResp;
import com.cm.sjy.utils.CheckUtils;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Description :共享文件-选择分享到的用户-界面
 */
public class ShareFileUsersFragment extends RemoteESRVFragment<UsersSection,GetFileShareUserListResp, ShareFileUsersAdapter >{
  /**
   * The id goes under "DATA" and is read back by getHttpData. The classification bean is checked
   * for null and stored as a separate argument.
   */
  public static ShareFileUsersFragment newInstance(ClassficationBean classficationBean, int id) {
    Bundle args = new Bundle();
    CheckUtils.checkNotNull(classficationBean);
    args.putInt("DATA", id);
    args.putSerializable("getFileListFromClassType", classficationBean);
    ShareFileUsersFragment fragment = new ShareFileUsersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void getHttpData() {
    int id = getArguments().getInt("DATA");
    // Sends the "getFileShareUserList" command with the file id. The result comes back through the
    // base class's getHttpDataCallback into convertResponse2ListPathEntity.
    DeviceCmdAgent.postDevice(new BaseFileReq(id), "getFileShareUserList", getHttpDataCallback);
  }

  @Override
  protected List<UsersSection> convertResponse2ListPathEntity(GetFileShareUserListResp response) {
    List<UsersSection> datas = new ArrayList<>();
    // Each member becomes one section holding its avatar, display name and the member object, in
    // the order the server returned them.
    for (Member user : response.userList) {
      datas.add(new UsersSection(new UsersSimpleItem(user.headImg, user.markName, user)));
    }
    return datas;
  }

  @Override
  protected ShareFileUsersAdapter initAdapter() {
    return new ShareFileUsersAdapter();
  }

  @Override
  protected SupportFragment getStickyHeaderFragment() {
    return ToolbarFragment.newInstance(getStr(R.string.share_file_to), true);
  }

}
