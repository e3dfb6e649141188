/*
 * Lists location posts for one group near a latitude and longitude from the intent, loads them
 * page by page through MsgBdConn.GetList, and publishes new posts with an optional image or voice
 * attachment. A page-1 load replaces list and posts handler message 0, which builds a fresh
 * adapter; later pages append to list and post message 1, which refreshes the existing adapter.
 * Pull-to-refresh and a successful publish both reload page 1, and stopping the scroll at the
 * bottom asks for the next page. Attachments are uploaded first in onActivityResult, and their
 * returned URLs wait in imgurl, voiceurl and voice_length until the next send uses and clears
 * them.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beans.helper.BitmapUtils;
import com.renriria.doudoubbs.R;

import encounter.adapter.MsgBdAdapter;
import encounter.model.MCode;
import encounter.model.MsgBd;
import encounter.netconn.MsgBdConn;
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

/**
 * 地理位置功能 列表
 */
public class Lbs_DList_Activity extends BaseActivity implements View.OnClickListener {

	private View bar_back;
	private TextView bar_title;
	private Send_Words_View lbs_send_wrods_view;
	private PullToRefreshListView lbs_listview;
	/**
	 * Page number for the next GetList call; page 1 replaces the list instead of extending it.
	 */
	private int pindex = 1;
	/**
	 * Position sent with every list request and publish; both stay 0 when the intent has no
	 * extras.
	 */
	private float lat, lng = 0;
	/**
	 * Read from the "msgid" extra and sent as the group id of each list request and publish.
	 */
	private int groupid = 0;
	/**
	 * Item clicks index into it by row position, and the scroll listener derives the count of
	 * loaded pages from its size.
	 */
	private List<MsgBd> list = new ArrayList<MsgBd>();

