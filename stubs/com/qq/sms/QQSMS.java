/*
 * Returns fixed answers: empty strings, fee mode 0, and arrays of null entries.
 */
package com.qq.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's billing SDK (com.qq.sms.QQSMS), which no registry serves. It has only
 * the members GameCanvas calls and answers as the service does for a player who has paid nothing:
 * no fee list (fee mode 0), no channel data and no fee codes.
 */
public class QQSMS {

    public QQSMS(MIDlet midlet) {
    }

    public String[] requestSMS(int count) {
        return new String[Math.max(count, 2)];
    }

    public String getChannelFirst() {
        return "";
    }

    public String getChannelSecond() {
        return "";
    }

    public String getInterChannel() {
        return "";
    }

    public String getTerm() {
        return "";
    }

    public String getQQ() {
        return "";
    }

    public int getFeeMode() {
        return 0;
    }

    public String[] getDoFeeCode(int item, int product) {
        return new String[2];
    }
}
