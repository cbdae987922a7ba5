/*
 * Lists video caching tasks from the shared DownloadManager and lets the user play finished ones.
 * onCreate injects the views, takes the manager's own task list, binds an adapter to it and
 * registers a watcher, which onDestroy unregisters. Because the adapter reads that same list, each
 * change the manager reports only needs notifyDataSetChanged. Tapping a finished task opens the
 * local player; tapping any other task shows its state in a toast.
 */
package com.brarano.daiyustage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.download.DownloadInfo;
import com.brarano.daiyustage.download.DownloadManager;
import com.brarano.daiyustage.download.DownloadService;
import com.brarano.daiyustage.download.Watcher;
import com.brarano.daiyustage.utils.ImageUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的缓存:列出缓存任务,点击已完成的任务播放本地文件
 */
@ContentView(R.layout.activity_download_list)
public class DownloadListActivity extends BaseCompatActivity {

    @ViewInject(R.id.lv_download)
    private ListView downloadListView;
    @ViewInject(R.id.tv_empty)
    private TextView emptyText;

    private DownloadManager downloadManager;
    /**
     * The manager's live list, not a copy, so positions here match both the adapter rows and the
     * tapped positions.
     */
    private List<DownloadInfo> downloadInfoList;
    private DownloadListAdapter adapter;

    //任务变化时刷新列表(通知可能不在主线程)
    private final Watcher watcher = new Watcher() {
        @Override
        public void ontifyDownloadDataChange() {
            // runOnUiThread runs the refresh at once when already on the UI thread and posts it
            // otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        downloadInfoList = downloadManager.getDownloadInfoList();
        adapter = new DownloadListAdapter();
        downloadListView.setEmptyView(emptyText);
        downloadListView.setAdapter(adapter);
        // Registered last, after the adapter exists, because the watcher calls
        // adapter.notifyDataSetChanged.
        downloadManager.addObserver(watcher);
    }

    @Override
    protected void onDestroy() {
        // The manager is a process-wide singleton that outlives this screen. Left registered, it
        // would keep the activity reachable and keep refreshing a destroyed list.
        downloadManager.deleteObserver(watcher);
        super.onDestroy();
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClick(View view) {
        finish();
    }

    @Event(value = R.id.lv_download, type = AdapterView.OnItemClickListener.class)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadInfo info = downloadInfoList.get(position);
        if (info.getState() == DownloadInfo.STATE_SUCCESS) {
            Bundle bundle = new Bundle();
            // The player receives the saved file's path in place of a network URL, wrapped in a
            // bundle under the key videoInfo.
            bundle.putString("videoUrl", info.getFileSavePath());
            bundle.putString("videoTitle", info.getTitle());
            Intent intent = new Intent(this, CacheVideoPlayerActivity.class);
            intent.putExtra("videoInfo", bundle);
            startActivity(intent);
        } else {
            Toast.makeText(this, stateText(info.getState()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a state constant to its label. Unknown values fall back to the waiting text, the same
     * text STATE_WAITING gets.
     */
    private String stateText(int state) {
        switch (state) {
            case DownloadInfo.STATE_LOADING:
                return getString(R.string.download_state_loading);
            case DownloadInfo.STATE_SUCCESS:
                return getString(R.string.download_state_success);
            case DownloadInfo.STATE_FAILURE:
                return getString(R.string.download_state_failure);
            case DownloadInfo.STATE_CANCELLED:
                return getString(R.string.download_state_cancelled);
            default:
                return getString(R.string.download_state_waiting);
        }
    }

    private class DownloadListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return downloadInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return downloadInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id because DownloadInfo exposes no getter for its stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered, and its child views are
                // looked up again on every bind.
                convertView = LayoutInflater.from(DownloadListActivity.this).inflate(R.layout.item_download_list, parent, false);
            }
            DownloadInfo info = downloadInfoList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getTitle());
            ImageUtils.loadingImage(DownloadListActivity.this, info.getImageUrl(), (ImageView) convertView.findViewById(R.id.img_cover));
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.pb_progress);
            // Percent done: 5,000,000 of 20,000,000 bytes gives 25. The long product is divided
            // before the int cast, and a zero or negative length shows 0.
            progressBar.setProgress(info.getFileLength() > 0 ? (int) (info.getProgress() * 100 / info.getFileLength()) : 0);
            ((TextView) convertView.findViewById(R.id.tv_state)).setText(stateText(info.getState()));
            return convertView;
        }
    }
}
