/*
 * Lists the user's collected videos and offers an edit mode for selecting and deleting them.
 * CollectionModel does the requests and reports back through a main-thread Handler. The first load
 * starts on the first window focus; later loads come from pull-to-refresh or a tap on the retry
 * screen. Selection lives in three places that the helper methods keep in step: each entity's
 * checked flag, the listtoDelete set of fids, and the chooseAll checkbox. A delete first asks for
 * confirmation and then sends either delete-all or the selected fids. On success, afterDelete
 * removes those fids from the local list.
 */
package com.brarano.daiyustage.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchForOneEntity;
import com.brarano.daiyustage.model.CollectionModel;
import com.brarano.daiyustage.ui.adapter.BaseRecyclerViewAdapter;
import com.brarano.daiyustage.ui.view.RichRecyclerView;
import com.brarano.daiyustage.utils.ImageUtils;
import com.brarano.daiyustage.utils.ProgressBarForLoading;
import com.brarano.daiyustage.utils.TimeFormUtils;
import com.brarano.daiyustage.utils.ToastHelper;
import com.brarano.daiyustage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的收藏 拥有物理返回和左上角返回 类型
 */
@ContentView(R.layout.activity_myconcerned)
public class CollectionActivity extends BaseCompatActivity implements SwipeRefreshLayout.OnRefreshListener,  RichRecyclerView.PTLoadMoreListener ,BaseRecyclerViewAdapter.OnRVItemClickListener{
    /**
     * xUtils fills these views in onCreate through x.view().inject, so they are null before that
     * call.
     */
    @ViewInject(R.id.img_back)
    private ImageView back;
    @ViewInject(R.id.rv_collectionlist)
    private RichRecyclerView collectionList;

    @ViewInject(R.id.sr_refreshlist)
    private SwipeRefreshLayout refreshlist;

    @ViewInject(R.id.img_delete)
    private ImageView deleteImg;
    @ViewInject(R.id.tv_cancle)
    private TextView deleteTv;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout bottom;
    @ViewInject(R.id.fl_delete)
    private FrameLayout deleteFl;

    @ViewInject(R.id.btn_delete)
    private CheckBox btn_delete;
    @ViewInject(R.id.btn_chooseall)
    private CheckBox chooseAll;

    @ViewInject(R.id.ll_torefresh)
    private LinearLayout screenForRefresh;

