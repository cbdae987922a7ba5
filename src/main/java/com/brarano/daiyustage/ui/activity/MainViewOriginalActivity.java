/*
 * Home screen that lists stage videos in a paged, pull-to-refresh RichRecyclerView and checks once
 * on start whether a newer app version exists. StageIndexModel and VersionUpdateModel both report
 * back through conctrollerHandler, which routes list pages to toHandle and version info to
 * compareAndUpdateHandler. Paging state lives in currentPageIndex, totalPage and canLoadMore: a
 * refresh resets the page to 1 and replaces the list, while a load-more requests the next page and
 * advances the index only when that page arrives. The first load waits until the window gains
 * focus so the loading popup can be shown, and a double back press exits the app.
 */
package com.brarano.daiyustage.ui.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchEntity;
import com.brarano.daiyustage.entity.StageEntity.StageVideoSearchForOneEntity;
import com.brarano.daiyustage.entity.VersionInfoEntity;
import com.brarano.daiyustage.model.StageIndexModel;
import com.brarano.daiyustage.model.VersionUpdateModel;
import com.brarano.daiyustage.ui.adapter.BaseRecyclerViewAdapter;
import com.brarano.daiyustage.ui.view.RichRecyclerView;
import com.brarano.daiyustage.utils.AppManager;
import com.brarano.daiyustage.utils.ImageUtils;
import com.brarano.daiyustage.utils.ProgressBarForLoading;
import com.brarano.daiyustage.utils.TimeFormUtils;
import com.brarano.daiyustage.utils.ToastHelper;
import com.brarano.daiyustage.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as the refresh listener, load-more listener and item-click listener for its own list.
 */
