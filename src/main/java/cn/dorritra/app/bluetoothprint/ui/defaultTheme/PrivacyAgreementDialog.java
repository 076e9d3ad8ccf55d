package cn.dorritra.app.bluetoothprint.ui.defaultTheme;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * The privacy agreement dialog of the splash screen. StartActivity only keeps a reference to
 * dismiss it in onDestroy; nothing creates or shows it.
 */
public class PrivacyAgreementDialog extends AppCompatDialog {

    public PrivacyAgreementDialog(Context context) {
        super(context);
    }
}
