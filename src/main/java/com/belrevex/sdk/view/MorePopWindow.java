/*
 * Shows a focusable drop-down list of strings in a RecyclerView and reports row taps and deletions
 * to a PopuClickListener, while tracking which row is the current selection. The constructor
 * inflates the layout, sizes the window to the given width and wraps the adapter's callbacks.
 * showPopupWindow then opens or closes the window under an anchor view. setPopuClickListener has
 * to be called before any row is tapped, because both callbacks call the listener directly.
 */
package com.belrevex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.adapter.BelrevexAccountAdapter;

import java.util.List;

public class MorePopWindow extends PopupWindow {

    private PopuClickListener popuClickListener;
    private RecyclerView mRecyclerView;
    private View contentView;

    public MorePopWindow(final Activity context, int itemsWidth, List<String> datas) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.hl_sdk_popup_dialog, null);
        mRecyclerView = contentView.findViewById(R.id.hl_sdk_popup_recyclerView);
        setContentView(contentView);
        setWidth(itemsWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow可获得焦点
        setFocusable(true);
        //设置PopupWindow外部可点击
        setOutsideTouchable(true);
        update();
        //设置PopupWindow的背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.BelrevexPopupWindowAnimation);

        BelrevexAccountAdapter mAdapter = new BelrevexAccountAdapter(context);
        mAdapter.add(datas);
        mAdapter.setOnClicked(new BelrevexAccountAdapter.OnClicked() {
            @Override
            public void onItemDelete(int pos) {
                // isDeleteCur is worked out before selectIndex changes, so the listener learns
                // whether the current selection was the row removed.
                popuClickListener.onDeleted(pos, pos == selectIndex);
                // Deleting the selected row falls back to index 0; deleting a row above it moves
                // the index up by one so it still points at the selected item.
                selectIndex = pos == selectIndex ? 0 : pos < selectIndex ? selectIndex - 1 : selectIndex;
                dismiss();
            }

            @Override
            public void onItemSelect(int pos) {
                selectIndex = pos;
                popuClickListener.onSelected(pos);
                dismiss();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Position of the current selection, starting at row 0 and kept in step with deletions in
     * onItemDelete. For example, with a selection of 3, deleting row 1 leaves 2 and deleting row 3
     * leaves 0.
     */
    private int selectIndex = 0;


    /**
     * Calling this while the window is shown closes it instead, so a single button can toggle it.
     * The list opens 2 pixels below the anchor's bottom-left corner.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAsDropDown(parent, 0, 2);
        } else {
            dismiss();
        }
    }

    public void setPopuClickListener(PopuClickListener popuClickListener) {
        this.popuClickListener = popuClickListener;
    }


    public interface PopuClickListener {
        void onSelected(int pos);

        void onDeleted(int pos, boolean isDeleteCur);
    }
}
