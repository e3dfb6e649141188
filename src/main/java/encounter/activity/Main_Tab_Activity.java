/*
 * Runs a three-page main screen: a list of nearby people, a location-based message board and the
 * user's profile page, switched by a pager and by a tab bar whose underline slides under the
 * active tab. The first location fix from the Baidu location client sets lat and lng and triggers
 * the first loads of both lists. Nearby devices found by the feeler discovery library are looked
 * up on the server and put at the top of the people list. Network callbacks change the shared
 * lists and then post a code to the handler, which rebinds or refreshes the list adapters. Picked
 * or captured images and recorded voice clips come back through onActivityResult and are uploaded,
 * either as post attachments or as the new avatar.
 */
package encounter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.adapter.EncounterAdapter;
import encounter.adapter.MsgBdAdapter;
import encounter.dbhelper.UserCmd;
import encounter.dialog.ChoicePicDialog;
import encounter.model.EncounterModel;
import encounter.model.MCode;
import encounter.model.MsgBd;
import encounter.model.UserModel;
import encounter.netconn.MsgBdConn;
import encounter.netconn.UserConn;
import encounter.ui.BaseActivity;
import encounter.ui.PullToRefreshBase;
import encounter.ui.PullToRefreshListView;
import encounter.ui.Send_Words_View;
import encounter.util.Config;
import encounter.util.HttpStatusListener;
import encounter.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ls.feelerlib.FLNode;
import ls.feelerlib.FLNodeDiscover;
import ls.feelerlib.FLNodeDiscoverCallback;

/**
 * The list fields are shared by the network callbacks, the discovery callback and the handler. The
 * handler reads encounterlist and mblist only after a callback has replaced or extended them.
 */
