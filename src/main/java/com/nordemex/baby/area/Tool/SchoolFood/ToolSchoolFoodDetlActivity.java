/*
 * Shows the detail screen for the food post named in the "food_no" extra. onCreate reads the
 * number and prepares a CPDetlModel of type Food and a head model with the same number. init then
 * inflates the header and calls reload. The fetched object is not passed to either model; each
 * model is laid out against its view only after a successful response.
 */
package com.nordemex.baby.area.Tool.SchoolFood;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.core.CPDetlModel;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.core.utils.ZFDialogUtils;

public class ToolSchoolFoodDetlActivity extends BasePopActivity {

    /**
     * The screen is started for result with this code, so ToolSchoolFoodActivity rebinds its cells
     * when this screen returns.
     */
    public static final int REQUEST_CODE = 32585;

    public static void startActivity(Activity mContext, String food_no) {
        Intent intent = new Intent(mContext, ToolSchoolFoodDetlActivity.class);
        intent.putExtra("food_no", food_no);
        mContext.startActivityForResult(intent, REQUEST_CODE);
    }

    CPDetlModel cpModel;
    ToolSchoolFoodDetlHeadModel headModel;

    String food_no;

    View head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_schoolfooddetl);

        food_no = getIntent().getStringExtra("food_no");
        toolTitle.setText("每日食谱");

        cpModel = new CPDetlModel();
        cpModel.type = CPDetlModel.Type.Food;
        cpModel.no = food_no;

        headModel = new ToolSchoolFoodDetlHeadModel();
        headModel.setFood_no(food_no);

        init();
    }

    public void init() {
        LinearLayout view_head = findViewById(R.id.view_head);
        head = View.inflate(this, R.layout.head_schoolfood_detl, null);
        // The header has to be inflated and attached before reload, because the success callback
        // lays headModel out into head.
        view_head.addView(head);
        reload();
    }

    public void reload() {
        ApiService.get_Food_GetFood(new Handler(), food_no, new ApiCallback<ApiModelFoodMstr>() {
            @Override
            public void compliateFinish(boolean success, ApiModelFoodMstr info, String errMsg) {
                // On failure only a toast is shown, and neither the toolbar nor the header is
                // filled.
                if (success == false) {
                    ZFDialogUtils.showToastCenter(ToolSchoolFoodDetlActivity.this, errMsg, Toast.LENGTH_SHORT);
                    return;
                }

                cpModel.layoutSubviews(ToolSchoolFoodDetlActivity.this, findViewById(R.id.toolbar_cp));

                headModel.layoutSubviews(ToolSchoolFoodDetlActivity.this, head);
            }
        });


    }
}
