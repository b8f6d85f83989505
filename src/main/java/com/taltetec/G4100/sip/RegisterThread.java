/*
 * Registers the controller's SIP user agent on a separate named thread so `login` returns at once.
 * A failed registration is only printed.
 */
package com.taltetec.G4100.sip;

class RegisterThread extends Thread {
    final SipCallController controller;

    @Override
    public void run() {
        try {
            this.controller.userAgent.register();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RegisterThread(SipCallController sipCallController, String string) {
        super(string);
        this.controller = sipCallController;
    }
}
