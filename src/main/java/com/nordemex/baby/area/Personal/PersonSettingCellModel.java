/*
 * Settings row cell that shows its title, a remark text and an optional arrow, and on tap acts
 * according to its cell name. It can open the phone-change or password-change screen, show the
 * bind-card dialog, or clear the image and app caches. layoutSubviews stores the context and
 * remark label that onClick later uses, so a row must be laid out before it can be tapped.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xuan.library.utils.FileUtil;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.plugin.glide.ZFGlideUtils;
import com.nordemex.ui.Dialog.ZFDialogFragment;
import com.nordemex.ui.adapter.AdapterCellModel;

public class PersonSettingCellModel extends AdapterCellModel implements View.OnClickListener
{

    /**
     * Kept as a field so the cache branch of onClick can overwrite the remark shown in this row.
     */
    TextView lblRemk;

    public String remk;
    /**
     * Defaults to true, so the arrow is shown unless the creator clears it.
     */
    public boolean hasMore = true;
    private Context mContext;

    /**
     * Created with the cell, and given to the dialog fragment when that fragment is first built.
     */
    public PersonBindCardDialogModel bindDialogModel = new PersonBindCardDialogModel();



    private ZFDialogFragment bindCardfragment;
    /**
     * Builds the fragment on first call and returns the same instance afterwards, so every tap on
     * the card row reuses one dialog. It is centred and does not close on an outside touch.
     */
    public ZFDialogFragment getBindCardfragment()
    {
        if(bindCardfragment == null){
            bindCardfragment = new ZFDialogFragment(bindDialogModel);
            bindCardfragment.gravity = Gravity.CENTER;
            bindCardfragment.setCanceledOnTouchOutside(false);
        }

        return bindCardfragment;
    }

    @Override
    public void layoutSubviews(Context context, View parent)
    {
        // onClick only receives the View, so the context is kept here; onClick casts it to
        // Activity, so the context passed in must be an Activity.
        mContext = context;
        TextView lblName = parent.findViewById(R.id.lbl_name);
        lblRemk= parent.findViewById(R.id.lbl_remk);
        ImageView ivMore = parent.findViewById(R.id.iv_more);

        lblName.setText(getCellTitle());
        lblRemk.setText(remk);
        ivMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        parent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        Activity activity = (Activity) mContext;
        // Dispatches on the cell name string; any name not listed here does nothing when tapped.
        switch (getCellName()) {
            case "tel":
                PersonChangeTelActivity.startActivity(activity);
                break;
            case "pswd":
                PersonChangePswdActivity.startActivity(activity);
                break;
            case "card":
                getBindCardfragment().show(activity.getFragmentManager(), "bindCard");
                break;
            case "cache":
               // The image library's cache is cleared first, then files under the app cache path
               // are deleted, with false passed as the second argument.
               ZFGlideUtils.clearAllCache(mContext);
               FileUtil.deleteFile(MyApplication.getAppCachePath(),false);
               // The remark is set straight to "0MB" rather than measuring the cache again.
               lblRemk.setText("0MB");
            default:
                break;
        }
    }

    @Override
    public int getCellLayoutID()
    {
        return R.layout.cell_personal_setting_home;
    }
}
