/*
 * Shows one OK dialog, styled by MyAlertDialogStyle, saying an unlock code arrived and will appear
 * in the available codes list. Pressing OK dismisses it and finishes the activity, so the activity
 * only hosts this message.
 */
package zalnolin.com.amplemaxsm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DialogConfirmAuthCode extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Mensaje");
        builder.setMessage("Codigo de desbloqueo recibido correctamente, el codigo aparecera en la lista de codigos disponibles");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }
}
