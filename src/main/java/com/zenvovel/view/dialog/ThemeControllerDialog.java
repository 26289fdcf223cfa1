/*
 * Bottom sheet for the reader's colour style and screen brightness. Five radio buttons each stand
 * for one colour-style key, and a seek bar drives the brightness. On creation, initConfig copies
 * the helper's brightness and style into the controls before bindEvents attaches the listeners;
 * the helper's binding callback later resets only the brightness bar. A click writes the new style
 * key through the helper and then calls statusBarDarkFont on FBReaderApp.
 */
package com.zenvovel.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvovel.common.FBReaderHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.ui.android.R;

/**
 * 阅读界面主题与亮度控制器
 */
public class ThemeControllerDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Its progress is the screen brightness value exactly as FBReaderHelper returns and accepts
     * it, with no scaling.
     */
    private SeekBar brightnessBar;

    // 日间、夜间模式
    private RadioButton radioDay,radioNight;
    // 宣纸、石英纸、牛皮纸模式
    private RadioButton radioCFCFCF,radio8AB990,radioBFA875;

    /**
     * Created in initFBReaderHelper before initConfig runs, and every later method reads it.
     */
    private FBReaderHelper fbReaderHelper;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With a context, this builds a transparent-styled BottomSheetDialog; otherwise it uses
        // the superclass dialog. Either way the sheet container behind the layout is made
        // transparent.
        if (getContext() == null) {
            Dialog mDialog = super.onCreateDialog(savedInstanceState);
            View view = View.inflate(getContext(), R.layout.dialog_theme_fragment, null);
            mDialog.setContentView(view);
            ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            return mDialog;
        } else {
            BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.FBTransparentBottomSheetStyle);
            View view = View.inflate(getContext(), R.layout.dialog_theme_fragment, null);
            dialog.setContentView(view);
            ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
            return dialog;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.dialog_theme_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initFBReaderHelper();
        // initConfig runs before bindEvents, so its setProgress call does not reach
        // setScreenBrightness and writes nothing back to the helper.
        initConfig();
        bindEvents();
    }

    private void bindEvents() {
        radioDay.setOnClickListener(this);
        radioCFCFCF.setOnClickListener(this);
        radio8AB990.setOnClickListener(this);
        radioBFA875.setOnClickListener(this);
        radioNight.setOnClickListener(this);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires for user drags and for setProgress from refreshData alike, since fromUser is
            // not checked, so brightness changes live during a drag.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 设置屏幕亮度
                fbReaderHelper.setScreenBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initViews(View view) {
        radioDay = view.findViewById(R.id.radioDay);
        radioCFCFCF = view.findViewById(R.id.radioCFCFCF);
        radio8AB990 = view.findViewById(R.id.radio8AB990);
        radioBFA875 = view.findViewById(R.id.radioBFA875);
        radioNight = view.findViewById(R.id.radioNight);
        brightnessBar = view.findViewById(R.id.brightness_progress_bar);
    }

    private void initFBReaderHelper() {
        fbReaderHelper = new FBReaderHelper(getActivity());
        fbReaderHelper.bindToService(new Runnable() {
            @Override
            public void run() {
                // By the time this runs, bindEvents has attached the bar listener, so if the value
                // differs from the bar's current one, refreshData's setProgress also calls
                // setScreenBrightness.
                refreshData();
            }
        });
    }

    private void refreshData() {
        brightnessBar.setProgress(fbReaderHelper.getScreenBrightness());
    }

    private void initConfig() {
        // 获取阅读设置配置
        brightnessBar.setProgress(fbReaderHelper.getScreenBrightness());
        // Keys are compared with case-sensitive equals, so they must match the helper's values
        // exactly, mixed casing included; onClick uses the same five literals.
        String colorStyle = fbReaderHelper.getColorStyle();
        if("defaultLight".equals(colorStyle)){
            // 皱纹纸（系统默认）
            radioDay.setChecked(true);
        }else if("color_cfcfcf".equals(colorStyle)){
            // 宣纸
            radioCFCFCF.setChecked(true);
        }else if("COLOR_BFA875".equals(colorStyle)){
            // 牛皮纸
            radioBFA875.setChecked(true);
        }else if("COLOR_8AB990".equals(colorStyle)){
            // 石英纸
            radio8AB990.setChecked(true);
        }else if("defaultDark".equals(colorStyle)){
            // 深色模式
            radioNight.setChecked(true);
        }else{
            // Any other value, null included, is written back as defaultLight so that the stored
            // style and the checked button agree.
            fbReaderHelper.setColorStyle("defaultLight");
            radioDay.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        String currColorStyle = fbReaderHelper.getColorStyle();
        if (v.getId() == R.id.radioDay) {
            // 皱纹纸（系统默认）
            setColorStyle(currColorStyle,"defaultLight");
        } else if (v.getId() == R.id.radioCFCFCF) {
            // 宣纸
            setColorStyle(currColorStyle,"color_cfcfcf");
        } else if (v.getId() == R.id.radioBFA875) {
            // 牛皮纸
            setColorStyle(currColorStyle,"COLOR_BFA875");
        } else if (v.getId() == R.id.radio8AB990) {
            // 石英纸
            setColorStyle(currColorStyle,"COLOR_8AB990");
        } else if (v.getId() == R.id.radioNight) {
            // 深色模式
            setColorStyle(currColorStyle,"defaultDark");
        }
    }

    /**
     * Returns early when the key is unchanged, so clicking the already checked button writes
     * nothing. The statusBarDarkFont call is skipped when getFBReaderApp returns null.
     */
    private void setColorStyle(String currColorStyle,String changeColorStyle) {
        if(changeColorStyle.equals(currColorStyle)){
            return;
        }
        fbReaderHelper.setColorStyle(changeColorStyle);
        FBReaderApp fbReader = fbReaderHelper.getFBReaderApp();
        if (fbReader != null) {
            fbReader.statusBarDarkFont( fbReaderHelper.getActivity(), true);
        }
    }


}
