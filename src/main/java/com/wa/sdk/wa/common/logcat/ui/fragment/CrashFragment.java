/*
 * Lists crash files from the log/crash folder under the external cache directory. Tapping a file
 * shows its full text in a DetailDialog, and a button deletes every file in the folder. The
 * adapter outlives view recreation: each initView clears it and loadCrashFiles fills it again.
 * Loading and deleting both do nothing unless external storage is mounted.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.logcat.adapter.CrashAdapter;
import com.wa.sdk.wa.common.logcat.ui.widget.DetailDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrashFragment extends BaseFragment implements View.OnClickListener {

    private ListView mLvCrash;

    private CrashAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getIdentifier("wa_sdk_fragment_crash", "layout");
        View contentView = inflater.inflate(layoutId, container, false);

        initView(contentView);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id is compared with the id resolved by name, because no R constant is
        // used.
        if (v.getId() == getIdentifier("wa_sdk_btn_crash_delete_all", "id")) {
            deleteAll();
        }
    }

    private void initView(View contentView) {
        int lvId = getIdentifier("wa_sdk_lv_crash", "id");
        mLvCrash = (ListView) contentView.findViewById(lvId);

        int delId = getIdentifier("wa_sdk_btn_crash_delete_all", "id");
        contentView.findViewById(delId).setOnClickListener(this);

        // On a tap, the whole file is read into memory in 8 KB chunks and shown in a dialog. An
        // IOException shows no dialog, and both streams are closed in finally whether the read
        // succeeded or failed.
        mLvCrash.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    File crashFile = mAdapter.getItem(position);

                    FileInputStream fis = null;
                    ByteArrayOutputStream bos = null;

                    try {
                        fis = new FileInputStream(crashFile);
                        bos = new ByteArrayOutputStream();

                        byte[] buffer = new byte[8192];
                        int size;

                        while ((size = fis.read(buffer)) != -1) {
                            bos.write(buffer, 0, size);
                        }

                        // Bytes are decoded with the platform default charset.
                        String crashLog = new String(bos.toByteArray());

                        DetailDialog dialog = new DetailDialog(getActivity());
                        dialog.setMessage(crashLog);
                        dialog.show();
                    } catch (IOException e) {
                        // Unreadable crash file: show nothing
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // loadCrashFiles appends rather than replaces, so a reused adapter is cleared first.
        // Without this, a recreated view over three crash files would list six.
        if (mAdapter == null) {
            mAdapter = new CrashAdapter(getActivity());
        } else {
            mAdapter.clear();
        }

        mLvCrash.setAdapter(mAdapter);

        loadCrashFiles();
    }

    private void loadCrashFiles() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // File(parent, child) resolves the child under the parent even with the leading slash,
            // so the path becomes cacheDir/log/crash.
            String cacheDir = "/log/crash";
            File crashDir = new File(FileUtil.getExternalCacheDir(getActivity()), cacheDir);

            if (crashDir.exists() && crashDir.isDirectory()) {
                // Entries come in whatever order the file system returns. Subdirectories are left
                // in here and later dropped by the adapter's filter.
                File[] files = crashDir.listFiles();

                List<File> fileList = new ArrayList<>();
                for (File file : files) {
                    fileList.add(file);
                }
                if (mAdapter != null) {
                    mAdapter.addCrashFiles(fileList);
                }
            }
        }
    }

    private void deleteAll() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String cacheDir = "/log/crash";
            File crashDir = new File(FileUtil.getExternalCacheDir(getActivity()), cacheDir);

            // The adapter is cleared only when the folder existed; otherwise the list stays as it
            // is.
            if (crashDir.exists() && crashDir.isDirectory()) {
                FileUtil.clearDir(crashDir);

                if (mAdapter != null) {
                    mAdapter.clear();
                }
            }
        }
    }
}
