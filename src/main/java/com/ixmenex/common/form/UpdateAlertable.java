/*
 * Default hooks: no upgrade messages and form version zero.
 */
package com.ixmenex.common.form;

public interface UpdateAlertable {
    default int[] getUpgradeFormMsgs(int addVersion) {return null;}

    default int getFormVersion() {return 0;}
}
