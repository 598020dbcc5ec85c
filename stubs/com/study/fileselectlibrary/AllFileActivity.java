// Stand-in for fileselectlibrary's AllFileActivity (com.study.fileselectlibrary, not served by any
// registry): lists the files of external storage and returns the ticked ones as the Parcelable
// array list "file" of FileItem.
package com.study.fileselectlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.study.fileselectlibrary.bean.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AllFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] all = Environment.getExternalStorageDirectory().listFiles(File::isFile);
        final File[] files = all == null ? new File[0] : all;
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            ArrayList<FileItem> chosen = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                if (list.isItemChecked(i)) chosen.add(new FileItem(files[i].getName(), files[i].getAbsolutePath()));
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("file", chosen));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(ok);
        root.addView(list);
        setContentView(root);
    }
}
