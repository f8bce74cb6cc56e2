package com.cyneren.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyneren.ble.R;
import com.cyneren.demo.App;
import com.cyneren.demo.DebugActivity;

import java.util.ArrayList;

/**
 * Shows the .clx files that DebugActivity found; a tap reopens the main screen loading that file.
 * The list is emptied when this screen closes, so the next search starts afresh.
 */
public class FileListActivity extends Activity {
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filelist);
        app = App.getInstance();
        ListView lv_files = (ListView) findViewById(R.id.lv_files);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<>(app.stringList));
        lv_files.setAdapter(adapter);
        lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DebugActivity.actionStart(FileListActivity.this, adapter.getItem(position), true);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.stringList.clear();
    }
}
