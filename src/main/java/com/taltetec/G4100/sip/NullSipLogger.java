/*
 * Discards all log output from the peers SIP library, because every `Logger` method has an empty
 * body. The controller reference is stored, but no method reads it.
 */
package com.taltetec.G4100.sip;

import net.sourceforge.peers.Logger;

class NullSipLogger implements Logger {
    final SipCallController controller;

    NullSipLogger(SipCallController sipCallController) {
        this.controller = sipCallController;
    }

    @Override
    public void debug(String string) {
    }

    @Override
    public void info(String string) {
    }

    @Override
    public void error(String string) {
    }

    @Override
    public void error(String string, Exception e) {
    }

    @Override
    public void traceNetwork(String string, String string2) {
    }
}
