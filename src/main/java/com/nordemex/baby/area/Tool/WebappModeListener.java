/*
 * Hosts a DCloud SDK web app inside a given activity. When the core is ready, it initializes the
 * SDK. When core setup ends, it starts the app at appBasePath and passes school_id and user_id as
 * a JSON init string. The app's main view is inserted hidden at the back of rootView, a progress
 * dialog tracks page loading, and the view is made visible when the page finishes. When the app
 * stops, its view is removed from rootView again. No splash view is provided.
 */
package com.nordemex.baby.area.Tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.util.ImageLoaderUtil;
import io.dcloud.feature.internal.sdk.SDK;

class WebappModeListener implements ICore.ICoreStatusListener, IOnCreateSplashView {
    Activity activity;
    ViewGroup rootView;
    String appBasePath;
    View splashView = null;
    /**
     * Set in onCoreInitEnd; the page-finished callback and the stop listener both reach the main
     * view through this field.
     */
    IApp app = null;
    /**
     * Holds at most one dialog; it is null when no page load is in progress.
     */
    ProgressDialog pd = null;
    String school_id, user_id;

    public WebappModeListener(Activity activity, ViewGroup rootView, String appBasePath, String school_id, String user_id) {
        this.activity = activity;
        this.rootView = rootView;
        this.appBasePath = appBasePath;
        this.school_id = school_id;
        this.user_id = user_id;
    }

    @Override
    public void onCoreInitEnd(ICore coreHandler) {
        // Values are inserted as-is, for example school_id 12 and user_id 7 give
        // {"school_id":"12","user_id":"7"}.
        String initParam = String.format("{\"school_id\":\"%s\",\"user_id\":\"%s\"}", this.school_id, this.user_id);
        app = SDK.startWebApp(activity, appBasePath, initParam, new IWebviewStateListener() {

            @Override
            public Object onCallBack(int pType, Object pArgs) {
                switch (pType) {
                    case -1: // webview ready
                        IWebview webView = (IWebview) pArgs;
                        // The view is detached from any earlier parent first, because a view can
                        // have only one parent. It is added at index 0 so it sits behind
                        // rootView's other children.
                        View view = webView.obtainApp().obtainWebAppRootView().obtainMainView();
                        view.setVisibility(View.INVISIBLE);
                        if (view.getParent() != null) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        rootView.addView(view, 0);
                        break;
                    case 0: // page started
                        // The dialog message tracks progress as "n/100", starting from "0/100". A
                        // page started before the last one finished replaces its dialog.
                        if (pd != null) {
                            pd.dismiss();
                        }
                        pd = ProgressDialog.show(activity, "加载中", "0/100");
                        break;
                    case 3: // progress changed
                        if (pd != null) {
                            pd.setMessage(pArgs + "/100");
                        }
                        break;
                    case 1: // page finished
                        if (pd != null) {
                            pd.dismiss();
                            pd = null;
                        }
                        // The view becomes visible only now, so a half-loaded page is never shown.
                        app.obtainWebAppRootView().obtainMainView().setVisibility(View.VISIBLE);
                        break;
                }
                return null;
            }
        }, this);

        app.setIAppStatusListener(new IApp.IAppStatusListener() {
            @Override
            public void onStart() {

            }

            @Override
            public boolean onStop() {
                // Removes the main view from rootView when the app stops.
                rootView.removeView(app.obtainWebAppRootView().obtainMainView());
                return false;
            }

            @Override
            public void onPause(IApp iApp, IApp iApp1) {

            }

            @Override
            public String onStoped(boolean b, String s) {
                return null;
            }
        });
    }

    @Override
    public void onCoreReady(ICore core) {
        // Sets up the SDK with the core, requests all features, and initializes the SDK's image
        // loader for this activity.
        SDK.initSDK(core);
        SDK.requestAllFeature();
        ImageLoaderUtil.initImageLoaderL(activity);
    }

    @Override
    public boolean onCoreStop() {
        return false;
    }

    @Override
    public void onCloseSplash() {

    }

    @Override
    public Object onCreateSplash(Context arg0) {
        // Returning null supplies no splash view, and onCloseSplash does nothing.
        return null;
    }
}
