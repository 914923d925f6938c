/*
 * ListView adapter for saved account names, where the entry "guest" is shown as
 * AccountManager.SP_GUEST_CN and has no delete button. Rows are recycled through a ViewHolder kept
 * in the view's tag. Their layout and views are found through Util.getResID by resource name
 * instead of the generated R class. Taps on a row or its delete button go to the OnClicked
 * listener with the row position, and setAndUpdate swaps in a new list and redraws.
 */
package com.belrevex.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.sdk.activity.Util;
import com.belrevex.sdk.utils.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class SdkUserSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list = new ArrayList<String>();

    public interface OnClicked {
        void onItemSelected(int position);

        void onItemDelete(int position);
    }

    /**
     * The context must be an Activity, since getView casts it for every resource lookup; the list
     * object is kept, not copied.
     */
    public SdkUserSelectAdapter(Context context, List<String> list) {
        mContext = context;
        this.list = list;
    }

    public void setAndUpdate(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters of the item root are not
            // resolved against the ListView.
            convertView = LayoutInflater.from(mContext).inflate(Util.getResID((Activity) mContext, "hl_sdk_option_item", "layout"), null);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(Util.getResID((Activity) mContext, "option_item_layout", "id"));
            holder.textView = (TextView) convertView.findViewById(Util.getResID((Activity) mContext, "option_item_text", "id"));
            holder.delBtn = (Button) convertView.findViewById(Util.getResID((Activity) mContext, "option_item_del", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on each getView so a recycled row names the position it now shows.
        holder.delBtn.setContentDescription("option_item_del" + position);
        // An exact, case-sensitive match on "guest"; INVISIBLE keeps the button's space so guest
        // rows line up with the others.
        if ("guest".equals(list.get(position))) {
            holder.textView.setText(AccountManager.SP_GUEST_CN);
            holder.delBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.textView.setText(list.get(position));
            // Must be set back to VISIBLE because a recycled view may last have shown a guest row.
            holder.delBtn.setVisibility(View.VISIBLE);
        }

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before any tap; position is the one captured in this
                // getView call.
                mOnClicked.onItemSelected(position);
            }
        });

        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike BelrevexAccountAdapter this does not notify; the listener is expected to
                // call setAndUpdate after removal.
                mOnClicked.onItemDelete(position);
            }
        });

        return convertView;
    }

    class ViewHolder {
        RelativeLayout relativeLayout;
        TextView textView;
        Button delBtn;
    }

    public OnClicked mOnClicked;

    public void setOnClicked(OnClicked onClicked) {
        mOnClicked = onClicked;
    }

}
