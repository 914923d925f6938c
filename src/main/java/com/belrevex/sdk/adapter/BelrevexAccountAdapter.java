/*
 * RecyclerView adapter that shows account strings, each row with a text and a delete area, and
 * passes taps to an OnClicked listener by position. The listener owns the data: add swaps in a
 * whole list, and the adapter rebinds itself only after a delete.
 */
package com.belrevex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.sdk.account.R;

import java.util.ArrayList;
import java.util.List;

public class BelrevexAccountAdapter extends RecyclerView.Adapter<BelrevexAccountAdapter.MyViewHolder> {
    List<String> list = new ArrayList<>();
    private Context context;
    public BelrevexAccountAdapter(Context context) {
        this.context = context;
        // No observer is attached yet, so this notify has no visible effect; rows appear after
        // add.
        notifyDataSetChanged();
    }

    public void add(List<String> strings) {
        // Replaces rather than appends and keeps the caller's list object, so changes the caller
        // makes to it show on the next rebind.
        list = strings;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.hl_sdk_popu_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.textView.setText(list.get(position));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed at bind time; the full notify after each delete rebinds the
                // rows so their captured positions follow the list. mOnClicked must be set before
                // any tap.
                mOnClicked.onItemSelect(position);
            }
        });
        holder.mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnClicked.onItemDelete(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnClicked {
        void onItemDelete(int position);

        void onItemSelect(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        LinearLayout mDelBtn;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
            mDelBtn = itemView.findViewById(R.id.item_del);
        }
    }

    public OnClicked mOnClicked;

    public void setOnClicked(OnClicked onClicked) {
        this.mOnClicked = onClicked;
    }
}