public class MainViewOriginalActivity extends BaseCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener
            ,RichRecyclerView.PTLoadMoreListener,BaseRecyclerViewAdapter.OnRVItemClickListener {
    private static final int INVALID_VAL = -1;
    private static final int COLOR_DEFAULT = Color.parseColor("#20ff0000");

    private List<String> mDatas = new ArrayList<String>();

    @ViewInject(R.id.sr_refreshlist)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.ll_torefresh)
    private LinearLayout screenForRefresh;
    @ViewInject(R.id.img_mine)
    private ImageView mine;
    @ViewInject(R.id.rv_videolist)
    private RichRecyclerView videoListRv ;
    @ViewInject(R.id.tv_nodata_fresh)
    private TextView nodataFreshtv;
    @ViewInject(R.id.ll_nodatarefresh)
    private LinearLayout nodataFreshll;
    /**
     * Replaced with a new instance on every showProgressBar call and null until the first one;
     * each result path and the back key dismiss it.
     */
    ProgressBarForLoading progressBar= null;
    private boolean isFirst = true;
    private BaseRecyclerViewAdapter mAdapter;
    //版本号的一段,只取开头的数字,如 "0-beta" 为 0
    public int stringToint(String part) {
        // Removes everything from the first non-digit onward, then prefixes 0 so an empty result
        // still parses: "12rc3" gives "012", which is 12, and "beta" gives "0", which is 0.
        return  Integer.parseInt("0" + part.replaceAll("\\D.*", ""));
    }
    /**
     * Shows the update dialog only when the installed version is lower than the server's; equal or
     * newer versions do nothing.
     */
    private void compareAndUpdateHandler(final VersionInfoEntity serverVersionInfo, String nativeversionName) {
        Log.e("chenmingcompare", "compareAndUpdateHandler: "+serverVersionInfo.getAndroidversion()+"-------------"+nativeversionName);
        //逐段比较版本号,少的段按 0 算
        String[] nativeParts = nativeversionName.split("\\."), serverParts = serverVersionInfo.getAndroidversion().split("\\.");
        int compare = 0;
        // Stops at the first part that differs. With "1.2" against "1.2.1": 1 equals 1 and 2
        // equals 2, then the missing third part counts as 0 against 1, so compare is -1 and the
        // dialog appears. With "1.10" against "1.9", 10 is greater than 9, compare is 1, and no
        // dialog appears.
        for (int i = 0; compare == 0 && i < Math.max(nativeParts.length, serverParts.length); i++) {
            compare = Integer.compare(i < nativeParts.length ? stringToint(nativeParts[i]) : 0, i < serverParts.length ? stringToint(serverParts[i]) : 0);
        }
        if(compare < 0){

            //要更新
            AlertDialog.Builder tipBuilder = new AlertDialog.Builder(this);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent because the dialog builder, not a container, hosts the
            // view.
            View tipsView = inflater.inflate(R.layout.tip_download, null);
            tipBuilder.setView(tipsView);
            TextView newVersionName =(TextView) tipsView.findViewById(R.id.tv_newversionname);
            TextView oldVersionName = (TextView)tipsView.findViewById(R.id.tv_oldversionname);
            newVersionName.setText(serverVersionInfo.getAndroidversion());
            oldVersionName.setText(nativeversionName);
            Button positveButton = (Button)tipsView.findViewById(R.id.btn_positive);
            positveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts the APK download and keeps its id in MyApplication.downloadApkId; the
                    // title and description are the same string.
                    MyApplication.downloadApkId = startDownload(serverVersionInfo.getAndroiddownload_url(),getResources().getString(R.string.newversion),getResources().getString(R.string.newversion));
                    // dialog is assigned from tipBuilder.show() below, which happens before either
                    // button can be tapped, so it is set by the time this runs.
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
            Button passiveButton = (Button) tipsView.findViewById(R.id.btn_cancle);
            passiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
            tipBuilder.create();
            dialog = tipBuilder.show();
        }
    }
    /**
     * Holds the update dialog returned by show(), so the button listeners can dismiss it.
     */
    private Dialog dialog;
    /**
     * Queues the file with the system DownloadManager over Wi-Fi only, with a notification visible
     * during and after the download, saved as update.apk in this app's external Downloads folder
     * with the APK MIME type. Returns the id from enqueue, which identifies this download in later
     * DownloadManager queries.
     */
    public long startDownload(String uri, String title, String description) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(this,
                Environment.DIRECTORY_DOWNLOADS, "update.apk");
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        return downloadManager.enqueue(request);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainview_original);
        // Injection must come before initView, which uses the injected views; the version request
        // is sent here, while the first list request waits for window focus.
        x.view().inject(this);
        initView();
        checkVersionForUpdate();
    }

    private void checkVersionForUpdate() {
        VersionUpdateModel model = new  VersionUpdateModel(conctrollerHandler);
        model.getServerVersionInfo();
    }
    /**
     * One handler serves both models; since their codes share this switch, a duplicated constant
     * would not compile.
     */
    private Handler conctrollerHandler = new  Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed list request ends the pull spinner and the loading popup so the screen
                // is not left looking busy.
                case StageIndexModel.MSG_NETWRONG:
                    ToastHelper.toastForShorttime(MainViewOriginalActivity.this,R.string.netwrong);
                    //请求网络失败
                    Log.e("chenmingprogress", "handleMessage: ");

                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Log.e("chenmingprogress", "handleMessage: ");
                    if(progressBar!=null){
                        Log.e("chenmingprogress", "handleMessage: ");
                        progressBar.dismiss();
                    }

                    break;
                case StageIndexModel.MSG_GETSTAGEMSG_SUCCESS_REFRESHING:
                    ///第一次加载或下拉刷新成功回调

                    Log.e("chenming", "handleMessage: ");
                    // true marks a first load or pull-to-refresh, which replaces the list; the
                    // load-more case below passes false to append.
                    toHandle(msg, true);
                    break;
                case StageIndexModel.MSG_GETSTAGEMSG_SUCCESS_LOADMORE:
                    //上拉加载更多
                    Log.e("chenming", "handleMessage: ");
                    toHandle(msg,false);
                    break;
                // Expects msg.obj to hold the server's error text; it is shown, then the spinner
                // and popup are cleared as for a network error.
                case StageIndexModel.MSG_GETSTAGEMSG_FAIL:
                    /**
                     * 请求失败，提示服务器提供的错误信息
                     */
                    ToastHelper.toastForShorttime(MainViewOriginalActivity.this,msg.obj.toString());
                    if(swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if(progressBar!=null) {
                        progressBar.dismiss();
                    }
                    break;
                case VersionUpdateModel.MSG_NETWRONG:
                    //未知异常
                    ToastHelper.toastForShorttime(MainViewOriginalActivity.this,getResources().getString(R.string.netwrong));
                    break;
                ///版本更新
                case VersionUpdateModel.MSG_GETVERSON_FAIL:
                    ToastHelper.toastForShorttime(MainViewOriginalActivity.this,getResources().getString(R.string.netwrong));
                    //请求网络失败 版本信息加载失败
                    break;
                // msg.obj carries a VersionInfoEntity, whose version string is compared with this
                // package's versionName.
                case VersionUpdateModel.MSG_GETVERSON_SUCCESS:
                    //获取服务器版本信息成功 开始与本地版本进行比较 更新提醒;
                    VersionInfoEntity versionInfo = (VersionInfoEntity) msg.obj;
                    Log.e("chenminginfo", "handleMessage: "+versionInfo.getAndroidversion());
                    //获取本地版本号
                    PackageManager pm = getPackageManager();
                    try {
                        // Looks up this app's own package; if that lookup throws, the trace is
                        // printed and no comparison is made.
                        PackageInfo nativeVersioninfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                        String nativeversionName = nativeVersioninfo.versionName;
                        compareAndUpdateHandler(versionInfo,nativeversionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Holds every item shown; the adapter is built from getResourcesarr() in initView, and
     * toHandle edits that list in place by clearing and appending rather than replacing it.
     */
    private StageVideoSearchEntity datas = new StageVideoSearchEntity();
    private void toHandle(Message msg,boolean isReFresh) {
        StageVideoSearchEntity entity = (StageVideoSearchEntity) msg.obj;
        if(entity!=null) {
            ///返回的是数据

            Log.e("chenmingf", "toHandle: "+entity.getResourcesarr().size());
            // Example with totalPage 3: after a refresh the index is 1, and 3 is greater than 1,
            // so more can load. Each load-more success raises the index, and at index 3
            // canLoadMore turns false.
            totalPage = entity.getTotalpage();
            if(!isReFresh){
                currentPageIndex++;
            }
            canLoadMore = totalPage>currentPageIndex?true:false;

            if(isReFresh){
                // Removing the list's own contents from itself empties it, so a refresh shows only
                // the fresh first page.
                datas.getResourcesarr().removeAll(datas.getResourcesarr());
            }
            datas.getResourcesarr().addAll(entity.getResourcesarr());

            mAdapter.notifyDataSetChanged();

            // Only a refresh clears the spinner, popup and retry screen, and it shows the
            // empty-state layout when page 1 has no items; a load-more leaves these alone.
            if(isReFresh){
                swipeRefreshLayout.setRefreshing(false);
                if(progressBar!=null)
                    progressBar.dismiss();
                if(screenForRefresh.getVisibility()==View.VISIBLE){
                    screenForRefresh.setVisibility(View.GONE);
                }
                if(entity.getResourcesarr().size()<=0){
                    if(nodataFreshll.getVisibility()==View.GONE){
                        nodataFreshll.setVisibility(View.VISIBLE);
                    }
                }else{
                    nodataFreshll.setVisibility(View.GONE);
                }
            }


        }else{
            //数据为空
        }
    }

    private void initView() {
        // Hides the offline retry screen and shows the pull spinner before any data is requested.
        if(screenForRefresh.getVisibility()==View.VISIBLE){
            screenForRefresh.setVisibility(View.GONE);
        }
        swipeRefreshLayout.setRefreshing(true);
        videoListRv.init(this);
        // This listener is replaced by the anonymous one set at the end of this method; both lead
        // to toRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        videoListRv.setLoadMoreListener(this);
        // Binds each StageVideoSearchForOneEntity row: its title, its duration formatted by
        // TimeFormUtils.secToTime, and its thumbnail loaded into img_videosrc.
        mAdapter = new BaseRecyclerViewAdapter(this,datas.getResourcesarr(),R.layout.item_mainview_videolist) {

            @Override
            protected void bindDataToItemView(MyRVViewHolder myRVViewHolder, Object item) {

                Log.e("chenming", "bindDataToItemView: ");
                SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) myRVViewHolder;
                StageVideoSearchForOneEntity model = (StageVideoSearchForOneEntity) item;
                viewHolder.setText(R.id.tv_title,model.getTitle());
                viewHolder.setText(R.id.tv_time, TimeFormUtils.secToTime(model.getDuration()));
                ImageUtils.loadingImage(MainViewOriginalActivity.this,model.getVideoimgsrc(),(ImageView) viewHolder.getView(R.id.img_videosrc));
            }
        };
        mAdapter.setOnItemClickListener(this);
        mAdapter.setCanLoadMore(true);
        mAdapter.setPTRecyclerView(videoListRv);
        videoListRv.setRecyclerAdapter(mAdapter);
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toRefresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isFirstToShow = true;
    /**
     * The first load is deferred to the first time the window gains focus, so the loading popup
     * anchored on the mine view appears on a visible window; isFirstToShow keeps later focus
     * changes from reloading.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            if(isFirstToShow){
                isFirstToShow = false;
                showProgressBar();
                initDatas();
            }
        }
    }

    private void showProgressBar() {

        progressBar = new ProgressBarForLoading(this,mine);
        progressBar.showPopupWindow(R.layout.view_progress);
    }

    private void initDatas() {
        toRefresh();
    }

    /**
     * The two retry views hide themselves, then show a fresh loading popup and refresh; img_mine
     * opens MineViewActivity.
     */
    @Event(value = {R.id.img_mine,R.id.ll_torefresh,
            R.id.tv_nodata_fresh},type = View.OnClickListener.class)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.img_mine:
                toMineView();
                break;
            case R.id.ll_torefresh:
                if(screenForRefresh.getVisibility()==View.VISIBLE){
                    screenForRefresh.setVisibility(View.GONE);
                }
                showProgressBar();
                toRefresh();
                break;
            case R.id.tv_nodata_fresh:
                if(nodataFreshll.getVisibility()==View.VISIBLE){
                    nodataFreshll.setVisibility(View.GONE);
                }
                showProgressBar();
                toRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Resets paging to page 1 and requests it with true for a refresh. When offline, it shows a
     * toast, dismisses the popup and shows the tap-to-retry screen instead.
     */
    private void toRefresh() {
        Log.e("chenmingtorefresh", "toRefresh: ");
        if(Utility.isNetworkAvailable(this)){
            currentPageIndex = 1;
            StageIndexModel model = new StageIndexModel(conctrollerHandler);
            model.getStageIndex(currentPageIndex,true);
        }else{
            //无网络

                com.brarano.daiyustage.utils.ToastHelper.toastForShorttime(this,"没有网络");
            if(progressBar!=null){
                progressBar.dismiss();
            }
           if( screenForRefresh.getVisibility()==View.GONE){
               screenForRefresh.setVisibility(View.VISIBLE);
           }
        }
    }

    private void toMineView() {
        Intent intent = new Intent(this, MineViewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        toRefresh();
    }

    /**
     * Does nothing once canLoadMore is false, that is, once the last page has loaded; when
     * offline, it only shows a toast.
     */
    @Override
    public void loadMore() {
        //执行加载动作
        if(canLoadMore){
            if(Utility.isNetworkAvailable(this)){
                toLoadMore();
            }else{
                Utility.showToast(this,"网络不可用！");
            }
        }
    }
    private int currentPageIndex = 1;
    private int totalPage = 0;
    private boolean  canLoadMore = true;
    /**
     * Requests currentPageIndex + 1 without changing the index; toHandle increments it on success.
     */
    private void toLoadMore() {

        //成功返回后才翻页,失败时下次仍请求这一页
        Log.e("chenmingtoLoadMore", "toLoadMore: "+(currentPageIndex+1));
        StageIndexModel model = new StageIndexModel(conctrollerHandler);
        model.getStageIndex(currentPageIndex+1,false);

    }
    /**
     * Time of the last back press that showed the exit prompt; 0 means there has been none yet.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while the loading popup shows only dismisses the popup, and the key is
        // consumed.
        if(progressBar!=null&&progressBar.isShowing()){
            progressBar.dismiss();
            return true;
        } else if((keyCode == KeyEvent.KEYCODE_BACK)&&event.getAction()==KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit. A press at 10,000 ms shows the prompt; one at
            // 11,500 ms finishes every activity through AppManager and ends the process with
            // System.exit(0); a press at 12,500 ms instead would prompt again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();

                exitTime = System.currentTimeMillis();

            } else {

                finish();
                com.brarano.daiyustage.utils.AppManager.getAppManager().finishAllActivity();
                System.exit(0);

            }

            return true;

        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * position indexes the same list the adapter shows, and that item goes to
     * VerticalVideoPlayerActivity under the "VideoData" extra.
     */
    @Override
    public void onClick(View view, Object item, int position) {
        Intent intent = new Intent(this, VerticalVideoPlayerActivity.class);
        intent.putExtra("VideoData", datas.getResourcesarr().get(position));
        startActivity(intent);
    }
}
