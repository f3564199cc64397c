/*
 * Shows a username and password, with buttons to close, to save the dialog as an image, or to open
 * ProtocalActivity. Saving draws the window's decor view through its drawing cache. It writes the
 * result as a PNG, named by the current millisecond time, into DCIM under external storage and
 * reports the folder in a toast. A failed save re-enables the save button and restores its label
 * so the user can retry.
 */
package com.pridanix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanix.activity.ProtocalActivity;
import com.pridanix.util.ResUtil;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotDialog extends Dialog {
    private Activity activity;
    private Button confirmButton;
    private TextView saveText, protocalText, usernameText, pwdText;

    public ScreenshotDialog(@NonNull Context context) {
        super(context);
    }

    public ScreenshotDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        activity = (Activity) context;
        setContentView(ResUtil.getLayoutId(context, "whale_save_layout"));
        setCanceledOnTouchOutside(false);
        confirmButton = findViewById(ResUtil.getId(activity, "tip_enter"));
        saveText = findViewById(ResUtil.getId(activity, "save"));
        protocalText = findViewById(ResUtil.getId(activity, "protocal"));
        usernameText = findViewById(ResUtil.getId(activity, "tip_username"));
        pwdText = findViewById(ResUtil.getId(activity, "tip_pwd"));
        confirmButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled and relabelled before saving so a second tap cannot write another file;
                // the catch block undoes both on failure.
                saveText.setEnabled(false);
                saveText.setText("已保存");
                saveScreenshot();
            }
        });
        protocalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ProtocalActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Call before the image is saved, since the capture holds only what the dialog draws at that
     * moment.
     */
    public void setData(String username, String pwd) {
        usernameText.setText(username);
        pwdText.setText(pwd);
    }

    // Saves the dialog's current content as a PNG under the DCIM folder
    private void saveScreenshot() {
        // The decor view covers the whole dialog window, background included, not only the content
        // layout.
        View view = getWindow().getDecorView();
        // Enabling the cache makes getDrawingCache return a bitmap of what the view currently
        // draws.
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        String sdCardDir = getStoragePath() + "/" + Environment.DIRECTORY_DCIM + "/";
        try {
            File dirFile = new File(sdCardDir);
            // Example: a save at 12345 ms writes DCIM/12345.png under the storage root, so saves
            // in different milliseconds never overwrite each other.
            String strFileName = sdCardDir + System.currentTimeMillis() + ".png";
            File myCaptureFile = new File(strFileName);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            Toast.makeText(activity, "截屏文件已保存至" + sdCardDir + "下", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            saveText.setEnabled(true);
            saveText.setText("保存截图");
            Toast.makeText(activity, "截屏保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the external storage root only when the storage state equals MEDIA_MOUNTED.
     */
    private String getStoragePath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir.toString();
    }
}
