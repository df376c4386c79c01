// Stand-in for the old DCloud 5+ SDK's web-app root view type, which no registry serves. The app reaches it only
// through IApp.obtainWebAppRootView().obtainMainView() and never names it, so the name here is this stand-in's own.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IWebAppRootView {
    View obtainMainView();
}
