/*
 * Empty subclass that inherits all callback behaviour from AbsWXCallbackActivity.
 */
package com.nordemex.baby.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
