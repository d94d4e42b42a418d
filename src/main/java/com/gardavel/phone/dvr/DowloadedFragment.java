/*
 * Lists every entry of the local dash-camera download directory, sorted by name. Swiping a row
 * left deletes its file and tapping it opens VideoPlayActivity. onCreateView builds the list and
 * its swipe menu first and then fills it. Each fill, and each time the page is shown again, wraps
 * a fresh listFiles result in a new VideoAdapter. Rows show a default icon until a VideoIconTask
 * has read a frame from the file in the background.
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
import android.view.LayoutInflater;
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
import com.gardavel.phone.base.BaseFragment;
import com.gardavel.phone.tools.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 行车记录仪已下载页(DVRMainActivity的第二页)，与DowloadedActivity相同：
 * 列出下载目录中的录像，左滑删除，点击播放
 */
public class DowloadedFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Created in initListview and reused by every later fill.
     */
    SwipeMenuListView list_audio;
    /**
     * Replaced whenever initFileList finds the directory. Until the first fill it is null, and the
     * menu click reads rows through it.
     */
    VideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent. The fragment machinery attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_recorderlist, null);
        initListview(view);
        // Must run after initListview, because initFileList sets its adapter on the list that
        // initListview looked up.
        initFileList();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // The page stays added while the other tab shows, so videos downloaded meanwhile are
        // listed again when it comes back.
        if (!hidden)
        {
            initFileList();
        }
    }

    private void initListview(View view)
    {
        TextView tv = (TextView) view.findViewById(R.id.dvrpath_tv);
        tv.setVisibility(View.VISIBLE);
        // Shows the user which directory the list comes from.
        tv.setText(PathUtil.getDVRDirectoryName());
        list_audio = (SwipeMenuListView) view.findViewById(R.id.list_audio);
        list_audio.setOnItemClickListener(this);

        // The creator runs for each row, so every row gets the same single delete button.
        SwipeMenuCreator creator = new SwipeMenuCreator()
        {

            @Override
            public void create(SwipeMenu menu)
            {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(115, 110, 110)));
                // The button is 60 dp wide; on a screen of density 2.0 that becomes 120 px.
                deleteItem.setWidth(dp2px(60));
                deleteItem.setIcon(R.drawable.icon_sc);
                menu.addMenuItem(deleteItem);
            }
        };
        list_audio.setMenuCreator(creator);

        list_audio.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // Position is the row's index in the current adapter, so the file is the one the
                // user swiped.
                File info = adapter.getItem(position);
                switch (index)
                {
                // Index 0 is the delete button, the only item the creator adds.
                case 0:
                    // delete
                    if (info.delete())
                    {
                        // 删除成功
                        adapter.remove(info);
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // 删除失败
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        });
    }

    private int dp2px(int dp)
    {
        // The pixel value is truncated by the cast: 60 dp at density 1.33 gives 79.8, which
        // becomes 79.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    private void initFileList()
    {
        // Rebuilt from the path on every fill, so the list always reflects the disk at that
        // moment.
        File dvrDirectory = new File(PathUtil.getExternDVRPath());
        // When the directory is missing, nothing is replaced and the list keeps whatever adapter
        // it had.
        if (dvrDirectory.exists())
        {
            // Every entry is taken, whatever its type; the adapter copes with a null array.
            File[] files = dvrDirectory.listFiles();
            adapter = new VideoAdapter(files);
            list_audio.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
    {
        // The list hands back the File that VideoAdapter.getItem returned for that row.
        File file = (File) adapterView.getItemAtPosition(pos);
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        // File is Serializable, so the player gets the file itself as an extra.
        intent.putExtra("local_file", file);
        startActivity(intent);
    }

    class VideoAdapter extends BaseAdapter
    {
        /**
         * The adapter's own copy of the entries, which delete can shrink without touching the
         * array from listFiles.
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
                    // Plain case-sensitive name order: "B.mp4" comes before "a.mp4" because
                    // upper-case letters have lower codes.
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }

        public void remove(File info)
        {
            // Matched by File.equals, which compares paths, so the same object taken from getItem
            // is found.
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
            // Every id is 0; nothing here relies on item ids.
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            // A recycled row still shows the previous file's name and picture, so both are reset
            // below.
            View view = convertView;
            if (view == null)
            {
                view = getActivity().getLayoutInflater().inflate(R.layout.dvr_file_list_item, null);
            }
            TextView name = (TextView) view.findViewById(R.id.name_tv);
            name.setText(getItem(pos).getName());

            ImageView icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
            // The default icon is set first, so a recycled row never shows another file's frame
            // while the new one loads.
            icon_iv.setImageResource(R.drawable.ic_video_default);
            // The tag records which file the row shows now, so a late thumbnail can tell if the
            // row has moved on.
            icon_iv.setTag(getItem(pos).getPath());
            // Each getView call starts its own task with the row's image view and the file path.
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
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
         * visible to the UI thread.
         */
        ImageView icon_iv;
        String filePath;

        @Override
        protected Bitmap doInBackground(Object... objects)
        {
            icon_iv = (ImageView) objects[0];
            filePath = (String) objects[1];
            Bitmap bitmap = null;
            try
            {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(filePath);
                // With no time given, the retriever picks a representative frame itself.
                bitmap = media.getFrameAtTime();
                media.release();
            }
            catch (Exception e)
            {
                // Any failure leaves the bitmap null, and the row keeps its default icon.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap)
        {
            super.onPostExecute(bitmap);
            // The frame is shown only if the view still carries this file's path. Without the
            // check, a scrolled and recycled row could show the frame of a file it no longer
            // lists.
            if (bitmap != null && filePath.equals(icon_iv.getTag()))
            {
                icon_iv.setImageBitmap(bitmap);
            }
        }

    }

}
