package com.cm.sjy.ui.local;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.data.source.local.upload.UploadLocalDataSource;
import com.cm.sjy.data.source.remote.upload.AutoUploadTasks;
import com.cm.sjy.utils.LogUtils;
import com.cm.sjy.utils.StringUtils;
import com.cm.weixiangji.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 本地相册顶部的备份状态条：显示还有多少文件未备份，以及自动备份是否正在进行
 */
public class BackUpToolbarView extends FrameLayout {
    @ViewInject(R.id.item_state)
    TextView item_state;
    @ViewInject(R.id.item_desc)
    TextView item_desc;

    private LocalAlbumContentFragment mFragment;

    public BackUpToolbarView(@NonNull Context context) {
        this(context, null);
    }

    public BackUpToolbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackUpToolbarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_backup_toolbar, this);
        x.view().inject(this);
    }

    public void setFragment(LocalAlbumContentFragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * 刷新备份状态；编辑状态或清理页面中不显示
     */
    public void refreshUi() {
        if (mFragment != null && (mFragment.isDelete() || mFragment.getEditState())) {
            setVisibility(GONE);
            return;
        }
        if (AutoUploadTasks.getInstance().isAutoUpload()) {
            noUploadSize(AutoUploadTasks.getInstance().getRunTaskNum());
        } else {
            UploadLocalDataSource.getInstance().getUnUploadFiles(photos -> noUploadSize(photos.size()));
        }
    }

    /**
     * 还有 size 个文件未备份；为 0 时隐藏
     */
    public void noUploadSize(int size) {
        try {
            if (size <= 0 || (mFragment != null && (mFragment.isDelete() || mFragment.getEditState()))) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            item_desc.setText(StringUtils.formatStr(R.string.unupload_file_tip3, size));
            item_state.setText(AutoUploadTasks.getInstance().isAutoUpload() ? R.string.auto_backup_run : R.string.unupload_file_tip2);
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }
}
