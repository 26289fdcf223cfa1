/*
 * A bottom sheet, 70 percent of the base height, that hosts CurrentPlayerListFragment as a child
 * in R.id.player_list. refresh is forwarded to that child. Each resume jumps the list to the
 * selected row without animation. Both forwards skip the work while the child reference is null.
 */
package cc.cume.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.sjy.dialog.bottomsheet.BaseFullBottomSheetFragment;
import com.cm.weixiangji.R;

public class CurrentPlayerListFragmentDialog extends BaseFullBottomSheetFragment {

    private Context mContext;
    private CurrentPlayerListFragment playerListFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_fragment_player_list, null);
        // After recreation the child fragment manager may already hold the list fragment, so it is
        // reused instead of adding a second copy.
        playerListFragment = (CurrentPlayerListFragment) getChildFragmentManager().findFragmentById(R.id.player_list);
        if (playerListFragment == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.player_list, playerListFragment = CurrentPlayerListFragment.newInstance())
                    .commit();
        }
        return view;
    }

    @Override
    public int getHeight() {
        // The result is truncated to an int; a base height of 1001 gives 700.
        return (int) (super.getHeight() * 0.7);
    }


    @Override
    public void onDetach() {
        // Drops the context so the detached sheet holds no reference to it.
        this.mContext = null;
        super.onDetach();
    }

    public void refresh(int index) {
        if (playerListFragment != null) playerListFragment.refresh(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses a plain scroll so reopening the sheet shows the current row at once.
        if (playerListFragment != null) playerListFragment.refreshPosition(false);
    }

    @Override
    protected boolean fullHeight() {
        return true;
    }
}
