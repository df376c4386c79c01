// Stand-in for the old DCloud 5+ SDK's IApp (io.dcloud.common.DHInterface), which no registry serves.
package io.dcloud.common.DHInterface;

public interface IApp {
    IWebAppRootView obtainWebAppRootView();

    void setIAppStatusListener(IAppStatusListener listener);

    interface IAppStatusListener {
        void onStart();

        boolean onStop();

        void onPause(IApp coverApp, IApp frontApp);

        String onStoped(boolean isRestart, String appid);
    }
}
