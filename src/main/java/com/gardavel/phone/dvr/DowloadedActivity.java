/*
 * Lists the entries in the local dash-cam directory, sorted by name, in a swipe list whose single
 * menu item deletes the file from storage and from the list. Tapping a row opens VideoPlayActivity
 * with the File as the local_file extra. Each row shows a default icon and starts a VideoIconTask
 * that extracts a frame in the background. The row's ImageView carries the file path as its tag,
 * so a late result for a reused row is dropped. onCreate must set up the list view before
 * initFileList attaches the adapter to it.
 */
package com.gardavel.phone.dvr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gardavel.phone.R;
import com.gardavel.phone.base.BaseActivity;
import com.gardavel.phone.tools.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 下载列表界面，查找路径下的所有文件
 * 
 *
 */
public class DowloadedActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    SwipeMenuListView list_audio;
    /**
     * Stays null when the directory is missing; rows and swipe menus exist only once it is set.
     */
    VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_downloaded);

        initTitleBar();
        initListview();
        initFileList();
    }

    private void initTitleBar()
    {
        ((TextView) findViewById(R.id.title_tv)).setText("行车记录仪");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private void initListview()
    {

        // Shows the name from getDVRDirectoryName, while initFileList reads files from
        // getExternDVRPath.
        TextView tv = (TextView) findViewById(R.id.dvrpath_tv);
        tv.setVisibility(View.VISIBLE);
        tv.setText(PathUtil.getDVRDirectoryName());
        list_audio = (SwipeMenuListView) findViewById(R.id.list_audio);
        list_audio.setOnItemClickListener(this);
        list_audio.setOnItemClickListener(this);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {

            // The library calls this per row. The one item added makes index 0 in onMenuItemClick
            // the delete action.
            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(115, 110, 110)));
                // set item width
                deleteItem.setWidth(dp2px(60));
                // set a icon
                deleteItem.setIcon(R.drawable.icon_sc);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        list_audio.setMenuCreator(creator);

        // listener item click event
        list_audio.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // position indexes the adapter's sorted list, so it names the same File the row
                // shows.
                File info = adapter.getItem(position);
                switch (index)
                {
                case 0:
                    // delete
                    if (info.delete())
                    {
                        // 删除成功
                        adapter.remove(info);
                        // Only a successful File.delete removes the row. remove matches by
                        // File.equals, which compares paths.
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // 删除失败
                        Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        });
    }

    /**
     * Scales by screen density; for example, 60 dp at density 2.0 gives 120 px, and the cast drops
     * any fraction.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }



    private void initFileList()
    {
        // If the directory does not exist, no adapter is set and the list stays empty.
        File dvrDirectory = new File(PathUtil.getExternDVRPath());
        if (dvrDirectory.exists())
        {
            // Every entry is taken, directories included, with no filter on file type.
            File[] files = dvrDirectory.listFiles();
            adapter = new VideoAdapter(files);
            list_audio.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        // Returns the adapter's File for that row.
        File file = (File) adapterView.getItemAtPosition(pos);
        Intent intent = new Intent(this, VideoPlayActivity.class);
        // File is Serializable, so it travels as a serializable extra.
        intent.putExtra("local_file", file);
        startActivity(intent);
    }

    class VideoAdapter extends BaseAdapter
    {
        /**
         * The adapter's own list of entries; remove edits it, and the array from listFiles is not
         * kept.
         */
        ArrayList<File> fileList = new ArrayList<File>();

        public VideoAdapter(File[] files)
        {
            // listFiles() 读取失败时返回 null
            if (files != null)
            {
                for (File f : files)
                    fileList.add(f);
            }

            // 排序
            Collections.sort(fileList, new Comparator<File>()
            {
                @Override
                public int compare(File lhs, File rhs)
                {
                    // Case-sensitive String order: "B.mp4" sorts before "a.mp4" because 'B' (66)
                    // is below 'a' (97).
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }

        public void remove(File info)
        {
            fileList.remove(info);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return fileList.size();
        }

        @Override
        public File getItem(int position)
        {
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; onItemClick goes by position and does not use it.
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // Rows are reused, so the name, icon and tag are all set below to keep nothing from
            // the previous file.
            if (view == null)
            {
                view = getLayoutInflater().inflate(R.layout.dvr_file_list_item, null);
            }
            TextView name = (TextView) view.findViewById(R.id.name_tv);
            name.setText(getItem(pos).getName());

            ImageView icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
            // The default icon goes first, so a reused row never shows the old file's thumbnail
            // while the new one loads.
            icon_iv.setImageResource(R.drawable.ic_video_default);
            // The row keeps its file's path, so a task for the file it showed before leaves it alone.
            icon_iv.setTag(getItem(pos).getPath());
            // Starts one task per getView call, so scrolling back over a row starts another
            // extraction for the same file.
            new VideoIconTask().execute(icon_iv, getItem(pos).getPath());

            return view;
        }

    }

    /**
     * 异步获取视频缩略图
     */
    @SuppressLint("NewApi")
    class VideoIconTask extends AsyncTask<Object, Void, Bitmap>
    {
        ImageView icon_iv;
        String filePath;

        @Override
        protected Bitmap doInBackground(Object... objects)
        {

            // Arguments are positional: [0] is the row's ImageView and [1] is the file path. They
            // are kept in fields for onPostExecute.
            icon_iv = (ImageView) objects[0];
            filePath = (String) objects[1];
            Bitmap bitmap = null;
            try
            {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(filePath);
                // Called with no time, so the retriever picks a representative frame. If the file
                // cannot be read, the exception is caught, bitmap stays null and the row keeps its
                // default icon.
                bitmap = media.getFrameAtTime();
                media.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);

            // Drops null results and any row whose tag now holds a different path.
            if (bitmap != null && filePath.equals(icon_iv.getTag()))
            {
                icon_iv.setImageBitmap(bitmap);
            }
        }

    }

}
