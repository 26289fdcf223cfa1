/*
 * Lets the user name and create a new playlist. An input filter caps the name at maxLength
 * characters without splitting a surrogate pair, and a text watcher keeps the character counter
 * current. The right button checks the trimmed name, sends it through MPLManager.createPlaylist,
 * reads the new "playlistId" from the response, and on success opens the playlist's detail page.
 * It then posts a refresh event so the playlist list reloads, and closes this screen.
 */
package com.cm.sjy.ui.musicplaylist;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.sjy.base.BackFragment;
import com.cm.sjy.base.WorkApp;
import com.cm.sjy.base.v3.NormalBaseActivity;
import com.cm.sjy.data.http.ActionWithCodeCallBack;
import com.cm.sjy.ui.musicplaylist.model.MusicPlayListModel;
import com.cm.sjy.ui.musicplaylist.service.MPLManager;
import com.cm.sjy.utils.MethodUtils;
import com.cm.sjy.utils.PDialogUtil;
import com.cm.sjy.utils.ViewClickUtil;
import com.cm.weixiangji.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//新建歌单
public class MPLCreateFragment extends BackFragment {
    public static MPLCreateFragment newInstance() {

        Bundle args = new Bundle();

        MPLCreateFragment fragment = new MPLCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.txt_name_tip)
    private TextView txt_name_tip;

    @Override
    protected void initView() {
        // The counter starts at 0 of maxLength before anything is typed.
        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // keep is the room left after the replaced range dend-dstart is removed from the
                // current text; e.g. 58 characters with nothing selected and a 5-character paste
                // gives keep = 2, so only the first two pasted characters are inserted.
                int keep = maxLength - (dest.length() - (dend - dstart));
                // No room at all: the input is rejected and a toast names the limit.
                if (keep <= 0) {
                    MethodUtils.showToast(context,
                        MethodUtils.getString(R.string.more_char_tip, maxLength));
                    return "";
                } else if (keep >= end - start) {
                    return null; // keep original
                } else {
                    keep += start;
                    // If the cut would land between the two halves of a surrogate pair, one char
                    // is dropped so half an emoji is never inserted; if that leaves nothing, the
                    // input is rejected.
                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                        --keep;
                        if (keep == start) {
                            return "";
                        }
                    }
                    return source.subSequence(start, keep);
                }
            }
        }});
        et_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the trimmed length, so leading and trailing spaces count
                // toward the filter's limit but not toward the number shown.
                txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip,
                    et_name.getText().toString().trim().length(), maxLength));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int after, int before) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Opens the soft keyboard on the name field after a delay.
        MethodUtils.delayShowSoft(et_name);
    }

    /**
     * Shared by the input filter, the counter text and the check before creation.
     */
    public static final int maxLength = 60;

    @Event({R.id.txt_edit_left, R.id.txt_edit_right})
    private void onClick(View view) {

        if (ViewClickUtil.isFastDoubleClick(view.getId())) {
            return;
        }

        // Both buttons hide the keyboard first; the left one cancels by closing the screen, and
        // the right one starts creation.
        if (view.getId() == R.id.txt_edit_left) {
            MethodUtils.hideSoft(context, et_name);
            finishActivity();
        } else if (view.getId() == R.id.txt_edit_right) {
            MethodUtils.hideSoft(context, et_name);
            toCreateMusicPlayListAction();
        }

    }

    @Event({R.id.delete_text})
    private void onDeleteText(View view) {
        // Clears the name and resets the counter to 0 of maxLength.
        et_name.setText("");
        txt_name_tip.setText(MethodUtils.getString(R.string.edit_tip, 0, maxLength));
    }

    private void toCreateMusicPlayListAction() {
        String nameLabel = getStr(R.string.music_list_create_name);
        // Validation uses the trimmed name, so a name of only spaces counts as empty and is
        // refused with a toast.
        String title = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            String string = MethodUtils.getString(R.string.input_tip_is_not_null, nameLabel);
            MethodUtils.showToast(context, string);
            return;
        }
        if (title.length() > maxLength) {
            String string = MethodUtils.getString(R.string.input_tip_is_more_number, nameLabel,
                maxLength);
            MethodUtils.showToast(context, string);
            return;
        }
        // Shows the progress dialog; onFinish stops it on both outcomes.
        PDialogUtil.startProgress(context, "");
        MusicPlayListModel model = new MusicPlayListModel();
        model.setTitle(title);
        MPLManager.instance().createPlaylist(model, new ActionWithCodeCallBack() {
            @Override
            protected void onFinish(int code, String reason, String content) {
                PDialogUtil.stopProgress();
                if (isSuccess()) {
                    int id = -1;
                    try {
                        // optInt reads the new playlist's id from the response body; if parsing
                        // throws, id stays -1.
                        id = new JSONObject(content).optInt("playlistId");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The detail page opens only with a usable id, on a model given that id and
                    // the current accessId as owner.
                    if (id != -1) {
                        model.setId(id);
                        model.setOwner(WorkApp.accessId);
                        NormalBaseActivity.startActivity((SupportActivity) getContext(),
                            MPLInfoFragment.newInstance(model), new boolean[]{true});
                    }
                    // Posted without a model, so MPLAllListFragment reloads its list from the
                    // server.
                    EventBus.getDefault()
                        .post(new MPLAllListFragment.MusicPlayListRefreshActionEvent(id, false));
                    finishActivity();
                } else {
                    MethodUtils.showToast(context, reason + "");
                }
            }
        });

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_musicplaylist_create;
    }
}
