/*
 * A title-less dialog built once from dialog_sys_version_update. setInitDatas fills in the version
 * and notes from the entity's data, and confirmButton attaches the caller's action.
 */
package com.obnovex.cloudplayer.update;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnovex.cloudplayer.R;

/**
 * Shows the offered version and its notes. Cancel dismisses; the confirm action is set by the caller.
 */
public class SysVersionUpdateDialog extends Dialog {

    private final TextView versionName;
    private final TextView content;
    private final TextView confirm;

    public SysVersionUpdateDialog(Context context) {
        super(context);
        // Must precede setContentView, since window features are requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sys_version_update);
        versionName = findViewById(R.id.update_version_name);
        content = findViewById(R.id.update_content);
        confirm = findViewById(R.id.update_confirm);
        findViewById(R.id.update_cancel).setOnClickListener(v -> dismiss());
    }

    public void setInitDatas(SysVersionEntity entity) {
        // The version name is formatted into the update_version_name string, so the entity must
        // carry data.
        versionName.setText(getContext().getString(R.string.update_version_name, entity.getData().getVersionName()));
        content.setText(entity.getData().getContent());
    }

    public void confirmButton(View.OnClickListener listener) {
        // Confirm does not close the dialog by itself; the caller closes it with dismissDialog()
        // when needed.
        confirm.setOnClickListener(listener);
    }

    public void dismissDialog() {
        dismiss();
    }
}
