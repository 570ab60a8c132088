/*
 * A Dialog used as the loading overlay. Only the themed two-argument constructor installs the
 * custom_dialog layout; the other two constructors leave the dialog's content unset.
 */
package app.quavaro.rechargeworld.Classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.quavaro.rechargeworld.R;

public class CustomLoader extends Dialog{

    public CustomLoader(Context context) {
        super(context);
    }

    public CustomLoader(Context context, int alertType) {
        super(context,alertType);
        // If setContentView throws, the exception is swallowed and the loader still shows, but
        // with no layout.
        try{
            setContentView(R.layout.custom_dialog);

        }catch (Exception e){

        }
    }

    public CustomLoader(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
