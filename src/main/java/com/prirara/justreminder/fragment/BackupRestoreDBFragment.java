/*
 * Copies the reminder database file to a file of the same name in the app's external files
 * directory when Backup is pressed, and copies it back over the database when Restore is pressed.
 * Each outcome is reported in an info dialog. onCreateView resolves both paths once and wires the
 * two buttons. Each click runs copyFile on the main thread, and any IOException is caught and
 * shown as the failure dialog instead of propagating.
 */
package com.prirara.justreminder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prirara.justreminder.R;
import com.prirara.justreminder.activity.MainActivity;
import com.prirara.justreminder.database.SQLiteHandler;
import com.prirara.justreminder.globle.AppMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backs the reminders database file up to the app's external files directory and restores it
 * from there.
 */
public class BackupRestoreDBFragment extends Fragment {

    View view;
    Button btnBackup, btnRestore;
    /**
     * Both paths are set in onCreateView, so they stay null until the view exists; the backup file
     * reuses the database name in a different directory.
     */
    File dbFile, backupFile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_backup_restore, container, false);
        // txtTitle and imgRightIcon are static fields of MainActivity, so this screen changes the
        // shared title bar while it shows.
        MainActivity.txtTitle.setText("النسخ الاحتياطي والاستعادة");
        MainActivity.imgRightIcon.setVisibility(View.INVISIBLE);

        dbFile = getActivity().getDatabasePath(SQLiteHandler.DATABASE_NAME);
        backupFile = new File(getActivity().getExternalFilesDir(null), SQLiteHandler.DATABASE_NAME);
        btnBackup = (Button) view.findViewById(R.id.btnBackup);
        btnRestore = (Button) view.findViewById(R.id.btnRestore);

        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    copyFile(dbFile, backupFile);
                    AppMethod.showInfoDialog(getActivity(), "نسخ احتياطي", "تم حفظ النسخة الاحتياطية !");
                } catch (IOException e) {
                    e.printStackTrace();
                    AppMethod.showInfoDialog(getActivity(), "نسخ احتياطي", "فشل النسخ الاحتياطي !");
                }
            }
        });

        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this check, FileInputStream would throw FileNotFoundException, an
                // IOException, and the user would see the generic failure dialog instead of the
                // no-backup one.
                if (!backupFile.exists()) {
                    AppMethod.showInfoDialog(getActivity(), "استعادة", "لا توجد نسخة احتياطية !");
                    return;
                }
                try {
                    copyFile(backupFile, dbFile);
                    AppMethod.showInfoDialog(getActivity(), "استعادة", "تمت الاستعادة بنجاح !");
                } catch (IOException e) {
                    e.printStackTrace();
                    AppMethod.showInfoDialog(getActivity(), "استعادة", "فشلت الاستعادة !");
                }
            }
        });
        return view;
    }

    /**
     * The input is opened before the output, so a missing source throws before the target is
     * opened; opening the target with FileOutputStream truncates it. The finally block closes the
     * streams whether the loop ends or throws.
     */
    private void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of file, and only the n bytes read are written. For example,
            // a 10000-byte file is written as 4096, 4096 and then 1808 bytes, with no stale buffer
            // bytes.
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
