/*
 * List adapter that shows saved login histories by account name and, when built with isRemove, a
 * delete control on each row. Rows are recycled through a ViewHolder. Tapping delete removes the
 * entry from the same List the caller passed in, refreshes the list, and deletes the stored record
 * through LoginHistoryService.
 */
package com.daldara.game.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.List;

public class SelectHistoriesListAdapter extends BaseAdapter {
    private Context context;
    private List<LoginHistory> contentList;
    private boolean isRemove;

    public SelectHistoriesListAdapter(Context context, List<LoginHistory> contentList,boolean isRemove) {
        this.context = context;
        this.contentList = contentList;
        this.isRemove = isRemove;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        if(contentList == null){
            return 0;
        }
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginHistory history = contentList.get(position);

        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context,UtilResources.getLayoutId("ll_select_account_item"),null);
            holder.txtName = convertView.findViewById(UtilResources.getId("ll_name"));
            holder.layDelete = convertView.findViewById(UtilResources.getId("ll_delete"));
            // isRemove is fixed at construction, so visibility is set once when a row is inflated,
            // and recycled rows keep it.
            if(isRemove){
                holder.layDelete.setVisibility(View.VISIBLE);
            }else{
                holder.layDelete.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtName.setText(history.getAccount());
        // The listener is rebound on every call because a recycled row may now show a different
        // history and position.
        holder.layDelete.setOnClickListener(new DeleteClick(history,position));

        return convertView;
    }

    static class ViewHolder {
        TextView txtName;
        LinearLayout layDelete;
    }

    /**
     * 删除记录
     */
    private class DeleteClick implements View.OnClickListener{
        private int position;
        private LoginHistory loginHistory;

        public DeleteClick(LoginHistory loginHistory, int position) {
            this.position = position;
            this.loginHistory = loginHistory;
        }

        @Override
        public void onClick(View v) {
            // Removes by the position captured at bind time, which changes the caller's list too;
            // notifyDataSetChanged then rebinds the rows so each listener gets its new position.
            contentList.remove(position);
            SelectHistoriesListAdapter.this.notifyDataSetChanged();
            new LoginHistoryService(context).delete(loginHistory.getHistoryId());
        }
    }
}
