/*
 * Runs a multiplayer word-game chat room over XMPP. onCreate wires the views, builds one GameXmpp
 * client and connects it. After LoginSuccess, it asks whether a room exists, by position or by the
 * "li" extra, and the "has" reply either creates a room named after the user's id or enters the
 * returned room. Incoming stanzas are parsed in the XMPP callback and passed as Handler what-codes
 * 0 to 8 to the UI thread, which updates the shared chat list, shows toasts, sets the title or
 * closes. The user counts as host exactly when roomName equals the uid string; that test gates
 * starting the game and decides whether leaving asks for confirmation.
 */
package encounter.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renriria.doudoubbs.R;

import encounter.adapter.ChatAdapter;
import encounter.dialog.MessageDialog;
import encounter.model.ChatModel;
import encounter.netconn.MsgConn;
import encounter.ui.BaseActivity;
import encounter.ui.BottomCollection;
import encounter.ui.Send_Words_View;
import encounter.util.Config;
import encounter.util.HttpStatusListener;
import encounter.util.Util;
import encounter.xmpp.GameXmpp;
import encounter.xmpp.XmppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;

public class Game_Room_Activity extends BaseActivity implements View.OnClickListener {

    //当前用户ID，房间名与之相同时即为房主
    private int uid = 0;

    /**
     * Stays empty until the "has" reply arrives; while empty, no host check can match, because
     * String.valueOf(uid) is never empty.
     */
    private String roomName = "";

    /**
     * Chat rows shared with the adapter; rows come from the local send, image, dice and helper
     * actions and from handler case 0, and are refreshed only through case 0.
     */
    private List<ChatModel> list = new ArrayList<ChatModel>();
    private Send_Words_View lbs_send_wrods_view;
    private ChatAdapter adapter;
    private ListView game_room_list;
    private TextView bar_title;
    private View bar_back;
    private TextView bar_helper;
    private TextView game_room_toupiao;
    private TextView game_room_zhunbei;
    private TextView game_room_kaiju;
    /**
     * Player count taken from the "size" attribute of an "itstart" stanza; it sets how many
     * choices the vote dialog shows, so before a game starts the dialog has no items.
     */
    private int gamesize = 0;

    /**
     * Coordinates from the intent extras; they are used only when lis is empty, to look up or
     * create a room by location.
     */
    private float lat = 0;
    private float lng = 0;
    /**
     * Seat index sent by the server in a "message" stanza; -1 until then, and it is passed as the
     * voter in vote().
     */
    private int uindex = -1;
    /**
     * Starts as the nickname and becomes "n号" once a seat index arrives; outgoing text and dice
     * messages carry this name.
     */
    private String uname = "";
    /**
     * Room key from the "li" extra; when empty, room lookup and creation switch to the lat/lng
     * calls.
     */
    private String lis = "";
    /**
     * Shown as a system chat row each time the helper button is tapped.
     */
    private String helper_str = "提示，只有第一个创建游戏的玩家，才可以开始游戏\r\n" +
            "提示，进入房间，想玩游戏的同学，点击准备。\r\n" +
            "拿到词后，提醒。请含蓄的描述领到的词汇。\r\n" +
            "空白局卧底词汇：你是卧底，木有词汇，请根据别人的描述进行卧底。\r\n" +
            "请输了的玩家摇序号，选惩罚\r\n" +
            "游戏帮助及规则：每个人领到一个词，只有卧底的词和大家不一样。通过各自的描述，平民们要想办法找出谁是卧底。卧底则要根据大家的描述，然后隐藏自己。具体规则可查看快乐大本营或百度。";

