/*
 * Drives a cash-handling payment device through the native bridge over TCP at the given address
 * and port. runSafePayment opens a session, then either takes money until the total is covered and
 * gives change, or pays out a non-positive total. It reports the outcome only through the
 * callback, and each branch ends with one callback.onComplete call. reportSafePayResult checks
 * that the library loads and a session opens, and shows the result in a dialog. Device amounts are
 * integers in hundredths, converted to and from fixed-point amounts by a factor of 10000.
 */
package com.taltetec.G4100.sales;

import com.a.a.a.DefaultNativeLibrary;
import com.a.a.a.PaymentNativeBridge;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SafePayment{
    public static void runSafePayment(String deviceAddress, String port, DecimalValue total, PointHandler callback){
        boolean result = false;
        if(DefaultNativeLibrary.isAvailable()){
            SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMddHHmmss");
            PaymentNativeBridge gateway = new PaymentNativeBridge();
            gateway.configure("pro:arq;cha:tcp;addr:" + deviceAddress + ";port:" + port);
            gateway.connect();
            // The session is opened with the terminal id and the current time stamp. Any return
            // other than 0 leads only to a disconnect and a false result.
            if(gateway.openSession(Aplicacion.config.getTerminalId(), timestamp.format(new Date())) == 0){
                if(total.getAmount() > 0){
                    gateway.startAcceptance(new String[]{"EUR"});
                    ProgressDialog dialog = new ProgressDialog("SafePay", false, true);
                    dialog.showDialog();
                    // runSafePayment returns at once. Polling, payout, closing the session and the
                    // callback all happen on this thread while the progress dialog is shown.
                    new Thread(() -> {
                        boolean completed = false;
                        DecimalValue received;
                        int[] polled;
                        // Poll the device until the inserted amount covers the total or the user cancels
                        for (received = new DecimalValue(0, 2); received.compareValues((Value)total) < 0 && !dialog.isCancelled(); received = FixedPointMath.fromMicros(polled[0] * 10000L, 2)) {
                            polled = new int[1];
                            String[] unfiledArray = new String[1];
                            String[] filedArray = new String[1];
                            gateway.pollAccepted(polled, unfiledArray, filedArray);
                        }
                        int[] r = new int[1];
                        String[] n = new String[1];
                        String[] b = new String[1];
                        gateway.stopAcceptance(r, (byte)0, n, b);
                        // After acceptance stops, r[0] holds the amount the device reports, and
                        // that replaces the polled value as the final amount received.
                        received = FixedPointMath.fromMicros(r[0] * 10000L, 2);
                        if(!dialog.isCancelled()){
                            if(received.compareValues((Value)total) > 0){
                                // Return the change; if that fails, refund everything that was inserted
                                int temp = (int)((received.getAmount() - total.getAmount()) / 10000);
                                r[0] = temp;
                                if(gateway.payOut(r, (byte)0, n, b) == 0 && r[0] == temp) completed = true;
                                if(!completed){
                                    r[0] = (int)(received.getAmount() / 10000);
                                    gateway.payOut(r, (byte)0, n, b);
                                }
                            }else{
                                // An exact amount needs no payout and counts as completed.
                                completed = true;
                            }
                        }else{
                            // On cancel, the amount stopAcceptance reported is paid back out, and
                            // the result stays false.
                            gateway.payOut(r, (byte)0, n, b);
                        }
                        dialog.close();
                        gateway.closeSession();
                        gateway.disconnect();
                        callback.onComplete(completed, null);
                    }).start();
                }else{
                    // A non-positive total is paid out to the customer
                    int[] r = new int[1];
                    String[] t = new String[1];
                    String[] n = new String[1];
                    // Example: a total of -3.50 (amount -3500000) pays out 350. A zero total
                    // requests a payout of 0 and still reports success.
                    r[0] = -(int)(total.getAmount() / 10000);
                    gateway.payOut(r, (byte)0, t, n);
                    gateway.closeSession();
                    gateway.disconnect();
                    result = true;
                    callback.onComplete(result, null);
                }
            }else{
                gateway.disconnect();
                callback.onComplete(result, null);
            }
        }else{
            callback.onComplete(result, null);
        }
    }
    /**
     * code records how far the check got: 0 means the library is unavailable, 1 means the library
     * loaded but no session opened, and 2 means a session opened and closed again.
     */
    public static void reportSafePayResult(String deviceAddress, String port){
        int code = 0;
        if(DefaultNativeLibrary.isAvailable()){
            code = 1;
            SimpleDateFormat timestamp = new SimpleDateFormat("yyyyMMddHHmmss");
            PaymentNativeBridge gateway = new PaymentNativeBridge();
            gateway.configure("pro:arq;cha:tcp;addr:" + deviceAddress + ";port:" + port);
            gateway.connect();
            if(gateway.openSession(Aplicacion.config.getTerminalId(), timestamp.format(new Date())) == 0){
                gateway.closeSession();
                code = 2;
            }
            gateway.disconnect();
        }
        switch(code){
            case 0:
                Dialogs.showError(Messages.get("falloCargaLibreriaSafepay"), 4297);
                break;
            case 1:
                Dialogs.showError(Messages.get("falloConexionSafepay"), 4297);
                break;
            case 2:
                Dialogs.showInfo(Messages.get("completadoConExito"));
                break;
        }
    }
}
