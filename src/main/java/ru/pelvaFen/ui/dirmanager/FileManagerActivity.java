/*
 * Browses folders one level at a time and hands the chosen one back to the caller. Every
 * navigation, from startup, a list tap or a newly made folder, goes through open, which sets mDir,
 * shows its path and refills mNames, the list the adapter draws. The select button reads mDir at
 * the moment of the tap, so the result is whatever folder was last opened.
 */
package ru.pelvaFen.ui.dirmanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.PathUtils;

/**
 * The folder chooser: lists the folders of the current folder, goes into one or up (".."), can
 * make a new folder when the boolean extra "mIsAbilityCreateFolder" is set, and returns RESULT_OK
 * with the current folder as "selected_dir".
 */
public class FileManagerActivity extends AppCompatActivity {

    private static final String UP = "..";

    private File mDir;
    /**
     * Backing list of the adapter: it is cleared and refilled in place, never replaced, so the
     * adapter keeps drawing this same object.
     */
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        mPath = findViewById(R.id.dir_path);
        ListView list = findViewById(R.id.list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mNames.get(position);
                // The ".." row is added only when mDir has a parent, so getParentFile is not null
                // here; e.g. in /sdcard/Download, tapping ".." opens /sdcard.
                open(UP.equals(name) ? mDir.getParentFile() : new File(mDir, name));
            }
        });
        View create = findViewById(R.id.btn_create_folder);
        // Without the extra the button is hidden rather than left with no action.
        if (getIntent().getBooleanExtra("mIsAbilityCreateFolder", false)) {
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askFolderName();
                }
            });
        } else {
            create.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("selected_dir", mDir.getAbsolutePath()));
                finish();
            }
        });
        open(new File(PathUtils.getDownloadedPath()));
    }

    private void open(File dir) {
        mDir = dir;
        mPath.setText(dir.getAbsolutePath());
        mNames.clear();
        // A root folder has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            mNames.add(UP);
        }
        // listFiles gives null when dir is not a readable folder; the list then holds at most the
        // ".." row.
        File[] folders = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (folders != null) {
            List<String> names = new ArrayList<>();
            for (File folder : folders) {
                names.add(folder.getName());
            }
            // Names are sorted apart from mNames so ".." stays first; e.g. "b", "A", "c" become
            // "A", "b", "c".
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            mNames.addAll(names);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void askFolderName() {
        final EditText name = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_new_folder)
                .setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File folder = new File(mDir, name.getText().toString().trim());
                        // mkdir returns false when a folder of that name already exists or cannot
                        // be made; the dialog then closes and the current folder stays open.
                        if (folder.mkdir()) {
                            open(folder);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
