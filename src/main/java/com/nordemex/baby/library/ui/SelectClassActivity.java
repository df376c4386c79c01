/*
 * Lets the user pick classes, or students, of a school and returns the picks to the calling
 * activity. startActivity passes the school id, the mode and any earlier picks; reload fetches
 * flat school/class/student rows and turns them into a list of school header, class and, in
 * student mode, student cells. Two maps shared by all cells hold the selection: school id to
 * chosen class ids, and class id to chosen student ids. Cells read them through isSelect and
 * change them through changeSelect, which redraws the list and the count in the title. The right
 * toolbar button packs them into the result intent.
 */
package com.nordemex.baby.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelSchoolClass;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectClassActivity extends BasePopActivity{

    public static final String TAG  = "SelectClassActivity";
    /**
     * Request code passed to startActivityForResult; the caller matches it in onActivityResult
     * before reading the result with the static getters below.
     */
    public static final int REQUEST_CODE = 32568;

    /**
     * Null lists are left out of the intent, so onCreate reads null for them and reload seeds no
     * earlier picks. select_type is compared with "stud" to choose student mode; any other value
     * means class mode.
     */
    public static void startActivity(Activity activity, String schoolID, ArrayList<String> defaultClass, ArrayList<String> defaultStud, String select_type){
        Intent intent = new Intent(activity, SelectClassActivity.class);
        intent.putExtra("school_id", schoolID);
        intent.putExtra("select_type", select_type);
        if(defaultClass != null){
            intent.putStringArrayListExtra("class_ids", defaultClass);
        }
        if(defaultStud != null){
            intent.putStringArrayListExtra("stud_ids", defaultStud);
        }
        activity.startActivityForResult(intent, SelectClassActivity.REQUEST_CODE);
    }

    /**
     * Header row for one school. As an inner class its handlers reach the activity's selection
     * maps; the check shows when at least one class of the school is chosen.
     */
    public class SchoolCellModel extends AdapterCellModel{
        public ApiModelSchoolClass schoolMstr;

        @Override
        public void layoutSubviews(Context context, View convertView) {
            TextView lbl_name = convertView.findViewById(R.id.lbl_name);
            ImageButton btn_check = convertView.findViewById(R.id.btn_check);

            lbl_name.setText(schoolMstr.getSchool_name());
            // Passing null class and student ids asks isSelect for school-level state.
            btn_check.setSelected(isSelect(schoolMstr.getSchool_id(), null, null));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSelect(schoolMstr.getSchool_id(), null, null);
                }
            });
        }

        /**
         * Nested inside the school cell and built with schoolCell.new, so schoolMstr here is the
         * enclosing school header's row, not this class's own row.
         */
        public class ClassCellModel extends AdapterCellModel{
            public ApiModelSchoolClass classMstr;
            @Override
            public void layoutSubviews(Context context, View convertView) {
                TextView lbl_name = convertView.findViewById(R.id.lbl_name);
                ImageButton btn_check = convertView.findViewById(R.id.btn_check);
                boolean isSelected = isSelect(schoolMstr.getSchool_id(), classMstr.getClass_id(), null);
                lbl_name.setText(classMstr.getClass_name());
                btn_check.setSelected(isSelected);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeSelect(schoolMstr.getSchool_id(), classMstr.getClass_id(), null);
                    }
                });
            }
            /**
             * Built from its class cell with classCell.new, so it sees the school row and class
             * row of its enclosing cells while studMstr holds its own row.
             */
            public class StudCellModel extends AdapterCellModel{
                public ApiModelSchoolClass studMstr;
                @Override
                public void layoutSubviews(Context context, View convertView) {
                    TextView lbl_name = convertView.findViewById(R.id.lbl_name);
                    ImageButton btn_check = convertView.findViewById(R.id.btn_check);
                    boolean isSelected = isSelect(schoolMstr.getSchool_id(), classMstr.getClass_id(), studMstr.getStud_id());
                    lbl_name.setText(studMstr.getStud_name());
                    btn_check.setSelected(isSelected);

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeSelect(schoolMstr.getSchool_id(), classMstr.getClass_id(), studMstr.getStud_id());
                        }
                    });
                }
            }
        }
    }

    /**
     * School id to the class ids chosen in it. It is a field, so picks survive a pull to refresh.
     */
    Map<String, ArrayList<String>> mSelectClass = new ArrayMap<>();
    /**
     * Class id to the student ids chosen in it, keyed by class id alone across all schools.
     */
    Map<String, ArrayList<String>> mSelectStud = new ArrayMap<>();
    private String school_id;
    private String select_type;

    /**
     * Earlier picks from the caller; reload copies matches into the maps on its first successful
     * load and then drops these lists.
     */
    private ArrayList<String> defaultClassIds;
    private ArrayList<String> defaultStudIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);

        school_id = getIntent().getStringExtra("school_id");
        defaultClassIds = getIntent().getStringArrayListExtra("class_ids");
        defaultStudIds = getIntent().getStringArrayListExtra("stud_ids");
        select_type = getIntent().getStringExtra("select_type");
        // The mode also decides whether reload builds student cells and which map getSelectCount
        // sums.
        if(select_type.equals("stud")){
            toolTitle.setText("依学生");
        }
        else{
            toolTitle.setText("依班级");
        }
        toolRight.setText("确定");
        init();
    }

    RecyclerView mListView;
    RecyclerAdapterGeneric<AdapterCellModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;
    public void init(){
        mListView = findViewById(R.id.list_main);
        mListView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(this, 15));

        mListViewAdapter = new RecyclerAdapterGeneric<AdapterCellModel>(this);
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // Paging is off: load more stays disabled, and both listeners reload the whole list from
        // the service.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });
        // First load, started without a user pull; mRefresh is passed as the layout, so a failure
        // still shows its message.
        reload(mRefresh);
    }

    /**
     * Each row of the reply carries a school, a class and a student field. Cells are added in
     * order of first appearance, so a school header comes before its first class and a class
     * before its students. For example rows (A,c1,s1), (A,c1,s2), (A,c2,s3) give A, c1, s1, s2,
     * c2, s3 in student mode and A, c1, c2 in class mode.
     */
    public void reload(final RefreshLayout refreshLayout){
        ApiService.get_User_GetClassStud(new Handler(), school_id, new ApiCallback<List<ApiModelSchoolClass>>() {
            @Override
            public void compliateFinish(boolean isSuccess, List<ApiModelSchoolClass> resultObject, String message) {
                if(isSuccess){
                    List<AdapterCellModel> cellItems = new ArrayList<>();
                    // The mappers are local, so each reload builds fresh cells; only the selection
                    // maps carry over.
                    Map<String, SchoolCellModel> mSchoolMapper = new HashMap<>();
                    Map<String, SchoolCellModel.ClassCellModel> mClassMapper = new HashMap<>();
                    mSchoolMapper.clear();
                    mClassMapper.clear();
                    for(ApiModelSchoolClass mstr : resultObject){
                        if(!mSchoolMapper.containsKey(mstr.getSchool_id())) {
							SchoolCellModel cellItem = new SchoolCellModel();
							cellItem.schoolMstr = mstr;
							cellItem.setCellLayoutID(R.layout.cell_selectclass_head);
							mSchoolMapper.put(mstr.getSchool_id(), cellItem);
                            cellItems.add(cellItem);
                        }
                        // Seeds class picks from the caller's list, skipping class ids already in
                        // the school's list because many rows share one class.
                        if(defaultClassIds != null && defaultClassIds.contains(mstr.getClass_id())){
                            if(!mSelectClass.containsKey(mstr.getSchool_id())){
                                mSelectClass.put(mstr.getSchool_id(), new ArrayList<String>());
                            }
                            if(!mSelectClass.get(mstr.getSchool_id()).contains(mstr.getClass_id())){
                                mSelectClass.get(mstr.getSchool_id()).add(mstr.getClass_id());
                            }
                        }
                        // Seeds student picks under the row's class id, creating that class's list
                        // on first use.
                        if(defaultStudIds != null && defaultStudIds.contains(mstr.getStud_id())){
                            if(!mSelectStud.containsKey(mstr.getClass_id())){
                                mSelectStud.put(mstr.getClass_id(), new ArrayList<String>());
                            }
                            mSelectStud.get(mstr.getClass_id()).add(mstr.getStud_id());
                        }
                        if(!mClassMapper.containsKey(mstr.getClass_id())) {
							// The class cell is created from the school header for the same school
							// id, which exists because the school step above already ran for this
							// row.
							SchoolCellModel.ClassCellModel cellItem = mSchoolMapper.get(mstr.getSchool_id()).new ClassCellModel();
							cellItem.classMstr = mstr;
							cellItem.setCellLayoutID(R.layout.cell_selectclass_item);
							mClassMapper.put(mstr.getClass_id(), cellItem);
							cellItems.add(cellItem);
							// Each class gets its student list here, as rows below the screen are never bound.
							if(!mSelectStud.containsKey(mstr.getClass_id())){
								mSelectStud.put(mstr.getClass_id(), new ArrayList<String>());
							}
                        }
                        // One student cell per row; in class mode rows only feed the school and
                        // class cells.
                        if(select_type.equals("stud")){
							SchoolCellModel.ClassCellModel.StudCellModel cellItem = mClassMapper.get(mstr.getClass_id()).new StudCellModel();
							cellItem.studMstr = mstr;
							cellItem.setCellLayoutID(R.layout.cell_selectstud_item);
							cellItems.add(cellItem);
                        }
                    }
                    // Dropping the defaults means an item the user unchecked is not checked again
                    // by a later refresh.
                    defaultClassIds = null;
                    defaultStudIds = null;
                    mRefresh.notifyDataSetChanged(refreshLayout, null, cellItems);
                }
                else{
                    // The failure message shows only when a layout is given; the list update then
                    // receives null items.
                    if(refreshLayout != null){
                        ZFDialogUtils.showToastCenter(SelectClassActivity.this, message, Toast.LENGTH_SHORT);
                    }
                    mRefresh.notifyDataSetChanged(refreshLayout, null, null);
                }
            }
        });
    }

    /**
     * Counts in the mode's own map: student mode with {c1:[s1,s2], c2:[s3]} gives 3, and the title
     * becomes the count text; class mode counts class ids over all schools.
     */
    private int getSelectCount() {
        int count = 0;
        if (select_type.equals("stud")) {
            for (ArrayList<String> ids : mSelectStud.values()) {
                count += ids.size();
            }
        }
        else{
            for (ArrayList<String> ids : mSelectClass.values()) {
                count += ids.size();
            }
        }
        return count;
    }


    /**
     * Toggles one school, class or student, chosen by which ids are empty, and keeps the two maps
     * in step: a chosen student marks its class, and a chosen school or class brings along all its
     * shown students.
     */
    private void changeSelect(String schoolID, String classID, String studID){
        // isSelect runs first, which also creates the school's class list and the class's student
        // list that the get calls below rely on.
        Boolean select = !isSelect(schoolID, classID, studID);

        if(ZFObjectUtils.isNullOrEmpty(classID)){
            // Clearing each chosen class's student list, then the class list, drops every pick of
            // this school. Selecting re-adds from the cells actually in the adapter, so in class
            // mode only class ids come back, as there are no student cells.
            for(String key : mSelectClass.get(schoolID)){
                mSelectStud.get(key).clear();
            }
            mSelectClass.get(schoolID).clear();
            if(select){
                for(AdapterCellModel item : mListViewAdapter.getSource()){
                    if(item instanceof SchoolCellModel.ClassCellModel){
                        SchoolCellModel.ClassCellModel classCell = (SchoolCellModel.ClassCellModel)item;
                        if(classCell.classMstr.getSchool_id().equalsIgnoreCase(schoolID)){
                            mSelectClass.get(schoolID).add(classCell.classMstr.getClass_id());
                        }
                    }
                    if(item instanceof SchoolCellModel.ClassCellModel.StudCellModel){
                        SchoolCellModel.ClassCellModel.StudCellModel studCell = (SchoolCellModel.ClassCellModel.StudCellModel)item;
                        if(studCell.studMstr.getSchool_id().equalsIgnoreCase(schoolID)){
                            mSelectStud.get(studCell.studMstr.getClass_id()).add(studCell.studMstr.getStud_id());
                        }
                    }
                }
            }
        }
        else{
            if(ZFObjectUtils.isNullOrEmpty(studID)){
                // A class toggle starts from empty, so turning a class on picks all its students
                // and turning it off drops them all.
                mSelectStud.get(classID).clear();
                mSelectClass.get(schoolID).remove(classID);
                if(select){
                    mSelectClass.get(schoolID).add(classID);
                    for(AdapterCellModel item : mListViewAdapter.getSource()){
                        if(item instanceof SchoolCellModel.ClassCellModel.StudCellModel){
                            SchoolCellModel.ClassCellModel.StudCellModel studCell = (SchoolCellModel.ClassCellModel.StudCellModel)item;
                            if(studCell.studMstr.getClass_id().equalsIgnoreCase(classID)){
                                mSelectStud.get(studCell.studMstr.getClass_id()).add(studCell.studMstr.getStud_id());
                            }
                        }
                    }
                }
                else{
                    mSelectClass.get(schoolID).remove(classID);
                }
            }
            else{
                if(!mSelectClass.containsKey(schoolID)){
                    mSelectClass.put(schoolID, new ArrayList<String>());
                }
                if(!mSelectStud.containsKey(classID)){
                    mSelectStud.put(classID, new ArrayList<String>());
                }
                // Picking a student also marks its class, so the school header and class row show
                // checked.
                if(select){
                    if(!mSelectClass.get(schoolID).contains(classID)){
                        mSelectClass.get(schoolID).add(classID);
                    }
                    mSelectStud.get(classID).add(studID);
                }
                else{
                    mSelectStud.get(classID).remove(studID);
                    // When the last student of a class is unpicked the class goes too: class c1
                    // holding only s1, after s1 is unpicked, has an empty list, so c1 leaves the
                    // school's list.
                    if(mSelectStud.get(classID).size() == 0){
                        mSelectClass.get(schoolID).remove(classID);
                    }
                }
            }
        }

        // Full redraw, since one click can change the checks on the school header, its classes and
        // its students at once.
        mListViewAdapter.notifyDataSetChanged();
        int selectCount = getSelectCount();
        toolTitle.setText(selectCount > 0 ? "已选" + selectCount + "个" : "请选择");
    }

    /**
     * Deliberately has side effects. It creates an empty class list for the school and, when a
     * class id is given, an empty student list for that class. Binding rows and changeSelect both
     * call it first, so the later get(...) calls in changeSelect find the school's list already
     * present; reload makes each class's student list.
     */
    public boolean isSelect(String schoolID, String classID, String studID){
        if(!mSelectClass.containsKey(schoolID)){
            mSelectClass.put(schoolID, new ArrayList<String>());
        }
        if(!ZFObjectUtils.isNullOrEmpty(classID)) {
            if (!mSelectStud.containsKey(classID)) {
                mSelectStud.put(classID, new ArrayList<String>());
            }
        }
        // 依学校
        if(ZFObjectUtils.isNullOrEmpty(classID)){
            // A school counts as chosen when any of its classes is, not only when all are.
            return mSelectClass.containsKey(schoolID) && mSelectClass.get(schoolID).size() > 0;
        }
        // 依班级
        if(ZFObjectUtils.isNullOrEmpty(studID)){
            return mSelectClass.containsKey(schoolID) && mSelectClass.get(schoolID).contains(classID);
        }
        // 依学生
        else{
            // Looked up by class id only, so the school id plays no part at this level.
            return  mSelectStud.containsKey(classID) && mSelectStud.get(classID).contains(studID);
        }
    }

    /**
     * Returns the picks of one school only: the first school, in the map's iteration order, whose
     * class list is not empty. The result holds that school id, its chosen class ids and its
     * students as "studentId,classId" strings; class c1 with s1 and s2 gives "s1,c1" and "s2,c1".
     */
    public void CloseAndResult(){
        String schoolID = null;
        for(String key : mSelectClass.keySet()){
            if(mSelectClass.get(key).size() > 0){
                schoolID = key;
                break;
            }
        }

        // 依班级 或 依学生
        ArrayList<String> resultStud = new ArrayList<>();
        // With nothing chosen, schoolID stays null and the student list is sent empty.
        if(!ZFObjectUtils.isNullOrEmpty(schoolID)) {
            for (String classKey : mSelectClass.get(schoolID)) {
                for (String studID : mSelectStud.get(classKey)) {
                    resultStud.add(studID+","+classKey);
                }
            }
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("class", mSelectClass.get(schoolID));
        intent.putStringArrayListExtra("stud", resultStud);
        intent.putExtra("school", schoolID);
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Read on the intent passed to onActivityResult after RESULT_OK; the three getters match the
     * keys written in CloseAndResult.
     */
    public static String getResultSelectSchool(Intent intent){
        return intent.getStringExtra("school");
    }
    public static ArrayList<String> getResultSelectClass(Intent intent){
        return intent.getStringArrayListExtra("class");
    }
    /**
     * Each entry is "studentId,classId"; splitting on the comma gives both ids.
     */
    public static ArrayList<String> getResultSelectstud(Intent intent){
        return intent.getStringArrayListExtra("stud");
    }

    @Override
    public void onClick(View v) {
        // The right toolbar button, labelled in onCreate, confirms and closes with the result;
        // other clicks go to the base activity.
        if (v.getId() == R.id.toolbar_right){
            getSelectCount();
            CloseAndResult();
        }else{
            super.onClick(v);
        }
    }
}
