// Stand-in for the old DCloud 5+ SDK's ICore (io.dcloud.common.DHInterface), which no registry serves.
// Only the type and its status-listener interface, which the app's WebappModeListener implements.
package io.dcloud.common.DHInterface;

public interface ICore {
    interface ICoreStatusListener {
        void onCoreInitEnd(ICore core);

        void onCoreReady(ICore core);

        boolean onCoreStop();
    }
}