	private MsgBdAdapter msgbdadapter;
	private ListView lbslistv;
	/**
	 * Server URL of an uploaded voice clip waiting for the next send; empty means none.
	 */
	private String voiceurl = "";
	/**
	 * Full image URL, Config.theurl joined with the server's reply, waiting for the next send;
	 * empty means none.
	 */
	private String imgurl = "";
	/**
	 * Set as soon as the recorder returns, before its upload has answered.
	 */
	private int voice_length = 0;
	/**
	 * Loads the uploaded image into the add button as a preview.
	 */
	private BitmapUtils maputils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs_dlist);
		maputils = new BitmapUtils(context);
		initview();
		bar_back.setOnClickListener(this);
		// Without extras lat, lng and groupid keep their 0 defaults.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			lat = b.getFloat("lat");
			lng = b.getFloat("lng");
			groupid = b.getInt("msgid");
		}
		bar_title.setText("大学");
		lbslistv = lbs_listview.getRefreshableView();
		lbslistv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// Opens the detail screen with the tapped post's id as the "msgid" extra.
				MsgBd model = list.get(position);
				Intent intent = new Intent(context, Lbs_Detail_Activity.class);
				intent.putExtra("msgid", model.getID());
				context.startActivity(intent);
			}
		});

		lbs_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					public void onRefresh() {
						// 获取新的数据
						pindex = 1;
						getmsglist(pindex);
						// Ends the refresh indicator one second later through message 5, whether
						// or not the reload has answered yet.
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessageDelayed(msg, 1000);
					}
				});
		lbslistv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView v, int state) {
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& v.getLastVisiblePosition() >= list.size() - 1) {
					// Number of full 20-post pages held; e.g. 45 posts give 2 and the next page is
					// requested, while 12 posts give 0 and nothing is sent.
					int currentPage = list.size() / 20;
					pindex++;
					if (currentPage > 0) {
						getmsglist(pindex);
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		lbs_send_wrods_view.setSendType(Send_Words_View.SendType.LbsList);
		lbs_send_wrods_view.setlistener(new Send_Words_View.SendWordsListener() {

			@Override
			public void send(String msg) {
				// The input and the add-button icon are reset before the request, so the typed
				// text is gone even if the publish fails.
				lbs_send_wrods_view.clearwords();
				lbs_send_wrods_view.send_words_add
						.setImageResource(R.drawable.action_add);
				// Sends whatever attachment URLs are pending; empty strings and a length of 0 mean
				// no attachment.
				MsgBdConn.Publish("", imgurl, lat, lng, groupid, msg,
						umodel.getid(), voiceurl, voice_length,
						new HttpStatusListener() {

							public void success(String result) {
								// Pending attachments are dropped once the server answers, so the
								// next post starts without them.
								imgurl = "";
								voiceurl = "";
								voice_length = 0;
								MCode mcode = MCode.StringToMcode(result);
								Toast.makeText(context, mcode.getmsg(),
										Toast.LENGTH_LONG).show();
								// Reloads from page 1 so the list is fetched afresh after posting.
								pindex = 1;
								getmsglist(pindex);
							}

							public void failed(String msg) {
								// A failed publish drops the attachments too, so they must be
								// uploaded again.
								imgurl = "";
								voiceurl = "";
								voice_length = 0;
							}
						});
			}
		});
		getmsglist(pindex);
	}

	private void getmsglist(int pindex) {
		// The parameter shadows the field; every caller passes the field's value.
		if (pindex == 1) {
			MsgBdConn.GetList(groupid, lat, lng, pindex,
					new HttpStatusListener() {

						public void success(String result) {
							// A new list object replaces the old one, so message 0 builds a new
							// adapter rather than updating the old one.
							list = MsgBd.StringToArray(result);
							handler.sendEmptyMessage(0);
						}

						public void failed(String msg) {
						}
					});
		} else {
			MsgBdConn.GetList(groupid, lat, lng, pindex,
					new HttpStatusListener() {

						public void success(String result) {
							List<MsgBd> list2 = MsgBd.StringToArray(result);
							// Appending keeps the same list object for the existing adapter; that
							// adapter exists because later pages are only requested once list
							// holds 20 posts, which only a page-1 load can supply.
							list.addAll(list2);
							handler.sendEmptyMessage(1);
						}

						public void failed(String msg) {
						}
					});
		}
	}

	private void initview() {
		bar_back = findViewById(R.id.content_bar_back);
		bar_title = (TextView) findViewById(R.id.content_bar_title);
		lbs_send_wrods_view = (Send_Words_View) findViewById(R.id.lbs_send_wrods_view);
		lbs_listview = (PullToRefreshListView) findViewById(R.id.lbs_listview);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the results of network callbacks to the views: 0 shows a new page-1 list, 1
	 * refreshes after more posts were appended, 5 ends the pull-to-refresh indicator.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				msgbdadapter = new MsgBdAdapter(context, list);
				lbs_listview.getRefreshableView().setAdapter(msgbdadapter);
				break;
			case 1:
				msgbdadapter.DataUpd(list);
				break;
			case 5:
				lbs_listview.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 2 returns a recorded voice file path and its length in the extras; the file is
		// uploaded and the server's message is kept as voiceurl.
		case 2:
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					String voice_file = b.getString("voice");
					voice_length = b.getInt("voice_length");
					File fil = new File(voice_file);
					MsgBdConn.UpdVoices(fil, umodel.getid(), voice_length,
							new HttpStatusListener() {

								public void success(String result) {
									MCode mcode = MCode.StringToMcode(result);
									// Only code 200 counts as success; the add button then shows
									// the voice icon to mark the pending clip.
									if (mcode.getcode() == 200) {
										voiceurl = mcode.getmsg();
										lbs_send_wrods_view.send_words_add
												.setImageResource(R.drawable.icon_voice);
									}
								}

								public void failed(String msg) {
								}
							});
				}
			}
			break;
		case 3:// 拍照
			if (Util.hasSdcard() && resultCode == RESULT_OK) {
				// The camera result is read from this fixed file on external storage, not from
				// data. A cancelled camera leaves it as it was, so nothing is uploaded then.
				File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						"temp_head_image.jpg");
				if (requestCode == 3) {
					try {
						MsgBdConn.UpdImg(tempFile, umodel.getid(),
								new HttpStatusListener() {

									public void success(String result) {
										MCode mcode = MCode
												.StringToMcode(result);
										if (mcode.getcode() == 200) {
											// The server's message is joined to Config.theurl to
											// form the full image URL, which is previewed on the
											// add button.
											imgurl = Config.theurl
													+ mcode.getmsg();
											maputils.display(
													lbs_send_wrods_view.send_words_add,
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
			// Request 4 returns the picked image as a content Uri, which Util.getPath turns into a
			// file path for the upload.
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
														lbs_send_wrods_view.send_words_add,
														imgurl);
											}
										}

										public void failed(String msg) {
										}
									});
						}

					} catch (Exception e) {
						// Any exception while resolving the path or starting the upload is only
						// logged, and no image is attached.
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