    /**
     * Built in a field initializer, so it is bound to the thread creating the activity; the XMPP
     * callback posts here so that views and the list change only on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //刷新聊天列表
                    // A model in obj comes from the XMPP thread and is added here, on the UI thread.
                    if (msg.obj != null)
                        list.add((ChatModel) msg.obj);
                    // Hands the whole list to the adapter, then scrolls to the last row so the
                    // newest message is visible.
                    adapter.DataUpd(list);
                    game_room_list.setSelection(game_room_list.getCount() - 1);
                    break;
                case 1:
                    // Seat index is zero-based, so index 2 becomes the name "3号".
                    uname = String.valueOf(uindex + 1) + "号";
                    break;
                case 2:
                    Toast.makeText(context, "房间创建成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // obj holds the URL-decoded name of the player who entered.
                    Toast.makeText(context, msg.obj.toString() + "已进入该房间", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    //游戏开始了
                    break;
                case 5:
                    Toast.makeText(context, "找不到该房间", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(context, msg.obj.toString() + "已退出该房间", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    // A room is named after its creator's id, so a match means the current user is
                    // host and its own nickname is used without a request.
                    if (roomName.equals(String.valueOf(uid))) {
                        bar_title.setText(umodel.getnickname() + "的游戏");
                    } else {
                        // For a guest, roomName is the host's id; the host's name is fetched and
                        // read from the "name" key, and on failure or a parse error the title
                        // stays "近场游戏".
                        MsgConn.GetNickName(roomName, new HttpStatusListener() {
                            @Override
                            public void success(String result) {
                                try {
                                    String sna = new JSONObject(result)
                                            .getString("name");
                                    bar_title.setText(sna + "的游戏");
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void failed(String msg) {
                            }
                        });
                    }


                    break;
                case 8:
                    Toast.makeText(context, "房主已退出,房间关闭", Toast.LENGTH_SHORT).show();
                    // The host left and the room is closed, so this screen ends as well.
                    finish();
                    break;
            }
        }
    };

    private GameXmpp gamexmpp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_game_room);

        initview();

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            lat = b.getFloat("lat");
            lng = b.getFloat("lng");
            lis = b.getString("li");
        }
        uname = umodel.getnickname();

        lbs_send_wrods_view.setSendType(Send_Words_View.SendType.GameRoom);
        // A non-empty message is cleared from the input, added as the user's own row (fromorto
        // false), shown, and then broadcast to the room under the current uname.
        lbs_send_wrods_view.setlistener(new Send_Words_View.SendWordsListener() {
            @Override
            public void send(final String msg) {
                if (!msg.isEmpty()) {
                    lbs_send_wrods_view.clearwords();
                    ChatModel model = new ChatModel();
                    model.setimg(umodel.getimg());
                    model.setname(uname);
                    model.setfromorto(false);
                    model.settime("");
                    model.setmsg(msg);
                    list.add(model);
                    handler.sendEmptyMessage(0);
                    gamexmpp.roomchat(uname, umodel.getimg(), msg, roomName);
                }
            }
        });
        lbs_send_wrods_view.setBCListener(new BottomCollection.BCListener() {
            @Override
            public void imgclick(int index, int left) {
                // Builds the image URL from sex, side and position; for example sex 1, left 0,
                // index 0 gives Config.theurl + "/licons/bwz1.jpg".
                int i = index + 1;
                String str = umodel.getsex() == 1 ? "/licons/b" : "/licons/g";
                if (left == 0) {
                    str += "wz" + i;
                } else {
                    str += "yz" + i;
                }
                str = Config.theurl + str + ".jpg";
                gamexmpp.roomImgchat(uname, umodel.getimg(), "", str, roomName);
                lbs_send_wrods_view.hidebottom();
                ChatModel model = new ChatModel();
                model.setimg(umodel.getimg());
                // The local row shows the nickname, while the broadcast above sends uname.
                model.setname(umodel.getnickname());
                model.setfromorto(false);
                model.setpic(str);
                model.settime("");
                model.setmsg("");
                list.add(model);
                handler.sendEmptyMessage(0);
            }
        });
        lbs_send_wrods_view.setGameListener(new Send_Words_View.SendWordsGameListener() {
            @Override
            public void addclick() {
                Random r = new Random();
                // nextInt(6) gives 0 to 5, so the roll is 1 to 6 and picks which numbered penalty
                // applies.
                int i = r.nextInt(6) + 1;
                String msg = "随机摇到" + i + "点，将执行第" + i + "项惩罚";
                ChatModel model = new ChatModel();
                model.setimg(umodel.getimg());
                model.setname(uname);
                model.setfromorto(false);
                model.settime("");
                model.setmsg(msg);
                list.add(model);
                gamexmpp.roomchat(uname, umodel.getimg(), msg, roomName);
                handler.sendEmptyMessage(0);
            }

        });
        // The adapter gets the same list instance, so later appends show after DataUpd.
        adapter = new ChatAdapter(context, list);
        game_room_list.setAdapter(adapter);

        // uid must be set before the XMPP client is created, because the "has" handling and every
        // host check read it.
        uid = umodel.getid();

        bar_title.setText("近场游戏");
        bar_back.setOnClickListener(this);
        bar_helper.setVisibility(View.VISIBLE);
        bar_helper.setOnClickListener(this);
        game_room_toupiao.setOnClickListener(this);
        game_room_zhunbei.setOnClickListener(this);
        game_room_kaiju.setOnClickListener(this);

        gamexmpp = new GameXmpp();
        gamexmpp.setmsgreceived(new XmppController.MessageReceived() {
            @Override
            public void PresenceGet(PresenceModule.PresenceEvent presenceEvent) {

            }

            @Override
            public void MessageGet(MessageModule.MessageEvent messageEvent) {
                // Dispatches on the stanza's "type" attribute; a missing type is ignored, and any
                // exception inside is swallowed so that one bad stanza does not stop the listener.
                try {
                    String type = messageEvent.getMessage()
                            .getAttribute("type");

                    String sindex = messageEvent.getMessage().getAttribute(
                            "index");

                    if (type != null) {
                        if (type.equals("closed")) {
                            handler.sendEmptyMessage(8);
                        } else if (type.equals("has")) {
                            String rm = messageEvent.getMessage().getAttribute("rm");
                            // With no room number in the reply, the user becomes host of a new
                            // room named after its id, created by location or by key, matching the
                            // lookup chosen in LoginSuccess.
                            if (rm == null || rm.isEmpty()) {
                                //没有房间号
                                roomName = String.valueOf(uid);
                                if(lis.isEmpty()){
                                gamexmpp.addlatroom(roomName, lat, lng);
                                }
                                else {
                                    gamexmpp.addroom(roomName, uid);
                                }
                            } else {
                                //有，则直接加入
                                roomName = rm;
                                // An existing room is joined under the returned name; the title
                                // update below then fetches that host's name.
                                gamexmpp.enterroom(rm, uid, umodel.getnickname());
                            }
                            // Sent in both branches, because roomName is known only from this
                            // point.
                            handler.sendEmptyMessage(7);
                        } else if (type.equals("goout")) {
                            String outname = messageEvent.getMessage().getAttribute("outname");
                            outname = Util.toURLDecoded(outname);
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = outname;
                            handler.sendMessage(msg);
                        } else if (type.equals("cantjoin")) {
                            handler.sendEmptyMessage(5);
                        } else if (type.equals("itstart")) {
                            //告知房间游戏开始了
                            //游戏即为开始
                            String ssize = messageEvent.getMessage().getAttribute(
                                    "size");
                            // A non-numeric size leaves the earlier gamesize unchanged; the game
                            // text is posted as a system row through case 0, so the list is
                            // changed on the UI thread.
                            handler.sendEmptyMessage(4);
                            String body = messageEvent.getMessage().getBody();
                            try {
                                gamesize = Integer.parseInt(ssize);
                            } catch (Exception e) {

                            }
                            ChatModel model = new ChatModel();
                            model.setimg("");
                            model.setname("游戏系统");
                            model.setfromorto(true);
                            model.settime("");
                            model.setmsg(body);
                            handler.obtainMessage(0, model).sendToTarget();
                        } else if (type.equals("enter")) {
                            String inuname = messageEvent.getMessage().getAttribute("inuname");
                            inuname = Util.toURLDecoded(inuname);
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = inuname;
                            handler.sendMessage(msg);
                        } else if (type.equals("create")) {
                            handler.sendEmptyMessage(2);
                        } else if (type.equals("message")) {
                            // A seat index can ride on any chat message; an unparsable value is
                            // ignored, and the earlier index and name are kept.
                            if (sindex != null && !sindex.isEmpty()) {
                                try {
                                    uindex = Integer.parseInt(sindex);
                                    handler.sendEmptyMessage(1);
                                } catch (Exception e) {

                                }
                            }
                            String name = messageEvent.getMessage().getAttribute("name");
                            String img = messageEvent.getMessage().getAttribute("img");
                            String pic = messageEvent.getMessage().getAttribute("pic");
                            String body = messageEvent.getMessage().getBody();
                            name = Util.toURLDecoded(name);
                            body = Util.toURLDecoded(body);
                            ChatModel model = new ChatModel();
                            // A message without a sender name is shown as coming from the game
                            // system.
                            if (name.isEmpty()) {
                                name = "游戏系统";
                            }
                            model.setimg(img);
                            model.setpic(pic);
                            model.setname(name);
                            model.setfromorto(true);
                            model.settime("");
                            model.setmsg(body);
                            handler.obtainMessage(0, model).sendToTarget();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void LoginSuccess() {
                // Called once the client has logged in; the lookup asks by position or by the room
                // key, and its reply is the "has" stanza handled above.
                if(lis.isEmpty()) {
                    gamexmpp.haslatroom(lat, lng);
                }
                else {
                    gamexmpp.hasroom(lis);
                }
            }
        });
        // Connecting is the last step, so the listener and uid are already in place when callbacks
        // start.
        gamexmpp.createoneclient();
    }

    /**
     * Called right after setContentView in onCreate; every later step in onCreate uses these
     * views.
     */
    private void initview() {
        bar_helper = (TextView) findViewById(R.id.content_bar_helper);
        bar_back = findViewById(R.id.content_bar_back);
        bar_title = (TextView) findViewById(R.id.content_bar_title);
        game_room_toupiao = (TextView) findViewById(R.id.game_room_toupiao);
        game_room_zhunbei = (TextView) findViewById(R.id.game_room_zhunbei);
        game_room_kaiju = (TextView) findViewById(R.id.game_room_kaiju);
        lbs_send_wrods_view = (Send_Words_View) findViewById(R.id.lbs_send_wrods_view);
        game_room_list = (ListView) findViewById(R.id.game_room_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game_room_zhunbei:
                // Sends the user's id, avatar and nickname to mark it ready in the current room.
                gamexmpp.readygame(roomName, String.valueOf(umodel.getid()), umodel.getimg(), umodel.getnickname());
                break;
            case R.id.game_room_toupiao:
                //投票
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选出你认为的卧底号码");
                List<String> li = new ArrayList<>();
                // Choices are numbered from 1 for display, but which is zero-based, so "投票1号为卧底"
                // sends 0.
                for (int i = 0; i < gamesize; i++) {
                    li.add("投票" + (i + 1) + "号为卧底");
                }
                String[] liarr = li.toArray(new String[li.size()]);
                builder.setSingleChoiceItems(liarr, -1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only records the pick; nothing is sent until the confirm button is
                        // pressed.
                        selectone = which;
                    }
                });
                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Log.e("ssss", "选中了" + selectone);
                        // Sends this player's seat with the stored pick; if nothing is tapped, the
                        // last stored value is sent (0 at first).
                        gamexmpp.vote(uindex, selectone, roomName);
                    }
                };

                builder.setPositiveButton("确定", btnListener);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.game_room_kaiju:
                // Only the host, whose id names the room, may start; others get a toast and
                // nothing is sent.
                if (!roomName.equals(String.valueOf(umodel.getid()))) {
                    Toast.makeText(context, "只有房主才能开始游戏", Toast.LENGTH_SHORT).show();
                    break;
                }
                gamexmpp.gamestart(roomName);
                break;
            case R.id.content_bar_back:
                // The host must confirm, because leaving closes the room for everyone; a guest
                // sends the leave stanza and closes at once.
                if (roomName.equals(String.valueOf(uid))) {
                    askgoout();
                } else {
                    gamexmpp.gooutroom(roomName, uid, umodel.getnickname());
                    finish();
                }
                break;
            case R.id.content_bar_helper:
                ChatModel model = new ChatModel();
                model.setimg("");
                model.setname("游戏系统");
                model.setfromorto(true);
                model.settime("");
                model.setmsg(helper_str);
                list.add(model);
                handler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    private void askgoout() {
        // Left button confirms: it dismisses the dialog, sends the leave stanza and closes the
        // screen; right button only dismisses.
        MessageDialog dialog = new MessageDialog(context);
        dialog.setBtnText("退出", "取消");
        dialog.setMessage("", "您是房主，退出房间后将关闭游戏");
        dialog.setDialogLeftClickListener(new MessageDialog.DialogLeftClickListener() {
            @Override
            public void leftclick(Dialog messageDialog) {
                messageDialog.dismiss();
                if (roomName.equals(String.valueOf(uid))) {
                    gamexmpp.gooutroom(roomName, uid, umodel.getnickname());
                } else {
                    gamexmpp.gooutroom(roomName, uid, umodel.getnickname());
                }
                finish();
            }
        });
        dialog.setDialogRightClickListener(new MessageDialog.DialogRightClickListener() {
            @Override
            public void rightclick(Dialog messageDialog) {
                messageDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same host or guest rule as the title-bar back button; super.onKeyDown
        // is not called, so closing happens through the explicit finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (roomName.equals(String.valueOf(uid))) {
                askgoout();
            } else {
                gamexmpp.gooutroom(roomName, uid, umodel.getnickname());
                finish();
            }
        }
        return false;
    }

    /**
     * Last option tapped in the vote dialog; it is not reset between dialogs.
     */
    private int selectone = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
