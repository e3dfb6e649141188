/*
 * Shows one location post, chosen by the "msgid" extra, with its replies, and lets the signed-in
 * user reply to the post or to a chosen reply with an optional image. GetDetail fills detail and
 * the first reply list, and handler message 1 renders the post and builds the reply adapter.
 * Sending calls MsgBdConn.Reply with the pending parentid and imgurl; when the server returns code
 * 200, page 1 of the replies is fetched again and message 0 refreshes the adapter. Stopping the
 * scroll on the last reply loads the next page, which message 2 appends. Images are uploaded in
 * onActivityResult before sending.
 */
package encounter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.adapter.LsbDetailAdapter;
import encounter.dbhelper.UserCmd;
import encounter.model.MCode;
import encounter.model.MsgBdDetail;
import encounter.model.MsgBdReplyList;
import encounter.model.UserModel;
import encounter.netconn.MsgBdConn;
import encounter.ui.BaseActivity;
import encounter.ui.ScrollListView;
import encounter.ui.Send_Words_View;
import encounter.util.AudioPlayHelper;
import encounter.util.Config;
import encounter.util.HttpStatusListener;
import encounter.util.Util;

import java.io.File;
import java.util.List;

/**
 * 地理位置 详情
 */
public class Lbs_Detail_Activity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * lbs_detail_voice is the voice row, shown only for a post with a voice clip and no image.
	 */
	private View bar_back, lbs_detail_voice;
	private TextView bar_title;
	private Send_Words_View lbs_detail_view;
	/**
	 * Id of the shown post; it stays 0 when the intent has no extras.
	 */
	private int msgid = 0;
	/**
	 * Replaced in onCreate by the user read through UserCmd; its id goes with every request.
	 */
	private UserModel umodel = new UserModel();
	private UserCmd ucmd;
	private TextView lbs_detail_nick, lbs_detail_time, lbs_detail_msg,
			lbs_detail_voice_len;
	private ImageView lbs_detail_head, lbs_detail_img, lbs_detail_voice_play;
	private MsgBdDetail detail;
	private List<MsgBdReplyList> list;
	private LsbDetailAdapter adapter;
	private ScrollListView lbs_listview;
	/**
	 * Reply target sent with Reply. It is 0 until a reply row is tapped, then the id of the last
	 * tapped row until that reply is accepted.
	 */
	private int parentid = 0;
	/**
	 * Image URL waiting for the next reply; empty means none, and it is cleared after any answer
	 * to a reply.
	 */
	private String imgurl = "";
	/**
	 * bitutil draws the post's head and image, while maputils draws the attachment preview on the
	 * add button.
	 */
	private BitmapUtils bitutil;
	/**
	 * Page most recently requested by the scroll listener.
	 */
	private int pindex = 1;
	/**
	 * The scroll listener clears this while a load-more request runs; a full page of 20 sets it
	 * again, a shorter page is the last.
	 */
	private boolean canscroll = true;
	/**
	 * Latest page fetched by the scroll listener, held until message 2 merges it.
	 */
	private List<MsgBdReplyList> list2;
	/**
	 * Progress bar handed to AudioPlayHelper while the post's voice plays.
	 */
	private ProgressBar lbs_detail_voice_jdt;
	private BitmapUtils maputils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs_detail);
		maputils = new BitmapUtils(context);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			msgid = b.getInt("msgid");
		}
		bitutil = new BitmapUtils(context);
		ucmd = new UserCmd(context);
		// Read before any request, since each one sends umodel.getid().
		umodel = ucmd.getone();
		initview();
		lbs_detail_view.setSendType(Send_Words_View.SendType.LbsDetail);
		lbs_detail_view.setlistener(new Send_Words_View.SendWordsListener() {

			@Override
			public void send(String msg) {
				lbs_detail_view.send_words_add
						.setImageResource(R.drawable.action_add);
				// The input text is cleared only when the server accepts the reply, so a failed
				// send keeps what was typed.
				MsgBdConn.Reply(msg, msgid, parentid, imgurl, umodel.getid(),
						new HttpStatusListener() {

							public void success(String result) {
								imgurl = "";
								MCode model = MCode.StringToMcode(result);
								// Any positive code shows the server's message, success or not;
								// only 200 clears the target and the input.
								if (model.getcode() > 0) {
									Toast.makeText(context, model.getmsg(), Toast.LENGTH_SHORT)
											.show();
								}
								if (model.getcode() == 200) {
									parentid = 0;
									lbs_detail_view.clearwords();
									// Fetches page 1 again so the list holds the new reply,
									// replacing the pages loaded before.
									MsgBdConn.GetDetailList(msgid, 1,
											umodel.getid(),
											new HttpStatusListener() {

												public void success(
														String result) {
													list = MsgBdReplyList
															.StringToArray(result);
													// Message 0 refreshes the adapter, or has message 1
													// create one when the post had no reply list.
													handler.sendEmptyMessage(0);
												}

												public void failed(String msg) {
												}
											});
								}
							}

							public void failed(String msg) {
								// A failed request drops the image but keeps the text and
								// parentid.
								imgurl = "";
							}
						});
			}
		});
		bar_title.setText("详情");
		bar_back.setOnClickListener(this);
		lbs_detail_voice_play.setOnClickListener(this);
		MsgBdConn.GetDetail(msgid, umodel.getid(), new HttpStatusListener() {

			public void success(String result) {

				// list is taken from the detail and may be null, which message 1 checks before
				// building an adapter.
				detail = MsgBdDetail.StringToModel(result);
				list = detail.getreplylist();
				handler.sendEmptyMessage(1);
			}

			public void failed(String msg) {
			}
		});

		lbs_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
				// Does nothing until a reply list is set. It fires only when the last visible row
				// is exactly the final reply.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && list != null
						&& v.getLastVisiblePosition() == list.size() - 1 && canscroll) {
					canscroll =false;
					// Example: 45 replies give currentPage 2, so page 3 is requested; 12 replies
					// give 0, so nothing is requested and canscroll stays false.
					int currentPage = list.size() / 20;
					// next page after the full pages already loaded
					pindex = currentPage + 1;
					if (currentPage > 0) {
						// 获取
						MsgBdConn.GetDetailList(msgid, pindex,umodel.getid(),
								new HttpStatusListener() {

									public void success(String result) {
										list2 = MsgBdReplyList
												.StringToArray(result);
										handler.sendEmptyMessage(2);
									}
									public void failed(String msg) {
									}
								});
					}
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initview() {
		bar_back = findViewById(R.id.content_bar_back);
		lbs_detail_voice = findViewById(R.id.lbs_detail_voice);
		bar_title = (TextView) findViewById(R.id.content_bar_title);
		lbs_detail_view = (Send_Words_View) findViewById(R.id.lbs_detail_view);
		lbs_detail_nick = (TextView) findViewById(R.id.lbs_detail_nick);
		lbs_detail_time = (TextView) findViewById(R.id.lbs_detail_time);
		lbs_detail_msg = (TextView) findViewById(R.id.lbs_detail_msg);
		lbs_detail_voice_len = (TextView) findViewById(R.id.lbs_detail_voice_len);
		lbs_detail_head = (ImageView) findViewById(R.id.lbs_detail_head);
		lbs_detail_img = (ImageView) findViewById(R.id.lbs_detail_img);
		lbs_detail_voice_play = (ImageView) findViewById(R.id.lbs_detail_voice_play);
		lbs_listview = (ScrollListView) findViewById(R.id.lbs_listview);
		lbs_detail_voice_jdt = (ProgressBar) findViewById(R.id.lbs_detail_voice_jdt);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lbs_detail_voice_play:
			// Plays the post's voice from its URL, passing its length, the progress bar and the
			// play icon for the player to update.
			AudioPlayHelper ap = new AudioPlayHelper(context);
			ap.palyFromUrl(detail.getvoices(), lbs_detail_voice_jdt,
					detail.getvoice_length(), lbs_detail_voice_play);
			break;
		case R.id.content_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies network results to the views: 1 renders the post and its first replies, 0 refreshes
	 * replies after a new one, 2 merges a further page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter == null) {
					sendEmptyMessage(1);
					break;
				}
				adapter.DataUpd(list);
				break;
			case 1:
				lbs_detail_nick.setText(detail.getnickname());
				lbs_detail_time.setText(detail.gettime());
				lbs_detail_msg.setText(detail.getwords());
				bitutil.display(lbs_detail_head, detail.getheadimg());
				// An image takes precedence over a voice clip when the post has both.
				if (!detail.getimg().isEmpty()) {
					lbs_detail_voice.setVisibility(View.GONE);
					lbs_detail_img.setVisibility(View.VISIBLE);
					bitutil.display(lbs_detail_img, detail.getimg());
				} else if (!detail.getvoices().isEmpty()) {
					lbs_detail_voice.setVisibility(View.VISIBLE);
					lbs_detail_img.setVisibility(View.GONE);
					// The length is shown with ".00" appended, e.g. a length of 12 reads 12.00.
					lbs_detail_voice_len.setText(detail.getvoice_length()
							+ ".00");
				} else {
					lbs_detail_voice.setVisibility(View.GONE);
					lbs_detail_img.setVisibility(View.GONE);
				}
				// Without a reply list no adapter is created; message 0 comes back here once the
				// first reply has made one.
				if (list != null) {
					adapter = new LsbDetailAdapter(context, list);
					adapter.setreplyListener(new LsbDetailAdapter.replyListener() {

						// Tapping a reply row makes it the target of the next send and prefills
						// the input with a reply prefix and that author's name.
						public void replyclick(int tid, String sname) {
							parentid = tid;
							lbs_detail_view.setwords("回复" + sname + "：");
						}
					});
					lbs_listview.setAdapter(adapter);
				}
				break;
			case 2:
				if (list2 != null && list2.size() > 0) {
					// Example: 20 rows set it true and 7 leave it false; an empty or missing page
					// leaves it false as the scroll listener set it.
					canscroll = list2.size() == 20;
					if (list == null) {
						list = list2;
						adapter = new LsbDetailAdapter(context, list);
						adapter.setreplyListener(new LsbDetailAdapter.replyListener() {

							public void replyclick(int tid, String sname) {
								parentid = tid;
								lbs_detail_view.setwords("回复" + sname + "：");
							}
						});
					} else {
						// Appends in place and hands the grown list to the adapter.
						list.addAll(list2);
						adapter.DataUpd(list);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only image results are handled here; a reply carries no voice attachment.
		switch (requestCode) {
		case 3:// 拍照
			// The photo is uploaded, and on code 200 its full URL becomes imgurl and is previewed
			// on the add button.
			if (Util.hasSdcard() && resultCode == RESULT_OK) {
				// The camera result is read from this fixed external-storage file, not from data.
				// A cancelled camera leaves it as it was, so nothing is uploaded then.
				File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						"temp_head_image.jpg");
				if (requestCode == 3) {
					try {
						MsgBdConn.UpdImg(tempFile, umodel.getid(),
								new HttpStatusListener() {
									public void success(String result) {
										MCode model = MCode
												.StringToMcode(result);
										if (model.getcode() == 200) {
											imgurl = Config.theurl
													+ model.getmsg();
											maputils.display(
													lbs_detail_view.send_words_add,
													imgurl);
										}
									}

									public void failed(String msg) {
									}
								});
					} catch (Exception e) {
						Log.e("ssss", e.toString());
					}
				}
			}
			break;
		case 4:// 本地相册
			// Request 4 carries a picked image Uri that Util.getPath turns into a file path; any
			// exception there is only logged.
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					try {
						String img_path = Util.getPath(context, uri);
						final File file = new File(img_path);

						if (requestCode == 4) {
							MsgBdConn.UpdImg(file, umodel.getid(),
									new HttpStatusListener() {

										public void success(String result) {
											MCode mcode = MCode
													.StringToMcode(result);
											if (mcode.getcode() == 200) {
												imgurl = Config.theurl
														+ mcode.getmsg();
												maputils.display(
														lbs_detail_view.send_words_add,
														imgurl);
											}
										}

										public void failed(String msg) {
										}
									});
						}

					} catch (Exception e) {
						Log.e("ssss", e.toString());
					}
				}

			}
			break;
		default:
			break;
		}
	}
}
