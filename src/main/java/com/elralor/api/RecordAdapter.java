/*
 * Feeds a list view with order rows. Each row shows a transaction type, a status, the formatted
 * amount, the system order number and the time, and tapping a row opens Query02DetailActivity with
 * that record. The list is shared with the caller and is changed here only through clearRecords
 * and addRecords, both of which redraw the list. Type and status labels come from the hosting
 * BaseActivity, which the constructor requires the context to be.
 */
package com.elralor.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralor.api.request.OrderRecord;
import com.elralor.powerpos.BaseActivity;
import com.elralor.powerpos.Query02DetailActivity;
import com.elralor.powerpos.R;
import com.elralor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private BaseActivity activity;
    private List<OrderRecord> records;
    /**
     * Reused across getView calls to pad short labels; it is reset with setLength(0) before each
     * use.
     */
    private StringBuilder builder = new StringBuilder();

    public RecordAdapter(Context context, List<OrderRecord> records) {

        // Precondition: context must be a BaseActivity, otherwise this cast throws
        // ClassCastException.
        this.activity = (BaseActivity) context;
        this.inflater = LayoutInflater.from(context);

        // A null list becomes a new empty one. A non-null list is kept by reference, so the caller
        // and this adapter see the same changes.
        if (records == null) {
            this.records = new ArrayList<OrderRecord>();
        } else {
            this.records = records;
        }
    }

    public OrderRecord getRecord(int index) {
        return records.get(index);
    }

    public void clearRecords() {
        records.clear();
        notifyDataSetChanged();
    }

    public void addRecords(List<OrderRecord> recs) {
        // addAll throws on a null collection, so recs must be non-null.
        records.addAll(recs);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to a record once the list is cleared
        // and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new view gets a ViewHolder stored in its tag and a recycled view
        // reuses it, so findViewById runs once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.record_item, parent, false);
            holder = new ViewHolder();
            holder.statusText = convertView.findViewById(R.id.txtQryStatus);
            holder.typeStatusText = convertView.findViewById(R.id.txtQryTypeStatus);
            holder.detailIcon = convertView.findViewById(R.id.imgDetail);

            holder.orderNoText = convertView.findViewById(R.id.txtOrderNo);
            holder.amountText = convertView.findViewById(R.id.txtAmount);
            holder.timeText = convertView.findViewById(R.id.txtTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderRecord record = records.get(position);
        String type_name = activity.getTypeName(record.getTransactionType());
        // Two-character labels get a space on each side, so "AB" becomes " AB "; labels of other
        // lengths are shown unchanged.
        if (type_name.length() == 2) {
            builder.setLength(0);
            type_name = builder.append(" ").append(type_name).append(" ").toString();
        }
        holder.typeStatusText.setText(type_name);
        Log.d("EACH-RecordAdapter", record.getTransactionStatus() + "");
        // The status label follows the same padding rule, applied after StringUtils.left with a
        // limit of 3.
        String status_name = StringUtils.left(activity.getOrderStatusText(record.getTransactionStatus()), 3);
        if (status_name.length() == 2) {
            builder.setLength(0);
            status_name = builder.append(" ").append(status_name).append(" ").toString();
        }
        holder.statusText.setText(status_name);
        Log.d("EACH-RecordAdapter", record.getTransactionAmount() + "");
        Log.d("EACH-RecordAdapter", record.getSysOrderNo() + "");
        Log.d("EACH-RecordAdapter", record.getTransactionTime() + "");
        Log.d("EACH-RecordAdapter", "-------------");
        String amount = StringUtils.formatGrouped(record.getTransactionAmount());
        // The formatted amount is written back into the record, so later redraws of this row and
        // the detail screen receive the formatted text, not the value as loaded.
        record.setTransactionAmount(amount);
        holder.amountText.setText(amount);
        holder.orderNoText.setText(record.getSysOrderNo());
        String date = StringUtils.replaceDateSeparators(record.getTransactionTime());
        // The converted time likewise replaces the stored one.
        record.setTransactionTime(date);
        holder.timeText.setText(date);

        // A new listener is set on every bind, so a recycled view opens the record now at this
        // position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                OrderRecord rec = record;
                // The record travels by Java serialization, keyed by its class name.
                bundle.putSerializable(OrderRecord.class.getName(), rec);
                intent.putExtras(bundle);
                intent.setClass(activity, Query02DetailActivity.class);
                activity.startActivity(intent);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        public TextView statusText;
        public TextView typeStatusText;
        public ImageView detailIcon;
        public TextView orderNoText;
        public TextView amountText;
        public TextView timeText;
    }
}
