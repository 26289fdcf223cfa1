/*
 * Shows the files inside one external share link as a paged list, either at the link's root or
 * inside one of its folders. newInstance stamps the link's shareId onto the classification bean
 * and stores both the bean and the link model in the arguments. isDirPage (a dirId above zero)
 * then decides the title, whether the header view and bottom buttons appear, and which agent call
 * getHttpData makes. Each response becomes file sections. Tapping a folder pushes a new instance
 * of this fragment built from a cloned bean that points at that folder. The bottom buttons delete
 * the link, or either share it or open a web page depending on exLink_access.
 */
package com.cm.sjy.ui.exlink;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cm.sjy.adapter.BaseFileESAdapter;
import com.cm.sjy.base.BaseFileFragment;
import com.cm.sjy.base.EditSectionAdapter;
import com.cm.sjy.bean.BottomMenuBean;
import com.cm.sjy.bean.ClassficationBean;
import com.cm.sjy.bean.item.BaseFileItem;
import com.cm.sjy.bean.section.BaseFileSection;
import com.cm.sjy.data.source.remote.ActionRemoteDS;
import com.cm.sjy.protocol.CMFile;
import com.cm.sjy.protocol.response.GetDateOfFileListResp;
import com.cm.sjy.ui.exlink.adapter.ExLinkFileAdapter;
import com.cm.sjy.ui.exlink.base.ExternalLinkDeviceCmdAgent;
import com.cm.sjy.ui.exlink.model.CMExLink;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class DeviceExLinkDetailFragment extends
        BaseFileFragment<BaseFileSection, GetDateOfFileListResp, BaseFileESAdapter> {


    public static String dirId;


    @ViewInject(R.id.bottom_layout)
    LinearLayout bottom_layout;
    @ViewInject(R.id.fragment_header_stub)
    FrameLayout fragment_header_stub;
    @ViewInject(R.id.body)
    FrameLayout frameLayout;
    @ViewInject(R.id.btn_right)
    Button btn_right;

    DeviceExlinkDetailHeadView headView;

    CMExLink model;

    boolean homeTab = false;

    /**
     * Writes model.shareId into the bean that was passed in, so the caller's object is changed as
     * well. Both objects go into the Bundle as Serializable under the keys
     * "getFileListFromClassType" and "DATA".
     */
    public static DeviceExLinkDetailFragment newInstance(ClassficationBean mClassficationbean, CMExLink model) {
        mClassficationbean.shareId = model.shareId;
        Bundle args = new Bundle();
        args.putSerializable("getFileListFromClassType", mClassficationbean);
        DeviceExLinkDetailFragment fragment = new DeviceExLinkDetailFragment();
        args.putSerializable("DATA", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // The link model is read back and the page size is fixed at 60 before super.initView()
        // runs, so both are already set for the base setup.
        model = (CMExLink) getArguments().getSerializable("DATA");
        pageSize = 60;

        super.initView();

        if (isDirPage())
            setTitle(getClassBean().getClassficationName());
        else
            setTitle(R.string.exlink_detalis_title);
    }

    private boolean isDirPage() {
        // Only a dirId above zero counts as a folder page; any other value is treated as the
        // link's root.
        return getClassBean().dirId > 0;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Folder pages drop the header and give the body a white, edge-to-edge look with no
        // margins or padding. The root page builds the header from the model and shows the bottom
        // bar.
        if (isDirPage()) {
            fragment_header_stub.setVisibility(View.GONE);
            frameLayout.setBackgroundColor(MethodUtils.getColor(R.color.white));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            frameLayout.setLayoutParams(params);
            frameLayout.setPadding(0, 0, 0, 0);

        } else {
            headView = new DeviceExlinkDetailHeadView(context, model);
            fragment_header_stub.removeAllViews();
            fragment_header_stub.addView(headView);

            bottom_layout.setVisibility(View.VISIBLE);

            // The right button's label matches what onClick does with it: it shares when the link
            // is accessible, and otherwise it shows the service label and opens web page 2006.
            if (model.exLink_access)
                btn_right.setText(R.string.string_share);
            else
                btn_right.setText(R.string.exlink_detalis_btn_service);

        }

    }

    @Override
    protected void checkTotalPages(int size) {
        // A full page (for example 60 results with pageSize 60) allows one more page by setting
        // totalPages to pageNo + 1. A shorter page leaves totalPages as it was.
        if (size >= pageSize)
            totalPages = pageNo + 1;
    }


    @Override
    protected BaseFileESAdapter initAdapter() {
        return new ExLinkFileAdapter(0);
    }


    @Override
    protected void getHttpData() {
        // The request runs from a posted Runnable. Folder pages ask for the folder's contents by
        // shareId and dirId, and the root page asks for the link's top-level list. Both use the
        // same callback and paging values.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDirPage()) {
                    ExternalLinkDeviceCmdAgent.instance().getExterLinkResListInDir(model.shareId, getClassBean().dirId, pageNo, pageSize, getHttpDataCallback, false);

                } else {
                    ExternalLinkDeviceCmdAgent.instance().getExterLinkResList(model.shareId, pageNo, pageSize, getHttpDataCallback, false);
                }
            }
        });

    }

    @Override
    protected boolean checkOnlineBygetData() {
        return false;
    }


    @Override
    protected List<BaseFileSection> convertResponse2ListPathEntity(GetDateOfFileListResp response) {


        List<BaseFileSection> results = new ArrayList<>();
        BaseFileSection entity;

        // Each CMFile in listPath becomes one section wrapping a BaseFileItem filled by
        // convert2LocalFileItem, keeping the response order. An empty listPath gives an empty
        // list.
        for (CMFile f : response.listPath) {
            BaseFileItem baseFileBean = new BaseFileItem();
            convert2LocalFileItem(f, baseFileBean);
            entity = new BaseFileSection(baseFileBean);
            results.add(entity);
        }
        return results;
    }


    @Override
    protected void onDirItemClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileItem dir) {
        try {

            System.out.println("isFastDoubleClick--go-" + view.getId());

            Bundle args = new Bundle();
            ClassficationBean mClassficationbean = this.mClassficationbean.clone(); //copy 一份对象 修改参数都通过copy方式 避免因栈而修改旧数据
            // Only the clone is edited. Setting dirId to the tapped folder makes the new page's
            // isDirPage true, and the folder name is added to the path names and used as its
            // title.
            mClassficationbean.isSearch = false;
            mClassficationbean.dirId = dir.id;
            mClassficationbean.addClassFicationName(dir.name);
            mClassficationbean.setClassficationName(dir.name);
            args.putSerializable("getFileListFromClassType", mClassficationbean);
            // The same link model is passed on, so the child page queries the same share. Any
            // exception is printed and logged instead of thrown.
            start(newInstance(mClassficationbean, model));


        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(e.toString());
        }

    }


    @Override
    public void onItemLongClick(EditSectionAdapter<BaseFileSection> adapter, View view, int position, BaseFileSection item) {

    }


    @Event({R.id.btn_left, R.id.btn_right})
    private void onClick(View view) {
        // Taps on the same button less than 500 ms apart are ignored.
        if (ViewClickUtil.isFastDoubleClick(view.getId(), 500)) {
            return;
        }

        if (view.getId() == R.id.btn_left) {
            // The delete is sent only from the confirmation dialog's onAction, as a one-element
            // list holding this link.
            ExLinkHelper.instance().deleteDialogTips(getSupportActivity() ,
                    new ExLinkHelper.DeleteAction() {
                        @Override
                        public void onAction() {
                            List<CMExLink> models = new ArrayList<>();
                            models.add(model);
                            // success1 is the callback's error flag: the page pops when it is
                            // false (the delete succeeded), and a failed delete leaves it open.
                            ActionRemoteDS.getInstance().deleteExternalLink(models, (success1, message) -> {
                                if (!success1)
                                    pop();
                            });
                        }
                    });

        } else if (view.getId() == R.id.btn_right) {
            // Accessible links open the share dialog with name, URL and extraction code; otherwise
            // web page 2006 is opened.
            if (model.exLink_access)
                ExLinkHelper.instance().showClickShareDialog(context, model.name, model.exterurl, model.extracode);
            else
                startWebView(2006);
        }
    }

    @Override
    public boolean isAlaways() {
        return true;
    }

    @Override
    protected List<BottomMenuBean> getBottomMenuBean(List<BottomMenuBean> data) {
        return data;
    }

    @Override
    protected boolean showlistEndFlootview() {
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_exlink_detali;
    }
}
