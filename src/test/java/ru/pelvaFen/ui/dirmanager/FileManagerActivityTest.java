/*
 * Drives the folder chooser rooted at the downloads path. The list shows ".." followed by folders
 * only, so x.jpg is not listed. Clicking a row enters that folder or goes up, and the path label
 * follows. The mIsAbilityCreateFolder extra enables a create-folder dialog, and the folder it
 * makes becomes the current one. The select button then returns that folder as selected_dir with
 * RESULT_OK. Without the extra the create button is hidden.
 */
package ru.pelvaFen.ui.dirmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.helpers.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<Object> items(ListView list) {
        // Reads rows through the adapter in display order, so the assertions compare the exact
        // list the user sees.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void goesIntoAndUpMakesAFolderAndReturnsTheCurrentOne() throws Exception {
        File root = new File(PathUtils.getDownloadedPath());
        new File(root, "b").mkdir();
        new File(root, "A").mkdir();
        new File(root, "x.jpg").createNewFile();
        Intent intent = new Intent(app, FileManagerActivity.class).putExtra("mIsAbilityCreateFolder", true);
        FileManagerActivity chooser = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
        ListView list = chooser.findViewById(R.id.list);
        TextView path = chooser.findViewById(R.id.dir_path);
        // Row 0 is "..", so the click on row 1 below opens folder "A".
        assertEquals(Arrays.asList("..", "A", "b"), items(list));
        shadowOf(list).performItemClick(1);
        assertEquals(new File(root, "A").getPath(), path.getText().toString());
        // Folder A is empty, leaving only the way up.
        assertEquals(Arrays.asList(".."), items(list));
        shadowOf(list).performItemClick(0);
        assertEquals(root.getPath(), path.getText().toString());

        chooser.findViewById(R.id.btn_create_folder).performClick();
        // The dialog's custom view holds the name EditText as its first child.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("new");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button before select is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.btn_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The new folder is returned, not the root, so creating a folder also enters it.
        assertEquals(new File(root, "new").getPath(), shadowOf(chooser).getResultIntent().getStringExtra("selected_dir"));

        // Started with no extras, so the create-folder option is off and its button is hidden.
        chooser = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        assertEquals(View.GONE, chooser.findViewById(R.id.btn_create_folder).getVisibility());
    }
}
