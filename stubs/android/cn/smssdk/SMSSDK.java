/*
 * Stand-in for MobTech SMSSDK cn.smssdk.SMSSDK. There is no SMS gateway: getVerificationCode
 * checks the number (for country code +86 a mainland mobile number, 11 digits starting with 1;
 * otherwise 5 to 15 digits), makes a random 4-digit code and writes it to the log (tag "SMSSDK")
 * in place of the text message, then tells every registered EventHandler, on a background
 * thread: EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE (data Boolean.FALSE: not a smart
 * verification), or with RESULT_ERROR and an IllegalArgumentException for a bad number.
 * Reads no setting.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<EventHandler>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            HANDLERS.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String digits = phone == null ? "" : phone.replaceAll("[\\s-]", "");
                boolean valid = "+86".equals(country) || "86".equals(country)
                        ? digits.matches("1\\d{10}") : digits.matches("\\d{5,15}");
                if (!valid) {
                    notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                            new IllegalArgumentException("invalid phone number: " + phone));
                    return;
                }
                String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
                Log.i("SMSSDK", "verification code for " + country + " " + digits + ": " + code);
                notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
            }
        }, "SMSSDK").start();
    }

    private static void notifyHandlers(int event, int result, Object data) {
        for (EventHandler handler : HANDLERS) {
            handler.afterEvent(event, result, data);
        }
    }
}
