// Stand-in for the DCloud SDK's ICallBack (io.dcloud.common.DHInterface), which no registry serves:
// the result callback of DCUniMPSDK.releaseWgtToRunPathFromePath (code 1 = success).
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int pCode, Object pArgs);
}