    private CollectionModel collectionModel;
    /**
     * The adapter holds this same list instance. Updates therefore change its contents in place
     * and never reassign it.
     */
    private ArrayList<StageVideoSearchForOneEntity> dataSource = new ArrayList<>();
    private BaseRecyclerViewAdapter mAdapter;
    private ProgressBarForLoading progressBar;
    /**
     * Read by bindDataToItemView on every bind, so each change must be followed by
     * notifyDataSetChanged to reach the rows already on screen.
     */
    private boolean isShowCheckBox = false;
    private boolean isClear = false;
    //需要删除的节目fid
    private Set<Integer> listtoDelete = new HashSet<>();
    /**
     * Receives every CollectionModel result. Each branch ends the loading indicators that were
     * started for that request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CollectionModel.MSG_GETCOLLECTION_SUCCESS:
                    //刷新列表
                    dataSource.removeAll(dataSource);
                    dataSource.addAll((ArrayList<StageVideoSearchForOneEntity>) msg.obj);
                    //新列表的项都未选择
                    clearCheckBox(true);
                    mAdapter.notifyDataSetChanged();
                    initTopview();
                    clearfreashStatus();

                    Log.e("wangshengcollectionarr", "handleMessage: "+dataSource.size() );
                    break;

                case CollectionModel.MSG_GETCOLLECTION_FAILED:
                    // The failure branches expect msg.obj to carry the message text.
                    ToastHelper.toastForShorttime(CollectionActivity.this, msg.obj.toString());
                    clearfreashStatus();
                    break;
                //网络问题
                case CollectionModel.MSG_NET_FAILED:
                    ToastHelper.toastForShorttime(CollectionActivity.this, R.string.netwrong);
                    clearfreashStatus();
                    break;

                case CollectionModel.MSG_DELCOLLECTION_FAILED:
                    ToastHelper.toastForShorttime(CollectionActivity.this, msg.obj.toString());
                    if(progressBar !=null ){
                        progressBar.dismiss();
                    }
                    break;
                case CollectionModel.MSG_DELCOLLECTION_SUCESS:
                    ToastHelper.toastForShorttime(CollectionActivity.this, R.string.collection_del_success);
                    afterDelete();
                    if(progressBar !=null ){
                        progressBar.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * 是否第一次打开页面
     */
    private boolean isFirstOpen = true;
    /**
     * Ends all three loading indicators: the swipe spinner, the progress popup and the retry
     * screen.
     */
    public void clearfreashStatus(){
        if(refreshlist.isRefreshing()){
            refreshlist.setRefreshing(false);
        }
        if(progressBar!=null){
            progressBar.dismiss();
        }
        if(screenForRefresh.getVisibility()==View.VISIBLE){
            screenForRefresh.setVisibility(View.GONE);
        }
    }
    /**
     * 更新删除后的状态
     */
    private void afterDelete(){
        /**
         *删除数据
         */
        for (Iterator it = listtoDelete.iterator(); it.hasNext(); ) {
            int fid = (int) it.next();
            // Scans backwards so that removing index i does not shift items not yet checked.
            // Example: fids [5,7,5] with 5 selected; i=2 is removed, i=1 is kept, i=0 is removed,
            // leaving [7].
            for(int i =dataSource.size()-1;i>=0;i--){
                if(dataSource.get(i).getFid()==fid){
                    dataSource.remove(i);
                }
            }
        }
        /**
         * 如果有数据
         */
        if(dataSource.size()>0){
            //清空已删除的缓存
            listtoDelete.removeAll(listtoDelete );
            // Items remain, so edit mode is left by hand: the delete icon, checkboxes, chooseAll
            // and the bottom bar are all reset.
            deleteImg.setVisibility(View.VISIBLE);
            deleteTv.setVisibility(View.GONE);
            //修改底部checkbox状态
            showCheckBox(false);
            //全选按钮设置为非选择状态
            if(chooseAll.isChecked()){
                chooseAll.setChecked(false);
                chooseAll.setText(getResources().getString(R.string.collection_selectall));
            }

            if(bottom.getVisibility()==View.VISIBLE){
                bottom.setVisibility(View.GONE);
            }
            clearCheckBox(true);
        }else{
            //退出编辑状态
            toggleEditMode();
            // The list is now empty. Because deleteImg was hidden during edit mode, toggleEditMode
            // above took its leaving branch, and initTopview then hides the delete toggle itself.
            initTopview();
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Hides the delete toggle and the bottom bar when the list is empty, and shows the toggle
     * again when it has items.
     */
    private void initTopview(){
        /**
         * 如果没有数据
         */
        if(dataSource.size()==0){
            if(deleteFl.getVisibility()==View.VISIBLE){
                deleteFl.setVisibility(View.GONE);
            }
            if(bottom.getVisibility()==View.VISIBLE){
                bottom.setVisibility(View.GONE);
            }
        }else{
            deleteFl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which uses the injected views. The layout comes from the
        // ContentView annotation.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        if(screenForRefresh.getVisibility()==View.VISIBLE){
            screenForRefresh.setVisibility(View.GONE);
        }
        collectionList.init(this);
        // The setOnRefreshListener call further down replaces this listener. Both paths end in
        // toRefresh.
        refreshlist.setOnRefreshListener(this);
        collectionList.setLoadMoreListener(this);
        mAdapter = new BaseRecyclerViewAdapter(this, dataSource, R.layout.item_collection_list) {
            /**
             * 获取每一项的选择状态
             */
            public Map<Integer, Boolean> status = new HashMap<Integer, Boolean>();
            @Override
            protected void bindDataToItemView(MyRVViewHolder myRVViewHolder, Object item) {
                Log.e("wangsheng", "bindDataToItemView: ");

                final SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) myRVViewHolder;
                final StageVideoSearchForOneEntity model = (StageVideoSearchForOneEntity) item;

                viewHolder .setText(R.id.tv_title,model.getTitle());
                viewHolder .setText(R.id.tv_time, TimeFormUtils.secToTime(model.getDuration()));
                ImageUtils.loadingImage(CollectionActivity.this,model.getVideoimgsrc(),(ImageView) viewHolder .getView(R.id.img_videosrc));


                final CheckBox checkbox = (CheckBox) viewHolder.getView(R.id.cb_choose);

                // A reused row still holds the listener of the item it showed before
                checkbox.setOnCheckedChangeListener(null);
                // The state comes from the entity, so a recycled row shows the state of the item
                // it now holds. The null listener set above keeps this call from firing the
                // previous item's handler.
                checkbox.setChecked(model.isChecked());

                //添加监听事件
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.e("wangshengcheckbox1", "onCheckedChanged: ");
                            if (isChecked) {
                                //记录当前项
                                status.put(viewHolder.getLayoutPosition(),true);
                                //改变数据集合状态
                                dataSource.get(viewHolder.getLayoutPosition()).setChecked(true);
                                //添加选择项
                                listtoDelete.add(model.getFid());

                                Log.e("wangshengtochooseall", "onCheckedChanged: "+viewHolder.getLayoutPosition() );
                            } else {
                                //移除该项
                                status.remove(viewHolder.getLayoutPosition());
                                //改变数据集合状态
                                dataSource.get(viewHolder.getLayoutPosition()).setChecked(false);
                                //删除选择项
                                listtoDelete.remove(model.getFid());
                                Log.e("wangshengcheckboxxuxiao", "onCheckedChanged: ");
                            }
                        // Any uncheck clears chooseAll, so a later delete sends the chosen fids
                        // instead of delete-all. setChecked does not fire chooseAll's click
                        // handler.
                        if(isChecked==false){
                            chooseAll.setChecked(false);
                            chooseAll.setText("全选");
                        }
                    }
                });
                //初始设置是否显示CheckBox
                if (isShowCheckBox){
                    checkbox.setVisibility(View.VISIBLE);
                    //注意默认是不可见的,这里要置为可见
                }else {
                    checkbox.setVisibility(View.GONE);
                }
            }
        };
        mAdapter.setOnItemClickListener(this);
        mAdapter.setCanLoadMore(true);
        mAdapter.setPTRecyclerView(collectionList);
        collectionList.setRecyclerAdapter(mAdapter);
        collectionList.setDividerHeight(1);

        refreshlist.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshlist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toRefresh();
            }
        });
    }
    //检查是否第一打开界面
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Data loads on the first gain of window focus rather than in onCreate. isFirstOpen stops
        // later focus gains, such as returning from the player, from reloading.
        if(hasFocus && isFirstOpen == true){
            isFirstOpen = false;
            showProgressBar();
            iniData();
        }
    }
    private void iniData(){
        toRefresh();
    }
    private void showProgressBar(){
        progressBar =new ProgressBarForLoading(this,back);
        progressBar.showPopupWindow(R.layout.view_progress);
    }
    private void toRefresh(){

            // The model is created once and reused, and its result arrives through handler.
            if(Utility.isNetworkAvailable(this)){
                if(collectionModel ==null){
                    collectionModel = new CollectionModel(handler);
                }
                collectionModel.getCollection(MyApplication.userInfo.getUser_auth_token(),1, Integer.MAX_VALUE,1);
            }else{
                //检查
                if(screenForRefresh.getVisibility()==View.GONE){
                    screenForRefresh.setVisibility(View.VISIBLE);
                }
                if(progressBar!=null){
                    progressBar.dismiss();
                }
                ToastHelper.toastForShorttime(this,"网络不可用");
            }
    }
    @Event(type = View.OnClickListener.class, value = {R.id.img_back,R.id.ll_torefresh,R.id.btn_chooseall,R.id.btn_delete,R.id.fl_delete})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:

                // While the progress popup is showing, the first press only closes it; the screen
                // finishes only when no popup is showing. onBackPressed follows the same rule.
                if(progressBar !=null &&progressBar.isShowing()){
                    progressBar.dismiss();
                }else {
                    finish();
                }
                break;
            case R.id.ll_torefresh:
                if(screenForRefresh.getVisibility()==View.VISIBLE){
                    screenForRefresh.setVisibility(View.GONE);
                }
                showProgressBar();
                toRefresh();
                break;
            case R.id.btn_chooseall:
                toChooseAll();
                break;

            case R.id.btn_delete:
                toDeleteCollection();
                break;

            case R.id.fl_delete:
                toggleEditMode();
                break;

            default:

                break;
        }
    }

    /**
     * 全选/取消全选
     */
    private void toChooseAll(){
        // The CheckBox has already toggled itself when its click listener runs, so isChecked here
        // is the new state.
        if(chooseAll.isChecked()){
            chooseAll.setText(getResources().getString(R.string.collection_cancleselectall));
            // With false, clearCheckBox only refreshes the list. The selection is filled by the
            // next two calls.
            clearCheckBox(false);
            //添加选择项
            addAlltoFidsCache();
            //改变选项状态
            changeModelState(true);
        }else{
            chooseAll.setText(getResources().getString(R.string.collection_selectall));
            clearCheckBox(true);
            //删除选择项
            clearallFidsfromFidsCache();
            //改变选项状态
            changeModelState(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     *  改变选项状态
     */
    private void changeModelState(boolean isChecked){
        // Sets the flag rows bind from. The fid set is kept separately by the caller.
        for(StageVideoSearchForOneEntity model: dataSource){
            model.setChecked(isChecked);
        }
    }

    /**
     * 添加所有 项
     */
    private void addAlltoFidsCache(){
        // Clears first, so the set ends up holding exactly the fids of the current list.
        listtoDelete.removeAll(listtoDelete);

        for(StageVideoSearchForOneEntity model: dataSource){
            listtoDelete.add(model.getFid());
        }
    }

    /**
     * 删除所有 项
     */
    private void clearallFidsfromFidsCache(){
        listtoDelete.removeAll(listtoDelete);
    }


    /**
     * 清空CheckBox选择项
     */
    private void clearCheckBox(boolean isClear) {
        // With true, chooseAll is reset and the fid set is emptied, but the entity flags are not
        // touched. Callers that need those cleared call changeModelState themselves.
        this.isClear = isClear;
        if(isClear){
            chooseAll.setText(getResources().getString(R.string.collection_selectall));
            chooseAll.setChecked(false);
            clearallFidsfromFidsCache();
        }
        mAdapter.notifyDataSetChanged();
    }

    private Dialog dialog;

    private void toDeleteCollection(){
        // With nothing selected, the screen shows a toast and no dialog.
        if(listtoDelete ==null ||listtoDelete.size()==0){
            ToastHelper.toastForShorttime(CollectionActivity.this, "请选择");
            return;
        }

        AlertDialog.Builder tipBuilder =new AlertDialog.Builder(this);
        View tipsView = LayoutInflater.from(this).inflate(R.layout.tip_collection,null);
        tipBuilder.setView(tipsView);
        Button positveButton =(Button) tipsView.findViewById(R.id.btn_positive);
        positveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //打开动画
                showProgressBar();
                //请求删除
                if(collectionModel==null){
                    collectionModel = new CollectionModel(handler);
                }
                // When chooseAll is checked, one delete-all request is sent without fids.
                // Otherwise the fids are joined, for example {3,8} becomes "3,8," and the trailing
                // comma is removed to give "3,8". HashSet order is unspecified.
                if(chooseAll.isChecked()){
                    collectionModel.deleteAllCollection(MyApplication.userInfo.getUser_auth_token(),1);
                }else{
                    StringBuilder builder =new StringBuilder();
                    for (Iterator it = listtoDelete.iterator(); it.hasNext(); ) {
                        int fid = (int) it.next();
                        builder.append(fid+",");
                    }
                    builder.deleteCharAt(builder.toString().length()-1);
                    collectionModel.deleteMoreCollection(MyApplication.userInfo.getUser_auth_token(),builder.toString(),1);
                }

                // The progress popup stays up until handler receives the delete result.
                if(dialog !=null &&dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        Button passiveButton =(Button) tipsView.findViewById(R.id.btn_cancle);
        passiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog !=null &&dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
       tipBuilder.create();
       // show() builds and displays the dialog. The returned instance is kept so both buttons can
       // dismiss it.
       dialog = tipBuilder.show();
    }
    /**
     * 是改变checkBox状态
     * @param isShowCheckBox
     */
    private void showCheckBox(boolean isShowCheckBox){
        // Only records the flag and rebinds; each row reads it in bindDataToItemView.
        this.isShowCheckBox = isShowCheckBox;
        mAdapter.notifyDataSetChanged();
    }

    private void toggleEditMode(){
        // The delete icon's visibility marks the mode: visible means not editing. Entering edit
        // mode keeps the current selection; leaving it clears the fid set, the entity flags and
        // chooseAll.
        if(deleteImg.getVisibility()==View.VISIBLE){
            //显示CheckBox
            showCheckBox(true);
            clearCheckBox(false);
            deleteImg.setVisibility(View.GONE);
            deleteTv.setVisibility(View.VISIBLE);
            if(bottom.getVisibility()==View.GONE){
                bottom.setVisibility(View.VISIBLE);
            }
        }else{
            //清空选择
            clearCheckBox(true);

            deleteImg.setVisibility(View.VISIBLE);
            deleteTv.setVisibility(View.GONE);
            changeModelState(false);
            //取消显示CheckBox
            showCheckBox(false);
            if(bottom.getVisibility()==View.VISIBLE){
                bottom.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onRefresh() {
        toRefresh();
    }
    @Override
    public void loadMore() {

    }

    @Override
    public void onClick(View view, Object item, int position) {

        // In edit mode, a tap toggles the row's checkbox, whose listener updates the selection.
        // Otherwise the tapped entity is passed as the "VideoData" extra to
        // VerticalVideoPlayerActivity.
        if(isShowCheckBox){
            CheckBox checkBox =(CheckBox) view.findViewById(R.id.cb_choose);
            checkBox.setChecked(!checkBox.isChecked());
        }else{
            Intent intent = new Intent(this, VerticalVideoPlayerActivity.class);
            intent.putExtra("VideoData",dataSource.get(position));
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        // A showing progress popup is closed first; only a press with no popup leaves the screen.
        if(progressBar !=null &&progressBar.isShowing()){
            progressBar.dismiss();
        }else {
            super.onBackPressed();
        }
    }
}
