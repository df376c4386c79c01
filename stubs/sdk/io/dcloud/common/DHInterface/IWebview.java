// Stand-in for the old DCloud 5+ SDK's IWebview (io.dcloud.common.DHInterface), which no registry serves.
package io.dcloud.common.DHInterface;

public interface IWebview {
    IApp obtainApp();
}
