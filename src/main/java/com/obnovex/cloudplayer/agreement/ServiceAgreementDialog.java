package com.obnovex.cloudplayer.agreement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.obnovex.cloudplayer.R;
import com.obnovex.cloudplayer.corelibrary.activity.AgreementWebviewActivity;

/**
 * First-launch consent dialog. Agree dismisses it and calls the listener; Disagree saves nothing
 * and finishes the owner Activity. Back and outside taps do not close it.
 */
public class ServiceAgreementDialog extends Dialog {

    private ServiceAgreementDialogListener listener;

    public ServiceAgreementDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_service_agreement);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOwnerActivity((Activity) context);
        findViewById(R.id.agreement_user_link).setOnClickListener(v -> openPage(R.string.protocol_useragreement_url, R.string.useragreement));
        findViewById(R.id.agreement_privacy_link).setOnClickListener(v -> openPage(R.string.privacy_policy_url, R.string.userprivacypolicy));
        findViewById(R.id.agreement_agree).setOnClickListener(v -> {
            dismiss();
            listener.agreeServiceAgreementAndPrivacyPolicy();
        });
        findViewById(R.id.agreement_disagree).setOnClickListener(v -> {
            dismiss();
            getOwnerActivity().finish();
        });
    }

    private void openPage(int urlRes, int titleRes) {
        Intent intent = new Intent(getContext(), AgreementWebviewActivity.class);
        intent.putExtra("url", getContext().getString(urlRes));
        intent.putExtra("title", getContext().getString(titleRes));
        getContext().startActivity(intent);
    }

    public void setDialogWidth(int width) {
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setServiceAgreementDialogListener(ServiceAgreementDialogListener listener) {
        this.listener = listener;
    }

    public interface ServiceAgreementDialogListener {
        void agreeServiceAgreementAndPrivacyPolicy();
    }
}