public class Main_Tab_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Serves a fixed list of pre-inflated page views. Pages are never rebuilt: each one is
     * attached to the pager and detached from it again as the pager asks.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Detaches the page view but keeps it in mListViews, so the same view object is attached
         * again when that position is instantiated later.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Returns the page view itself as the page key, which is why isViewFromObject can compare
         * by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Returning null means the adapter stores no state of its own; the pages keep their
         * content because the views are held in memory.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private ViewPager vpager;
    private View encounterview;
    private View lbsview;
    private View userview;

    private PullToRefreshListView encounter_listview;
    private UserCmd ucmd;
    private UserModel umodel;
    /**
     * The people currently shown. It is either replaced or appended to by getencounterlist, and
     * discovered users are inserted at index 0.
     */
    private List<EncounterModel> encounterlist = new ArrayList<EncounterModel>();
    /**
     * The page number sent to the nearby-people request. A pull-to-refresh resets it to 1.
     */
    private int encounterindex = 1;
    /**
     * Ids of the users found by discovery, in discovery order. getlivestr joins them, and their
     * count is shown on the profile page labels.
     */
    private List<Integer> liveint = new ArrayList<Integer>();
    /**
     * Discovered users are kept apart so that a page-1 reload of encounterlist can put them back
     * ahead of the server results.
     */
    private List<EncounterModel> emlist = new ArrayList<EncounterModel>();
    private EncounterAdapter encounteradapter;
    private View encounter_nodata;
    private View encounter_nodata_btn;

    private PullToRefreshListView lbs_listview;
    /**
     * The message board page number. It is reset to 1 by a refresh or a publish, and raised by
     * scrolling to the bottom.
     */
    private int mpindex = 1;
    /**
     * Stays null until the first page-1 response arrives; the item click and scroll listeners read
     * it directly.
     */
    private List<MsgBd> mblist;
    /**
     * Both coordinates are 0 until the first location fix, and they are sent as they are with
     * every request and every Intent below.
     */
    private float lng = 0;
    private float lat;
    private Send_Words_View lbs_send_wrods_view;
    private MsgBdAdapter msgbdadapter;

    private View bar_set;
    private View bar_b_bottom;
    private TextView bar_t_school;
    private TextView bar_t_encounter;
    private TextView bar_t_beans;

    private ImageView user_img;
    private TextView user_nick;
    private TextView user_info;
    private TextView user_lv;
    private TextView user_chatroom_label;
    private TextView user_gameroom_label;
    private View user_mydetail;
    private View user_myreply;
    private View user_chatroom;
    private View user_gameroom;
    private BitmapUtils maputils;
    public LocationClient mLocationClient = null;
    /**
     * Created at construction so that initlbs can register it before the client starts.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Created on the main thread, so every message code is handled there. Codes 0 and 1 bind or
     * update the message board, codes 3 and 4 bind or update the people list, and codes 5 and 6
     * stop the pull-to-refresh spinner of each list.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Code 0 follows a page-1 load, which replaced mblist, so a new adapter is
                    // built over the new list object.
                    msgbdadapter = new MsgBdAdapter(context, mblist);
                    lbs_listview.getRefreshableView().setAdapter(msgbdadapter);
                    break;
                case 1:
                    // Code 1 follows an append to mblist, so the existing adapter only needs the
                    // grown list.
                    msgbdadapter.DataUpd(mblist);
                    break;
                case 5:
                    lbs_listview.onRefreshComplete();
                    break;
                case 3:
                    encounteradapter = new EncounterAdapter(context, encounterlist);
                    encounter_listview.getRefreshableView().setAdapter(encounteradapter);

                    // A full rebind (code 3) toggles the empty view; code 4 hides it once there
                    // are entries.
                    if (encounterlist == null || encounterlist.size() == 0) {
                        encounter_nodata.setVisibility(View.VISIBLE);
                    } else {
                        encounter_nodata.setVisibility(View.GONE);
                    }

                    break;
                // Code 4 comes either from a later page or from a discovered user. The adapter may
                // not exist yet when discovery finishes before the first page-1 load, so one is
                // created then.
                case 4:
                    if (encounterlist.size() > 0) {
                        encounter_nodata.setVisibility(View.GONE);
                    }
                    if (encounteradapter != null) {
                        encounteradapter.DataUpd(encounterlist);
                    } else {
                        encounteradapter = new EncounterAdapter(context, encounterlist);
                        encounter_listview.getRefreshableView().setAdapter(encounteradapter);
                    }
                    break;
                case 6:
                    encounter_listview.onRefreshComplete();
                    break;
            }
        }
    };

    private int bar_normal_color = Color.parseColor("#333333");
    private int bar_select_color = Color.parseColor("#0098ff");
    /**
     * Added to half the measured tab width in changeindex to give the distance the underline moves
     * per tab.
     */
    private int ppyl = 60;

    /**
     * Server URLs of the uploaded image and voice clip for the next post; the empty string means
     * there is no attachment. Both are cleared once a publish gets an answer.
     */
    private String voiceurl = "", imgurl = "";
    private int voice_length = 0;

    /**
     * Order matters: the pages must be inflated before initviews looks up their children, and the
     * profile views must exist before changeviews fills them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        maputils = new BitmapUtils(this.context);

        this.ucmd = new UserCmd(this.context);
        this.umodel = this.ucmd.getone();
        this.vpager = (ViewPager) findViewById(R.id.vPager);

        this.bar_set = findViewById(R.id.bar_set);
        this.bar_b_bottom = findViewById(R.id.bar_b_bottom);

        this.bar_t_school = (TextView) findViewById(R.id.bar_t_school);
        this.bar_t_encounter = (TextView) findViewById(R.id.bar_t_encounter);
        this.bar_t_beans = (TextView) findViewById(R.id.bar_t_beans);

        this.bar_t_school.setOnClickListener(this);
        this.bar_t_encounter.setOnClickListener(this);
        this.bar_t_beans.setOnClickListener(this);
        this.bar_set.setOnClickListener(this);

        LayoutInflater mInflater = getLayoutInflater();

        List<View> listViews = new ArrayList<View>();
        encounterview = mInflater.inflate(R.layout.activity_encounter_list, null);
        lbsview = mInflater.inflate(R.layout.activity_lbs_list, null);
        userview = mInflater.inflate(R.layout.activity_user, null);
        listViews.add(encounterview);
        listViews.add(lbsview);
        listViews.add(userview);
        this.vpager.setAdapter(new MyPagerAdapter(listViews));
        // Opens on the message board. setCurrentItem is called before the listener is set, so
        // changeindex is not run for this first page.
        this.vpager.setCurrentItem(1);
        this.initviews();
        this.vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                changeindex(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Fills the profile page from the locally stored user if that user has a positive id.
        this.changeviews();
    }

    private void initviews() {
        initencounter();
        initlbs();
        inituser();
    }

    /**
     * Sets up the people list and starts device discovery. Each exception from the discovery
     * library is caught and ignored, so the list still works without it.
     */
    private void initencounter() {
        encounter_listview = (PullToRefreshListView) encounterview.findViewById(R.id.encounter_listview);
        encounterindex = 1;
        encounter_nodata = encounterview.findViewById(R.id.encounter_nodata);
        encounter_nodata_btn = encounterview.findViewById(R.id.encounter_nodata_btn);
        encounter_nodata_btn.setOnClickListener(this);

        encounter_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always reloads from page 1. The spinner is stopped by code 6 after
                // one second, whether or not the response has arrived by then.
                encounterindex = 1;
                getencounterlist(encounterindex);

                Message msg = new Message();
                msg.what = 6;
                handler.sendMessageDelayed(msg, 1000);
            }
        });

        encounter_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes encounterlist directly, so the adapter's rows must stay in
                // the same order as this list.
                EncounterModel model = encounterlist.get(position);
                Intent intent = new Intent(context, Encounter_Detail_Activity.class);
                intent.putExtra("touid", model.getuid());
                intent.putExtra("time", model.getlasttime());
                intent.putExtra("far", model.getfar());
                startActivity(intent);
            }
        });

        try {
            FLNodeDiscover.getDiscover(this).start();
            FLNodeDiscover.getDiscover(this).registerDiscoverCallback(new FLNodeDiscoverCallback() {
                @Override
                public void onFLNodesUpdated(List<FLNode> flNodes) {
                }

                @Override
                public void onFLNodesDiscovered(List<FLNode> flNodes) {
                    // Each node triggers its own profile request by feeler id. Responses may
                    // arrive in any order, and each one is added to the list by itself.
                    for (FLNode fl : flNodes) {
                        // The distance shown for a discovered user is a random value from 1 to 5,
                        // chosen once per node; for example nextInt(5) returning 0 gives 1.
                        final int r = new Random().nextInt(5) + 1;
                        UserConn.ViewUserDetail(fl.feelerId, umodel.getid(), new HttpStatusListener() {

                            @Override
                            public void success(String result) {
                                UserModel u = UserModel.StringToUmodel(result);
                                // An id of 0 or less means the lookup did not return a registered
                                // user, and that node is skipped.
                                if (u.getid() > 0) {
                                    EncounterModel em = new EncounterModel();
                                    em.setuid(u.getid());
                                    em.setimg(u.getimg());
                                    em.setname(u.getnickname());

                                    em.setfar(r);
                                    em.setlasttime("1分钟前");
                                    // Inserted at the top, so the most recently found user is
                                    // listed first. The same model also goes to emlist to survive
                                    // page-1 reloads.
                                    encounterlist.add(0, em);
                                    liveint.add(em.getuid());
                                    emlist.add(em);
                                    handler.sendEmptyMessage(4);
                                }
                            }

                            @Override
                            public void failed(String msg) {
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Tells the discovery library that the screen is visible; onPause below reports that
            // it is hidden.
            FLNodeDiscover.getDiscover(this).enterForeground();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            FLNodeDiscover.getDiscover(this).enterBackground();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocationClient is created in initlbs during onCreate, so it exists here. Stopping a
        // client that already stopped after its first fix is harmless for the later calls.
        mLocationClient.stop();
        try {
            FLNodeDiscover.getDiscover(this).stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Sets up the message board: opening items, refresh, paging on scroll, the publish box, and
     * the location client whose first fix starts the first load.
     */
    private void initlbs() {
        lbs_listview = (PullToRefreshListView) lbsview.findViewById(R.id.lbs_listview);
        lbs_send_wrods_view = (Send_Words_View) lbsview.findViewById(R.id.lbs_send_wrods_view);
        lbs_listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MsgBd model = mblist.get(position);
                // Group messages open the group's board with the current position. Other
                // messages open the detail screen with only the id.
                if (model.getisgroup() > 0) {
                    Intent intent = new Intent(context, Lbs_DList_Activity.class);
                    intent.putExtra("msgid", model.getID());
                    intent.putExtra("lat", lat);
                    intent.putExtra("lng", lng);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, Lbs_Detail_Activity.class);
                    intent.putExtra("msgid", model.getID());
                    context.startActivity(intent);
                }
            }
        });

        lbs_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mpindex = 1;
                getmsglist(mpindex);
                Message msg = new Message();
                msg.what = 5;
                handler.sendMessageDelayed(msg, 1000);
            }
        });
        lbs_listview.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
                // Loads the next page once scrolling stops with the last row visible. For example,
                // 40 items give currentPage 2, so mpindex is raised and the next page is fetched.
                // With 15 items currentPage is 0: mpindex is still raised, but nothing is fetched.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (v.getLastVisiblePosition() >= mblist.size() - 1) {
                        int currentPage = mblist.size() / 20;
                        mpindex++;
                        if (currentPage > 0) {
                            getmsglist(mpindex);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });

        this.lbs_send_wrods_view.setSendType(Send_Words_View.SendType.LbsList);
        this.lbs_send_wrods_view.setlistener(new Send_Words_View.SendWordsListener() {

            @Override
            public void send(String msg) {
                // The input box is cleared and the attach icon reset before the request is sent,
                // so the box is empty even if publishing fails.
                lbs_send_wrods_view.clearwords();
                lbs_send_wrods_view.send_words_add.setImageResource(R.drawable.action_add);

                // The post uses the current attachment URLs and coordinates. On success, the
                // server message is shown and page 1 is reloaded so the new post appears.
                MsgBdConn.Publish("", imgurl, lat, lng, 0, msg, umodel.getid(), voiceurl, voice_length, new HttpStatusListener() {

                    @Override
                    public void success(String result) {
                        imgurl = "";
                        voiceurl = "";
                        voice_length = 0;
                        MCode mcode = MCode.StringToMcode(result);
                        Toast.makeText(context, mcode.getmsg(), Toast.LENGTH_LONG).show();
                        mpindex = 1;
                        getmsglist(mpindex);
                    }

                    @Override
                    public void failed(String msg) {
                        imgurl = "";
                        voiceurl = "";
                        voice_length = 0;

                    }
                });
            }
        });
        mpindex = 1;
        // The application context is used so that the client does not hold on to this activity.
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    /**
     * Requests the page held in encounterindex, not the argument. Later pages are appended and
     * sent with code 4. Page 1 replaces the list and is sent with code 3, with the discovered
     * users placed ahead of the server results.
     */
    private void getencounterlist(int pindex) {
        UserConn.GetNearPeople(lat, lng, encounterindex, umodel.getid(), new HttpStatusListener() {
            @Override
            public void success(String result) {
                if (encounterindex > 1) {
                    List<EncounterModel> list1 = EncounterModel.StringToArray(result);
                    // If the list is null, the page becomes the list, but no message is sent, so
                    // the screen is not updated by this response.
                    if (encounterlist == null) {
                        encounterlist = list1;
                    } else {
                        encounterlist.addAll(list1);
                        handler.sendEmptyMessage(4);
                    }

                } else {
                    List<EncounterModel> list1 = EncounterModel.StringToArray(result);
                    // For example, two discovered users and 20 server rows give a list of 22, with
                    // the discovered users first.
                    if (emlist.size() > 0) {
                        encounterlist = new ArrayList<EncounterModel>();
                        encounterlist.addAll(emlist);
                        encounterlist.addAll(list1);
                    } else {
                        encounterlist = list1;
                    }
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void failed(String msg) {
            }
        });
    }

    /**
     * Page 1 replaces mblist and rebinds the board with code 0; any other page is appended and
     * sent with code 1.
     */
    private void getmsglist(int pindex) {
        if (pindex == 1) {
            MsgBdConn.GetList(0, lat, lng, pindex, new HttpStatusListener() {
                @Override
                public void success(String result) {
                    mblist = MsgBd.StringToArray(result);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void failed(String msg) {
                }
            });
        } else {
            MsgBdConn.GetList(0, lat, lng, pindex, new HttpStatusListener() {
                @Override
                public void success(String result) {
                    // Needs mblist to already hold a list, which the scroll paging only reaches
                    // after a first page has been loaded.
                    mblist.addAll(MsgBd.StringToArray(result));
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void failed(String msg) {
                }
            });
        }
    }

    private void inituser() {
        this.user_img = (ImageView) userview.findViewById(R.id.user_img);
        this.user_nick = (TextView) userview.findViewById(R.id.user_nick);
        this.user_info = (TextView) userview.findViewById(R.id.user_info);
        this.user_lv = (TextView) userview.findViewById(R.id.user_lv);
        this.user_chatroom_label = (TextView) userview.findViewById(R.id.user_chatroom_label);
        this.user_gameroom_label = (TextView) userview.findViewById(R.id.user_gameroom_label);
        this.user_mydetail = userview.findViewById(R.id.user_mydetail);
        this.user_myreply = userview.findViewById(R.id.user_myreply);
        this.user_chatroom = userview.findViewById(R.id.user_chatroom);
        this.user_gameroom = userview.findViewById(R.id.user_gameroom);

        this.user_img.setOnClickListener(this);
        this.user_nick.setOnClickListener(this);
        this.user_mydetail.setOnClickListener(this);
        this.user_myreply.setOnClickListener(this);
        this.user_chatroom.setOnClickListener(this);
        this.user_gameroom.setOnClickListener(this);
    }

    /**
     * Dispatches every click registered in this class by view id. The tab clicks set the pager
     * page and also call changeindex, matching what the page listener does on a swipe.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.encounter_nodata_btn:
                this.vpager.setCurrentItem(1);
                changeindex(1);
                break;
            // Asks whether to use the gallery (request 8) or the camera (request 6);
            // onActivityResult uploads either result as the avatar.
            case R.id.user_img:
                ChoicePicDialog dialog = new ChoicePicDialog(context);
                dialog.setDialogLeftClickListener(new ChoicePicDialog.DialogLeftClickListener() {

                    @Override
                    public void leftclick(Dialog d) {
                        d.dismiss();
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        ((Activity) context).startActivityForResult(pickIntent, 8);
                    }
                });
                dialog.setDialogRightClickListener(new ChoicePicDialog.DialogRightClickListener() {

                    @Override
                    public void rightclick(Dialog d) {
                        d.dismiss();
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Without external storage there is no output file, and onActivityResult
                        // then drops request 6 because it checks for storage too.
                        if (Util.hasSdcard()) {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg")));
                        }
                        ((Activity) context).startActivityForResult(intentFromCapture, 6);
                    }
                });
                dialog.show();
                break;
            case R.id.user_nick:
                // A stored user with a positive id counts as logged in; otherwise the nickname
                // opens the login screen.
                if (this.umodel.getid() > 0) {
                    startActivity(new Intent(context, User_Detail_Activity.class));
                } else {
                    startActivity(new Intent(context, Login_Activity.class));
                }
                break;

            case R.id.user_mydetail:
                startActivity(new Intent(context, User_Detail_Activity.class));
                break;
            case R.id.user_myreply:
                startActivity(new Intent(context, My_ReplyLbs_Activity.class));
                break;
            case R.id.user_chatroom:
                // The chat room and the game room both receive the coordinates and the discovered
                // user ids as the "li" string.
                Intent intent = new Intent(context, Chat_Room_Activity.class);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("li", getlivestr());
                startActivity(intent);
                break;
            case R.id.user_gameroom:
                Intent intent2 = new Intent(context, Game_Room_Activity.class);
                intent2.putExtra("lat", lat);
                intent2.putExtra("lng", lng);
                intent2.putExtra("li", getlivestr());
                startActivity(intent2);
                break;
            case R.id.bar_t_school:
                this.vpager.setCurrentItem(1);
                changeindex(1);
                break;
            case R.id.bar_t_encounter:
                this.vpager.setCurrentItem(0);
                changeindex(0);
                break;
            case R.id.bar_t_beans:
                this.vpager.setCurrentItem(2);
                changeindex(2);
                break;
            case R.id.bar_set:
                startActivity(new Intent(this.context, Set_Activity.class));
                break;
        }
    }

    /**
     * Joins the discovered ids behind a leading "0". For example, [12, 34] gives "0|12|34"; an
     * empty list gives "" rather than "0".
     */
    private String getlivestr() {
        String result = "0";
        if (liveint.size() == 0) {
            return "";
        }
        for (int i = 0; i < liveint.size(); i++) {
            result += "|" + liveint.get(i);
        }
        return result;
    }

    /**
     * Reads the stored user again each time, so a change made on another screen is picked up;
     * nothing is updated when the id is 0 or less.
     */
    private void changeviews() {
        this.umodel = this.ucmd.getone();
        if (this.umodel.getid() > 0) {
            this.maputils.display(this.user_img, this.umodel.getimg());
            this.user_nick.setText(this.umodel.getnickname());
            this.user_info.setText(this.umodel.getinfo());
            this.user_lv.setText(umodel.getlv() + "级");
        }
    }

    /**
     * Colours the chosen tab and slides the underline. The offset is (ppyl + tab width / 2) ×
     * (index − 1): with a 100 px tab, that is −110 for page 0, 0 for page 1 and 110 for page 2,
     * measured from the underline's layout position.
     */
    private void changeindex(int index) {
        int tw = this.bar_t_beans.getMeasuredWidth();
        int pyl = this.ppyl + tw / 2;

        pyl = pyl * (index - 1);
        if (index == 0) {
            this.bar_t_beans.setTextColor(bar_normal_color);
            this.bar_t_school.setTextColor(bar_normal_color);
            this.bar_t_encounter.setTextColor(bar_select_color);
        } else if (index == 1) {
            this.bar_t_beans.setTextColor(bar_normal_color);
            this.bar_t_school.setTextColor(bar_select_color);
            this.bar_t_encounter.setTextColor(bar_normal_color);
        } else {
            this.bar_t_beans.setTextColor(bar_select_color);
            this.bar_t_school.setTextColor(bar_normal_color);
            this.bar_t_encounter.setTextColor(bar_normal_color);
            // The profile labels are refreshed only when page 2 is shown, using the number of
            // users discovered so far.
            this.user_chatroom_label.setText("聊天室(" + liveint.size() + "人)");
            this.user_gameroom_label.setText("谁是卧底(" + liveint.size() + "人)");
        }

        // Each animation starts from offset 0, and fillAfter keeps the underline at the end offset
        // until the next tab change.
        TranslateAnimation animation = new TranslateAnimation(0, pyl, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(20);
        animation.setFillAfter(true);
        animation.setStartOffset(30);
        this.bar_b_bottom.startAnimation(animation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 brings back a recorded voice clip, requests 4 and 8 a gallery image, and
        // requests 3 and 6 a camera shot. Requests 4 and 3 are post attachments; requests 8 and 6
        // are the avatar.
        switch (requestCode) {
            case 2:
                if (data == null) {
                    return;
                }
                Bundle b = data.getExtras();
                if (b == null) {
                    return;
                }
                String voice_file = b.getString("voice");
                // The voice length is stored at once, so a later publish sends it even if the
                // upload fails and voiceurl stays empty.
                this.voice_length = b.getInt("voice_length");

                File fil = new File(voice_file);
                MsgBdConn.UpdVoices(fil, this.umodel.getid(), this.voice_length, new HttpStatusListener() {

                    @Override
                    public void success(String result) {
                        MCode mcode = MCode.StringToMcode(result);
                        if (mcode.getcode() == 200) {
                            voiceurl = mcode.getmsg();
                            // Only a response code of 200 sets the attachment, and the attach icon
                            // changes to show that a voice clip is ready.
                            lbs_send_wrods_view.send_words_add.setImageResource(R.drawable.icon_voice);
                        }
                    }

                    @Override
                    public void failed(String msg) {
                    }
                });
                break;
            case 4:
            case 8:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();

                if (uri != null) {
                    try {
                        // Converts the content URI to a file path for the upload; any exception
                        // from here on is only logged.
                        String img_path = Util.getPath(context, uri);
                        File file = new File(img_path);
                        if (requestCode == 4) {
                            MsgBdConn.UpdImg(file, this.umodel.getid(), new HttpStatusListener() {
                                @Override
                                public void success(String result) {
                                    MCode mcode = MCode.StringToMcode(result);
                                    if (mcode.getcode() == 200) {
                                        // For post attachments the server's path is prefixed with
                                        // Config.theurl, while for the avatar the path is stored
                                        // exactly as returned.
                                        imgurl = Config.theurl + mcode.getmsg();
                                        maputils.display(lbs_send_wrods_view.send_words_add, imgurl);
                                    }
                                }

                                @Override
                                public void failed(String msg) {
                                }
                            });
                        } else {
                            UserConn.UploadImg(file, this.umodel.getid(), new HttpStatusListener() {

                                @Override
                                public void success(String result) {
                                    MCode mcode = MCode.StringToMcode(result);
                                    if (mcode.getcode() == 200) {
                                        umodel.setimg(mcode.getmsg());
                                        // The new avatar path is saved to the local user store
                                        // before being shown, so changeviews keeps it later.
                                        ucmd.adduser(umodel);
                                        maputils.display(user_img, umodel.getimg());
                                    }
                                }

                                @Override
                                public void failed(String msg) {
                                    Log.e("1", "2");
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Log.e("ssss", ex.toString());
                    }
                }
                break;
            case 3:
            case 6:
                // Without external storage there is no temp file to read, and a cancelled camera
                // leaves an old one, so the camera result is dropped then.
                if (Util.hasSdcard() && resultCode == RESULT_OK) {
                    // The file name matches the EXTRA_OUTPUT file given to the camera in onClick.
                    File tempFile = new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg");
                    try {
                        if (requestCode == 3) {
                            MsgBdConn.UpdImg(tempFile, this.umodel.getid(), new HttpStatusListener() {
                                @Override
                                public void success(String result) {
                                    MCode mcode = MCode.StringToMcode(result);
                                    if (mcode.getcode() == 200) {
                                        imgurl = Config.theurl + mcode.getmsg();
                                        maputils.display(lbs_send_wrods_view.send_words_add, imgurl);
                                    }
                                }

                                @Override
                                public void failed(String msg) {
                                }
                            });
                        } else {
                            UserConn.UploadImg(tempFile, this.umodel.getid(), new HttpStatusListener() {

                                @Override
                                public void success(String result) {
                                    MCode mcode = MCode.StringToMcode(result);
                                    if (mcode.getcode() == 200) {
                                        umodel.setimg(mcode.getmsg());
                                        ucmd.adduser(umodel);
                                        maputils.display(user_img, umodel.getimg());
                                    }
                                }

                                @Override
                                public void failed(String msg) {
                                }
                            });
                        }
                    } catch (Exception ex) {
                        Log.e("ssss", ex.toString());
                    }
                }
                break;
        }
    }

    /**
     * Handles the first fix only: the client is stopped right away, then both lists are loaded
     * with the new coordinates, the board at page mpindex and the people list at encounterindex.
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location leaves the client running, so the next update can still start the
            // first load.
            if (location != null) {
                lat = (float) location.getLatitude();
                lng = (float) location.getLongitude();
                mLocationClient.stop();
                getmsglist(mpindex);
                getencounterlist(1);
            }
        }
    }
}
