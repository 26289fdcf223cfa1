package com.cm.sjy.ui.remote.external;

import com.cm.sjy.base.V3AppBackActivity;

/**
 * 导出文件
 */
public class ExportActivity extends V3AppBackActivity {

}
