package zalnolin.com.amplemaxsm.model;

import zalnolin.com.amplemaxsm.DialogConfirmAuthCode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.Date;

/**
 * Receives the SMS a supervisor sends with an unlock code (encrypted by CryptoSMS). When the
 * decrypted text is one of the signed-in agent's codes, the code is activated, so it can be used on
 * an order line, and DialogConfirmAuthCode tells the agent. Any other SMS is left alone.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        User objUser = new User();
        objUser.setContext(context);
        objUser.findCurrentUser();
        CryptoSMS crypto = new CryptoSMS();

        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            MessageSMS message = new MessageSMS();
            message.Msms_Date = new Date(sms.getTimestampMillis());
            message.Msms_Address = sms.getOriginatingAddress();
            message.Msms_AddBody = sms.getMessageBody();

            String code = crypto.decrypt(message.Msms_AddBody);
            if (code == null || objUser.Usr_Id == 0) continue;

            AuthCode authCode = new AuthCode(objUser.Usr_Id);
            authCode.setContext(context);
            authCode.Aut_Code = code;
            authCode.loadByUserIdAuthCode();
            if (authCode.Aut_Id == 0) continue;

            authCode.Aut_Activated = 1;
            authCode.update();
            context.startActivity(new Intent(context, DialogConfirmAuthCode.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
