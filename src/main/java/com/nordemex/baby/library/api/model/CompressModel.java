/*
 * Holds the compressed video paths together with a progress HUD.
 */
package com.nordemex.baby.library.api.model;

import com.nordemex.ui.hud.ZFProgressHUD;

import java.util.List;

public class CompressModel {
    public List<String> listCompressVideo;//压缩后的视频路径
    public ZFProgressHUD hud;//进度框
}
