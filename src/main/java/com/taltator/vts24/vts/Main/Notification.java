/*
 * Fills the list once in onCreate, making one addData call per key from the Hashtable that
 * DatabaseHelper returns. Nothing in this activity reloads the list afterwards. The Clear item
 * deletes the stored rows and then empties the adapter.
 */
package com.taltator.vts24.vts.Main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.taltator.vts24.vts.Adapter.NotificationAdapter;
import com.taltator.vts24.vts.R;

import java.util.Hashtable;

/**
 * Lists the stored push messages, oldest first; the Clear menu item deletes them.
 */
public class Notification extends ActionBarActivity {

    NotificationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setTitle("Notification");

        adapter = new NotificationAdapter(this);
        ListView lvNotification = (ListView) findViewById(R.id.lvNotification);
        lvNotification.setAdapter(adapter);

        // selectRecord keys the messages "0", "1", ... in the order they were stored.
        Hashtable<String, String> htData = DatabaseHelper.getInstance(this).selectRecord();
        // Keys are looked up as "0" to size − 1, so three stored messages are read as "0", "1" and
        // "2". This relies on the keys running without gaps.
        for (int i = 0; i < htData.size(); i++) {
            adapter.addData(htData.get(i + ""));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            DatabaseHelper.getInstance(this).deleteRecord();
            adapter.clear();
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
