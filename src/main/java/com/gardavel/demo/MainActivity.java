/*
 * Drives a set of test buttons that push data through the UDP service held by WifiServiceManager:
 * a text message, a random map point, a two-point route, every file from three folders on external
 * storage, and a download of one image. The constructor fills pointList with fourteen fixed
 * coordinates, which the point and route buttons sample at random. onCreate starts a service by
 * action name, binds the two labels and installs one click listener per button; each listener does
 * nothing when getUdpService() returns null. Send results come back through UdpRequestCallback,
 * whose succ and faill hooks post what == 1 messages to uiHandler for a toast and whose percent
 * hook posts label updates through the same handler. The download button instead prints its
 * progress and result to standard output and, on success, opens WeiXinQvodeActivity.
 */
package com.gardavel.demo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavel.ftp4j.R;
import com.gardavel.ftp4j.service.WifiServiceManager;
import com.gardavel.phone.home.WeiXinQvodeActivity;
import com.gardavel.udp.UdpRequestCallback;
import com.gardavel.udp.entitybean.BaseFileInfo;
import com.gardavel.udp.entitybean.PositonInfo;
import com.gardavel.udp.entitybean.ZipFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends Activity {

    /**
     * textView1 shows only music progress. textView2 is shared by the update-package and
     * APP-package progress, so running both at once makes each overwrite the other's text.
     */
    TextView textView1;
    TextView textView2;

    /**
     * Created during field initialisation with the no-argument constructor, so it binds to the
     * looper of the thread that constructs the activity, which for an Activity is the main thread.
     * Callbacks hand their text here instead of touching views, so that the Toast and the label
     * updates run on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled, and obj must then be a String; any other message code is
            // ignored, and a non-String obj would throw ClassCastException at the cast.
            if (msg.what == 1) {
                String txt = (String) msg.obj;
                Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Filled once by the constructor with fourteen entries and never changed elsewhere in this
     * class. The worker threads only read it, and every random pick relies on it being non-empty.
     */
    List<PositonInfo> pointList = new ArrayList<PositonInfo>();

    /**
     * The bare blocks below are only scopes, so each entry can reuse the local name p. Instance
     * field initialisers run right after super(), so pointList already exists when the first block
     * adds to it. name and address hold the same text for every point.
     */
    public MainActivity() {
        super();
        {
            PositonInfo p = new PositonInfo();
            // The values are latitude and longitude in decimal degrees; across all fourteen points
            // latitude spans 22.546863 to 22.573596 and longitude 113.936647 to 114.147138.
            p.lat = 22.549850;
            p.lng = 114.117423;
            p.name = "广东省深圳市罗湖区宝安南路2014号";
            p.address = "广东省深圳市罗湖区宝安南路2014号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.554640;
            p.lng = 114.121483;
            p.name = "广东省深圳市罗湖区人民公园路9号";
            p.address = "广东省深圳市罗湖区人民公园路9号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.555074;
            p.lng = 114.128526;
            p.name = "广东省深圳市罗湖区晒布路17号";
            p.address = "广东省深圳市罗湖区晒布路17号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.551369;
            p.lng = 114.137365;
            p.name = "广东省深圳市罗湖区文锦南路2018";
            p.address = "广东省深圳市罗湖区文锦南路2018";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.546863;
            p.lng = 114.138730;
            p.name = "广东省深圳市罗湖区锦星街2007号";
            p.address = "广东省深圳市罗湖区锦星街2007号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.551369;
            p.lng = 114.141030;
            p.name = "广东省深圳市罗湖区北斗路42号";
            p.address = "广东省深圳市罗湖区北斗路42号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.552203;
            p.lng = 114.147138;
            p.name = "广东省深圳市罗湖区沿河南路3030号";
            p.address = "广东省深圳市罗湖区沿河南路3030号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.573596;
            p.lng = 114.115158;
            p.name = "广东省深圳市罗湖区梨园路469号";
            p.address = "广东省深圳市罗湖区梨园路469号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.568824;
            p.lng = 114.110774;
            p.name = "广东省深圳市罗湖区梅园路西804号";
            p.address = "广东省深圳市罗湖区梅园路西804号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.567723;
            p.lng = 114.079225;
            p.name = "广东省深圳市福田区皇岗路";
            p.address = "广东省深圳市福田区皇岗路";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.564085;
            p.lng = 114.059822;
            p.name = "广东省深圳市福田区莲花路";
            p.address = "广东省深圳市福田区莲花路";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.569992;
            p.lng = 113.981346;
            p.name = "广东省深圳市南山区龙珠大道64号";
            p.address = "广东省深圳市南山区龙珠大道64号";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.561415;
            p.lng = 113.958206;
            p.name = "广东省深圳市南山区松坪山路5";
            p.address = "广东省深圳市南山区松坪山路5";
            pointList.add(p);
        }
        {
            PositonInfo p = new PositonInfo();
            p.lat = 22.549566;
            p.lng = 113.936647;
            p.name = "广东省深圳市南山区泉园路64";
            p.address = "广东省深圳市南山区泉园路64";
            pointList.add(p);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls, otherwise they find no views and
        // return null.
        setContentView(R.layout.main);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);

        // The service is addressed by its action string rather than by a class reference. onCreate
        // runs again on each recreation, such as a rotation, so startService is called again;
        // Android delivers a repeat start request to a service that is already running instead of
        // creating a second instance.
        Intent servece = new Intent("com.gardavel.ftp4j.service.Ftp4jService");
        startService(servece);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the UDP service is absent the click does nothing and gives no feedback; the
                // same guard opens every other listener. The singleton is read again for the send
                // itself, so the check and the call each fetch the service separately.
                if (WifiServiceManager.getInstance().getUdpService() != null) {
                    // The callback may be invoked from whatever thread the service uses, so it
                    // only posts a what == 1 message carrying the toast text; obtainMessage ties
                    // the message to uiHandler and sendToTarget queues it there.
                    WifiServiceManager.getInstance().getUdpService().sendText("你好语音助理", new UdpRequestCallback() {

                        @Override
                        public void succ() {
                            uiHandler.obtainMessage(1, "你好语音助理 succ").sendToTarget();
                        }

                        @Override
                        public void faill() {
                            uiHandler.obtainMessage(1, "你好语音助理 faill").sendToTarget();
                        }

                    });
                }
            }
        });

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WifiServiceManager.getInstance().getUdpService() != null) {

                    // The work runs on a new thread so the ten-second sleep never blocks the UI
                    // thread. With a bound of 1 the loop body runs once: one random point is sent,
                    // then the thread waits ten seconds and ends. Raising the bound turns it into
                    // a sender of one point every ten seconds.
                    new Thread() {
                        public void run() {
                            for (int i = 0; i < 1; i++) {
                                // nextInt(size) yields 0 to size - 1, so 0 to 13 for the 14
                                // points above. It needs at least one entry, because nextInt(0)
                                // throws IllegalArgumentException.
                                int indext = new Random().nextInt(pointList.size());
                                if (indext < 0 || indext > pointList.size()) {
                                    break;
                                }
                                PositonInfo p = pointList.get(indext);
                                // sendPositon is called from this worker thread; its result
                                // reaches the screen only as a toast through uiHandler.
                                WifiServiceManager.getInstance().getUdpService().sendPositon(p, new UdpRequestCallback() {
                                    @Override
                                    public void succ() {
                                        uiHandler.obtainMessage(1, "发送位置点 succ").sendToTarget();
                                    }

                                    @Override
                                    public void faill() {
                                        uiHandler.obtainMessage(1, "发送位置点 faill").sendToTarget();
                                    }

                                });
                                // An interrupt ends the sleep early, prints the stack trace and
                                // lets the loop move on to its next pass, which with the current
                                // bound means the thread ends.
                                try {
                                    Thread.sleep(10 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                }
            }
        });

        findViewById(R.id.button6).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WifiServiceManager.getInstance().getUdpService() != null) {

                    new Thread() {
                        public void run() {
                            for (int i = 0; i < 1; i++) {
                                // A fresh list and Random are built on each pass, so each pass
                                // sends its own independent two-point route.
                                List<PositonInfo> list = new ArrayList<PositonInfo>();
                                Random random = new Random();
                                // The two picks are independent, so both ends of the route can be
                                // the same point. Like the single pick above, this needs at least
                                // one entry in pointList.
                                list.add(pointList.get(random.nextInt(pointList.size())));
                                list.add(pointList.get(random.nextInt(pointList.size())));
                                // The second argument, 3, is passed through unchanged to
                                // sendRouteLine. Afterwards the thread sleeps thirty seconds,
                                // three times the point sender's pause, before it finishes.
                                WifiServiceManager.getInstance().getUdpService().sendRouteLine(list, 3, new UdpRequestCallback() {
                                    @Override
                                    public void succ() {
                                        uiHandler.obtainMessage(1, "发送路线 succ").sendToTarget();
                                    }

                                    @Override
                                    public void faill() {
                                        uiHandler.obtainMessage(1, "发送路线 faill").sendToTarget();
                                    }
                                });
                                try {
                                    Thread.sleep(30 * 1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                }
            }
        });

        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WifiServiceManager.getInstance().getUdpService() != null) {

                    // The folder is created when missing so the listing below has a directory to
                    // read; a newly created folder lists as an empty array and nothing is sent.
                    // listFiles returns null when the path is not a readable directory, which the
                    // null check covers.
                    String musicPath = Environment.getExternalStorageDirectory().getPath() + "/baidu/music";
                    File files = new File(musicPath);
                    if (!files.exists()) {
                        files.mkdirs();
                    }
                    File[] fs = files.listFiles();
                    if (fs != null) {
                        // Every entry in the folder is sent, subdirectories included, since
                        // nothing checks isFile. index and total number the transfers in array
                        // order: with three entries they get index 0, 1 and 2, each with total 3.
                        // All sendMusic calls are issued from the click handler in this one loop.
                        for (int i = 0; i < fs.length; i++) {
                            File f = fs[i];
                            BaseFileInfo file = new BaseFileInfo();
                            file.name = f.getName();
                            file.path = f.getPath();
                            file.index = i;
                            file.total = fs.length;
                            // Each file gets its own callback, but all of them write to textView1,
                            // so with several transfers the label shows whichever reported last.
                            file.callback = new UdpRequestCallback() {
                                @Override
                                public void succ() {
                                    uiHandler.obtainMessage(1, "发送音乐 succ").sendToTarget();
                                }

                                @Override
                                public void percent(final float percent) {
                                    // The base class percent runs first, so whatever
                                    // UdpRequestCallback does there is kept before the label
                                    // update is posted.
                                    super.percent(percent);
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // percent is multiplied by 100 for display, so a
                                            // reported 0.25f shows as 25.0%.
                                            textView1.setText("发送音乐进度：" + percent * 100 + "%");
                                        }
                                    });

                                }

                                @Override
                                public void faill() {
                                    uiHandler.obtainMessage(1, "发送音乐 faill").sendToTarget();
                                }
                            };
                            WifiServiceManager.getInstance().getUdpService().sendMusic(file);
                        }
                    }
                }
            }
        });

        findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WifiServiceManager.getInstance().getUdpService() != null) {

                    String zipPath = Environment.getExternalStorageDirectory().getPath() + "/baidu/zip";
                    File files = new File(zipPath);
                    if (!files.exists()) {
                        files.mkdirs();
                    }
                    File[] fs = files.listFiles();
                    if (fs != null) {
                        // Unlike the music button, no index or total is set. The same packId,
                        // areaId and verson values are copied onto every package sent from this
                        // folder.
                        for (File f : fs) {
                            ZipFileInfo file = new ZipFileInfo();
                            file.name = f.getName();
                            file.path = f.getPath();
                            file.packId = -1001;
                            file.areaId = 19;
                            file.verson = 10000;
                            file.callback = new UdpRequestCallback() {
                                @Override
                                public void succ() {
                                    uiHandler.obtainMessage(1, "发送更新包 succ").sendToTarget();
                                }

                                @Override
                                public void percent(final float percent) {
                                    super.percent(percent);
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // textView2 also carries the APP-package progress from
                                            // the next button.
                                            textView2.setText("发送更新进度：" + percent * 100 + "%");
                                        }
                                    });

                                }

                                @Override
                                public void faill() {
                                    uiHandler.obtainMessage(1, "发送更新包 faill").sendToTarget();
                                }
                            };
                            WifiServiceManager.getInstance().getUdpService().sendUpdateZip(file);
                        }
                    }
                }
            }
        });

        findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WifiServiceManager.getInstance().getUdpService() != null) {

                    String apkPath = Environment.getExternalStorageDirectory().getPath() + "/baidu/apks";
                    File files = new File(apkPath);
                    if (!files.exists()) {
                        files.mkdirs();
                    }
                    File[] fs = files.listFiles();
                    if (fs != null) {
                        // Builds each ZipFileInfo as the update-package button does, differing
                        // only in the source folder, a packId of -1002 instead of -1001, and the
                        // label and toast text; both buttons send through sendUpdateZip.
                        for (File f : fs) {
                            ZipFileInfo file = new ZipFileInfo();
                            file.name = f.getName();
                            file.path = f.getPath();
                            file.packId = -1002;
                            file.areaId = 19;
                            file.verson = 10000;
                            file.callback = new UdpRequestCallback() {
                                @Override
                                public void succ() {
                                    uiHandler.obtainMessage(1, "发送APP包 succ").sendToTarget();
                                }

                                @Override
                                public void percent(final float percent) {
                                    super.percent(percent);
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView2.setText("发送APP进度：" + percent * 100 + "%");
                                        }
                                    });

                                }

                                @Override
                                public void faill() {
                                    uiHandler.obtainMessage(1, "发送APP包 faill").sendToTarget();
                                }
                            };
                            WifiServiceManager.getInstance().getUdpService().sendUpdateZip(file);
                        }
                    }
                }
            }
        });

        findViewById(R.id.button7).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (WifiServiceManager.getInstance().getUdpService() != null) {
                    // Declared final because the anonymous callback reads it. The name set below
                    // matches the last segment of this path.
                    final String imagePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/qvode_image.png";
                    BaseFileInfo file = new BaseFileInfo();
                    file.name = "qvode_image.png";
                    file.path = imagePath;
                    file.callback = new UdpRequestCallback() {
                        @Override
                        public void succ() {
                            System.out.println("下载文件成功");
                            // The media-scanner broadcast asks Android to index the file so
                            // gallery apps can see it. It is sent before WeiXinQvodeActivity
                            // opens, and that activity receives the same path under the qvode_path
                            // extra.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(imagePath))));
                            startActivity(new Intent(MainActivity.this, WeiXinQvodeActivity.class).putExtra("qvode_path", imagePath));
                        }

                        @Override
                        public void faill() {
                            // Failure and progress here only print to standard output, unlike the
                            // send buttons, which toast or update a label.
                            System.out.println("下载文件失败");
                        }

                        @Override
                        public void percent(float percent) {
                            super.percent(percent);
                            System.out.println("下载文件进度：" + percent);
                        }
                    };
                    // Only name, path and callback are set for this request; index, total and any
                    // other BaseFileInfo fields keep their initial values.
                    WifiServiceManager.getInstance().getUdpService().downloadFileFromMusicDir(file);
                }
            }
        });
    }

}
