// Stand-in for the old DCloud 5+ SDK's IWebviewStateListener (io.dcloud.common.DHInterface), which no registry serves.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
    Object onCallBack(int pType, Object pArgs);
}
