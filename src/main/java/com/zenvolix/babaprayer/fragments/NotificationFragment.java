/*
 * Shows the notifications stored in the local database and lets the user delete them all.
 * getAllMsg reads every row through DBHelper into noti_details and sets a NotificationAdapter over
 * that list. getNotificationCount queries the table again to show either the empty-state image or
 * the delete button. Confirming the delete dialog clears the table and the in-memory list,
 * refreshes the adapter and checks the count again, which then shows the empty image.
 */
package com.zenvolix.babaprayer.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.adapters.NotificationAdapter;
import com.zenvolix.babaprayer.models.NotificationDetails;
import com.zenvolix.babaprayer.others.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment
{
    ImageView noNotification;
    RecyclerView recyclerNotification;
    List<NotificationDetails> noti_details = new ArrayList<NotificationDetails>();
    /**
     * Hidden while the table has no rows, so a delete can only be started when something is
     * stored.
     */
    private FloatingActionButton deleteFabBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        noNotification = view.findViewById(R.id.img_no_notification);
        recyclerNotification = view.findViewById(R.id.recycler_all_notification);
        deleteFabBtn =  view.findViewById(R.id.delete_fab_btn);

        recyclerNotification.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Loads before the delete listener is attached, so the RecyclerView already has an adapter
        // when a delete is confirmed.
        getAllMsg();

        deleteFabBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showDeleteDialog();
            }
        });

        return view;
    }

    private void showDeleteDialog()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyAlertDialogStyle);
        dialog.setContentView(R.layout.custom_alert_dialog);

        TextView title = dialog.findViewById(R.id.cus_dlg_title);
        TextView msg = dialog.findViewById(R.id.cus_dlg_msg);
        Button okBtn = dialog.findViewById(R.id.cus_dlg_btn_pos);
        Button cancelBtn = dialog.findViewById(R.id.cus_dlg_btn_neg);

        title.setText("Delete Notifications");
        msg.setText("Are you sure?");

        dialog.show();

        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes the dialog first, then clears the table, the list and the rows on screen,
                // in that order.
                dialog.dismiss();

                DBHelper dbHelper = new DBHelper(getActivity());
                dbHelper.deleteAllNotifications();
                dbHelper.close();
                noti_details.clear();
                // notifyDataSetChanged redraws after the list is cleared and relies on getAllMsg
                // having set the adapter.
                recyclerNotification.getAdapter().notifyDataSetChanged();
                getNotificationCount();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });
    }

    private void getAllMsg()
    {
        DBHelper dbHelper = new DBHelper(getActivity());
        Cursor mCursor = dbHelper.getAllNotification();

        // Uses its own cursor to set the visibility of the empty image and the delete button
        // before the rows are read.
        getNotificationCount();

        // Cleared first so that reloading does not duplicate rows.
        noti_details.clear();

        while (mCursor.moveToNext())
        {
            // Column indices are looked up by name on every row, and rows are read in the order
            // the cursor returns them.
            String msgType  = mCursor.getString(mCursor.getColumnIndex("msg_type"));
            String msgContent = mCursor.getString(mCursor.getColumnIndex("msg_content"));
            String msgTitle = mCursor.getString(mCursor.getColumnIndex("msg_title"));
            String msgTime = mCursor.getString(mCursor.getColumnIndex("msg_time"));

            noti_details.add(new NotificationDetails(msgType, msgContent, msgTitle, msgTime));
        }
        // The cursor and the helper are both closed once all rows are copied, so the adapter only
        // ever sees the list.
        mCursor.close();
        dbHelper.close();

        recyclerNotification.setAdapter(new NotificationAdapter(noti_details));
    }

    private void getNotificationCount()
    {
        DBHelper dbHelper = new DBHelper(getActivity());
        Cursor nCursor = dbHelper.getAllNotification();

        // Zero rows shows the empty image and hides the delete button; any other count does the
        // reverse.
        if (nCursor.getCount() == 0)
        {
            noNotification.setVisibility(View.VISIBLE);
            deleteFabBtn.setVisibility(View.GONE);
        }
        else
        {
            noNotification.setVisibility(View.GONE);
            deleteFabBtn.setVisibility(View.VISIBLE);
        }

        nCursor.close();
        dbHelper.close();
    }
}
