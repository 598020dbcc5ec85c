// Stand-in for PhotoPicker's screen (me.iwf.photopicker): lists the image files of the device's pictures
// folder, lets the user tick up to the asked count and returns their paths as "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    private final List<String> photos = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName().toLowerCase();
                if (f.isFile() && name.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) photos.add(f.getAbsolutePath());
            }
        }
        // Only the count and the preselected paths are read, and only the top level of the
        // pictures folder is listed. The real picker shows every image from the media store, and
        // it shows a camera tile and a preview when SHOW_CAMERA and PREVIEW_ENABLED are set.
        final int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        List<String> selected = getIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, photos));
        for (int i = 0; selected != null && i < photos.size(); i++) {
            list.setItemChecked(i, selected.contains(photos.get(i)));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max) list.setItemChecked(position, false);
        });
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            ArrayList<String> chosen = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                if (list.isItemChecked(i)) chosen.add(photos.get(i));
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, chosen));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list);
        setContentView(root);
    }
}
